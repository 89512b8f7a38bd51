/*
 * Runs server-defined functions of both engine types through FunctionService, by positional
 * arguments and by Params. It also checks that wrong argument counts and types are rejected, and
 * how numeric type codes are looked up.
 */
package com.pelrirex.rule.client.core.impl;

import com.pelrirex.rule.client.RuleServerTestBase;
import com.pelrirex.rule.client.api.FunctionService;
import com.pelrirex.rule.client.constant.FunctionParamClassification;
import com.pelrirex.rule.client.constant.FunctionType;
import com.pelrirex.rule.client.core.RuleHelper;
import com.pelrirex.rule.client.model.Params;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FunctionServiceTest extends RuleServerTestBase {

    private final FunctionService functions = RuleHelper.getFunctionService();

    @Test
    void executesAviatorAndGroovyFunctionsFromTheServer() {
        // Aviator computes integer arithmetic as longs, hence 3L rather than 3.
        assertEquals(3L, functions.execute("add", 1, 2));
        assertEquals("Hello, Bob", functions.execute("greet", "Bob"));
        Params params = new Params();
        params.insert("a", 4);
        params.insert("b", 5);
        // Params bind by name, here a=4 and b=5.
        assertEquals(9L, functions.execute("add", params));
        assertTrue(functions.checkFunction("add").isPassed());
        assertTrue(functions.checkFunction("greet").isPassed());
    }

    @Test
    void rejectsTooFewArgumentsAndArgumentsOfTheWrongType() {
        // One argument too few, a String where a number is declared, and one argument too many
        // each throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> functions.execute("add", 1));
        assertThrows(IllegalArgumentException.class, () -> functions.execute("add", 1, "2"));
        assertThrows(IllegalArgumentException.class, () -> functions.execute("add", 1, 2, 3));
    }

    @Test
    void rejectsUnknownTypeCodes() {
        // Code 0 is the Aviator custom function type, and an unknown code such as 5 throws.
        assertEquals(FunctionType.AVIATOR_CUSTOM_FUNCTION, FunctionType.fromValue(0));
        assertThrows(RuntimeException.class, () -> FunctionType.fromValue(5));
        // This valueOf maps a numeric code rather than an enum name: 3 is the base collection
        // classification and 9 throws.
        assertEquals(FunctionParamClassification.BASE_COLLECTION_TYPE, FunctionParamClassification.valueOf(3));
        assertThrows(RuntimeException.class, () -> FunctionParamClassification.valueOf(9));
    }
}
