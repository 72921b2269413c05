/*
 * Applies statistics replies to ActivityMain; mode chooses how the reply is used. Mode 0 fills up
 * to eight counters in one of three GridLayouts and routes cell clicks to the activity. Mode 1
 * stores a badge count in badgeCounts, shows or hides that badge, and re-selects the current tab.
 * Other modes treat position as a TextView id and show the "task" count. Every mode needs a reply
 * and a live currentActivity, and shows ret above 0 as an error dialog.
 */
package app.ui2;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonCallback that fills the statistics grid and badge counts of the main activity.
 */
public final class MainStatsCallback implements JsonCallback {
    /**
     * position is an icon index in modes 0 and 1 but a view id in any other mode.
     */
    public final int position, mode;
    public final ActivityMain activity;

    public MainStatsCallback(ActivityMain activity, int iconIndex, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = iconIndex;
    }

    @Override
    public void onResponse(final JSONObject data) {
        ActivityMain act = activity;
        switch (mode) {
            case 0:
                if (data != null && act.currentActivity != null) {
                    try {
                        int ret = data.getInt("ret");
                        if (ret > 0)
                            AppUtils.showErrorDialog(act.currentActivity, ret, data, null);
                        else {
                            GridLayout layout = null;
                            // Column c shows keys[c]; with gridColumns 4 the cells show in, out,
                            // birth and death, and columns 4 to 7 are hidden.
                            String[] keys = {"in", "out", "birth", "death", "in2", "out2", "ma", "mo"};
                            // Only positions 0, 1 and 7 have a grid; any other position leaves
                            // layout null and the reply is dropped.
                            switch (position) {
                                case 0:
                                    layout = act.findViewById(R.id.total0);
                                    break;
                                case 1:
                                    layout = act.findViewById(R.id.total1);
                                    break;
                                case 7:
                                    layout = act.findViewById(R.id.total7);
                                    break;
                            }
                            if (layout != null) {
                                for (int c = 0; c < act.gridColumns; c++) {
                                    ViewGroup cell = (ViewGroup) layout.getChildAt(c);
                                    if (cell != null) {
                                        // The second child of each cell is taken as its value
                                        // label.
                                        TextView t = (TextView) cell.getChildAt(1);
                                        if (t != null) {
                                            if (data.has(keys[c])) {
                                                t.setText(data.getString(keys[c]));
                                                // Positive values use the text colour. Zero,
                                                // negative and missing values are greyed, and a
                                                // missing key shows "0".
                                                t.setTextColor(data.getInt(keys[c]) > 0 ? act.getColor(R.color.text) : 0xFFCCCCCC);
                                            } else {
                                                t.setText("0");
                                                t.setTextColor(0xFFCCCCCC);
                                            }
                                        }
                                        // Each cell gets the grid's id and its column index as its
                                        // tag, so the activity's single onClick receives both.
                                        cell.setId(layout.getId());
                                        cell.setTag(c);
                                        cell.setOnClickListener(act);
                                    }
                                }
                                // This loop expects the grid to have at least eight children.
                                for (int c = act.gridColumns; c < 8; c++) {
                                    View child = layout.getChildAt(c);
                                    child.setVisibility(View.GONE);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("Err", e.toString());
                    }
                } else
                    AppUtils.showToastRes(act.currentActivity, R.string.error);
                break;
            case 1:
                if (data != null && act.currentActivity != null) {
                    try {
                        int ret = data.getInt("ret");
                        if (ret > 0)
                            AppUtils.showErrorDialog(act.currentActivity, ret, data, null);
                        else {
                            int c;
                            // The activity's array is indexed by position, so it must reach index
                            // 7.
                            int[] badgeCounts = act.badgeCounts;

                            switch (position) {
                                // When the badge view exists, "c" is required here. A missing key
                                // throws, is only logged and skips selectTab.
                                case 2: {
                                    if (act.appointmentBadge != null) {
                                        badgeCounts[position] = data.getInt("c");
                                        if (data.getInt("c") > 0) {

                                            act.appointmentBadge.setText(data.getString("c"));
                                            act.appointmentBadge.setVisibility(View.VISIBLE);
                                        } else
                                            act.appointmentBadge.setVisibility(View.GONE);
                                    }
                                    // The current tab is re-selected after each badge update in
                                    // this mode, whether or not the badge view exists.
                                    act.selectTab(act.currentTab);
                                    break;
                                }
                                case 3:

                                    if (act.residentBadge != null) {
                                        badgeCounts[position] = data.getInt("c");
                                        int x = data.getInt("c");
                                        if (x > 0) {
                                            act.residentBadge.setText(data.getString("c"));
                                            act.residentBadge.setVisibility(View.VISIBLE);
                                        } else
                                            act.residentBadge.setVisibility(View.GONE);
                                    }
                                    act.selectTab(act.currentTab);
                                    break;
                                case 4:
                                    if (act.reportBadge != null) {
                                        // The report badge shows "c" plus "p", each defaulting to
                                        // 0. c 2 and p 3 show "5"; both 0 hide the badge.
                                        c = 0;
                                        if (data.has("c"))
                                            c = data.getInt("c");
                                        int pd = 0;
                                        if (data.has("p"))
                                            pd = data.getInt("p");
                                        badgeCounts[position] = c + pd;
                                        if (c > 0 || pd > 0) {
                                            act.reportBadge.setText(String.format(Locale.CHINA, "%d", c + pd));
                                            act.reportBadge.setVisibility(View.VISIBLE);
                                        } else
                                            act.reportBadge.setVisibility(View.GONE);
                                    }
                                    act.selectTab(act.currentTab);
                                    break;
                                case 7:
                                    // A missing "c" counts as 0 and hides the leave badge.
                                    c = data.has("c") ? data.getInt("c") : 0;
                                    badgeCounts[position] = c;
                                    if (c > 0) {
                                        act.leaveBadge.setText(String.format(Locale.CHINA, "%d", c));
                                        act.leaveBadge.setVisibility(View.VISIBLE);
                                    } else
                                        act.leaveBadge.setVisibility(View.GONE);
                                    act.selectTab(act.currentTab);
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(act.getLocalClassName(), e.toString());
                    }
                } else
                    AppUtils.showToastRes(act.currentActivity, R.string.error);
                break;
            default:
                if (data != null && act.currentActivity != null) {
                    try {
                        int ret = data.getInt("ret");
                        if (ret > 0)
                            AppUtils.showErrorDialog(act.currentActivity, ret, data, null);
                        else {
                            // A reply without "task", or a position that matches no view, changes
                            // nothing; a count of 0 or less hides the view.
                            if (data.has("task")) {
                                int x = data.getInt("task");
                                TextView t = act.findViewById(position);
                                if (t != null)
                                    if (x > 0) {
                                        t.setText(String.format(Locale.CHINA, "%d", x));
                                        t.setVisibility(View.VISIBLE);
                                    } else
                                        t.setVisibility(View.GONE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    AppUtils.showToastRes(act.currentActivity, R.string.error);
                break;
        }
    }
}
