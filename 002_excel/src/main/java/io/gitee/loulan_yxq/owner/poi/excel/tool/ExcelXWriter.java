/*
 * Builds an xlsx workbook in memory, writes records (maps or plain objects) into a new sheet as a
 * title row plus data rows, and then streams the whole workbook to an output stream. Both write
 * paths check row and column limits, create a sheet, fill titles and cells, then call
 * workbook.write. The alias form takes column order and titles from a key-to-title map, while the
 * configuration form places each header at a cell position, merges its range and formats values
 * through handlers. Every write adds another sheet to the same workbook, so the stream also
 * receives sheets from earlier calls. Instances come from the create factories, and close releases
 * the workbook.
 */
package io.gitee.loulan_yxq.owner.poi.excel.tool;

import io.gitee.loulan_yxq.owner.core.collection.ArrayTool;
import io.gitee.loulan_yxq.owner.core.collection.CollTool;
import io.gitee.loulan_yxq.owner.core.exception.IORuntimeException;
import io.gitee.loulan_yxq.owner.core.map.MapTool;
import io.gitee.loulan_yxq.owner.core.tool.AssertTool;
import io.gitee.loulan_yxq.owner.core.tool.ObjectTool;
import io.gitee.loulan_yxq.owner.core.tool.ReflectTool;
import io.gitee.loulan_yxq.owner.core.tool.StrTool;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelExportConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelHeaderConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.exception.ExcelException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 导出工具（xlsx）
 */
public class ExcelXWriter implements ExcelWriter {
    /**
     * Shared by every write call; set once in a constructor, so sheets accumulate across calls.
     */
    private final XSSFWorkbook workbook;
    /**
     * 2007 Excel的最大行数限制
     */
    private static final Integer MAX_ROW = 1048576;
    /**
     * 2007 Excel的最大列数限制
     */
    private static final Integer MAX_COL = 16384;

    @Override
    public void write(OutputStream os, String sheetName, List<?> data) {
        // Passing no aliases sends the data to directWriteSheet, which takes its titles from map
        // keys or field names.
        this.write(os, null, sheetName, data);
    }

    @Override
    public void write(OutputStream os, Map<String, String> headerAlias, String sheetName, List<?> data) {
        // Counts one extra row for the title, so 1048576 records need 1048577 rows and are
        // rejected; null or empty data checks 0.
        this.isGtMaxrow(CollTool.isNotEmpty(data) ? data.size() + 1 : 0);
        // Only the alias count is checked here; without aliases, each record's column count is
        // checked inside directWriteSheet.
        this.isGtMaxcol(MapTool.isNotEmpty(headerAlias) ? headerAlias.size() : 0);
        XSSFSheet sheet = StrTool.isBlank(sheetName) ? workbook.createSheet() : workbook.createSheet(sheetName);
        if (ObjectTool.isNull(headerAlias)) {
            // Null values become an empty string and all others are converted with
            // StrTool.valueOf.
            this.directWriteSheet(data, sheet, cellValue -> ObjectTool.isNull(cellValue) ? "" : StrTool.valueOf(cellValue));
        } else {
            // Alias iteration order sets the column order: each key names the map key or field to
            // read, and each value is the title text.
            Set<Entry<String, String>> entries = headerAlias.entrySet();
            if (CollTool.isNotEmpty(data)) {
                XSSFRow rowTitle = sheet.createRow(0);
                XSSFRow row;
                for (int i = 0; i < data.size(); i++) {
                    Object obj = data.get(i);
                    row = sheet.createRow(i + 1);
                    int j = 0;
                    if (ObjectTool.isInstanceof(obj, Map.class)) {
                        @SuppressWarnings({"unchecked"}) Map<Object, Object> dataMap = (Map<Object, Object>) obj;
                        Object value;
                        for (Entry<String, String> entry : entries) {
                            // The key is trimmed before lookup, so " name" reads "name"; the title
                            // uses the alias value as given.
                            value = dataMap.get(entry.getKey().trim());
                            // Titles are written only while handling the first record, because
                            // every record walks the same alias entries.
                            if (i == 0) {
                                rowTitle.createCell(j).setCellValue(ObjectTool.isNull(entry.getValue()) ? "" : entry.getValue());
                            }
                            row.createCell(j).setCellValue(ObjectTool.isNull(value) ? "" : StrTool.valueOf(value));
                            j++;
                        }
                    } else {
                        Object value;
                        for (Entry<String, String> entry : entries) {
                            // Non-map records are read by field name through reflection, using the
                            // same trimmed key.
                            value = ReflectTool.getFieldValue(obj, entry.getKey().trim());
                            if (i == 0) {
                                rowTitle.createCell(j).setCellValue(ObjectTool.isNull(entry.getValue()) ? "" : entry.getValue());
                            }
                            row.createCell(j).setCellValue(ObjectTool.isNull(value) ? "" : StrTool.valueOf(value));
                            j++;
                        }
                    }
                    row = null;
                }
            } else {
                // With no data, the sheet holds only the title row built from the aliases.
                XSSFRow rowTitle = sheet.createRow(0);
                int j = 0;
                for (Entry<String, String> entry : headerAlias.entrySet()) {
                    rowTitle.createCell(j).setCellValue(ObjectTool.isNull(entry.getValue()) ? "" : entry.getValue());
                    j++;
                }
            }
        }
        try {
            // Writes the whole workbook, including sheets from earlier calls; the stream is left
            // open for the caller.
            workbook.write(os);
        } catch (IOException e) {
            // Converted to an unchecked exception that carries only the original message.
            throw new IORuntimeException(e.getMessage());
        }
    }

