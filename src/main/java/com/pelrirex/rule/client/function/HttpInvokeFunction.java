/*
 * Gives Aviator scripts HTTP calls through the function invokeRemote, and the argument count picks
 * the request. Two arguments send a GET and three send a POST with a JSON body. Five send a GET
 * and six send a POST, and both of these carry an auth token header. The token variants first run
 * authClient, which fetches a token from the auth URL and caches it in tokenMap with its fetch
 * time; they then read it back through getToken. Every request goes through invokeRemote on the
 * one shared OkHttpClient and returns the response body as a string.
 */
package com.pelrirex.rule.client.function;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorObject;
import com.googlecode.aviator.runtime.type.AviatorString;
import com.pelrirex.rule.client.config.ConfigHelper;
import com.pelrirex.rule.client.constant.ConfigConstants;
import com.pelrirex.rule.client.exception.FunctionExecuteException;
import com.pelrirex.rule.client.model.HttpEntity;
import com.pelrirex.rule.client.model.request.AuthRequest;
import com.pelrirex.rule.client.model.response.AuthResponse;
import com.pelrirex.rule.client.util.MD5Util;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/****
 * 远程 HTTP 调用函数
 */
public class HttpInvokeFunction extends AbstractFunction {
    /**
     * Built once in the constructor and shared by every call; the connect and read timeouts come
     * from ConfigHelper and are read as seconds.
     */
    private OkHttpClient client;
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final Logger logger = LoggerFactory.getLogger(HttpInvokeFunction.class);

    /**** 认证 token 缓存：key 为登录名与密码的摘要，value 为(获取时间, token) */
    private Map<String, Pair> tokenMap = Maps.newConcurrentMap();
    /**
     * Token lifetime in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000, which is 14 days.
     */
    private Long MAX_TOKEN_LIFE = 14 * 24 * 60 * 60 * 1000L;
    private Gson gson = new Gson();

    /**
     * Name that scripts use to call this function; the overload that runs depends on how many
     * arguments the call passes.
     */
    @Override
    public String getName() {
        return "invokeRemote";
    }

    public HttpInvokeFunction() {
        client =
                new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(ConfigHelper.getClientConnectTimeout(), TimeUnit.SECONDS)
                        .readTimeout(ConfigHelper.getClientReadTimeout(), TimeUnit.SECONDS)
                        .build();
    }

    /*** 发送get请求
     *
     * @param env 容器
     * @param url url地址
     * @param ignored 占位
     * @return aviatorString
     */
    @Override
    public AviatorObject call(Map<String, Object> env, AviatorObject url, AviatorObject ignored) {



        try {
            // If url evaluates to null, toString throws a NullPointerException, and the catch
            // below rethrows it unchanged.
            String urlValue = url.getValue(env).toString();
            logger.info("Call url is {}", urlValue);
            // A builder given no method sends a GET; the ignored argument is never read.
            Request request = new Request.Builder().url(urlValue).build();
            String response = invokeRemote(request);
            return FunctionUtils.wrapReturn(response);
        } catch (Throwable ex) {

            throw ex;
        }

    }

