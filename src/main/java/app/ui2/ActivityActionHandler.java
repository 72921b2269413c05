/*
 * Adapts list callbacks to one of two host screens chosen by kind: 0 drives an ActivityInOuts host
 * and any other value an ActivityInspectLog host, and every method casts host to match.
 * setItemText turns a row field into display text and, for the io column, a color. onQueryChanged
 * stores a sort code on the host and reloads it. onShow loads the next page while the host reports
 * more data. onRowAction acts only on a second tap within 300 ms, using lastClickTime as state
 * kept between taps.
 */
package app.ui2;

import android.content.Intent;
import android.graphics.Color;

import com.dradevex.cims.ActivityInOuts;
import com.dradevex.cims.ActivityInspectLog;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityActionHandler
        implements ViewCallback {
    /**
     * Must be the activity class that matches kind, or the casts below throw ClassCastException.
     */
    public final BaseActivity host;
    /**
     * Milliseconds of the previous tap; starting at 0 means the first tap is never taken as a
     * double tap.
     */
    public long lastClickTime;
    
    /**
     * 0 selects the in/out behavior; any other value selects the inspection-log behavior.
     */
    public final int kind;
    
    public ActivityActionHandler(BaseActivity activity, int flag) {
        kind = flag;
        host = activity;
        lastClickTime = 0;
    }
    
    @Override
    public final void setItemText(JSONObject row, String key, UnitInfo finder) {
        // Color written to finder.index; it stays 0 unless the io column sets it.
        int dw = 0;
        // Defaults to the key itself, so an unhandled column or a JSONException shows the column
        // name.
        String v = key;
        
        // 根据不同布局获取文本
        switch (kind) {
            case 0:
                try {
                    switch (key) {
                        // 时间
                        case "optimer":
                            // optimer holds seconds and is multiplied by 1000 for milliseconds,
                            // e.g. 1700000000 becomes 1700000000000.
                            v = AppUtils.formatDateTime(row.getLong(key) * 1000);
                            break;
                        // 出入
                        case "io":
                            // Only the io column sets checked and index; other columns leave those
                            // finder fields as they were.
                            finder.checked = true;
                            // io 0 is shown as outflow in red; any other value is shown as inflow
                            // in green.
                            if (row.getInt("io") == 0) {
                                v = "流出";
                                dw = Color.RED;
                            } else {
                                v = "流入";
                                dw = Color.parseColor("#87d068");
                            }
                            finder.index = dw;
                            break;
                        default:
                            v = key;
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    // A leading dot reads from the row's nested "data" object, e.g. ".room" reads
                    // data.room; if data lacks the key, the bare key name is shown.
                    if (key.startsWith(".")) {
                        key = key.substring(1);
                        v = key;
                        // 子对象
                        JSONObject sub = row.getJSONObject("data");
                        if (sub.has(key)) {
                            v = sub.getString(key);
                        }
                    } else {
                        // Only "timer" becomes a formatted time here; any other key is shown as
                        // its own name, not as a row value.
                        if (key.equals("timer")) {
                            key = AppUtils.formatDateTime(row.getLong(key) * 1000);
                        }
                        v = key;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Also reached after a JSONException, so finder.text is always assigned.
        finder.text = v;
    }

    @Override
    public final void onQueryChanged(String code) {
        switch (kind) {
            case 0:
                ActivityInOuts inloutsAc = (ActivityInOuts) host;

                try {
                    // The sort code is stored before the refresh, and the refresh still runs if
                    // the put fails.
                    inloutsAc.query.put("sort", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 显示动态列表
                inloutsAc.refresh();
                break;
            default:
                ActivityInspectLog inspectAc = (ActivityInspectLog) host;
                
                try {
                    inspectAc.queryParams.put("sort", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                inspectAc.reload();
                break;
        }
    }

    @Override
    public final void onShow() {
        switch (kind) {
            case 0:
                ActivityInOuts inloutsAc = (ActivityInOuts) host;
                
                // The page advances only while the host reports more data, so repeated calls at
                // the end do nothing.
                if (inloutsAc.hasMore) {
                    inloutsAc.page++;
                    inloutsAc.fetchPage();
                }
                
                break;
            default:
                ActivityInspectLog inspectAc = (ActivityInspectLog) host;
                
                // Same paging step for the inspection host, guarded by canLoad.
                if (inspectAc.canLoad) {
                    inspectAc.page++;
                    inspectAc.requestList();
                }
                break;
        }
    }

    @Override
    public final void onRowAction(int index, JSONObject row) {
        // 判断是否双击
        long nowTime = System.currentTimeMillis();
        // Two taps less than 300 ms apart count as a double tap, e.g. taps at 1000 and 1250 ms
        // differ by 250.
        boolean isDouble = nowTime - lastClickTime < 300;
        
        switch (kind) {
            case 0:
                if (!isDouble) {
                    // A single tap only records its time and returns.
                    lastClickTime = nowTime;
                    return;
                }
                
                ActivityInOuts inloutsAc = (ActivityInOuts) host;
                Intent dintent = new Intent(inloutsAc, ActivityResidenter.class);
                try {
                    dintent.putExtra("load", true);
                    // rid, fid and name must all be in the row; a missing field throws before
                    // startActivity and shows an error toast instead.
                    dintent.putExtra("id", row.getInt("rid"));
                    dintent.putExtra("fid", row.getInt("fid"));
                    dintent.putExtra("name", row.getString("name"));
                    inloutsAc.startActivity(dintent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(inloutsAc, R.string.error);
                }
                break;
            default:
                if (!isDouble) {
                    lastClickTime = nowTime;
                    return;
                }
                
                ActivityInspectLog inspectAc = (ActivityInspectLog) host;

                inspectAc.selectedIndex = index;
                inspectAc.selectedRow = row;
                // An existing record dialog is reused; otherwise one is created with false.
                if (inspectAc.recordDialog != null) {
                    inspectAc.showRecordDialog();
                } else {
                    inspectAc.createRecordDialog(false);
                }
                break;
        }
        // The time of a double tap is recorded as well, so a third quick tap also counts as a
        // double tap.
        lastClickTime = nowTime;
    }
}
