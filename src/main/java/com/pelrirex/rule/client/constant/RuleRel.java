package com.pelrirex.rule.client.constant;

/**
 * How the results of several rules are combined into one.
 */
public enum RuleRel {
  AND,
  OR
}
