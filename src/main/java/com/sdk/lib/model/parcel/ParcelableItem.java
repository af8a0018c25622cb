/*
 * A ListItem that adds a count and a label3 string, filled either from a JSON reply through parse
 * or from a Parcel. The Parcel constructor reads count and label3 after the superclass fields, in
 * the same order writeToParcel writes them, so the two methods must change together.
 */
package com.sdk.lib.model.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.sdk.lib.ui.abs.model.ListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ParcelableItem extends ListItem {
	protected int count;
	protected String label3;
	
	public ParcelableItem() {}
	
	protected ParcelableItem(Parcel in) {
		super(in);
		
		count = in.readInt();
		label3 = in.readString();
	}
	
	public int getCount() {
		return count;
	}
	
	public String getLabel3() {
		return label3;
	}

	/**
	 * Reads a reply such as {"code":0,"msg":"ok"}: code into count, msg into label3.
	 */
	public ParcelableItem parse(Object json) throws JSONException {
		// Going through toString accepts either a JSON string or a JSONObject, and unparseable
		// text throws JSONException.
		JSONObject obj = new JSONObject(json.toString());
		// A missing code gives count -1, and a missing msg gives an empty label3.
		count = obj.optInt("code", -1);
		label3 = obj.optString("msg");
		return this;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass fields are written first to match the read order in the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeInt(count);
		dest.writeString(label3);
	}
	
	public static final Parcelable.Creator<ParcelableItem> CREATOR = new Parcelable.Creator<ParcelableItem>() {
		@Override
		public ParcelableItem createFromParcel(Parcel source) {
			return new ParcelableItem(source);
		}
		
		@Override
		public ParcelableItem[] newArray(int size) {
			return new ParcelableItem[size];
		}
		
	};

}
