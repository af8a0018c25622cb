/*
 * Describes one request: its target, verb, params, headers, body stream and response class T.
 */
package com.sdk.lib.request;

import com.sdk.lib.method.Method;

import java.io.InputStream;
import java.util.HashMap;

public interface HttpRequest<T> {

    public HttpRequest setUrl(String url);

    public HttpRequest setResponseType(Class<T> clazz);

    /**
     * Serves as the action name in DefaultRequestExecutor URLs and as the grouping key in
     * Dispatcher.
     */
    public String getUrl();

    public Method getMethod();

    /**
     * @return true if params are encoded into the url
     */
    public boolean shouldEncodeParams();

    /**
     * AsyncCall passes this value into the ParsedResponse it builds for cancel and error results.
     */
    public int getTimeout();

    public Class<T> getResponseType();

    public HashMap<String, Object> getParams();

    public void setHeaders(HashMap<String, String> headers);

    public void setParams(HashMap<String, Object> params);

    public HashMap<String, String> getHeaders();

    public String[] getTags();

    public HttpRequest setRetry(Class<T> clazz, int retryCount, String tag);

    public InputStream getBody();

    public HttpRequest setBody(InputStream body);

    /**
     * When non-empty, DefaultRequestExecutor uses it in place of the base URL.
     */
    public String getPath();

    public void addHeader(String key, String value);

    /**
     * clear all data
     */
    public void clear();
}
