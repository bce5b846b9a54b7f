/*
 * Drives MainTabActivity through Robolectric as a user would, against the local server AppHost
 * starts, and checks the talk list, its filters, paging, the database lists, the menu items and
 * the exit flow. Before each test, setUp calls AppHost.start, which resets the provider, debouncer
 * and visible-flag state and points the address settings at the server. The start helper then
 * builds the activity from a launcher intent and waits until rows or a panel appear. Loads finish
 * off the main thread and post back to the main looper, so assertions poll through AppHost.waitFor
 * or all, or through loops that idle the looper.
 */
package com.tellador.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.tellador.videos.db.TalkDao;
import com.tellador.videos.db.TalkDatabaseHelper;
import com.tellador.videos.entity.TalkThumb;
import com.tellador.videos.ui.activity.SettingsActivity;
import com.tellador.videos.ui.activity.TalkDetailsFragImpActivity;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.RemoteAppConfig;
import com.tellador.videos.utils.StartupChecker;
import com.tellador.videos.utils.VideoConstants;
import com.theenglish.daily.ted.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, used as a user uses it against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application; preferences written through it are the ones the activity reads.
     */
    private Application app;
    /**
     * Set by start() to the last activity built, so a test can pause and resume that activity.
     */
    private ActivityController<MainTabActivity> controller;

    /**
     * AppHost.start must run before any activity is built, since the first load reads the site
     * address it writes.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.start(app);
    }

    // The saved language's talks load; a row shows thumbnail, title, speaker, duration, date.
    @Test
    public void browseListsTalksOfTheSavedLanguage() throws Exception {
        // The language is stored as its index in VideoConstants.languageCodes, and it is set
        // before start so the first load already uses it.
        AppPrefs.setLanguageCodeIndex(app, language("vi"));
        MainTabActivity a = start();
        ListView list = a.findViewById(R.id.list_view);

        // all waits until the list is non-empty and every short URL carries the language, so the
        // count checks after it read a finished load.
        assertTrue(all(a, t -> t.getShortUrl().contains("language=vi")));
        // The Vietnamese result is one short page of 9 rows, against the 24 rows of a full first
        // page seen in the other tests.
        assertEquals(9, list.getCount());
        assertEquals("Language: Vietnamese", ((FloatingActionButton) a.findViewById(R.id.language_fab)).getLabelText());
        TalkThumb first = rows(a).get(0);
        assertEquals("What the tide remembers", first.getTitle());
        View row = list.getChildAt(0);
        assertEquals("What the tide remembers", text(row, R.id.title));
        assertEquals("Maya Okafor", text(row, R.id.presenter));
        assertEquals("12:22", text(row, R.id.duration));
        assertEquals("Posted: May 2023", text(row, R.id.postDate));
        ImageView thumb = row.findViewById(R.id.image);
        // The thumbnail arrives later than the row text, so the test waits until a decoded
        // BitmapDrawable is set.
        assertTrue(AppHost.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable, 15000));
        assertTrue(first.getLargeImageUrl().contains("/images/talks/2101.png"));
    }

    // Each floating-menu item opens its list; a pick reloads with the filter and labels the item.
    @Test
    public void floatingMenuFiltersReloadAndLabel() throws Exception {
        MainTabActivity a = start();
        FloatingActionMenu menu = a.findViewById(R.id.menu_red);

        // Opening without animation makes the menu items clickable at once.
        menu.open(false);
        // click idles the main looper, so the choice dialog exists before pick reads the latest
        // dialog; pick must follow click in this order.
        click(a, R.id.language_fab);
        pick(language("vi"));
        assertTrue(all(a, t -> t.getShortUrl().contains("language=vi")));
        assertEquals(9, rows(a).size());
        assertEquals("Language: Vietnamese", ((FloatingActionButton) a.findViewById(R.id.language_fab)).getLabelText());
        assertEquals(language("vi"), AppPrefs.getLanguageCodeIndex(app));
        // A pick closes the floating menu, which is why each later step opens it again.
        assertFalse(menu.isOpened());

        menu.open(false);
        click(a, R.id.duration_fab);
        // pick takes the row index in the dialog's list, not a value; index 2 is the row labelled
        // 6-12 minutes.
        pick(2); // 6-12 minutes
        // The filters add up: Vietnamese and 6-12 minutes gives 5 rows, and adding Education
        // narrows them to 2.
        assertTrue(AppHost.waitFor(() -> rows(a).size() == 5, 15000));
        assertEquals("Duration: 6-12 minutes", ((FloatingActionButton) a.findViewById(R.id.duration_fab)).getLabelText());

        menu.open(false);
        click(a, R.id.topic_fab);
        pick(Arrays.asList(VideoConstants.topicLabels).indexOf("Education"));
        assertTrue(AppHost.waitFor(() -> rows(a).size() == 2, 15000));
        assertEquals("The quiet power of small schools", rows(a).get(0).getTitle());
        assertEquals("Topic: Education", ((FloatingActionButton) a.findViewById(R.id.topic_fab)).getLabelText());

        menu.open(false);
        click(a, R.id.sort_fab);
        pick(1); // Oldest
        // Sorting keeps the current filters and only reorders them, so the oldest of the filtered
        // talks comes first.
        assertTrue(AppHost.waitFor(() -> rows(a).get(0).getTitle().equals("How to learn a language in the kitchen"), 15000));
        assertEquals("Sort: Oldest", ((FloatingActionButton) a.findViewById(R.id.sort_fab)).getLabelText());
    }

    // The hidden button row picks topic, language and duration the same way.
    @Test
    public void buttonRowFiltersReloadAndLabel() throws Exception {
        MainTabActivity a = start();

        // The id is spelled as in the layout resource.
        a.findViewById(R.id.buttonLanguauge).performClick();
        pick(language("vi"));
        assertTrue(all(a, t -> t.getShortUrl().contains("language=vi")));
        // The button row writes the bare choice onto the button, with no "Language:" prefix as the
        // floating items use.
        assertEquals("Vietnamese", text(a.getWindow().getDecorView(), R.id.buttonLanguauge));
        assertEquals(language("vi"), AppPrefs.getLanguageCodeIndex(app));

        a.findViewById(R.id.buttonTopic).performClick();
        pick(Arrays.asList(VideoConstants.topicLabels).indexOf("Oceans"));
        assertTrue(AppHost.waitFor(() -> rows(a).size() == 1, 15000));
        assertEquals("What the tide remembers", rows(a).get(0).getTitle());
        assertEquals("Oceans", text(a.getWindow().getDecorView(), R.id.buttonTopic));

        a.findViewById(R.id.buttonDuration).performClick();
        pick(4); // 18+ minutes: the one ocean talk is 12 minutes
        // Vietnamese, Oceans and 18+ minutes together match nothing. The rows are already empty
        // while the load runs, so the test waits for the no-content panel instead.
        assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.noContentAvailable).getVisibility() == View.VISIBLE, 15000));
        assertEquals(0, rows(a).size());
        assertEquals("18+ minutes", text(a.getWindow().getDecorView(), R.id.buttonDuration));

        a.findViewById(R.id.buttonDuration).performClick();
        pick(0); // All durations
        assertTrue(AppHost.waitFor(() -> rows(a).size() == 1, 15000));
        // Choosing all durations brings back the one ocean talk and hides the no-content panel
        // again.
        assertEquals(View.GONE, a.findViewById(R.id.noContentAvailable).getVisibility());
    }

    // Scrolling near the end loads page 2 and appends it.
    @Test
    public void scrollingNearTheEndAppendsTheNextPage() throws Exception {
        MainTabActivity a = start();
        ListView list = a.findViewById(R.id.list_view);
        assertEquals(24, list.getCount());
        List<TalkThumb> firstPage = new ArrayList<>(rows(a));

        scrollToEnd(list);
        assertTrue(AppHost.waitFor(() -> list.getCount() > 24, 15000));
        // Page 2 is appended: the first 24 rows are unchanged and in the same order, and row 24 is
        // a talk not on page 1.
        assertEquals(firstPage, rows(a).subList(0, 24));
        assertFalse(firstPage.contains(rows(a).get(24)));
    }

    // A fling that jumps past the load point still loads the next page, once per page at the end.
    @Test
    public void aJumpPastTheLoadPointLoadsTheNextPage() throws Exception {
        MainTabActivity a = start();
        ListView list = a.findViewById(R.id.list_view);
        // setSelection jumps straight to row 20 without scrolling through the rows before it, so
        // the load point is passed in one step.
        list.setSelection(20);
        assertTrue(AppHost.waitFor(() -> list.getCount() > 24, 15000));
        list.setSelection(list.getCount() - 1);
        // A condition that never holds just runs the main looper for 2 seconds, giving a second,
        // unwanted load time to happen.
        AppHost.waitFor(() -> false, 2000);
        // pageNumber is a String. "3" means the jump to the end of page 2 asked for exactly one
        // more page.
        assertEquals("3", a.pageNumber);
    }

    // The next page joins the list the screen reads only on the main thread, when the load ends.
    @Test
    public void nextPageJoinsTheListOnTheMainThread() throws Exception {
        MainTabActivity a = start();
        ListView list = a.findViewById(R.id.list_view);
        // Scrolls in small steps until a load starts. The looper is idled only while nothing is
        // loading, so the result cannot be delivered before isLoadingMore is seen true.
        for (long end = System.currentTimeMillis() + 15000; !a.isLoadingMore && System.currentTimeMillis() < end; ) {
            list.scrollListBy(20);
            if (!a.isLoadingMore) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
        assertTrue(a.isLoadingMore);
        // The test sleeps for up to 3 seconds without running the looper. allTalks must stay at 24
        // meanwhile, showing the page is not added from the loading thread.
        for (long end = System.currentTimeMillis() + 3000; a.allTalks.size() == 24 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(24, a.allTalks.size());
        // Once the looper runs, the page is added and the adapter's count matches allTalks.
        assertTrue(AppHost.waitFor(() -> a.allTalks.size() > 24 && list.getCount() == a.allTalks.size(), 15000));
    }

    // Bookmarks and offline talks come from the database; empty list panel; back to all talks.
    @Test
    public void bookmarksAndOfflineListsFromTheDatabase() throws Exception {
        MainTabActivity a = start();
        TalkThumb talk = rows(a).get(2);
        // The bookmark is written between pause and resume, as when the talk screen is on top.
        controller.pause();
        talk.setBookmarked(1); // as the talk screen's bookmark option stores it
        new TalkDao(new TalkDatabaseHelper(app)).saveTalkThumb(talk);
        controller.resume();
        View panel = a.findViewById(R.id.noBookmarkFound);

        // The handler is called directly with a RoboMenuItem, so no options menu needs to be
        // inflated.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.bookmarks));
        assertEquals(1, rows(a).size());
        assertEquals(talk.getTitle(), rows(a).get(0).getTitle());
        assertEquals(View.GONE, panel.getVisibility());

        // Nothing was saved for offline use, so the downloads list is empty and the panel's button
        // reads close-downloads.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.downloaded_talk));
        assertEquals(0, rows(a).size());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(a.getString(R.string.close_downloads), text(panel, R.id.noBookmarkFoundButton));
        // The panel's button leaves the database list and brings back the 24 loaded talks.
        panel.findViewById(R.id.noBookmarkFoundButton).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(24, rows(a).size());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.bookmarks));
        // Back from a database list returns to all talks instead of finishing the screen.
        a.onBackPressed();
        assertEquals(24, rows(a).size());
        assertFalse(a.isFinishing());
    }

    // A tap on a row opens the talk screen with that talk.
    @Test
    public void tapOnRowOpensTheTalk() throws Exception {
        MainTabActivity a = start();
        ListView list = a.findViewById(R.id.list_view);
        TalkThumb talk = rows(a).get(1);

        // The position and the id are both 1, the second row, whose talk was read above.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TalkDetailsFragImpActivity.class.getName(), next.getComponent().getClassName());
        // The talk goes to the talk screen as a parcelable extra under "extra_talk_thumb"; it is
        // compared by field because it is a separate copy.
        TalkThumb passed = next.getParcelableExtra("extra_talk_thumb");
        assertEquals(talk.getShortUrl(), passed.getShortUrl());
        assertEquals(talk.getTitle(), passed.getTitle());
    }

    // Settings, rate, light-house ad, remove-ads.
    @Test
    public void menuItems() throws Exception {
        MainTabActivity a = start();

        a.onOptionsItemSelected(new RoboMenuItem(R.id.settingItem));
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.rate_app));
        // The menu's rate dialog shows the rate button and hides the exit button.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.btRate).getVisibility());
        assertEquals(View.GONE, rate.findViewById(R.id.btExit).getVisibility());
        rate.findViewById(R.id.btCancle).performClick();

        // Clearing the log keeps an earlier "The ad was shown." from passing the wait. The ad's
        // outcome is seen only through the "TAG" log.
        ShadowLog.clear();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.light_house));
        assertTrue(AppHost.waitFor(() -> ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(l -> l.msg.equals("The ad was shown.")), 5000));

        Dialog before = ShadowDialog.getLatestDialog();
        // Remove-ads starts no activity and shows no new dialog, and premium status stays false.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.removeAds));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(AppPrefs.getPremiumStatus(a));
    }

    // Back closes the open floating menu, then shows one app of the stored list.
    @Test
    public void backClosesMenuThenPromotesAnApp() throws Exception {
        MainTabActivity a = start();
        // The startup fetch must have stored the list before back is pressed; with no list, back
        // finishes instead of promoting an app.
        assertTrue(AppHost.waitFor(() -> appsJson().contains("com.tellador.wordgarden"), 15000));
        FloatingActionMenu menu = a.findViewById(R.id.menu_red);

        menu.open(false);
        // With the floating menu open, the first back only closes it.
        a.onBackPressed();
        assertFalse(menu.isOpened());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        // The app_name view is looked up from its root view to read the dialog's text. The app
        // drawn may be any of the three the server lists.
        String name = text(promo.findViewById(R.id.app_name).getRootView(), R.id.app_name);
        assertTrue(name, Arrays.asList("Word Garden", "Listen Daily", "Grammar Steps").contains(name));
        assertFalse(a.isFinishing());
        // Only the dialog's exit button finishes the screen.
        promo.findViewById(R.id.btExit).performClick();
        assertTrue(a.isFinishing());
    }

    // At start the apps list is fetched from the apps-info address and stored with its time.
    @Test
    public void startFetchesAndStoresTheAppsList() throws Exception {
        // The time is taken before start, so a stored fetch time at or after it shows this run's
        // fetch stored it.
        long before = System.currentTimeMillis();
        start();
        // The stored value is the raw response body, so the test matches a JSON fragment of it.
        assertTrue(AppHost.waitFor(() -> appsJson().contains("\"app_name\":\"Listen Daily\""), 15000));
        assertTrue(AppPrefs.getLongPref(app, "LAST_UPDATE_APPS_DATA_TIME", 0L) >= before);
    }

    // ---------------------------------------------------------------- rules and branches

    // Offline with nothing loaded: the no-internet panel, whose button restarts the screen, which
    // then loads; nothing found: the no-content panel, hidden again by the next floating-menu item.
    @Test
    public void noInternetAndNoContentPanels() throws Exception {
        // Offline here means two things: no active network, and a talk address on a closed port,
        // so a request that skips the network check also fails.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        String site = AppPrefs.getTalkSiteUrl(app);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppPrefs.putStringPref(app, "PREF_TALK_SITE_URL", "http://127.0.0.1:" + closedPort());
        MainTabActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noInternetFound).getVisibility());
        assertEquals(0, rows(a).size());

        a.findViewById(R.id.noInternetFoundButton).performClick();
        // The retry button starts MainTabActivity again. Robolectric only records that intent, so
        // the test builds the new screen b from it.
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), again.getComponent().getClassName());
        // The network and site address are restored before b is built, so b's first load succeeds.
        shadowOf(cm).setActiveNetworkInfo(online);
        AppPrefs.putStringPref(app, "PREF_TALK_SITE_URL", site);
        MainTabActivity b = Robolectric.buildActivity(MainTabActivity.class, again).setup().get();
        assertTrue(all(b, t -> t.getShortUrl().startsWith(site)));
        assertEquals(View.GONE, b.findViewById(R.id.noInternetFound).getVisibility());

        click(b, R.id.language_fab);
        // language returns Afrikaans's index; the server has no talk in that language, so the
        // no-content panel shows.
        pick(language("af")); // no talk has Afrikaans
        assertTrue(AppHost.waitFor(() -> b.findViewById(R.id.noContentAvailable).getVisibility() == View.VISIBLE, 15000));
        assertEquals(0, rows(b).size());
        click(b, R.id.topic_fab);
        // Just clicking the next floating item hides the panel, before anything is picked.
        assertEquals(View.GONE, b.findViewById(R.id.noContentAvailable).getVisibility());
    }

    // A filter picked after more pages were loaded starts again at its first page.
    @Test
    public void filterAfterLoadMoreStartsAtPageOne() throws Exception {
        MainTabActivity a = start();
        ListView list = a.findViewById(R.id.list_view);
        scrollToEnd(list);
        // Page 2 is loaded, so the page counter is past 1 before the filter is picked.
        assertTrue(AppHost.waitFor(() -> list.getCount() > 24, 15000));

        click(a, R.id.language_fab);
        pick(language("vi"));
        assertTrue(all(a, t -> t.getShortUrl().contains("language=vi")));
        // Exactly the 9 Vietnamese rows from the first page show, with no rows left from earlier
        // pages.
        assertEquals(9, rows(a).size());
    }

    // Exit: the drawn app is installed -> the rate dialog (its rate opens the store and counts);
    // after 4 counted rate clicks, or with no stored list, back finishes.
    @Test
    public void exitRateDialogAndFinishBranches() throws Exception {
        // A fetch time of now keeps StartupChecker from fetching, so no list is stored and back
        // finishes at once.
        AppPrefs.putLongPref(app, "LAST_UPDATE_APPS_DATA_TIME", System.currentTimeMillis());
        MainTabActivity a = start();
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // The list is stored directly from the server and all three listed apps are marked
        // installed.
        RemoteAppConfig.saveAppsInfo(app, appsFromServer());
        for (String pkg : new String[]{"com.tellador.wordgarden", "com.tellador.listendaily", "com.tellador.grammarsteps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MainTabActivity b = start();
        // Because the drawn app is installed, back shows the rate dialog, which has no app_name
        // view.
        b.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNull(rate.findViewById(R.id.app_name));
        rate.findViewById(R.id.btRate).performClick();
        // Rate opens this app's store page, counts one rate click and closes the dialog without
        // finishing the screen.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(b).getNextStartedActivity().getDataString());
        assertEquals(1, AppPrefs.getNumRatesClick(app));
        assertFalse(rate.isShowing());
        assertFalse(b.isFinishing());

        // With 4 counted rate clicks, back finishes without a dialog.
        AppPrefs.setNumRatesClick(app, 4);
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    // Menu rate: the store page opens and the rate count grows; when nothing can open it, a notice.
    @Test
    public void menuRateOpensStoreOrSaysItCannot() throws Exception {
        MainTabActivity a = start();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.rate_app));
        ShadowDialog.getLatestDialog().findViewById(R.id.btRate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        // The menu's rate raises getRateCount, a separate counter from the exit dialog's
        // getNumRatesClick.
        assertEquals(1, AppPrefs.getRateCount(app));
        assertEquals(a.getString(R.string.rate_content), ShadowToast.getTextOfLatestToast());

        // Once activities are checked, starting an intent that nothing resolves throws. The store
        // cannot open, the count stays 1, a couldn't-open toast shows and the dialog closes.
        shadowOf(app).checkActivities(true);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.rate_app));
        ShadowDialog.getLatestDialog().findViewById(R.id.btRate).performClick();
        assertEquals(1, AppPrefs.getRateCount(app));
        assertEquals(a.getString(R.string.message_couldnt_open), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The apps list is fetched again only when the last fetch is 3 whole days old.
    @Test
    public void appsListRefreshesAtMostEveryThreeDays() throws Exception {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24 * 3600 * 1000L;
        RemoteAppConfig.saveAppsInfo(app, "[]");
        // A fetch time of 3 days minus an hour is under the limit, so the stored "[]" must stay
        // unchanged for 2 seconds.
        AppPrefs.putLongPref(app, "LAST_UPDATE_APPS_DATA_TIME", System.currentTimeMillis() - 3 * day + 3600 * 1000L);
        MainTabActivity a = start();
        assertFalse(AppHost.waitFor(() -> !appsJson().equals("[]"), 2000));

        // A fetch time of 3 days and one minute ago is past the limit. check is called directly on
        // the running screen instead of starting a new one.
        AppPrefs.putLongPref(app, "LAST_UPDATE_APPS_DATA_TIME", System.currentTimeMillis() - 3 * day - 60 * 1000L);
        new StartupChecker().check(a);
        assertTrue(AppHost.waitFor(() -> appsJson().contains("com.tellador.wordgarden"), 15000));
    }

    // ---------------------------------------------------------------- helpers

    private MainTabActivity start() throws Exception {
        // A launcher intent, as when the app is opened from the home screen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainTabActivity.class.getName());
        controller = Robolectric.buildActivity(MainTabActivity.class, main).setup();
        MainTabActivity a = controller.get();
        // The wait's result is ignored; a test that needs rows or a panel checks for them itself.
        AppHost.waitFor(() -> ((ListView) a.findViewById(R.id.list_view)).getCount() > 0
                || a.findViewById(R.id.noInternetFound).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.noContentAvailable).getVisibility() == View.VISIBLE, 15000);
        return a;
    }

    private static int closedPort() throws Exception {
        // Port 0 takes a free loopback port. The socket closes on return, so this test has nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static int language(String code) {
        // An unknown code gives -1.
        return Arrays.asList(VideoConstants.languageCodes).indexOf(code);
    }

    private static List<TalkThumb> rows(MainTabActivity a) {
        ListView list = a.findViewById(R.id.list_view);
        List<TalkThumb> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads each adapter item, including rows not on screen, which getChildAt would miss.
            rows.add((TalkThumb) list.getItemAtPosition(i));
        }
        return rows;
    }

    /** Waits until the list is not empty and every row holds. */
    private static boolean all(MainTabActivity a, Predicate<TalkThumb> rule) throws InterruptedException {
        // The lambda reads the rows again on each poll, so rows added later are checked too.
        return AppHost.waitFor(() -> !rows(a).isEmpty() && rows(a).stream().allMatch(rule), 15000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(MainTabActivity a, int id) {
        a.findViewById(id).performClick();
        // Runs the posted work, so a dialog or reload started by the click is in place before the
        // next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the item at index in the list dialog shown last. */
    private static void pick(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No row view is passed, only the position and an id equal to it. The main looper then
        // runs, so the reload the pick starts is underway.
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Scrolls for up to 15 s: a layout in Robolectric's non-touch mode may bring the selected first row back. */
    private static void scrollToEnd(ListView list) {
        // Stops as soon as a second page has joined (more than 24 rows) or after 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; list.getCount() <= 24 && System.currentTimeMillis() < end; ) {
            list.scrollListBy(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** The apps list as the apps-info address serves it. */
    private String appsFromServer() throws Exception {
        // Fetched straight from the server, so the stored list is the same body StartupChecker
        // would save.
        try (java.io.InputStream in = new java.net.URL(AppPrefs.getAppsInfoUrl(app)).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private String appsJson() {
        // Reads the key RemoteAppConfig writes; "" until a list is stored.
        return AppPrefs.getStringPref(app, "APPS_INFO_JSON", "");
    }
}
