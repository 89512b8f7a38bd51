/*
 * Carries a changed rule configuration with its app id, held here as a Long.
 */
package com.pelrirex.rule.client.model;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RuleChangeEvent {
    private RuleConfigDto ruleConfigDto;
    private Long appId;
}
