/*
 * Switches evaluation tracing on and off for the shared Aviator engine, so the setting covers
 * every expression it evaluates until endTrace runs.
 */
package com.pelrirex.rule.client.util;

import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.Options;

/**
 * @Description 跟踪工具类
 */
public class TraceUtil {

    public static void beginTrace() {
        AviatorEvaluator.getInstance().setOption(Options.TRACE_EVAL, true);
    }

    public static void endTrace() {
        AviatorEvaluator.getInstance().setOption(Options.TRACE_EVAL, false);
    }

}
