/*
 * Turns an HttpRequest into a URL and sends it through a MethodSender chosen per HTTP verb,
 * creating an HttpRequestHandler as the sender on first use. buildUrl uses the request's own path
 * if set, otherwise the base URL plus an /api2 action path, and appends params as a query when the
 * request asks for it. encodeBody serializes a params map to JSON and wraps a CryptoUtils result,
 * with the device id, time and packagename field, via JsonUtils. Errors in execute and encodeBody
 * are printed and become null.
 */
package com.sdk.lib.method;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.lib.network.ApiConfig;
import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.net.http.HttpRequestHandler;
import com.sdk.lib.request.HttpRequest;
import com.sdk.lib.request.MethodSender;
import com.sdk.lib.request.RequestExecutor;
import com.sdk.lib.util.CryptoUtils;
import com.sdk.lib.util.JsonUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Default implements of {@link RequestExecutor}, you can implement it for own purpose
 */
public class DefaultRequestExecutor<T> implements RequestExecutor {

    private MethodSender sender;

    private String buildActionPath(String action) {
        return String.format("/api2?action=%s", action);
    }

    public MethodSender getSender() {
        if (sender == null) {
            sender = new HttpRequestHandler();
        }
        return sender;
    }

    /**
     * encode post body data,you can override it
     *
     * @param params
     * @return encoded body data
     */
    public String encodeBody(Context context, HashMap params) {
        // Returns null for null params, for an empty JSON string, or when any step throws. The
        // same timestamp goes into encrypt and into the report JSON.
        if (params == null) return null;
        try {
            JSONObject json = JsonUtils.toJsonObject(params);
            String body = json.toString();
            if (!TextUtils.isEmpty(body)) {
                long time = System.currentTimeMillis();
                String md5 = CryptoUtils.encrypt(ApiConfig.getDeviceId(), time, body);
                body = JsonUtils.buildReportJson(md5, JsonUtils.optStringValue(json, "packagename"),
                        time);
                return body;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends "&key=value" for each entry in HashMap iteration order, using each value's toString
     * and the empty string for null. Example: "base/api2?action=list" with {page=1} becomes
     * "base/api2?action=list&page=1".
     */
    public String appendParams(StringBuilder builder, HashMap<String, Object> params) {
        if (params != null && params.size() > 0) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                Object value = params.get(key);
                builder.append("&").append(key).append("=");
                builder.append(value != null ? value.toString() : "");
            }
        }
        return builder.toString();
    }

    @Override
    public void cancel(Context context, HttpRequest request) {
        getSender().cancel(context, request);
    }

    @Override
    public ParsedResponse<T> execute(Context context, HttpRequest request) {
        // DOWNLOAD, GET and any other method fall through to the sender's get. A null request or
        // any thrown exception yields null.
        if (request == null) return null;
        try {
            if (request.getMethod() == Method.POST) {
                return getSender().post(context, buildUrl(context, request), request);
            } else if (request.getMethod() == Method.DELETE) {
                return getSender()
                        .delete(context, buildUrl(context, request), request);
            } else if (request.getMethod() == Method.PUT) {
                return getSender().put(context, buildUrl(context, request), request);
            } else {
                return getSender().get(context, buildUrl(context, request), request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getBaseUrl() {
        return ApiConfig.getBaseUrl();
    }

    /**
     * build the url with request attributes
     *
     * @param request
     * @return url
     */
    public String buildUrl(Context context, HttpRequest request) {
        // Without a request only the base URL is returned. Params are appended only when
        // shouldEncodeParams is true, because only then does the action path supply the "?" they
        // follow.
        if (request == null) {
            return getBaseUrl();
        }
        StringBuilder router = newUrlBuilder(context, getBaseUrl(), request);
        if (request.shouldEncodeParams()) {
            return appendParams(router, request.getParams());
        }
        return router.toString();
    }

    /**
     * @param baseUrl not used, the base url is always {@link #getBaseUrl()}
     * @param request
     * @return the request path if set, otherwise base url + "/api2?action=" + request.getUrl()
     * or base url + "/api2"
     */
    public StringBuilder newUrlBuilder(Context context, String baseUrl, HttpRequest request) {
        // Example: with no path and getUrl() "login", encoded params give base +
        // "/api2?action=login" and unencoded give base + "/api2". A non-empty path replaces the
        // base URL entirely.
        StringBuilder builder = new StringBuilder(getBaseUrl());
        if (!TextUtils.isEmpty(request.getPath())) {
            builder.delete(0, builder.length());
            builder.append(request.getPath());
        } else {
            if (request.shouldEncodeParams()) {
                builder.append(buildActionPath(request.getUrl()));
            } else {
                builder.append("/api2");
            }
        }

        return builder;
    }
}
