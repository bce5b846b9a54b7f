/*
 * Drives the settings screen, the reminder list with its alarms and notification, and the
 * translation-language picker the way a user and the system would, through taps, dialogs,
 * broadcasts and fired alarms. Each test then checks saved preferences, scheduled alarms, posted
 * notifications and started intents. Most helpers perform one action and then drain the main
 * looper with idle, so the assertions that follow see the settled state. Alarm checks filter
 * AlarmManager's scheduled alarms by the action of their saved intent, and saved() reads the
 * "reminders" JSON preference back into ReminderItem objects. Expected alarm times come from
 * next() and are compared with a one-second window by assertAround.
 */
package com.tellador.videos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellador.videos.ui.activity.ConfigTranslateActivity;
import com.tellador.videos.ui.activity.SettingReminder;
import com.tellador.videos.ui.activity.SettingsActivity;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.AppUtils;
import com.tellador.videos.utils.TranslationParser;
import com.tellador.videos.utils.reminder.ReminderItem;
import com.tellador.videos.utils.VideoConstants;
import com.theenglish.daily.ted.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndRemindersTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins from AppHost.start on the Robolectric
        // application.
        AppHost.start(RuntimeEnvironment.getApplication());
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive launches in the order they happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** A tap on the preference's row of the settings list, as the user's finger gives it. */
    private static void tap(PreferenceFragment fragment, String key) {
        // Finds the row by identity between the adapter item and the Preference, then clicks that
        // position so the preference's own click handling runs, as it would for a real tap rather
        // than a setChecked call. A key with no row in the adapter fails with an AssertionError.
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private static void choose(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking a row of a single-choice list is expected to pick it and close the dialog
        // without any OK press, which the assertion that follows checks.
        dialog.getListView().performItemClick(null, index, index);
        idle();
        assertFalse(dialog.isShowing());
    }

    /** The system's answer to the storage permission request the settings screen made. */
    private static void answerStorage(SettingsActivity activity, boolean grant) {
        // The permission request shows up as a started-for-result activity. When granting, the
        // permission is added to the shadow application first, so a later permission check agrees
        // with the answer. The result intent carries the names and grant results in the same shape
        // the system sends back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void settingsFromTheMainMenu() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settingItem);
        // The settings screen is built from the intent the menu click started, so it receives
        // exactly what the main screen passed.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, started(main)).setup().get();
        idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_frame_layout);
        CheckBoxPreference sdCard = (CheckBoxPreference) fragment.findPreference("enable_download_sd_card");

        // No storage permission yet: the box starts off; a tap asks for it, a denial unticks it.
        assertFalse(sdCard.isChecked());
        // The tap ticks the box at once, before the permission answer arrives; a denial then has
        // to untick it and leave the preference false.
        tap(fragment, "enable_download_sd_card");
        assertTrue(sdCard.isChecked());
        answerStorage(activity, false);
        assertFalse(sdCard.isChecked());
        assertFalse(AppPrefs.getSdCardEnabled(activity));
        // Asked again and granted: ticked and saved.
        tap(fragment, "enable_download_sd_card");
        answerStorage(activity, true);
        assertTrue(sdCard.isChecked());
        assertTrue(AppPrefs.getSdCardEnabled(activity));
        // With the permission held, a tap unticks it and that is saved too.
        tap(fragment, "enable_download_sd_card");
        assertFalse(sdCard.isChecked());
        assertFalse(AppPrefs.getSdCardEnabled(activity));

        tap(fragment, "download_on_wifi_only");
        assertTrue(AppPrefs.getDownloadWifiOnly(activity));
        // Turning on Wi-Fi-only also raises a toast whose text must match the download-location
        // warning string.
        assertEquals(activity.getString(R.string.settings_download_location_warning), ShadowToast.getTextOfLatestToast());
        tap(fragment, "background_audio_mode");
        assertFalse(AppPrefs.getBackgroundAudioMode(activity));

        tap(fragment, "video_download_quality");
        // Index 0 of the quality dialog is stored as 0, and the summary shows
        // VideoConstants.resolutions[0].
        choose(0);
        assertEquals(0, AppPrefs.getVideoDownloadQuality(activity));
        assertEquals(VideoConstants.resolutions[0], fragment.findPreference("video_download_quality").getSummary().toString());
        // The index is looked up by name, so the test does not depend on where French sits in the
        // array. The same index is both the dialog row and the stored language index.
        int french = Arrays.asList(VideoConstants.languageNames).indexOf("French");
        tap(fragment, "content_language");
        choose(french);
        assertEquals(french, AppPrefs.getLanguageCodeIndex(activity));
        assertEquals("French", fragment.findPreference("content_language").getSummary().toString());

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Intent rate = started(activity);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), rate.getDataString());
        // The rate counter starts from nothing in a fresh test, so one click gives 1.
        assertEquals(1, AppPrefs.getNumRatesClick(activity));
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        // Feedback starts a chooser, so the mail intent is read from its EXTRA_INTENT extra.
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString().contains("subject="));
        // The body is percent-encoded inside the mailto URI, so it is decoded before checking that
        // it ends with the version line.
        assertTrue(Uri.decode(mail.getData().toString()).endsWith("App Version: 1.0"));
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, started(activity).getAction());

        // Back opens the main screen, which now browses the language picked here.
        activity.onBackPressed();
        Intent back = started(activity);
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is required so that returning reuses the main screen instead of
        // stacking another copy.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A new main screen built from the back intent reads the saved content language, so its
        // language button label ends with French.
        MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class, back).setup().get();
        assertTrue(((com.github.clans.fab.FloatingActionButton) again.findViewById(R.id.language_fab)).getLabelText().endsWith("French"));
    }

    /**
     * These are the intent actions the reminder alarms carry; alarms() tells the two kinds apart
     * by them.
     */
    static final String REMIND = "com.duckydev.tedlang.utils.reminder";
    static final String CYCLE = REMIND + ".cycle";

    private static void idle() {
        // Runs every main-looper task that is due now without moving the clock, so posted work
        // such as listeners and broadcasts completes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<ScheduledAlarm> alarms(String action) {
        Context app = RuntimeEnvironment.getApplication();
        List<ScheduledAlarm> found = new ArrayList<>();
        // Keeps only the alarms whose PendingIntent's saved intent has the given action, in the
        // order the shadow AlarmManager lists them.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** Today at hour:minute:00 (the scheduler keeps the current milliseconds), a day later when passed. */
    static long next(int hour, int minute) {
        // Worked example: called at 10:00 as next(7, 5), 07:05 today is already past, so the
        // result is 07:05 tomorrow. A time less than one second in the past still counts as today,
        // which matches the window that assertAround allows.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis() < System.currentTimeMillis() - 1000 ? at.getTimeInMillis() + 24L * 3600000L : at.getTimeInMillis();
    }

    static void assertAround(long expected, long actual) {
        // Passes only when actual falls in [expected, expected + 1000) ms, which leaves room for
        // the sub-second part the scheduler keeps.
        assertTrue(expected + " vs " + actual, actual >= expected && actual < expected + 1000);
    }

    private static Notification shownNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification with id 0, or null when none is posted; the tests use the null
        // case to check that a notification was cancelled.
        return shadowOf(nm).getNotification(0);
    }

    private static void fire(ScheduledAlarm alarm) {
        Context app = RuntimeEnvironment.getApplication();
        // fireAlarm delivers the alarm's PendingIntent, and the idle lets the receiver and
        // anything it posts finish.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idle();
    }

    private static ReminderItem[] saved() throws Exception {
        // The default "" is not valid JSON, so JSONArray throws; this helper is only called after
        // the reminders preference has been written.
        JSONArray array = new JSONArray(AppPrefs.getStringPref(RuntimeEnvironment.getApplication(), "reminders", ""));
        ReminderItem[] items = new ReminderItem[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new ReminderItem(array.getJSONObject(i));
        }
        return items;
    }

    private static void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime alone saves nothing; the positive button's click is what hands the time to
        // the screen.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the days of the open repeat dialog, then OK. */
    private static void toggleDays(int... days) {
        idle(); // laid out, the list shows the ticks the dialog starts from
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each click flips the tick of one day index (0 is Sunday, following DAY_OF_WEEK - 1). The
        // dialog applies nothing until OK is pressed.
        for (int day : days) {
            dialog.getListView().performItemClick(null, day, day);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View row(SettingReminder activity, int position, int id) {
        // getChildAt counts only the laid-out visible rows, so the list is idled first after a
        // data change and the position must be on screen.
        idle();
        ListView list = activity.findViewById(R.id.reminder_list);
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void reminderListFromTheNotificationsSettingAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7. On a Saturday, for example, today is 6 and
        // tomorrow is (6 + 1) % 7 = 0, Sunday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        int tomorrow = (today + 1) % 7;
        // After a boot the older default (09:00 every day) is the list; its alarm shows the notification.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        fire(alarms(REMIND).get(0));
        // actions[1] is the Setting action; its saved intent is the one that opens the reminder
        // screen below.
        Intent open = shadowOf(shownNotification().actions[1].actionIntent).getSavedIntent();
        SettingReminder activity = Robolectric.buildActivity(SettingReminder.class, open).setup().get();
        // Opening the reminder screen from the notification cancels it.
        assertEquals(null, shownNotification());
        ListView list = activity.findViewById(R.id.reminder_list);
        assertEquals(1, list.getCount());
        assertEquals("09:00", ((TextView) row(activity, 0, R.id.select_time)).getText().toString());
        assertEquals("Sun, Mon, Tue, Wed, Thu, Fri, Sat", ((TextView) row(activity, 0, R.id.select_day)).getText().toString());

        // Add 07:05, then keep only today and tomorrow ticked: saved in order, two reminder alarms.
        activity.findViewById(R.id.btn_add).performClick();
        setTime(7, 5);
        List<Integer> others = new ArrayList<>();
        for (int d = 0; d < 7; d++) if (d != today && d != tomorrow) others.add(d);
        // The five days other than today and tomorrow are tapped so that they end up unticked,
        // leaving only those two ticked; this relies on the new reminder's dialog opening with
        // every day ticked.
        toggleDays(others.stream().mapToInt(Integer::intValue).toArray());
        ReminderItem[] items = saved();
        // The list is kept sorted by time, so 07:05 is item 0 ahead of 09:00, and each enabled
        // reminder has its own alarm, which makes two.
        assertEquals(2, items.length);
        assertEquals(7, items[0].hour);
        assertTrue(items[0].repeatDays[today] && items[0].repeatDays[tomorrow] && !items[0].repeatDays[others.get(0)]);
        assertEquals(2, alarms(REMIND).size());
        assertEquals("07:05", ((TextView) row(activity, 0, R.id.select_time)).getText().toString());

        // Switch 09:00 off: one alarm left, for 07:05.
        row(activity, 1, R.id.isSelected).performClick();
        assertFalse(saved()[1].selected);
        assertEquals(1, alarms(REMIND).size());
        assertAround(next(7, 5), alarms(REMIND).get(0).triggerAtTime);

        // 07:05 becomes 21:40: the list re-sorts, the alarm moves.
        row(activity, 0, R.id.select_time).performClick();
        setTime(21, 40);
        // After the edit, 21:40 sorts after 09:00, so the edited reminder moves to row 1.
        assertEquals("21:40", ((TextView) row(activity, 1, R.id.select_time)).getText().toString());
        assertAround(next(21, 40), alarms(REMIND).get(0).triggerAtTime);

        // Its days all unticked: no alarm.
        row(activity, 1, R.id.repeat_layout).performClick();
        // Tapping the two ticked days clears every day. The reminder stays switched on but gets no
        // alarm, and its day label is empty.
        toggleDays(today, tomorrow);
        assertEquals("", ((TextView) row(activity, 1, R.id.select_day)).getText().toString());
        assertEquals(0, alarms(REMIND).size());

        // A day ticked, then Cancel: the item keeps no day, also through the next save (its switch).
        row(activity, 1, R.id.repeat_layout).performClick();
        idle();
        AlertDialog repeat = (AlertDialog) ShadowDialog.getLatestDialog();
        repeat.getListView().performItemClick(null, today, today);
        // Cancel throws away the tick just made. The switch tap that follows forces a save, which
        // shows the discarded tick did not survive it.
        repeat.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(activity, 1, R.id.isSelected).performClick();
        assertArrayEquals(new boolean[7], saved()[1].repeatDays);

        // Delete 09:00 after the confirmation.
        row(activity, 0, R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getCount());
        assertEquals(21, saved()[0].hour);

        // Its bar's up arrow: the main screen (not showing) opens, and this screen closes.
        int bar = activity.getSupportActionBar().getDisplayOptions();
        // Both conditions are checked together: the action bar is shown and it has the up arrow
        // enabled.
        assertTrue(activity.getSupportActionBar().isShowing() && (bar & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainTabActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmsNotificationSnoozeAndTheOlderSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The older single setting: 23:59 on today only; a boot converts it once and sets its alarms.
        AppPrefs.putStringPref(app, "remind_time", "23:59");
        AppPrefs.putStringPref(app, "remind_day", String.valueOf(today));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        ReminderItem converted = saved()[0];
        assertEquals(1, saved().length);
        assertEquals(23, converted.hour);
        assertEquals(59, converted.minute);
        assertTrue(converted.selected && converted.repeatDays[today] && !converted.repeatDays[(today + 1) % 7]);
        // remind_time is cleared to "" by the conversion, so a later boot or clock change does not
        // convert it again.
        assertEquals("", AppPrefs.getStringPref(app, "remind_time", null));
        assertAround(next(23, 59), alarms(REMIND).get(0).triggerAtTime);
        // Adding 500 to the trigger time turns the one-sided window into ±500 ms, so the cycle
        // alarm must fall within half a second of exactly one day from now.
        assertAround(System.currentTimeMillis() + 24L * 3600000L, alarms(CYCLE).get(0).triggerAtTime + 500);

        // A clock change reschedules from the list as it is now; nothing is converted again.
        AppPrefs.putStringPref(app, "reminders", "[{\"hour\":22,\"minute\":30,\"isSelected\":true,"
                + "\"repeat\":[true,true,true,true,true,true,true]}]");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        assertEquals(1, alarms(REMIND).size());
        assertAround(next(22, 30), alarms(REMIND).get(0).triggerAtTime);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        assertEquals(22, saved()[0].hour);
        // A time-zone change leaves the stored list alone and still leaves exactly one cycle
        // alarm, not a second one.
        assertEquals(1, alarms(CYCLE).size());

        // At its time, on a ticked day: the notification with Snooze and Setting.
        fire(alarms(REMIND).get(0));
        Notification shown = shownNotification();
        assertEquals(app.getString(R.string.notification_text), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.snooze), shown.actions[0].title.toString());
        assertEquals(app.getString(R.string.setting), shown.actions[1].title.toString());
        // A tap on the body of the notification opens the main screen, while the Setting action
        // opens the reminder screen.
        assertEquals(MainTabActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        Intent setting = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        assertEquals(SettingReminder.class.getName(), setting.getComponent().getClassName());
        assertTrue(setting.getBooleanExtra("from_notification", false));

        // Snooze: the notification goes, and the reminder comes again 10 minutes later.
        long snoozedAt = System.currentTimeMillis();
        // actions[0] is Snooze; sending its PendingIntent has the same effect as tapping the
        // button.
        shown.actions[0].actionIntent.send();
        idle();
        assertEquals(null, shownNotification());
        ScheduledAlarm snooze = alarms(REMIND).get(0);
        // 600000 ms is 10 minutes; a drift of up to 2 s is allowed for the time between reading
        // the clock and scheduling.
        assertTrue(Math.abs(snooze.triggerAtTime - snoozedAt - 600000L) < 2000);
        fire(snooze);
        assertNotNull(shownNotification());

        // A day the setting does not tick: the reminder broadcast shows nothing.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // remind_day now names tomorrow, and the REMIND broadcast is sent directly rather than
        // through an alarm.
        AppPrefs.putStringPref(app, "remind_day", String.valueOf((today + 1) % 7));
        app.sendBroadcast(new Intent(REMIND));
        idle();
        assertEquals(null, shownNotification());
    }

    @Test
    public void translationLanguageUsedByTheNextTranslation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigTranslateActivity activity = Robolectric.buildActivity(ConfigTranslateActivity.class,
                new Intent(app, ConfigTranslateActivity.class)).setup().get();
        idle();
        Spinner spinner = activity.findViewById(R.id.spinnerOut);
        // With no saved choice the spinner shows Hindi, and translate() falls back to the code
        // "hi".
        assertEquals("Hindi", spinner.getSelectedItem());
        assertEquals("अच्छा", translate("good"));
        // Spinner positions follow the order of the newline-separated name list, so indexOf on the
        // name gives the position to select.
        String[] names = ConfigTranslateActivity.languageNameList.split("\n");
        for (String[] pick : new String[][]{{"Vietnamese", "vi", "tốt"}, {"Spanish", "es", "bueno"}}) {
            spinner.setSelection(Arrays.asList(names).indexOf(pick[0]));
            idle();
            // Selecting an item saves both the display name and the language code; translate()
            // reads only the code.
            assertEquals(pick[0], AppPrefs.getStringPref(app, "PREF_TRANSLATE_LANGUAGE", null));
            assertEquals(pick[1], AppPrefs.getStringPref(app, "PREF_TRANSLATE_CODE", null));
            assertEquals(pick[2], translate("good"));
        }
        // Opened again, the screen shows the saved choice.
        Spinner again = Robolectric.buildActivity(ConfigTranslateActivity.class).setup().get().findViewById(R.id.spinnerOut);
        assertEquals("Spanish", again.getSelectedItem());
    }

    /** The translation request as the talk screen's translate popup builds it from the saved code. */
    private static String translate(String text) throws Exception {
        // The URL joins the saved translation base, the v2 path, an empty key, source en, the
        // saved target code (default "hi") and the URL-encoded text. The whole response body is
        // read as UTF-8 and passed to TranslationParser to pull out the translated text.
        Context app = RuntimeEnvironment.getApplication();
        String url = AppPrefs.getTranslateUrl(app) + "/language/translate/v2" + "?key=" + "&source=en"
                + "&target=" + AppPrefs.getStringPref(app, "PREF_TRANSLATE_CODE", "hi") + "&q=" + AppUtils.encodeUrl(text);
        try (java.io.InputStream in = new URL(url).openStream()) {
            return TranslationParser.parseTranslatedText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
