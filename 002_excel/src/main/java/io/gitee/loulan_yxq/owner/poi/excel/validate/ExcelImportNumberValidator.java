/*
 * Marks a cell as invalid when its value does not parse as a double. Null values are skipped, but
 * an empty string fails to parse and is flagged.
 */
package io.gitee.loulan_yxq.owner.poi.excel.validate;

import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportCellDescription;

/**
 * 验证单元格数据为数字
 */
public class ExcelImportNumberValidator implements ExcelImportValidator {
    @Override
    public void validate(ExcelImportCellDescription cellData) {
        if (cellData.getFieldValue() == null) {
            return;
        }
        try {
            // Double.parseDouble also accepts forms such as "1e3", "NaN" and values with
            // surrounding spaces.
            Double.parseDouble(cellData.getFieldValue());
        } catch (Exception e) {
            cellData.setValidateMessage("单元格数据不是数字");
        }
    }
}
