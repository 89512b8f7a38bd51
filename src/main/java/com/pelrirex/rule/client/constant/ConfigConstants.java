/*
 * Collects the configuration key strings the rule client reads its settings under, plus a token
 * key string; being interface fields, each is implicitly public, static and final, so they are
 * used without an instance.
 */
package com.pelrirex.rule.client.constant;

public interface ConfigConstants {
  // 应用唯一标识
  String RULE_APP_ID = "rule.client.applicationId";
  String RULE_BOOT_ENABLED = "rule.client.bootStrap.enable";

  String RULE_CLIENT_CONNECT_TIME_OUT = "rule.client.connectTimeout";

  String RULE_CLIENT_READ_TIME_OUT = "rule.client.readTimeout";

  String RULE_CLIENT_REFRESH_INTERVAL = "rule.client.refreshInterval";

  String RULE_CLIENT_INIT_REFRESH_DELAY = "rule.client.initRefreshDelay";

  String RULE_CLIENT_INIT_LONG_POLLING_DELAY = "rule.client.initLongPollingDelay";

  String RULE_CLIENT_FUNCTION_CLASS = "rule.client.functionClass";

  String RULE_SERVER_ADDRESS = "rule.client.server.address";

  String TOKEN_KEY = "x-app-token";
}
