/*
 * Enumerates the five parameter classifications, each paired with a numeric code and a
 * description, and maps a stored code back to its constant.
 */
package com.pelrirex.rule.client.constant;

import java.util.Arrays;

/**
 * @Description 参数分类
 */
public enum FunctionParamClassification {

  /**
   * 基础类型
   */
  BASE_TYPE(0, "基础类型"),

  /**
   * 元数据类型
   */
  META_DATA_TYPE(1, "元数据对象"),

  /**
   * 元数据枚举类型
   */
  META_ENUM_TYPE(2, "元数据枚举对象"),

  /**
   * 基础类型集合
   */
  BASE_COLLECTION_TYPE(3, "基础集合对象"),

  /**
   * 元数据类型集合
   */
  META_COLLECTON_TYPE(4, "元数据集合对象");


  private final Integer value;

  private final String description;

  FunctionParamClassification(Integer value, String desc) {
    this.value = value;
    this.description = desc;
  }

  public Integer value() {
    return this.value;
  }

  /**
   * Overloads the built-in name lookup with a code lookup: valueOf(3) returns
   * BASE_COLLECTION_TYPE, while a code matching no constant, such as 5 or null, throws a
   * RuntimeException.
   */
  public static FunctionParamClassification valueOf(Integer value) {
    return Arrays.stream(values())
        .filter(item -> item.value().equals(value))
        .findAny()
        .orElseThrow(() -> new RuntimeException("不存在的枚举值！"));
  }
}
