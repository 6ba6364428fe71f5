/*
 * The two workbook formats, each with its file-extension code; export treats a null type as XLS.
 */
package io.gitee.loulan_yxq.owner.poi.excel.enums;

/**
 * Excel 版本类型
 */
public enum ExcelTypeEnum {

    XLS("xls"),

    XLSX("xlsx");

    private final String code;

    ExcelTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
