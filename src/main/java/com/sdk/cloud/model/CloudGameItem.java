/*
 * Holds one screenshot or video of a cloud game as three strings and passes it through a Parcel,
 * with the base class's fields written and read before its own.
 */
package com.sdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A screenshot or video of a cloud game, a child of its CloudItem: the thumbnail (label2), the full
 * image (hint) and, for a video, its URL (key).
 */
public class CloudGameItem extends CloudItemBase {
    private String label2;
    private String hint;
    private String video;

    public CloudGameItem(String label2, String hint, String video) {
        this.label2 = label2;
        this.hint = hint;
        this.video = video;
    }

    /**
     * Reads in the exact order writeToParcel writes: the base fields through super, then label2,
     * hint and video. Changing either order alone would scramble the fields.
     */
    protected CloudGameItem(Parcel source) {
        super(source);
        label2 = source.readString();
        hint = source.readString();
        video = source.readString();
    }

    @Override
    public String getLabel2() {
        return label2;
    }

    @Override
    public String getHint() {
        return hint;
    }

    /**
     * Returns the video URL, which RequestTask fills from the shot's "key"; it is null when the
     * shot has no "key".
     */
    @Override
    public String getKey() {
        return video;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(label2);
        dest.writeString(hint);
        dest.writeString(video);
    }

    public static final Parcelable.Creator<CloudGameItem> CREATOR = new Parcelable.Creator<CloudGameItem>() {
        @Override
        public CloudGameItem createFromParcel(Parcel source) {
            return new CloudGameItem(source);
        }

        @Override
        public CloudGameItem[] newArray(int size) {
            return new CloudGameItem[size];
        }
    };
}