    @Override
    public void write(ExcelExportConfiguration exportConfiguration) {
        AssertTool.notNull(exportConfiguration, "配置参数不能为空。");
        List<?> data = exportConfiguration.getData();
        List<ExcelHeaderConfiguration> headerConfig = exportConfiguration.getHeaderConfig();
        // Counts the data plus one title row; a missing data list checks 0.
        this.isGtMaxrow(CollTool.isNotEmpty(exportConfiguration.getData()) ? data.size() + 1 : 0);
        this.isGtMaxcol(CollTool.isNotEmpty(headerConfig) ? headerConfig.size() : 0);
        XSSFSheet sheet = StrTool.isBlank(exportConfiguration.getSheetName()) ? workbook.createSheet() : workbook.createSheet(exportConfiguration.getSheetName());
        if (CollTool.isEmpty(headerConfig)) {
            // Without header configs, titles are generated automatically and the configuration's
            // data handler formats every value.
            this.directWriteSheet(data, sheet, exportConfiguration.getDataHandler());
        } else {
            // 先处理标题和设置样式
            int headerMaxRow = 0;
            // Each header puts its title at its start cell, and headerMaxRow tracks the deepest
            // start or end row. For example, headers spanning rows 0 to 1 give headerMaxRow 1, so
            // data starts at row 2.
            for (ExcelHeaderConfiguration config : headerConfig) {
                headerMaxRow = config.getPosition().getStartRow() > headerMaxRow ? config.getPosition().getStartRow() : headerMaxRow;
                headerMaxRow = config.getPosition().getEndRow() > headerMaxRow ? config.getPosition().getEndRow() : headerMaxRow;
                // An existing row is reused because several headers can share a start row, and
                // createRow would replace that row and drop cells already placed in it.
                XSSFRow row = sheet.getRow(config.getPosition().getStartRow());
                if (ObjectTool.isNull(row)) {
                    row = sheet.createRow(config.getPosition().getStartRow());
                }
                XSSFCell cell = row.createCell(config.getPosition().getStartCell());
                cell.setCellStyle(config.getCellStyle(workbook));
                cell.setCellValue(config.getName());
                // 此处判断是否需要合并单元格
                if (!((config.getPosition().getStartRow() == config.getPosition().getEndRow()) && (config.getPosition().getStartCell() == config.getPosition().getEndCell()))) {
                    sheet.addMergedRegion(new CellRangeAddress(config.getPosition().getStartRow(), config.getPosition().getEndRow(), config.getPosition().getStartCell(), config.getPosition().getEndCell()));
                }
                if (ObjectTool.isNotNull(config.getWidth())) {
                    // The width applies to the start column only, in POI units of 1/256 of a
                    // character.
                    sheet.setColumnWidth(config.getPosition().getStartCell(), config.getWidth());
                }
            }
            XSSFRow row;
            if (CollTool.isNotEmpty(data)) {
                // An explicit data start row takes priority; otherwise data begins on the row
                // after the deepest header.
                int dataStartRow = ObjectTool.isNotNull(exportConfiguration.getDataStartRow()) ? exportConfiguration.getDataStartRow() : headerMaxRow + 1;
                for (int i = 0; i < data.size(); i++) {
                    Object obj = data.get(i);
                    // If an explicit start row overlaps header rows, createRow replaces those
                    // header rows.
                    row = sheet.createRow(dataStartRow + i);
                    if (ObjectTool.isInstanceof(obj, Map.class)) {
                        @SuppressWarnings({"unchecked"}) Map<Object, Object> dataMap = (Map<Object, Object>) obj;
                        Object value;
                        for (ExcelHeaderConfiguration header : headerConfig) {
                            // The value goes into the header's start column. The header's own
                            // handler wins over the configuration-wide one, and here the key is
                            // not trimmed, unlike the alias form.
                            value = dataMap.get(header.getKey());
                            row.createCell(header.getPosition().getStartCell()).setCellValue(
                                    ObjectTool.isNotNull(header.getDataHandler()) ? header.getDataHandler().apply(value) : exportConfiguration.getDataHandler().apply(value)
                            );
                        }
                    } else {
                        Object value;
                        for (ExcelHeaderConfiguration header : headerConfig) {
                            // Plain objects are read by the header key through reflection, using
                            // the same handler choice.
                            value = ReflectTool.getFieldValue(obj, header.getKey());
                            row.createCell(header.getPosition().getStartCell()).setCellValue(
                                    ObjectTool.isNotNull(header.getDataHandler()) ? header.getDataHandler().apply(value) : exportConfiguration.getDataHandler().apply(value)
                            );
                        }
                    }
                    row = null;
                }
            }
        }
        try {
            // Writes to the stream held by the configuration, which is not closed here.
            workbook.write(exportConfiguration.getOutputStream());
        } catch (IOException e) {
            throw new IORuntimeException(e.getMessage());
        }
    }

