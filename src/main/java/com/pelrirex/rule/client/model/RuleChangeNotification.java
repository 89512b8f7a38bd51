/*
 * Pairs a string appId with a string describing the change.
 */
package com.pelrirex.rule.client.model;

import lombok.Getter;
import lombok.Setter;

public class RuleChangeNotification {

    @Getter
    @Setter
    private String appId;
    @Getter
    @Setter
    private String change;
}
