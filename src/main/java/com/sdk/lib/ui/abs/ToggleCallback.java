/*
 * Callback pair for setting a toggle's checked state and resetting it.
 */
package com.sdk.lib.ui.abs;

public interface ToggleCallback<T> {

    /**
     * 反转开关状态
     */
    void setChecked(boolean bToggle);

    /**
     * 状态重置
     */
    void reset();
}
