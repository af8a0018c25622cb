/*
 * Reports a change in check state for an item's BaseFragment.
 */
package com.galtator.store.listeners;

import com.galtator.store.fragment.BaseFragment;

public interface ItemCheckListener {
    void onItemChecked(BaseFragment baseFragment, boolean isChecked);
}
