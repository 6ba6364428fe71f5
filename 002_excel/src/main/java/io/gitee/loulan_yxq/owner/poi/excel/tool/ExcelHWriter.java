/*
 * Builds an old-format (HSSF) spreadsheet from a list of maps or objects and writes the whole
 * workbook to an output stream. Each write call adds a new sheet to the single workbook held by
 * the instance, so repeated calls on one writer also carry every earlier sheet into each later
 * output. Row and column counts are checked against fixed limits before a sheet is created. Maps
 * are read by key and other objects by field name through reflection, and each value becomes a
 * string. Instances come only from the create factories, and close releases the workbook.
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
import java.util.Set;
import java.util.function.Function;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * excel操作包装类(写=>excel2003以下)
 *
 */
@SuppressWarnings({"unused"})
public class ExcelHWriter implements ExcelWriter {

    //核心 Excel
    private final HSSFWorkbook workbook;

    /* ==================================== excel导出相关操作 ====================================*/

    /**
     * 导出excel数据
     */
    @Override
    public void write(OutputStream os, String sheetName, List<?> data) {
        // Passing null aliases sends the data down the direct-export branch, where titles come
        // from map keys or field names.
        write(os, null, sheetName, data);
    }

    /**
     * 导出excel数据
     *
     * @param headerAlias 列序——别名配置
     */
    @Override
    public void write(OutputStream os, Map<String, String> headerAlias, String sheetName, List<?> data) {
        //校验行数
        isGtMaxrow(CollTool.isNotEmpty(data) ? data.size() + 1 : 0);
        //校验列数
        isGtMaxcol(MapTool.isNotEmpty(headerAlias) ? headerAlias.size() : 0);
        //单元格表格
        HSSFSheet sheet = StrTool.isBlank(sheetName) ? workbook.createSheet() : workbook.createSheet(sheetName);
        //是否直接导出(不指定列序和标题)
        if (ObjectTool.isNull(headerAlias)) {
            // Null values become an empty string and all others go through StrTool.valueOf.
            directWriteSheet(data, sheet, o -> ObjectTool.isNull(o) ? "" : StrTool.valueOf(o));
        } else {
            // Column order follows the iteration order of headerAlias, so a LinkedHashMap keeps
            // the caller's order; keys name map entries or fields, and values are the titles.
            Set<Map.Entry<String, String>> entries = headerAlias.entrySet();
            //包含数据
            if (CollTool.isNotEmpty(data)) {
                //第一行为标题
                HSSFRow rowTitle = sheet.createRow(0);
                // Data element i lands on sheet row i + 1 because row 0 holds the titles; for
                // example, 3 elements fill rows 1 to 3, which matches the row check of size + 1 =
                // 4.
                for (int i = 0; i < data.size(); i++) {
                    Object obj = data.get(i);
                    //创建一行
                    HSSFRow row = sheet.createRow(i + 1);
                    //数据的列号
                    int j = 0;
                    //例如：map数据
                    if (ObjectTool.isInstanceof(obj, Map.class)) {
                        Map<Object, Object> dataMap = (Map<Object, Object>) obj;
                        for (Map.Entry<String, String> entry : entries) {
                            // Keys are trimmed before lookup, so " name " finds "name"; a missing
                            // key gives null and therefore an empty cell.
                            Object o = dataMap.get(entry.getKey().trim());
                            // Titles are written only while the first element is handled; they
                            // come from the aliases, so they are the same whichever branch that
                            // element takes.
                            if (i == 0) {
                                rowTitle.createCell(j).setCellValue(ObjectTool.isNull(entry.getValue()) ? "" : entry.getValue());
                            }
                            row.createCell(j).setCellValue(ObjectTool.isNull(o) ? "" : StrTool.valueOf(o));
                            j++;
                        }
                    }
                    //数据为实体
                    else {
                        for (Map.Entry<String, String> entry : entries) {
                            // The trimmed key is used as a field name read by reflection on each
                            // element.
                            Object o = ReflectTool.getFieldValue(obj, entry.getKey().trim());
                            if (i == 0) {
                                rowTitle.createCell(j).setCellValue(ObjectTool.isNull(entry.getValue()) ? "" : entry.getValue());
                            }
                            row.createCell(j).setCellValue(ObjectTool.isNull(o) ? "" : StrTool.valueOf(o));
                            j++;
                        }
                    }
                    row = null;
                }
            }//只导出标题
            else {
                // With no data, only the title row is written, one cell per alias in map order.
                HSSFRow rowTitle = sheet.createRow(0);
                int j = 0;
                for (Map.Entry<String, String> entry : headerAlias.entrySet()) {
                    rowTitle.createCell(j).setCellValue(ObjectTool.isNull(entry.getValue()) ? "" : entry.getValue());
                    j++;
                }
            }
        }
        try {
            // Writes the entire workbook, including sheets from earlier calls, and leaves the
            // stream open for the caller.
            workbook.write(os);
        } catch (IOException e) {
            // The checked IOException is rethrown as an unchecked one carrying its message.
            throw new IORuntimeException(e.getMessage());
        }
    }

