/*
 * Polls the rule server for change notifications on one background thread. startLongPolling starts
 * the loop at most once, after an optional initial delay in seconds; doPolling then repeats a
 * five-second sleep followed by a GET carrying the appId, with failed requests logged and the loop
 * continuing.
 */
package com.pelrirex.rule.client.core;

import com.google.common.collect.Maps;
import com.pelrirex.rule.client.config.ConfigHelper;
import com.pelrirex.rule.client.model.RuleChangeNotification;
import com.pelrirex.rule.client.util.RuleThreadFactory;
import com.pelrirex.rule.client.util.http.CommonResponse;
import com.pelrirex.rule.client.util.http.HttpUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteRuleLongPollService {
  private static final Logger logger = LoggerFactory.getLogger(RemoteRuleLongPollService.class);
  /**
   * Guards against a second start and is also the loop's run condition, so clearing it would end
   * polling after the current iteration.
   */
  private final AtomicBoolean m_longPollingStarted;
  /**
   * One thread, so only one polling loop runs, occupying that thread for as long as it loops.
   */
  private final ExecutorService m_longPollingService;

  private HttpUtil m_httpUtil;

  public RemoteRuleLongPollService() {
    m_longPollingStarted = new AtomicBoolean(false);
    m_longPollingService = Executors.newSingleThreadExecutor(RuleThreadFactory.create
            ("RemoteConfigLongPollService", true));
    m_httpUtil = RuleInjector.getInstance(HttpUtil.class);
  }

  private void startLongPolling(){
    // 已经启动过则直接返回
    if (!m_longPollingStarted.compareAndSet(false, true)){
      return;
    }
    final String appId = ConfigHelper.getAppId();
    long longPollingInitDelay = ConfigHelper.getClientLongPollingInitDelay();
    m_longPollingService.submit(() -> {
      // A zero or negative delay starts polling at once; an interrupted delay is logged and
      // polling starts anyway.
      if (longPollingInitDelay > 0) {
        logger.debug("polling rule will start in {} seconds", longPollingInitDelay);
        try {
          TimeUnit.SECONDS.sleep(longPollingInitDelay);
        } catch (InterruptedException e) {
          logger.error("", e);
        }
      }
      doPolling(appId);
    });
  }

  private void doPolling(String appId) {
    while (m_longPollingStarted.get() && !Thread.currentThread().isInterrupted()) {
      try {
        TimeUnit.SECONDS.sleep(5);
      } catch (InterruptedException e) {
        logger.error("", e);
      }

      // Any Throwable from the request is caught and logged, so one failed call does not end the
      // loop.
      try {
        Map<String, String> params = Maps.newHashMap();
        params.put("appId", ConfigHelper.getAppId());
        CommonResponse<RuleChangeNotification> response = m_httpUtil.doGet(buildPollingUrl(), params,
                RuleChangeNotification.class);
        logger.debug("Polling rule response: {}, url: {}", response.getStatusCode(),
                buildPollingUrl());

        if (response.getStatusCode() == HttpUtil.SC_OK) {
        }

      } catch (final Throwable ex) {
        logger.warn("Polling rule failed {}", ex);
      }
    }
  }


  // 构建轮询的URL
  private String buildPollingUrl() {
    return "http://localhost:8080/appid/rules";
  }
}
