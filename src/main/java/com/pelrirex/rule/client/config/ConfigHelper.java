/*
 * Static facade that turns client settings into typed values with built-in defaults, using a
 * PropertyReader fetched from RuleInjector on first use and reused by all later calls. String and
 * boolean settings and the connect timeout go through the reader, so they also see
 * client.properties. The other integer settings go through getIntegerValue, which reads only JVM
 * system properties.
 */
package com.pelrirex.rule.client.config;

import com.google.common.collect.Lists;
import com.pelrirex.rule.client.constant.ConfigConstants;
import com.pelrirex.rule.client.core.RuleInjector;
import com.pelrirex.rule.client.util.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigHelper {

    private final static Logger logger = LoggerFactory.getLogger(ConfigHelper.class);

    /**
     * Kept as a string because it is passed to the reader as the default and then parsed.
     */
    private static final String DEFAULT_CONNECT_TIMEOUT_IN_SECONDS = "30";
    private static final int    DEFAULT_READ_TIMEOUT_IN_SECONDS = 30;
    /**
     * 5 * 60 = 300 seconds.
     */
    private static final int    DEFAULT_INTERVAL_IN_SECONDS = 5 * 60;
    /**
     * Shared by the init refresh delay and the long-polling init delay.
     */
    private static final int    DEFAULT_INIT_REFRESH_DELAY = 5;

    /**
     * volatile makes the reader set in getPropertyReader fully visible to threads that skip the
     * lock.
     */
    private static volatile PropertyReader propertyReader;
    private static Object lock = new Object();

    public static String getAppId() {
        // Falls back to "demo" when no app id is set.
        return getPropertyReader().getProperty(ConfigConstants.RULE_APP_ID, "demo");
    }

    public static int getClientConnectTimeout() {
        return tryAcquireConnectTimeout();
    }

    public static int getClientReadTimeout() {
        return tryAcquireReadTimeout();
    }

    public static int getClientRefreshInterval() {
        return tryAcquireRefreshInterval();
    }

    public static int getClientInitRefreshDelay() {
        return tryAcquireInitDelay();
    }

    public static int getClientLongPollingInitDelay() {
        return tryAcquireLongPollingInitDelay();
    }

    public static boolean getBootstrapEnabled() {
        return tryAcquireBootstrapConfig();
    }

    public static String getRuleServer() {
        return tryAcquireServerAddress();
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b"; a blank setting gives an
     * empty list.
     */
    public static List<String> getImportFunctionConfig() {
        String functionClass = tryAcquireImportFunConfig();
        List<String> classNames = Lists.newArrayList();
        if (!StringUtils.isBlank(functionClass)) {
            classNames = Arrays.stream(functionClass.split(",")).collect(Collectors.toList());
        }
        return classNames;
    }

    public static String getProperty(String key, String defaultValue) {
        return getPropertyReader().getProperty(key, defaultValue);
    }


    private static int tryAcquireConnectTimeout() {
        // Parses the reader's value directly, so a non-numeric setting throws
        // NumberFormatException instead of falling back to the default.
        return Integer.valueOf(getPropertyReader().getProperty(ConfigConstants.RULE_CLIENT_CONNECT_TIME_OUT, DEFAULT_CONNECT_TIMEOUT_IN_SECONDS));
    }

    private static int tryAcquireReadTimeout() {
        return getIntegerValue(ConfigConstants.RULE_CLIENT_READ_TIME_OUT, DEFAULT_READ_TIMEOUT_IN_SECONDS);
    }

    private static int tryAcquireRefreshInterval() {
        return getIntegerValue(ConfigConstants.RULE_CLIENT_REFRESH_INTERVAL, DEFAULT_INTERVAL_IN_SECONDS);
    }

    private static int tryAcquireInitDelay() {
        return getIntegerValue(ConfigConstants.RULE_CLIENT_INIT_REFRESH_DELAY, DEFAULT_INIT_REFRESH_DELAY);
    }

    private static int tryAcquireLongPollingInitDelay() {
        return getIntegerValue(ConfigConstants.RULE_CLIENT_INIT_LONG_POLLING_DELAY, DEFAULT_INIT_REFRESH_DELAY);
    }

    private static String tryAcquireImportFunConfig() {
        return getPropertyReader().getProperty(ConfigConstants.RULE_CLIENT_FUNCTION_CLASS, "");
    }

    private static boolean tryAcquireBootstrapConfig() {
        return getPropertyReader().getBooleanProperty(ConfigConstants.RULE_BOOT_ENABLED, false);
    }

    private static String tryAcquireServerAddress() {
        return getPropertyReader().getProperty(ConfigConstants.RULE_SERVER_ADDRESS, "localhost:6060");
    }

    /**
     * An unparsable value such as "30s" is logged and the default is kept.
     */
    private static int getIntegerValue(String key, int defaultValue) {
        int value = defaultValue;
        String propertyValue = System.getProperty(key);
        if (!StringUtils.isBlank(propertyValue)) {
            try {
                value = Integer.parseInt(propertyValue);
            } catch (Throwable e) {
                logger.error("Client call config {} is  invalid! value is {}", key, propertyValue);
            }
        }
        return value;
    }

    private static String getStringValue(String key, String defaultValue) {
        String value = defaultValue;
        String propertyValue = System.getProperty(key);

        if(!StringUtils.isBlank(propertyValue)) {
            value = propertyValue;
        }
        return value;
    }

    /**
     * The second null check under the lock stops two threads that both saw null from each creating
     * a reader.
     */
    private static PropertyReader getPropertyReader() {
        if (propertyReader == null) {
            synchronized (lock){
                if (null == propertyReader) {
                    propertyReader = RuleInjector.getInstance(PropertyReader.class);
                }
            }
        }
        return propertyReader;
    }
}
