/*
 * Small org.json helpers: build a report object, convert between string lists and JSON arrays,
 * read string fields with defaults, and copy a map into a JSONObject. Most methods print and
 * swallow errors, returning null or "" instead of throwing.
 */
package com.sdk.lib.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * packageString is stored under "msg" and channelString under "packagename", alongside the
     * ticks value.
     */
    public static String buildReportJson(String packageString, String channelString, long ticks) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("msg", packageString);
            obj.put("packagename", channelString);
            obj.put("ticks", ticks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Null or empty items are skipped, so ["a", "", null] becomes ["a"]. A null list returns null.
     */
    public static String toJsonArray(List<String> list) {
        if (list == null) {
            return null;
        }

        try {
            JSONArray obj = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                String item = list.get(i);
                if (!TextUtils.isEmpty(item)) {
                    obj.put(item);
                }
            }
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String optStringValue(JSONObject obj, String key) {
        try {
            // A missing key gives "". A present non-string value comes back in its string form.
            return obj.has(key) ? obj.getString(key) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static JSONArray parseJsonArray(String jsonString) {
        try {
            return TextUtils.isEmpty(jsonString) ? null : new JSONArray(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null map yields an empty object. If put throws partway, the keys already copied stay.
     */
    public static JSONObject toJsonObject(HashMap<String, Object> params) {

        JSONObject obj = new JSONObject();
        if (params != null) {
            try {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    obj.put(key, params.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * 解析jsonarray数据返回list列表
     */
    public static List<String> splitToList(String str) {
        List<String> list = null;
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }

            list = new ArrayList<String>();
            // Any string containing "[" counts as an array. If it fails to parse, e.g. "a[b", the
            // whole string becomes the single item.
            if (!isJsonArrayString(str)) {
                list.add(str);
            } else {
                JSONArray array = parseJsonArray(str);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Non-string elements are converted to strings. An error here discards the
                        // list and returns null.
                        String item = array.getString(i);
                        list.add(item);
                    }
                } else {
                    list.add(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * Only checks for a "[" anywhere in the text, not for valid JSON.
     */
    public static boolean isJsonArrayString(String s) {

        if (TextUtils.isEmpty(s)) {
            return false;
        }

        return s.contains("[");
    }
}
