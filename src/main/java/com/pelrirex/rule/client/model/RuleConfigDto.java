package com.pelrirex.rule.client.model;

import lombok.Data;

/**
 * One rule as the rule server sends it.
 */
@Data
public class RuleConfigDto {
    /**
     * 规则编码
     */
    private String ruleCode;
    /**
     * 规则名称
     */
    private String ruleName;
    /**
     * 规则内容
     */
    private String ruleContent;
    /**
     * 规则描述
     */
    private String ruleDesc;
    /**
     * 审核不通过原因
     */
    private String ruleMsg;
    /**
     * 审核通过提示
     */
    private String rulePassedMsg;
    /**
     * 规则标签编码
     */
    private String tagCode;
    /**
     * 规则类型，RuleType的编码
     */
    private Integer ruleType;
}
