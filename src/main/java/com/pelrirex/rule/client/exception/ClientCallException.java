/*
 * Unchecked exception for client call failures, built from a message and, optionally, a cause.
 */
package com.pelrirex.rule.client.exception;

/**
 * 客户端调用异常
 */
public class ClientCallException extends RuntimeException {

    public ClientCallException(String message) {
        super(message);
    }

    public ClientCallException(String message, Throwable cause) {
        super(message, cause);
    }
}
