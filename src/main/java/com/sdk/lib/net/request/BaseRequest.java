/*
 * Holds the settings of one HTTP request, filled in through chained setters and read back by the
 * connection layer through the HttpRequest getters. Some getters return differently named fields:
 * getUrl returns action, getPath returns url, and getTimeout returns the value setRetry stored as
 * type. For methods other than GET, getParams adds the action as an "action" parameter.
 */
package com.sdk.lib.net.request;

import android.text.TextUtils;

import com.sdk.lib.method.Method;
import com.sdk.lib.request.HttpRequest;
import com.sdk.lib.ui.request.RequestManager;

import java.io.InputStream;
import java.util.HashMap;

public abstract class BaseRequest<T> implements HttpRequest<T>{
    protected RequestManager context;
    protected String url;
    protected String action;
    protected InputStream inputStream;
    protected String[] files;
    /**
     * The GET default makes shouldEncodeParams true and keeps getParams from adding "action".
     */
    protected Method method = Method.GET;
    protected HashMap<String, String> headers = new HashMap<>();
    protected HashMap<String, Object> params = new HashMap<>();
    protected Class<T> responseClass;
    protected int type;

    public BaseRequest(RequestManager context) {
        this.context = context;
    }
    public HttpRequest setMethod(Method get) {
        this.method = get;
        return this;
    }

    @Override
    public HttpRequest setBody(InputStream stream) {
        this.inputStream = stream;
        return this;
    }

    @Override
    public HttpRequest setResponseType(Class<T> responseType) {
        this.responseClass = responseType;
        return this;
    }

    @Override
    public HttpRequest setRetry(Class<T> responseType, int timeout, String action) {
        this.action = action;
        this.type = timeout;
        this.responseClass = responseType;
        return this;
    }

    @Override
    public HttpRequest setUrl(String path) {
        this.url = path;
        return this;
    }


    @Override
    public InputStream getBody() {
        return this.inputStream;
    }

    /**
     * Recreates the map if setHeaders had set it to null.
     */
    @Override
    public void addHeader(String key, String value) {
        if (headers == null)
            headers = new HashMap<>();
        headers.put(key, value);
    }
    @Override
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    public String[] getTags() {
        return files;
    }

    @Override
    public Class<T> getResponseType() {
        return responseClass;
    }

    @Override
    public String getUrl() {
        return action;
    }

    @Override
    public Method getMethod() {
        return method;
    }


    /**
     * True only for GET.
     */
    @Override
    public boolean shouldEncodeParams() {
        return method == Method.GET;
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public int getTimeout() {
        return type;
    }
    @Override
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    @Override
    public HashMap<String, Object> getParams() {

        if (params == null)
            params = new HashMap<>();
        // For example, a POST with action "login" and no "action" key gets "action" set to
        // "login"; an existing key is left unchanged, and a null or empty action adds nothing.
        if (!shouldEncodeParams() && !params.containsKey("action") && !TextUtils.isEmpty(getUrl()))
            params.put("action", getUrl());
        return params;
    }

    @Override
    public void clear() {

    }

}
