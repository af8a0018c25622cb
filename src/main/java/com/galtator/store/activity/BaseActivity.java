/*
 * Base screen that ties statistics, connectivity tracking and a main-thread message handler into
 * the activity lifecycle for its subclasses. onResume registers with ConnectionReceiver and takes
 * a fresh connectivity reading, and onPause unregisters. onNetworkState compares each reported
 * state with the last known one on the handler's thread and tells the subclass's fragment only
 * when connectivity flips. Subclasses supply the fragment, the info object and handleMessage3,
 * which receives every message sent to the shared handler.
 */
package com.galtator.store.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ddmnq.store.R;
import com.stats.agent.Analytics;
import com.galtator.store.api.ConnectionReceiver;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.NetworkListener;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.window.SystemBarHelper;

public abstract class BaseActivity extends AppCompatActivity implements NetworkListener {
    protected MessageHandler handler;
    protected boolean wasConnected;
    /**
     * Stays false until the first onResume, so network callbacks that arrive before then are
     * dropped.
     */
    protected boolean resumed = false;
    private boolean isConnected;
    private SystemBarHelper tintManager;
    protected DataCallback infoListener;

    public void report(final int pageId, final int actionId) {
        StatisticsHelper.logEvent(this, pageId, actionId);
    }

    protected void notifyFragment(int state, boolean isConnected, boolean wasConnected) {
        BaseFragment baseFragment = getFragment();
        if (baseFragment != null) {
            baseFragment.loadPage(state, isConnected, wasConnected);
        }
    }

    protected abstract void handleMessage3(Message msg);

    @Override
    public void onNetworkState(final int state) {
        if (!resumed) {
            return;
        }
        // The comparison and the update run as a posted task, so they happen on the handler's
        // thread in arrival order. Example: wasConnected true and state -1 give isConnected false,
        // so the fragment gets (-1, false, true) and wasConnected becomes false.
        handler.post(new Runnable() {
            @Override
            public void run() {
                isConnected = (state != -1);
                if ((wasConnected) != isConnected) {
                    notifyFragment(state, isConnected, wasConnected);
                }
                wasConnected = isConnected;
            }
        });
    }

    public void setStatusBarTint(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The helper is built on the first call and reused for later colour changes.
            if (tintManager == null) {
                tintManager = new SystemBarHelper(this);
                tintManager.setBarVisible(true);
            }
            tintManager.setBarBackground(color);
        }
    }

    protected abstract BaseFragment getFragment();

    public abstract BaseInfo getBaseInfo();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The baseline until onResume, which resets it to the current state.
        this.wasConnected = NetworkStateHelper.getInstance().isNetworkConnected();
        // Created here on the main thread, so messages and posted tasks run on the main looper.
        handler = new MessageHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().beginTransaction().remove(getFragment());
        this.infoListener = null;
        if (handler != null) {
            // Drops queued messages and tasks so that none reach subclass code after destruction.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message reaches the subclass hook after the default handling.
            handleMessage3(msg);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings: {
                return true;
            }
            // After finish(), control falls out of the switch and the superclass call supplies the
            // return value.
            case android.R.id.home: {
                finish();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
        ConnectionReceiver.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        ConnectionReceiver.addListener(this);
        this.isConnected = NetworkStateHelper.getInstance().isNetworkConnected();
        // With both flags equal to this fresh reading, the next network callback notifies the
        // fragment only if its state differs.
        this.wasConnected = this.isConnected;
        this.resumed = true;
        BaseFragment baseFragment = getFragment();
        if (baseFragment != null) {
            baseFragment.adjustLayout();
        }
    }
}
