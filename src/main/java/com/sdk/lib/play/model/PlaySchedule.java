package com.sdk.lib.play.model;

import com.alibaba.fastjson.JSONObject;
import com.sdk.lib.ui.abs.model.ListItem;

/**
 * One stream setting offered with a granted device (high, middle and low, in that order).
 */
public class PlaySchedule extends ListItem {
    private int start;
    private int end;
    private int limit;
    private int step;
    private int retry;
    private boolean enabled;
    private boolean active;

    /**
     * Keys: bitrate, fps, maxBitrate, resolution (1 to 4 = 720p down to 288p), codec (1 = X264),
     * auto (adaptive bitrate) and active (the setting used at start).
     */
    public static PlaySchedule parse(JSONObject json) {
        PlaySchedule schedule = new PlaySchedule();
        schedule.start = json.getIntValue("bitrate");
        schedule.end = json.getIntValue("fps");
        schedule.limit = json.getIntValue("maxBitrate");
        schedule.step = json.getIntValue("resolution");
        schedule.retry = json.getIntValue("codec");
        schedule.enabled = json.getBooleanValue("auto");
        schedule.active = json.getBooleanValue("active");
        return schedule;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getLimit() {
        return limit;
    }

    public int getStep() {
        return step;
    }

    public int getRetry() {
        return retry;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }
}
