/*
 * Unchecked exception carrying either a message or a wrapped cause; JsonTool rethrows Jackson
 * failures in it.
 */
package io.gitee.loulan_yxq.owner.core.exception;

/**
 * IO异常的运行时包装
 */
public class IORuntimeException extends RuntimeException {

    public IORuntimeException(String message) {
        super(message);
    }

    public IORuntimeException(Throwable cause) {
        super(cause);
    }
}
