/*
 * Loads the native security library once and declares one native method that returns a string for
 * a Context.
 */
package com.tellador.videos.utils.encrypt;

import android.content.Context;

public class JNIUtils {

    static {
        System.loadLibrary("security");
    }

    public static native String getTranslateAPIkey(Context context);
}
