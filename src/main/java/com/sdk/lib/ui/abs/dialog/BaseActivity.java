package com.sdk.lib.ui.abs.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's screens: reads the intent, sets up the window, shows the layout and builds
 * the views, in that order; releases them when destroyed.
 */
public abstract class BaseActivity<T> extends FragmentActivity {

    protected T presenter;
    /**
     * Intent extra "type".
     */
    protected int pageType;
    /**
     * Intent extra "from".
     */
    protected int type;
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        readIntentExtras();
        setupWindow();
        setContentView(getLayoutId());
        initView();
    }

    protected void readIntentExtras() {
        pageType = getIntent().getIntExtra("type", 0);
        type = getIntent().getIntExtra("from", 0);
    }

    /**
     * Hook run before the layout is set, for window features and colours.
     */
    protected void setupWindow() {
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public void releaseResources() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }
}
