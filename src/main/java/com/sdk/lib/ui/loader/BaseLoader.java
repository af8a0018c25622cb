/*
 * Combines the ViewHelper view logic with the Loader contract as a base for loaders over ListItem.
 * showMessage passes straight to ViewHelper. Every other method here has an empty body, so a
 * subclass overrides only the calls it uses.
 */
package com.sdk.lib.ui.loader;

import android.content.Context;
import android.os.Handler;

import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.ui.abs.ViewHelper;
import com.sdk.lib.ui.abs.model.ListItem;

public abstract class BaseLoader extends ViewHelper<ListItem> implements Loader<ListItem> {

    @Override
    public void showMessage(Context context, int what) {
        super.showMessage(context, what);
    }

    @Override
    public void startWithHandler(Context context, int what, Handler callback, ResponseHandler Handler) {
    }

    @Override
    public void startWithCallback(Context context, int what, ResponseHandler<ListItem> Callback) {
    }

    /**
     * This method is not declared by Loader, so callers holding a Loader reference cannot reach
     * it. It does nothing until a subclass overrides it.
     */
    public void loadCallback(Context context, int what, ResponseHandler<ListItem> res) {

    }

    @Override
    public void pause(Context context, int what, ResponseHandler res) {

    }

    @Override
    public void resume(Context context, int what, ResponseHandler res) {

    }

    @Override
    public void cancel(Context context, int what, ResponseHandler res) {

    }

    @Override
    public void retry(Context context, int what, ResponseHandler res) {

    }

    @Override
    public void refresh(Context context, int what, ResponseHandler res) {

    }
}
