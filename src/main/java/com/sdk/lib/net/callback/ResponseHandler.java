/*
 * Callback contract: gives the request it belongs to and receives a status code, a result code and
 * the parsed value.
 */
package com.sdk.lib.net.callback;

import com.sdk.lib.network.RequestParams;

/**
 * 网络请求结果回调
 */
public interface ResponseHandler<T> {

	RequestParams getRequest();

    /**
     * 请求结果回调
     */
	void onResult(int statusCode, int code, T t);
}
