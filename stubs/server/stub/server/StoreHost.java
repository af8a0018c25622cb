// A stand-in for the store's servers (test-side code): answers every store.example endpoint that
// StoreApi calls, and account.example, from the catalogue stubs/data/store.json. Lists are paged,
// search works on the names, and comments, feedback, gift codes and reports are kept in memory.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StoreHost {
    static final String BASE = "http://store.example/";
    private static final int PAGE_SIZE = 10;
    private static final String[] TEXT_KEYS = {"word", "name", "comment", "content", "contact"};

    private final StubServer server;
    private final JSONObject catalogue;
    private final Map<Long, JSONObject> apps = new LinkedHashMap<>();
    private final List<JSONObject> comments = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> statistics = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> accountLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<Long, Deque<String>> giftStock = new HashMap<>();
    private final Map<String, String> receivedGifts = new HashMap<>();
    private final long startTime = System.currentTimeMillis();
    private int tabPageId;

    StoreHost(StubServer server, JSONObject catalogue) {
        this.server = server;
        this.catalogue = catalogue;
        for (Object o : catalogue.getJSONArray("apps")) {
            apps.put(((JSONObject) o).getLongValue("id"), (JSONObject) o);
        }
        for (Object o : catalogue.getJSONArray("comments")) {
            comments.add(0, (JSONObject) o);
        }
        for (Object o : catalogue.getJSONArray("gifts")) {
            JSONObject g = (JSONObject) o;
            giftStock.put(g.getLongValue("id"), new ArrayDeque<>(g.getJSONArray("codes").toJavaList(String.class)));
        }
        tabPageId = catalogue.getJSONArray("tabs").getJSONObject(0).getIntValue("tabPageId");
    }

    /** Chooses which of the catalogue's extra tabs getTab answers (206 web, 207, 204 or 205). */
    public void setTab(int tabPageId) {
        this.tabPageId = tabPageId;
    }

    public List<JSONObject> getComments(long appId) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (comments) {
            for (JSONObject c : comments) {
                if (c.getLongValue("appId") == appId) list.add(c);
            }
        }
        return list;
    }

    /** Feedback received, each {"content", "contact"} decoded. */
    public List<JSONObject> getFeedback() {
        return feedback;
    }

    /** addAppStatistics and addUuid requests, each with its "path". */
    public List<JSONObject> getStatistics() {
        return statistics;
    }

    /** Bodies posted to account.example. */
    public List<JSONObject> getAccountLogs() {
        return accountLogs;
    }

    /** Codes still in stock for a gift. */
    public synchronized int giftCodesLeft(long giftId) {
        Deque<String> stock = giftStock.get(giftId);
        return stock == null ? 0 : stock.size();
    }

    JSONObject answer(String host, String path, JSONObject req) {
        if (host.equals("account.example")) {
            if (!path.equals("/account/ad/download/logs")) return null;
            accountLogs.add(req);
            return ok(null);
        }
        long appId = req.getLongValue("appId");
        int pi = req.getIntValue("pi");
        JSONObject reply = new JSONObject(true);
        switch (path) {
            case "/game_center/screen/getFirstScreen":
                return ok(ref(catalogue.getJSONObject("firstScreen")));
            case "/game_center/subject/getTab":
                return ok(tab());
            case "/game_center/search/getSearchRollWord":
                reply.put("words", catalogue.getJSONArray("rollWords"));
                return ok(reply);
            case "/game_center/subject/getQualityPage": {
                List<Object> containers = StubServer.page(catalogue.getJSONArray("quality"), pi, catalogue.getIntValue("qualityPageSize"), reply);
                JSONArray eles = new JSONArray();
                for (Object c : containers) eles.add(container((JSONObject) c));
                reply.put("eles", eles);
                return ok(reply);
            }
            case "/game_center/subject/getQualityPageTitle":
                return ok(ref(catalogue.getJSONObject("qualityTitle")));
            case "/game_center/rank/getRankTitle": {
                JSONObject rank = catalogue.getJSONObject("rank");
                reply.put("id", rank.getLongValue("id"));
                reply.put("name", rank.getString("name"));
                reply.put("shortDesc", rank.getString("shortDesc"));
                reply.put("imgUrl", url(rank.getString("imgUrl")));
                List<Object> top = ranked();
                // The client's crowned slots run runner-up, champion, third from left to right.
                reply.put("apps", Arrays.asList(top.get(1), top.get(0), top.get(2)));
                return ok(reply);
            }
            case "/game_center/rank/getRank": {
                // The list continues below the crowned header: it leaves out getRankTitle's top three.
                List<Object> ranked = ranked();
                reply.put("apps", StubServer.page(ranked.subList(3, ranked.size()), pi, PAGE_SIZE, reply));
                return ok(reply);
            }
            case "/game_center/category/getAllCategory": {
                JSONArray cs = new JSONArray();
                for (Object o : catalogue.getJSONArray("categories")) {
                    JSONObject c = (JSONObject) o;
                    if (String.valueOf(c.getIntValue("type")).equals(req.getString("type"))) cs.add(category(c.getLongValue("id")));
                }
                reply.put("cs", StubServer.page(cs, 1, Math.max(cs.size(), 1), reply));
                return ok(reply);
            }
            case "/game_center/category/getAppsByCid":
                reply.put("apps", StubServer.page(appsOfCategory(req.getLongValue("cId")), pi, PAGE_SIZE, reply));
                return ok(reply);
            case "/game_center/subject/getSubject": {
                JSONObject subject = find("subjects", req.getLongValue("subId"));
                if (subject == null) return status(0);
                reply.put("id", subject.getLongValue("id"));
                reply.put("name", subject.getString("name"));
                reply.put("eles", StubServer.page(subjectItems(subject), pi, PAGE_SIZE, reply));
                return ok(reply);
            }
            case "/game_center/subject/getDiscoveryPage":
                reply.put("showType", 228);
                reply.put("eles", StubServer.page(refs(catalogue.getJSONArray("discovery")), pi, PAGE_SIZE, reply));
                return ok(reply);
            case "/game_center/subject/getSearchSubject": {
                List<Object> hot = new ArrayList<>();
                for (Object id : catalogue.getJSONArray("searchSubject")) hot.add(app(((Number) id).longValue()));
                reply.put("eles", StubServer.page(hot, 1, hot.size(), reply));
                return ok(reply);
            }
            case "/game_center/search/getSearchResult":
                reply.put("apps", StubServer.page(search(text(req, "word")), pi, PAGE_SIZE, reply));
                return ok(reply);
            case "/game_center/search/getSuggestWord": {
                List<Object> found = search(text(req, "word"));
                JSONArray words = new JSONArray();
                for (Object o : found) words.add(((JSONObject) o).getString("name"));
                reply.put("eles", StubServer.page(found, 1, 3, reply));
                reply.put("words", words);
                return ok(reply);
            }
            case "/game_center/app/getApp":
            case "/game_center/app/getShortApp":
                return apps.containsKey(appId) ? ok(app(appId)) : status(0);
            case "/game_center/app/getAppImg":
                return apps.containsKey(appId) ? ok(images(appId)) : status(0);
            case "/game_center/app/getRecommendApps": {
                JSONArray list = new JSONArray();
                for (Object id : catalogue.getJSONArray("recommend")) list.add(app(((Number) id).longValue()));
                reply.put("apps", list);
                return ok(reply);
            }
            case "/game_center/comment/getComments":
                reply.put("comments", StubServer.page(new ArrayList<Object>(getComments(appId)), pi, PAGE_SIZE, reply));
                return ok(reply);
            case "/game_center/comment/addComment": {
                String comment = text(req, "comment");
                if (!apps.containsKey(appId) || comment.trim().isEmpty()) return status(0);
                JSONObject c = new JSONObject(true);
                c.put("appId", appId);
                c.put("name", text(req, "name"));
                c.put("comment", comment);
                c.put("star", req.getIntValue("star"));
                c.put("createTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                comments.add(0, c);
                return status(1);
            }
            case "/game_center/gift/getGifts": {
                List<Object> list = new ArrayList<>();
                for (Object o : catalogue.getJSONArray("gifts")) {
                    if (((JSONObject) o).getLongValue("appId") == appId) list.add(gift((JSONObject) o));
                }
                reply.put("gifts", StubServer.page(list, 1, Math.max(list.size(), 1), reply));
                return ok(reply);
            }
            case "/game_center/gift/receiveGift":
                return receiveGift(req.getLongValue("giftId"), device(req));
            case "/game_center/htmlpage/getHtmls": {
                List<Object> list = new ArrayList<>();
                for (Object o : catalogue.getJSONArray("htmls")) {
                    JSONObject h = (JSONObject) o;
                    if (h.getLongValue("appId") == appId && h.getIntValue("type") == req.getIntValue("type")) list.add(html(h));
                }
                reply.put("htmls", StubServer.page(list, pi, PAGE_SIZE, reply));
                return ok(reply);
            }
            case "/game_center/htmlpage/getUnionHtmls": {
                JSONArray strategies = new JSONArray();
                JSONArray activities = new JSONArray();
                for (Object o : catalogue.getJSONArray("htmls")) {
                    JSONObject h = (JSONObject) o;
                    if (h.getLongValue("appId") == appId) (h.getIntValue("type") == 2 ? strategies : activities).add(html(h));
                }
                reply.put("strPages", strategies);
                reply.put("actPages", activities);
                StubServer.page(new ArrayList<Object>(), 1, PAGE_SIZE, reply);
                reply.put("totalNum", strategies.size() + activities.size());
                return ok(reply);
            }
            case "/game_center/comment/addFeedback": {
                String content = text(req, "content");
                if (content.trim().isEmpty()) return status(0);
                JSONObject f = new JSONObject(true);
                f.put("content", content);
                f.put("contact", text(req, "contact"));
                feedback.add(f);
                return status(1);
            }
            case "/game_center/package/getPkg": {
                JSONObject store = catalogue.getJSONObject("store");
                int installed = req.getJSONObject("baseinfo") == null ? 0 : req.getJSONObject("baseinfo").getIntValue("appversion");
                if (store.getIntValue("version") <= installed) return status(0);
                return ok(appJson(store, null));
            }
            case "/game_center/package/updateApps":
                return updates(req.getJSONArray("pkgNames"));
            case "/game_center/switch/getSwitchs":
                reply.put("switchs", catalogue.getJSONArray("switchs"));
                return ok(reply);
            case "/game_center_statistics/appStatistics/addAppStatistics":
            case "/game_center_statistics/appUuid/addUuid":
                req.put("path", path);
                statistics.add(req);
                return status(1);
            default:
                return null;
        }
    }

    private static JSONObject ok(Object data) {
        JSONObject reply = status(1);
        reply.put("data", data);
        return reply;
    }

    private static JSONObject status(int status) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        return reply;
    }

    private static final Pattern TEXT = Pattern.compile("%22(" + String.join("|", TEXT_KEYS) + ")%22:%22(.*?)%22(?=,|%7D$|\\}$)");

    /**
     * The ?data= JSON as the client sends it: the JSON itself percent-encoded once, and the text
     * values URL-encoded before that (a '+' there is a space, "%2B" a plus). Those values are cut
     * out raw and decoded once, so that neither decoding spoils the other.
     */
    static JSONObject parseData(String raw) {
        Map<String, String> texts = new HashMap<>();
        StringBuilder rest = new StringBuilder();
        Matcher m = TEXT.matcher(raw);
        int last = 0;
        while (m.find()) {
            rest.append(raw, last, m.start()).append("%22").append(m.group(1)).append("%22:%22%22");
            texts.put(m.group(1), urlDecode(m.group(2)));
            last = m.end();
        }
        String json = StubServer.percentDecode(rest.append(raw.substring(last)).toString());
        JSONObject req = json.isEmpty() || json.equals("null") ? new JSONObject() : JSON.parseObject(json);
        for (String key : TEXT_KEYS) {
            if (texts.containsKey(key)) req.put(key, texts.get(key));
            else if (req.get(key) instanceof String) req.put(key, urlDecode(req.getString(key)));
        }
        return req;
    }

    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static String text(JSONObject req, String key) {
        String value = req.getString(key);
        return value == null ? "" : value;
    }

    private static String device(JSONObject req) {
        JSONObject base = req.getJSONObject("baseinfo");
        if (base == null) return "";
        return base.getString("uid") + "/" + base.getString("imei") + "/" + base.getString("androidid");
    }

    static String url(String name) {
        return name == null || name.startsWith("http") ? name : BASE + (name.startsWith("html/") ? "" : "files/") + name;
    }

    private JSONObject find(String list, long id) {
        for (Object o : catalogue.getJSONArray(list)) {
            if (((JSONObject) o).getLongValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    JSONObject app(long id) {
        return appJson(apps.get(id), null);
    }

    JSONObject catalogueApp(long id) {
        return apps.get(id);
    }

    /** An app as AppInfo and GradeInfo read it; size and crc come from its APK file. */
    private JSONObject appJson(JSONObject a, Integer showType) {
        if (a == null) return null;
        JSONObject o = new JSONObject(true);
        long id = a.getLongValue("id");
        o.put("id", id);
        o.put("appId", id);
        o.put("openType", 2);
        o.put("showType", showType == null ? 0 : showType);
        for (String key : new String[]{"name", "packageName", "version", "versionName", "shortDesc", "detailDesc", "creator",
                "language", "tag", "word", "imgType", "starUserNum", "starNum", "download", "newHot", "quality", "profit"}) {
            if (a.containsKey(key)) o.put(key, a.get(key));
        }
        o.put("imgUrl", url(a.getString("imgUrl")));
        o.put("bannerImg", url(a.getString("bannerImg")));
        String apk = a.getString("packageName") + ".apk";
        o.put("downloadUrl", BASE + "files/" + apk);
        o.put("size", server.file(apk).length());
        String crc = signatureCrc(server.file(apk));
        if (crc != null) o.put("crc", crc);
        JSONArray cids = a.getJSONArray("cids");
        if (cids != null && !cids.isEmpty()) {
            o.put("classId", cids.getLongValue(0));
            JSONObject c = categoryNode(cids.getLongValue(0));
            o.put("className", c == null ? "" : c.getString("name"));
        }
        o.put("safeTag", "Checked");
        int gifts = count("gifts", id, -1);
        o.put("giftNum", gifts);
        o.put("hasGift", gifts > 0 ? 1 : 0);
        o.put("hasHtml", count("htmls", id, -1) > 0 ? 1 : 0);
        return o;
    }

    /** The CRC the client checks a download against: that of the APK's signature file, if any. */
    private static String signatureCrc(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (!e.isDirectory() && e.getName().contains("META-INF") && e.getName().contains(".SF")) {
                    return Long.toHexString(e.getCrc());
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private int count(String list, long appId, int type) {
        int n = 0;
        for (Object o : catalogue.getJSONArray(list)) {
            JSONObject x = (JSONObject) o;
            if (x.getLongValue("appId") == appId && (type < 0 || x.getIntValue("type") == type)) n++;
        }
        return n;
    }

    private JSONObject subject(long id) {
        JSONObject s = find("subjects", id);
        if (s == null) return null;
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("openType", s.getIntValue("openType"));
        o.put("showType", 0);
        o.put("name", s.getString("name"));
        o.put("imgUrl", url(s.getString("imgUrl")));
        o.put("bannerImg", url(s.getString("imgUrl")));
        o.put("shortDesc", s.getString("shortDesc"));
        o.put("browTimes", s.getLongValue("browTimes"));
        List<Object> items = subjectItems(s);
        o.put("eles", items.subList(0, Math.min(4, items.size())));
        return o;
    }

    /** A subject's entries: its apps and other entries, or for the gift subject each app that has gifts (show type 222). */
    private List<Object> subjectItems(JSONObject s) {
        List<Object> list = new ArrayList<>();
        if (s.getBooleanValue("gifts")) {
            for (JSONObject a : apps.values()) {
                int gifts = count("gifts", a.getLongValue("id"), -1);
                if (gifts == 0) continue;
                JSONObject o = appJson(a, 222);
                o.put("openType", 7);
                list.add(o);
            }
        } else {
            for (Object id : s.getJSONArray("apps")) list.add(app(((Number) id).longValue()));
            if (s.containsKey("eles")) list.addAll(refs(s.getJSONArray("eles")));
        }
        return list;
    }

    private JSONObject html(JSONObject h) {
        JSONObject o = new JSONObject(true);
        o.put("id", h.getLongValue("id"));
        o.put("appId", h.getLongValue("appId"));
        o.put("openType", 5);
        o.put("type", h.getIntValue("type"));
        o.put("name", h.getString("name"));
        o.put("shortDesc", h.getString("shortDesc"));
        o.put("imgUrl", url(h.getString("imgUrl")));
        o.put("createTime", h.getString("createTime"));
        o.put("address", BASE + "html/" + h.getLongValue("id") + ".html");
        o.put("targetBrowser", "0");
        return o;
    }

    private JSONObject video(JSONObject v) {
        JSONObject o = new JSONObject(true);
        o.put("id", v.getLongValue("id"));
        o.put("appId", v.getLongValue("appId"));
        o.put("openType", 3);
        o.put("type", 3);
        o.put("name", v.getString("name"));
        o.put("imgUrl", url(v.getString("imgUrl")));
        o.put("address", url(v.getString("file")));
        JSONObject a = apps.get(v.getLongValue("appId"));
        o.put("shortDesc", a == null ? "" : a.getString("name"));
        return o;
    }

    private JSONObject categoryNode(long id) {
        for (Object o : catalogue.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            if (c.getLongValue("id") == id) return c;
            for (Object sub : c.getJSONArray("cs")) {
                if (((JSONObject) sub).getLongValue("id") == id) return (JSONObject) sub;
            }
        }
        return null;
    }

    private JSONObject category(long id) {
        JSONObject c = categoryNode(id);
        if (c == null) return null;
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("openType", 6);
        o.put("name", c.getString("name"));
        o.put("imgUrl", url(c.getString("imgUrl")));
        o.put("color", c.getIntValue("color"));
        JSONArray cs = new JSONArray();
        if (c.containsKey("cs")) {
            for (Object sub : c.getJSONArray("cs")) cs.add(category(((JSONObject) sub).getLongValue("id")));
        }
        o.put("cs", cs);
        return o;
    }

    /** Apps of a category; a top category holds the apps of its sub-categories. */
    private List<Object> appsOfCategory(long cid) {
        JSONObject node = categoryNode(cid);
        List<Long> ids = new ArrayList<>();
        ids.add(cid);
        if (node != null && node.containsKey("cs")) {
            for (Object sub : node.getJSONArray("cs")) ids.add(((JSONObject) sub).getLongValue("id"));
        }
        List<Object> list = new ArrayList<>();
        for (JSONObject a : apps.values()) {
            for (Object c : a.getJSONArray("cids")) {
                if (ids.contains(((Number) c).longValue())) {
                    list.add(app(a.getLongValue("id")));
                    break;
                }
            }
        }
        return list;
    }

    /** Apps by download count, most first, each with its "rank". */
    private List<Object> ranked() {
        List<JSONObject> sorted = new ArrayList<>(apps.values());
        Collections.sort(sorted, (x, y) -> Long.compare(y.getLongValue("downCount"), x.getLongValue("downCount")));
        List<Object> list = new ArrayList<>();
        for (JSONObject a : sorted) {
            JSONObject o = app(a.getLongValue("id"));
            o.put("rank", list.size() + 1);
            list.add(o);
        }
        return list;
    }

    /** Apps whose name contains the keyword, ignoring case. */
    private List<Object> search(String word) {
        List<Object> list = new ArrayList<>();
        String key = word.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) return list;
        for (JSONObject a : apps.values()) {
            if (a.getString("name").toLowerCase(Locale.ROOT).contains(key)) list.add(app(a.getLongValue("id")));
        }
        return list;
    }

    private JSONObject images(long appId) {
        JSONObject a = apps.get(appId);
        JSONObject o = new JSONObject(true);
        JSONArray imgs = new JSONArray();
        for (Object shot : a.getJSONArray("shots")) {
            JSONObject img = new JSONObject(true);
            img.put("imgUrl", url((String) shot));
            img.put("bigImgUrl", url((String) shot));
            imgs.add(img);
        }
        o.put("imgUrl", imgs.getJSONObject(0).getString("imgUrl"));
        o.put("bigImgUrl", imgs.getJSONObject(0).getString("bigImgUrl"));
        o.put("imgs", imgs);
        JSONArray videos = new JSONArray();
        for (Object v : catalogue.getJSONArray("videos")) {
            if (((JSONObject) v).getLongValue("appId") == appId) videos.add(video((JSONObject) v));
        }
        o.put("htmls", videos);
        return o;
    }

    private synchronized JSONObject gift(JSONObject g) {
        JSONObject a = apps.get(g.getLongValue("appId"));
        JSONObject o = new JSONObject(true);
        o.put("id", g.getLongValue("id"));
        o.put("appId", g.getLongValue("appId"));
        o.put("openType", 7);
        o.put("name", g.getString("name"));
        o.put("shortDesc", g.getString("shortDesc"));
        o.put("detailDesc", g.getString("shortDesc"));
        o.put("imgUrl", url(a.getString("imgUrl")));
        o.put("packageName", a.getString("packageName"));
        o.put("expireDate", startTime + g.getLongValue("expireDays") * 86400000L);
        o.put("totalDate", g.getString("totalDate"));
        o.put("num", giftCodesLeft(g.getLongValue("id")));
        return o;
    }

    /** Hands out one code per device: 30 none left, 31 expired, 32 already received. */
    private synchronized JSONObject receiveGift(long giftId, String device) {
        JSONObject g = find("gifts", giftId);
        if (g == null) return status(0);
        String key = giftId + "|" + device;
        if (receivedGifts.containsKey(key)) return status(32);
        if (g.getLongValue("expireDays") < 0) return status(31);
        Deque<String> stock = giftStock.get(giftId);
        if (stock.isEmpty()) return status(30);
        String code = stock.poll();
        receivedGifts.put(key, code);
        JSONObject data = new JSONObject(true);
        data.put("giftCode", code);
        data.put("imgUrl", url(apps.get(g.getLongValue("appId")).getString("imgUrl")));
        return ok(data);
    }

    /** The catalogue's version of each sent package that it holds; the client keeps the newer ones. */
    private JSONObject updates(JSONArray sent) {
        JSONArray data = new JSONArray();
        if (sent != null) {
            for (Object s : sent) {
                String pkg = s instanceof JSONObject ? ((JSONObject) s).getString("packageName") : String.valueOf(s);
                int version = s instanceof JSONObject ? ((JSONObject) s).getIntValue("versionCode") : -1;
                for (JSONObject a : apps.values()) {
                    if (a.getString("packageName").equals(pkg) && a.getIntValue("version") > version) {
                        JSONObject o = app(a.getLongValue("id"));
                        o.put("auto", 0);
                        data.add(o);
                    }
                }
            }
        }
        JSONObject reply = status(1);
        reply.put("data", data);
        return reply;
    }

    private JSONObject tab() {
        for (Object o : catalogue.getJSONArray("tabs")) {
            JSONObject t = (JSONObject) o;
            if (t.getIntValue("tabPageId") != tabPageId) continue;
            JSONObject tab = new JSONObject(true);
            tab.put("id", tabPageId);
            tab.put("openType", -1);
            tab.put("name", t.getString("name"));
            tab.put("tabPageId", tabPageId);
            tab.put("tabPageIndex", t.getIntValue("tabPageIndex"));
            if (t.containsKey("address")) tab.put("address", url(t.getString("address")));
            return tab;
        }
        return null;
    }

    /** A quality-page container with its entries; the apps of a 112 container carry their parts. */
    private JSONObject container(JSONObject c) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.getLongValue("id"));
        o.put("openType", c.getIntValue("openType"));
        o.put("showType", c.getIntValue("showType"));
        o.put("name", c.getString("name"));
        if (c.containsKey("imgUrl")) o.put("imgUrl", url(c.getString("imgUrl")));
        List<Object> eles = refs(c.getJSONArray("eles"));
        if (c.getIntValue("showType") == 112) {
            for (Object e : eles) ((JSONObject) e).put("contents", components(((JSONObject) e).getLongValue("appId")));
        }
        o.put("eles", eles);
        return o;
    }

    /** An app's activity (1), strategy (2) and gift (4) parts with their counts. */
    private JSONArray components(long appId) {
        JSONArray list = new JSONArray();
        String[] names = {"Events", "Guides", "Gifts"};
        int[] types = {1, 2, 4};
        for (int i = 0; i < types.length; i++) {
            int n = types[i] == 4 ? count("gifts", appId, -1) : count("htmls", appId, types[i]);
            if (n == 0) continue;
            JSONObject o = new JSONObject(true);
            o.put("id", appId * 10 + types[i]);
            o.put("appId", appId);
            o.put("name", names[i]);
            o.put("type", types[i]);
            o.put("num", n);
            list.add(o);
        }
        return list;
    }

    private List<Object> refs(JSONArray list) {
        List<Object> out = new ArrayList<>();
        for (Object r : list) {
            JSONObject o = ref((JSONObject) r);
            if (o != null) out.add(o);
        }
        return out;
    }

    /** Expands {"ref": kind, "id": ...} from the catalogue into the item the client parses. */
    private JSONObject ref(JSONObject r) {
        long id = r.getLongValue("id");
        JSONObject o;
        switch (r.getString("ref")) {
            case "app":
                o = app(id);
                break;
            case "subject":
                o = subject(id);
                break;
            case "html":
                o = find("htmls", id) == null ? null : html(find("htmls", id));
                break;
            case "video":
                o = find("videos", id) == null ? null : video(find("videos", id));
                break;
            case "category":
                o = category(id);
                break;
            default:
                o = null;
        }
        if (o == null) return null;
        if (r.containsKey("showType")) o.put("showType", r.getIntValue("showType"));
        if (r.containsKey("imgUrl")) o.put("imgUrl", url(r.getString("imgUrl")));
        if (r.containsKey("eles")) o.put("eles", refs(r.getJSONArray("eles")));
        return o;
    }

    /** The web page of an html entry ("604.html"), or null. */
    String htmlPage(String name) {
        JSONObject h = null;
        try {
            h = find("htmls", Long.parseLong(name.replace(".html", "")));
        } catch (NumberFormatException ignored) {
        }
        if (h == null) return null;
        JSONObject a = app(h.getLongValue("appId"));
        // A page about an app offers it through the page's script bridge (MWebView's "MJSInerface").
        String buttons = a == null ? "" : String.format("<p><button onclick=\"MJSInerface.downloadApp(%d,'%s','%s','%s','%s')\">Download</button>"
                        + " <button onclick=\"MJSInerface.openApp(%d,'%s','%s')\">Open</button></p>", a.getLongValue("id"),
                a.getString("packageName"), a.getString("downloadUrl"), a.getString("name"), a.getString("imgUrl"),
                a.getLongValue("id"), a.getString("packageName"), a.getString("name"));
        return "<html><head><meta charset=\"utf-8\"><title>" + h.getString("name") + "</title></head><body><h1>"
                + h.getString("name") + "</h1><p>" + h.getString("shortDesc") + "</p><p>" + h.getString("body")
                + "</p><p>" + h.getString("createTime") + "</p>" + buttons + "</body></html>";
    }
}
