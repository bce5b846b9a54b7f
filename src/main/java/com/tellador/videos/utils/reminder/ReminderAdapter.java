/*
 * Binds a list of reminders to rows showing the time, an on/off switch and the repeat days, with
 * handlers to toggle, change the time, change the days and delete. Each edit changes the shared
 * list in place and then follows the same order. First, saveReminders writes the whole list as a
 * JSON array under the "reminders" pref. Then notifyDataSetChanged redraws the rows, and
 * ReminderScheduler.reschedule rereads that pref to reset the alarms. Saving must come before
 * rescheduling, because the scheduler reads only the stored pref and never this list.
 */
package com.tellador.videos.utils.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.theenglish.daily.ted.R;
import com.tellador.videos.ui.ThemedAlertDialogBuilder;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.ReminderComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;

public class ReminderAdapter extends BaseAdapter{
    /**
     * The caller's list, changed here in place by toggles, sorting and deletes; its order sets the
     * index-based alarm request codes that the scheduler uses.
     */
    private ArrayList<ReminderItem> reminders;
    private Context context;

    /**
     * Time of the last accepted time-set callback, used to drop a repeat that arrives within one
     * second.
     */
    private long lastClickTime = 0;

    public ReminderAdapter(Context context, ArrayList<ReminderItem> items){
        this.context = context;
        reminders = items;
    }

    @Override
    public int getCount() {
        return reminders != null ? reminders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Rows are recycled: an existing view is rebound below, so every field and listener must
        // be set again for the new position.
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.reminder_item, null);
        }

        final TextView timeView = view.findViewById(R.id.select_time);
        final SwitchCompat selectSwitch = view.findViewById(R.id.isSelected);
        final TextView dayView = view.findViewById(R.id.select_day);
        View repeat = view.findViewById(R.id.repeat_layout);
        ImageView ivDelete = view.findViewById(R.id.btn_delete);

        final ReminderItem item = reminders.get(position);
        // Zero-pads both parts; for example, hour 7 and minute 5 show as 07:05.
        timeView.setText((item.hour > 9 ? item.hour: "0"+item.hour) +":"+ (item.minute > 9 ? item.minute: "0"+item.minute));
        selectSwitch.setChecked(item.selected);
        String repeatString = "";
        // Index i of repeatDays picks entry i of R.array.week_simple; ticked days are joined with
        // ", " and the trailing separator is cut below, leaving an empty string when no day is
        // ticked.
        for (int i = 0; i < item.repeatDays.length; i++){
            if (item.repeatDays[i]){
                repeatString += context.getResources().getStringArray(R.array.week_simple)[i] + ", ";
            }
        }
        if (repeatString.length() > 0) {
            repeatString = repeatString.substring(0,repeatString.length() - 2);
        }
        dayView.setText(repeatString);
        // The listeners are replaced on each bind so that they refer to this row's item, not the
        // item the recycled view showed before.
        selectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSwitch.setChecked(!selectSwitch.isChecked());
                // item.selected is the value that gets saved and that the redraw uses to set the
                // switch.
                item.selected = !item.selected;
                saveReminders();
                notifyDataSetChanged();
                ReminderScheduler.getInstance().reschedule(context);
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(timeView, item);
            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRepeatDialog(item);
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(item);
            }
        });

        return view;
    }

    public void saveReminders(){
        JSONArray jsonArray = new JSONArray();
        for (ReminderItem item : reminders){
            jsonArray.put(item.toJson());
        }
        AppPrefs.putStringPref(this.context, "reminders", jsonArray.toString());
    }

    public void showRepeatDialog(final ReminderItem item) {
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(context);
        builder.setTitle(R.string.repeat_title_text);
        // Ticks change a copy of item.repeatDays. Only OK puts it in the item, saves and
        // reschedules; Cancel leaves the item as it was.
        final boolean[] days = item.repeatDays.clone();
        // The which argument is the row index in R.array.week, the same index used by repeatDays.
        builder.setMultiChoiceItems(R.array.week, days, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                days[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                item.repeatDays = days;
                saveReminders();
                notifyDataSetChanged();
                ReminderScheduler.getInstance().reschedule(context);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showDeleteDialog(final ReminderItem reminderItem) {
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this.context);
        builder.setTitle(R.string.repeat_title_text);
        builder.setMessage(R.string.delete_tip);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes by object identity, since ReminderItem does not override equals; items
                // after it move down one index.
                ReminderAdapter.this.reminders.remove(reminderItem);
                ReminderAdapter.this.saveReminders();
                ReminderAdapter.this.notifyDataSetChanged();
                // Alarms at the old, shifted indices still get cleared, because cancelAll walks
                // codes up to the old reminders_num before scheduleAll sets new ones from the
                // saved list.
                ReminderScheduler.getInstance().reschedule(ReminderAdapter.this.context);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showTimePicker(final TextView txtTime, final ReminderItem item){
        Calendar calendar = Calendar.getInstance();
        try {
            // Presets the picker to the item's stored time rather than the current time.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, item.hour);
            calendar.set(Calendar.MINUTE, item.minute);
            calendar.set(Calendar.SECOND, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Ignores a second time-set that arrives within 1000 ms of the last accepted one.
                if (System.currentTimeMillis() - lastClickTime < 1000L) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();

                item.hour = hourOfDay;
                item.minute = minute;

                // Sorting before saving keeps the stored order, and so the index-based request
                // codes, in step with what the list shows.
                Collections.sort(reminders, new ReminderComparator());

                saveReminders();

                notifyDataSetChanged();

                ReminderScheduler.getInstance().reschedule(context);
            }
        };
        // The last argument asks for a 24-hour picker, which matches the HH:MM display.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, onTimeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY) , calendar.get(Calendar.MINUTE), true);

        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        timePickerDialog.show();
    }


}
