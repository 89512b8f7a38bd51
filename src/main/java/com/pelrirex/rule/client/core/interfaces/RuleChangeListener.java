/*
 * Callback that receives a RuleConfigWrapper when rule configuration changes.
 */
package com.pelrirex.rule.client.core.interfaces;

import com.pelrirex.rule.client.model.RuleConfigWrapper;

public interface RuleChangeListener {
    public void onRuleChanged(RuleConfigWrapper ruleChangeEvent);


}
