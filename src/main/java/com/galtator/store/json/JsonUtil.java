/*
 * Provides fastjson helpers: key lookups that fall back to 0, an empty string or null when a key
 * is missing, a device and app description block for requests, and conversions from maps and JSON
 * arrays into strings and typed BaseInfo lists. It also lists installed package names.
 * addInfoToList flattens a server section into a flat list, choosing by show type whether to add
 * the section itself, its children, or new wrapper items with view type and span settings.
 */
package com.galtator.store.json;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.apkmanager.pm.util.PackageManagerHelper;
import com.dalrarel.lib.util.RefInvoke;
import com.galtator.store.App;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.bean.AlbumListInfo;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.DiscoverMetroInfo;
import com.galtator.store.bean.SubjectInfo;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.PackageUtils;
import com.galtator.store.helper.SystemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JsonUtil {
    /**
     * A null or empty string gives null instead of reaching the parser.
     */
    public static JSONObject parseJsonObject(String json) {
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json);
    }


    /**
     * Returns the value only when it is a JSONArray; a missing key or a value of another type
     * gives null. data itself must not be null.
     */
    public static JSONArray getJsonArray(JSONObject data,String key) {
        if (data.containsKey(key) && data.get(key) instanceof JSONArray) {
            return data.getJSONArray(key);
        } else {
            return null;
        }
    }


    /**
     * Lets a caller parse each array element itself and decide which parsed items are kept.
     */
    public interface InfoParser {
        public <T extends BaseInfo> boolean filterInfo(T baseInfo);

        public  <T extends BaseInfo> T parseInfo(String jsonStr);
    }

    /**
     * Builds {"baseinfo": {...}}. An exception while filling a field stops the remaining fields,
     * but the partly filled object is still returned.
     */
    public static JSONObject buildBaseInfo() {
        Context context = App.getInstance();
        JSONObject jsonObject = new JSONObject();
        JSONObject baseInfo = new JSONObject();
        try {
            baseInfo.put("channel", "appStore");
            baseInfo.put("language", CommonUtils.getLocaleName());
            baseInfo.put("model", SystemInfo.getSystemModel());
            baseInfo.put("resolution", CommonUtils.getResolution());
            baseInfo.put("appversion", CommonUtils.getAppVersionCode());
            baseInfo.put("sdk", CommonUtils.getSdkVersion());
            baseInfo.put("uid", CommonUtils.getUuid());
            // Adds the stored active time to the milliseconds since boot, then integer division by
            // 86,400,000 ms gives whole days: 0 stored plus 172,800,000 ms gives 2, and 1.9 days'
            // worth gives 1.
            long runtimeCount = (long) AppPrefs.getInstance().get("userActiveTimeCount", 0L);
            runtimeCount = runtimeCount + SystemClock.elapsedRealtime();
            // 换算为天数
            runtimeCount = runtimeCount / 86400000L;
            baseInfo.put("runtime", String.valueOf(runtimeCount));
            // Uses a fixed package name when App.getInstance() returns null.
            baseInfo.put("packageName", context != null ? context.getPackageName() : "com.galtator.store");
            baseInfo.put("net", NetworkStateHelper.getInstance().getNetworkType());
            baseInfo.put("imsi", CommonUtils.getImsi());
            baseInfo.put("imei", CommonUtils.getImei());
            baseInfo.put("androidid", CommonUtils.getAndroidId());
            baseInfo.put("local", Locale.getDefault().getCountry());
            baseInfo.put("starttimes", AppPrefs.getAppStartTimes());
            baseInfo.put("brand", CommonUtils.getBrand());
            baseInfo.put("systemVersion", SystemInfo.getSystemVersion());
        } catch (Exception e) {
        }
        jsonObject.put("baseinfo", baseInfo);
        return jsonObject;
    }

    /**
     * Returns "" for a null or empty map, or if building the JSON throws. Null or empty keys are
     * skipped, so a map holding only such keys gives "{}".
     */
    public static String mapToJsonString(Map<String, Object> map) {
        String result = "";
        if (map != null && map.size() != 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                Iterator<String> it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (!TextUtils.isEmpty(key)) {
                        jsonObject.put(key, map.get(key));
                    }
                }
                result = jsonObject.toString();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static <T extends BaseInfo> List<T> parseInfoList(JSONObject jsonData, String authoritative, Class<T> type) {
        return parseInfoListWithParser(jsonData, authoritative, type, null);
    }

    /**
     * Returns null when the key is empty or absent, and an empty list when the value is not an
     * array or has no elements. Each element string is tried with the parser first. If there is no
     * parser, or it returns null, RefInvoke calls the type's parse(Object) method on a fresh
     * instance, which needs an accessible no-argument constructor. An element that throws is
     * logged and skipped, so one bad element does not drop the rest.
     */
    public static <T extends BaseInfo> List<T> parseInfoListWithParser(JSONObject jsonData, String authoritative, Class<T> type, InfoParser parser) {
        if (TextUtils.isEmpty(authoritative)) {
            return null;
        }
        if (!jsonData.containsKey(authoritative)) {
            return null;
        }

        List<T> list = new ArrayList<>();
        JSONArray jsonArray = getJsonArray(jsonData,authoritative);
        if (null != jsonArray && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                try {
                    final String jsonStr = jsonArray.getString(i);
                    if (TextUtils.isEmpty(jsonStr)) {
                        continue;
                    }
                    T temp = (parser != null)? parser.parseInfo(jsonStr) : null;
                    if (null == temp) {
                        temp = (T) RefInvoke.invokeMethod(type, "parse", type.newInstance(), new Class[]{Object.class}, new Object[]{jsonStr});
                    }
                    // Without a parser, every parsed element is kept.
                    boolean accept = (parser != null)? parser.filterInfo(temp): true;
                    if (accept)
                        list.add(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;

    }

    /**
     * getInt, getLong and getString give 0, 0 or "" only when the key is missing; a present value
     * is converted by fastjson.
     */
    public static int getInt(JSONObject json, String key) {
        return json.containsKey(key) ? json.getIntValue(key): 0;
    }

    public static long getLong(JSONObject json, String key) {
        return json.containsKey(key) ? json.getLongValue(key): 0;
    }

    public static String getString(JSONObject json, String key) {
        return json.containsKey(key) ? json.getString(key): "";
    }

    /**
     * Parses the value's string form; a missing or empty value gives 0, and text that is not a
     * number throws NumberFormatException.
     */
    public static Float getFloat(JSONObject jsonObject, String key) {
        float k = 0;
        if (jsonObject.containsKey(key)) {
            String s = jsonObject.getString(key);
            if (s != null && !TextUtils.isEmpty(s)) {
                k = Float.parseFloat(s);
            }
        }
        return k;
    }

    public static JSONObject getJsonObject(JSONObject data, String key) {
        if (data.containsKey(key) && data.get(key) instanceof JSONObject) {
            return data.getJSONObject(key);
        } else {
            return null;
        }
    }

    /**
     * Collects package names, skipping any package for which CommonUtils.isLaunchableApp returns
     * true and keeping only those that PackageUtils.isInstalled confirms. An exception stops the
     * scan and returns the names collected so far.
     */
    public static JSONArray getInstalledPackages() {
        JSONArray jsonArray = new JSONArray();
        final Context application = App.getInstance().getApplicationContext();
        try {
            List<PackageInfo> list = PackageManagerHelper.getInstance(application).getInstalledPackages();
            String frameWorkSig = com.dalrarel.sdk.install.PackageUtils.getFrameworkSignatureMd5(application);
            for (PackageInfo packageInfo : list) {
                if (CommonUtils.isLaunchableApp(application, packageInfo, frameWorkSig)) {
                    continue;
                }
                if (PackageUtils.isInstalled(packageInfo.packageName)) {
                    jsonArray.add(packageInfo.packageName);
                }
            }
        } catch (Exception e) {
        }
        return jsonArray;
    }

    /**
     * Returns false for a show type not handled here, leaving the list unchanged; every handled
     * type returns true. Types 223 and 100 build a new item in temp and add it at the end.
     */
    public static boolean addInfoToList(List<BaseInfo> list, BaseInfo info, String jsonStr) {
        BaseInfo temp;
        // Adds info first, then the album parsed from jsonStr. The album's father id is info's
        // sId, or info's father id when sId is 0, while the album's children take info's father
        // id.
        if (info.getShowType() == 223) {
            temp = new AlbumListInfo().parse(jsonStr);
            temp.setFatherId(info.getsId() == 0 ? info.getFatherId() : info.getsId());
            if (temp.getInfoList() != null && temp.getInfoList().size() > 0) {
                for (int i = 0; i < temp.getInfoList().size(); i++) {
                    BaseInfo albumItem = temp.getInfoList().get(i);
                    albumItem.setFatherId(info.getFatherId());
                }
            }
            list.add(info);
        } else if (info.getShowType() == 222) {
            info.setItemViewType(1);
            info.setItemSpanCount(2);
            list.add(info);
            return true;
        } else if (info.getShowType() == 109) {
            List<BaseInfo> appList = info.getInfoList();
            for (BaseInfo f: appList) {
                if (f == null) {
                    continue;
                }
                f.setFatherId(info.getFatherId() != -1 ? info.getFatherId() : info.getsId());
                list.add(f);
            }
            info.setList(null);
            return true;
        } else if (info.getShowType() == 113) {
            list.add(info); //把自己也添加进来
            List<BaseInfo> appList = info.getInfoList();
            for (BaseInfo f: appList) {
                if (f == null) {
                    continue;
                }
                f.setFatherId(info.getFatherId() != -1 ? info.getFatherId() : info.getsId());
                list.add(f);
            }
            info.setList(null);
            return true;
        } else if(info.getShowType() == 112) {
            // Keeps only AppInfo children. Each is followed by its own sub-items, which get view
            // type 1, a span equal to their count and the parent app's id. info's list is not
            // cleared.
            List<BaseInfo> appList = info.getInfoList();
            for (BaseInfo f: appList) {
                if (f != null && f instanceof AppInfo) {
                    f.setFatherId(info.getFatherId() != -1 ? info.getFatherId() : info.getsId());
                    list.add(f);
                    List<BaseInfo> comms = f.getInfoList();
                    if (comms != null && comms.size() > 0) {
                        for (BaseInfo c: comms) {
                            if (c == null) {
                                continue;
                            }
                            c.setFatherId(info.getsId());
                            c.setItemViewType(1);
                            c.setItemSpanCount(comms.size());
                            c.setComTargetAppId(f.getAppId());
                            list.add(c);
                        }
                    }
                }
            }
            return true;
        } else if(info.getShowType() == 107) {
            List<BaseInfo> comms = info.getInfoList();
            // The span counts null entries too: four children with one null add three items, each
            // with span 4.
            int itemSpanCount = comms.size();
            for (BaseInfo c: comms) {
                if (c == null) {
                    continue;
                }
                c.setFatherId(info.getsId());
                c.setItemViewType(1);
                c.setItemSpanCount(itemSpanCount);
                list.add(c);
            }
            info.setList(null);
            return true;
        } else if(info.getShowType() == 105) {
            //有且只能有3个数据
            List<BaseInfo> bestList = info.getInfoList();
            // Any size other than exactly 3 adds nothing but still returns true. Otherwise the
            // first item becomes a card with span -3, and the other two are wrapped in
            // SubjectInfo(315) with span -4.
            if (bestList.size() == 3) {
                BaseInfo baseInfo = bestList.get(0); //card数据
                baseInfo.setItemViewType(1);
                baseInfo.setItemSpanCount(-3);
                baseInfo.setFatherId(info.getsId());
                list.add(baseInfo);
                SubjectInfo subList = new SubjectInfo(315);
                baseInfo.setFatherId(info.getsId());
                // subList is a view of bestList, so set(i, f) writes the same element back in
                // place.
                List<BaseInfo> listApp = bestList.subList(1, bestList.size());
                for (int i = 0; i < listApp.size(); i++) {
                    BaseInfo f = listApp.get(i);
                    f.setFatherId(info.getsId());
                    listApp.set(i,f);
                    subList.setList(listApp);
                }
                subList.setItemViewType(1);
                subList.setItemSpanCount(-4);
                list.add(subList);

            }
            return true;
        } else if(info.getShowType() == 100) {
            List<BaseInfo> subTypeBig = new ArrayList<>(); //第一种子类型
            List<BaseInfo> subTypeSmall = new ArrayList<>(); //第二种子类型
            List<BaseInfo> list2 = info.getInfoList(); //该数据用来显示metro效果真实数据
            if (list2 != null && list2.size() > 0) {
                for (BaseInfo b: list2) {
                    b.setFatherId(info.getsId());
                    // Type 201 gets view type 1 and span 2, then falls through to join the 200
                    // items in the big group. 202 items form the small group, and other types are
                    // dropped.
                    switch (b.getShowType()) {
                        case 201:
                            b.setItemViewType(1); //普通的item
                            b.setItemSpanCount(2);
                        case 200:
                            subTypeBig.add(b);
                            break;
                        case 202:
                            subTypeSmall.add(b);
                            break;
                    }
                }
            }
            // Both metro wrappers are created even when their groups are empty. The big one (span
            // -1) is added here, and the small one (span -2) is added at the end through temp.
            DiscoverMetroInfo dmti = new DiscoverMetroInfo();
            dmti.setFatherId(info.getsId());
            dmti.setItemViewType(1);
            dmti.setItemSpanCount(-1);
            dmti.setList(subTypeBig);
            list.add(dmti);
            dmti = new DiscoverMetroInfo();
            dmti.setFatherId(info.getsId());
            dmti.setItemViewType(1);
            dmti.setItemSpanCount(-2);
            dmti.setList(subTypeSmall);
            temp = dmti;
        } else if (info.getShowType() == 111) {
            list.add(info);
            return true;
        } else {
            return false;
        }
        list.add(temp);
        return true;
    }
}
