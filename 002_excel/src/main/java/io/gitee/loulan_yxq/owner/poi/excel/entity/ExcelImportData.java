/*
 * The result of a read: one map per sheet row that exists, in row order, from a column key to the
 * cell read there.
 */
package io.gitee.loulan_yxq.owner.poi.excel.entity;

import io.gitee.loulan_yxq.owner.core.collection.CollTool;

import java.util.List;
import java.util.Map;

public class ExcelImportData {

    private List<Map<String,ExcelImportCellDescription>> datas = CollTool.list();


    public List<Map<String, ExcelImportCellDescription>> getDatas() {
        return datas;
    }

    public void setDatas(List<Map<String, ExcelImportCellDescription>> datas) {
        this.datas = datas;
    }
}
