/*
 * Looks up one function's configuration and its parameters by tenant and function name.
 */
package com.pelrirex.rule.client.core.interfaces;

import com.pelrirex.rule.client.model.FunctionWithParamWrapper;

/** 配置服务 */
public interface FunctionConfigService {
  FunctionWithParamWrapper query(String tenantId, String functionName);
}
