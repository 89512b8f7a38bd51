/*
 * Holds one HTTP call's url, method and request body, plus login name, password and URL for
 * authentication.
 */
package com.pelrirex.rule.client.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class HttpEntity {
    private String url;
    private String method;
    private String requestStr;
    private String authLoginName;
    private String authPassword;
    private String authUrl;
}
