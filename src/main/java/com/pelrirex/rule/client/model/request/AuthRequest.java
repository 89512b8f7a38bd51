package com.pelrirex.rule.client.model.request;

import lombok.Data;

/**
 * Credentials posted to the sign-in service.
 */
@Data
public class AuthRequest {
    private String clientId;
    private String secret;
}
