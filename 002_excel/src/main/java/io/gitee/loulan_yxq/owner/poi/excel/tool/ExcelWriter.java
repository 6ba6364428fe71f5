package io.gitee.loulan_yxq.owner.poi.excel.tool;

import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelExportConfiguration;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * A writer builds sheets in one workbook and writes that workbook to a stream. Calling close
 * releases the workbook, so the writer should not be used afterwards.
 */
public interface ExcelWriter {
    //---------------------------------------------------
    //////////////////////////////////////////////////////
    //// 导出相关                                          //
    /////////////////////////////////////////////////////
    //---------------------------------------------------

    /**
     * 导出excel数据(直接导出)
     *
     * @param os       输出流
     * @param sheetName 导出表格名称
     * @param data      excel数据
     */
    void write(OutputStream os, String sheetName, List<?> data);

    /**
     * 导出excel数据
     *
     * @param os          输出流
     * @param headerAlias 字段为列号——字段为标题别名
     * @param sheetName   导出表格名称
     * @param data        excel数据
     */
    void write(OutputStream os, Map<String, String> headerAlias, String sheetName, List<?> data);

    /**
     * 导出excel数据
     */
    void write(ExcelExportConfiguration exportConfiguration);


    ///////////////////////////////////////资源释放///////////////////////////////////////

    /**
     * 关闭流和释放工作簿所占用的空间
     */
    void close();
}
