/*
 * Reads and writes the app's default SharedPreferences through MyApplication's instance, fetched
 * on each call, so MyApplication.onCreate must have run first.
 */
package com.renlara.nightshift.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renlara.base.MyApplication;

/**
 * Static access to the app's default SharedPreferences. Writes use apply().
 */
public class Prefs {

    private static SharedPreferences prefs() {
        // Getters return the given default when a key is absent; apply writes to disk later, but a
        // read right after in the same process already sees the value.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
