/*
 * A tab built either in code from a page id, title and icon resource, or from server JSON through
 * parse. parse fills the shared BaseInfo fields and then the tab's page id, position and HTML
 * address. Tabs made in code keep position 2 and a null address, and parsed tabs keep icon 0. All
 * four fields are parcelled after BaseInfo's in a fixed order.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

/**
 * A home tab: one of the built-in tabs, or the extra tab the server inserts.
 */
public class TabInfo extends BaseInfo {

    /**
     * These start at -1 and 2 until a constructor or parse replaces them.
     */
    private int tabPageId = -1;
    private int tabPagePosition = 2;
    private String htmlAddress;
    private int iconRes;

    public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
        @Override
        public TabInfo createFromParcel(Parcel source) {
            return new TabInfo(source);
        }

        @Override
        public TabInfo[] newArray(int size) {
            return new TabInfo[size];
        }
    };

    public TabInfo() {
    }

    public TabInfo(int tabPageId, String title, int iconRes) {
        this.tabPageId = tabPageId;
        // title is a BaseInfo field; it is set here because this constructor calls no parse.
        this.title = title;
        this.iconRes = iconRes;
    }

    protected TabInfo(Parcel in) {
        super(in);
        tabPageId = in.readInt();
        tabPagePosition = in.readInt();
        htmlAddress = in.readString();
        // This order must match writeToParcel: the page id, position, address and then the icon.
        iconRes = in.readInt();
    }

    @Override
    public TabInfo parse(Object jsonInfo) {
        InfoProvider provider = getParseHelper(jsonInfo);
        // The shared fields are filled before the tab fields.
        parseDefault(provider);
        tabPageId = provider.getTabPageId();
        tabPagePosition = provider.getTabPagePosition();
        htmlAddress = provider.getHtmlAddress();
        return this;
    }

    @Override
    public int getTabPageId() {
        return tabPageId;
    }

    @Override
    public int getTabPagePosition() {
        return tabPagePosition;
    }

    @Override
    public String getHtmlAddress() {
        return htmlAddress;
    }

    public int getIconRes() {
        return iconRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(tabPageId);
        dest.writeInt(tabPagePosition);
        dest.writeString(htmlAddress);
        dest.writeInt(iconRes);
    }
}
