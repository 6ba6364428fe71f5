/*
 * Pairs a row pattern and a column pattern with the validators to run on every cell whose index
 * text matches both.
 */
package io.gitee.loulan_yxq.owner.poi.excel.entity;

import io.gitee.loulan_yxq.owner.core.collection.CollTool;
import io.gitee.loulan_yxq.owner.poi.excel.validate.ExcelImportValidator;

import java.util.List;

public class ExcelImportCellValidatorRegex {

    /**
     * Matched with String.matches against the decimal column index, so the whole text must match:
     * "[0-2]" selects columns 0 to 2. Both patterns must be set when the reader applies the rule.
     */
    private String colRegex;

    private String rowRegex;

    private List<ExcelImportValidator> validatorList = CollTool.list();

    public String getColRegex() {
        return colRegex;
    }

    public String getRowRegex() {
        return rowRegex;
    }

    public List<ExcelImportValidator> getValidatorList() {
        return validatorList;
    }

    public void setColRegex(String colRegex) {
        this.colRegex = colRegex;
    }

    public void setRowRegex(String rowRegex) {
        this.rowRegex = rowRegex;
    }

    public void setValidatorList(List<ExcelImportValidator> validatorList) {
        this.validatorList = validatorList;
    }
}
