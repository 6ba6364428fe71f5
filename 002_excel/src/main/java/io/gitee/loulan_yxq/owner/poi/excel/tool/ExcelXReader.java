/*
 * Reads one sheet of an .xlsx workbook from a stream into ExcelImportData, with one map of cell
 * descriptions for each existing row. Both public read methods open the workbook, pick the sheet
 * by name or index, and hand it either to a plain reader that keys cells by column number or, when
 * a configuration is given, to a configured reader. The configured reader reads chosen columns
 * from a start row, names them and runs regex-matched validators. Cell text comes from
 * DataFormatter; any exception is wrapped in ExcelException, and the workbook is closed in every
 * case.
 */
package io.gitee.loulan_yxq.owner.poi.excel.tool;

import io.gitee.loulan_yxq.owner.core.collection.CollTool;
import io.gitee.loulan_yxq.owner.core.tool.AssertTool;
import io.gitee.loulan_yxq.owner.core.tool.ObjectTool;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportCellDescription;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportData;
import io.gitee.loulan_yxq.owner.poi.excel.entity.Position;
import io.gitee.loulan_yxq.owner.poi.excel.exception.ExcelException;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * excel读数据操作(默认xssf)
 * excel2003以下版本不推荐！！！！
 * <p>
 *
 */
public class ExcelXReader implements ExcelReader {
    /**
     * Private, so instances come only from create.
     */
    private ExcelXReader() {
    }

    public static ExcelXReader create() {
        return new ExcelXReader();
    }

    /**
     * 读取Excel文档
     *
     * @param excelInputStream       读取的excel文档流对象
     * @param sheetName              读取操作的工作簿
     * @param excelImportConfiguration 数据读取配置
     */
    @SuppressWarnings({"unchecked", "all"})
    @Override
    public ExcelImportData read(InputStream excelInputStream, String sheetName, ExcelImportConfiguration excelImportConfiguration) {
        XSSFWorkbook hw = null;
        try {
            AssertTool.notNull(excelInputStream, "excel输入流不能为空");
            hw = new XSSFWorkbook(excelInputStream);
            AssertTool.notNull(hw, "excel文档错误");
            // getSheet returns null for an unknown name, which the following assertion turns into
            // an error that is then wrapped below.
            XSSFSheet sheet = hw.getSheet(sheetName);
            AssertTool.notNull(sheet, "未找到工作簿");
            // A null configuration selects the plain read, which returns every cell keyed by
            // column number.
            return ObjectTool.isNull(excelImportConfiguration) ? read(sheet) : read(sheet, excelImportConfiguration);

        } catch (Exception ex) {
            // Exceptions from the assertions are wrapped as well, so callers see ExcelException
            // for any failure.
            throw new ExcelException(ex);
        } finally {
            // Closing here is possible because the returned data holds only strings and positions
            // built before this point.
            IOUtils.closeQuietly(hw);
        }
    }

    /**
     * 读取Excel文档
     *
     * @param excelInputStream       读取的excel文档流对象
     * @param index                  读取操作的工作簿索引
     * @param excelImportConfiguration 数据读取配置
     */
    @SuppressWarnings({"unchecked", "all"})
    @Override
    public ExcelImportData read(InputStream excelInputStream, Integer index, ExcelImportConfiguration excelImportConfiguration) {
        XSSFWorkbook hw = null;
        try {
            AssertTool.notNull(excelInputStream, "excel输入流不能为空");
            hw = new XSSFWorkbook(excelInputStream);
            AssertTool.notNull(hw, "excel文档错误");
            // An out-of-range index makes getSheetAt throw rather than return null, and a null
            // index fails on unboxing; both end up wrapped.
            XSSFSheet sheet = hw.getSheetAt(index);
            AssertTool.notNull(sheet, "未找到工作簿");
            return ObjectTool.isNull(excelImportConfiguration) ? read(sheet) : read(sheet, excelImportConfiguration);

        } catch (Exception ex) {
            throw new ExcelException(ex);
        } finally {
            IOUtils.closeQuietly(hw);
        }
    }

