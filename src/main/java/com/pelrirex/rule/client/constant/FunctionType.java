/*
 * Enumerates the kinds of rule function by numeric id and resolves a stored id back to its kind;
 * DefaultRuleConfig uses that lookup to tell Groovy functions from Aviator ones.
 */
package com.pelrirex.rule.client.constant;

import java.util.Arrays;

public enum FunctionType {

  /**
   * 包装Aviator函数
   */
  AVIATOR_SYSTEM_FUNCTION(1, "系统函数"),

  AVIATOR_STR_FUNCTION(2, "字符串函数"),

  AVIATOR_COLLECTION_FUNCTION(3, "集合函数"),

  AVIATOR_MATH_FUNCTION(4, "数学函数"),
  /**
   * Aviator自定义函数
   */
  AVIATOR_CUSTOM_FUNCTION(0, "自定义函数"),
  /**
   * Groovy自定义函数
   */
  GROOVY_CUSTOM_FUNCTION(6, "Groovy自定义函数");

  private Integer id;
  private String desc;

  FunctionType(Integer id, String desc) {
    this.id = id;
    this.desc = desc;
  }

  public Integer value () {
    return this.id;
  }

  /**
   * Ids do not follow declaration order, since the custom Aviator type is 0; an id matching no
   * constant, such as 5 or null, throws a RuntimeException.
   */
  public static FunctionType fromValue (Integer value) {
    return Arrays.stream(values())
        .filter(item -> item.value().equals(value))
        .findFirst()
        .orElseThrow(() -> new RuntimeException("不存在的函数类型！"));
  }
}
