/*
 * Unchecked exception for Excel read and write failures, holding a message or a wrapped cause.
 */
package io.gitee.loulan_yxq.owner.poi.excel.exception;

/**
 * excel读写异常
 */
public class ExcelException extends RuntimeException {

    public ExcelException(String message) {
        super(message);
    }

    public ExcelException(Throwable cause) {
        super(cause);
    }
}
