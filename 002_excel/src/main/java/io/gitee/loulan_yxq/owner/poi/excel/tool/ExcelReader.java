package io.gitee.loulan_yxq.owner.poi.excel.tool;

import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportData;

import java.io.InputStream;

////////////////
// 导入相关操作 //
///////////////

/**
 * excel读取工具类
 *
 */
public interface ExcelReader {


    /**
     * 读取Excel文档
     *
     * @param excelInputStream       读取的excel文档流对象
     * @param sheetName              读取操作的工作簿
     * @param excelImportConfiguration 数据读取配置
     */
    ExcelImportData read(InputStream excelInputStream, String sheetName, ExcelImportConfiguration excelImportConfiguration);

    /**
     * 读取Excel文档
     *
     * @param excelInputStream       读取的excel文档流对象
     * @param index                  读取操作的工作簿索引
     * @param excelImportConfiguration 数据读取配置
     */
    ExcelImportData read(InputStream excelInputStream, Integer index, ExcelImportConfiguration excelImportConfiguration);



}
