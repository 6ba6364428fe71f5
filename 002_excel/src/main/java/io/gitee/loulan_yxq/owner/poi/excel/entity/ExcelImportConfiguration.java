/*
 * Groups the import settings: the first row to read, which columns to read and under which keys, a
 * map of named validators and the pattern-based validator rules.
 */
package io.gitee.loulan_yxq.owner.poi.excel.entity;

import io.gitee.loulan_yxq.owner.core.collection.CollTool;
import io.gitee.loulan_yxq.owner.core.map.MapTool;
import io.gitee.loulan_yxq.owner.poi.excel.validate.ExcelImportValidator;

import java.util.List;
import java.util.Map;

/**
 * Settings for ExcelHReader and ExcelXReader when they read selected columns from a start row onward.
 */
public class ExcelImportConfiguration {

    /**
     * A 0-based sheet row index; rows before it are skipped.
     */
    private Integer dataStartRow = 0;

    /**
     * Maps a 0-based column index to the key its cell gets in each row map; {0:"name", 2:"age"}
     * reads only columns 0 and 2. The reader requires this map to be non-empty.
     */
    private Map<Integer,String> dataTitleConfig = MapTool.map();

    private Map<String, ExcelImportValidator> validatorsMap = MapTool.map();

    /**
     * Each rule is tested against every cell that is read.
     */
    private List<ExcelImportCellValidatorRegex> cellRegexValidator = CollTool.list();

    public Integer getDataStartRow() {
        return dataStartRow;
    }

    public Map<Integer, String> getDataTitleConfig() {
        return dataTitleConfig;
    }

    public Map<String, ExcelImportValidator> getValidatorsMap() {
        return validatorsMap;
    }

    public List<ExcelImportCellValidatorRegex> getCellRegexValidator() {
        return cellRegexValidator;
    }

    public void setDataStartRow(Integer dataStartRow) {
        this.dataStartRow = dataStartRow;
    }

    public void setDataTitleConfig(Map<Integer, String> dataTitleConfig) {
        this.dataTitleConfig = dataTitleConfig;
    }

    public void setValidatorsMap(Map<String, ExcelImportValidator> validatorsMap) {
        this.validatorsMap = validatorsMap;
    }

    public void setCellRegexValidator(List<ExcelImportCellValidatorRegex> cellRegexValidator) {
        this.cellRegexValidator = cellRegexValidator;
    }

}
