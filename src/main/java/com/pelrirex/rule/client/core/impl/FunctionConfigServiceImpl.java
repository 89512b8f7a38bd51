/*
 * Looks up function configurations for an app over HTTP and keeps them in a per-app Guava cache. A
 * query asks the cache for the app's whole function list, then picks the named function from it.
 * On a miss or after expiry, the cache triggers one GET to the rule server's function list
 * endpoint. The HTTP client is field-injected, which works because the cache loader reaches it
 * only lazily on the first query, after injection has finished.
 */
package com.pelrirex.rule.client.core.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.pelrirex.rule.client.config.ConfigHelper;
import com.pelrirex.rule.client.core.interfaces.FunctionConfigService;
import com.pelrirex.rule.client.model.FunctionWithParamWrapper;
import com.pelrirex.rule.client.model.response.FunctionGetResponse;
import com.pelrirex.rule.client.util.http.CommonResponse;
import com.pelrirex.rule.client.util.http.HttpUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionConfigServiceImpl implements FunctionConfigService {
    private static final String DEFAULT_PAGE = "0";
    private static final String DEFAULT_SIZE = "10000";
    private static final String FUNCTION_REST_PATH_TEMPLATE = "http://%s/xplat/function/list";

    /**
     * Holds at most 20 apps, each list for five minutes after it was loaded; after that the next
     * get reloads from the server, so remote changes show up within that window.
     */
    LoadingCache<String, List<FunctionWithParamWrapper>> realTimeCache = CacheBuilder.newBuilder()
            .maximumSize(20)
            .concurrencyLevel(2)
            .expireAfterWrite(5, TimeUnit.MINUTES).
                    build(new CacheLoader<String, List<FunctionWithParamWrapper>>() {
                        @Override
                        public List<FunctionWithParamWrapper> load(String appId) throws Exception {
                            return loadFunctionByAppId(appId);
                        }
                    });

    private static final Logger logger = LoggerFactory.getLogger(FunctionConfigServiceImpl.class);
    @Inject
    private HttpUtil m_httpUtil;

    @Override
    public FunctionWithParamWrapper query(String appId, String functionName) {
        //从拉取function列表，构造本地缓存，优先从本地缓存中获取function配置
        Optional<FunctionWithParamWrapper> functionWithParamWrapper = loadFunctionFromRemote(appId, functionName);
        // A missing function is reported as an IllegalArgumentException carrying the function name
        // and app.
        Preconditions.checkArgument(functionWithParamWrapper.isPresent(), "Function does not exists with functionName %s,appId %s", functionName, appId);
        return functionWithParamWrapper.get();
    }

    /**
     * 优先从本地缓存中获取function配置
     *
     * @param appId        appId
     * @param functionName functionName
     * @return functionWithParamWrapper
     */
    @SneakyThrows
    protected Optional<FunctionWithParamWrapper> loadFunctionFromRemote(String appId, String functionName) {
        logger.info("Loading function {} from appId : {}", functionName, appId);
        // This reads the cache, and only a miss calls the server. SneakyThrows lets the cache's
        // checked ExecutionException escape without being declared.
        List<FunctionWithParamWrapper> functions = realTimeCache.get(appId);
        // Names compare ignoring case and the first match wins, so functions named sum and SUM
        // cannot be told apart.
        return functions.stream().filter(item -> item.getFunction().getFunctionName().equalsIgnoreCase(functionName)).findFirst();
    }

    /**
     * 当无法及时更新拉取function配置，缓存更新不及时，采用远程实时拉取
     */
    protected List<FunctionWithParamWrapper> loadFunctionByAppId(String appId) {
        logger.info("Loading function from appId : {}", appId);
        Map<String, String> params = Maps.newHashMap();
        params.put("appId", appId);
        params.put("page", DEFAULT_PAGE);
        params.put("size", DEFAULT_SIZE);
        // Only page 0 with size 10000 is requested, so one load returns at most 10000 functions.
        CommonResponse<FunctionGetResponse> commonResponse = m_httpUtil.doGet(assembleLoadFunctionUrl(), params, FunctionGetResponse.class);

        return commonResponse.getBody().getResult().getRecords();
    }

    private String assembleLoadFunctionUrl() {
        // The server host from ConfigHelper is read on every load, so a changed setting takes
        // effect at the next cache reload.
        return String.format(FUNCTION_REST_PATH_TEMPLATE, ConfigHelper.getRuleServer());
    }
}
