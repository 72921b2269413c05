/*
 * Supplies the row behaviour for the leave-request list held by ActivityAsk4Leaves. onShow loads
 * the next page, but only while the host's firstLoad flag is set. setItemText turns one JSON field
 * of a row into the string shown in its cell. onRowAction counts two taps within 300 ms as a
 * double tap and opens ActivityAsk4Leave for that row through the host's createLauncher. The class
 * shares currentPage and pendingJson with the host.
 */
package app.ui2;

import android.content.Intent;
import android.util.Log;

import com.dradevex.cims.ActivityAsk4Leave;
import com.dradevex.cims.ActivityAsk4Leaves;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LeaveRowCallback implements ViewCallback {
    public final ActivityAsk4Leaves activity;
    /**
     * Time of the previous row tap in milliseconds. It starts at 0, so the first tap is always far
     * more than 300 ms after it and never counts as a double tap.
     */
    public long lastClickTime;

    public LeaveRowCallback(ActivityAsk4Leaves activity) {
        this.activity = activity;
        lastClickTime = 0L;
    }

    @Override
    public void onShow() {
        ActivityAsk4Leaves host=activity;
        // The page counter is advanced before requestList runs. When firstLoad is false, showing
        // the view triggers no request at all.
        if (host.firstLoad) {
            host.currentPage++;
            host.requestList();
        }
    }

    @Override
    public void setItemText(JSONObject json, String key, UnitInfo row) {
        ActivityAsk4Leaves host=activity;
        // The text starts as the key name. An unmatched key keeps it, and so do "cid" or "status"
        // when the field is absent, or a status outside the names array.
        String text = key;
        try {
            switch (key) {
                case "cid" -> {
                    if (json.has(key)) {
                        int cid = json.getInt(key);
                        text = AppUtils.communityName(cid);
                    }
                }
                case "status" -> {
                    if (json.has(key)) {
                        int status = json.getInt(key);
                        // A status outside the array keeps the key text. For example, status 5
                        // with three names shows "status".
                        if (status >= 0 && status < host.statusNames.length)
                            text = host.statusNames[status];
                    }
                }
                case "uid2" -> {
                    if (json.has(key)) {
                        int uid2 = json.getInt(key);
                        // Only rows whose uid2 equals AppUtils.sessionUserId get the fixed marker
                        // string. Every other value shows an empty cell.
                        if (uid2 != AppUtils.sessionUserId) text = "";
                        else text = "\u2714\ufe0f";
                    }
                }
                case "timer", "timer2" -> {
                    if (json.has(key)) {
                        long timer = json.getLong(key);
                        // The field holds seconds and is scaled to milliseconds before formatting,
                        // so 1500 becomes 1500000.
                        text = AppUtils.formatDateTime(timer * 1000L);
                    } else text = "";
                }
                case "image" -> {
                    int num;
                    // num is assigned inside the condition. A count of 0 or below shows an empty
                    // cell, and 3 shows "3".
                    if (json.has(key) && (num = json.getInt(key)) > 0) {
                        text = String.format(Locale.CHINA, "%d", num);
                    } else text = "";
                }
                case "verify" -> {
                    if (json.has(key)) {
                        JSONArray list = json.getJSONArray(key);
                        text = AppUtils.joinArray(list);
                    } else text = "";
                }
            }
        } catch (JSONException e) {
            // On a type mismatch the error is logged and the text keeps its value from before the
            // failing read, which is normally the key name.
            Log.e(host.getLocalClassName(), e.toString());
        }
        // The cell is always written, including after an exception.
        row.text = text;
    }

    @Override
    public void onRowAction(int index, JSONObject json) {
        long now = System.currentTimeMillis();
        // lastClickTime is updated on every tap, not only on a launch. Taps at 0, 250 and 500 ms
        // therefore open the detail screen at 250 and again at 500.
        if (now - lastClickTime < 300L) {
            int INIT_VALUE = ActivityAsk4Leaves.INIT_VALUE;
            ActivityAsk4Leaves host=activity;
            // The tapped row is stored on the host before launching.
            host.pendingJson = json;
            Intent intent = new Intent(host, ActivityAsk4Leave.class);
            try {
                // If "id" or "timer" is missing, getInt or getLong throws, the error is logged and
                // nothing is launched.
                intent.putExtra("id", host.pendingJson.getInt("id"));
                intent.putExtra("timer", host.pendingJson.getLong("timer"));
                host.createLauncher.launch(intent);
            } catch (JSONException e) {
                Log.e(host.getLocalClassName(), e.toString());
            }
        }
        lastClickTime = now;
    }
}
