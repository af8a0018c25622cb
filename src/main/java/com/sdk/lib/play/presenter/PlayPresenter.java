package com.sdk.lib.play.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.model.CloudItem;
import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.network.RequestParams;
import com.sdk.lib.play.control.PlayControl.PlayControlBridge;
import com.sdk.lib.play.control.PlayControl.PlayControlHost;
import com.sdk.lib.play.model.PlayDetail;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.request.RequestManager;

/**
 * Asks the cloud server for play time, a device and the session state, and hands each reply
 * (a PlayDetail) to the play screen. Routes: "playtime" (the game with its play time),
 * "playdevice" (usertype, padtype: a place in the queue or a granted device) and "playstate"
 * (padcode, onlinetime in seconds, status 1 = playing, 0 = left). Every request carries uuid (the
 * game id), cuid and packagename (the game's package). A code other than 0 ends the session.
 */
public class PlayPresenter implements PlayControlHost {
    private static final int TIME = 217, DEVICE = 218, STATE = 219;

    // Requests start on the main thread, so their replies come back on it; the wait dialog asks
    // from its timer thread.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayControlBridge view;
    private String padCode;
    private long grantTime;
    private boolean canceled;

    public PlayPresenter bind(PlayControlBridge view) {
        this.view = view;
        view.bind(this);
        return this;
    }

    public void connect() {
        load(TIME, "playtime", createRequest());
    }

    /**
     * Asks for a device, unless one is already granted.
     */
    @Override
    public void setChecked(boolean bToggle) {
        if (padCode != null) {
            return;
        }
        RequestParams request = createRequest();
        request.putParam(RequestParams.userTypeKey, "" + view.getIndex());
        request.putParam(RequestParams.padTypeKey, "" + view.getCurrentPosition());
        load(DEVICE, "playdevice", request);
    }

    public void requestState() {
        load(STATE, "playstate", createStateRequest(1));
    }

    /**
     * The session ends: the server frees the device, or the place in the queue.
     */
    public void subscribe() {
        load(STATE, "playstate", createStateRequest(0));
    }

    /**
     * Cancels the time and device requests; later replies are dropped.
     */
    @Override
    public void reset() {
        canceled = true;
        RequestManager.getInstance(view.getActivity()).cancel(TIME);
        RequestManager.getInstance(view.getActivity()).cancel(DEVICE);
    }

    private RequestParams createRequest() {
        RequestParams request = new RequestParams().collectDeviceInfo(view.getActivity());
        request.putParam(RequestParams.uuidKey, view.getErrorMessage());
        request.putParam(RequestParams.cuidKey, view.getSource());
        request.putParam(RequestParams.packageNameKey, view.getTargetPackage());
        return request;
    }

    private RequestParams createStateRequest(int status) {
        RequestParams request = createRequest();
        request.putParam(RequestParams.padCodeKey, padCode == null ? "" : padCode);
        request.putParam(RequestParams.onlineTimeKey, "" + (padCode == null ? 0 : (SystemClock.elapsedRealtime() - grantTime) / 1000));
        request.putParam(RequestParams.statusKey, "" + status);
        return request;
    }

    private void load(final int id, final String route, final RequestParams request) {
        if (canceled) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                RequestManager.getInstance(view.getActivity()).loadRequest(PlayDetail.class, id, route, new ResponseHandler() {
                    @Override
                    public RequestParams getRequest() {
                        return request;
                    }

                    @Override
                    public void onResult(int state, int code, Object data) {
                        handleResult(id, state, data);
                    }
                });
            }
        });
    }

    /**
     * State 4 is no network. Replies that come once the screen is closing are dropped.
     */
    private void handleResult(int id, int state, Object data) {
        if (canceled || view.isEmpty()) {
            return;
        }
        PlayDetail detail = data instanceof PlayDetail ? (PlayDetail) data : null;
        if (detail == null || detail.getResultCode() != 0) {
            showError(state == 4 ? PlayerResources.ResString.string_fpsdk_title_play_msg_neterror_default : PlayerResources.ResString.string_fpsdk_title_play_msg_default);
        } else if (id == TIME) {
            // A game still without time or code would only ask again, so it ends the session.
            ListItem item = detail.getParent();
            if (item instanceof CloudItem && (((CloudItem) item).getUpdateTime2() > 0 || !TextUtils.isEmpty(((CloudItem) item).getItemCode()))) {
                view.detachItem(item);
            } else {
                showError(PlayerResources.ResString.string_fpsdk_title_play_msg_default);
            }
        } else if (id == DEVICE) {
            if (TextUtils.isEmpty(detail.getTitle())) {
                view.onWaitUpdate(detail.getWaitCount(), detail.getInterval());
            } else if (padCode == null) {
                padCode = detail.getTitle();
                grantTime = SystemClock.elapsedRealtime();
                view.attachItem(detail);
            }
        }
    }

    private void showError(int message) {
        view.seekTo(message);
        view.release();
    }
}
