/*
 * Marks a function parameter as input (code 0) or output (code 1); value() exposes the code, and
 * the enum itself has no lookup from a code back to a constant.
 */
package com.pelrirex.rule.client.constant;

/**
 * @Description 函数参数方向
 */
public enum FunctionParamDirect {
  /**
   * 入参
   */
  INPUT (0, "入参"),
  /**
   * 出参
   */
  OUTPUT (1, "出参");

  private Integer direct;
  private String description;

  FunctionParamDirect (Integer direct, String description) {
    this.description = description;
    this.direct = direct;
  }

  public Integer value () {
    return this.direct;
  }
}