    /**
     * 读取excel文档
     *
     * @param sheet        sheet工作簿
     */
    private ExcelImportData read(XSSFSheet sheet) {
        AssertTool.notNull(sheet, "未找到工作簿");

        ExcelImportData excelImportData = new ExcelImportData();
        // An absent cell reads as "", a numeric one as its shown text, a formula as its cached result.
        DataFormatter dataFormatter = new DataFormatter();
        dataFormatter.setUseCachedValuesForFormulaCells(true);

        //getLastRowNum为最后一行的下标，需包含该行
        for (int i = 0; i <= sheet.getLastRowNum(); i++) {
            Map<String, ExcelImportCellDescription> dataMap = new LinkedHashMap<>();
            XSSFRow row = sheet.getRow(i);
            // Missing rows are skipped, so list positions need not equal sheet row numbers; each
            // cell's Position keeps the real row.
            if (ObjectTool.isNull(row)) {
                continue;
            }
            // getLastCellNum is one past the last cell index, so gaps come back as null cells and
            // read as "". For example, cells only in columns 0 and 3 give 4 entries, with columns
            // 1 and 2 empty.
            for (int j = 0; j < row.getLastCellNum(); j++) {
                XSSFCell cell = row.getCell(j);
                String value = dataFormatter.formatCellValue(cell);
                ExcelImportCellDescription excelImportCellDescription = new ExcelImportCellDescription();
                excelImportCellDescription.setFieldValue(value);
                excelImportCellDescription.setPosition(new Position(i, i, j, j));
                // Keys are column indexes as strings ("0", "1", ...), in column order.
                dataMap.put(String.valueOf(j), excelImportCellDescription);
            }
            excelImportData.getDatas().add(dataMap);
        }

        return excelImportData;
    }

    /**
     * 读取excel文档(配置版)
     *
     * @param sheet        sheet工作簿
     * @param excelImportConfiguration 数据读取配置
     */
    private ExcelImportData read(XSSFSheet sheet, ExcelImportConfiguration excelImportConfiguration) {
        AssertTool.notNull(sheet, "未找到工作簿");
        AssertTool.notNull(excelImportConfiguration, "到处配置对象不能为空");
        ExcelImportData excelImportData = new ExcelImportData();
        // The start row is a zero-based sheet row index, compared directly with getLastRowNum.
        AssertTool.notNull(excelImportConfiguration.getDataStartRow(), "开始行数据不能为空");
        DataFormatter dataFormatter = new DataFormatter();
        dataFormatter.setUseCachedValuesForFormulaCells(true);
        for (int i = excelImportConfiguration.getDataStartRow(); i <= sheet.getLastRowNum(); i++) {
            Map<String, ExcelImportCellDescription> dataMap = new LinkedHashMap<>();
            XSSFRow row = sheet.getRow(i);
            if (ObjectTool.isNull(row)) {
                continue;
            }
            //数据指定部分列读取
            AssertTool.notEmpty(excelImportConfiguration.getDataTitleConfig(), "指定列读取配置数据不能为空");
            // Configuration keys are zero-based column indexes, and their mapped values become the
            // keys of the row map; columns are read in the configuration map's order.
            for (Integer j : excelImportConfiguration.getDataTitleConfig().keySet()) {
                XSSFCell cell = row.getCell(j);
                String value = dataFormatter.formatCellValue(cell);
                ExcelImportCellDescription excelImportCellDescription = new ExcelImportCellDescription();
                excelImportCellDescription.setFieldValue(value);
                excelImportCellDescription.setPosition(new Position(i, i, j, j));
                //校验数据单元格配置
                if (CollTool.isNotEmpty(excelImportConfiguration.getCellRegexValidator())) {
                    // The row and column indexes are turned into decimal strings so validators can
                    // select cells by regex. String.matches requires a full match, so column regex
                    // "2" with row regex "\\d+" selects column 2 in every row.
                    String iStr = String.valueOf(i);
                    String jStr = String.valueOf(j);
                    // The rules and their validators run on parallel streams, so several
                    // validators may act on the same cell description at once, in no fixed order.
                    excelImportConfiguration.getCellRegexValidator().parallelStream().forEach(o1 -> {
                        if (iStr.matches(o1.getRowRegex()) && jStr.matches(o1.getColRegex())) {
                            o1.getValidatorList().parallelStream().forEach(validator -> {
                                try {
                                    //引用数据对象地址
                                    validator.validate(excelImportCellDescription);
                                } catch (Exception ex) {
                                    // Validator exceptions are printed and swallowed, so a failed
                                    // validation never stops the read.
                                    ex.printStackTrace();
                                }
                            });
                        }
                    });
                }
                // If two columns share a name, the later column replaces the earlier one in this
                // row's map.
                dataMap.put(excelImportConfiguration.getDataTitleConfig().get(j), excelImportCellDescription);
            }
            excelImportData.getDatas().add(dataMap);
        }
      return excelImportData;
    }


}
