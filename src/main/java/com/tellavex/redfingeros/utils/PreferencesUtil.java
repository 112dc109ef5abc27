/*
 * Singleton that stores and reads settings in the private SharedPreferences file named config,
 * fetched from MyApplication on each call. saveParam and getParam pick the typed setter or getter
 * from the runtime type of the value or default, so a value must be read back with a default of
 * the same type.
 */
package com.tellavex.redfingeros.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellavex.redfingeros.MyApplication;

/**
 * The app's settings, over its SharedPreferences.
 */
public class PreferencesUtil {
    private static final PreferencesUtil instance = new PreferencesUtil();

    public static PreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        // Fetched from the application on each call, so MyApplication.onCreate must have run.
        return MyApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Stores the value by its type: String, Integer, Boolean, Float or Long.
     */
    public void saveParam(String key, Object object) {
        SharedPreferences.Editor editor = preferences().edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        // commit writes synchronously, blocking the caller until the file is saved.
        editor.commit();
    }

    /**
     * The stored value, read with the default's type, or the default.
     */
    public Object getParam(String key, Object defaultObject) {
        SharedPreferences preferences = preferences();
        if (defaultObject instanceof String) {
            return preferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            // A key stored with another type throws ClassCastException, e.g. a saved String read
            // with the default 0.
            return preferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return preferences.getLong(key, (Long) defaultObject);
        }
        // A default of an unsupported type is returned as it is, without reading the store.
        return defaultObject;
    }

    /**
     * The stored value as it is, or null.
     */
    public Object getObject(String key) {
        // getAll holds every entry, so the value comes back with its stored type and with no
        // default.
        return preferences().getAll().get(key);
    }
}
