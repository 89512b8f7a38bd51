/*
 * Sends GET and POST calls with OkHttp and turns the replies into CommonResponse values. Both
 * request methods follow the same flow: build the request, run it synchronously, decode a 200 body
 * from JSON into the given type with Gson, keep a 304 as a bodiless response, and leave any other
 * status as code -1. The map-based GET builds a form-encoded query string and hands the full URL
 * to the plain GET. Any failure during the call, I/O or otherwise, is rethrown as
 * ClientCallException.
 */
package com.pelrirex.rule.client.util.http;

import com.google.common.net.UrlEscapers;
import com.google.gson.Gson;
import com.pelrirex.rule.client.config.ConfigHelper;
import com.pelrirex.rule.client.exception.ClientCallException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @Description Http请求工具类
 */
public class HttpUtil {

    private Gson gson = new Gson();
    /**
     * Each HttpUtil has its own client. The connect and read timeouts are read from ConfigHelper
     * once, at construction, and are counted in seconds; failed connections are retried.
     */
    private OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true)
            .connectTimeout(ConfigHelper.getClientConnectTimeout(), TimeUnit.SECONDS)
            .readTimeout(ConfigHelper.getClientReadTimeout(), TimeUnit.SECONDS).build();

    public static final int SC_NOT_MODIFIED = 304;

    public static final int SC_OK = 200;

    /**
     * GET方式调用API
     *
     * @param url          接口请求URL
     * @param responseType 响应对象类型
     * @return 封装的通用Response对象
     */

    public <T> CommonResponse doGet(String url, Class<T> responseType) {
        Request request = new Request.Builder().url(url).build();
        // This starting value is what any status other than 200 or 304 returns: code -1, an empty
        // message and a null body.
        CommonResponse commonResponse = new CommonResponse(-1, "", null);
        // Try-with-resources closes the response, and with it the body stream, on every path.
        try (Response response = client.newCall(request).execute()) {
            int statusCode = response.code();
            if (statusCode == SC_OK) {
                // string() reads the whole body into memory before Gson maps it onto responseType.
                commonResponse = new CommonResponse(statusCode,response.message(), gson.fromJson(response.body().string(), responseType));
            }
            if (statusCode == SC_NOT_MODIFIED) {
                commonResponse = new CommonResponse(statusCode, response.message(), null);
            }
            return commonResponse;
        } catch (IOException e) {
            throw new ClientCallException("client polling rule failed!", e);
        } catch (Throwable e) {
            // Runtime errors, such as a JSON parse failure, are also wrapped in the same
            // exception.
            throw new ClientCallException("client polling rule failed!", e);
        }

    }

    /**
     * GET方式调用API
     *
     * @param url          接口请求URL
     * @param params       请求参数
     * @param responseType 响应对象类型
     * @return 封装的通用Response对象
     */

    public <T> CommonResponse doGet(String url, Map<String, String> params, Class<T> responseType) {
        String urlParams = buildUrlParams(params);
        // With no params the URL is used as it is; otherwise, for example, "/rules" with {a=1}
        // becomes "/rules?a=1".
        String realUrl = urlParams == null ? url : String.format("%s?%s", url, urlParams);
        return doGet(realUrl, responseType);
    }

    private static String buildUrlParams(Map<String, String> params) {
        // If there are no parameters, return null
        if (params == null || params.isEmpty()) {
            return null;
        }

        // Use StringBuilder to concatenate parameter key-value pairs
        StringBuilder result = new StringBuilder();

        // Pairs are joined in the map's iteration order, and keys and values are form-encoded.
        // For example, {a=1, b=x&y} gives "a=1&b=x%26y".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }

            result.append(UrlEscapers.urlFormParameterEscaper().escape(entry.getKey()));
            result.append("=");
            result.append(UrlEscapers.urlFormParameterEscaper().escape(entry.getValue()));
        }

        return result.toString();
    }

    /**
     * POST方式调用API
     *
     * @param url          接口请求URL
     * @param requestBody  请求Body数据
     * @param responseType 响应对象类型
     * @return 封装的通用Response对象
     */
    public <T> CommonResponse doPost(String url, RequestBody requestBody, Class<T> responseType) {
        Request request = new Request.Builder().post(requestBody).url(url).build();
        CommonResponse commonResponse = new CommonResponse(-1, "", null);
        // Statuses are handled as in the GET path: only 200 gets a decoded body, and 304 keeps a
        // null body.
        try (Response response = client.newCall(request).execute()) {
            int statusCode = response.code();
            if (statusCode == SC_OK) {
                commonResponse = new CommonResponse(statusCode,response.message(), gson.fromJson(response.body().string(), responseType));
            }
            if (statusCode == SC_NOT_MODIFIED) {
                commonResponse = new CommonResponse(statusCode, response.message(), null);
            }
            return commonResponse;
        } catch (IOException e) {
            throw new ClientCallException("client polling rule failed!", e);
        } catch (Throwable e) {
            throw new ClientCallException("client polling rule failed!", e);
        }
    }
}
