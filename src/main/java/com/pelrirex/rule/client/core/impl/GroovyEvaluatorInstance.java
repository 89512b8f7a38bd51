/*
 * Process-wide cache of compiled Groovy expressions keyed by a string the caller chooses. Each key
 * maps to a FutureTask, so when several threads ask for the same uncached key, only the thread
 * whose task wins putIfAbsent runs the compile. The others block on that same task's result. A
 * failed compile removes the key, so the next call for it tries again instead of getting the
 * stored failure.
 */
package com.pelrirex.rule.client.core.impl;

import com.googlecode.aviator.Expression;
import com.googlecode.aviator.exception.CompileExpressionErrorException;
import com.googlecode.aviator.exception.ExpressionSyntaxErrorException;
import com.googlecode.aviator.utils.Reflector;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

public class GroovyEvaluatorInstance {
    private final ConcurrentHashMap<String, FutureTask<Expression>> expressionCache =
            new ConcurrentHashMap<String, FutureTask<Expression>>();

    private static volatile GroovyEvaluatorInstance instance = null;


    public static GroovyEvaluatorInstance getInstance() {
        // Double-checked locking over a volatile field creates the single instance lazily and at
        // most once.
        if (instance == null) {
            synchronized (GroovyEvaluatorInstance.class) {
                if (instance == null) {
                    instance = new GroovyEvaluatorInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Compile the expression string, with the given cacheKey for later reuse.
     *
     * @param cacheKey   cache key to reuse the expression
     * @param expression the expression string
     * @return the compiled expression
     */
    public Expression compile(final String cacheKey, final String expression) {
        if (expression == null || expression.trim().length() == 0) {
            throw new CompileExpressionErrorException("Blank expression");
        }
        if (cacheKey == null || cacheKey.trim().length() == 0) {
            throw new CompileExpressionErrorException("Blank cacheKey");
        }
        // Fast path
        FutureTask<Expression> existedTask = null;
        // Lookup is by key alone: once a key is cached, a different expression passed under the
        // same key still gets the earlier compiled result.
        FutureTask<Expression> task = expressionCache.get(cacheKey);
        if (task != null) {
            return getCompiledExpression(cacheKey, task);
        } else {
            // Slow path
            task = newCompileTask(expression);
            // Only the thread whose task was stored runs it, on its own thread; a losing thread
            // drops its unstarted task and waits on the stored one.
            existedTask = expressionCache.putIfAbsent(cacheKey, task);
            if (existedTask == null) {
                existedTask = task;
                existedTask.run();
            }
            return getCompiledExpression(cacheKey, existedTask);
        }
    }

    /**
     * Inner compile the expression, return the compiled expression
     *
     * @return the compiled expression
     */
    private Expression innerCompile(final String expression) {

        GroovyExpression exp = new GroovyExpression(expression);
        // Load expression immediately.
        exp.compile();
        return exp;
    }


    private FutureTask<Expression> newCompileTask(final String expression) {
        return new FutureTask<Expression>(new Callable<Expression>() {
            @Override
            public Expression call() throws Exception {
                return innerCompile(expression);
            }
        });
    }

    /**
     * Return the compiled expression
     */
    private Expression getCompiledExpression(final String cacheKey, FutureTask<Expression> task) {
        try {
            return task.get();
        } catch (Throwable t) {
            invalidateCacheByKey(cacheKey);
            Throwable cause = t.getCause();
            // Aviator syntax and compile errors are rethrown as they are; anything else, including
            // a Groovy parse error or an interrupted wait, becomes a
            // CompileExpressionErrorException naming the key.
            if (cause instanceof ExpressionSyntaxErrorException || cause instanceof CompileExpressionErrorException) {
                Reflector.sneakyThrow(cause);
            }
            throw new CompileExpressionErrorException("Compile expression failure, cacheKey=" + cacheKey, t);
        }
    }

    /**
     * Invalidate expression by the cache key.
     */
    public void invalidateCacheByKey(final String cacheKey) {
        this.expressionCache.remove(cacheKey);
    }
}
