/*
 * Marks a cell as invalid by setting a validation message when its value is null or the empty
 * string; whitespace-only values pass.
 */
package io.gitee.loulan_yxq.owner.poi.excel.validate;

import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportCellDescription;

/**
 * 验证单元格数据不为空
 */
public class ExcelImportNotEmptyValidator implements ExcelImportValidator {
    @Override
    public void validate(ExcelImportCellDescription cellData) {
        if (cellData.getFieldValue() == null || "".equals(cellData.getFieldValue())) {
            cellData.setValidateMessage("单元格数据为空");
        }
    }
}
