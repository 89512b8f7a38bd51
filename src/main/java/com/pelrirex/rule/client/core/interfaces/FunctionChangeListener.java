/*
 * Callback that receives a FunctionConfigWrapper when function configuration changes.
 */
package com.pelrirex.rule.client.core.interfaces;

import com.pelrirex.rule.client.model.FunctionConfigWrapper;

public interface FunctionChangeListener {
    public void onRuleChanged(FunctionConfigWrapper ruleChangeEvent);


}
