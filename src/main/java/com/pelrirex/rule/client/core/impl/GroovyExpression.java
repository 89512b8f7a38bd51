/*
 * Adapts a Groovy script to Aviator's Expression interface so the Groovy path can be evaluated
 * like an Aviator one. The source is parsed once, lazily, and each execute runs a new script
 * instance of the parsed class with its own binding; the interface's introspection methods are not
 * supported.
 */
package com.pelrirex.rule.client.core.impl;

import com.googlecode.aviator.Expression;
import com.pelrirex.rule.client.util.MD5Util;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.codehaus.groovy.runtime.InvokerHelper;

public class GroovyExpression implements Expression {
    private Binding m_defaultBinding;
    private AtomicReference<Script> script = new AtomicReference<>();

    private String m_expression;

    private String m_cacheKey;


    public GroovyExpression(String expression) {
        this.m_expression = expression;
        m_cacheKey = MD5Util.crypt(expression);
        m_defaultBinding = new Binding();
    }

    @Override
    public Object execute(Map<String, Object> env) {
        Binding binding = new Binding();
        for (Map.Entry<String, Object> entry : env.entrySet()) {
            binding.setVariable(entry.getKey(), entry.getValue());
        }
        Script shell = compile();
        // Only the parsed class is reused; a new script instance per call keeps variables from one
        // environment out of the next.
        return InvokerHelper.createScript(shell.getClass(), binding).run();
    }

    public Object execute() {
        Script shell = compile();
        // This form shares one binding across calls, so variables a script assigns persist into
        // later runs.
        return InvokerHelper.createScript(shell.getClass(), m_defaultBinding).run();
    }


    public Script compile(){
        Script shell = script.get();
        if(shell == null){
            Script temp = new GroovyShell().parse(m_expression);
            // If two threads parse at once, the first stored script is the one kept for later
            // calls.
            script.compareAndSet(null,temp);
            shell = temp;
        }
        return shell;
    }

    public List<String> getVariableNames() {
        throw new UnsupportedOperationException("not supported!");
    }

    public List<String> getVariableFullNames() {
        throw new UnsupportedOperationException("not supported!");
    }

    public Map<String, Object> newEnv(Object... args) {
        throw new UnsupportedOperationException("not supported!");
    }

    public String addSymbol(String name) {
        throw new UnsupportedOperationException("not supported!");
    }


}
