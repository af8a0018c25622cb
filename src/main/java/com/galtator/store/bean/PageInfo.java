/*
 * Holds four paging numbers for a list. parse copies them from JSON through the InfoProvider
 * helper, and parseEnd pushes the current index past the total page count. The values are
 * parcelled after BaseInfo's fields and read back in the same order, and the getters override
 * BaseInfo's paging accessors.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

/**
 * Paging state of a list, appended by the server calls as the list's last entry.
 */
public class PageInfo extends BaseInfo {

    private int currentIndex;
    private int totalPage;
    private int pageSize;
    private int totalNum;

    public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel source) {
            return new PageInfo(source);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    public PageInfo() {
    }

    protected PageInfo(Parcel in) {
        super(in);
        currentIndex = in.readInt();
        totalPage = in.readInt();
        pageSize = in.readInt();
        totalNum = in.readInt();
    }

    @Override
    public PageInfo parse(Object jsonInfo) {
        // Unlike TabInfo.parse, this does not call parseDefault, so only the four paging fields
        // are set.
        InfoProvider provider = getParseHelper(jsonInfo);
        currentIndex = provider.getPageCurrentIndex();
        totalPage = provider.getPageTotalPageCount();
        pageSize = provider.getPageEveryPageSize();
        totalNum = provider.getPageTotalItemCount();
        return this;
    }

    /**
     * Marks the list as complete: the current index is past the last page.
     */
    public PageInfo parseEnd() {
        // With totalPage 5, the index becomes 6; if totalPage was never parsed it is 0, and the
        // index becomes 1.
        currentIndex = totalPage + 1;
        return this;
    }

    @Override
    public int getPageCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getPageTotalPageCount() {
        return totalPage;
    }

    @Override
    public int getPageEveryPageSize() {
        return pageSize;
    }

    @Override
    public int getPageTotalItemCount() {
        return totalNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This order must match the reads in the Parcel constructor.
        dest.writeInt(currentIndex);
        dest.writeInt(totalPage);
        dest.writeInt(pageSize);
        dest.writeInt(totalNum);
    }
}
