package com.tellador.videos.utils;

import android.content.Context;

/**
 * Holds the apps list fetched from the apps-info address: a JSON array of apps (package,
 * app_name, app_des, app_icon, market_url, action) that the exit dialog promotes. The list is kept
 * as one string in AppPrefs; PromoteAppsStore reads the same value.
 */
public class RemoteAppConfig {

    private static final String KEY_APPS_INFO = "APPS_INFO_JSON";

    /**
     * Replaces the stored list with the response body as received.
     */
    public static void saveAppsInfo(Context context, String appsJson) {
        AppPrefs.putStringPref(context, KEY_APPS_INFO, appsJson);
    }

    /**
     * The stored list, or "" when nothing was fetched yet.
     */
    public static String getAppsJson(Context context) {
        return AppPrefs.getStringPref(context, KEY_APPS_INFO, "");
    }
}
