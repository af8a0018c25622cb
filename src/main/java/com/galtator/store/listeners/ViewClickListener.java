/*
 * Single-method callback that receives the View that was clicked.
 */
package com.galtator.store.listeners;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View view);
}
