package com.tellador.videos.utils;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Run at start while online. At most every 3 days the apps list is fetched from the apps-info
 * address and stored for the exit dialog. The time of the last successful fetch is kept under
 * "LAST_UPDATE_APPS_DATA_TIME", the same key MainTabActivity checks.
 */
public class StartupChecker {

    public void check(Activity activity) {
        final Context context = activity.getApplicationContext();
        long lastUpdate = AppPrefs.getLongPref(context, "LAST_UPDATE_APPS_DATA_TIME", 0L);
        if (DateUtils.daysBetween(lastUpdate, System.currentTimeMillis()) < 3) {
            return;
        }
        String url = AppPrefs.getAppsInfoUrl(context);
        Volley.newRequestQueue(context).add(
                new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String jsonStr) {
                                RemoteAppConfig.saveAppsInfo(context, jsonStr);
                                AppPrefs.putLongPref(context, "LAST_UPDATE_APPS_DATA_TIME",
                                        System.currentTimeMillis());
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The old list stays; the next start tries again.
                    }
                }));
    }
}
