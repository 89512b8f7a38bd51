package com.pelrirex.rule.client.config;

/**
 * The inner properties reader.
 *
 */
public interface PropertyReader {
    /**
     * Get the String value with the given property name. If not, the default value is returned.
     */
    String getProperty(String name, String defaultValue);

    /**
     * Get the boolean value with the property name. If the property is not provided, the default value is
     * returned.
     */
    boolean getBooleanProperty(String name, boolean defaultValue);

    /**
     * Initialize the properties reader.
     */
    void initialize();

}
