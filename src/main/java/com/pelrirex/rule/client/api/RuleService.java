/*
 * Declares rule evaluation that answers true or false: by one rule name, by a list of names or a
 * tag code combined through a RuleRel, or by an inline expression with an optional RuleType;
 * checkRule returns a CheckResult.
 */
package com.pelrirex.rule.client.api;

import com.pelrirex.rule.client.constant.RuleRel;
import com.pelrirex.rule.client.constant.RuleType;
import com.pelrirex.rule.client.model.CheckResult;

import java.util.List;

public interface RuleService {

    public boolean execute(String name, Object value);

    public boolean execute(List ruleNames, Object value, RuleRel ruleRel);

    public boolean execute(String tagCode, Object value, RuleRel ruleRel);

    public boolean executeByExpression(String expression, Object value);

    public boolean executeByExpression(RuleType ruleType, String expression, Object value);

    /**
     * 规则执行的结果检查
     */
    public CheckResult checkRule(String name);
}
