/*
 * Template base for expression builders: toContent runs the subclass's doContent and hands back
 * the same builder, and toString renders into a fresh ContentBuilder.
 */
package com.pelrirex.rule.client.builder;

public abstract class AbstractExpressionBuilder implements ExpressionBuilder {

    @Override
    public ContentBuilder toContent(ContentBuilder builder) {
        doContent(builder);
        return builder;
    }

    public abstract void doContent(ContentBuilder builder);

    @Override
    public String toString() {
        ContentBuilder builder = new ContentBuilder();
        toContent(builder);
        return builder.toString();
    }
}
