/*
 * Read-side view of loaded configuration: it lists all rules or all functions, finds one rule by
 * code or one function by name as an Optional, or lists the rules that share a tag.
 */
package com.pelrirex.rule.client.core.interfaces;

import com.pelrirex.rule.client.model.FunctionWithParamWrapper;
import com.pelrirex.rule.client.model.RuleConfigDto;

import java.util.List;
import java.util.Optional;

public interface RuleConfig {
    List<RuleConfigDto> getRules();
    Optional<RuleConfigDto> getRuleByCode(String code);
    List<RuleConfigDto> getRuleByTag(String tag);
    List<FunctionWithParamWrapper> getFunctions();
    Optional<FunctionWithParamWrapper> getFunctionByName(String name);
}
