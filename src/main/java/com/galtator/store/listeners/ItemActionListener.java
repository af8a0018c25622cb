/*
 * Reports an integer action code for an item's BaseFragment.
 */
package com.galtator.store.listeners;

import com.galtator.store.fragment.BaseFragment;

public interface ItemActionListener {
    void onItemAction(BaseFragment baseFragment, int action);
}
