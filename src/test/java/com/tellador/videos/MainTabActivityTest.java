/*
 * Launches the main tab screen under Robolectric against the host started in setUp. It checks that
 * the list fills with talk thumbnails read from the site, each with a title and a talks link, and
 * that each is rendered into a row.
 */
package com.tellador.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellador.videos.entity.TalkThumb;
import com.theenglish.daily.ted.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, since the list is filled from what this host
        // serves.
        AppHost.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherStartsAndListsTalksFromTheSite() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainTabActivity.class.getName());
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        ListView list = activity.findViewById(R.id.list_view);

        // The list fills asynchronously, so the test polls for up to 15 seconds instead of
        // asserting right after setup.
        assertTrue(AppHost.waitFor(() -> list.getCount() > 0, 15000));
        TalkThumb first = (TalkThumb) list.getItemAtPosition(0);
        assertTrue(first.getTitle().length() > 0);
        assertTrue(first.getShortUrl().contains("/talks/"));
        // getChildAt(0) is the first laid-out row, so its title label must match the adapter's
        // first item.
        View row = list.getChildAt(0);
        assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The no-internet view stays hidden when loading succeeds.
        assertEquals(View.GONE, activity.findViewById(R.id.noInternetFound).getVisibility());
    }
}
