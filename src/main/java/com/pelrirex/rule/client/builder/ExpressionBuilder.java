/*
 * Contract for appending an expression's text to a shared ContentBuilder.
 */
package com.pelrirex.rule.client.builder;

public interface ExpressionBuilder {

    public ContentBuilder toContent(ContentBuilder builder);
}
