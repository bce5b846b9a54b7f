package com.tellador.videos.ui;

import android.app.Activity;
import android.widget.Toast;

import com.theenglish.daily.ted.R;

/**
 * Told by AppRater whether the store page could be opened. Used as is it only reports a failure;
 * callers that must react to the page opening override onRateOpened.
 */
public class AppRaterCallback {

    public void onRateOpened(Activity activity) {
    }

    public void onRateFailed(Activity activity) {
        Toast.makeText(activity, R.string.message_couldnt_open, Toast.LENGTH_SHORT).show();
    }
}
