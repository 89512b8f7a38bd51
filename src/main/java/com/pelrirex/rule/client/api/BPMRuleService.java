package com.pelrirex.rule.client.api;

import com.pelrirex.rule.client.constant.RuleRel;
import com.pelrirex.rule.client.model.ExecuteResult;
import com.pelrirex.rule.client.model.Params;

import java.util.List;

/**
 * Rule-set execution entry points, each naming the rule set first. Keyed calls return one result
 * per key, or fold all keys into a single boolean by the given RuleRel.
 */
public interface BPMRuleService {

    /**
     * 同步执行一个给定的规则集(ruleSet)
     * @param ruleName
     * @param branchFunc
     * @param params
     * @return
     */
    Object execute(String ruleName, String branchFunc, Params params);

    /**
     * 根据tag列表中的所有(and关系),对规则集ruleName执行对应的函数
     * @param ruleName
     * @param tag
     * @param params
     * @return
     */
    List<ExecuteResult> executeWithTag(String ruleName, String tag, Params params);

    /**
     * 分别执行一个给定规则集(ruleSet)下的一组规则
     * @param ruleName
     * @param keys
     * @param params
     * @return 返回给定的key集合中对应的规则给出的判定结果
     */
    List<ExecuteResult> execute(String ruleName, List keys, Params params);

    /**
     * 对给定的一组规则集(ruleSet)的key执行一组规则，最终返回两组之间规则的最后一组结果
     *
     * @param ruleName  同步执行一个给定的规则集(ruleSet)
     * @param keys
     * @param params
     * @param ruleRel
     * @return
     */
    boolean execute(String ruleName, List keys, Params params, RuleRel ruleRel);

}
