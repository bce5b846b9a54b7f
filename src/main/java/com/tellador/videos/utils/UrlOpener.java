package com.tellador.videos.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages and web links. buildIntent aims at the Play Store app when it is installed;
 * openUrl lets any app that views the link open it.
 */
public class UrlOpener {

    private static final String STORE_PACKAGE = "com.android.vending";

    private static UrlOpener instance;

    public static synchronized UrlOpener getInstance() {
        if (instance == null) {
            instance = new UrlOpener();
        }
        return instance;
    }

    /**
     * A view intent for url, limited to the Play Store app when it is installed. Starting it
     * throws ActivityNotFoundException when nothing can open it.
     */
    public static Intent buildIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (PackageChecker.isInstalled(STORE_PACKAGE, context.getPackageManager())) {
            intent.setPackage(STORE_PACKAGE);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Throws ActivityNotFoundException when no app can view url.
     */
    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
