/*
 * Holds client settings from a classpath properties file and answers lookups with the JVM system
 * property first, then the file, then the caller's default. The constructor runs initialize, which
 * loads /META-INF/client.properties and then logs where each known key was found. The loaded
 * Properties object is the only state, and every later lookup reads it.
 */
package com.pelrirex.rule.client.config;

import com.pelrirex.rule.client.constant.ConfigConstants;
import com.pelrirex.rule.client.util.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;

import lombok.SneakyThrows;
import org.apache.commons.io.input.BOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPropertyReader implements PropertyReader {

    private static final Logger logger = LoggerFactory.getLogger(AppPropertyReader.class);

    public static final String APP_PROPERTIES_CLASSPATH = "/META-INF/client.properties";
    /**
     * initialize logs the source of each of these keys at startup.
     */
    private static final String [] SYSTEM_PROPERTIES = new String[] {
            ConfigConstants.RULE_APP_ID,
            ConfigConstants.RULE_BOOT_ENABLED,
            ConfigConstants.RULE_CLIENT_CONNECT_TIME_OUT,
            ConfigConstants.RULE_CLIENT_FUNCTION_CLASS,
            ConfigConstants.RULE_CLIENT_INIT_LONG_POLLING_DELAY,
            ConfigConstants.RULE_CLIENT_INIT_REFRESH_DELAY,
            ConfigConstants.RULE_CLIENT_READ_TIME_OUT,
            ConfigConstants.RULE_CLIENT_REFRESH_INTERVAL,
            ConfigConstants.RULE_SERVER_ADDRESS
    };

    private Properties m_appProperties = new Properties();

    public AppPropertyReader() {
        initialize();
    }

    /**
     * A blank system property such as "  " falls through to the file; a file value is returned as
     * it is, even if empty, and only a key absent from both yields defaultValue.
     */
    public String getProperty(String name, String defaultValue) {
        String propertyValue = System.getProperty(name);
        if (!StringUtils.isBlank(propertyValue)) {
            return propertyValue;
        }
        Optional<Object> propValue = Optional.ofNullable(m_appProperties.getProperty(name));
        if (!propValue.isPresent()) {
            return defaultValue;
        }
        return String.valueOf(propValue.get());
    }

    /**
     * Only the exact string "true" counts as true, so "TRUE" or "yes" give false; the default
     * applies only when the key is missing everywhere.
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String result = getProperty(name, null);
        if (result == null) {
            return  defaultValue;
        }
        return "true".equals(result);
    }

    /**
     * Load failures are only logged and leave the properties empty; SneakyThrows lets an
     * IOException from close() propagate without a throws clause.
     */
    @Override
    @SneakyThrows
    public void initialize() {
        InputStream in = null;
        try {
            in = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(APP_PROPERTIES_CLASSPATH.substring(1));
            if (in == null) {
                in = AppPropertyReader.class.getResourceAsStream(APP_PROPERTIES_CLASSPATH);
            }

            if (in != null) {
                // BOMInputStream strips a leading byte-order mark so that it does not stick to the
                // first key, and the reader decodes the file as UTF-8.
                m_appProperties.load(new InputStreamReader(new BOMInputStream(in), StandardCharsets.UTF_8));
            }
        } catch (Throwable ex) {
            logger.error("Initialize DefaultApplicationProvider failed.", ex);
        }finally {
            if (in != null) {
                in.close();
            }
        }

        Arrays.stream(SYSTEM_PROPERTIES).forEach(key -> {
            tryAcquireProperty(key);
        });
    }

    /**
     * Uses the same order as getProperty, but blank file values count as missing; initialize uses
     * this only for its log lines.
     */
    private String tryAcquireProperty(String propertyName) {
        String propertyValue = System.getProperty(propertyName);
        if (!StringUtils.isBlank(propertyValue)) {
            logger.info("{} is set to {} by  System property", propertyName, propertyValue);
            return propertyValue;
        }

        propertyValue = m_appProperties.getProperty(propertyName);
        if (!StringUtils.isBlank(propertyValue)) {
            logger.info("{} is set to {} by client.properties from {}",
                    propertyName, propertyValue, APP_PROPERTIES_CLASSPATH);
            return propertyValue;
        }

        logger.warn("{} is not available from System Property and {}. It is set to null",
                propertyName, APP_PROPERTIES_CLASSPATH);
        return null;
    }
}
