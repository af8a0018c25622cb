package com.sdk.lib.play.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sdk.cloud.task.RequestTask;
import com.sdk.lib.ui.abs.model.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the play routes, with its "code" (0 = success). The time check carries the game as
 * "item" (as in RequestTask.parseItem), which becomes the parent. A device request carries either
 * the queue ("wait" users ahead, "interval" seconds to ask again) or the granted device: "padcode"
 * as the title and the stream settings in "items".
 */
public class PlayDetail extends ListItem {
    private int resultCode = -1;
    private String title;
    private int waitCount;
    private int interval;

    /**
     * Called through ParsedResponse with the reply text.
     */
    public PlayDetail parse(Object json) {
        JSONObject object = JSON.parseObject(String.valueOf(json));
        resultCode = object.getIntValue("code");
        title = object.getString("padcode");
        waitCount = object.getIntValue("wait");
        interval = object.getIntValue("interval");
        JSONObject item = object.getJSONObject("item");
        if (item != null) {
            setParent(RequestTask.parseItem(item));
        }
        JSONArray array = object.getJSONArray("items");
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            items.add(PlaySchedule.parse(array.getJSONObject(i)));
        }
        setChildren(items);
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getTitle() {
        return title;
    }

    public List<ListItem> getItems() {
        return getChildren();
    }

    public int getWaitCount() {
        return waitCount;
    }

    public int getInterval() {
        return interval;
    }
}
