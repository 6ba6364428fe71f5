/*
 * Holds one read cell: where it sits in the sheet, the text read from it and a validation message.
 * The reader sets the position and the text but never the message; each matching validator
 * receives this object.
 */
package io.gitee.loulan_yxq.owner.poi.excel.entity;

public class ExcelImportCellDescription {

    private Position position;

    private String fieldValue;

    private String validateMessage;

    public Position getPosition() {
        return position;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public String getValidateMessage() {
        return validateMessage;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setValidateMessage(String validateMessage) {
        this.validateMessage = validateMessage;
    }

}
