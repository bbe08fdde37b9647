/*
 * Wraps the app's private "Gallery" SharedPreferences in one shared instance. That instance is
 * rebuilt only when a different application context is passed in. Both sort getters fall back to
 * date descending, and every setter writes with apply.
 */
package com.os.gallerymaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings. Sort orders are flags: 1 by name, 2 by date, 4 by size, 1024 descending.
 */
public class SettingsPrefs {
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_DATE = 2;
    public static final int SORT_BY_SIZE = 4;
    /**
     * Kept apart from the low sort-by bits so the two can be combined: 2 | 1024 = 1026.
     */
    public static final int SORT_DESCENDING = 1024;

    private static final String PREFS_KEY = "Gallery";
    private static final String DIRECTORY_SORT_ORDER = "directory_sort_order";
    private static final String SORT_ORDER = "sort_order";
    private static final String FIRST_RUN = "first_run";

    private static SettingsPrefs instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SettingsPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }

    public static SettingsPrefs getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is compared by identity.
        if (instance == null || instance.context != appContext) instance = new SettingsPrefs(appContext);
        return instance;
    }

    public int getDirectorySortOrder() {
        // The default is 2 | 1024 = 1026, newest first.
        return prefs.getInt(DIRECTORY_SORT_ORDER, SORT_BY_DATE | SORT_DESCENDING);
    }

    public void setDirectorySortOrder(int order) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putInt(DIRECTORY_SORT_ORDER, order).apply();
    }

    public int getSortOrder() {
        return prefs.getInt(SORT_ORDER, SORT_BY_DATE | SORT_DESCENDING);
    }

    public void setSortOrder(int order) {
        prefs.edit().putInt(SORT_ORDER, order).apply();
    }

    public void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean(FIRST_RUN, firstRun).apply();
    }
}
