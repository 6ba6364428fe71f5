/*
 * Holds the settings for exporting one sheet: the sheet name, the header cells, the data rows with
 * an optional start row, the target stream and a value-to-text function. Instances are made only
 * through the nested Builder. Its setters write straight into one shared instance, which build()
 * returns after filling in a default text function.
 */
package io.gitee.loulan_yxq.owner.poi.excel.entity;

import io.gitee.loulan_yxq.owner.core.collection.CollTool;
import io.gitee.loulan_yxq.owner.core.tool.ObjectTool;

import java.io.OutputStream;
import java.util.List;
import java.util.function.Function;

public class ExcelExportConfiguration {

    private String sheetName;

    private List<ExcelHeaderConfiguration> headerConfig;

    private List<?> data;

    /**
     * Stays null when data(List) is used, because that overload passes null as the start row.
     */
    private Integer dataStartRow ;

    private OutputStream outputStream;

    private Function<Object,String> dataHandler;

    public String getSheetName() {
        return sheetName;
    }

    public List<ExcelHeaderConfiguration> getHeaderConfig() {
        return headerConfig;
    }

    public List<?> getData() {
        return data;
    }

    public Integer getDataStartRow() {
        return dataStartRow;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public Function<Object, String> getDataHandler() {
        return dataHandler;
    }

    private ExcelExportConfiguration(){
    }

    public static class Builder{

        /**
         * The single instance being configured; build() hands out this same object, so setter
         * calls made after build() still change it.
         */
        private ExcelExportConfiguration exportConfiguration;

        private Builder(ExcelExportConfiguration exportConfiguration) {
            this.exportConfiguration = exportConfiguration;
        }

        public static Builder builder(){
            ExcelExportConfiguration excelExportConfiguration = new ExcelExportConfiguration();
            // The header list is created here because addHeader appends to it through the getter
            // and never creates it.
            excelExportConfiguration.headerConfig = CollTool.list();
            return new Builder(excelExportConfiguration);
        }

        public Builder sheetName(String sheetName){
            exportConfiguration.sheetName = sheetName;
            return this;
        }

        public Builder outputStream(OutputStream outputStream){
            exportConfiguration.outputStream = outputStream;
            return this;
        }

        /**
         * Headers keep the order in which they are added, and duplicates are not checked.
         */
        public Builder addHeader(ExcelHeaderConfiguration headerConfiguration){
            exportConfiguration.getHeaderConfig().add(headerConfiguration);
            return this;
        }

        public Builder data(List<?> data,Integer startRow){
            exportConfiguration.data = data;
            exportConfiguration.dataStartRow = startRow;
            return this;
        }

        public Builder data(List<?> data){
            return this.data(data,null);
        }

        public Builder dataHandler(Function dataHandler){
            exportConfiguration.dataHandler = dataHandler;
            return this;
        }

        public ExcelExportConfiguration build(){
            if(ObjectTool.isNull(exportConfiguration.dataHandler)){
                // This default applies when no handler was set: null becomes an empty string and
                // anything else its String.valueOf text, so 12 becomes "12".
                exportConfiguration.dataHandler = obj -> ObjectTool.isNull(obj) ? "" : String.valueOf(obj);
            }
            return exportConfiguration;
        }

    }


}
