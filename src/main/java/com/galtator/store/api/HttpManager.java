/*
 * Sends HTTP requests through one shared OkHttp client with 10-second timeouts and tracks how many
 * are outstanding in a static counter. The synchronous GET methods block the caller and return the
 * body text or the parsed data object. The asynchronous POST and GET methods pass a 200 body to a
 * ResponseHandler as a Message whose bundle carries the caller's tag. Every request method raises
 * the counter when it starts; the sync methods lower it in their finally blocks, and the async
 * ones rely on ResponseHandler's callbacks to lower it. The static methods use the client set by
 * the constructor, so getInstance must have run first.
 */
package com.galtator.store.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.json.JsonUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManager {

    /**
     * Static, and replaced each time the constructor runs; every request method, static or not,
     * goes through this one client.
     */
    public static OkHttpClient httpClient;
    private final Handler handler;
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HttpManager instance;
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static int pendingCount;

    public HttpManager(Context context) {
        httpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).
                writeTimeout(10, TimeUnit.SECONDS).build();

        handler = new Handler(context.getMainLooper());
    }

    /**
     * The context is used only on the first call, when the instance is created; later calls ignore
     * it.
     */
    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Both counter methods synchronize on the class, so callbacks arriving on OkHttp threads and
     * the main thread cannot lose updates.
     */
    public static synchronized void removePendingRequest() {
        pendingCount--;
    }

    public static synchronized void addPendingRequest() {
        pendingCount++;
    }

    /**
     * OkHttp runs these callbacks on its own worker thread, so onFailure runs there directly. A
     * 200 body is sent as a message instead, so that handleMessage runs on the handler's main
     * looper.
     */
    public void postAsync(String url, String json, final int tag, final ResponseHandler responseHandler) {
        addPendingRequest();

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                responseHandler.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read before the status is checked, so a non-200 body is
                // consumed and then discarded.
                String s = response.body().string();
                int code = response.code();
                if (code == 200) {
                    Message msg = new Message();
                    msg.obj = s;
                    Bundle bundle = new Bundle();
                    bundle.putInt("resultTag", tag);
                    msg.setData(bundle);
                    responseHandler.sendMessage(msg);
                } else {
                    responseHandler.onFailure();
                }

            }
        });
    }

    /**
     * Returns an empty string when the status is not 200 or an IOException occurs. The calling
     * thread blocks until the response arrives.
     */
    public static String getSync(String url, JSONObject json) {
        addPendingRequest();

        String s = "";
        String encodeJson = String.valueOf(json);
        // The JSON text is appended as the data query parameter without encoding: url "u" and
        // {"k":1} give "u?data={"k":1}", and a null json gives "u?data=null".
        String info = String.format("%s?%s", url,  String.format("%s=%s", "data", encodeJson));
        try {
            Request request = new Request.Builder().url(info).get().build();
            Call call = httpClient.newCall(request);
            Response response = call.execute();
            if (response.code() == 200) {
                s = response.body().string();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            removePendingRequest();
        }
        return s;
    }



    /**
     * 异步GET请求，结果通过ResponseHandler回调
     */
    public static void getAsync(String url, JSONObject json, final int tag, final ResponseHandler responseHandler) {
        addPendingRequest();

        String encodeJson = String.valueOf(json);
        String info = String.format("%s?%s", url,  String.format("%s=%s", "data", encodeJson));
        Request request = new Request.Builder().url(info).get().build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                responseHandler.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //在子线程操作
                String s = response.body().string();
                int code = response.code();
                if (code == 200) {
                    Message msg = new Message();
                    msg.obj = s;
                    Bundle bundle = new Bundle();
                    bundle.putInt("resultTag", tag);
                    msg.setData(bundle);
                    responseHandler.sendMessage(msg);
                } else {
                    responseHandler.onFailure();
                }
            }
        });
    }

    /**
     * Resets the counter to zero and cancels every queued and running call on the client's
     * dispatcher. Cancelled async calls then reach onFailure, which lowers the counter below zero.
     */
    public static void cancelAll2() {
        pendingCount = 0;
        if (httpClient != null) {
            httpClient.dispatcher().cancelAll();
        }

    }

    /**
     * Returns the "data" object only when the response is 200 and its "status" is 1; any other
     * outcome, including an IOException, gives null.
     */
    public JSONObject getJsonSync(String url, JSONObject json) {
        addPendingRequest();

        JSONObject dataObj = null;
        String encodeJson = String.valueOf(json);
        String info = String.format("%s?%s", url,  String.format("%s=%s", "data", encodeJson));
        try {
            Request request = new Request.Builder().url(info).get().build();
            Call call = httpClient.newCall(request);
            Response response = call.execute();
            // The count is released in the finally block, whether the request succeeds or fails.

            if (response.code() == 200) {
                JSONObject jsonObj = JsonUtil.parseJsonObject(response.body().string());
                if (jsonObj != null && JsonUtil.getInt(jsonObj,"status") == 1) {
                    dataObj = JsonUtil.getJsonObject(jsonObj,"data");
                }
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            removePendingRequest();
        }


        // Runs on every call, failure included, overwriting the same preference key; a null result
        // is written as the text "null".
        AppPrefs.getInstance().put("buglyLogNodata","Url:"+ info+ "  response："+ dataObj);
        return dataObj;
    }
}
