/*
 * Receives request lifecycle events as Message objects and turns them into callbacks such as
 * onStart, onResponse2, onProgress and onFinish. In async mode, a MessageHandler bound to the
 * chosen Looper carries each message to that looper's thread. In sync mode, or when there is no
 * handler, messages are dispatched at once on the calling thread. setSyncMode and setReleased
 * change the looper and handler, and each delivery follows whatever state is current when
 * deliverMessage runs.
 */
package com.sdk.lib.network.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sdk.lib.net.callback.ParsedResponse;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;

/**
 * @Description: 请求结果回调, 非同步模式下经 Handler 在指定 Looper 上分发
 */
public abstract class RequestTask<T> {
    private WeakReference<Object> tagRef;
    private boolean syncMode;
    private boolean released;
    private Handler handler;
    private Looper looper;
    private String charset;
    private URI uri;

    private HashMap<String, String> headers;

    public RequestTask() {
        this((Looper) null);
    }

    /**
     * With no looper given, the constructing thread's looper is used. On a thread without one it
     * is null, and the setSyncMode(false) call below then forces sync mode.
     */
    public RequestTask(Looper looper) {
        this.charset = "UTF-8";
        this.uri = null;
        this.headers = null;
        this.looper = null;
        this.tagRef = new WeakReference(null);
        this.looper = looper != null ? looper : Looper.myLooper();
        this.setSyncMode(false);
        this.setReleased(false);
    }

    /**
     * The message targets the current handler, which is null in sync mode; dispatch then happens
     * inline.
     */
    protected Message obtainMessage(int responseMessage, Object response) {
        return Message.obtain(this.handler, responseMessage, response);
    }

    public abstract void onResponse2(ParsedResponse paramParsedResponse);

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }

    public void onStatusCode(int code) {
    }

    public void onProgress(long total, long current) {
    }

    protected void dispatchMessage(Message msg) {
        Object[] progressArgs;
        try {
            Object[] args;
            Integer loadData;
            // Message codes: 0 is a response, 1 a response with at least four arguments of which
            // only the first is used, 2 start, 3 finish, 4 progress with total and current, 5 a
            // status code, and 6 cancel. Any other code is ignored.
            switch (msg.what) {
                case 0:
                    args = (Object[]) msg.obj;
                    if (args != null && args.length > 0) {
                        onResponse2((ParsedResponse) args[0]);
                    }
                    return;
                case 1:
                    args = (Object[]) msg.obj;
                    if (args != null && args.length >= 4) {
                        onResponse2((ParsedResponse) args[0]);
                    }
                    return;
                case 2:
                    onStart();
                    return;
                case 3:
                    onFinish();
                    return;
                case 4:
                    progressArgs = (Object[]) msg.obj;
                    if (progressArgs != null && progressArgs.length >= 2) {
                        // Leaves the switch so that onProgress runs below, outside the outer try.
                        break;
                    }
                    return;
                case 5:
                    args = (Object[]) msg.obj;
                    if (args != null && args.length == 1) {
                        loadData = (Integer) args[0];
                        onStatusCode(loadData.intValue());
                    }
                    return;
                case 6:
                    onCancel();
                    return;
                default:
                    return;
            }
        } catch (Throwable t) {
            propagateError(t);
            return;
        }
        // 进度回调中的异常被忽略
        try {
            // Both values must be Long; any other type fails the cast, and onProgress is not
            // called.
            onProgress(((Long) progressArgs[0]).longValue(), ((Long) progressArgs[1]).longValue());
        } catch (Throwable th) {
        }
    }

    public void propagateError(Throwable paramThrowable) {
        throw new RuntimeException(paramThrowable);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void postResponse(ParsedResponse paramObject) {
        // When the current thread is interrupted, the response is dropped instead of delivered.
        if (!Thread.currentThread().isInterrupted()) {
            deliverMessage(obtainMessage(0, new Object[]{paramObject}));
        }
    }

    protected void deliverMessage(Message paramMessage) {
        // Dispatches inline when in sync mode or when no handler exists, for example after
        // setReleased(true). Otherwise the message is queued on the handler's looper, unless the
        // sending thread is interrupted.
        if (isSyncMode() || this.handler == null) {
            dispatchMessage(paramMessage);
            return;
        }
        if (!Thread.currentThread().isInterrupted()) {
            this.handler.sendMessage(paramMessage);
        }
    }

    public void setSyncMode(boolean paramBoolean) {
        // Async mode needs a looper, so without one the request is switched to sync mode.
        if ((!paramBoolean) && (this.looper == null)) {
            paramBoolean = true;
        }
        Handler localHandler = null;
        // A handler is created only when none exists and is dropped when switching to sync, so
        // switching back builds a new one on the stored looper.
        if (!paramBoolean && this.handler == null) {
            localHandler = new RequestTask.MessageHandler(this, this.looper);
            this.handler = localHandler;
        } else if (paramBoolean && this.handler != null) {
            this.handler = null;
        }
        this.syncMode = paramBoolean;
    }

    public boolean isSyncMode() {
        return this.syncMode;
    }

    public void setReleased(boolean paramBoolean) {
        // Releasing drops both the looper and the handler, so later deliveries run inline and
        // setSyncMode(false) falls back to sync. setReleased(false) does not restore them.
        if (paramBoolean) {
            this.looper = null;
            this.handler = null;
        }
        this.released = paramBoolean;
    }

    /**
     * Static nested handler that holds an explicit task reference and passes every message to
     * dispatchMessage on the looper's thread.
     */
    private static class MessageHandler extends Handler {
        private final RequestTask requestTask;

        MessageHandler(RequestTask requestTask, Looper looper) {
            super(looper);
            this.requestTask = requestTask;
        }

        public void handleMessage(Message paramMessage) {
            this.requestTask.dispatchMessage(paramMessage);
        }
    }
}
