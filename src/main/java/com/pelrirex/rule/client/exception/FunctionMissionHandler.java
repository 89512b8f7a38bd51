/*
 * Aviator hook for calls to functions it cannot find: rather than failing, it logs a warning with
 * the name, environment and arguments. It then returns the missing function's name, wrapped as the
 * call's result, so evaluation goes on.
 */
package com.pelrirex.rule.client.exception;

import com.googlecode.aviator.FunctionMissing;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 函数缺失处理
 */
public class FunctionMissionHandler implements FunctionMissing {
    private static final Logger logger = LoggerFactory.getLogger(FunctionMissionHandler.class);
    @Override
    public AviatorObject onFunctionMissing(String name, Map<String, Object> env, AviatorObject... args) {
        logger.warn("function {} not found! env : {}, args: {}", name, env, Arrays.toString(args));
        return FunctionUtils.wrapReturn(name);
    }
}
