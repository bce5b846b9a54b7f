package com.tellador.videos.utils.toolbar;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.theenglish.daily.ted.R;

/**
 * The talk screen's toolbar over the player: it shows and hides with the player controls, and its
 * speed and quality items carry the current choice as their title (for example "1.25x", "480p").
 */
public class ToolbarHelper {

    private final Activity activity;
    private final Toolbar toolbar;
    private String speedLabel;
    private String qualityLabel;

    public ToolbarHelper(Activity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    /**
     * Called from onPrepareOptionsMenu. Until a label is set, an item keeps the title of the menu
     * resource.
     */
    public void prepareMenu(Menu menu) {
        MenuItem speedItem = menu.findItem(R.id.action_playback_speed_icon);
        if (speedItem != null && speedLabel != null) {
            speedItem.setTitle(speedLabel);
        }
        MenuItem qualityItem = menu.findItem(R.id.action_video_quality_icon);
        if (qualityItem != null && qualityLabel != null) {
            qualityItem.setTitle(qualityLabel);
        }
    }

    public void setSpeedLabel(String label) {
        speedLabel = label;
        // Runs onPrepareOptionsMenu again, which applies the label through prepareMenu.
        activity.invalidateOptionsMenu();
    }

    public void setQualityLabel(String label) {
        qualityLabel = label;
        activity.invalidateOptionsMenu();
    }

    public void show() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        toolbar.setVisibility(View.INVISIBLE);
    }
}
