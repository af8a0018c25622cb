/*
 * Defines optional callbacks for changes to info items, tabs, gifts, maps, lists, positions and
 * counts. Every method has an empty body, so a subclass overrides only the events it needs and
 * ignores the rest.
 */
package com.galtator.store.api;

import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.bean.TabInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class is abstract only so that it must be subclassed; it declares no abstract methods.
 */
public abstract class DataCallback {

    public void onInfoChanged(BaseInfo bf) {}

    public void onInfoAdded(BaseInfo bf) {}

    public void onInfoRemoved(BaseInfo bf) {}

    public void onInfoSelected(BaseInfo bf) {}

    public void onInfoClicked(BaseInfo info) {}

    public void onTabLoaded(TabInfo tabInfo) {}

    public void onGiftLoaded(GiftInfo giftInfo) {}

    public void onMapLoaded(Map<Integer, Integer> map) {}

    public void onInfoListLoaded(ArrayList<BaseInfo> list) {}

    public void onInfoListChanged(List<BaseInfo> list) {}


    public void onInfoListUpdated(List<BaseInfo> list) {}

    public void onInfoListRemoved(List<BaseInfo> list) {}


    public void onInfoListSelected(List<BaseInfo> list) {}

    public void onPositionChanged(int pos) {}

    public void onCountChanged(int downloading) {

    }
}
