/*
 * Serializable holder of log URLs, kept either as a list or as a raw string that getUrls splits
 * with JsonUtils on first access and caches.
 */
package com.sdk.lib.ad.model;

import android.text.TextUtils;

import com.sdk.lib.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//日志的url列表
public class UrlList implements Serializable {
	private List<String> urls;
	private String rawUrls;
	
	public List<String> getUrls() {
		// When rawUrls is empty and no list was set, urls stays null and callers get null rather
		// than an empty list.
		if(urls == null) {
			if(!TextUtils.isEmpty(rawUrls)) {
				urls = JsonUtils.splitToList(rawUrls);
			}
		}
		return urls;
	}
	
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	
	public void addUrls(List<String> urls) {
		if(this.urls == null) {
			this.urls = new ArrayList<String>();
		}
		this.urls.addAll(urls);
	}
}