    /**
     * 写入数据(配置版)
     *
     * @param exportConfiguration 导出配置
     */
    @Override
    public void write(ExcelExportConfiguration exportConfiguration) {
        // The data, header configuration, sheet name, data handler and output stream are all read
        // from this object.
        AssertTool.notNull(exportConfiguration, "配置参数不能为空。");
        List<?> data = exportConfiguration.getData();
        List<ExcelHeaderConfiguration> headerConfig = exportConfiguration.getHeaderConfig();
        //校验行数
        isGtMaxrow(CollTool.isNotEmpty(exportConfiguration.getData()) ? data.size() + 1 : 0);
        //校验列数
        isGtMaxcol(CollTool.isNotEmpty(headerConfig) ? headerConfig.size() : 0);
        //单元格表格
        HSSFSheet sheet = StrTool.isBlank(exportConfiguration.getSheetName()) ? workbook.createSheet() : workbook.createSheet(exportConfiguration.getSheetName());
        //是否直接导出(不指定列序和标题)
        if (CollTool.isEmpty(headerConfig)) {
            // In the direct branch, the configuration's data handler turns every value into text.
            directWriteSheet(data, sheet, exportConfiguration.getDataHandler());
        }
        //标题行数，适用于多合一标题
        else {
            // Tracks the deepest row that any header cell or merged region reaches. For example, a
            // header merged over rows 0 to 1 plus another at row 2 gives 2, so data would start at
            // row 3.
            int headerMaxRow = 0;
            for (ExcelHeaderConfiguration o : headerConfig) {
                //标记使用的最大行数
                headerMaxRow = o.getPosition().getStartRow() > headerMaxRow ? o.getPosition().getStartRow() : headerMaxRow;
                headerMaxRow = o.getPosition().getEndRow() > headerMaxRow ? o.getPosition().getEndRow() : headerMaxRow;

                // Several headers can share a start row; reusing the row matters because createRow
                // on an existing index would replace it and drop cells already placed.
                HSSFRow row = sheet.getRow(o.getPosition().getStartRow());
                if (ObjectTool.isNull(row)) {
                    row = sheet.createRow(o.getPosition().getStartRow());
                }
                // Value and style go only into the top-left cell of the header's range, which
                // becomes the visible cell after merging.
                HSSFCell cell = row.createCell(o.getPosition().getStartCell());
                cell.setCellStyle(o.getCellStyle(workbook));
                cell.setCellValue(o.getName());
                //需要合并单元格
                if (o.getPosition().getStartRow() != o.getPosition().getEndRow() || o.getPosition().getStartCell() != o.getPosition().getEndCell()) {
                    sheet.addMergedRegion(new CellRangeAddress(o.getPosition().getStartRow(), o.getPosition().getEndRow(), o.getPosition().getStartCell(), o.getPosition().getEndCell()));
                }
                if (ObjectTool.isNotNull(o.getWidth())) {
                    // The width applies only to the start column, even when the header spans
                    // several columns; POI measures it in 1/256ths of a character width.
                    sheet.setColumnWidth(o.getPosition().getStartCell(), o.getWidth());
                }
            }/*=======================数据填充==========================*/
            if (CollTool.isNotEmpty(data)) {
                // An explicit data start row takes precedence; otherwise data begins one row below
                // the lowest header row.
                int dataStartRow = ObjectTool.isNotNull(exportConfiguration.getDataStartRow()) ? exportConfiguration.getDataStartRow() : headerMaxRow + 1;
                for (int i = 0; i < data.size(); i++) {
                    Object obj = data.get(i);
                    // Data element i goes to row dataStartRow + i.
                    HSSFRow row = sheet.createRow(dataStartRow + i);
                    //例如：map数据
                    if (ObjectTool.isInstanceof(obj, Map.class)) {
                        Map<Object, Object> dataMap = (Map<Object, Object>) obj;
                        for (ExcelHeaderConfiguration header : headerConfig) {
                            // Map keys are used as given (not trimmed, unlike the alias version).
                            // Each value goes into the header's start column, and the header's own
                            // handler takes precedence over the configuration-wide one.
                            Object value = dataMap.get(header.getKey());
                            row.createCell(header.getPosition().getStartCell()).setCellValue(ObjectTool.isNotNull(header.getDataHandler()) ? header.getDataHandler().apply(value) : exportConfiguration.getDataHandler().apply(value));
                        }
                    } else {
                        for (ExcelHeaderConfiguration header : headerConfig) {
                            // For entities, the header key is read as a field name through
                            // reflection, using the same handler precedence.
                            Object value = ReflectTool.getFieldValue(obj, header.getKey());
                            //数据为实体
                            row.createCell(header.getPosition().getStartCell()).setCellValue(ObjectTool.isNotNull(header.getDataHandler()) ? header.getDataHandler().apply(value) : exportConfiguration.getDataHandler().apply(value));
                        }
                    }
                    row = null;
                }
            }
        }
        try {
            // Writes the whole workbook to the stream held by the configuration.
            workbook.write(exportConfiguration.getOutputStream());
        } catch (IOException e) {
            throw new IORuntimeException(e.getMessage());
        }
    }

