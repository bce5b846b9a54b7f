/*
 * Lists the user's reminders and lets them add a new one with a time picker. onCreate binds the
 * views, then loadReminders reads the saved JSON array from preferences, sorts it and hands it to
 * ReminderAdapter. The reminders list is the one the adapter shows, so additions are sorted in
 * place and announced with notifyDataSetChanged, then saved and rescheduled. Opening the screen
 * cancels the reminder notification. When the screen was started from a notification, leaving by
 * back or home first opens MainTabActivity if that activity is not visible.
 */
package com.tellador.videos.ui.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theenglish.daily.ted.R;
import com.tellador.videos.MainTabActivity;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.ReminderComparator;
import com.tellador.videos.utils.reminder.ReminderAdapter;
import com.tellador.videos.utils.reminder.ReminderItem;
import com.tellador.videos.utils.reminder.ReminderNotifier;
import com.tellador.videos.utils.reminder.ReminderScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingReminder extends AppCompatActivity {

    private ListView reminderList;
    private FloatingActionButton addButton;
    private ReminderAdapter reminderAdapter;
    /**
     * The same list instance the adapter displays; it stays null until loadReminders runs.
     */
    ArrayList<ReminderItem> reminders = null;
    private ReminderItem newReminder;
    private boolean fromNotification = false;

    private void initViews() {
        addButton = findViewById(R.id.btn_add);
        reminderList = findViewById(R.id.reminder_list);
    }

    private void loadReminders() {
        String remindersJson = AppPrefs.getStringPref(this, "reminders","");

        reminders = new ArrayList<>();
        // Any stored text without a bracket, including the empty default, gives an empty list. A
        // parse error stops the loop but keeps the reminders read before it.
        if (remindersJson.contains("[")) {
            try {
                JSONArray array = new JSONArray(remindersJson);
                for (int i = 0; i < array.length(); i++) {
                    ReminderItem reminder = new ReminderItem(array.getJSONObject(i));
                    reminders.add(reminder);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(reminders, new ReminderComparator());
        reminderAdapter = new ReminderAdapter(this, reminders);
        reminderList.setAdapter(reminderAdapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newReminder = new ReminderItem();
                // A new reminder starts with all seven repeat days on and marked selected; the
                // user narrows the days in the repeat dialog after picking a time.
                newReminder.repeatDays[0] = true;
                newReminder.repeatDays[1] = true;
                newReminder.repeatDays[2] = true;
                newReminder.repeatDays[3] = true;
                newReminder.repeatDays[4] = true;
                newReminder.repeatDays[5] = true;
                newReminder.repeatDays[6] = true;
                newReminder.selected = true;
                showTimePicker(newReminder);
            }
        });
    }

    /**
     * Time of the last accepted pick in milliseconds. For example, a pick at 5000 ms sets it, and
     * another pick at 5600 ms is ignored because only 600 ms passed.
     */
    private long lastTimeSet = 0;

    private void showTimePicker(final ReminderItem reminderItem) {
        final Calendar calendar = Calendar.getInstance();
        // The picker opens at the current hour and minute in 24-hour mode. Cancelling does
        // nothing, so the new reminder is never added to the list.
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (System.currentTimeMillis() - lastTimeSet < 1000) { // prevent multi click
                    return;
                }
                lastTimeSet = System.currentTimeMillis();

                reminderItem.hour = hourOfDay;
                reminderItem.minute = minute;
                // The list is re-sorted before the adapter refreshes and saves. Then alarms are
                // rescheduled and the repeat dialog opens for the new item.
                reminders.add(reminderItem);
                Collections.sort(reminders, new ReminderComparator());
                reminderAdapter.notifyDataSetChanged();
                reminderAdapter.saveReminders();
                ReminderScheduler.getInstance().reschedule(SettingReminder.this);
                reminderAdapter.showRepeatDialog(reminderItem);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_reminder);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        // Views must be found before loadReminders, which sets the list adapter and the add button
        // handler.
        initViews();
        loadReminders();

        ReminderNotifier reminderNotifier = new ReminderNotifier(this);
        reminderNotifier.cancelNotification();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK: {
                // The back key is consumed: the screen always finishes, and MainTabActivity is
                // started only when coming from a notification while it is not visible.
                if(fromNotification && !MainTabActivity.isVisible){
                    startActivity(new Intent(SettingReminder.this, MainTabActivity.class));
                }
                finish();
                return true;
            }

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home button follows the same rule as the back key.
                if(fromNotification && !MainTabActivity.isVisible){
                    startActivity(new Intent(SettingReminder.this, MainTabActivity.class));
                }
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
