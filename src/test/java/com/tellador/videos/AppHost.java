package com.tellador.videos;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.tellador.videos.utils.AppPrefs;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.server.StubServer;

/** The host's part for tests and the start example: the stand-in server and a main-looper wait. */
public final class AppHost {

    private static StubServer server;

    private AppHost() {
    }

    /**
     * The device's part at app start: creates the content providers the manifest declares (as
     * Android does; Robolectric leaves it to the host), clears the click debouncer's static flag
     * that a previous test's dropped main-looper post may have left set (a new process starts with
     * it clear) and the main screen's shown flag that a previous test's screen left set, then starts the stand-in server once per
     * JVM and points the app's address settings at it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized String start(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        MainTabActivity.isVisible = false;
        if (server == null) {
            server = new StubServer().start();
        }
        String base = "http://127.0.0.1:" + server.getPort();
        AppPrefs.putStringPref(context, "PREF_TALK_SITE_URL", base);
        AppPrefs.putStringPref(context, "PREF_TRANSLATE_URL", base);
        AppPrefs.putStringPref(context, "PREF_APPS_INFO_URL", base + "/apps_info.json");
        return base;
    }

    /**
     * Lets time pass on the device clock with real time, running the main looper, until the
     * condition holds (background work posts back to it, some of it delayed).
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
