/*
 * Aviator function exists(x): it evaluates its argument against the environment and returns true
 * only when that value is a key of env. For example, exists('age') with env {age: 3} gives true.
 */
package com.pelrirex.rule.client.function;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.util.Map;

/****
 * 检查变量是否存在
 */
public class EnvKeyExistFunction extends AbstractFunction {

    @Override
    public String getName() {
        return "exists";
    }

    @Override
    public AviatorObject call(Map<String, Object> env, AviatorObject key) {
        Object keyValue= key.getValue(env);
        return FunctionUtils.wrapReturn(env.containsKey(keyValue));
    }


}
