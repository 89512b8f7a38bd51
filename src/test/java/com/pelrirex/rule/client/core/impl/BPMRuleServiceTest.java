/*
 * Runs the BPM service against the shared server's demo app. It covers a named function called
 * with Params, several rules returning one ExecuteResult each, the same rules combined by AND or
 * OR, the rules of a tag, and a repeated param name.
 */
package com.pelrirex.rule.client.core.impl;

import com.pelrirex.rule.client.RuleServerTestBase;
import com.pelrirex.rule.client.api.BPMRuleService;
import com.pelrirex.rule.client.constant.RuleRel;
import com.pelrirex.rule.client.core.RuleHelper;
import com.pelrirex.rule.client.exception.RuleConfigExcepiton;
import com.pelrirex.rule.client.model.ExecuteResult;
import com.pelrirex.rule.client.model.Params;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BPMRuleServiceTest extends RuleServerTestBase {

    private final BPMRuleService bpm = RuleHelper.getBPMRuleService();

    /**
     * Builds one person's Params; each name may be inserted only once.
     */
    private static Params person(int age, int salary) {
        Params params = new Params();
        params.insert("age", age);
        params.insert("salary", salary);
        return params;
    }

    @Test
    void executesAFunctionOfTheApp() {
        Params params = new Params();
        params.insert("name", "Ann");
        // Given an app id and a function name, execute returns the function's value rather than a
        // verdict.
        assertEquals("Hello, Ann", bpm.execute("demo", "greet", params));
    }

    @Test
    void executesEachRuleWithItsCodeNameAndMessages() {
        // A list of rules without a RuleRel gives one result per rule, carrying its code, name and
        // both messages, so a caller can show why each rule passed or failed.
        List<ExecuteResult> results = bpm.execute("demo", Arrays.asList("adult", "rich"), person(20, 500));
        assertEquals(2, results.size());
        ExecuteResult adult = results.stream().filter(r -> r.getRuleCode().equals("adult")).findFirst().get();
        assertTrue(adult.isApproved());
        assertEquals("Adult", adult.getRuleName());
        assertEquals("is of age", adult.getRulePassedMsg());
        ExecuteResult rich = results.stream().filter(r -> r.getRuleCode().equals("rich")).findFirst().get();
        // Salary 500 fails rich's over-1000 condition, so its failure message is the one to read.
        assertFalse(rich.isApproved());
        assertEquals("salary must exceed 1000", rich.getRuleMsg());
    }

    @Test
    void combinesRulesWithAndOrOr() {
        // Age 20 passes adult but salary 500 fails rich, which gives false under AND and true
        // under OR.
        assertFalse(bpm.execute("demo", Arrays.asList("adult", "rich"), person(20, 500), RuleRel.AND));
        assertTrue(bpm.execute("demo", Arrays.asList("adult", "rich"), person(20, 500), RuleRel.OR));
    }

    @Test
    void executesTheRulesOfATag() {
        // Salary 2000 satisfies both loan-tagged rules.
        List<ExecuteResult> results = bpm.executeWithTag("demo", "loan", person(20, 2000));
        assertEquals(2, results.size());
        assertTrue(results.stream().allMatch(ExecuteResult::isApproved));
    }

    @Test
    void rejectsARepeatedParamName() {
        // The second insert of age throws at insertion, before any rule runs.
        assertThrows(RuleConfigExcepiton.class, () -> person(1, 1).insert("age", 2));
    }
}
