/*
 * Runs named functions held in the rule configuration that RuleConfigManager currently has. The
 * positional execute form checks the arguments against the function's INPUT parameters, builds a
 * name-to-value map from them and evaluates the compiled function with it. The Params form passes
 * the caller's map straight through without checks. checkFunction only compiles and turns success
 * or failure into a CheckResult. All three start from checkExistFunction, so a missing function
 * name fails before anything else.
 */
package com.pelrirex.rule.client.core.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.googlecode.aviator.Expression;
import com.pelrirex.rule.client.api.FunctionService;
import com.pelrirex.rule.client.constant.FunctionParamClassification;
import com.pelrirex.rule.client.constant.FunctionParamDirect;
import com.pelrirex.rule.client.core.interfaces.RuleConfigManager;
import com.pelrirex.rule.client.exception.RuleConfigExcepiton;
import com.pelrirex.rule.client.model.CheckResult;
import com.pelrirex.rule.client.model.FunctionParam;
import com.pelrirex.rule.client.model.FunctionWithParamWrapper;
import com.pelrirex.rule.client.model.Params;
import com.pelrirex.rule.client.util.ExpressionCompileUtil;
import com.pelrirex.rule.client.util.StringUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionServiceImpl<R> implements FunctionService {
    private RuleConfigManager m_configManager;
    private Logger logger = LoggerFactory.getLogger(RuleServiceImpl.class);

    @Inject
    public FunctionServiceImpl(RuleConfigManager manager) {
        this.m_configManager = manager;
    }

    @Override
    public R execute(String functionName, Object... params) {
        FunctionWithParamWrapper function = checkExistFunction(functionName);

        // Only INPUT parameters are matched, in the order the configuration lists them; argument i
        // is bound to the i-th input parameter.
        List<FunctionParam> inputArguments = function.getParams().stream().filter(item -> item.getParamDirect().intValue() == FunctionParamDirect.INPUT.value().intValue()).collect(Collectors.toList());
        // Together the two checks demand an exact count: with two input parameters, one argument
        // fails the first check and three fail the second.
        if (params.length < inputArguments.size()) {
            throw new IllegalArgumentException(String.format("Number of arguments is not expected, expect at least %d but %d ", inputArguments.size(), params.length));
        }
        if (params.length > inputArguments.size()) {
            throw new IllegalArgumentException(String.format("Number of arguments is not expected, expect at most %d but %d", inputArguments.size(), params.length));
        }
        Map<String, Object> mapParams = Maps.newHashMap();
        for (int i = 0; i < params.length; i++) {
            FunctionParam cfgParam = inputArguments.get(i);
            // An unknown classification string makes valueOf throw IllegalArgumentException; the
            // default branch covers constants the switch does not list.
            switch (FunctionParamClassification.valueOf(cfgParam.getParamClassification())) {
                case BASE_TYPE:
                    // Base types match on simple class name ignoring case: an Integer argument
                    // passes for paramType integer but not for int.
                    if (!params[i].getClass().getSimpleName().equalsIgnoreCase(cfgParam.getParamType())) {
                        throw new IllegalArgumentException(String.format("Illegal Argument expect %s but %s", cfgParam.getParamType(), params[i].getClass().getSimpleName()));
                    }
                    break;
                case META_DATA_TYPE:
                // The argument value itself is not inspected here; only the configured object code
                // must be non-blank.
                case META_ENUM_TYPE:
                    if (StringUtils.isBlank(cfgParam.getParamObjCode())) {
                        throw new IllegalArgumentException("ObjectCode of metadata argument  is empty!");
                    }
                    break;
                case BASE_COLLECTION_TYPE:
                    if (!(params[i] instanceof Collection<?>)) {
                        throw new IllegalArgumentException(String.format("Expect Collection argument but %s", params[i].getClass().getSimpleName()));
                    }
                    break;
                case META_COLLECTON_TYPE:
                    if (!(params[i] instanceof Collection<?>)) {
                        throw new IllegalArgumentException(String.format("Expect Collection argument but %s", params[i].getClass().getSimpleName()));
                    }
                    if (StringUtils.isBlank(cfgParam.getParamObjCode())) {
                        throw new IllegalArgumentException("ObjectCode of metadata argument  is empty!");
                    }
                    break;
                default:
                    throw new RuleConfigExcepiton("Unknow param classification");
            }
            // Values are keyed by the configured parameter name, which is the variable name the
            // expression sees.
            mapParams.put(cfgParam.getParamName(), params[i]);
        }
        Expression compiledExpression = ExpressionCompileUtil.compile(function);
        // Execute Evaluate
        return (R) compiledExpression.execute(mapParams);
    }

    @Override
    public R execute(String functionName, Params params) {

        FunctionWithParamWrapper function = checkExistFunction(functionName);
        // This path does no argument validation; the expression sees whatever getParams returns.
        Expression compiledExpression = ExpressionCompileUtil.compile(function);
        // Execute Evaluate
        return (R) compiledExpression.execute(params.getParams());
    }

    @Override
    public CheckResult checkFunction(String functionName) {
        // A missing function throws from here, outside the try, so it is not turned into a failed
        // CheckResult.
        FunctionWithParamWrapper functionWithParamWrapper = checkExistFunction(functionName);
        try {
            ExpressionCompileUtil.compile(functionWithParamWrapper);
            return CheckResult.builder().passed(true).message("Check success!").build();

        } catch (Throwable e) {
            logger.error("", e);
            return CheckResult.builder().passed(false).message(e.getMessage()).build();

        }
    }

    private FunctionWithParamWrapper checkExistFunction(String functionName) {
        // The lookup goes to the locally held rule config, not to the remote function service that
        // BPMRuleServiceImpl uses.
        Optional<FunctionWithParamWrapper> optional = m_configManager.getRule().getFunctionByName(functionName);
        Preconditions.checkArgument(optional.isPresent(), "Function does not exists with functionName: %s", functionName);
        return optional.get();
    }
}
