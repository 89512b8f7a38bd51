/*
 * Wraps a boolean clause in an if block with optional body text and a return statement; condition
 * (a>1), then "x=1;" and result "true" render "if(a>1){x=1;return true;}".
 */
package com.pelrirex.rule.client.builder;

import com.pelrirex.rule.client.util.StringUtils;

/**
 * @desc 条件then表达式构造器
 */
public class WhenConditionBuilder extends AbstractExpressionBuilder {

    private final static String resultTemplate = "return %s;";

    private BoolConditionBuilder boolConditionBuilder;

    private String thenClause;

    private String returnClause;

    public WhenConditionBuilder(BoolConditionBuilder boolConditionBuilder) {
        this.boolConditionBuilder = boolConditionBuilder;
    }

    public WhenConditionBuilder then(String content) {
        thenClause = content;
        return this;
    }

    public WhenConditionBuilder result(String returnResult) {
        returnClause = returnResult;
        return this;
    }

    @Override
    public void doContent(ContentBuilder builder) {
        builder.begin("if");
        this.boolConditionBuilder.toContent(builder);
        // A null then clause adds nothing; any text is inserted verbatim, so it must carry its own
        // semicolons.
        builder.content("{" + (thenClause == null ? "" : thenClause));
        // A blank result leaves out the return statement, so with no then clause the body is just
        // "{}".
        if (!StringUtils.isBlank(returnClause)) {
            builder.content(String.format(resultTemplate, returnClause));
        }
        builder.end("}");
    }
}
