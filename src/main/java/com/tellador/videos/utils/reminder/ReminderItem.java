/*
 * Holds one reminder's time, on/off flag and seven repeat-day flags, and converts them to and from
 * the JSON objects kept in the "reminders" array.
 */
package com.tellador.videos.utils.reminder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderItem {
    /**
     * -1 marks an unset time on a new item; fromJson replaces it with 0 when the key is missing,
     * because optInt defaults to 0.
     */
    public int hour = -1;

    /**
     * The index is Calendar.DAY_OF_WEEK minus one, as the scheduler reads it, so index 0 is
     * Sunday.
     */
    public boolean[] repeatDays = new boolean[7];

    public boolean selected;

    public int minute = -1;

    public ReminderItem(JSONObject json) {
        fromJson(json);
    }

    public ReminderItem() {}

    public void fromJson(JSONObject object) {
        if (object != null) {
            this.hour = object.optInt("hour");
            this.minute = object.optInt("minute");
            this.selected = object.optBoolean("isSelected");
            JSONArray repeats = object.optJSONArray("repeat");
            if (repeats != null) {
                try {
                    for (int i = 0; i < repeats.length(); i++) {
                        this.repeatDays[i] = repeats.getBoolean(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A bad entry stops the loop: days read before it stay set, and the rest keep
                    // their earlier values.
                    return;
                }
            }
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("hour", this.hour);
            json.put("minute", this.minute);
            json.put("isSelected", this.selected);

            JSONArray repeat = new JSONArray();
            for (boolean b : this.repeatDays) {
                repeat.put(b);
            }
            json.put("repeat", repeat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
