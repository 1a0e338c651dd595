package com.ralvatra.androidapp.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the app, one instance per application. Writes are applied in the
 * background, so they may be called from any thread.
 */
public class SharedPreferenceManager {

    private static final String PREFERENCES_NAME = "app_preferences";

    private static SharedPreferenceManager sInstance;

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    private SharedPreferenceManager(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any context may be passed; the instance keeps the application context. A new application
     * (as in tests) gets a new instance.
     */
    public static synchronized SharedPreferenceManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new SharedPreferenceManager(applicationContext);
        }
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }
}
