/*
 * Keeps a local copy of the rules and functions that the rule server returns for the configured
 * app id, and refreshes that copy on a scheduler thread. The constructor creates both cache
 * references, calls trySync once on the calling thread, then schedules repeated trySync calls on a
 * single thread that all instances share. sync fetches rules and then functions, and compares each
 * result with the cached object by reference. When the server answers not-modified, the loaders
 * return the cached object itself, so no change is fired. getRuleConfig and getRuleFunction only
 * read the cached references.
 */
package com.pelrirex.rule.client.core.impl;

import com.google.common.collect.Maps;
import com.pelrirex.rule.client.config.ConfigHelper;
import com.pelrirex.rule.client.core.RuleInjector;
import com.pelrirex.rule.client.model.FunctionConfigWrapper;
import com.pelrirex.rule.client.model.FunctionWithParamWrapper;
import com.pelrirex.rule.client.model.RuleConfigDto;
import com.pelrirex.rule.client.model.RuleConfigWrapper;
import com.pelrirex.rule.client.model.response.FunctionGetResponse;
import com.pelrirex.rule.client.model.response.RuleGetResponse;
import com.pelrirex.rule.client.util.RuleThreadFactory;
import com.pelrirex.rule.client.util.http.CommonResponse;
import com.pelrirex.rule.client.util.http.HttpUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远端规则存储仓库，主要负责从远端拉去规则，并缓存在本地
 **/
public class RemoteRuleRepositoryImpl extends AbstractRuleRepository {

    /**
     * The %s is filled with ConfigHelper.getRuleServer(), so that setting is a host with an
     * optional port, and requests always use plain http.
     */
    private static final String RULE_REST_PATH_TEMPLATE = "http://%s/xplat/rule/list";

    private static final String FUNCTION_REST_PATH_TEMPLATE = "http://%s/xplat/function/list";

    private static final Logger logger = LoggerFactory.getLogger(RemoteRuleRepositoryImpl.class);

    /**
     * Static, so one thread serves every instance; each constructed repository adds its own
     * periodic task to this pool.
     */
    private static final ScheduledExecutorService m_executorService;

    /**
     * 规则Cache
     */
    private volatile AtomicReference<RuleConfigWrapper> m_configCache;

    /**
     * 函数Cache
     */
    private volatile AtomicReference<FunctionConfigWrapper> m_functionCache;

    /**
     * Field initializers run before the constructor body, so the trySync call in the constructor
     * already has an HttpUtil.
     */
    private HttpUtil m_httpUtil = RuleInjector.getInstance(HttpUtil.class);

    static {
        m_executorService = Executors
                .newScheduledThreadPool(1, RuleThreadFactory.create("RemoteRuleRepository", true));
    }

    /**
     * The caches must exist before trySync because sync and both loaders read them; data loaded
     * here is present once the constructor returns, before the first scheduled run.
     */
    public RemoteRuleRepositoryImpl() {
        m_configCache = new AtomicReference<RuleConfigWrapper>();
        m_functionCache = new AtomicReference<FunctionConfigWrapper>();
        trySync();
        scheduleRefresh();
    }

    @Override
    protected void sync() {
        RuleConfigWrapper previous = m_configCache.get();

        RuleConfigWrapper current = loadRuleFromRemote();

        // This is a reference comparison. A 304 returns the cached object, so nothing fires. Every
        // other response builds a new wrapper, so an event fires even when the rule content is
        // identical.
        if (current != previous) {
            logger.debug("Remote rule updated!");
            m_configCache.set(current);
            fireRepositoryChange(current);
        }

        // Logs on every successful sync, not only when the rules changed.
        if (current != null) {
            logger.info("Current rule config is {}", current);
        }

        // Functions are loaded after rules, so an exception from the rule load skips the function
        // load in that call.
        FunctionConfigWrapper previousFun = m_functionCache.get();
        FunctionConfigWrapper currentFun = loadFunctionFromRemote();

        if (currentFun != previousFun) {
            logger.debug("Remote function updated!");
            m_functionCache.set(currentFun);
            fireRepositoryChange(currentFun);
        }
    }

    protected RuleConfigWrapper loadRuleFromRemote() {
        final String appId = ConfigHelper.getAppId();
        logger.info("Loading rule from appId : {}", appId);
        // Each sync sends one request with page 0 and size 10000; no further pages are requested.
        Map<String ,String > params = Maps.newHashMap();
        params.put("appId", ConfigHelper.getAppId());
        params.put("page", "0");
        params.put("size", "10000");

        final CommonResponse<RuleGetResponse> commonResponse = m_httpUtil
                .doGet(assembleLoadRuleUrl(),params, RuleGetResponse.class);

        // 304: not modified, keep the cached rules
        if(commonResponse.getStatusCode() == HttpUtil.SC_NOT_MODIFIED){
            logger.debug("Rule not modified!");
            // On the first sync the cache is still empty, so a 304 here leaves it empty.
            return m_configCache.get();
        }

        // Any status other than 304 reaches this chain, which expects the body and its result to
        // be present.
        final List<RuleConfigDto> records =
                commonResponse.getBody().getResult().getRecords();

        // A new wrapper is built on every call, which is what makes sync treat the result as
        // changed.
        return RuleConfigWrapper.builder()
                .appId(appId).rules(records).build();
    }

    protected FunctionConfigWrapper loadFunctionFromRemote(){
        final String appId = ConfigHelper.getAppId();
        logger.info("Loading function from appId : {}", appId);
        Map<String ,String> params = Maps.newHashMap();
        params.put("appId", ConfigHelper.getAppId());
        params.put("page", "0");
        params.put("size", "10000");

        final CommonResponse<FunctionGetResponse> commonResponse = m_httpUtil
                .doGet(assembleLoadFunctionUrl(),params, FunctionGetResponse.class);

        // 304: not modified, keep the cached functions
        if(commonResponse.getStatusCode() == HttpUtil.SC_NOT_MODIFIED){
            logger.debug("Function not modified!");
            return m_functionCache.get();
        }

        final List<FunctionWithParamWrapper> functions =
                commonResponse.getBody().getResult().getRecords();

        return FunctionConfigWrapper.builder()
                .appId(appId).functions(functions).build();
    }

    /**
     * The initial delay and the period are read once, in seconds, when the task is scheduled; the
     * interval in the log line is read again on every run, but the period stays fixed.
     */
    private void scheduleRefresh() {
        m_executorService.scheduleAtFixedRate(() -> {
            logger.info("Shedule refresh with interval : {} Seconds", ConfigHelper.getClientRefreshInterval());
            trySync();
        }, ConfigHelper.getClientInitRefreshDelay(), ConfigHelper.getClientRefreshInterval(), TimeUnit.SECONDS);
    }

    /**
     * The URL is rebuilt on each request, so a changed rule server setting is used on the next
     * refresh.
     */
    private String assembleLoadRuleUrl(){
        return String.format(RULE_REST_PATH_TEMPLATE, ConfigHelper.getRuleServer());
    }

    private String assembleLoadFunctionUrl(){
        return String.format(FUNCTION_REST_PATH_TEMPLATE, ConfigHelper.getRuleServer());
    }

    @Override
    public List<RuleConfigDto> getRuleConfig() {
        // Requires that a load has completed, because the cache reference starts empty.
        return m_configCache.get().getRules();
    }

    @Override
    public List<FunctionWithParamWrapper> getRuleFunction() {
        return m_functionCache.get().getFunctions();
    }
}
