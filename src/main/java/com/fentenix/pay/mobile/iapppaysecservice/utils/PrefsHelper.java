/*
 * Wraps the private "fentenix_pay" SharedPreferences file. Every write uses commit, which writes
 * synchronously and blocks the calling thread until it is on disk.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pay SDK's preferences: settings, the last pay type, and per-payment choices and records.
 */
public class PrefsHelper {
    private final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("fentenix_pay", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** 0 when not set. */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public boolean getChoice(String key) {
        // Choices live under a "choice_" prefix, so they never collide with plain string or int
        // keys of the same name. An unset choice reads as false.
        return prefs.getBoolean("choice_" + key, false);
    }

    public void saveChoice(String key, boolean value) {
        prefs.edit().putBoolean("choice_" + key, value).commit();
    }

    public void savePaidRecord(String record) {
        // A single slot: each save overwrites the previous record.
        prefs.edit().putString("paid_record", record).commit();
    }
}
