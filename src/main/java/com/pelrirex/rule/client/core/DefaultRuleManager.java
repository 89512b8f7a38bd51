/*
 * Hands out the single RuleConfig, normally the one injected at construction; if that is null, the
 * first getRule call builds a DefaultRuleConfig over a new RemoteRuleRepositoryImpl under a lock.
 */
package com.pelrirex.rule.client.core;

import com.google.inject.Inject;
import com.pelrirex.rule.client.core.impl.RemoteRuleRepositoryImpl;
import com.pelrirex.rule.client.core.interfaces.RuleConfig;
import com.pelrirex.rule.client.core.interfaces.RuleConfigManager;
import com.pelrirex.rule.client.core.interfaces.RuleConfigRepository;

import java.util.concurrent.atomic.AtomicReference;

public class DefaultRuleManager implements RuleConfigManager {

  AtomicReference<RuleConfig> m_config = new AtomicReference<>();
  AtomicReference<RuleConfigRepository> ruleRepository = new AtomicReference<>();
  private RuleConfigRepository repository;


  @Inject
  public DefaultRuleManager(RuleConfig ruleConfig) {
    this.m_config.set(ruleConfig);
  }

  @Override
  public RuleConfig getRule() {
    // The second read inside the lock stops two threads that both saw null from each building a
    // config, which matters because each build registers listeners and Aviator functions.
    RuleConfig config = m_config.get();
    if (config == null) {
      synchronized (this) {
         config = m_config.get();
        if (config == null) {
        config = new DefaultRuleConfig(createRemoteConfigRepository());
           m_config.set(config);
        }
      }
    }

    return  config;
  }

  private RuleConfigRepository createRemoteConfigRepository() {
    return new RemoteRuleRepositoryImpl();
  }
}
