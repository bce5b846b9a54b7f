/*
 * A runnable entry point that runs its single Robolectric test through JUnitCore. That test opens
 * MainTabActivity with a launcher intent, waits for the list to fill, draws the whole window into
 * a PNG file and prints the text of every visible, non-empty TextView. main prints the trace of
 * each failure and exits with 0 on success or 1 otherwise.
 */
package com.tellador.videos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (not a test): launches the launcher activity as the Android launcher would,
 * against the stand-in server, lets its loading finish, saves a screenshot and prints the texts
 * on screen. Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-port")
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore runs the class under its @RunWith runner, so the Robolectric environment and
        // the @Config and @GraphicsMode settings apply even when started from main.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        // An explicit class name plus ACTION_MAIN and CATEGORY_LAUNCHER reproduces the intent a
        // home-screen launcher sends.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.theenglish.daily.ted", MainTabActivity.class.getName());
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, main).setup();
        MainTabActivity activity = controller.get();
        ListView list = activity.findViewById(com.theenglish.daily.ted.R.id.list_view);
        // Polls for up to 15000 ms until the list has at least one row.
        AppHost.waitFor(() -> list.getCount() > 0, 15000);
        // The condition is never true, so this simply waits the full 1500 ms so that thumbnail
        // loading can finish before the capture.
        AppHost.waitFor(() -> false, 1500); // thumbnails
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w411dp-h800dp-port
        // qualifiers, and NATIVE graphics mode lets draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property "screenshot" overrides the output path; the default is a path
        // relative to the working directory.
        File out = new File(System.getProperty("screenshot", "target/start-screenshot.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
        System.out.println("Texts on screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped together with all of
        // its children, so hidden text is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in order, so the printed lines follow the layout's
            // tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
