/*
 * Wraps one log JSON object as a single-entry UrlList, which is the batch form the uploader
 * encrypts and sends; a null log throws IllegalArgumentException instead of giving an empty batch.
 */
package com.sdk.lib.b.logs;

import android.content.Context;

import com.sdk.lib.ad.model.UrlList;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 事件封装
 *
 */
public class EventBuilder {

	public static UrlList createEvent(Context context, JSONObject log) {
		if (log == null) throw new IllegalArgumentException("event must not be null");

		ArrayList<String> requests = new ArrayList<String>();
		requests.add(log.toString());
		UrlList data = new UrlList();
		data.setUrls(requests);
		return data;
	}
}
