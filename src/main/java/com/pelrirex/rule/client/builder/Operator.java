/*
 * Comparison operators, each pairing the symbol that value() returns, which Condition writes out,
 * with a Chinese description.
 */
package com.pelrirex.rule.client.builder;

/**
 * 比较符
 *
 */
public enum Operator {

    EQ("==" , "等于"),

    GE(">=" , "大于等于"),

    GT(">" , "大于"),

    NE("!=" , "不等于"),

    LE("<=" , "小于等于"),

    LT("<" , "小于");

    private String operatorValue;

    private String desc;

    Operator( String operatorValue, String desc) {
        this.operatorValue = operatorValue;
        this.desc = desc;
    }

    public String value() {
        return operatorValue;
    }
}
