package com.pelrirex.rule.client.config;

/**
 * The public constants for IO utils.
 */
public class IOConstants {

    /**
     * the end of the stream mark
     */
    public static final int EOF = -1;
}
