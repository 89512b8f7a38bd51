/*
 * Static entry points: bool() starts a boolean clause and when() wraps one into an if block.
 */
package com.pelrirex.rule.client.builder;

/**
 *
 * @desc 条件构造器
 */
public class ConditionBuilder {

    public static BoolConditionBuilder bool() {
        return new BoolConditionBuilder();
    }

    public static WhenConditionBuilder when(BoolConditionBuilder condition) {
        return new WhenConditionBuilder(condition);
    }
}
