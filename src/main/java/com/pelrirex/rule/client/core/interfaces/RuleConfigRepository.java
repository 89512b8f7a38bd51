/*
 * Source of the rule and function configuration lists, with separate add and remove registration
 * for rule-change and function-change listeners, which receive RuleConfigWrapper and
 * FunctionConfigWrapper events.
 */
package com.pelrirex.rule.client.core.interfaces;

import com.pelrirex.rule.client.model.FunctionWithParamWrapper;
import com.pelrirex.rule.client.model.RuleConfigDto;

import java.util.List;

public interface RuleConfigRepository {
    List<RuleConfigDto> getRuleConfig();

    List<FunctionWithParamWrapper> getRuleFunction();

    void addChangeListener(RuleChangeListener changeListener);

    void removeChangeListener(RuleChangeListener changeListener);

    void addFunctionChangeListener(FunctionChangeListener changeListener);

    void removeFunctionChangeListener(FunctionChangeListener changeListener);
}
