/*
 * Parcelable tree node for list content that holds display strings, numeric attributes, a parent
 * link and a list of children. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances from that layout.
 */
package com.sdk.lib.ui.abs.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ListItem implements Parcelable {

    protected String name, code, icon, url, target;
    /**
     * Both stay -1 until set.
     */
    protected long id = -1L, updateTime = -1L;
    protected int type = 0;
    protected int order = 0;
    protected int level = 0;
    protected String subtitle = "";
    protected int flags;
    protected String desc = "";

    protected String label;
    protected int extra;
    protected ListItem parent;
    /**
     * This starts empty, but setChildren or the Parcel constructor can replace it, including with
     * null.
     */
    protected List<ListItem> children = new ArrayList<>();
    private String key;

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return target;
    }

    public ListItem() {

    }

    /**
     * Field order must match writeToParcel exactly, so a new field has to be added at the same
     * position in both methods.
     */
    protected ListItem(Parcel in) {
        name = in.readString();
        code = in.readString();
        icon = in.readString();
        url = in.readString();
        target = in.readString();
        id = in.readLong();
        updateTime = in.readLong();
        type = in.readInt();
        order = in.readInt();
        level = in.readInt();
        flags = in.readInt();
        subtitle = in.readString();
        desc = in.readString();
        label = in.readString();
        extra = in.readInt();
        key = in.readString();
        // Children are read back as ListItem instances through this class loader, each with its
        // own subtree.
        children = in.readArrayList(ListItem.class.getClassLoader());
        // The parent is restored as a separate nested ListItem, not as the object whose children
        // list holds this item.
        parent = in.readParcelable(ListItem.class.getClassLoader());
    }

    public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel in) {
            return new ListItem(in);
        }

        @Override
        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    };

    /**
     * params is ignored.
     */
    public ListItem getParent(Object... params) {
        return parent;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParent(ListItem listItem) {
        this.parent = listItem;
    }

    public void setChildren(List<ListItem> items) {
        this.children = items;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    /**
     * This returns 0 regardless of any field.
     */
    public int getDefault() {
        return 0;
    }

    public int getLevel() {
        return level;
    }

    public int getOrder() {
        return order;
    }

    public long getId() {
        return id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * params is ignored, and the live list is returned.
     */
    public List<ListItem> getChildren(Object... params) {
        return children;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(code);
        parcel.writeString(icon);
        parcel.writeString(url);
        parcel.writeString(target);
        parcel.writeLong(id);
        parcel.writeLong(updateTime);
        parcel.writeInt(type);
        parcel.writeInt(order);
        parcel.writeInt(level);
        parcel.writeInt(flags);
        parcel.writeString(subtitle);
        parcel.writeString(desc);
        parcel.writeString(label);
        parcel.writeInt(extra);
        parcel.writeString(key);
        // Each child is written as a Parcelable along with its subtree, and the Parcel constructor
        // reads it back with readArrayList.
        parcel.writeList(children);
        parcel.writeParcelable(parent, 0);
    }
}
