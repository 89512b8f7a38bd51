/*
 * Checks the text the condition builders produce, and that this text, run through
 * RuleService.executeByExpression, gives the expected verdict.
 */
package com.pelrirex.rule.client.builder;

import com.pelrirex.rule.client.RuleServerTestBase;
import com.pelrirex.rule.client.api.RuleService;
import com.pelrirex.rule.client.core.RuleHelper;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConditionBuilderTest extends RuleServerTestBase {

    private final RuleService rules = RuleHelper.getRuleService();

    private static Condition condition(String name, Operator operator, String value) {
        return Condition.builder().name(name).operator(operator).value(value).build();
    }

    @Test
    void buildsAndRunsConditions() {
        BoolConditionBuilder and = ConditionBuilder.bool()
                .and(condition("age", Operator.GE, "18"))
                .and(condition("salary", Operator.GT, "1000"));
        // and() joins its conditions with && inside parentheses, with no spaces around the
        // operators.
        assertEquals("(age>=18&&salary>1000)", and.toString());
        // Age 20 passes >=18 but salary 500 fails >1000, so the AND is false.
        assertFalse(rules.executeByExpression(and.toString(), env("age", 20, "salary", 500)));

        BoolConditionBuilder or = ConditionBuilder.bool()
                .or(condition("age", Operator.LT, "18"))
                .or(condition("salary", Operator.LE, "1000"));
        // Age 20 fails <18 but salary 500 meets <=1000, so the OR is true.
        assertTrue(rules.executeByExpression(or.toString(), env("age", 20, "salary", 500)));

        WhenConditionBuilder when = ConditionBuilder.when(and).then("x = salary * 2;").result("x > 3000");
        // when() wraps the bool text in an if block, puts the then statements first and returns
        // the result expression.
        assertEquals("if(age>=18&&salary>1000){x = salary * 2;return x > 3000;}", when.toString());
        // Salary 2000 makes both conditions hold; x becomes 4000, and 4000 > 3000.
        assertTrue(rules.executeByExpression(when.toString(), env("age", 20, "salary", 2000)));
        // Without then(), the block holds only the return.
        assertEquals("if(age>=18&&salary>1000){return true;}", ConditionBuilder.when(and).result("true").toString());
    }

    @Test
    void rejectsMixingAndWithOr() {
        BoolConditionBuilder mixed = ConditionBuilder.bool()
                .and(condition("age", Operator.EQ, "1"))
                .or(condition("age", Operator.NE, "2"));
        // The error comes when toString builds the text, not when and() and or() are chained.
        assertThrows(IllegalArgumentException.class, mixed::toString);
    }
}
