/*
 * Receives response messages from HttpManager on the main looper and routes them to overridable
 * callbacks. The base callbacks only lower HttpManager's pending-request counter, so overrides
 * that skip calling the base method leave the counter raised.
 */
package com.galtator.store.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galtator.store.json.JsonUtil;

public class ResponseHandler extends Handler {

    /**
     * Both fields keep their values across messages: a message without a bundle reuses the
     * previous tag.
     */
    int resultTag = 0;
    JSONObject resultData = null;

    public ResponseHandler() {
        super(Looper.getMainLooper());
    }

    public void onFailure() {
        HttpManager.removePendingRequest();
    }

    public void onSuccess(JSONObject data) {
        HttpManager.removePendingRequest();
    }

    public void onError(String errorMsg) {
        HttpManager.removePendingRequest();
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        String response = (String) msg.obj;
        if (null != bundle) {
            resultTag = bundle.getInt("resultTag");
        }
        // An empty body is reported through onFailure.
        if (!TextUtils.isEmpty(response)) {
            // With tag 1, the body is parsed as JSON; resultData is set only when "status" is 1.
            // Otherwise onSuccess receives the value left by an earlier message, or null on first
            // use. A parse exception goes to onFailure.
            if (resultTag == 1) {//解析status和data
                try {
                    JSONObject jsonObj = JsonUtil.parseJsonObject(response);
                    if (jsonObj != null && JsonUtil.getInt(jsonObj,"status") == 1) {
                        resultData = JsonUtil.getJsonObject(jsonObj,"data");
                    }
                    onSuccess(resultData);
                } catch (Exception e) {
                    onFailure();
                }
            } else { //原样返回响应字符串
                // Any tag other than 1 hands the raw body string to onError.
                onError(response);
            }
        } else {
            onFailure();
        }
    }
}