    /**
     * 直接数据写入sheet表，不处理标题
     *
     * @param data        数据
     * @param sheet       写入的sheet
     * @param dataHandler 数据处理方法
     */
    private void directWriteSheet(List<?> data, XSSFSheet sheet, Function<Object, String> dataHandler) {
        // Empty or null data writes nothing, not even a title row.
        if (CollTool.isNotEmpty(data)) {
            XSSFRow row;
            // Titles come from the first record only. Later records are written by position, so
            // one with a different key order or type fills the columns in its own order under the
            // first record's titles.
            XSSFRow rowTitle = sheet.createRow(0);
            for (int i = 0; i < data.size(); i++) {
                Object obj = data.get(i);
                if (ObjectTool.isInstanceof(obj, Map.class)) {
                    @SuppressWarnings({"unchecked"}) Map<Object, Object> dataMap = (Map<Object, Object>) obj;
                    // The column limit is checked for each record, because maps can differ in
                    // size.
                    this.isGtMaxcol(MapTool.isNotEmpty(dataMap) ? dataMap.size() : 0);
                    row = sheet.createRow(i + 1);
                    int j = 0;
                    for (Entry<Object, Object> entry : dataMap.entrySet()) {
                        if (i == 0) {
                            rowTitle.createCell(j).setCellValue(ObjectTool.isNull(entry.getKey()) ? "" : StrTool.valueOf(entry.getKey()));
                        }
                        row.createCell(j).setCellValue(dataHandler.apply(entry.getValue()));
                        j++;
                    }
                } else {
                    // Field order from the record's class sets the column order, and each field's
                    // index is its column number.
                    Field[] fields = ReflectTool.getFields(obj.getClass());
                    this.isGtMaxcol(ArrayTool.isNotEmpty(fields) ? fields.length : 0);
                    row = sheet.createRow(i + 1);
                    for (int j = 0; j < fields.length; j++) {
                        Field field = fields[j];
                        Object value = ReflectTool.getFieldValue(obj, field.getName());
                        if (i == 0) {
                            rowTitle.createCell(j).setCellValue(ObjectTool.isNull(field.getName()) ? "" : StrTool.valueOf(field.getName()));
                        }
                        row.createCell(j).setCellValue(dataHandler.apply(value));
                    }
                }
                row = null;
            }
        }
    }

    @Override
    public void close() {
        // A null check on the final workbook set by a constructor; an IOException on close is
        // rethrown unchecked.
        if (ObjectTool.isNotNull(workbook)) {
            try {
                workbook.close();
            } catch (IOException e) {
                throw new IORuntimeException(e.getMessage());
            }
        }
    }

    /**
     * 判断是否超过2007 Excel的最大行数限制
     *
     * @param size 行数
     * @return 未超过时返回true，超过时直接抛异常
     * @throws ExcelException excel异常，行数超过 1048576
     */
    private Boolean isGtMaxrow(Integer size) {
        // Either returns true or throws, never false: 1048576 passes and 1048577 throws.
        if (size <= ExcelXWriter.MAX_ROW) {
            return true;
        } else {
            throw new ExcelException("The maximum number of rows in excel has been exceeded");
        }
    }

    /**
     * 判断是否超过2007 Excel的最大列数限制
     *
     * @param size 列数
     * @return 未超过时返回true，超过时直接抛异常
     * @throws ExcelException excel异常，列数超过 16384
     */
    private Boolean isGtMaxcol(Integer size) {
        // Same rule for columns: 16384 passes and 16385 throws.
        if (size <= ExcelXWriter.MAX_COL) {
            return true;
        } else {
            throw new ExcelException("The maximum number of columns in excel has been exceeded");
        }
    }

    /**
     * 无参构造
     */
    private ExcelXWriter() {
        // Starts an empty workbook with no sheets.
        this.workbook = new XSSFWorkbook();
    }

    /**
     * 带参构造，读取Excel
     *
     * @param is Excel文件流
     */
    private ExcelXWriter(InputStream is) throws IOException {
        // Loads an existing workbook, and later writes append new sheets after its existing ones.
        this.workbook = new XSSFWorkbook(is);
    }

    /**
     * 构建无参实例
     *
     * @return ExcelXWriter
     */
    public static ExcelXWriter create() {
        return new ExcelXWriter();
    }

    /**
     * 构建带参实例
     *
     * @param is      excel文件流
     * @param isThrow 失败是否抛异常：true-抛异常，false-返回无参的对象实例
     * @return ExcelXWriter
     */
    public static ExcelXWriter create(InputStream is, boolean isThrow) {
        try {
            // On an IOException, either rethrows it wrapped or, when isThrow is false, quietly
            // returns a writer with an empty workbook in place of the stream's content.
            return new ExcelXWriter(is);
        } catch (IOException e) {
            if (isThrow) {
                throw new IORuntimeException(e);
            }
            return create();
        }

    }
}
