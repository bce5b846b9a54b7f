/*
 * Reads and writes the app's settings through static helpers over one shared preferences file, so
 * every caller sees the same stored values and the class holds no state of its own. Each named
 * getter and setter covers one fixed key with its own default. The generic get and put methods
 * take any key and go through the class lock. A getter reads back what a setter stored only while
 * both use the same key string. If the strings differ, the getter returns its default. The service
 * address getters are built on the generic string getter, so a stored string under their key
 * replaces the built-in address.
 */
package com.tellador.videos.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in the private "TED_PREFERENCES" file (MODE_PRIVATE). The typed setters and
 * putLongPref save with commit(), which blocks until the write is done. The generic boolean, int
 * and string putters and setRepeatTime use apply(), which saves in the background.
 */
public class AppPrefs {

    /**
     * Background audio counts as on until a false value has been stored under this key.
     */
    public static boolean getBackgroundAudioMode(Context context) {
        return context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("PREF_BACKGROUND_AUDIO_MODE", true);
    }

    /**
     * Stored under the same key that getGeneralTextSize reads. Any float is accepted, with no
     * range check.
     */
    public static void setGeneralTextSize( Context context, float generalSize ) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putFloat("PREF_GENERAL_TEXTSIZE", generalSize);
        editor.commit();
    }

    public static void setCaptionTextSize( Context context, float captionSize ) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putFloat("PREF_CAPTION_TEXTSIZE", captionSize);
        editor.commit();
    }

    public static int getVideoDownloadQuality(Context context) {
        // Unset quality defaults to 1. AppUtils.getTalkUrlForQuality reads values 0 to 3 and
        // maps 1 to the 320k or 450k stream.
        return context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).getInt("PREF_VIDEO_DOWNLOAD_QUALITY", 1);
    }

    /**
     * When no index is stored, the default is worked out again on each call from the device
     * locale, so it follows a change of device language. Once setLanguageCodeIndex has stored a
     * value, that value is returned instead.
     */
    public static int getLanguageCodeIndex(Context context) {
        return context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).getInt("PREF_LANGUAGE_CODE_INDEX", AppUtils.getDeviceLanguageIndex());
    }

    /**
     * There is no range check, so a value outside 0 to 3 is stored as given.
     * AppUtils.getTalkUrlForQuality then returns the 450k stream for it.
     */
    public static void setVideoDownloadQuality( Context context, int prefQuality ) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putInt("PREF_VIDEO_DOWNLOAD_QUALITY", prefQuality);
        editor.commit();
    }

    /**
     * Both text sizes default to 1.0 when nothing has been stored.
     */
    public static float getGeneralTextSize(Context context) {
        return context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).getFloat("PREF_GENERAL_TEXTSIZE", 1.0F );
    }

    public static float getCaptionTextSize(Context context) {
        return context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).getFloat("PREF_CAPTION_TEXTSIZE", 1.0F );
    }

    /**
     * The typed getters and setters in this class do not take this lock.
     */
    private static SharedPreferences getPreferences(Context context) {
        synchronized (AppPrefs.class) {
            return context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE);
        }
    }

    public static void setBackgroundAudioMode(Context context, boolean prefBackgroundAudioMode ) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putBoolean("PREF_BACKGROUND_AUDIO_MODE", prefBackgroundAudioMode);
        editor.commit();
    }

    /**
     * Holds the class lock while reading, so it never interleaves with the other generic get and
     * put methods. It is not ordered against the typed getters and setters, which take no lock.
     */
    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        synchronized (AppPrefs.class) {
            return getPreferences(context).getBoolean(key, defValue);
        }
    }

    public static int getIntPref(Context context, String key, int defValue) {
        synchronized (AppPrefs.class) {
            return getPreferences(context).getInt(key, defValue);
        }
    }

    /**
     * The boxed value is unboxed before writing, so a null value throws NullPointerException and
     * nothing is stored.
     */
    public static void putLongPref( Context context, String key, Long value ) {
        synchronized (AppPrefs.class) {
            getPreferences(context).edit().putLong( key, value.longValue() ).commit();
        }
    }

    public static String getStringPref(Context context, String key, String defValue) {
        synchronized (AppPrefs.class) {
            return getPreferences(context).getString(key, defValue);
        }
    }

    /**
     * defValue is unboxed before the read, so it must not be null. The result is boxed again: a
     * stored 1500 comes back as Long 1500.
     */
    public static Long getLongPref( Context context, String key, Long defValue ) {
        synchronized (AppPrefs.class) {
            return Long.valueOf(getPreferences(context).getLong(key, defValue.longValue()));
        }
    }

    /**
     * The generic putters differ from putLongPref here. The new value is visible to reads right
     * away, but the call returns before it reaches disk.
     */
    public static void putBooleanPref( Context context, String key, boolean value ) {
        synchronized (AppPrefs.class) {
            getPreferences(context).edit().putBoolean( key, value ).apply();
        }
    }

    public static void putIntPref( Context context, String key, int value ) {
        synchronized (AppPrefs.class) {
            getPreferences(context).edit().putInt( key, value ).apply();
        }
    }

    public static void putStringPref( Context context, String key, String value ) {
        synchronized (AppPrefs.class) {
            getPreferences(context).edit().putString( key, value ).apply();
        }
    }

    /**
     * Wi-Fi-only downloading is off by default, while SD card use in the next getter is on by
     * default.
     */
    public static boolean getDownloadWifiOnly(Context context) {
        return context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("PREF_ENABLE_DOWNLOAD_WIFI_ONLY", false);
    }

    public static boolean getSdCardEnabled(Context context) {
        return context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("PREF_ENABLE_SD_CARD", true);
    }

    public static void setDownloadWifiOnly(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putBoolean("PREF_ENABLE_DOWNLOAD_WIFI_ONLY", value);
        editor.commit();
    }

    public static void setSdCardEnabled(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putBoolean("PREF_ENABLE_SD_CARD", value);
        editor.commit();
    }

    public static void setLanguageCodeIndex(Context context, int languageCodeIndex) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putInt("PREF_LANGUAGE_CODE_INDEX", languageCodeIndex);
        editor.commit();
    }

    /**
     * This click counter and the rate count further down are kept under two different keys, so
     * changing one leaves the other as it was.
     */
    public static void setNumRatesClick( Context context,  int numRatesClick ) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putInt("PREF_NUM_RATES_CLICK", numRatesClick );
        editor.commit();
    }

    public static int getNumRatesClick( Context context) {
        return context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).getInt("PREF_NUM_RATES_CLICK", 0);
    }

    /**
     * Mode 0 is the value of Context.MODE_PRIVATE, so this reads the same file as every other
     * getter. Premium reads as false until true is stored under this key.
     */
    public static boolean getPremiumStatus(Context context) {
        return context.getSharedPreferences("TED_PREFERENCES",
                0).getBoolean("premium_key", false);
    }
    public static int getRateCount(Context context) {
        return context.getSharedPreferences("TED_PREFERENCES",
                Context.MODE_PRIVATE).getInt("rate_count", 0);
    }

    public static void setRateCount(Context context, int rateCount) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putInt("rate_count", rateCount);
        editor.commit();
    }

    /**
     * Returns 5 when no repeat time has been stored.
     */
    public static int getRepeatTime(Context context) {
        return context.getSharedPreferences("TED_PREFERENCES",
                Context.MODE_PRIVATE).getInt("repeat_time_key", 5);
    }

    /**
     * This is the only typed setter that uses apply(), so the call does not wait for the write to
     * finish.
     */
    public static void setRepeatTime(Context context, int time) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TED_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putInt("repeat_time_key", time);
        editor.apply();
    }

    /**
     * Addresses of the outside services: the talk site, the translation service and the apps-info
     * list. Each defaults to the address the app names; a run may point them elsewhere.
     */
    public static String getTalkSiteUrl(Context context) {
        return getStringPref(context, "PREF_TALK_SITE_URL", "https://www.ted.com");
    }

    public static String getTranslateUrl(Context context) {
        return getStringPref(context, "PREF_TRANSLATE_URL", "https://translation.googleapis.com");
    }

    public static String getAppsInfoUrl(Context context) {
        return getStringPref(context, "PREF_APPS_INFO_URL", "http://203.0.113.10/apps_info.json");
    }
}
