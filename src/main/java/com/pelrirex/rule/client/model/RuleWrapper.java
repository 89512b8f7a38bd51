/*
 * Wraps a single map of string parameters keyed by string names.
 */
package com.pelrirex.rule.client.model;

import java.util.Map;

public class RuleWrapper {

    /**
     * Package-private and not initialized, so it starts out null.
     */
    Map<String, String> params;
}
