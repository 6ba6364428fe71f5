/*
 * Describes one header cell of an export: its text, a key, the cell range it covers, alignment,
 * font size and weight, column width and a per-column text function. The Builder fills one
 * instance and converts sizes into the units Apache POI expects. build() defaults the range to the
 * single top-left cell. getCellStyle turns the alignment and font settings into a POI style for a
 * given workbook.
 */
package io.gitee.loulan_yxq.owner.poi.excel.entity;

import io.gitee.loulan_yxq.owner.core.tool.ObjectTool;

import java.util.function.Function;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelHeaderConfiguration {

    /**
     * Header text used when the builder's name() is never called.
     */
    private String name = "-";

    private String key;

    private Position position;

    private HorizontalAlignment horizontalAlignment;

    private VerticalAlignment verticalAlignment;

    private Short fontSize;

    private Boolean bold;

    private Integer width;

    private Function<Object,String> dataHandler;

    /**
     * Creates a new CellStyle and Font in the workbook on every call, so calling it for each
     * header adds separate style and font entries. Settings left null keep the defaults of the new
     * objects, and the font is attached in every case.
     */
    public CellStyle getCellStyle(Workbook workbook){
        CellStyle cellStyle = workbook.createCellStyle();
        Font font = workbook.createFont();
        if(ObjectTool.isNotNull(horizontalAlignment)){
            cellStyle.setAlignment(horizontalAlignment);
        }
        if(ObjectTool.isNotNull(verticalAlignment)){
            cellStyle.setVerticalAlignment(verticalAlignment);
        }
        if(ObjectTool.isNotNull(fontSize)){
            font.setFontHeight(fontSize);
        }
        if(ObjectTool.isNotNull(bold)){
            font.setBold(bold);
        }
        cellStyle.setFont(font);
        return cellStyle;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public Position getPosition() {
        return position;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public Short getFontSize() {
        return fontSize;
    }

    public Boolean getBold() {
        return bold;
    }

    public Integer getWidth() {
        return width;
    }

    public Function<Object, String> getDataHandler() {
        return dataHandler;
    }

    private ExcelHeaderConfiguration(){
    }

    public static class Builder{

        private ExcelHeaderConfiguration excelHeaderConfiguration;

        private Builder(ExcelHeaderConfiguration excelHeaderConfiguration) {
            this.excelHeaderConfiguration = excelHeaderConfiguration;
        }

        public static Builder builder(){
            return new Builder(new ExcelHeaderConfiguration());
        }

        public Builder name(String name){
            excelHeaderConfiguration.name = name;
            return this;
        }

        public Builder key(String key){
            excelHeaderConfiguration.key = key;
            return this;
        }

        // column width in units of 1/256 of a character
        public Builder width(int width){
            // For example, width(10) stores 2560; the multiplication is on int, so values above
            // 8388607 overflow.
            excelHeaderConfiguration.width = width * 256;
            return this;
        }

        /**
         * Bounds are passed in the order start row, end row, start column, end column.
         */
        public Builder position(int startRow, int endRow, int startCell, int endCell){
            excelHeaderConfiguration.position = new Position(startRow, endRow, startCell, endCell);
            return this;
        }

        public Builder position(int row, int cell){
            // A single cell is a range whose start and end row are equal and whose start and end
            // column are equal.
            return this.position(row,row,cell,cell);
        }

        public Builder alignment(HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment){
            excelHeaderConfiguration.horizontalAlignment = horizontalAlignment;
            excelHeaderConfiguration.verticalAlignment = verticalAlignment;
            return this;
        }

        // font height is stored in twips (1/20 of a point)
        public Builder font(short fontSize, boolean bold){
            // For example, font((short) 12, true) stores 240; the product is cast back to short,
            // so sizes above 1638 wrap around.
            excelHeaderConfiguration.fontSize = (short) (fontSize * 20);
            excelHeaderConfiguration.bold = bold;
            return this;
        }

        public Builder dataHandler(Function dataHandler){
            excelHeaderConfiguration.dataHandler = dataHandler;
            return this;
        }

        public ExcelHeaderConfiguration build(){
            if(ObjectTool.isNull(excelHeaderConfiguration.position)){
                // Without a position, the header covers row 0, column 0.
                excelHeaderConfiguration.position = new Position(0,0,0,0);
            }
            return excelHeaderConfiguration;
        }

    }


}
