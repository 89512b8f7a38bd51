package com.pelrirex.rule.client.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 规则执行结果
 */
@Builder
@Getter
@Setter
public class ExecuteResult {
    /**
     * 是否审核通过：true，false
     */
    private boolean approved;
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
     * 规则标签编码
     */
    private String tagCode;
    /**
     * 规则标签
     */
    private String tagName;
    /**
     * 系统返回内容
     */
    private String rulePassedMsg;
}
