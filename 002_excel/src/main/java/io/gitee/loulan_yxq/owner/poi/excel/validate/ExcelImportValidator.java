/*
 * Contract for checks on single imported cells: an implementation inspects the cell value and
 * reports a problem by setting a validation message on the same object rather than throwing.
 */
package io.gitee.loulan_yxq.owner.poi.excel.validate;

import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportCellDescription;

public interface ExcelImportValidator {
    /**
     * 校验
     *
     * @param cellData 单元格
     */
    void validate(ExcelImportCellDescription cellData);
}
