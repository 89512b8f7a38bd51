package com.pelrirex.rule.client.util;

import com.pelrirex.rule.client.constant.FunctionParamDirect;
import com.pelrirex.rule.client.model.FunctionParam;
import com.pelrirex.rule.client.model.FunctionWithParamWrapper;

import java.util.stream.Collectors;

/**
 * @Description Aviator工具类
 */
public class AviatorUtil {

    /**
     * The engine source of a stored rule or function text: null stays null, and the surrounding
     * whitespace is trimmed, so applying it twice gives the same text as once.
     */
    public static String parseRule(String content) {
        return content == null ? null : content.trim();
    }

    /**
     * The function as an Aviator lambda, e.g. "lambda(a,b) -> a + b end". Its arguments are the
     * input params in the order listed, the order in which FunctionService binds arguments.
     */
    public static String getAviatorFunction(FunctionWithParamWrapper function) {
        String arguments = function.getParams().stream()
                .filter(item -> FunctionParamDirect.INPUT.value().equals(item.getParamDirect()))
                .map(FunctionParam::getParamName)
                .collect(Collectors.joining(","));
        return String.format("lambda(%s) -> %s end", arguments, parseRule(function.getFunction().getFunctionContent()));
    }
}
