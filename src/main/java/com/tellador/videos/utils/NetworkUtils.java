/*
 * Answers two connectivity questions through the system ConnectivityManager: whether any network
 * is connected, and whether the active network is a fast one.
 */
package com.tellador.videos.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class that provides utilities for network access, connectivity checking
 */
public class NetworkUtils {

    /**
     * Returns false when the service or an active network is missing. A network that is still
     * connecting does not count.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isConnected();
        }
        return false;
    }

    /**
     * Here a network that is still connecting does count. Only Wi-Fi, Ethernet and WiMAX are fast,
     * so mobile data gives false.
     */
    public static boolean isHighSpeedNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnectedOrConnecting();
        if (!isConnected) {
            return false;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI ||
                type == ConnectivityManager.TYPE_ETHERNET ||
                type == ConnectivityManager.TYPE_WIMAX) {
            return true;
        } else {
            return false;
        }
    }

}
