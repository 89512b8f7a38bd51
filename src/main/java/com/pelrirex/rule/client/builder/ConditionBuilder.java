package com.pelrirex.rule.client.builder;

/**
 *
 * @desc 条件构造器
 */
public class ConditionBuilder {

    public static BoolConditionBuilder bool() {
        BoolConditionBuilder builder = new BoolConditionBuilder();
        return builder;
    }

    /**
     * Wraps the bool condition as the if test of a single block.
     */
    public static WhenConditionBuilder when(BoolConditionBuilder condition) {
        WhenConditionBuilder builder = new WhenConditionBuilder(condition);
        return builder;
    }
}
