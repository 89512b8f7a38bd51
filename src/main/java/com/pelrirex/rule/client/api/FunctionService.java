package com.pelrirex.rule.client.api;

import com.pelrirex.rule.client.model.CheckResult;
import com.pelrirex.rule.client.model.Params;

/**
 *
 * @desc 函数执行服务
 */
public interface FunctionService<R> {

    /**
     * 根据函数名 + 参数调用函数的{@link Function#execute(Object...)}
     * @param functionName 函数名称
     * @param args 参数对象
     * @return 函数执行结果
     */
    public R execute(String functionName, Object... args);

    /**
     * 根据函数名 + 参数调用函数的{@link Function#execute(Params)}
     * @param functionName 函数名称
     * @param params 参数对象
     * @return 函数执行结果
     */
    public R execute(String functionName, Params params);

    /**
     *
     * 根据限定的函数名，执行函数的属性校对
     * @param functionName
     * @return check函数执行结果
     */
    public CheckResult checkFunction(String functionName);
}