    /*** 发送post请求
     *
     * @param env 容器
     * @param url url地址
     * @param method 请求方法
     * @param requestStr 请求体
     * @return 结果
     */
    @Override
    public AviatorObject call(
            Map<String, Object> env, AviatorObject url, AviatorObject method, AviatorObject requestStr) {


        try {
            String urlValue = url.getValue(env).toString();
            String methodValue = method.getValue(env).toString();
            String requestStrValue = requestStr.getValue(env).toString();
            // Rejects any method but POST, in any letter case ('post' passes, 'GET' fails), with
            // an IllegalArgumentException before any network call.
            Preconditions.checkArgument(
                    "POST".equalsIgnoreCase(methodValue),
                    "Must be a post request! [url,method,requestBody]");
            // The body string is sent as given under the JSON media type; it is not parsed or
            // checked.
            RequestBody requestBody = RequestBody.create(JSON, requestStrValue);
            logger.info("Call url is {}", urlValue);

            Request request =
                    new Request.Builder().post(requestBody).url(urlValue).build();
            String response = invokeRemote(request);
            return FunctionUtils.wrapReturn(response);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /*** 基本认证鉴权的get请求
    authUrl必须是鉴权服务的地址
     *
     * @param env 容器
     * @param url url地址
     * @param method 请求方法
     * @param authLoginName/authPassword/authUrl认证信息
     * @return 结果
     */
    @Override
    public AviatorObject call(
            Map<String, Object> env,
            AviatorObject url,
            AviatorObject method,
            AviatorObject authLoginName,
            AviatorObject authPassword,
            AviatorObject authUrl) {


        // Passes an empty body string because buildHttpEntity evaluates all six values; the GET
        // built below never sends it.
        HttpEntity entity = buildHttpEntity(env,url,method,new AviatorString(""),authLoginName,authPassword,authUrl);

        logger.info("Call url : {} method : {} authUrl : {} authLoginName : {}", entity.getUrl(), entity.getMethod(), entity.getAuthUrl(), entity.getAuthLoginName());

        // Must run before getToken below. getToken only reads the cache, so with no cached token
        // it returns null and getRight() throws a NullPointerException.
        authClient(entity.getAuthUrl(), entity.getAuthLoginName(), entity.getAuthPassword());

            // The builder's default method is GET, and the method argument is only logged; the
            // header value is the cached token string.
            Request request =
                    new Request.Builder().url(entity.getUrl()).header(ConfigConstants.TOKEN_KEY,getToken(entity.getAuthUrl(), entity.getAuthLoginName(), entity.getAuthPassword()).getRight().toString()).build();
            String response = invokeRemote(request);
            return FunctionUtils.wrapReturn(response);

    }

    /*** 基本认证鉴权的Post请求
     *
     * @param env 容器
     * @param url url地址
     * @param method 请求方法
     * @param requestStr 请求体
     * @param authLoginName/authPassword/authUrl认证信息
     * @return 结果
     */
    @Override
    public AviatorObject call(
            Map<String, Object> env,
            AviatorObject url,
            AviatorObject method,
            AviatorObject requestStr,
            AviatorObject authLoginName,
            AviatorObject authPassword,
            AviatorObject authUrl) {


        try {
            HttpEntity entity = buildHttpEntity(env,url,method,requestStr,authLoginName,authPassword,authUrl);

            // Checked before authClient, so a non-POST method fails without contacting the auth
            // URL.
            Preconditions.checkArgument(
                    "POST".equalsIgnoreCase(entity.getMethod()),
                    "Must be a post request! [url,method,requestBody,authLoginName,authPassword,authUrl]");
            authClient(entity.getAuthUrl(), entity.getAuthLoginName(), entity.getAuthPassword());
            RequestBody requestBody = RequestBody.create(JSON, entity.getRequestStr());
            logger.info("Call url is {}", entity.getUrl());

            Request request =
                    new Request.Builder().post(requestBody).url(entity.getUrl()).header(ConfigConstants.TOKEN_KEY,getToken(entity.getAuthUrl(), entity.getAuthLoginName(), entity.getAuthPassword()).getRight().toString()).build();
            String response = invokeRemote(request);
            return FunctionUtils.wrapReturn(response);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * Fetches a new token only when none is cached or the cached one is 14 days old or more.
     * Because the age test is strictly less-than, a token fetched at time t is reused by a call at
     * t + 13 days and fetched again at t + 14 days.
     */
    private void authClient(String authUrl, String authLoginName, String authPassword) {
        // use crypt to encode the loginName and password
        String tokenKey = MD5Util.crypt(String.format("%s:%s", authLoginName, authPassword));
        Pair<Long, String> token = getToken(authUrl, authLoginName, authPassword);
        if (token != null && (System.currentTimeMillis()- token.getLeft()) < MAX_TOKEN_LIFE) {
            // token still valid
            return;
        }
            AuthRequest authRequest = new AuthRequest();
            authRequest.setClientId(authLoginName);
            authRequest.setSecret(authPassword);

            Request request =
                    new Request.Builder().url(authUrl).post(RequestBody.create(JSON,gson.toJson(authRequest))).build();
            // A non-2xx reply throws FunctionExecuteException here, so nothing is cached when the
            // fetch fails.
            String response = invokeRemote(request);
            AuthResponse authResponse = gson.fromJson(response,AuthResponse.class);

            // Fetch time is taken after the response arrives, so the 14 days count from receipt;
            // the response's data is stored as the token.
            token = Pair.of(System.currentTimeMillis(), authResponse.getData());
            tokenMap.put(tokenKey, token);
    }

    /**
     * Runs the request synchronously and returns the whole body as a string; try-with-resources
     * closes the response. Any failure, including the non-success check below, lands in the catch,
     * so callers always get a FunctionExecuteException whose cause holds the first error.
     */
    private String invokeRemote(Request request) {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new FunctionExecuteException(String.format("Function execute failed reason: %s", response.message()));
            }

            return response.body().string();
        } catch (Throwable e) {
            throw new FunctionExecuteException("Function execute failed ", e);
        }

    }
        /**
         * Returns the cached (fetch time, token) pair, or null if none is cached; it does no
         * expiry check, which is left to authClient.
         */
        private Pair getToken(String authUrl,String authLoginName,String authPassword){
            // use crypt to encode the loginName and password
            String tokenKey = MD5Util.crypt(String.format("%s:%s", authLoginName, authPassword));
            return tokenMap.get(tokenKey);
        }

        /**
         * Evaluates each argument against env and converts it with toString, so any argument that
         * evaluates to null throws a NullPointerException.
         */
        private HttpEntity buildHttpEntity(Map<String, Object> env,
            AviatorObject url,
            AviatorObject method,
            AviatorObject requestStr,
            AviatorObject authLoginName,
            AviatorObject authPassword,
            AviatorObject authUrl){

             return HttpEntity.builder()
                    .url(url.getValue(env).toString())
                    .method(method.getValue(env).toString())
                    .requestStr(requestStr.getValue(env).toString())
                    .authLoginName(authLoginName.getValue(env).toString())
                    .authPassword(authPassword.getValue(env).toString())
                    .authUrl(authUrl.getValue(env).toString())
                    .build();
        }

}
