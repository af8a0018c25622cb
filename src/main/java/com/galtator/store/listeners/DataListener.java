/*
 * Reports a change to one BaseInfo, flagged by added, or a full refresh.
 */
package com.galtator.store.listeners;

import com.galtator.store.bean.BaseInfo;

public interface DataListener {
    void onInfoChanged(BaseInfo info, boolean added);
    void onRefresh();
}
