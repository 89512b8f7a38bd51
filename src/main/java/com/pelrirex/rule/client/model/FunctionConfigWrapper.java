/*
 * Groups one app's function definitions, each paired with its parameter list, under a string
 * appId.
 */
package com.pelrirex.rule.client.model;

import com.google.common.collect.Lists;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Builder
@Getter
@Setter
public class FunctionConfigWrapper {

    private String appId;
    private List<FunctionWithParamWrapper> functions = Lists.newArrayList();
}
