/*
 * Evaluates functions and rules for an app by pulling their configuration through the injected
 * function and rule config services and running it as compiled expressions. Rule evaluation
 * queries the rules, parses each rule's content with AviatorUtil, compiles it by rule type,
 * evaluates it against the caller's parameter map, and wraps each outcome with the rule's metadata
 * in an ExecuteResult. The tag form and the relation form sit on top of the list form: the tag
 * form resolves codes and delegates, and the relation form folds the approved flags into one
 * boolean.
 */
package com.pelrirex.rule.client.core.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.googlecode.aviator.Expression;
import com.pelrirex.rule.client.api.BPMRuleService;
import com.pelrirex.rule.client.constant.RuleRel;
import com.pelrirex.rule.client.constant.RuleType;
import com.pelrirex.rule.client.core.interfaces.FunctionConfigService;
import com.pelrirex.rule.client.core.interfaces.RuleConfigService;
import com.pelrirex.rule.client.exception.ClientCallException;
import com.pelrirex.rule.client.exception.RuleConfigExcepiton;
import com.pelrirex.rule.client.model.ExecuteResult;
import com.pelrirex.rule.client.model.FunctionWithParamWrapper;
import com.pelrirex.rule.client.model.Params;
import com.pelrirex.rule.client.model.RuleConfigDto;
import com.pelrirex.rule.client.util.AviatorUtil;
import com.pelrirex.rule.client.util.ExpressionCompileUtil;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BPMRuleServiceImpl implements BPMRuleService {
    private static Logger logger = LoggerFactory.getLogger(BPMRuleServiceImpl.class);
    private FunctionConfigService m_functionConfigService;
    private RuleConfigService m_ruleConfigService;

    @Inject
    public BPMRuleServiceImpl(FunctionConfigService configService, RuleConfigService ruleConfigService) {
        m_functionConfigService = configService;
        m_ruleConfigService = ruleConfigService;
    }

    @Override
    public Object execute(String appId, String functionName, Params params) {
        FunctionWithParamWrapper function = m_functionConfigService.query(appId, functionName);

        Expression compiledExpression = ExpressionCompileUtil.compile(function);
        // query has already thrown if the function is absent; the expression runs with the
        // caller's parameter map as its environment, and its raw result is returned unchanged.
        return compiledExpression.execute(params.getParams());
    }

    @Override
    public List<ExecuteResult> executeWithTag(String appId, String tagCode, Params params) {
        //拉取规则集
        List<RuleConfigDto> rules = m_ruleConfigService.query(appId, tagCode);
        // The tag only selects codes; the list form of execute queries the rules again by those
        // codes, and results follow the order of that second query.
        List<String> ruleCodes = rules.stream().map(RuleConfigDto::getRuleCode).collect(Collectors.toList());
        return execute(appId, ruleCodes, params);
    }

    @Override
    public List<ExecuteResult> execute(String appId, List ruleCodeList, Params params) {
        //拉取规则集
        List<RuleConfigDto> rules = m_ruleConfigService.query(appId, ruleCodeList);
        // An empty result is an error rather than an empty list, which also guarantees that the
        // relation form below always has at least one flag to reduce.
        if (rules.isEmpty()) {
            throw new ClientCallException(String.format("Can not find any rule with appID %s", appId));
        }
        return rules.stream()
                .map(rule ->{
                    boolean approved = executeByExpression(RuleType.fromValue(rule.getRuleType()),AviatorUtil.parseRule(rule.getRuleContent()), params);
                    return ExecuteResult.builder().approved(approved)
                            .ruleCode(rule.getRuleCode())
                            .ruleContent(rule.getRuleContent())
                            .ruleDesc(rule.getRuleDesc())
                            .rulePassedMsg(rule.getRulePassedMsg())
                            .ruleMsg(rule.getRuleMsg())
                            .ruleName(rule.getRuleName())
                            .tagCode(rule.getTagCode()).build();
                }).collect(Collectors.toList());

    }

    @Override
    public boolean execute(String appId, List ruleCodeList, Params params, RuleRel rel) {
        List<ExecuteResult> results = execute(appId, ruleCodeList, params);
        boolean result = false;
        List<Boolean> ruleResult = results.stream().map(item -> item.isApproved()).collect(Collectors.toList());
        switch (rel) {
            case AND:
                // reduce without an identity returns an Optional, and get cannot fail because
                // execute throws on zero rules. Example: flags [true, false, true] give false
                // under AND and true under OR.
                result = ruleResult.stream().reduce((first, second) -> first && second).get();
                break;
            case OR:
                result = ruleResult.stream().reduce((first, second) -> first || second).get();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + rel);
        }
        return result;

    }

    public static boolean executeByExpression(RuleType ruleType, String expression, Params params) {
        logger.info("Execute the expression : {} params:{}", expression, params);
        // Params itself must not be a Collection; the values handed to the expression come from
        // getParams.
        Preconditions.checkArgument(!(params instanceof Collection<?>), "params must not be Collection Object!");
        Expression compiledExpression = ExpressionCompileUtil.compile(expression, ruleType);
        // Execute Evaluate
        Object result = compiledExpression.execute(params.getParams());
        // A null result also fails this test, so any rule that does not evaluate to a Boolean,
        // including one that returns nothing, is reported as a config error.
        if (!(result instanceof Boolean)) {
            throw new RuleConfigExcepiton(String.format("Rule result does not return Boolean! please check rule config : %s", expression));
        }
        return (boolean) result;
    }


}
