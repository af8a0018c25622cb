/*
 * Abstract base for ad records: an id plus start and end times, marked as a LogEvent and
 * Serializable.
 */
package com.sdk.lib.ad.model;

import com.sdk.cloud.log.LogEvent;

import java.io.Serializable;

public abstract class AdItem implements LogEvent, Serializable {
	//slot place type
	public enum PlaceType {
		SPLASHAD(0),
		BANNERAD(1),
		SCREENAD(2),
		WALLAD(3),
		DIALOG(4);
		
		/**
		 * Each placement carries a fixed numeric code, 0 through 4, returned by getCode and set
		 * independently of the constant's ordinal.
		 */
		private int code;
		PlaceType(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
	}
	
	private int id;
	private long startTime;
	private long endTime;
	
	public AdItem(int id, long startTime, long endTime) {
		this.id = id;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
