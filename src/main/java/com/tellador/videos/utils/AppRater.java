package com.tellador.videos.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.tellador.videos.ui.AppRaterCallback;

/**
 * Opens this app's store page so the user can rate it: the store app first, the web page when no
 * store app takes the link. The callback hears which way it went.
 */
public class AppRater {

    private final Activity activity;
    private final AppRaterCallback callback;

    public AppRater(Activity activity, AppRaterCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void rate() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(UrlOpener.buildIntent(activity, "market://details?id=" + packageName));
            callback.onRateOpened(activity);
        } catch (ActivityNotFoundException e) {
            try {
                UrlOpener.getInstance().openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
                callback.onRateOpened(activity);
            } catch (ActivityNotFoundException e2) {
                callback.onRateFailed(activity);
            }
        }
    }
}