    /**
     * 数据直接导出
     *
     * @param data        excel数据
     * @param sheet       表格对象
     * @param dataHandler 数据处理器
     */
    private void directWriteSheet(List<?> data, HSSFSheet sheet, Function<Object, String> dataHandler) {
        //包含数据
        if (CollTool.isNotEmpty(data)) {
            //第一行为标题
            HSSFRow rowTitle = sheet.createRow(0);
            // Without column configuration, each element's own keys or fields define its cells.
            // Titles are taken from element 0 only, so later elements with other keys or field
            // order still fill columns by position under those titles.
            for (int i = 0; i < data.size(); i++) {
                Object obj = data.get(i);
                //例如：map数据
                if (ObjectTool.isInstanceof(obj, Map.class)) {
                    Map<Object, Object> dataMap = (Map<Object, Object>) obj;
                    // The column limit is checked for each element because each map may hold a
                    // different number of entries.
                    isGtMaxcol(MapTool.isNotEmpty(dataMap) ? dataMap.size() : 0);
                    //创建一行
                    HSSFRow row = sheet.createRow(i + 1);
                    //数据的列号
                    int j = 0;
                    // Map iteration order decides column order for this row.
                    for (Map.Entry<Object, Object> entry : dataMap.entrySet()) {
                        if (i == 0) {
                            rowTitle.createCell(j).setCellValue(ObjectTool.isNull(entry.getKey()) ? "" : StrTool.valueOf(entry.getKey()));
                        }
                        row.createCell(j).setCellValue(dataHandler.apply(entry.getValue()));
                        j++;
                    }
                    row = null;
                }
                //数据为实体
                else {
                    // Every field returned by ReflectTool.getFields becomes a column, titled with
                    // the field name and filled through the handler.
                    Field[] fields = ReflectTool.getFields(obj.getClass());
                    isGtMaxcol(ArrayTool.isNotEmpty(fields) ? fields.length : 0);
                    //创建一行
                    HSSFRow row = sheet.createRow(i + 1);
                    for (int j = 0; j < fields.length; j++) {
                        Field field = fields[j];
                        Object o = ReflectTool.getFieldValue(obj, field.getName());
                        if (i == 0) {
                            rowTitle.createCell(j).setCellValue(ObjectTool.isNull(field.getName()) ? "" : StrTool.valueOf(field.getName()));
                        }
                        row.createCell(j).setCellValue(dataHandler.apply(o));
                    }
                    row = null;
                }
            }
        }
    }

    ///////////////////////////////////////资源释放相关///////////////////////////////////////

    /**
     * 关闭流和释放工作簿所占用的空间
     */
    @Override
    public void close() {
        // Only the workbook is closed; streams passed to write remain the caller's to close.
        if (ObjectTool.isNotNull(workbook)) {
            try {
                workbook.close();
            } catch (IOException e) {
                throw new IORuntimeException(e.getMessage());
            }
        }
    }

    //////////////
    // Private //
    /////////////
    //excel做多支持行数
    private static Integer MAX_ROW = 65536;
    //excel做多支持列数
    private static Integer MAX_COL = 256;

    // Returns true when within the limit and otherwise throws, so it never returns false. The
    // count includes the title row: 65536 data items give 65537 rows and throw.
    private Boolean isGtMaxrow(Integer size) {
        if (size <= MAX_ROW) {
            return true;
        } else {
            throw new ExcelException("The maximum number of rows in excel has been exceeded");
        }
    }

    // Up to 256 columns pass; 257 or more throw.
    private Boolean isGtMaxcol(Integer size) {
        if (size <= MAX_COL) {
            return true;
        } else {
            throw new ExcelException("The maximum number of columns in excel has been exceeded");
        }
    }

    ///////////////////////////////////////构造函数///////////////////////////////////////

    private ExcelHWriter() {
        // Starts from an empty workbook with no sheets.
        workbook = new HSSFWorkbook();
    }

    private ExcelHWriter(InputStream is) throws IOException {
        // Loads an existing workbook from the stream; sheets written later are added alongside the
        // ones already in it.
        workbook = new HSSFWorkbook(is);
    }

    public static ExcelHWriter create() {
        return new ExcelHWriter();
    }

    public static ExcelHWriter create(InputStream is, boolean isThrow) {
        try {
            return new ExcelHWriter(is);
        } catch (IOException e) {
            // When isThrow is false, an unreadable stream is replaced by an empty new workbook
            // without any error.
            if (isThrow) {
                throw new IORuntimeException(e);
            } else {
                return create();
            }
        }
    }

}
