/*
 * Describes one function parameter: name, type, source object code, classification, direction,
 * position and required flag, with accessors, equals and hashCode generated by Lombok @Data.
 */
package com.pelrirex.rule.client.model;

import lombok.Data;

@Data
public class FunctionParam {
    /**
     * 参数名
     */
    private String paramName;
    /**
     * 参数类型。String、int、double
     */
    private String paramType;
    /**
     * 参数对象Code，模型参数的objCode
     */
    private String paramObjCode;
    /**
     * 参数分类。1模型参数；2常量；
     */
    private Integer paramClassification;
    /**
     * 参数方向。1入、2出
     */
    private Integer paramDirect;
    /**
     * 参数次序。从0开始计数
     */
    private Integer paramSort;
    /**
     * 是否必填。1必填；2否
     */
    private Integer required;
}
