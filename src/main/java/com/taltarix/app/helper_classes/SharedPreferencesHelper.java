package com.taltarix.app.helper_classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values (customer, plan, order) under the keys of Constants.PreferenceKeys.
 * The framework keeps one store per name, so every helper reads and writes the same values.
 */
public class SharedPreferencesHelper {

    private static final String PREFERENCES_NAME = "app_preferences";
    private SharedPreferences mPreferences;

    private SharedPreferencesHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
