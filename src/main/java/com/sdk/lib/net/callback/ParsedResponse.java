/*
 * Holds one request's outcome: the result code, an optional stream with its length, a status and
 * the object parsed from a JSON body. Callers build it with the URL and code, then call parse.
 * parse creates an instance of the given class and runs that instance's parse method on the JSON
 * text. getState then reports 1 for a successful parse and 0 otherwise.
 */
package com.sdk.lib.net.callback;

import android.text.TextUtils;

import com.sdk.lib.util.ReflectionUtils;

import java.io.InputStream;

/**
 * 请求返回的内容及解析结果
 */
public class ParsedResponse<T> {
    private T data;

    private InputStream stream;

    private int length;

    private int code;

    private int status;

    /**
     * 1 after parse produced data; 0 when the body was empty or parsing threw.
     */
    private int state = 0;

    private String url = "";

    private String content = "";

    public ParsedResponse() {
        super();
    }

    public ParsedResponse(String url, int code) {
        this.state = 0;
        this.url = url;
        this.code = code;
    }

    public int getState() {
        return state;
    }

    public T getData() {
        return data;
    }

    public ParsedResponse<T> parse(Class clazz, String json, int code) {
        this.code = code;

        if (!TextUtils.isEmpty(json)) {
            state = 1;
            content = json;

            try {
                // The class needs a public no-argument constructor. The result comes from that
                // instance's parse(Object) method and is cast to T unchecked. Any failure leaves
                // data as it was.
                Object obj = clazz.newInstance();
                this.data = (T) ReflectionUtils.invokeMethod(clazz, "parse", obj,
                        new Class[]{Object.class}, new Object[]{json});
            } catch (Exception e) {
                state = 0;
                e.printStackTrace();
            }
        } else {
            state = 0;
        }
        return this;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int s) {
        status = s;
    }

    public InputStream getStream() {
        return stream;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public void setLength(int len) {
        this.length = len;
    }

    public int getLength() {
        return length;
    }
}
