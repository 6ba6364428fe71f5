package io.gitee.loulan_yxq.owner.poi.excel;

import org.apache.poi.poifs.filesystem.FileMagic;
import io.gitee.loulan_yxq.owner.core.tool.ObjectTool;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelExportConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportData;
import io.gitee.loulan_yxq.owner.poi.excel.enums.ExcelTypeEnum;
import io.gitee.loulan_yxq.owner.poi.excel.exception.ExcelException;
import io.gitee.loulan_yxq.owner.poi.excel.tool.ExcelHReader;
import io.gitee.loulan_yxq.owner.poi.excel.tool.ExcelHWriter;
import io.gitee.loulan_yxq.owner.poi.excel.tool.ExcelReader;
import io.gitee.loulan_yxq.owner.poi.excel.tool.ExcelWriter;
import io.gitee.loulan_yxq.owner.poi.excel.tool.ExcelXReader;
import io.gitee.loulan_yxq.owner.poi.excel.tool.ExcelXWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;

public class ExcelTool {

	/**
	 * 导入方法，读取第0个表，不使用解析配置
	 *
	 * @param excelInputstream excel输入流
	 * @return ExcelImportData
	 */
	public static ExcelImportData read(InputStream excelInputstream) throws IOException {
		// Reads the first sheet (index 0) with no import configuration.
		return read(excelInputstream, 0, null);
	}

	/**
	 * 导入方法，按表序号读取，不使用解析配置
	 *
	 * @param excelInputstream excel输入流
	 * @param sheetIndex       excel表序号，从0开始
	 * @return ExcelImportData
	 */
	public static ExcelImportData read(InputStream excelInputstream, Integer sheetIndex) throws IOException {
		return read(excelInputstream, sheetIndex, null);
	}

	/**
	 * 导入方法，按表名读取，不使用解析配置
	 *
	 * @param excelInputstream excel输入流
	 * @param sheetName        excel表名
	 * @return ExcelImportData
	 */
	public static ExcelImportData read(InputStream excelInputstream, String sheetName) throws IOException {
		return read(excelInputstream, sheetName, null);
	}

	/**
	 * 导入方法，根据xml配置信息，选择解析配置
	 *
	 * @param xmlConfigInputStream xml配置文件输入流
	 * @param excelInputstream     excel输入流
	 * @param sheetName            excel表名
	 * @return ExcelImportData
	 */
	public static ExcelImportData read(InputStream xmlConfigInputStream, InputStream excelInputstream, String sheetName)
			throws IOException, DocumentException {
		// The excel stream is checked before the xml stream, so when both are null the excel
		// message is the one reported. Both checks run before any xml is parsed.
		if (ObjectTool.isNull(excelInputstream)) {
			throw new NullPointerException("excel输入流不能为空");
		}
		if (ObjectTool.isNull(xmlConfigInputStream)) {
			throw new NullPointerException("导入配置文件输入流不能为空");
		}
		ExcelImportConfiguration excelImportConfiguration = ExcelXmlParseTool
				.parseExcelIMportXml(xmlConfigInputStream);
		return read(excelInputstream, sheetName, excelImportConfiguration);
	}

	/**
	 * 导入方法，根据xml配置信息，选择解析配置
	 *
	 * @param xmlConfigInputStream xml配置文件输入流
	 * @param excelInputstream     excel输入流
	 * @param sheetIndex           excel表序号，从0开始
	 * @return ExcelImportData
	 */
	public static ExcelImportData read(InputStream xmlConfigInputStream, InputStream excelInputstream,
			Integer sheetIndex) throws IOException, DocumentException {
		// Same check order as the sheet-name variant: excel stream first, then the configuration
		// stream.
		if (ObjectTool.isNull(excelInputstream)) {
			throw new NullPointerException("excel输入流不能为空");
		}
		if (ObjectTool.isNull(xmlConfigInputStream)) {
			throw new NullPointerException("导入配置文件输入流不能为空");
		}
		ExcelImportConfiguration excelImportConfiguration = ExcelXmlParseTool
				.parseExcelIMportXml(xmlConfigInputStream);
		return read(excelInputstream, sheetIndex, excelImportConfiguration);
	}

	/**
	 * 导入方法核心，根据输入流，选择解析方式
	 *
	 * @param excelInputstream        excel输入流
	 * @param sheetIndex              excel表序号，从0开始
	 * @param excelImportConfiguration excel文件导入的配置
	 * @return ExcelImportData
	 */
	public static ExcelImportData read(InputStream excelInputstream, Integer sheetIndex,
			ExcelImportConfiguration excelImportConfiguration) throws IOException {
		// sheetIndex and excelImportConfiguration are passed on unchecked; a null configuration
		// means no parsing configuration.
		if (ObjectTool.isNull(excelInputstream)) {
			throw new NullPointerException("输入流不能为空");
		}

		// From here on only the returned stream is used, for both the type check and the actual
		// read, so both see the same stream.
		InputStream inputStream = FileMagic.prepareToCheckMagic(excelInputstream);

		FileMagic fileMagic = FileMagic.valueOf(inputStream);
		ExcelReader excelReader = null;
		// The type comes from the stream content, not from a file name. OLE2 goes to ExcelHReader
		// and OOXML to ExcelXReader; any other result is rejected with an IOException before a
		// reader is created.
		switch (fileMagic) {
		case OLE2:
			excelReader = ExcelHReader.create();
			break;
		case OOXML:
			excelReader = ExcelXReader.create();
			break;
		default:
			throw new IOException("文件类型错误");
		}

		return excelReader.read(inputStream, sheetIndex, excelImportConfiguration);
	}

