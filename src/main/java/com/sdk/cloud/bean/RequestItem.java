package com.sdk.cloud.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sdk.cloud.task.RequestTask;
import com.sdk.lib.ui.abs.model.ListItem;

/**
 * A reply of the "schdetail" route, or a detail result built locally by ListPresenter: the game
 * ("item", as in RequestTask.parseItem) becomes the parent. The code defaults to 0 (success) and
 * the log switches to -1 (left as they are).
 */
public class RequestItem extends ListItem {
    private int resultCode;
    private String resultMessage;
    private int mode;
    private int eventId = -1;
    private int sourceId = -1;
    private int categoryId = -1;
    private int actionType = -1;

    /**
     * Called through ParsedResponse with the reply text.
     */
    public RequestItem parse(Object json) {
        JSONObject object = JSON.parseObject(String.valueOf(json));
        resultCode = object.getIntValue("code");
        resultMessage = object.getString("msg");
        eventId = RequestTask.readSwitch(object, "listlog");
        sourceId = RequestTask.readSwitch(object, "detaillog");
        categoryId = RequestTask.readSwitch(object, "pagelog");
        actionType = RequestTask.readSwitch(object, "crashlog");
        JSONObject item = object.getJSONObject("item");
        if (item != null) {
            setParent(RequestTask.parseItem(item));
        }
        return this;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public int getEventId() {
        return eventId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getActionType() {
        return actionType;
    }
}
