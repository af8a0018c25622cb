/*
 * One-method callback that receives the clicked View through onClick.
 */
package com.sdk.lib.ui.listener;

import android.view.View;

public interface ViewClickListener {
    public void onClick(View view);
}
