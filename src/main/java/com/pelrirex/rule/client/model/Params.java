/*
 * Holds named input values for a rule run and a separate result map, both created empty; inputs
 * are added only through insert.
 */
package com.pelrirex.rule.client.model;

import com.google.common.collect.Maps;
import com.pelrirex.rule.client.exception.RuleConfigExcepiton;
import lombok.Getter;
import lombok.ToString;

import java.util.Map;

@ToString
public class Params {
    @Getter
    private final Map<String, Object> params;
    @Getter
    private final Map<String, Object> result;

    public Params() {
        this.params = Maps.newHashMap();
        this.result = Maps.newHashMap();
    }

    /**
     * Throws RuleConfigExcepiton if the name is already present, even when it maps to null, so
     * inserting "a" twice fails on the second call.
     */
    public void insert(String paramName, Object obj) {
        if(params.containsKey(paramName)) {
            throw new RuleConfigExcepiton(String.format("Param name %s already exists!", paramName));
        }
        params.put(paramName, obj);
    }
}
