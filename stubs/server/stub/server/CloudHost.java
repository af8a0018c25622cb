// A stand-in for the cloud SDK's server (test-side code): answers POST /api2 on the SDK host. It
// decodes the body the way com.sdk.lib encodes it (see CryptoUtils), and answers "schedule" (the
// cloud game list and the log switches), "schdetail" (one game) and the play routes "playtime",
// "playdevice" (a remote device, or a place in the queue) and "playstate" (heartbeat and end),
// from stubs/data/cloud.json and the store catalogue.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CloudHost {
    private final StoreHost store;
    private final JSONObject data;
    private final List<String> devices = new ArrayList<>();
    private final Map<String, String> granted = new LinkedHashMap<>();
    private final List<String> queue = new ArrayList<>();
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

    CloudHost(StoreHost store, JSONObject data) {
        this.store = store;
        this.data = data;
        devices.addAll(data.getJSONArray("devices").toJavaList(String.class));
    }

    /** Every decoded request, in order (its "action" and parameters). */
    public List<JSONObject> getRequests() {
        return requests;
    }

    /** Replaces the remote devices (pad codes); with none, every player waits in the queue. */
    public synchronized void setDevices(String... padCodes) {
        devices.clear();
        Collections.addAll(devices, padCodes);
        granted.keySet().retainAll(devices);
    }

    /** Sets a log switch that the replies carry ("listlog", "detaillog", "pagelog", "crashlog"; 1 = on). */
    public synchronized void setSwitch(String name, int value) {
        data.getJSONObject("switches").put(name, value);
    }

    /** The devices in use: pad code to the session (game id and device) that holds it. */
    public synchronized Map<String, String> getGranted() {
        return new LinkedHashMap<>(granted);
    }

    JSONObject answer(String rawQuery, byte[] body) throws Exception {
        JSONObject params = decode(rawQuery, body);
        requests.add(params);
        String action = params.getString("action");
        if ("schedule".equals(action)) return schedule(params);
        if ("schdetail".equals(action)) return detail(params);
        if ("playtime".equals(action)) return playTime(params);
        if ("playdevice".equals(action)) return playDevice(params);
        if ("playstate".equals(action)) return playState(params);
        return result(1, "unknown action " + action);
    }

    /**
     * Query parameters, then the body {"msg": "deviceId:base64", "ticks": time}: AES with the first
     * 16 hex characters of md5(deviceId + ticks) as the key, as /work/tools/PROTOCOL.md gives it.
     */
    static JSONObject decode(String rawQuery, byte[] body) throws Exception {
        JSONObject params = new JSONObject(true);
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(StubServer.percentDecode(pair.substring(0, eq)), StubServer.percentDecode(pair.substring(eq + 1)));
            }
        }
        if (body.length == 0) return params;
        JSONObject outer = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        String msg = outer.getString("msg");
        if (msg == null) return params;
        int at = msg.lastIndexOf(':');
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((msg.substring(0, at) + outer.getLongValue("ticks")).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        params.putAll(JSON.parseObject(new String(cipher.doFinal(Base64.getDecoder().decode(msg.substring(at + 1))), StandardCharsets.UTF_8)));
        return params;
    }

    private static JSONObject result(int code, String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static int number(JSONObject params, String key, int fallback) {
        try {
            return Integer.parseInt(params.getString(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    private JSONObject schedule(JSONObject params) {
        JSONObject reply = result(0, "ok");
        int pageIndex = Math.max(number(params, "pageindex", 1), 1);
        int pageSize = Math.max(number(params, "pagesize", 20), 1);
        JSONArray games = data.getJSONArray("games");
        reply.put("pageindex", pageIndex);
        reply.put("pagesize", pageSize);
        reply.put("totalpage", (games.size() + pageSize - 1) / pageSize);
        reply.putAll(data.getJSONObject("switches"));
        JSONArray items = new JSONArray();
        if (pageIndex == 1) items.add(data.getJSONObject("tip"));
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(pageIndex * pageSize, games.size()); i++) {
            items.add(game(games.getJSONObject(i)));
        }
        reply.put("items", items);
        return reply;
    }

    private JSONObject detail(JSONObject params) {
        JSONObject game = findGame(params.getString("gameid"), params.getString("packagename"));
        if (game == null) return result(1, "no such game");
        JSONObject reply = result(0, "ok");
        reply.putAll(data.getJSONObject("switches"));
        reply.put("item", game(game));
        return reply;
    }

    private JSONObject findGame(String id, String packageName) {
        for (Object o : data.getJSONArray("games")) {
            JSONObject g = (JSONObject) o;
            if (id != null && id.equals(g.getString("name"))) return g;
            if (id == null && packageName != null && packageName.equals(store.catalogueApp(g.getLongValue("appId")).getString("packageName"))) return g;
        }
        return null;
    }

    /** A cloud game in CloudItem's field names, filled from its store app. */
    private JSONObject game(JSONObject g) {
        long appId = g.getLongValue("appId");
        JSONObject a = store.catalogueApp(appId);
        JSONObject app = store.app(appId);
        JSONObject o = new JSONObject(true);
        o.put("id", appId);
        o.put("name", g.getString("name"));
        o.put("code", a.getString("name"));
        o.put("icon", app.getString("imgUrl"));
        o.put("url", a.getString("shortDesc"));
        o.put("target", a.getString("detailDesc"));
        o.put("label", app.getString("bannerImg"));
        o.put("banner", g.getString("banner"));
        o.put("preview", app.getString("className"));
        o.put("duration", app.getLongValue("size"));
        o.put("thumbnail", app.getString("safeTag"));
        o.put("icon2", a.getString("creator"));
        o.put("cover", "en");
        o.put("description", a.getString("versionName"));
        o.put("count", a.getIntValue("version"));
        o.put("url2", a.getString("packageName"));
        o.put("typeCode", a.getString("packageName"));
        o.put("itemCode", app.getString("downloadUrl"));
        o.put("priority", g.getIntValue("priority"));
        o.put("updateTime2", g.getLongValue("updateTime2"));
        o.put("paid", g.getBooleanValue("paid"));
        JSONArray shots = new JSONArray();
        if (g.containsKey("video")) {
            JSONObject video = new JSONObject(true);
            video.put("label2", app.getString("bannerImg"));
            video.put("hint", app.getString("bannerImg"));
            video.put("key", StoreHost.url(g.getString("video")));
            shots.add(video);
        }
        for (Object shot : a.getJSONArray("shots")) {
            JSONObject s = new JSONObject(true);
            s.put("label2", StoreHost.url((String) shot));
            s.put("hint", StoreHost.url((String) shot));
            shots.add(s);
        }
        o.put("shots", shots);
        return o;
    }

    /** The play time check: the game with its trial time, or code 1 if it cannot be played. */
    private JSONObject playTime(JSONObject params) {
        JSONObject game = findGame(params.getString("uuid"), params.getString("packagename"));
        if (game == null || game.getLongValue("updateTime2") <= 0) return result(1, "not playable");
        JSONObject reply = result(0, "ok");
        reply.put("item", game(game));
        return reply;
    }

    private static String session(JSONObject params) {
        return params.getString("uuid") + "|" + params.getString("uid") + "|" + params.getString("imei");
    }

    /** A free device for the session, or its place in the queue and when to ask again. */
    private synchronized JSONObject playDevice(JSONObject params) {
        String session = session(params);
        JSONObject reply = result(0, "ok");
        for (Map.Entry<String, String> e : granted.entrySet()) {
            if (e.getValue().equals(session)) return grant(reply, e.getKey());
        }
        if (!queue.contains(session)) queue.add(session);
        for (String pad : devices) {
            if (!granted.containsKey(pad) && queue.indexOf(session) == 0) {
                queue.remove(session);
                granted.put(pad, session);
                return grant(reply, pad);
            }
        }
        reply.put("wait", queue.indexOf(session) + 1);
        reply.put("interval", data.getIntValue("interval"));
        return reply;
    }

    private JSONObject grant(JSONObject reply, String pad) {
        reply.put("padcode", pad);
        reply.put("items", data.getJSONArray("streams"));
        return reply;
    }

    /** Status 1 keeps a granted device (heartbeat); 0 frees it, or leaves the queue. */
    private synchronized JSONObject playState(JSONObject params) {
        String session = session(params);
        String pad = params.getString("padcode");
        if ("0".equals(params.getString("status"))) {
            queue.remove(session);
            if (pad != null && session.equals(granted.get(pad))) granted.remove(pad);
            return result(0, "ok");
        }
        return pad != null && session.equals(granted.get(pad)) ? result(0, "ok") : result(1, "no such session");
    }
}
