/*
 * A short caller of the rule client, run with the JDK's single-file launcher against the rule
 * server stand-in (see README.md):
 *   java -cp "target/classes:$(cat target/classpath.txt)" examples/RuleClientExample.java
 */

import com.pelrirex.rule.client.api.BPMRuleService;
import com.pelrirex.rule.client.api.FunctionService;
import com.pelrirex.rule.client.api.RuleService;
import com.pelrirex.rule.client.constant.RuleRel;
import com.pelrirex.rule.client.core.RuleHelper;
import com.pelrirex.rule.client.model.ExecuteResult;
import com.pelrirex.rule.client.model.Params;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RuleClientExample {

    /**
     * Prints the results of the rule, function and BPM services for one person aged 20 with salary
     * 500. Each RuleHelper getter is reached first here, so the server address must already be
     * configured.
     */
    public static void main(String[] args) {
        Map<String, Object> person = new HashMap<>();
        person.put("age", 20);
        person.put("salary", 500);

        RuleService rules = RuleHelper.getRuleService();
        System.out.println("adult: " + rules.execute("adult", person));
        // AND needs every listed rule to hold. The tests expect this to print false with the demo
        // data, where salary 500 fails rich, and true under OR.
        System.out.println("adult AND rich: " + rules.execute(Arrays.asList("adult", "rich"), person, RuleRel.AND));
        // A single string with a RuleRel names a tag, so this runs every rule tagged loan rather
        // than a rule coded loan.
        System.out.println("tag loan, OR: " + rules.execute("loan", person, RuleRel.OR));
        // The text itself is evaluated against the map: age 20 > 30 gives false.
        System.out.println("age > 30: " + rules.executeByExpression("age > 30", person));

        FunctionService functions = RuleHelper.getFunctionService();
        // Arguments bind to the function's input params in their listed order, and the tests
        // expect 3 as a Long here.
        System.out.println("add(1, 2): " + functions.execute("add", 1, 2));

        BPMRuleService bpm = RuleHelper.getBPMRuleService();
        // Params takes each name once; inserting age a second time throws RuleConfigExcepiton.
        Params params = new Params();
        params.insert("age", 20);
        params.insert("salary", 500);
        for (ExecuteResult result : bpm.executeWithTag("demo", "loan", params)) {
            // A passed rule shows its passed message, a failed one its reason.
            System.out.println("rule " + result.getRuleCode() + " approved " + result.isApproved() + ": "
                    + (result.isApproved() ? result.getRulePassedMsg() : result.getRuleMsg()));
        }
    }
}
