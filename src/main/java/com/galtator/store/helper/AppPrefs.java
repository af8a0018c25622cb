/*
 * Keeps values in one private SharedPreferences file through a lazily created singleton that gets
 * its context from App. put chooses the typed editor call from the value's runtime type, and get
 * chooses the typed getter from the default's type, so the default must match the stored type. The
 * launch counter is built on both: it reads a Long with default 0 and writes the incremented value
 * back.
 */
package com.galtator.store.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtator.store.App;

public class AppPrefs {

    private Context c;

    private static AppPrefs instance;

    private SharedPreferences prefs;

    private AppPrefs() {
        // App must already hold its instance when getInstance is first called, because its context
        // is read here.
        c = App.getInstance().getApplicationContext();
        prefs = c.getSharedPreferences("com.dalrarel.game.prefs",
                Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * 获取启动次数
     */
    public static long getAppStartTimes() {
        // The 0l default sends get down the Long branch, so this cast holds; with nothing stored
        // yet the result is 0.
        long times = (Long) getInstance().get("appStartTimes", 0l);
        return times;
    }

    public static void incrementAppStartTimes() {
        long times = getAppStartTimes();
        // The read and the write are separate calls, so a count of 4 becomes 5 once put commits.
        times ++;
        getInstance().put("appStartTimes", times);
    }

    public AppPrefs put(String key, Object object) {
        SharedPreferences.Editor editor = prefs.edit();

        // Only these five types are written; null or any other type leaves the editor empty, and
        // commit still runs.
        if (object instanceof String) {
            editor.putString(key, object.toString());
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, Boolean.valueOf(object.toString()));
        } else if (object instanceof Long) {
            editor.putLong(key, Long.valueOf(object.toString()));
        } else if (object instanceof Float) {
            editor.putFloat(key, Float.valueOf(object.toString()));
        } else if (object instanceof Integer) {
            editor.putInt(key, Integer.valueOf(object.toString()));
        }

        editor.commit();

        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public Object get(String key, Object rawDefValue) {
        if (rawDefValue instanceof String) {
            return prefs.getString(key, (String) rawDefValue);
        } else if (rawDefValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) rawDefValue);
        } else if (rawDefValue instanceof Long) {
            return prefs.getLong(key, Long.parseLong(rawDefValue.toString()));
        } else if (rawDefValue instanceof Float) {
            return prefs.getFloat(key, (Float) rawDefValue);
        } else if (rawDefValue instanceof Integer) {
            return prefs.getInt(key, Integer.parseInt(rawDefValue.toString()));
        }
        // Returned for a null default or any type outside the five above.
        return null;
    }
}
