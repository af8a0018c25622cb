package com.sdk.lib.ui.fragmentinfo;

/**
 * One tab of a tab strip: page id, title and icon.
 */
public class TabData {

    private int id;
    private String title;

    public TabData(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
