/*
 * Common base for the store's fragments, holding the host activity, a data callback, two listener
 * slots and a message handler. onCreate resolves the activity and creates the handler, and
 * onActivityCreated records the screen width, makes the root view consume touches and registers
 * the fragment with InstanceRegistry. onResume tells the page listener whether the fragment has
 * resumed before, and onDestroy clears the listeners and callback, unregisters and drops pending
 * handler messages. Subclasses receive handler messages through onHandleMessage.
 */
package com.galtator.store.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galtator.store.activity.BaseActivity;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.listeners.ItemCheckListener;
import com.galtator.store.listeners.ItemSelectListener;
import com.galtator.store.window.InstanceRegistry;

import java.util.List;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {
    protected BaseActivity activity;
    protected DataCallback dataCallback;
    protected ItemSelectListener statusListener;
    protected ItemCheckListener pageListener;
    protected FragmentHandler handler;
    protected int screenWidth;
    protected boolean visible = true;
    protected boolean hasResumed = false;
    protected boolean loggedIn = false;

    public abstract void createViews(ViewGroup container);

    public abstract void updateList(List<? extends BaseInfo> list);

    public abstract void adjustLayout();

    public abstract void loadPage(int page, boolean refresh, boolean animation);

    public abstract int getLayoutType();

    protected abstract void onHandleMessage(Message message);

    protected abstract void onVisibilityChanged(int duration, boolean visible, boolean animate);

    public ItemSelectListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(ItemSelectListener listener) {
        statusListener = listener;
    }

    public void clearStatusListener() {
        statusListener = null;
    }

    public void setPageListener(ItemCheckListener checkListener) {
        pageListener = checkListener;
    }

    public void clearPageListener() {
        pageListener = null;
    }

    public void onDataReset() {
    }

    public void onDataEmpty() {
    }

    public void onLoadEmpty() {
    }

    public void onDownloadStateChanged(long id, int status, String name, String version) {
    }

    public boolean isRefreshing() {
        return false;
    }

    public DataCallback getDataCallback() {
        return dataCallback;
    }

    /**
     * Reads the page type from the "type" argument, or 0 when there are no arguments.
     */
    public int getType() {
        return getArguments() != null ? getArguments().getInt("type", 0) : 0;
    }

    public void onInfoLoaded(BaseInfo baseInfo) {
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Together with onTouch returning true, the root view consumes its touches so they do not
        // reach views behind the fragment.
        getView().setOnTouchListener(this);
        InstanceRegistry.register(this);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // The host activity must be a BaseActivity, or this cast fails.
        activity = (BaseActivity) getActivity();
        // The handler binds to the looper of the thread running onCreate, so subclasses' messages
        // are handled on that thread.
        handler = new FragmentHandler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageListener != null) {
            // The listener gets the value from before this resume: false on the first resume, true
            // after.
            pageListener.onItemChecked(this, hasResumed);
        }
        hasResumed = true;
        // Holds whether the network is connected at each resume.
        loggedIn = NetworkStateHelper.getInstance().isNetworkConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearStatusListener();
        clearPageListener();
        InstanceRegistry.unregister(this);
        dataCallback = null;
        if (handler != null) {
            // A null token removes every pending message and callback, so onHandleMessage is not
            // called after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Forwards every message to the subclass's onHandleMessage.
     */
    class FragmentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandleMessage(msg);
        }
    }

}
