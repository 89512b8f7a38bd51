/*
 * Lombok-built result of a check: a pass flag plus a message text.
 */
package com.pelrirex.rule.client.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class CheckResult {
    /**
     * 是否校验通过
     */
    private boolean passed;
    /**
     * 提示信息
     */
    private String message;
}
