/*
 * One concrete ad request, configured by chaining setters that return this: placement type with
 * slot id, then title, image URL and link URL.
 */
package com.sdk.lib.ad.model;

//具体的一个广告对象
public class AdRequest extends AdItem {
	private PlaceType placeType;//广告放置的位置，目前有5个位置，启动，banner,插屏，wall，弹窗
	private String slotId;//广告位ID
	private String title;//标题
	private String imageUrl;//图片地址
	private String linkUrl;//链接地址
	
	/**
	 * The pos argument becomes the start time and the end time is 0, so this form stores a
	 * position rather than a time range.
	 */
	public AdRequest(int id, int pos) {
		super(id, pos, 0);
	}
	
	public AdRequest(int id, long startTime, long endTime) {
		super(id, startTime, endTime);
	}
	
	public AdRequest setPlaceAndSlot(PlaceType placeType, String slotId) {
		this.slotId = slotId;
		this.placeType = placeType;
		return this;
	}
	
	public AdRequest setTitle(String title) {
		this.title = title;
		return this;
	}
	
	public AdRequest setImageUrl(String url) {
		this.imageUrl = url;
		return this;
	}
	
	public AdRequest setLinkUrl(String url) {
		this.linkUrl = url;
		return this;
	}
}
