/*
 * Evaluates Aviator rules against a parameter object. The single-code execute finds the rule
 * through RuleConfigManager, parses its content with AviatorUtil and hands it to
 * executeByExpression. executeByExpression compiles the expression for the rule's type, runs it
 * against the params as a map, and requires a Boolean result. The list and tag variants run every
 * matching rule first and then combine the results with AND or OR. checkRule only compiles a rule
 * and reports the outcome as a CheckResult.
 */
package com.pelrirex.rule.client.core.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.googlecode.aviator.Expression;
import com.pelrirex.rule.client.api.RuleService;
import com.pelrirex.rule.client.constant.RuleRel;
import com.pelrirex.rule.client.constant.RuleType;
import com.pelrirex.rule.client.core.interfaces.RuleConfigManager;
import com.pelrirex.rule.client.core.interfaces.RuleConfigService;
import com.pelrirex.rule.client.exception.ClientCallException;
import com.pelrirex.rule.client.exception.RuleConfigExcepiton;
import com.pelrirex.rule.client.model.CheckResult;
import com.pelrirex.rule.client.model.RuleConfigDto;
import com.pelrirex.rule.client.util.AviatorUtil;
import com.pelrirex.rule.client.util.BeanUtils;
import com.pelrirex.rule.client.util.ExpressionCompileUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aviator业务规则Service
 **/
public class RuleServiceImpl implements RuleService {

    private Logger logger = LoggerFactory.getLogger(RuleServiceImpl.class);

    /**
     * The rule set is fetched from the manager on every lookup, not cached here.
     */
    private RuleConfigManager m_configManager;

    @Inject
    public RuleServiceImpl(RuleConfigManager manager,
                           RuleConfigService ruleConfigService){
        m_configManager = manager;

    }

    @Override
    public boolean execute(String ruleCode, Object params) {
        //aviator takes single objects, no collections
        Preconditions.checkArgument(!(params instanceof Collection), "params must not be Collection Object!");
        // An unknown code throws ClientCallException; when a list of codes is executed, this
        // aborts the whole call.
        Optional<RuleConfigDto> optional = m_configManager.getRule().getRuleByCode(ruleCode);
        if (!optional.isPresent()) {
            throw new ClientCallException("Rule does not exists!");
        }
        RuleConfigDto ruleConfigDto = optional.get();
        String expression = ruleConfigDto.getRuleContent();
        // The stored type string is mapped through RuleType.fromValue, which selects how
        // ExpressionCompileUtil compiles the content.
        return executeByExpression(RuleType.fromValue(ruleConfigDto.getRuleType())
                , AviatorUtil.parseRule(expression), params);
    }
    @Override
    public boolean execute(List ruleCodeList, Object params, RuleRel rel) {
        // Stays false for a RuleRel other than AND or OR.
        boolean result = false;
        List<Boolean> ruleResult = Lists.newArrayList();
        Preconditions.checkArgument(!(params instanceof Collection), "params must not be Collection Object!");
        // Every rule runs eagerly and in list order, before anything is combined, so nothing is
        // short-circuited.
        ruleCodeList.stream().forEach(item-> ruleResult.add(execute(item.toString(),params)));
        switch (rel) {
            case AND:
                // For [true, false], AND gives false and OR gives true; an empty list reduces to
                // an empty Optional, so both give false.
                result = ruleResult.stream().reduce((first, second) -> first && second).orElse(false);
                break;
            case OR:
                result = ruleResult.stream().reduce((first, second) -> first || second).orElse(false);
                break;
            default:
                break;
        }
        return result;
    }
    @Override
    public boolean execute(String tagCode, Object params, RuleRel rel) {
        // A tag with no rules yields an empty code list, so the result is false.
        List<RuleConfigDto> rules = m_configManager.getRule().getRuleByTag(tagCode);
        List<String> ruleCodes = rules.stream().map(RuleConfigDto::getRuleCode).collect(Collectors.toList());
        return execute(ruleCodes, params, rel);
    }

    @Override
    public boolean executeByExpression(RuleType ruleType,String expression, Object params) {
        Object result = null;
        Preconditions.checkArgument(!(params instanceof Collection), "params must not be Collection Object!");
        // The expression is compiled through ExpressionCompileUtil on every call.
        Expression compiledExpression = ExpressionCompileUtil.compile(expression,ruleType);
        // A bean is flattened by BeanUtils.beanToMap; a Map is passed as it is, on the assumption
        // that its keys are Strings.
        if(!(params instanceof Map)){
            Map<String,Object> beanMap = BeanUtils.beanToMap(params);
            result = compiledExpression.execute(beanMap);
        }else{
            result = compiledExpression.execute((Map<String, Object>) params);
        }
        // A null result also fails this check, so only a real Boolean passes.
        if(!(result instanceof Boolean)){
            throw new RuleConfigExcepiton(String.format(
                    "Rule result does not return Boolean! please check rule config : %s", expression));
        }
        return (boolean) result;
    }

    @Override
    public boolean executeByExpression(String expression, Object params) {
        // Uses AVIATOR_RULE as the default type.
        return executeByExpression(RuleType.AVIATOR_RULE, expression,params);
    }

    @Override
    public CheckResult checkRule(String ruleCode) {
        // A missing rule throws IllegalArgumentException here, outside the try block, so it is not
        // turned into a failed CheckResult.
        RuleConfigDto ruleConfigDto = checkExistRule(ruleCode);
        String ruleContent = AviatorUtil.parseRule(ruleConfigDto.getRuleContent());
        // Passing only proves that the rule compiles; a Boolean result is checked only during
        // execution.
        try {
            ExpressionCompileUtil.compile(AviatorUtil.parseRule(ruleContent), RuleType.fromValue(ruleConfigDto.getRuleType()));
            return CheckResult.builder().passed(true).message("Check success!").build();
        } catch (Throwable e) {
            logger.error("",e);
            return CheckResult.builder().passed(false).message(e.getMessage()).build();
        }
    }
    private RuleConfigDto checkExistRule(String ruleCode){
        Optional<RuleConfigDto> optional =  m_configManager.getRule().getRuleByCode(ruleCode);
        // Guava fills %s with ruleCode in the IllegalArgumentException message.
        Preconditions.checkArgument(optional.isPresent(),
                "Rule does not exists with ruleCode %s", ruleCode);
        return optional.get();
    }
}
