/*
 * Exercises RuleService against the shared server's demo app. It covers rules by code on maps and
 * beans, lists of rules under AND or OR, tag rules, Aviator and Groovy text, per-type rule checks
 * and error cases. One test edits the served rules file and waits for a refresh to pick it up.
 * Another builds a DefaultRuleConfig while the address points at a closed port, then waits for a
 * later refresh to load the rules. A third drives an AbstractRuleRepository subclass directly to
 * check listener removal.
 */
package com.pelrirex.rule.client.core.impl;

import com.pelrirex.rule.client.RuleServerTestBase;
import com.pelrirex.rule.client.api.RuleService;
import com.pelrirex.rule.client.constant.RuleRel;
import com.pelrirex.rule.client.constant.RuleType;
import com.pelrirex.rule.client.core.DefaultRuleConfig;
import com.pelrirex.rule.client.core.RuleHelper;
import com.pelrirex.rule.client.core.interfaces.FunctionChangeListener;
import com.pelrirex.rule.client.exception.ClientCallException;
import com.pelrirex.rule.client.exception.RuleConfigExcepiton;
import com.pelrirex.rule.client.model.CheckResult;
import com.pelrirex.rule.client.model.FunctionConfigWrapper;
import com.pelrirex.rule.client.model.FunctionWithParamWrapper;
import com.pelrirex.rule.client.model.RuleConfigDto;
import lombok.AllArgsConstructor;
import lombok.Getter;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RuleServiceTest extends RuleServerTestBase {

    /**
     * A bean input whose getters supply the age and salary the rules read.
     */
    @Getter
    @AllArgsConstructor
    public static class Person {
        private int age;
        private int salary;
    }

    private final RuleService rules = RuleHelper.getRuleService();

    @Test
    void executesARuleByCodeOnAMapAndOnABean() {
        // adult holds from age 18 up: 18 passes and 17 fails.
        assertTrue(rules.execute("adult", env("age", 18)));
        assertFalse(rules.execute("adult", env("age", 17)));
        // A bean is judged like a map of its properties, so Person(30, 0) counts as age 30.
        assertTrue(rules.execute("adult", new Person(30, 0)));
        assertFalse(rules.execute("adult", new Person(10, 0)));
    }

    @Test
    void combinesAListOfRulesWithAndOrOr() {
        assertFalse(rules.execute(Arrays.asList("adult", "rich"), env("age", 20, "salary", 500), RuleRel.AND));
        assertTrue(rules.execute(Arrays.asList("adult", "rich"), env("age", 20, "salary", 500), RuleRel.OR));
        // An empty list under OR is false, because no rule passed.
        assertFalse(rules.execute(Collections.emptyList(), env(), RuleRel.OR));
    }

    @Test
    void executesTheRulesOfATag() {
        // A code with a RuleRel names a tag. Both loan rules pass at salary 2000, salary 500 fails
        // one of them, and an unknown tag gives false rather than an error.
        assertTrue(rules.execute("loan", new Person(20, 2000), RuleRel.AND));
        assertFalse(rules.execute("loan", new Person(20, 500), RuleRel.AND));
        assertFalse(rules.execute("noSuchTag", new Person(20, 2000), RuleRel.AND));
    }

    @Test
    void executesAviatorAndGroovyText() {
        assertTrue(rules.executeByExpression("age > 30 && name == 'Ann'", env("age", 31, "name", "Ann")));
        // RuleType picks the engine; the Groovy text's last expression is its result, here
        // 'Ann'.size() == 3.
        assertTrue(rules.executeByExpression(RuleType.GROOVY_RULE, "def n = name.size()\nn == 3", env("name", "Ann")));
        // For Person(20, 0), 20 > 30 is false.
        assertFalse(rules.executeByExpression(RuleType.GROOVY_RULE, "age > 30", new Person(20, 0)));
    }

    @Test
    void checksRulesByTheirType() {
        // checkRule compiles each rule by its own type; broken's text fails with a message
        // containing Syntax error.
        assertTrue(rules.checkRule("adult").isPassed());
        assertTrue(rules.checkRule("rich").isPassed());
        CheckResult broken = rules.checkRule("broken");
        assertFalse(broken.isPassed());
        assertTrue(broken.getMessage().contains("Syntax error"), broken.getMessage());
    }

    @Test
    void usesARuleEditedOnTheServerAfterTheNextRefresh() throws Exception {
        // This is the temporary copy the server reads at each request, so editing it changes what
        // the next refresh fetches.
        Path file = dataDir.resolve("demo/rules.json");
        String original = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        try {
            Files.write(file, original.replace("age >= 18", "age >= 21").getBytes(StandardCharsets.UTF_8));
            // With age >= 21 served, age 19 fails once a refresh has fetched the edit. The finally
            // block restores the text and waits until 19 passes again, so later tests see the
            // original rule.
            awaitTrue(() -> !rules.execute("adult", env("age", 19)), 20);
        } finally {
            Files.write(file, original.getBytes(StandardCharsets.UTF_8));
            awaitTrue(() -> rules.execute("adult", env("age", 19)), 20);
        }
    }

    @Test
    void loadsTheRulesAtARefreshWhenTheServerWasDownAtTheStart() throws Exception {
        String address = System.getProperty("rule.client.server.address");
        // Port 1 refuses the connection, so the constructor's first load fails; the address is
        // restored straight away so that later refreshes reach the real server.
        System.setProperty("rule.client.server.address", "127.0.0.1:1");
        DefaultRuleConfig config;
        try {
            config = new DefaultRuleConfig(new RemoteRuleRepositoryImpl());
        } finally {
            System.setProperty("rule.client.server.address", address);
        }
        // The rule is absent right after construction and is expected within 20 s, at a refresh.
        assertFalse(config.getRuleByCode("adult").isPresent());
        awaitTrue(() -> config.getRuleByCode("adult").isPresent(), 20);
    }

    @Test
    void aRemovedFunctionListenerHearsNoMoreChanges() {
        List<FunctionConfigWrapper> heard = new ArrayList<>();
        FunctionChangeListener listener = heard::add;
        // Each sync fires one change for app demo, and the test expects trySync to run it.
        AbstractRuleRepository repository = new AbstractRuleRepository() {
            @Override
            protected void sync() {
                fireRepositoryChange(FunctionConfigWrapper.builder().appId("demo").build());
            }

            @Override
            public List<RuleConfigDto> getRuleConfig() {
                return null;
            }

            @Override
            public List<FunctionWithParamWrapper> getRuleFunction() {
                return null;
            }
        };
        repository.addFunctionChangeListener(listener);
        repository.trySync();
        repository.removeFunctionChangeListener(listener);
        repository.trySync();
        // Only the first trySync, made while the listener was registered, reaches it.
        assertEquals(1, heard.size());
    }

    @Test
    void rejectsUnknownRulesCollectionsAndNonBooleanResults() {
        // An unknown code throws ClientCallException, a collection given as the env throws
        // IllegalArgumentException, and an expression with a numeric rather than boolean value
        // throws RuleConfigExcepiton.
        assertThrows(ClientCallException.class, () -> rules.execute("noSuchRule", env()));
        assertThrows(IllegalArgumentException.class, () -> rules.execute("adult", Collections.singletonList(1)));
        assertThrows(RuleConfigExcepiton.class, () -> rules.executeByExpression("age + 1", env("age", 1)));
    }

    @Test
    void addsDecimalsExactly() {
        // 0.1 + 0.2 equals 0.3 only when decimals are computed exactly rather than as doubles.
        assertTrue(rules.executeByExpression("0.1 + 0.2 == 0.3", env()));
    }

    @Test
    void rejectsUnknownTypeCodes() {
        // Code 1 is the Groovy rule type; 7 has no type and throws.
        assertEquals(RuleType.GROOVY_RULE, RuleType.fromValue(1));
        assertThrows(RuntimeException.class, () -> RuleType.fromValue(7));
    }
}
