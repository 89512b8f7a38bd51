/*
 * Queries a tenant's rule configurations, either by a list of rule codes or by a single tag.
 */
package com.pelrirex.rule.client.core.interfaces;

import com.pelrirex.rule.client.model.RuleConfigDto;

import java.util.List;

/** 配置服务 */
public interface RuleConfigService {
  List<RuleConfigDto> query(String tenantId, List<String> ruleCodeList);
  List<RuleConfigDto> query(String tenantId,String tag);
}
