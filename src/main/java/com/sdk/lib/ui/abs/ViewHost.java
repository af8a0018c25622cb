/*
 * Contract for a view bound to T data, reporting columns, emptiness, position and Activity.
 */
package com.sdk.lib.ui.abs;

import android.app.Activity;

public interface ViewHost<T> {

    /**
     * 根据上下文定义，填充该view
     */
    void bind(T data);

    /**
     * @return 分列数
     */
    int getColumnCount();

    boolean isEmpty();

    int getPosition();

    Activity getActivity();
}
