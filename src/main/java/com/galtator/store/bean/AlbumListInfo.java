/*
 * Models a list of album entries. parse reads the shared default fields through an InfoProvider
 * helper, then reads the "eles" array into mList as BaseInfo items. It declares no fields of its
 * own, so both parcel paths defer wholly to BaseInfo.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

public class AlbumListInfo extends BaseInfo {

	public AlbumListInfo() {
	}

	protected AlbumListInfo(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AlbumListInfo> CREATOR = new Parcelable.Creator<AlbumListInfo>() {
		@Override
		public AlbumListInfo createFromParcel(Parcel in) {
			return new AlbumListInfo(in);
		}

		@Override
		public AlbumListInfo[] newArray(int size) {
			return new AlbumListInfo[size];
		}
	};

	@Override
	public AlbumListInfo parse(Object cur) {
		InfoProvider provider = getParseHelper(cur);
		parseDefault(provider);
		mList = provider.getInfoList(BaseInfo.class, "eles");
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nothing is written after BaseInfo's part, which matches the constructor: it only calls
		// super(in).
		super.writeToParcel(dest, flags);

	}

}
