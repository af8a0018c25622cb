/*
 * An ad item built with an id and int start and end times, then filled through the chainable
 * setInfo with title, URL, version code and package name.
 */
package com.sdk.lib.ad.model;

public class AdConfig extends AdItem {
	private String title;//标题
	private String url;
	private int versionCode;//版本号
	private String packageName;//包名
	
	public AdConfig(int id, int startTime, int endTime) {
		super(id, startTime, endTime);
	}
	
	public AdConfig setInfo(String title, String url, int versionCode, String packageName) {
		this.title = title;
		this.url = url;
		this.versionCode = versionCode;
		this.packageName = packageName;
		return this;
	}
}
