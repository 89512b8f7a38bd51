/*
 * Unchecked failure of a running function, such as a remote call whose target answers with status
 * 500.
 */
package com.pelrirex.rule.client.exception;

/**
 * 函数执行异常
 */
public class FunctionExecuteException extends RuntimeException {

    public FunctionExecuteException(String message) {
        super(message);
    }

    public FunctionExecuteException(String message, Throwable cause) {
        super(message, cause);
    }
}
