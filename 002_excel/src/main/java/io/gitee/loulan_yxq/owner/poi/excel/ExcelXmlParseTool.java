/*
 * Turns an import-description XML stream into an ExcelImportConfiguration. parseExcelIMportXml
 * reads the stream with dom4j, takes the first sheet element, and hands its data-config,
 * validators and cell-validators children to three private parsers that fill one shared
 * configuration object. Validators must be parsed before cell-validators, because cell-validator
 * entries refer to validators by name through the configuration's validators map. Each parser
 * checks its elements with allMatch, so it stops at the first bad element after earlier ones were
 * already stored, and then asserts on the result.
 */
package io.gitee.loulan_yxq.owner.poi.excel;

import io.gitee.loulan_yxq.owner.core.collection.CollTool;
import io.gitee.loulan_yxq.owner.core.tool.AssertTool;
import io.gitee.loulan_yxq.owner.core.tool.ObjectTool;
import io.gitee.loulan_yxq.owner.core.tool.StrTool;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportCellValidatorRegex;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.validate.ExcelImportValidator;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ExcelXmlParseTool {

	/**
	 * 解析配置文件
	 *
	 * @param xmlStream 配置文件输入流
	 * @return ExcelImportConfiguration
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	public static ExcelImportConfiguration parseExcelIMportXml(InputStream xmlStream) throws FileNotFoundException, DocumentException {
		// A null stream is reported as FileNotFoundException rather than NullPointerException.
		if (xmlStream == null) {
			throw new FileNotFoundException("Excel的描述文件(xml)未找到.");
		}
		SAXReader reader = new SAXReader();
		// 禁止加载外部实体和外部DTD
		try {
			// These three SAX features turn off external general entities, external parameter
			// entities and loading of an external DTD. A parser that rejects any of them raises
			// SAXException, which is rethrown as DocumentException so the method keeps its
			// declared exceptions.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException ex) {
			throw new DocumentException(ex);
		}
		Document document = reader.read(xmlStream);
		Element rootElement = document.getRootElement();

		// Only the first sheet child is read. Any of the three sections below may be absent, since
		// each parser returns at once on a null element.
		Element sheetElement = rootElement.element("sheet");
		Element dataConfigElement = sheetElement.element("data-config");
		Element validatorsElement = sheetElement.element("validators");
		Element cellValidatorsElement = sheetElement.element("cell-validators");

		ExcelImportConfiguration excelImportConfiguration = new ExcelImportConfiguration();

		// Order matters here: the cell-validator parser looks up names in the validators map that
		// the second call fills.
		importParseDataConfigToDesc(excelImportConfiguration, dataConfigElement);
		importParseValidatorsToDesc(excelImportConfiguration, validatorsElement);
		importParseCellValidatorToDesc(excelImportConfiguration, cellValidatorsElement);

		return excelImportConfiguration;
	}

	/**
	 * 对cell-validator 节点解析
	 *
	 * @param config
	 * @param element
	 */
	private static void importParseCellValidatorToDesc(ExcelImportConfiguration config, Element element) {
		if (ObjectTool.isNull(element)) {
			return;
		}
		List<Element> cellValidatorElementList = element.elements("cell-validator");
		if (CollTool.isEmpty(cellValidatorElementList)) {
			return;
		}
		// allMatch stops at the first element that returns false, so entries before it stay in
		// config while later ones are never parsed.
		boolean isOk = cellValidatorElementList.stream().allMatch(ele -> {
			try {
				Attribute colAttribute = ele.attribute("col");
				Attribute rowAttribyte = ele.attribute("row");
				if (ObjectTool.isNull(colAttribute) || StrTool.isEmpty(colAttribute.getValue()) || ObjectTool.isNull(rowAttribyte) || StrTool.isEmpty(rowAttribyte.getValue())) {
					return false;
				}
				//解析row col 为正则
				ExcelImportCellValidatorRegex excelImportCellValidatorRegex = new ExcelImportCellValidatorRegex();
				excelImportCellValidatorRegex.setColRegex(colAttribute.getValue());
				excelImportCellValidatorRegex.setRowRegex(rowAttribyte.getValue());
				List<Element> validatorElementList = ele.elements("validator");
				// A cell-validator with no validator children counts as valid but is not added to
				// the configuration.
				if (CollTool.isEmpty(validatorElementList)) {
					return true;
				}
				// The regex entry is added before its validators are checked, so a failing name
				// still leaves a partly filled entry in config.
				config.getCellRegexValidator().add(excelImportCellValidatorRegex);
				return validatorElementList.stream().allMatch(o -> {
					Attribute nameAttribute = o.attribute("name");
					if (ObjectTool.isNull(nameAttribute) || StrTool.isEmpty(nameAttribute.getValue())) {
						return false;
					}
					// A name not declared in the validators section fails the element; for
					// example, validator name="x" with no validator registered as x returns false.
					ExcelImportValidator importValidator = config.getValidatorsMap().get(nameAttribute.getValue());
					if (ObjectTool.isNull(importValidator)) {
						return false;
					}
					excelImportCellValidatorRegex.getValidatorList().add(importValidator);
					return true;
				});
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

		});
		// isOk is false when any cell-validator was rejected; the assertion reports that with this
		// message.
		AssertTool.isTrue(isOk, "单元格校验器配置错误，请检查");

	}

	/**
	 * 对validator 节点解析
	 *
	 * @param config
	 * @param element
	 */
	private static void importParseValidatorsToDesc(ExcelImportConfiguration config, Element element) {
		if (ObjectTool.isNull(element)) {
			return;
		}
		List<Element> validatorElementList = element.elements("validator");
		if (CollTool.isEmpty(validatorElementList)) {
			return;
		}
		boolean isOk = validatorElementList.stream().allMatch(ele -> {
			try {
				Attribute nameAttribute = ele.attribute("name");
				Attribute valueAttribyte = ele.attribute("value");
				if (ObjectTool.isNull(nameAttribute) || StrTool.isEmpty(nameAttribute.getValue()) || ObjectTool.isNull(valueAttribyte) || StrTool.isEmpty(valueAttribyte.getValue())) {
					return false;
				}
				String name = nameAttribute.getValue();
				String value = valueAttribyte.getValue();
				// The value is taken as a class name and instantiated through its no-arg
				// constructor. An unknown class, a missing constructor or an inaccessible one
				// throws, and the catch turns that into false.
				Object validator = Class.forName(value).getDeclaredConstructor().newInstance();
				if (!ObjectTool.isInstanceof(validator, ExcelImportValidator.class)) {
					return false;
				}
				config.getValidatorsMap().put(name, (ExcelImportValidator) validator);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

		});
		AssertTool.isTrue(isOk, "校验器配置错误，请检查");
	}

	/**
	 * 对data-config 节点解析
	 *
	 * @param config
	 * @param element
	 */
	private static void importParseDataConfigToDesc(ExcelImportConfiguration config, Element element) {
		if (ObjectTool.isNull(element)) {
			return;
		}
		Attribute startAttribute = element.attribute("start");
		if (ObjectTool.isNull(startAttribute) || StrTool.isEmpty(startAttribute.getValue())) {
			// A missing or empty start means data begins at row 0, while start="2" gives 2. This
			// parseInt is outside any try, so a non-numeric start throws NumberFormatException out
			// of the parser.
			config.setDataStartRow(0);
		} else {
			config.setDataStartRow(Integer.parseInt(startAttribute.getValue()));
		}

		List<Element> columnElementList = element.elements("column");
		if (CollTool.isEmpty(columnElementList)) {
			return;
		}
		boolean isOk = columnElementList.stream().allMatch(ele -> {
			try {
				Attribute colAttribute = ele.attribute("col");
				Attribute keyAttribyte = ele.attribute("key");
				if (ObjectTool.isNull(colAttribute) || StrTool.isEmpty(colAttribute.getValue()) || ObjectTool.isNull(keyAttribyte) || StrTool.isEmpty(keyAttribyte.getValue())) {
					return false;
				}
				// col must be an integer: col="3" key="name" maps column 3 to the key name, while
				// a non-numeric col is caught and fails the element.
				Integer colValue = Integer.parseInt(colAttribute.getValue());
				String keyValue = keyAttribyte.getValue();
				config.getDataTitleConfig().put(colValue, keyValue);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		});
		AssertTool.isTrue(isOk, "data-config配置错误，请检查");
	}
}
