/*
 * Groups child expressions into one parenthesised boolean clause joined either by && or by ||,
 * never both at once.
 */
package com.pelrirex.rule.client.builder;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 *
 * @desc 条件构造器
 */
public class BoolConditionBuilder extends AbstractExpressionBuilder {

    private List<ExpressionBuilder> andClauses = Lists.newArrayList();

    private List<ExpressionBuilder> orClauses= Lists.newArrayList();

    public BoolConditionBuilder and(ExpressionBuilder condition) {
        andClauses.add(condition);
        return this;
    }

    public BoolConditionBuilder or(ExpressionBuilder condition) {
        orClauses.add(condition);
        return this;
    }

    @Override
    public void doContent(ContentBuilder builder) {
        // Throws IllegalArgumentException when both lists are non-empty; when both are empty the
        // output is just "()".
        Preconditions.checkArgument(andClauses.size() <= 0 || orClauses.size() <=0,
                                    "Or/And cluse only allow set one");
        builder.begin("(");
        // Only one of these two calls writes anything, since at least one list is empty; for
        // example and(a).and(b) renders "(a&&b)".
        arrayContent(builder, andClauses, "&&");
        arrayContent(builder, orClauses, "||");
        builder.end(")");
    }

    private void arrayContent(ContentBuilder builder, List<ExpressionBuilder> clauses, String joiner) {
        for (int i = 0; i < clauses.size(); i++) {
            clauses.get(i).toContent(builder);
            // The joiner goes only between items, so a single clause gets none.
            if (i < clauses.size() -1) {
                builder.content(joiner);
            }
        }
    }
}
