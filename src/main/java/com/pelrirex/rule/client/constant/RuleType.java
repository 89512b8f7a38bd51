/*
 * Distinguishes Aviator rules (id 0) from Groovy rules (id 1) and converts a stored id back to its
 * constant; fromValue throws a RuntimeException for any other id, including null.
 */
package com.pelrirex.rule.client.constant;

import java.util.Arrays;

/**
 * @Description 规则类型
 */
public enum RuleType {

  /**
   * Aviator规则
   */
  AVIATOR_RULE(0, "Aviator规则"),
  /**
   * Groovy规则
   */
  GROOVY_RULE(1, "Groovy规则");

  private Integer id;
  private String desc;

  RuleType(Integer id, String desc) {
    this.id = id;
    this.desc = desc;
  }

  public Integer value () {
    return this.id;
  }

  public static RuleType fromValue (Integer value) {
    return Arrays.stream(values())
        .filter(item -> item.value().equals(value))
        .findFirst()
        .orElseThrow(() -> new RuntimeException("不存在的规则类型！"));
  }
}
