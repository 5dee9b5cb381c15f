/*
 * Keeps the SDK's values in two private SharedPreferences files. Every put goes to the primary
 * file only; reads look in the primary file first and use the second file when the key is absent
 * there, and remove clears the key from both. getInstance must be called before any other method,
 * since the static fields start out null.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The SDK's stored values: written to the primary set, read from the primary set first and then
 * from the fallback set.
 */
public class FPPreferences {

    public static SharedPreferences primaryPreferences;
    public static SharedPreferences fallbackPreferences;

    private static final FPPreferences instance = new FPPreferences();

    public static FPPreferences getInstance(Context context) {
        // Each call fetches both files again, so the static fields follow the latest context
        // passed in.
        primaryPreferences = context.getSharedPreferences("fp_preferences", Context.MODE_PRIVATE);
        fallbackPreferences = context.getSharedPreferences("fp_fallback_preferences", Context.MODE_PRIVATE);
        return instance;
    }

    /** The set holding key: primary when it has it, else fallback. */
    public SharedPreferences holder(String key) {
        // Chosen per key: a key in neither file resolves to fallback, whose getters then return
        // their defaults.
        return primaryPreferences.contains(key) ? primaryPreferences : fallbackPreferences;
    }

    public void putValue(String value, String key) {
        // apply updates memory at once and writes to disk later, so a value put here can be read
        // back straight away.
        primaryPreferences.edit().putString(key, value).apply();
    }

    public void putValue(int value, String key) {
        primaryPreferences.edit().putInt(key, value).apply();
    }

    public void putValue(long value, String key) {
        primaryPreferences.edit().putLong(key, value).apply();
    }

    public void putValue(boolean value, String key) {
        primaryPreferences.edit().putBoolean(key, value).apply();
    }

    public void putValue(Set<String> value, String key) {
        primaryPreferences.edit().putStringSet(key, value).apply();
    }

    public void remove(String key) {
        primaryPreferences.edit().remove(key).apply();
        fallbackPreferences.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return primaryPreferences.contains(key) || fallbackPreferences.contains(key);
    }

    public int getInteger(String key) {
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return holder(key).getInt(key, 0);
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return holder(key).getString(key, "");
    }
}
