/*
 * A detail-ad request extending AdRequest. setDetail fills the inherited placement and slot
 * together with subtitle, sort order, icon and video URLs, and returns this, so setBannerUrl and
 * setExtra can be chained after it. The game, downs and subject id setters return void and cannot
 * be chained.
 */
package com.sdk.lib.ad.model;

public class AdDetailRequest extends AdRequest {
	private String subtitle;
	private int sortOrder;
	private String iconUrl;
	private String videoUrl;//视频连接
	private String bannerUrl;
	private String extra;
	private String gameId;
	private String downsId;
	private String subjectId;
	
	public AdDetailRequest(int id, long startTime, long endTime) {
		super(id, startTime, endTime);
	}
	
	public AdDetailRequest setDetail(PlaceType type, String slotId, String subtitle, int order,
			String iconUrl, String videoUrl) {
		
		// Placement and slot are private to AdRequest, so they can only be set through the
		// parent's setter.
		setPlaceAndSlot(type, slotId);
		
		this.subtitle = subtitle;
		this.sortOrder = order;
		this.iconUrl = iconUrl;
		this.videoUrl = videoUrl;
		
		return this;
	}
	
	public AdDetailRequest setBannerUrl(String url) {
		this.bannerUrl = url;
		return this;
	}
	
	public AdDetailRequest setExtra(String extra) {
		this.extra = extra;
		return this;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setDownsId(String downsId) {
		this.downsId = downsId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
}
