/*
 * Drives the three practice screens end to end, each started from an Intent that practiceIntent
 * builds the way the talk screen would. That helper fetches the talk page and caption JSON from
 * the host started in setUp and splits the English captions into sentences with the bundled
 * sentence model. The grid screen downloads the video into the cache and stores the talk, the
 * detail screen plays one sentence's clip and checks chip taps, and the repeat screen loops
 * sentences. Time moves only by idling Robolectric's main looper, and the shadow player's create
 * listener keeps the latest MediaPlayer in a field for assertions. Dictation progress is read back
 * through a fresh TalkDao each time.
 */
package com.tellador.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellador.videos.db.TalkDao;
import com.tellador.videos.db.TalkDatabaseHelper;
import com.tellador.videos.entity.Sentence;
import com.tellador.videos.entity.Talk;
import com.tellador.videos.ui.activity.ActiveDetailListeningActivity;
import com.tellador.videos.ui.activity.ActiveListeningActivity;
import com.tellador.videos.ui.activity.RepeatListeningActivity;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.AppUtils;
import com.theenglish.daily.ted.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.util.DataSource;

/**
 * The practice screens, each started with the Intent the talk screen's buttons build (extra_talk,
 * extra_eng_subtitle, extra_tra_subtitle), from a talk and aligned sentences taken from the
 * stand-in server as the talk screen takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeScreensTest {

    /**
     * Used both for the talk page path and for the cached video's file name (SLUG + ".mp4").
     */
    static final String SLUG = "ben_carter_learning_to_listen_again";

    Context app;
    String base;
    /**
     * The last MediaPlayer the app created, captured by the ShadowMediaPlayer listener in setUp;
     * it is replaced whenever a screen creates a new one.
     */
    MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // base is the host's root URL; get prefixes it to every path, and practiceIntent uses it
        // in the talk's short URL.
        base = AppHost.start(app);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    @After
    public void tearDown() {
        // The unlock lasts as long as the process (a static field); each test is a fresh start.
        ActiveListeningActivity.freeSentenceCount = 6;
    }

    @Test
    public void activeListeningDownloadsTheVideoLocksAndOpensSentences() throws Exception {
        // downloadedGrid waits for the download to finish, so the cached file and the database row
        // exist before any assertion.
        ActiveListeningActivity grid = downloadedGrid(practiceIntent(ActiveListeningActivity.class, "2133", SLUG, null)).get();
        File video = new File(app.getCacheDir(), SLUG + ".mp4");
        // Expected size of the served file: 96*1024 + 604*256 = 98304 + 154624 = 252928 bytes.
        assertEquals(96 * 1024 + 604 * 256, video.length());
        Talk stored = dao().getTalkById(2133);
        assertEquals(video.getPath(), stored.getDownloadedVideoUrl());
        // One flag character per sentence, all zero after a fresh download of this eight-sentence
        // talk.
        assertEquals("00000000", stored.getSentenceDictationStatusText());

        // Cells 0..5 are the free sentences (freeSentenceCount is 6), so cell 5 shows its 1-based
        // number "6" with a blank lock label, and cell 6 is the first locked one.
        assertEquals(8, grid.gridView.getCount());
        assertEquals("6", text(grid, 5, R.id.sentence_number_tv));
        assertEquals(" ", text(grid, 5, R.id.sentence_lock_tv));
        assertEquals("LOCKED", text(grid, 6, R.id.sentence_lock_tv));
        // An undone sentence's finish mark is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, cell(grid, 0, R.id.sentence_finish_iv).getVisibility());

        // A locked cell asks first: cancel keeps it locked, confirm (after the ad) opens them all.
        tap(grid, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Cancel must not start any activity.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertEquals("LOCKED", text(grid, 7, R.id.sentence_lock_tv));
        tap(grid, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // The looper is idled once so that work queued by the confirm runs before the label is
        // read.
        idle(0);
        assertEquals(" ", text(grid, 7, R.id.sentence_lock_tv));

        tap(grid, 7);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(ActiveDetailListeningActivity.class.getName(), open.getComponent().getClassName());
        // The opened screen gets the tapped position along with the same talk and sentence lists
        // that the grid received.
        assertEquals(7, open.getIntExtra("extra_position", -1));
        assertEquals(2133, ((Talk) open.getParcelableExtra("extra_talk")).getTalkId());
        ArrayList<Sentence> eng = open.getParcelableArrayListExtra("extra_eng_subtitle");
        // Index 7 is the last of the eight sentences.
        assertEquals("So tonight, close your eyes for a minute and count the sounds around you.", eng.get(7).getText());
    }

    @Test
    public void sentenceExercisePlaysItsClipAndTakesTheWordsInOrder() throws Exception {
        ActivityController<ActiveListeningActivity> g = downloadedGrid(practiceIntent(ActiveListeningActivity.class, "2133", SLUG, null));
        ActivityController<ActiveDetailListeningActivity> d = openSentence(g, 3);
        ActiveDetailListeningActivity detail = d.get();
        // The sentence is read back from the extras the detail screen received, so the
        // expectations follow the same sentence split.
        Sentence s = detail.getIntent().<Sentence>getParcelableArrayListExtra("extra_eng_subtitle").get(3);
        assertEquals("Today I test the ears of children, singers and old sailors.", s.getText());
        // The status is 1-based: position 3 of 8 sentences shows "#4 / 8".
        assertEquals("#4 / 8", ((TextView) detail.findViewById(R.id.current_caption_status)).getText().toString());

        // Its clip: from its start (after the talk's intro) until its end, then paused.
        idle(100);
        // 11820 ms is the intro offset the test uses for this talk, and sentence times count from
        // after it, so the clip starts at sentence start + 11820.
        assertPlaying(s.getStartTime() + 11820);
        assertTrue(detail.viewPager.getHeight() > 0); // the pages under the video panel
        // Idling the clip's duration plus 600 ms goes past its end, and the player pauses at end +
        // 11820 + 500, half a second beyond the sentence end.
        idle(s.getDuration() + 600);
        assertFalse(player.isPlaying());
        assertEquals(s.getEndTime() + 11820 + 500, player.getCurrentPosition());

        // The chips: a wrong one is refused, right ones reveal the sentence word by word.
        View page = page(detail, 3);
        TextView shown = page.findViewById(R.id.eng_sentence_tv);
        ViewGroup chips = page.findViewById(R.id.flow_layout_list);
        String[] words = s.getText().split(" ");
        assertEquals(words.length, chips.getChildCount());
        // Each non-space character becomes '*', so the mask keeps word lengths and spacing.
        String masked = s.getText().replaceAll("\\S", "*");
        assertEquals(masked, shown.getText().toString());
        // The last word tapped first is refused: the text stays masked and the chip stays
        // clickable.
        chip(chips, "sailors.").performClick();
        assertEquals(masked, shown.getText().toString());
        assertTrue(chip(chips, "sailors.").isClickable());
        chip(chips, "Today").performClick();
        // After "Today" the first six characters ("Today ") are revealed and the rest of the mask
        // is kept.
        assertEquals("Today " + masked.substring(6), shown.getText().toString());
        // The remaining words go in order; chip finds the first still-clickable chip with each
        // word.
        for (int i = 1; i < words.length; i++) {
            chip(chips, words[i]).performClick();
        }
        assertEquals(s.getText(), shown.getText().toString());
        // Finishing sentence 3 sets only the fourth flag: "00010000".
        assertEquals("00010000", dao().getTalkById(2133).getSentenceDictationStatusText());

        // Play again, then a slower speed: the pause is moved to the sentence end at that speed.
        press(detail, R.id.play_pause_btn_iv);
        assertPlaying(s.getStartTime() + 11820);
        press(detail, R.id.playSpeedTv);
        androidx.appcompat.app.AlertDialog speed = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // At 0.5x, the media time left until the pause point takes twice as long in wall time. end
        // is that uptime deadline, computed before the speed is picked.
        long end = SystemClock.uptimeMillis() + 2 * (s.getEndTime() + 11820 + 500 - player.getCurrentPosition());
        speed.getListView().performItemClick(null, 0, 0);
        assertEquals("0.5x", ((TextView) detail.findViewById(R.id.playSpeedTv)).getText().toString());
        // The player must still be playing 200 ms before the deadline and stopped 200 ms after it,
        // which allows for clock drift.
        idle(end - 200 - SystemClock.uptimeMillis());
        assertTrue(player.isPlaying());
        idle(end + 200 - SystemClock.uptimeMillis());
        assertFalse(player.isPlaying());

        // Past the free count: the lock page, without playback controls; unlock asks, then leaves.
        detail.viewPager.setCurrentItem(6, false);
        idle(0);
        assertEquals(View.GONE, detail.findViewById(R.id.play_pause_btn_iv).getVisibility());
        assertEquals("#7 / 8", ((TextView) detail.findViewById(R.id.current_caption_status)).getText().toString());
        View lock = page(detail, 6);
        assertEquals("# 7", ((TextView) lock.findViewById(R.id.lock_sentence_header)).getText().toString());
        lock.findViewById(R.id.button_unlock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Confirming the unlock from the detail screen finishes that screen instead of unlocking
        // in place.
        assertTrue(detail.isFinishing());

        // Back on the grid the finished sentence shows its mark, read from the database.
        d.pause().stop().destroy();
        // Restarting the grid re-reads the flags from the database, so only sentence 3 shows the
        // finish mark.
        g.restart().resume();
        idle(0);
        assertEquals(View.VISIBLE, cell(g.get(), 3, R.id.sentence_finish_iv).getVisibility());
        assertEquals(View.INVISIBLE, cell(g.get(), 2, R.id.sentence_finish_iv).getVisibility());
    }

    @Test
    public void repeatListeningPlaysEachSentenceTheChosenTimesThenTheNext() throws Exception {
        // "vi" loads translated captions grouped into the English sentence windows; that list
        // fills text2 of each row.
        Intent intent = practiceIntent(RepeatListeningActivity.class, "2101", "maya_okafor_what_the_tide_remembers", "vi");
        ArrayList<Sentence> eng = intent.getParcelableArrayListExtra("extra_eng_subtitle");
        ActivityController<RepeatListeningActivity> c = repeatScreen(intent);
        RepeatListeningActivity r = c.get();
        TextView status = r.findViewById(R.id.statusTextView);
        // The repeat count starts at 5 on a fresh install, and the duration label uses
        // hours:minutes:seconds.
        assertEquals("5", label(r, R.id.repeatCountTv));
        assertEquals("00:12:22", label(r, R.id.durationTv));
        // The screen starts playing the first sentence at once, again offset by the intro.
        assertPlaying(eng.get(0).getStartTime() + 11820);
        ListView list = r.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1. " + eng.get(0).getText(), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("Mỗi buổi sáng thủy triều"));

        // Two plays a sentence, then the next one.
        press(r, R.id.decreaseRepeatBt);
        press(r, R.id.decreaseRepeatBt);
        press(r, R.id.decreaseRepeatBt);
        assertEquals("2", label(r, R.id.repeatCountTv));
        assertEquals(2, AppPrefs.getRepeatTime(app));
        assertEquals("Sentence 1 of 5 · play 1 of 2", status.getText().toString());
        // Each wait of the sentence duration plus 200 ms ends one play. The same sentence replays
        // for play 2 of 2, then the next one starts and the list's checked row moves to it.
        idle(eng.get(0).getDuration() + 200);
        assertEquals("Sentence 1 of 5 · play 2 of 2", status.getText().toString());
        assertPlaying(eng.get(0).getStartTime() + 11820);
        idle(eng.get(0).getDuration() + 200);
        assertEquals("Sentence 2 of 5 · play 1 of 2", status.getText().toString());
        assertPlaying(eng.get(1).getStartTime() + 11820);
        assertEquals(1, list.getCheckedItemPosition());
        idle(500);
        // The seek bar tracks the player within 500 ms, and the current-time label is
        // AppUtils.formatTimeHms of the same position.
        assertEquals(player.getCurrentPosition(), ((SeekBar) r.findViewById(R.id.progressSb)).getProgress(), 500);
        assertEquals(AppUtils.formatTimeHms(player.getCurrentPosition()), label(r, R.id.current_timeTv));

        // Next, next, prev from sentence 1 lands on sentence 3, and each move restarts the play
        // count at 1.
        press(r, R.id.next_btn_iv);
        press(r, R.id.next_btn_iv);
        press(r, R.id.prev_btn_iv);
        assertEquals("Sentence 3 of 5 · play 1 of 2", status.getText().toString());
        assertPlaying(eng.get(2).getStartTime() + 11820);
        // Clicking list row 4 jumps to the last sentence; idle(0) lets the click's queued handling
        // run.
        list.performItemClick(null, 4, 4);
        idle(0);
        assertEquals("Sentence 5 of 5 · play 1 of 2", status.getText().toString());
        assertPlaying(eng.get(4).getStartTime() + 11820);

        press(r, R.id.play_pause_btn_iv);
        assertFalse(player.isPlaying());
        press(r, R.id.play_pause_btn_iv);
        assertTrue(player.isPlaying());
        // Item 4 of the speed list is 1.5x, while item 0 gave 0.5x earlier.
        press(r, R.id.playSpeedTv);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        assertEquals("1.5x", label(r, R.id.playSpeedTv));

        // Leaving the screen: with the background switch on it goes on playing, off it pauses.
        assertTrue(((SwitchCompat) r.findViewById(R.id.running_background_btn)).isChecked());
        c.pause();
        assertTrue(player.isPlaying());
        c.resume();
        press(r, R.id.running_background_btn);
        c.pause();
        assertFalse(player.isPlaying());
    }

    @Test
    public void chipsTakeRepeatedWordsInEitherOrderAndSkipDashes() throws Exception {
        ActivityController<ActiveListeningActivity> g = downloadedGrid(practiceIntent(ActiveListeningActivity.class, "2133", SLUG, null));
        ActiveDetailListeningActivity detail = openSentence(g, 5).get();
        Sentence s = detail.getIntent().<Sentence>getParcelableArrayListExtra("extra_eng_subtitle").get(5);
        assertEquals("They are not the same -- hearing is a sense, but listening is a skill.", s.getText());
        View page = page(detail, 5);
        ViewGroup chips = page.findViewById(R.id.flow_layout_list);
        String[] words = s.getText().split(" ");
        // The "--" token gets no chip, so there is one chip fewer than there are space-separated
        // words.
        assertEquals(words.length - 1, chips.getChildCount());
        // Of two chips with one word, the later one is taken first, whichever span it holds.
        for (String word : words) {
            if (word.equals("--")) continue;
            // For each word the last clickable chip with that text is taken, so a repeated word
            // such as "is" is tapped out of its visual order, and the screen must still accept it.
            View last = null;
            for (int i = 0; i < chips.getChildCount(); i++) {
                TextView t = (TextView) chips.getChildAt(i);
                if (t.isClickable() && t.getText().toString().equals(word)) last = t;
            }
            last.performClick();
            // A taken chip stops being clickable, which also removes it from later searches.
            assertFalse(last.isClickable());
        }
        // Once every chip is taken, the full text is shown, dashes included.
        assertEquals(s.getText(), ((TextView) page.findViewById(R.id.eng_sentence_tv)).getText().toString());
        // Sentence 5 sets the sixth flag.
        assertEquals("00000100", dao().getTalkById(2133).getSentenceDictationStatusText());
    }

    @Test
    public void doneFlagsRoundTripThroughTheDatabaseAndReset() throws Exception {
        Intent first = practiceIntent(ActiveListeningActivity.class, "2133", SLUG, null);
        // The first run downloads and stores the talk and is then torn down, so the second run
        // starts from the database.
        downloadedGrid(first).pause().stop().destroy();
        TalkDao dao = dao();
        Talk stored = dao.getTalkByShortUrl(((Talk) first.getParcelableExtra("extra_talk")).getShortUrl());
        // Each boolean becomes one character of the status text:
        // {true,false,true,false,false,false,false,true} → "10100001".
        stored.setDictationFlags(new boolean[]{true, false, true, false, false, false, false, true});
        dao.saveDictationStatus(stored);
        assertEquals("10100001", dao.getTalkById(2133).getSentenceDictationStatusText());

        // Opened again with the stored talk (as the talk screen loads it): no download, marks shown.
        Intent again = new Intent(first).putExtra("extra_talk", dao.getTalkByShortUrl(stored.getShortUrl()));
        ActivityController<ActiveListeningActivity> c = Robolectric.buildActivity(ActiveListeningActivity.class, again).setup();
        ActiveListeningActivity grid = c.get();
        // A hidden progress bar shows that no download was started.
        assertEquals(View.GONE, grid.mProgressBar.getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 0, R.id.sentence_finish_iv).getVisibility());
        assertEquals(View.INVISIBLE, cell(grid, 1, R.id.sentence_finish_iv).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 7, R.id.sentence_finish_iv).getVisibility());

        // Reset clears every flag in the database and on the grid, but keeps the dictation-created
        // flag at 1 and keeps the cached video file.
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
        idle(0);
        assertEquals(View.INVISIBLE, cell(grid, 0, R.id.sentence_finish_iv).getVisibility());
        Talk reset = dao.getTalkById(2133);
        assertEquals("00000000", reset.getSentenceDictationStatusText());
        assertEquals(1, reset.getIsDictationCreate());
        assertTrue(new File(reset.getDownloadedVideoUrl()).exists());
    }

    @Test
    public void activeListeningClosesWhenTheVideoCannotBeFetched() throws Exception {
        Intent intent = practiceIntent(ActiveListeningActivity.class, "2133", SLUG, null);
        Talk talk = intent.getParcelableExtra("extra_talk");
        // Points the download at a path the host does not serve, so the fetch fails.
        talk.setVideoStream64kUrl(base + "/videos/2133/missing.mp4");
        ActiveListeningActivity grid = Robolectric.buildActivity(ActiveListeningActivity.class, intent.putExtra("extra_talk", talk)).setup().get();
        // After the failure the screen finishes on its own within 20 seconds.
        assertTrue(AppHost.waitFor(grid::isFinishing, 20000));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed, and no talk row is written for the failed download.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(dao().getTalkById(2133));
    }

    @Test
    public void repeatCountIsKeptAndTheLastSentenceStopsAfterIt() throws Exception {
        Intent intent = practiceIntent(RepeatListeningActivity.class, "2101", "maya_okafor_what_the_tide_remembers", null);
        ArrayList<Sentence> eng = intent.getParcelableArrayListExtra("extra_eng_subtitle");
        RepeatListeningActivity r = repeatScreen(intent).get();
        // Five decreases from 5 stop at 1 rather than 0; one increase then gives 2, which is kept
        // in AppPrefs.
        for (int i = 0; i < 5; i++) press(r, R.id.decreaseRepeatBt);
        assertEquals("1", label(r, R.id.repeatCountTv));
        press(r, R.id.increaseRepeatBt);
        assertEquals(2, AppPrefs.getRepeatTime(app));

        // A new screen starts with the kept count; the last sentence stops after its plays.
        r = repeatScreen(intent).get();
        assertEquals("2", label(r, R.id.repeatCountTv));
        ((ListView) r.findViewById(R.id.list_view)).performItemClick(null, 4, 4);
        // Two plays of the last sentence take its duration plus 200 ms each. Playback then stays
        // stopped rather than wrapping to sentence 1, which the extra 5 seconds confirm.
        idle(2 * (eng.get(4).getDuration() + 200));
        assertFalse(player.isPlaying());
        assertEquals("Sentence 5 of 5 · play 2 of 2", label(r, R.id.statusTextView));
        idle(5000);
        assertFalse(player.isPlaying());
        // Play after the end starts that sentence's count again.
        press(r, R.id.play_pause_btn_iv);
        assertPlaying(eng.get(4).getStartTime() + 11820);
        assertEquals("Sentence 5 of 5 · play 1 of 2", label(r, R.id.statusTextView));
    }

    // ---------------------------------------------------------------- helpers

    /** The Intent the talk screen's practice buttons build, from the server's talk. */
    Intent practiceIntent(Class<?> screen, String id, String slug, String lang) throws Exception {
        // The talk page carries its data as JSON in a script tag with id __NEXT_DATA__, and the
        // last such tag is read.
        String page = Jsoup.parse(get("/talks/" + slug)).select("script#__NEXT_DATA__").last().data();
        JSONObject video = new JSONObject(page).getJSONObject("props").getJSONObject("pageProps").getJSONObject("videoData");
        Talk talk = new Talk();
        talk.setTalkId(video.getLong("id"));
        talk.setTitle(video.getString("title"));
        // The short URL points at the host, with ?language=en appended.
        talk.setShortUrl(base + "/talks/" + slug + "?language=en");
        talk.setDurationInSecond(video.getInt("duration"));
        // The intro length comes from the subtitleInfo endpoint and defaults to 11820 ms when the
        // key is absent.
        talk.setIntroductionDurationInSeconds(new JSONObject(get("/talks/subtitleInfo/id/" + id)).optLong("introDuration", 11820L));
        // playerData is itself a JSON string; it is parsed again to reach the HLS stream URL,
        // which is stored as the 64k video URL.
        talk.setVideoStream64kUrl(new JSONObject(video.getString("playerData")).getJSONObject("resources").getJSONObject("hls").getString("stream"));
        ArrayList<Sentence> eng = sentences(id, "en", null);
        // Without a language, the translation extra is still present but empty.
        return new Intent(app, screen).putExtra("extra_talk", talk).putExtra("extra_eng_subtitle", eng)
                .putExtra("extra_tra_subtitle", lang == null ? new ArrayList<Sentence>() : sentences(id, lang, eng));
    }

    /**
     * English: the sentence model over the joined captions, each sentence from the caption it
     * starts in to the one it ends in (as alignSubtitles); a translation: its captions within each
     * English sentence's time.
     */
    ArrayList<Sentence> sentences(String id, String lang, ArrayList<Sentence> english) throws Exception {
        // Both branches read the same captions endpoint in the requested language.
        JSONArray caps = new JSONObject(get("/talks/subtitles/id/" + id + "/lang/" + lang)).getJSONArray("captions");
        ArrayList<Sentence> out = new ArrayList<>();
        if (english == null) {
            StringBuilder text = new StringBuilder();
            // from[i] and to[i] are the offsets in the joined text where caption i begins and
            // where its content ends, so sentence spans can be mapped back to captions.
            int[] from = new int[caps.length()], to = new int[caps.length()];
            for (int i = 0; i < caps.length(); i++) {
                from[i] = text.length();
                // Newlines become spaces and each caption gets one trailing space. For example,
                // "Hi" and "there." join to "Hi there. " with from = {0,3} and to = {2,9}, and a
                // sentence span [0,9) matches from[0] and to[1].
                text.append(caps.getJSONObject(i).getString("content").replace('\n', ' ')).append(' ');
                to[i] = text.length() - 1;
            }
            try (InputStream model = app.getAssets().open("en-cauvan.bin")) {
                // sentPosDetect returns character spans. Each span must start exactly where a
                // caption starts and end exactly where one ends, or indexOf throws.
                for (Span s : new SentenceDetectorME(new SentenceModel(model)).sentPosDetect(text.toString())) {
                    JSONObject first = caps.getJSONObject(indexOf(from, s.getStart())), last = caps.getJSONObject(indexOf(to, s.getEnd()));
                    // A sentence runs from its first caption's startTime to its last caption's
                    // startTime + duration.
                    out.add(new Sentence(s.getCoveredText(text).toString(), first.getLong("startTime"),
                            last.getLong("startTime") + last.getLong("duration")));
                }
            }
        } else {
            for (Sentence e : english) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < caps.length(); i++) {
                    long start = caps.getJSONObject(i).getLong("startTime");
                    // A translated caption belongs to an English sentence when its start falls in
                    // [start, end). All captions are rescanned for each sentence, and a sentence
                    // with none gets empty text.
                    if (start >= e.getStartTime() && start < e.getEndTime()) {
                        text.append(caps.getJSONObject(i).getString("content").replace('\n', ' ')).append(' ');
                    }
                }
                // Translated entries reuse the English times, so both lists line up index by
                // index.
                out.add(new Sentence(text.toString(), e.getStartTime(), e.getEndTime()));
            }
        }
        return out;
    }

    /**
     * Linear search for an exact offset; a miss fails the test and reports the offset.
     */
    static int indexOf(int[] a, int v) {
        for (int i = 0; i < a.length; i++) if (a[i] == v) return i;
        throw new AssertionError("no caption at offset " + v);
    }

    String get(String path) throws Exception {
        // Reads the whole response from the host as UTF-8.
        try (InputStream in = new URL(base + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The grid started as the talk screen starts it, once its video download has finished. */
    ActivityController<ActiveListeningActivity> downloadedGrid(Intent intent) throws Exception {
        ActivityController<ActiveListeningActivity> c = Robolectric.buildActivity(ActiveListeningActivity.class, intent).setup();
        // setup() shows the download's ProgressDialog as the latest dialog, and completion is
        // judged by it closing with progress 100.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitFor(() -> !progress.isShowing(), 20000));
        assertEquals(100, progress.getProgress());
        return c;
    }

    /** A tap on a grid cell, then the screen it starts, its video registered with the host's player. */
    ActivityController<ActiveDetailListeningActivity> openSentence(ActivityController<ActiveListeningActivity> g, int position) {
        tap(g.get(), position);
        // Robolectric only records the started Intent, so the detail screen is built here from it.
        Intent open = shadowOf(g.get()).getNextStartedActivity();
        Talk talk = open.getParcelableExtra("extra_talk");
        // The shadow player needs media info for the downloaded file's path before the screen
        // prepares it: the talk's duration in ms, with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talk.getDownloadedVideoUrl()),
                new ShadowMediaPlayer.MediaInfo(talk.getDurationInSecond() * 1000, 100));
        // The grid is paused and stopped as it would be when covered by the new screen.
        g.pause().stop();
        return Robolectric.buildActivity(ActiveDetailListeningActivity.class, open).setup();
    }

    /** The repeat screen as the talk screen starts it, its stream registered with the host's player. */
    ActivityController<RepeatListeningActivity> repeatScreen(Intent intent) {
        Talk talk = intent.getParcelableExtra("extra_talk");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talk.getVideoStream64kUrl()),
                new ShadowMediaPlayer.MediaInfo(talk.getDurationInSecond() * 1000, 100));
        ActivityController<RepeatListeningActivity> c = Robolectric.buildActivity(RepeatListeningActivity.class, intent).setup();
        // Idling 100 ms lets the 100 ms preparation finish, so playback has begun by the time the
        // controller is returned.
        idle(100);
        return c;
    }

    /** A tap on a bound button; the binding takes one tap per pass of the main looper. */
    static void press(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    static String label(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page of the pager showing sentence position. */
    static View page(ActiveDetailListeningActivity a, int position) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            Bundle args = f.getArguments();
            // A page holds its position either as an int under sentence_pos_key or as a 1-based
            // number string under param1.
            if (args.getInt("sentence_pos_key", -1) == position || String.valueOf(position + 1).equals(args.getString("param1"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** A chip still to tap with this word. */
    static View chip(ViewGroup chips, String word) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView t = (TextView) chips.getChildAt(i);
            // Only clickable chips count, so a chip already taken is never found again.
            if (t.isClickable() && t.getText().toString().equals(word)) return t;
        }
        throw new AssertionError("no chip " + word);
    }

    /** Playing from about this position (the host's clock moves on with the panel's animation). */
    void assertPlaying(long from) {
        assertTrue(player.isPlaying());
        long at = player.getCurrentPosition();
        // The position must lie within 400 ms after from, the slack for the clock moving on during
        // the animation.
        assertTrue(from + " <= " + at, at >= from && at < from + 400);
    }

    TalkDao dao() {
        // A new helper and DAO on each call, reading whatever the screens have committed.
        return new TalkDao(new TalkDatabaseHelper(app));
    }

    static void tap(GridView grid, int position) {
        // The clicked view is the cell's child, and both position and id are the index.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static void tap(ActiveListeningActivity a, int position) {
        tap(a.gridView, position);
    }

    static View cell(ActiveListeningActivity a, int position, int id) {
        return a.gridView.getChildAt(position).findViewById(id);
    }

    static String text(ActiveListeningActivity a, int position, int id) {
        return ((TextView) cell(a, position, id)).getText().toString();
    }

    static void idle(long ms) {
        // Runs main-looper tasks due within ms of simulated time while advancing the clock;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
