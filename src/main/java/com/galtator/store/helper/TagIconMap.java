/*
 * Maps tag type codes 1 to 5 to a pair of drawable ids, background first and icon second, with a
 * different color for each code.
 */
package com.galtator.store.helper;

import android.util.Pair;

import com.ddmnq.store.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 标签类型对应的 (背景, 图标) 资源
 */
public class TagIconMap {

    private static Map<Integer, Pair<Integer, Integer>> tagIcons = new HashMap<Integer, Pair<Integer, Integer>>();

    static {
        tagIcons.put(1, new Pair<>(R.drawable.ic_app_tagback_blue, R.drawable.ic_app_tag_blue));
        tagIcons.put(3, new Pair<>(R.drawable.ic_app_tagback_green, R.drawable.ic_app_tag_green));
        tagIcons.put(2, new Pair<>(R.drawable.ic_app_tagback_pink, R.drawable.ic_app_tag_pink));
        tagIcons.put(4, new Pair<>(R.drawable.ic_app_tagback_purple, R.drawable.ic_app_tag_purple));
        tagIcons.put(5, new Pair<>(R.drawable.ic_app_tagback_yellow, R.drawable.ic_app_tag_yellow));
    }
    /**
     * Returns null for any type outside 1 to 5, so callers must check before reading the pair.
     */
    public static Pair<Integer, Integer> getTagIcons(int type) {
        if (tagIcons.containsKey(type)) {
            return tagIcons.get(type);
        }
        return null;
    }
}
