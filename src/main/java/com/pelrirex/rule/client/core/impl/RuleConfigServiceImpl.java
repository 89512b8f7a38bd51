/*
 * Answers rule queries per app id from a Guava LoadingCache. A miss or an expired entry fetches
 * that app's full rule list over HTTP, and each query then filters the cached list in memory,
 * either by rule codes or by tag. Entries expire five minutes after they are written, and at most
 * 20 app ids are kept.
 */
package com.pelrirex.rule.client.core.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.pelrirex.rule.client.config.ConfigHelper;
import com.pelrirex.rule.client.core.interfaces.RuleConfigService;
import com.pelrirex.rule.client.model.RuleConfigDto;
import com.pelrirex.rule.client.model.response.RuleGetResponse;
import com.pelrirex.rule.client.util.StringUtils;
import com.pelrirex.rule.client.util.http.CommonResponse;
import com.pelrirex.rule.client.util.http.HttpUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从远程拉去规则
 **/
public class RuleConfigServiceImpl implements RuleConfigService {

    /**
     * Sent on every load as one page, with no paging beyond it.
     */
    private static final String DEFAULT_PAGE = "0";

    private static final String DEFAULT_SIZE = "10000";

    private static final Logger logger = LoggerFactory.getLogger(RuleConfigServiceImpl.class);

    /**
     * This is the same rule list endpoint that RemoteRuleRepositoryImpl uses, but here appId comes
     * from the caller, not from ConfigHelper.
     */
    private static final String RULE_REST_PATH_TEMPLATE = "http://%s/xplat/rule/list";

    /**
     * The field is injected by Guice after construction; the cache loader reads it only when a
     * load runs, so injection has to finish before the first query.
     */
    @Inject
    private HttpUtil m_httpUtil;

    /**
     * 设置缓存5分钟
     */
    LoadingCache<String, List<RuleConfigDto>> realTimeCache = CacheBuilder.newBuilder()
            .maximumSize(20)
            .concurrencyLevel(2)
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .build(new CacheLoader<String, List<RuleConfigDto>>() {

                // Runs only on a miss or after expiry; Guava has concurrent gets for the same key
                // wait on a single load.
                @Override
                public List<RuleConfigDto> load(final String appId) throws Exception {
                    return loadRuleByAppId(appId);
                }
            });

    @SneakyThrows
    @Override
    public List<RuleConfigDto> query(String appId, List<String> ruleCodes) {
        // A blank appId is rejected with IllegalArgumentException before the cache is touched.
        Preconditions.checkArgument(!StringUtils.isBlank(appId), "appId must not be empty!");
        List<RuleConfigDto> rules = realTimeCache.get(appId);
        // Matching is exact and case-sensitive. Output follows the cached order: with cached rules
        // A, B, C and ruleCodes [C, A, A], the result is A, C.
        return rules.stream().filter(item -> ruleCodes.contains(item.getRuleCode())).collect(Collectors.toList());
    }

    @SneakyThrows
    @Override
    public List<RuleConfigDto> query(String appId, String tagCode) {
        Preconditions.checkArgument(!StringUtils.isBlank(appId), "appId must not be empty!");
        List<RuleConfigDto> rules = realTimeCache.get(appId);
        // equalsIgnoreCase is called on tagCode, so tagCode must be non-null. A rule whose tag is
        // null simply does not match.
        return rules.stream().filter(item -> tagCode
                .equalsIgnoreCase(item.getTagCode())).collect(Collectors.toList());
    }

    protected List<RuleConfigDto> loadRuleByAppId(final String appId){
        logger.info("Loading rule from appId : {}", appId);
        Map<String ,String > params = Maps.newHashMap();
        params.put("appId", appId);
        params.put("page", DEFAULT_PAGE);
        params.put("size", DEFAULT_SIZE);

        final CommonResponse<RuleGetResponse> commonResponse = m_httpUtil
                .doGet(assembleLoadRuleUrl(),params, RuleGetResponse.class);

        // This list becomes the cached value for five minutes; Guava rejects a null load result,
        // so a null records field makes the get fail.
        return commonResponse.getBody().getResult().getRecords();
    }

    private String assembleLoadRuleUrl(){
        return String.format(RULE_REST_PATH_TEMPLATE, ConfigHelper.getRuleServer());
    }
}
