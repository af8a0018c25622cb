package com.sdk.lib.ui.abs.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the SDK's fragments: host activity, presenter and the page's type values.
 */
public abstract class BaseFragment<T> extends Fragment {

    protected Activity hostActivity;
    protected T presenter;
    protected int fromType;
    protected int pageTypeValue;
    protected String pageTitle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    public T getPresenter2() {
        return presenter;
    }

    public View getContentView() {
        return getView();
    }

    public int getFromType() {
        return fromType;
    }

    /**
     * The page code stands for the position of the page in its host.
     */
    public int getPosition() {
        return getPageCode();
    }

    public abstract int getPageCode();

    /**
     * Called with the network type and state when the page is shown without content.
     */
    public abstract void onResult(int netType, boolean connected);

    /**
     * Hook: the page's content is released. Subclasses free what they hold.
     */
    public void onPageEmpty() {
    }

    /**
     * Hook: a tab of the page was chosen.
     */
    public void onTabSelected(int row, int tab) {
    }
}
