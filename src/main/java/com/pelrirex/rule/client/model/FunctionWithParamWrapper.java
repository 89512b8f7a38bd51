/*
 * Pairs a FunctionDto with its FunctionParam list; Lombok generates the setters, while the getters
 * are written by hand.
 */
package com.pelrirex.rule.client.model;

import lombok.Setter;

import java.util.List;

@Setter
public class FunctionWithParamWrapper {
    private FunctionDto function;
    private List<FunctionParam> params;

    public FunctionDto getFunction() {
        return function;
    }

    public List<FunctionParam> getParams() {
        return params;
    }
}
