/*
 * Static entry point to the rule, function and BPM rule services. A single eager instance resolves
 * each service from RuleInjector on first use and caches it in a volatile field through
 * double-checked locking, so later calls skip both the lock and the injector.
 */
package com.pelrirex.rule.client.core;

import com.pelrirex.rule.client.api.BPMRuleService;
import com.pelrirex.rule.client.api.FunctionService;
import com.pelrirex.rule.client.api.RuleService;

public class RuleHelper {

  private static final RuleHelper m_instance = new RuleHelper();

  private volatile RuleService m_ruleService;
  private volatile FunctionService m_functionService;
  private volatile BPMRuleService m_bpmRuleService;

  public RuleService getServiceInternal() {
    if (m_ruleService == null) {
      // All three getters lock the same instance, so first-time lookups of different services wait
      // for one another, while the volatile fields make a published service visible to every
      // thread.
      synchronized (this) {
        if (m_ruleService == null) {
          m_ruleService = RuleInjector.getInstance(RuleService.class);
        }
      }
    }

    return m_ruleService;
  }

  public FunctionService getFunctionInternal() {
    if (m_functionService == null) {
      synchronized (this) {
        if (m_functionService == null) {
          m_functionService = RuleInjector.getInstance(FunctionService.class);
        }
      }
    }

    return m_functionService;
  }

  public BPMRuleService getBPMRuleServiceInternal() {
    if (m_bpmRuleService == null) {
      synchronized (this) {
        if (m_bpmRuleService == null) {
          m_bpmRuleService = RuleInjector.getInstance(BPMRuleService.class);
        }
      }
    }

    return m_bpmRuleService;
  }

  public static RuleService getRuleService() { return m_instance.getServiceInternal(); }

  public static FunctionService getFunctionService() { return m_instance.getFunctionInternal(); }

  public static BPMRuleService getBPMRuleService() { return m_instance.getBPMRuleServiceInternal(); }

}
