package com.pelrirex.rule.client.model;

import lombok.Data;

/**
 * One function as the rule server sends it.
 */
@Data
public class FunctionDto {
    /**
     * 函数名
     */
    private String functionName;
    /**
     * 函数内容
     */
    private String functionContent;
    /**
     * 函数类型，FunctionType的编码
     */
    private Integer functionType;
}
