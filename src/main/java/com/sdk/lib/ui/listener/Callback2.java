/*
 * One no-argument callback, onDone, with no return value.
 */
package com.sdk.lib.ui.listener;

public interface Callback2 {

    public void onDone();
}
