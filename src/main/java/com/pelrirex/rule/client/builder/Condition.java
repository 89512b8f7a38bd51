/*
 * Renders one comparison as name, operator symbol and value joined with no spaces; for example
 * name "age", GE and value "18" give "age>=18".
 */
package com.pelrirex.rule.client.builder;

import lombok.Builder;

/**
 * condition
 */
public class Condition extends AbstractExpressionBuilder {

    private String name;

    private String value;

    private Operator operator;

    @Override
    public void doContent(ContentBuilder builder) {
        builder.begin(name);
        builder.content(operator.value());
        builder.end(value);
    }

    /**
     * Lombok generates Condition.builder() from this package-private constructor; doContent throws
     * NullPointerException if operator was never set.
     */
    @Builder
    Condition(String name, String value, Operator operator) {
        this.name = name;
        this.value = value;
        this.operator = operator;
    }

}
