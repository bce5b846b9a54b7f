/*
 * Drives the talk details screen the way a main-screen row opens it: each test builds
 * TalkDetailsFragImpActivity with a TalkThumb pointing at the base URL that AppHost.start returns,
 * then waits until either the first play button or the no-internet panel shows. From there it
 * exercises loading, caption lists and their timing, dialogs, the options sheet, offline
 * downloads, recording, translation, background audio and the practice screens. Playback moves
 * forward because idle(ms) advances the paused main looper's clock. Durations registered through
 * media() give each data source its length, and the create listener keeps the latest MediaPlayer
 * in player so its data source can be checked.
 */
package com.tellador.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.tellador.videos.db.TalkDao;
import com.tellador.videos.db.TalkDatabaseHelper;
import com.tellador.videos.entity.Sentence;
import com.tellador.videos.entity.Talk;
import com.tellador.videos.entity.TalkThumb;
import com.tellador.videos.ui.activity.ActiveListeningActivity;
import com.tellador.videos.ui.activity.ConfigTranslateActivity;
import com.tellador.videos.ui.activity.RepeatListeningActivity;
import com.tellador.videos.ui.activity.TalkDetailsFragImpActivity;
import com.tellador.videos.ui.appFragment.TalkOptionSheet;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.DownloadTask;
import com.tellador.videos.utils.NotificationUtils;
import com.theenglish.daily.ted.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The talk screen opened as a main-screen row opens it; then what its parts rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TalkScreenTest {

    /**
     * These slugs name talks on the host; they form the video, talk and subtitle URLs that thumb()
     * builds.
     */
    static final String TIDE = "maya_okafor_what_the_tide_remembers", PLASTIC = "priya_raman_a_map_of_everything_we_throw_away";
    /**
     * Content-language indexes passed to AppPrefs.setLanguageCodeIndex; with VI the screen gets a
     * third, Vietnamese tab, and with EN it has only two tabs.
     */
    static final int VI = 114, EN = 27;

    Application app;
    String base;
    /**
     * Always the most recently created MediaPlayer, which may be the video's or the one playing
     * back a recording.
     */
    MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned base URL is what every thumb and expected URL below is built from.
        base = AppHost.start(app);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    /** The row's thumb as the browse page gives it; the host is told the length of its video. */
    TalkThumb thumb(String site, long id, String slug, int seconds) {
        // The video's duration is registered before the screen opens, so the shadow player knows
        // the length. The duration label is minutes:seconds without padding; 742 s, for example,
        // gives "12:22".
        media(site + "/videos/" + id + "/" + slug + ".mp4", seconds * 1000);
        return new TalkThumb(site + "/talks/" + slug + "?language=en", slug, site + "/images/talks/" + id + ".png?w=320",
                "May 2023", seconds / 60 + ":" + seconds % 60, "speaker");
    }

    static void media(String source, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    ActivityController<TalkDetailsFragImpActivity> start(TalkThumb thumb) throws Exception {
        Intent intent = new Intent(app, TalkDetailsFragImpActivity.class).putExtra("extra_talk_thumb", thumb);
        // The controller is returned so that tests can pause, resume, stop or destroy the screen
        // later.
        var c = Robolectric.buildActivity(TalkDetailsFragImpActivity.class, intent).setup();
        // Polls for up to 20 s, because loading finishes on either outcome: the talk loads and the
        // play button shows, or the no-internet panel shows.
        assertTrue(AppHost.waitFor(() -> shown(c.get(), R.id.first_play_btn_iv) || shown(c.get(), R.id.noInternetFound), 20000));
        return c;
    }

    TalkDetailsFragImpActivity open(int language, long id, String slug, int seconds) throws Exception {
        // The language must be set before the screen is created, because the screen reads it while
        // loading.
        AppPrefs.setLanguageCodeIndex(app, language);
        return start(thumb(base, id, slug, seconds)).get();
    }

    static void idle(long ms) {
        // idleFor moves the looper clock forward by ms and runs every task that falls due; idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Object in, int id) {
        // Accepts an Activity, a Dialog or a View and searches the matching root view for the id.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    static ListView list(TalkDetailsFragImpActivity a, int page) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The pager is moved to the page first, so the page's fragment has a view; page 1 is the
        // English list and page 2 the translation list.
        pager.setCurrentItem(page);
        idle(0);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.caption_list_view);
    }

    static String row(ListView list, int i) {
        // Building a fresh row with a null convertView reads any position, including rows that are
        // not on screen.
        return text(list.getAdapter().getView(i, null, list), R.id.caption);
    }

    static VideoView video(Activity a) {
        return a.findViewById(R.id.video_play_activity_video_view);
    }

    static void seekBar(Activity a, int ms) {
        SeekBar bar = a.findViewById(R.id.progressSb);
        // The start and stop callbacks are called around setProgress, as a finger drag would. The
        // progress value is in milliseconds, matching the registered durations.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(ms);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle(0);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, including v itself; returns the first match, or null when the tree has no
        // view of that type.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    void offline() {
        // With no active network the app sees itself as offline, although the host still answers.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    TalkDao dao() {
        // A new helper each call, so every call reads the database as it is at that moment.
        return new TalkDao(new TalkDatabaseHelper(app));
    }

    @Test
    public void loadsDetailsCaptionsAndTranslation() throws Exception {
        var a = open(VI, 2101, TIDE, 742);
        assertEquals("What the tide remembers", text(a, R.id.talk_title_tv));
        assertEquals("Maya Okafor", text(a, R.id.talk_presenter_tv));
        assertEquals("Marine ecologist", text(a, R.id.about_presenter_container_tv));
        TabLayout tabs = a.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Vietnamese", tabs.getTabAt(2).getText().toString());
        // Both the English page and the Vietnamese page list the talk's 10 captions.
        assertEquals(10, list(a, 1).getCount());
        assertEquals("Every morning the tide leaves a thin", row(list(a, 1), 0));
        assertEquals(10, list(a, 2).getCount());
        assertEquals("Mỗi buổi sáng thủy triều để lại một", row(list(a, 2), 0));

        // English content language: two tabs; this talk's intro is 15330 ms.
        var b = open(EN, 2116, "ingrid_holm_what_glaciers_sound_like", 1410);
        assertEquals(2, ((TabLayout) b.findViewById(R.id.sliding_tabs)).getTabCount());
        click(b, R.id.first_play_btn_iv);
        // This talk's first caption comes at 15330 ms: at 15200 ms the line is still empty, and
        // 300 ms later it shows.
        idle(15200);
        assertEquals("", text(b, R.id.timeTextTv2));
        idle(300);
        assertEquals("A glacier is\nnever silent if", text(b, R.id.timeTextTv2));
    }

    @Test
    public void noInternetAndNotAvailablePanels() throws Exception {
        // The site out of reach: the no-internet panel; its button opens the screen again.
        offline();
        String closed;
        // Port 0 makes the system pick a free port, and closing the socket right away leaves
        // nothing listening there, so connections to that URL fail.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + s.getLocalPort();
        }
        var a = start(thumb(closed, 2101, TIDE, 742)).get();
        assertEquals("No internet connection", text(a, R.id.noInternetFoundHeader));
        click(a, R.id.noInternetFoundButton);
        var again = shadowOf(a).getNextStartedActivity();
        // The retry button starts the screen again with the same thumb, which keeps the
        // unreachable URL.
        assertEquals(closed + "/talks/" + TIDE + "?language=en", again.<TalkThumb>getParcelableExtra("extra_talk_thumb").getShortUrl());

        // A stored talk without a stream: the not-available panel; its button closes the screen.
        TalkThumb thumb = thumb(base, 2104, "arjun_mehta_the_city_that_grew_a_forest", 1012);
        // The stored talk has only an id, a URL and a title, with no video to play, which leads to
        // the not-available panel instead of loading.
        Talk stored = new Talk();
        stored.setTalkId(2104);
        stored.setShortUrl(thumb.getShortUrl());
        stored.setTitle("The city that grew a forest");
        dao().saveTalk(stored);
        var b = start(thumb).get();
        assertEquals("Talk not available", text(b, R.id.noInternetFoundHeader));
        click(b, R.id.noInternetFoundButton);
        assertTrue(b.isFinishing());
    }

    @Test
    public void playsWithCaptionsThatFollowThePlayer() throws Exception {
        var a = open(VI, 2101, TIDE, 742);
        var v = video(a);
        click(a, R.id.first_play_btn_iv);
        assertFalse(shown(a, R.id.first_play_btn_iv));
        assertTrue(v.isPlaying());
        // Captions of this talk are offset by 11820 ms: at 11700 ms there is no line yet, and by
        // 11900 ms the first caption shows in both languages.
        idle(11700);
        assertEquals("", text(a, R.id.timeTextTv2));
        idle(200);
        assertEquals("Every morning the tide\nleaves a thin", text(a, R.id.timeTextTv2));
        assertEquals("Mỗi buổi sáng thủy\ntriều để lại một", text(a, R.id.timeTextTv1));
        idle(3400);
        assertEquals("line of salt and\nshells on the sand.", text(a, R.id.timeTextTv2));
        // By 15300 ms the second caption is current, and the English list marks row 1 as checked.
        assertEquals(1, list(a, 1).getCheckedItemPosition());

        click(a, R.id.play_pause_btn_iv);
        assertFalse(v.isPlaying());
        long at = v.getCurrentPosition();
        // While paused, the position must not move even as 5000 ms of looper time pass.
        idle(5000);
        assertEquals(at, v.getCurrentPosition());
        click(a, R.id.play_pause_btn_iv);
        assertTrue(v.isPlaying());

        // A tap on the video shows the controls and toolbar; the seek bar moves playback.
        v.performClick();
        assertTrue(shown(a, R.id.video_controler_background) && shown(a, R.id.toolbar));
        // 742000 ms is shown as 00:12:22.
        assertEquals("00:12:22", text(a, R.id.durationTv));
        // The seek goes to 38020 ms; after 1100 ms the position is about 39120 ms, shown as
        // 00:00:39.
        seekBar(a, 11820 + 26200);
        idle(1100);
        assertEquals("00:00:39", text(a, R.id.current_timeTv));
        assertEquals("changes first, long before\nthe news does.", text(a, R.id.timeTextTv2));
        click(a, R.id.video_controler_background);
        assertFalse(shown(a, R.id.video_controler_background) || shown(a, R.id.toolbar));

        click(a, R.id.next_btn_iv);
        assertEquals("So I want to\nshow you how to", text(a, R.id.timeTextTv2));
        // (the host's list scroll animation moves its clock on a little)
        assertEquals(11820 + 30000, v.getCurrentPosition(), 400);
        click(a, R.id.prev_btn_iv);
        assertEquals("changes first, long before\nthe news does.", text(a, R.id.timeTextTv2));

        // Repeat one keeps the shown caption (26150 to 29350) playing.
        click(a, R.id.repeat_one_btn);
        idle(9000);
        assertEquals("changes first, long before\nthe news does.", text(a, R.id.timeTextTv2));
        // While repeat one is on, 9000 ms of playback stays between 25850 and 29650 ms past the
        // offset, a 300 ms margin on each side of the caption's 26150 to 29350 span.
        assertTrue(v.getCurrentPosition() > 11820 + 25850 && v.getCurrentPosition() < 11820 + 29650);
        click(a, R.id.repeat_one_btn);

        // A tap on a caption of the English list seeks there.
        list(a, 1).performItemClick(null, 4, 4);
        // Row 4 of the English list starts at 16000 ms, so the seek goes to 27820 ms.
        idle(10);
        assertEquals(11820 + 16000, v.getCurrentPosition(), 400);
        assertEquals("The line tells me\nhow warm the", text(a, R.id.timeTextTv2));
    }

    /** The text size dialog's slider moved to a step (scale 0.5 + 0.1 a step) by a finger. */
    static void slide(int step) {
        // The slider is found by type in the latest dialog. Worked steps: 10 gives 0.5 + 10 × 0.1
        // = 1.5, and 3 gives 0.8.
        SeekBar bar = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(step);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(0);
    }

    static float sp(View tv) {
        // Turns the pixel size back into sp by dividing by scaledDensity, so the check does not
        // depend on screen density.
        return ((TextView) tv).getTextSize() / tv.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void modesDialogsAndTextSizes() throws Exception {
        var a = open(VI, 2101, TIDE, 742);
        click(a, R.id.first_play_btn_iv);
        idle(12000);
        // The English tab shows the long-press hint once.
        list(a, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppPrefs.getBooleanPref(app, "dialogtranlongclickted", false));
        click(a, R.id.controlBarBt_2_2);
        assertFalse(a.findViewById(R.id.controlBarBt_2_2).isSelected());
        click(a, R.id.controlBarBt_2_1);
        assertTrue(a.findViewById(R.id.controlBarBt_2_1).isSelected());
        ListView en = list(a, 1);
        assertEquals(app.getColor(R.color.white_khoi), ((TextView) en.getAdapter().getView(0, null, en).findViewById(R.id.caption)).getCurrentTextColor());

        // Caption mode English only; speed 1.5x and quality 720p on the toolbar, playing on.
        shadowOf(a).clickMenuItem(R.id.action_closed_captions_icon);
        // Item 0 of the caption-mode dialog is English only, which hides the translation line over
        // the video.
        pick(0);
        assertTrue(!shown(a, R.id.timeTextTv1) && shown(a, R.id.timeTextTv2));
        shadowOf(a).clickMenuItem(R.id.action_playback_speed_icon);
        // Item 4 of the speed dialog gives 1.5x, and item 2 of the quality dialog gives 720p, as
        // the toolbar titles then show.
        pick(4);
        shadowOf(a).clickMenuItem(R.id.action_video_quality_icon);
        pick(2);
        var menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertEquals("1.5x", menu.findItem(R.id.action_playback_speed_icon).getTitle().toString());
        assertEquals("720p", menu.findItem(R.id.action_video_quality_icon).getTitle().toString());
        assertTrue(video(a).isPlaying() && video(a).getCurrentPosition() > 12000);

        // The text size dialog scales the lists and the details, and keeps the scale.
        click(a, R.id.controlBarBt_2_4);
        slide(10);
        // The general dialog sets both the general scale and the caption scale to the same value.
        assertEquals(1.5f, AppPrefs.getGeneralTextSize(app), 0.001);
        assertEquals(1.5f, AppPrefs.getCaptionTextSize(app), 0.001);
        en = list(a, 1);
        assertEquals(24f, sp(en.getAdapter().getView(0, null, en).findViewById(R.id.caption)), 0.01);
        assertEquals(31f, sp(a.findViewById(R.id.talk_title_tv)), 0.01);

        // Landscape: the caption size item sizes the lines over the video.
        var land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape swaps the menu, showing the caption size item in place of the overflow item.
        a.onConfigurationChanged(land);
        assertTrue(menu.findItem(R.id.caption_size).isVisible() && !menu.findItem(R.id.action_more).isVisible());
        shadowOf(a).clickMenuItem(R.id.caption_size);
        slide(3);
        // The caption size slider changes only the caption scale; the general 1.5 stays as it was.
        assertEquals(0.8f, AppPrefs.getCaptionTextSize(app), 0.001);
        assertEquals(1.5f, AppPrefs.getGeneralTextSize(app), 0.001);
        assertEquals(11f, sp(a.findViewById(R.id.timeTextTv2)), 0.01);
    }

    @Test
    public void scriptShowsTheFirstTenSentences() throws Exception {
        var a = open(EN, 2110, PLASTIC, 1134);
        click(a, R.id.controlBarBt_2_3);
        // The script dialog belongs to the DialogFragment tagged "fragment_script".
        var d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_script")).getDialog();
        assertEquals("Script preview", text(d, androidx.appcompat.R.id.alertTitle));
        TextView script = (TextView) find(d.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
        String text = script.getText().toString();
        // The preview numbers each sentence in a block, "N." then a line with "-", then the
        // sentence. It stops after 10 sentences and ends with "...", so no "11." appears.
        assertTrue(text, text.startsWith("1.\n\n-\nFor one year I tracked every piece of plastic my family threw away.\n\n2.\n\n-\n"));
        assertTrue(text, text.endsWith("10.\n\n-\nOur bin now fills in three weeks instead of one.\n\n..."));
        assertFalse(text.contains("11."));
        // The neutral button switches the text to a compact form with the number and sentence on
        // adjacent lines.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(script.getText().toString().startsWith("1.\nFor one year I tracked"));
    }

    /** The options sheet, from the toolbar's overflow item. */
    static View sheet(TalkDetailsFragImpActivity a) {
        // The sheet is found among the fragments as a TalkOptionSheet, and its root is reached
        // through a child view the sheet always contains.
        shadowOf(a).clickMenuItem(R.id.action_more);
        idle(0);
        return ((DialogFragment) a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TalkOptionSheet)
                .findFirst().get()).getDialog().findViewById(R.id.viewscript).getRootView();
    }

    static void tap(View sheet, int id) {
        // Asserting visibility first makes a hidden option fail here instead of silently clicking
        // a gone view.
        assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
        sheet.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void sheetBookmarksViewsOnWebAndShowsTheScript() throws Exception {
        var a = open(EN, 2101, TIDE, 742);
        View sheet = sheet(a);
        tap(sheet, R.id.bookmarks);
        assertEquals("Added to bookmarks", ShadowToast.getTextOfLatestToast());
        assertEquals(base + "/talks/" + TIDE + "?language=en", dao().getBookmarkedTalkThumbs().get(0).getShortUrl());
        // A new sheet is opened for each option, because each tap acts on the sheet it was made
        // from.
        tap(sheet(a), R.id.un_bookmarks);
        assertEquals("Removed from bookmarks", ShadowToast.getTextOfLatestToast());
        assertTrue(dao().getBookmarkedTalkThumbs().isEmpty());

        tap(sheet(a), R.id.viewOnWeb);
        assertEquals(base + "/talks/" + TIDE + "?language=en", shadowOf(a).getNextStartedActivity().getDataString());
        tap(sheet(a), R.id.viewscript);
        assertTrue(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_script")).getDialog().isShowing());
    }

    /** Save offline from the sheet; the host grants the storage permission the screen asks for. */
    File saveOffline(TalkDetailsFragImpActivity a, long id, String slug) throws Exception {
        // The local path is registered with a 742000 ms duration before the download starts, so
        // the player can open the saved file afterwards.
        File file = new File(app.getFilesDir(), slug + ".mp4");
        media(file.getPath(), 742000);
        tap(sheet(a), R.id.save_for_offline);
        // The screen asks for storage with request code 113. The test grants the permission and
        // then delivers the result itself, as the system would.
        assertEquals(113, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(113, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a, R.id.download_progress));
        // The download counts as done only once the progress bar is hidden and the talk's image id
        // + ".jpg" exists, polled for up to 15 s.
        assertTrue(AppHost.waitFor(() -> !shown(a, R.id.download_progress) && new File(app.getFilesDir(), id + ".jpg").exists(), 15000));
        return file;
    }

    @Test
    public void savesOfflineDeletesAndCancels() throws Exception {
        var a = open(VI, 2101, TIDE, 742);
        File file = saveOffline(a, 2101, TIDE), image = new File(app.getFilesDir(), "2101.jpg");
        // The host's video file is 96 × 1024 + 742 × 256 = 98304 + 189952 = 288256 bytes for this
        // 742 s talk.
        assertEquals(96 * 1024 + 742 * 256, file.length());
        assertEquals(file.getPath(), dao().getTalkById(2101).getDownloadedVideoUrl());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        // The pattern matches names made only of digits, with an optional minus sign, so the .mp4
        // and .jpg files do not count; two such files must exist after saving.
        assertEquals(2, app.getFilesDir().list((d, n) -> n.matches("-?\\d+")).length);

        // Delete offline: files and rows go, the player goes back to the stream.
        View sheet = sheet(a);
        // While the talk is saved, the sheet offers delete and hides save.
        assertEquals(View.GONE, sheet.findViewById(R.id.save_for_offline).getVisibility());
        tap(sheet, R.id.delete_offline_content);
        assertEquals("Offline content deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists() || image.exists());
        assertEquals(0, app.getFilesDir().list((d, n) -> n.matches("-?\\d+")).length);
        assertNull(dao().getTalkById(2101));
        assertTrue(dao().getDownloadedTalkThumbs().isEmpty());
        assertEquals(DataSource.toDataSource(base + "/videos/2101/" + TIDE + ".mp4"), shadowOf(player).getDataSource());

        // The extra bar's button starts it again; the sheet cancels it before it runs.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        click(a, R.id.downloadOfflineBt);
        assertTrue(shown(a, R.id.download_progress));
        sheet = sheet(a);
        assertEquals(View.GONE, sheet.findViewById(R.id.save_for_offline).getVisibility());
        tap(sheet, R.id.cancel_downloading);
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(a, R.id.download_progress));
    }

    @Test
    public void downloadAgainDialogWhenTheStoredFileIsGone() throws Exception {
        String slug = "arjun_mehta_the_city_that_grew_a_forest";
        AppPrefs.setLanguageCodeIndex(app, EN);
        TalkThumb thumb = thumb(base, 2104, slug, 1012);
        var first = start(thumb);
        File file = saveOffline(first.get(), 2104, slug);
        // The first screen is taken through pause, stop and destroy before the second screen opens
        // on the same talk.
        first.pause().stop().destroy();

        // With the stored file gone while its database row remains, opening the talk shows the
        // download-again dialog.
        assertTrue(file.delete());
        var a = start(thumb).get();
        var again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btDownload).performClick();
        assertFalse(again.isShowing());
        assertTrue(AppHost.waitFor(() -> !shown(a, R.id.download_progress), 15000));
        // Downloaded again: 96 × 1024 + 1012 × 256 = 98304 + 259072 = 357376 bytes.
        assertEquals(96 * 1024 + 1012 * 256, file.length());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        a.finish();

        // Gone again: remove it, and the screen opens again on the stream.
        assertTrue(file.delete());
        var b = start(thumb).get();
        // Remove deletes the talk's stored row and starts the screen again with the same thumb,
        // this time on the stream.
        ShadowDialog.getLatestDialog().findViewById(R.id.btRemove).performClick();
        assertNull(dao().getTalkById(2104));
        assertTrue(dao().getDownloadedTalkThumbs().isEmpty());
        assertEquals(thumb.getShortUrl(), shadowOf(b).getNextStartedActivity().<TalkThumb>getParcelableExtra("extra_talk_thumb").getShortUrl());
    }

    @Test
    public void downloadedTalkReopensAndPlaysOffline() throws Exception {
        String slug = "tomas_reyes_the_quiet_power_of_small_schools";
        AppPrefs.setLanguageCodeIndex(app, VI);
        TalkThumb thumb = thumb(base, 2102, slug, 655);
        var first = start(thumb);
        File file = saveOffline(first.get(), 2102, slug);
        first.pause().stop().destroy();

        // Offline, the stored talk still opens from the database and the saved file, without the
        // no-internet panel.
        offline();
        var a = start(thumb).get();
        assertFalse(shown(a, R.id.noInternetFound));
        assertEquals("The quiet power of small schools", text(a, R.id.talk_title_tv));
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        assertEquals(View.VISIBLE, sheet(a).findViewById(R.id.delete_offline_content).getVisibility());
        assertTrue(row(list(a, 2), 0).startsWith("Tôi đã mở một ngôi trường"));
        click(a, R.id.first_play_btn_iv);
        idle(11900);
        assertTrue(video(a).isPlaying());
        assertEquals("I started a school with", text(a, R.id.timeTextTv2));

        // Offline, a talk that is not stored cannot start playing.
        var b = open(VI, 2101, TIDE, 742);
        click(b, R.id.first_play_btn_iv);
        assertTrue(shown(b, R.id.noInternetFound));
        assertFalse(video(b).isPlaying());
    }

    @Test
    public void recordModeLoopsRecordsAndPlaysBack() throws Exception {
        var a = open(VI, 2101, TIDE, 742);
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        click(a, R.id.controlBarBt_3);
        // The recorder asks for the microphone with request code 200, and a denial leaves the
        // panel closed with a toast.
        assertEquals(200, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(200, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions Denied to record audio", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(a, R.id.recorder_layout_bg));

        // Granted: the recorder panel loops the current caption.
        shadowOf(app).grantPermissions(mic);
        click(a, R.id.controlBarBt_3);
        assertTrue(shown(a, R.id.recorder_layout_bg) && !shown(a, R.id.control_bar));
        // The index label counts from 0, out of 10 captions.
        assertEquals("0 / 10", text(a, R.id.current_caption_index));
        assertEquals("Every morning the tide leaves a thin", text(a, R.id.recorder_caption_tv));
        idle(9000);
        // After 9000 ms the position is still inside the first caption (before 15220 ms), so the
        // recorder panel loops that caption.
        assertTrue(video(a).isPlaying() && video(a).getCurrentPosition() < 11820 + 3400);

        // Record: the video pauses, steps are refused; stop, then the take plays.
        click(a, R.id.record_pause_button);
        assertFalse(video(a).isPlaying());
        click(a, R.id.next_caption);
        assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
        File take = new File(app.getExternalCacheDir(), "audiorecordtedlang.3gp");
        // The shadow recorder writes no file, so bytes are written at the take's path for playback
        // to find.
        Files.write(take.toPath(), new byte[]{1, 2, 3}); // the device's recorder writes the take
        click(a, R.id.record_pause_button);
        media(take.getPath(), 2000);
        click(a, R.id.play_recorded_file_button);
        assertEquals(DataSource.toDataSource(take.getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The take is registered as 2000 ms long, so after 2100 ms the player has finished.
        idle(2100);
        assertFalse(player.isPlaying());
        click(a, R.id.play_recorded_file_button);

        click(a, R.id.next_caption);
        assertEquals("1 / 10", text(a, R.id.current_caption_index));
        assertEquals("line of salt and shells on the sand.", text(a, R.id.recorder_caption_tv));
        assertFalse(shown(a, R.id.play_recorded_file_button));
        idle(100);
        // Next seeks to the second caption's start, 11820 + 3350 ms, with 150 ms of tolerance.
        assertEquals(11820 + 3350, video(a).getCurrentPosition(), 150);
        click(a, R.id.previous_caption);
        assertEquals("0 / 10", text(a, R.id.current_caption_index));

        assertEquals(2131296418, R.id.close_recorder_bt);
        click(a, R.id.close_recorder_bt);
        assertTrue(!shown(a, R.id.recorder_layout_bg) && shown(a, R.id.control_bar));
    }

    /** Long press on "Every" selected in the recorder caption: the translate popup's content. */
    View translatePopup(TalkDetailsFragImpActivity a) {
        // Granting the microphone first lets the recorder open without a prompt. Characters 0 to 5
        // are "Every".
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(a, R.id.controlBarBt_3);
        TextView caption = a.findViewById(R.id.recorder_caption_tv);
        Selection.setSelection((Spannable) caption.getText(), 0, 5);
        caption.performLongClick();
        idle(300);
        // The popup's content view is the latest popup window the shadow application recorded.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void translatesASelectionAndAWordOfACaption() throws Exception {
        var a = open(VI, 2101, TIDE, 742);
        View popup = translatePopup(a);
        assertEquals("Every", text(popup, R.id.tvInput));
        assertEquals(280 - 2 * 16, popup.findViewById(R.id.tvInput).getWidth()); // the popup's 280 dp, not its "More"
        assertEquals("Hindi", text(popup, R.id.tvOutputLanguage));
        // Translation is asynchronous, so the output is polled for up to 10 s.
        assertTrue(AppHost.waitFor(() -> text(popup, R.id.tvOutput).equals("हर"), 10000));
        popup.findViewById(R.id.tvOption).performClick();
        assertEquals(ConfigTranslateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // A word picked from a caption of the English list: its translation in a bottom sheet.
        click(a, R.id.close_recorder_bt);
        ListView en = list(a, 1);
        // The English tab's one-time hint dialog is dismissed, so the long press works on the
        // list.
        ShadowDialog.getLatestDialog().dismiss();
        en.getOnItemLongClickListener().onItemLongClick(en, en.getChildAt(0), 0, 0);
        // The word menu lists the caption's words in order: "Every", "morning", "the", "tide",
        // "leaves", "a", so item 5 picks "a".
        pick(5);
        idle(10);
        var sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertEquals("a", text(sheet, R.id.tvInput));
        assertTrue(AppHost.waitFor(() -> text(sheet, R.id.tvOutput).equals("एक"), 10000));

        // The service fails: the notice shows and the spinner stops.
        AppPrefs.putStringPref(app, "PREF_TRANSLATE_URL", base + "/down");
        View failed = translatePopup(a);
        assertTrue(AppHost.waitFor(() -> failed.findViewById(R.id.tvNoNetwork).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());

        offline();
        View off = translatePopup(a);
        // With no network the notice shows at once, without waiting, and the progress bar stays
        // hidden.
        assertEquals(View.VISIBLE, off.findViewById(R.id.tvNoNetwork).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void backgroundAudioNotificationWhileAway() throws Exception {
        AppPrefs.setLanguageCodeIndex(app, EN);
        var c = start(thumb(base, 2101, TIDE, 742));
        var a = c.get();
        var nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        click(a, R.id.first_play_btn_iv);
        idle(1000);
        // With background audio on, pausing the screen keeps the video playing and posts the
        // notification under NotificationUtils.NOTIFICATION_ID.
        c.pause();
        assertTrue(video(a).isPlaying());
        var n = shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID);
        assertEquals("What the tide remembers is playing!", shadowOf(n).getContentText().toString());
        assertEquals(TalkDetailsFragImpActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        c.resume();
        // Returning to the screen cancels the notification.
        assertEquals(0, shadowOf(nm).size());

        AppPrefs.setBackgroundAudioMode(app, false);
        // With background audio off, pausing stops the video and posts no notification.
        c.pause();
        assertFalse(video(a).isPlaying());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void practiceButtonsOpenTheScreensWithAlignedSentences() throws Exception {
        var a = open(VI, 2101, TIDE, 742);
        click(a, R.id.controlBarBt_1);
        var active = shadowOf(a).getNextStartedActivity();
        assertEquals(ActiveListeningActivity.class.getName(), active.getComponent().getClassName());
        // The practice screen receives the talk as a Talk parcelable with the same id.
        assertEquals(2101, active.<Talk>getParcelableExtra("extra_talk").getTalkId());
        // Sentences by the model, from their first caption's start to their last's end.
        ArrayList<Sentence> eng = active.getParcelableArrayListExtra("extra_eng_subtitle"),
                tra = active.getParcelableArrayListExtra("extra_tra_subtitle");
        assertEquals(5, eng.size());
        assertEquals("The line tells me how warm the water was and which animals came home.", eng.get(2).getText());
        // Sentence 2 spans from its first caption's start at 16000 ms to its last caption's end at
        // 22550 ms.
        assertEquals(16000, (long) eng.get(2).getStartTime());
        assertEquals(22550, (long) eng.get(2).getEndTime());
        assertEquals(5, tra.size());
        // The translated sentence is built by joining caption texts, which leaves a trailing
        // space.
        assertEquals("Đường ấy cho tôi biết nước ấm thế nào và những loài vật nào đã trở về. ", tra.get(2).getText());
        assertEquals(16000, (long) tra.get(2).getStartTime());
        click(a, R.id.controlBarBt_2);
        var repeat = shadowOf(a).getNextStartedActivity();
        assertEquals(RepeatListeningActivity.class.getName(), repeat.getComponent().getClassName());
        assertEquals(5, repeat.getParcelableArrayListExtra("extra_eng_subtitle").size());

        // While a download runs, both are refused.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.downloadOfflineBt);
        click(a, R.id.controlBarBt_1);
        assertEquals("Please wait for the download to finish", ShadowToast.getTextOfLatestToast());
        click(a, R.id.controlBarBt_2);
        // Null means the repeat button started no activity at all.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- What the screen rests on

    /** Repeat one looks the caption up by the player's position and loops the one it finds. */
    static void repeatsAt(TalkDetailsFragImpActivity a, int captionMs, String expected) {
        // Seeks to the caption time plus the 11820 ms offset and lets 300 ms pass. It then keeps
        // repeat on for 8000 ms, so the line shown proves which caption was looped, and finally
        // switches repeat off.
        seekBar(a, 11820 + captionMs);
        idle(300);
        click(a, R.id.repeat_one_btn);
        idle(8000);
        assertEquals(expected, text(a, R.id.timeTextTv2));
        click(a, R.id.repeat_one_btn);
    }

    @Test
    public void captionLookupByPosition() throws Exception {
        var a = open(EN, 2101, TIDE, 742);
        click(a, R.id.first_play_btn_iv);
        idle(1000);
        // Still in the intro: the first caption, once it comes.
        click(a, R.id.repeat_one_btn);
        idle(16000);
        assertEquals("Every morning the tide\nleaves a thin", text(a, R.id.timeTextTv2));
        click(a, R.id.repeat_one_btn);
        // 17000 ms lies in the caption that starts at 16000 ms.
        repeatsAt(a, 17000, "The line tells me\nhow warm the");
        // Inside the last caption (33750 to 37350): the last one.
        repeatsAt(a, 34500, "read a beach like\na page of history.");

        // A talk of one caption (its captions already in the cache): a position inside it finds it.
        Files.writeString(new File(app.getCacheDir(), String.valueOf((base + "/talks/subtitles/id/2111/lang/en").hashCode())).toPath(),
                "{\"captions\":[{\"content\":\"Bees vote.\",\"startTime\":0,\"duration\":3000}]}");
        var b = open(EN, 2111, "jonas_berg_how_bees_vote", 401);
        click(b, R.id.first_play_btn_iv);
        idle(3000);
        repeatsAt(b, 1000, "Bees vote.");
    }

    @Test
    public void translationMappingAndAMissingTranslation() throws Exception {
        var a = open(VI, 2101, TIDE, 742);
        click(a, R.id.first_play_btn_iv);
        // Sought back into the intro no caption is current, and the English page still opens.
        idle(13000);
        seekBar(a, 5000);
        idle(100);
        // The seek to 5000 ms, inside the intro, is done twice, with 100 ms after each.
        seekBar(a, 5000);
        idle(100);
        assertEquals("", text(a, R.id.timeTextTv2));
        assertEquals(10, list(a, 1).getCount());
        // A tap on a translation row plays the English caption of its time, both lines shown.
        list(a, 2).performItemClick(null, 6, 6);
        idle(100);
        // Translation row 6 maps to the English caption at 23200 ms, so the player goes to 35020
        // ms.
        assertEquals(11820 + 23200, video(a).getCurrentPosition(), 400);
        assertEquals("When the ocean\nchanges, the line", text(a, R.id.timeTextTv2));
        // The translation line over the video shows row 6's text wrapped onto lines, so newlines
        // are replaced with spaces to compare.
        assertEquals(row(list(a, 2), 6), text(a, R.id.timeTextTv1).replace('\n', ' '));
        assertEquals(6, list(a, 2).getCheckedItemPosition());

        // A talk without captions in the content language: English only, an empty third tab.
        var b = open(VI, 2110, PLASTIC, 1134);
        assertEquals(3, ((TabLayout) b.findViewById(R.id.sliding_tabs)).getTabCount());
        // This talk has no Vietnamese captions: the third tab still exists but its list is empty,
        // and the translation line stays blank.
        assertEquals(0, list(b, 2).getCount());
        click(b, R.id.first_play_btn_iv);
        idle(12000);
        assertEquals("For one year\nI tracked every", text(b, R.id.timeTextTv2));
        assertEquals("", text(b, R.id.timeTextTv1));
    }

    @Test
    public void downloadTaskCallbacks() throws Exception {
        List<Object> calls = new ArrayList<>();
        DownloadTask.DownloadListener listener = new DownloadTask.DownloadListener() {
            public void onProgress(int progress) { calls.add(progress); }

            public void onComplete(String path) { calls.add("done " + path); }

            public void onDownloadCancelled() { calls.add("cancelled"); }
        };
        String dir = app.getFilesDir().getPath(), file = dir + "/" + TIDE + ".mp4", url = base + "/videos/2101/" + TIDE + ".mp4";
        new DownloadTask(app, dir, listener).execute(url);
        assertTrue(AppHost.waitFor(() -> calls.contains("done " + file), 15000));
        // The last progress call before completion reports 100.
        assertEquals(100, calls.get(calls.size() - 2));
        assertEquals(96 * 1024 + 742 * 256, new File(file).length());
        // A file already there counts as done; a missing video ends with null, no file.
        calls.clear();
        new DownloadTask(app, dir, listener).execute(url);
        // The first task finds the file already there and completes with its path, without
        // downloading it again; the missing video completes with a null path and leaves no file.
        new DownloadTask(app, dir, listener).execute(base + "/videos/2101/missing.mp4");
        assertTrue(AppHost.waitFor(() -> calls.size() == 2, 15000));
        assertEquals(List.of("done " + file, "done null"), calls);
        assertFalse(new File(dir, "missing.mp4").exists());
        calls.clear();
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        // The no-op executor means the task never runs, so cancel(true) yields only
        // onDownloadCancelled, with no progress or completion calls.
        new DownloadTask(app, dir, listener).execute(url).cancel(true);
        idle(0);
        assertEquals(List.of("cancelled"), calls);
    }
}
