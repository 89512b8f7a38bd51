/*
 * Turns rule text into compiled expressions, sending each one either to the Groovy evaluator or to
 * the shared Aviator engine. One path takes a stored function: its content is parsed first, and it
 * is compiled under its function name as the key. The other path takes a raw expression string of
 * a given rule type and uses an MD5 of that text as the key.
 */
package com.pelrirex.rule.client.util;

import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.Expression;
import com.pelrirex.rule.client.constant.FunctionType;
import com.pelrirex.rule.client.constant.RuleType;
import com.pelrirex.rule.client.core.impl.GroovyEvaluatorInstance;
import com.pelrirex.rule.client.model.FunctionWithParamWrapper;

public class ExpressionCompileUtil {

    public static Expression compile(FunctionWithParamWrapper functionWrapper){
        // 将规则内容解析为原始的Aviator函数定义
        String functionBody = AviatorUtil.parseRule(functionWrapper.getFunction().getFunctionContent());
        Expression compiledExpression = null;
        // Only the Groovy custom function type goes to Groovy; every other value returned here
        // goes to Aviator.
        FunctionType funType = FunctionType.fromValue(functionWrapper.getFunction().getFunctionType());
        if (funType == FunctionType.GROOVY_CUSTOM_FUNCTION) {
            compiledExpression = GroovyEvaluatorInstance
                    .getInstance()
                    .compile(functionWrapper.getFunction().getFunctionName(), functionBody);
        } else {
            // With the true flag, Aviator caches by function name, so a later compile under the
            // same name returns the earlier result even if the body has changed.
            compiledExpression = AviatorEvaluator
                    .getInstance()
                    .compile(functionWrapper.getFunction().getFunctionName(), functionBody, true);
        }
        return compiledExpression;
    }


    public static Expression compile(String expression, RuleType ruleType){
        Expression compiledExpression;
        // Hashing the text gives a fixed key, so identical expression strings share one cached
        // Aviator compile.
        String cacheKey = MD5Util.crypt(expression);
        switch (ruleType) {
            case AVIATOR_RULE:
                compiledExpression = AviatorEvaluator
                        .getInstance()
                        .compile(cacheKey, expression, true);
                break;
            
            case GROOVY_RULE:
                compiledExpression = GroovyEvaluatorInstance
                        .getInstance()
                        .compile(cacheKey, expression);
                break;
            default:
                // Any rule type other than these two is rejected before anything is compiled.
                throw new UnsupportedOperationException("Unsupported rule type!");
        }
        return compiledExpression;
    }

}