	/**
	 * 导入方法核心，根据输入流，选择解析方式
	 *
	 * @param excelInputstream     excel输入流
	 * @param sheetName            excel表名
	 * @param excelImportConfiguration excel文件导入的配置
	 * @return ExcelImportData
	 */
	public static ExcelImportData read(InputStream excelInputstream, String sheetName,
			ExcelImportConfiguration excelImportConfiguration) throws IOException {
		// Same flow as the index variant. The sheet is chosen by name instead of by position.
		if (ObjectTool.isNull(excelInputstream)) {
			throw new NullPointerException("输入流不能为空");
		}

		InputStream inputStream = FileMagic.prepareToCheckMagic(excelInputstream);

		FileMagic fileMagic = FileMagic.valueOf(inputStream);
		ExcelReader excelReader = null;
		switch (fileMagic) {
		case OLE2:
			excelReader = ExcelHReader.create();
			break;
		case OOXML:
			excelReader = ExcelXReader.create();
			break;
		default:
			throw new IOException("文件类型错误");
		}

		return excelReader.read(inputStream, sheetName, excelImportConfiguration);
	}

	/**
	 * Excel导出，根据数据默认构建 Excel 文档（XLS）
	 *
	 * @param os         输出流
	 * @param sheetName  表名
	 * @param data       需要导出的数据
	 */
	public static void export(OutputStream os, String sheetName, List<?> data) {
		// With no type given, the output is XLS.
		export(os, sheetName, data, ExcelTypeEnum.XLS);
	}

	/**
	 * Excel导出，根据数据默认构建 Excel 文档
	 *
	 * @param os        输出流
	 * @param sheetName 表名
	 * @param data      需要导出的数据
	 * @param excelType Excel 版本类型
	 */
	public static void export(OutputStream os, String sheetName, List<?> data, ExcelTypeEnum excelType) {
		export(os, null, sheetName, data, excelType);
	}

	/**
	 * Excel导出，根据数据默认构建 Excel 文档（XLS）
	 *
	 * @param os          输出流
	 * @param headerAlias 表头对应关系
	 * @param sheetName   表名
	 * @param data        需要导出的数据
	 */
	public static void export(OutputStream os, Map<String, String> headerAlias, String sheetName, List<?> data) {
		export(os, headerAlias, sheetName, data, ExcelTypeEnum.XLS);
	}

	/**
	 * Excel导出，根据数据默认构建 Excel 文档
	 *
	 * @param os          输出流
	 * @param headerAlias 表头对应关系
	 * @param sheetName   表名
	 * @param data        需要导出的数据
	 * @param excelType   Excel 版本类型，为null时使用XLS
	 */
	public static void export(OutputStream os, Map<String, String> headerAlias, String sheetName, List<?> data,
			ExcelTypeEnum excelType) {
		// A null type falls back to XLS, so only a non-null constant other than XLS or XLSX
		// reaches the ExcelException branch.
		if (ObjectTool.isNull(excelType)) {
			excelType = ExcelTypeEnum.XLS;
		}
		ExcelWriter writer = null;

		// Types are matched by getCode() rather than by reference.
		if (ExcelTypeEnum.XLS.getCode().equals(excelType.getCode())) {
			writer = ExcelHWriter.create();
		} else if (ExcelTypeEnum.XLSX.getCode().equals(excelType.getCode())) {
			writer = ExcelXWriter.create();
		} else {
			throw new ExcelException("the excelType is error!");
		}

		// headerAlias may be null; the overloads without an alias pass null here.
		writer.write(os, headerAlias, sheetName, data);
		writer.close();
	}

	/**
	 * Excel导出，根据导出配置构建 Excel 文档（XLS）
	 *
	 * @param exportConfiguration Excel导出配置数据
	 */
	public static void export(ExcelExportConfiguration exportConfiguration) {
		export(exportConfiguration, ExcelTypeEnum.XLS);
	}

	/**
	 * Excel导出，根据导出配置构建 Excel 文档
	 *
	 * @param exportConfiguration Excel导出配置数据
	 * @param excelType           Excel 版本类型，为null时使用XLS
	 */
	public static void export(ExcelExportConfiguration exportConfiguration, ExcelTypeEnum excelType) {
		// Same type selection as the stream-based export. A null type means XLS.
		if (ObjectTool.isNull(excelType)) {
			excelType = ExcelTypeEnum.XLS;
		}
		ExcelWriter writer = null;
		if (ExcelTypeEnum.XLS.getCode().equals(excelType.getCode())) {
			writer = ExcelHWriter.create();
		} else if (ExcelTypeEnum.XLSX.getCode().equals(excelType.getCode())) {
			writer = ExcelXWriter.create();
		} else {
			throw new ExcelException("the excelType is error!");
		}

		// Where the output goes is taken from the configuration alone; this method receives no
		// stream.
		writer.write(exportConfiguration);
		writer.close();
	}
}
