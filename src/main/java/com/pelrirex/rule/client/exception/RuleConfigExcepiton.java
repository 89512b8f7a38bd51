/*
 * Unchecked exception for rule configuration errors, with a message-only and a message-plus-cause
 * constructor.
 */
package com.pelrirex.rule.client.exception;

public class RuleConfigExcepiton extends RuntimeException {

    public RuleConfigExcepiton(String message) {
        super(message);
    }

    public RuleConfigExcepiton(String message, Throwable cause) {
        super(message, cause);
    }
}
