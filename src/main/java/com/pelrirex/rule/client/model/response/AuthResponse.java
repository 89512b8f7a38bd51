package com.pelrirex.rule.client.model.response;

import lombok.Data;

/**
 * The sign-in service's reply; data is the token.
 */
@Data
public class AuthResponse {
    private String data;
}
