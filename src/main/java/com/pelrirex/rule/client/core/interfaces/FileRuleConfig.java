package com.pelrirex.rule.client.core.interfaces;

/**
 * 文件规则
 */
public interface FileRuleConfig {
}
