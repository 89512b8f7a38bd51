/*
 * Groups an app's RuleConfigDto list under a string appId, built through Lombok's builder.
 */
package com.pelrirex.rule.client.model;

import com.google.common.collect.Lists;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Builder
@Setter
@Getter
public class RuleConfigWrapper {
    private String appId;
    private List<RuleConfigDto> rules = Lists.newArrayList();
}
