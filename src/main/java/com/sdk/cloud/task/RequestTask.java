package com.sdk.cloud.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sdk.cloud.model.CloudGameItem;
import com.sdk.cloud.model.CloudItem;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.fragmentinfo.PagedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the "schedule" route, or a local list result built by AppListLoader. The reply is
 * {"code", "msg", "pageindex", "pagesize", "totalpage", the four log switches "listlog",
 * "detaillog", "pagelog", "crashlog", "items": [cloud games]}. The page becomes the parent
 * (a PagedItem) and the games the children. A switch that the reply leaves out stays -1.
 */
public class RequestTask extends ListItem {
    private int statusCode;
    private String message;
    private int pageId = -1;
    private int fromId = -1;
    private int sourceId = -1;
    private int extraId = -1;

    /**
     * Called through ParsedResponse with the reply text.
     */
    public RequestTask parse(Object json) {
        JSONObject object = JSON.parseObject(String.valueOf(json));
        statusCode = object.getIntValue("code");
        message = object.getString("msg");
        pageId = readSwitch(object, "listlog");
        fromId = readSwitch(object, "detaillog");
        sourceId = readSwitch(object, "pagelog");
        extraId = readSwitch(object, "crashlog");
        PagedItem paged = new PagedItem();
        paged.currentPage = object.getIntValue("pageindex");
        paged.totalPages = object.getIntValue("totalpage");
        if (object.containsKey("pagesize")) {
            paged.pageSize = object.getIntValue("pagesize");
        }
        setParent(paged);
        JSONArray array = object.getJSONArray("items");
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            items.add(parseItem(array.getJSONObject(i)));
        }
        setChildren(items);
        return this;
    }

    public static int readSwitch(JSONObject object, String key) {
        return object.containsKey(key) ? object.getIntValue(key) : -1;
    }

    /**
     * A cloud game in CloudItem's field names; its "shots" (objects with "label2" the thumbnail,
     * "hint" the full image and "key" a video URL) become its children.
     */
    public static CloudItem parseItem(JSONObject object) {
        CloudItem item = JSON.parseObject(object.toJSONString(), CloudItem.class, Feature.SupportNonPublicField);
        JSONArray shots = object.getJSONArray("shots");
        List<ListItem> children = new ArrayList<>();
        for (int i = 0; shots != null && i < shots.size(); i++) {
            JSONObject shot = shots.getJSONObject(i);
            children.add(new CloudGameItem(shot.getString("label2"), shot.getString("hint"), shot.getString("key")));
        }
        item.setChildren(children);
        return item;
    }

    public void setCode(int code) {
        statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getPageId() {
        return pageId;
    }

    public int getFromId() {
        return fromId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getExtra() {
        return extraId;
    }
}
