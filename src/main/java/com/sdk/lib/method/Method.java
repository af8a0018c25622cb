/*
 * HTTP verbs, each with its name as a string. DOWNLOAD reuses GET's string, and
 * DefaultRequestExecutor sends it through its GET branch.
 */
package com.sdk.lib.method;

public enum Method {
    /**
     * GET  POST  DELETE  PUT  DOWNLOAD
     */
    GET("GET"), POST("POST"), DELETE("DELETE"), PUT("PUT"), DOWNLOAD(Method.GET.value());
    private String value;

    //构造函数
    Method(String val) {
        this.value = val;
    }

    public boolean isGet() {
        return this.value == GET.value();
    }

    public boolean isDownload() {
        return this.value == DOWNLOAD.value();
    }

    public String value() {
        return this.value;
    }
}
