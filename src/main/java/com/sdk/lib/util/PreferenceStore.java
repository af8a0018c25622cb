/*
 * Wraps the private "setting" SharedPreferences file in one process-wide instance built from the
 * application context. putValue writes one value by its runtime type and commits it synchronously.
 * getValue reads by the type of the default, and the typed getters read directly.
 */
package com.sdk.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private Context context;

    private SharedPreferences prefs;

    private static PreferenceStore instance;

    private PreferenceStore(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Creation is synchronized, so concurrent first calls build only one instance. A context
     * passed on later calls is ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        synchronized(PreferenceStore.class){
            if(instance == null) {
                instance = new PreferenceStore(context);
            }
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public PreferenceStore putValue(String key, Object value) {

        SharedPreferences.Editor editor = prefs.edit();

        // Only String, Boolean, Long, Float and Integer are stored. Any other type, or null,
        // writes nothing, though commit still runs.
        if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, Boolean.valueOf(value.toString()));
        } else if (value instanceof Long) {
            editor.putLong(key, Long.valueOf(value.toString()));
        } else if (value instanceof Float) {
            editor.putFloat(key, Float.valueOf(value.toString()));
        } else if (value instanceof Integer) {
            editor.putInt(key, Integer.valueOf(value.toString()));
        }

        // commit blocks until the change is written to disk.
        editor.commit();
        // Returns the singleton so calls can be chained.
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public Object getValue(String key, Object defaultValue) {
        // The default's type picks the getter. Reading a key stored as another type throws
        // ClassCastException, and a null or unsupported default returns null.
        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, Boolean.valueOf((Boolean) defaultValue));
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, Long.parseLong(defaultValue.toString()));
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, Integer.parseInt(defaultValue.toString()));
        }

        return null;
    }

    /**
     * Boxes to Integer, so the value is stored through putValue's Integer branch.
     */
    public void putInt(String string, int value) {
        putValue(string, value);
    }
}
