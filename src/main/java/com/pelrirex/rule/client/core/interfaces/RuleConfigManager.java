/*
 * Supplies the current RuleConfig; the file-based config returns null unless an implementation
 * overrides it.
 */
package com.pelrirex.rule.client.core.interfaces;

public interface RuleConfigManager {
    RuleConfig getRule();

    default FileRuleConfig getRuleFile() {
        return null;
    }
}
