package com.pelrirex.rule.client.builder;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 *
 * @desc 条件构造器
 */
public class BoolConditionBuilder extends AbstractExpressionBuilder {

    private List<ExpressionBuilder> andCluses = Lists.newArrayList();

    private List<ExpressionBuilder> orCluses= Lists.newArrayList();

    public BoolConditionBuilder and(ExpressionBuilder condition) {
        andCluses.add(condition);
        return this;
    }

    public BoolConditionBuilder or(ExpressionBuilder condition) {
        orCluses.add(condition);
        return this;
    }

    @Override
    public void doContent(ContentBuilder builder) {
        // A group is either all-and or all-or. Mixing fails here at render time with
        // IllegalArgumentException, not when clauses are added.
        Preconditions.checkArgument(andCluses.size() <= 0 || orCluses.size() <=0,
                                    "Or/And cluse only allow set one");
        builder.begin("(");
        arrayContent(builder, andCluses, "&&");
        arrayContent(builder, orCluses, "||");
        builder.end(")");
    }

    /**
     * The joiner goes only between clauses, so one clause renders bare and two empty lists render
     * as "()".
     */
    private void arrayContent(ContentBuilder builder, List<ExpressionBuilder> cluses, String joiner) {
        for (int i = 0; i < cluses.size(); i++) {
            cluses.get(i).toContent(builder);
            if (i < cluses.size() -1) {
                builder.content(joiner);
            }
        }
    }
}
