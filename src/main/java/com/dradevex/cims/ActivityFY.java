/*
 * Shows a person's disease text and two server-loaded record tables, and lets users holding a
 * permission bit add, edit or delete rows of the first table through a popup menu. onCreate reads
 * name, idCard and disease from the intent, sets up the action bar, then calls loadRecords with
 * "fy" and with "me"; each call posts the id card to "<type>.gsp?a=load" with a
 * RequestReplyHandler. showRecords and showMeRecords rebuild the two tables from a JSONArray. All
 * clicks go through onClick: the menu button opens popupMenu, whose items open an AddressDialog or
 * a delete confirmation, and the confirm button sends "fy.gsp?a=del". Edit and delete both read
 * selectedRecord.
 */
package com.dradevex.cims;

import app.asset.CallbackHandler;
import app.asset.Dispatcher;
import app.core.CallbackRouter;
import app.core.MultiCallback;
import androidx.appcompat.app.ActionBar;
import app.ui2.AddressDialog;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import util.StringUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui2.RequestReplyHandler;

import app.ui2.RowClickListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFY extends BaseActivity implements View.OnClickListener  {
    public static final int NO_FLAG = 0;
    public String userName = "";
    public String idCard = "";
    public boolean hasPermission = false;
    public LayoutInflater layoutInflater;
    public TextView diseaseText;
    public TableLayout recordList;
    public TableRow noRecordRow;
    public MenuPopup popupMenu;
    public TableLayout recordMeList;
    public TableRow noRecordMeRow;
    /**
     * Index of the chosen row in the first table; -1 means none, and showRecords resets it each
     * time the table is rebuilt.
     */
    public int selectedIndex = -1;
    /**
     * Must hold a row record with id, type, dose, time and clinic before the edit or delete paths
     * run, since both read those keys from it.
     */
    public JSONObject selectedRecord;
    public JSONArray records;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fy);
        layoutInflater = currentActivity.getLayoutInflater();

        // permission bit required for the edit menu
        hasPermission = AppUtils.hasPermission(33554432L);
        userName = getIntent().getStringExtra("name");
        idCard = getIntent().getStringExtra("idCard");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.action_bar_with_btn);
            View actionBarLayout = actionBar.getCustomView();
            if (null != actionBarLayout) {
                ((TextView) actionBarLayout.findViewById(R.id.title)).setText(userName + "的卫生防疫信息");
                final TextView subTitleText = actionBar.getCustomView().findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitleText);
                // The menu button is wired only when the permission bit is held and idCard is
                // non-empty; otherwise it is hidden, which leaves add, edit and delete
                // unreachable.
                if (hasPermission && !idCard.isEmpty()) {
                    actionBarLayout.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                } else {
                    actionBarLayout.findViewById(R.id.btnMainMenu).setVisibility(View.GONE);
                }

                actionBarLayout.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }

        diseaseText = findViewById(R.id.disease);
        recordList = findViewById(R.id.list);
        noRecordRow = findViewById(R.id.noData);
        recordMeList = findViewById(R.id.listMe);
        noRecordMeRow = findViewById(R.id.noDataMe);

        diseaseText.setText(getIntent().getStringExtra("disease"));
        // Both requests are started back to back without waiting, each showing progress on its
        // own.
        loadRecords("fy", idCard);
        loadRecords("me", idCard);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // When AppUtils.isDuplicateClick reports the id as a repeat, the click is dropped before
        // any branch runs.
        if (AppUtils.isDuplicateClick(viewId))
            return;
        if (viewId == R.id.btnBack) { // 返回
            finish();
        } else if (R.id.btnMainMenu == viewId) {
            // The popup is built on first use and reused on later clicks, so init runs only once.
            if (null == popupMenu) {
                popupMenu = new MenuPopup();
                popupMenu.init(this, R.layout.pop_menu_edit, false, new CallbackRouter(21, this));
            }
            popupMenu.show(view, false, 0, 0, 2, 2);
        } else if (R.id.menuAdd == viewId) {
            popupMenu.dismiss();
            // Add passes id 0, empty type, time and clinic and dose 0, whereas edit passes the
            // selected record's values, so the dialog opens either blank or prefilled.
            new AddressDialog(currentActivity, new MultiCallback(23, this),
                    0, userName, idCard, "", 0, "", "");
        } else if (R.id.menuDel == viewId) {
            popupMenu.dismiss();
            // The 3 given here is the tag the btn2 branch checks to recognise this delete
            // confirmation.
            AppUtils.showDualButtonMixed(this,
                    R.string.confirm_title, "确定删除选择的行吗？",
                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 3, this);
        } else if (R.id.menuEdit == viewId) {
            popupMenu.dismiss();
            try {
                new AddressDialog(currentActivity, new Dispatcher(23, this),
                        selectedRecord.getInt("id"), userName, idCard, selectedRecord.getString("type"),
                        selectedRecord.getInt("dose"), selectedRecord.getString("time"), selectedRecord.getString("clinic"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (R.id.btn1 == viewId) {
            AppUtils.dismissTopDialog();
        } else if (R.id.btn2 == viewId) {
            AppUtils.dismissTopDialog();
            int tag = (int) view.getTag();
            // Only the confirmation tagged 3 sends a request; any other dual-button dialog is just
            // closed.
            if (3 == tag) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("idCard", idCard);
                    // The body carries the id card and the selected row's id, e.g.
                    // {"idCard":"…","id":7} for a row whose id is 7.
                    json.put("id", selectedRecord.getInt("id"));
                    AppUtils.showProgress(this);
                    JsonRequestTask jsonTask = new JsonRequestTask("fy.gsp?a=del",
                            json.toString(),
                            new CallbackHandler(25, this));
                    jsonTask.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void showRecords(JSONArray records) {
        int childCount = recordList.getChildCount();
        // Row 0 is kept as the header; removing from index 1 also drops a placeholder added
        // earlier, so it is never added twice. For a header plus 3 rows, childCount is 4 and
        // removeViews(1, 3) runs.
        recordList.removeViews(1, childCount - 1);

        selectedIndex = -1;
        int size = records.length();
        // An empty array shows only the placeholder row under the header.
        if (0 == size)
            recordList.addView(noRecordRow);
        for (int i = 0; i < size; i++) {
            try {
                JSONObject rec = records.getJSONObject(i);
                TableRow row = new TableRow(rootActivity);
                row.setBackgroundResource(R.drawable.bg_row);

                // Each cell is inflated with no parent, so it takes its layout from the row it is
                // added to.
                TextView col1 = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                col1.setText(rec.has("type") ? rec.getString("type") : "");
                row.addView(col1);
                TextView col2 = (TextView) layoutInflater.inflate(R.layout.table_text_right, null);
                col2.setText(rec.has("dose") ? rec.getString("dose") : "");
                row.addView(col2);
                TextView col3 = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                col3.setText(rec.has("time") ? rec.getString("time") : "");
                row.addView(col3);
                TextView col4 = (TextView) layoutInflater.inflate(R.layout.table_text_left, null);
                col4.setText(rec.has("clinic") ? rec.getString("clinic") : "");
                row.addView(col4);

                // The row keeps its index as id and its record as tag so a click listener can
                // recover both; a record that throws JSONException is skipped, but later rows keep
                // their original index.
                row.setId(i);
                row.setTag(rec);
                row.setOnClickListener(new RowClickListener(2, this));
                recordList.addView(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the second table the same way, with columns type, code, time and station; these
     * rows get no id, tag or click listener and selectedIndex is left alone.
     */
    public final void showMeRecords(JSONArray records) {
        int childCount = recordMeList.getChildCount();
        recordMeList.removeViews(1, childCount - 1);

        int size = records.length();
        if (0 == size)
            recordMeList.addView(noRecordMeRow);
        for (int i = 0; i < size; i++) {
            try {
                JSONObject rec = records.getJSONObject(i);
                TableRow row = new TableRow(rootActivity);
                row.setBackgroundResource(R.drawable.bg_row);

                TextView col1 = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                col1.setText(rec.has("type") ? rec.getString("type") : "");
                row.addView(col1);
                TextView col2 = (TextView) layoutInflater.inflate(R.layout.table_text_right, null);
                col2.setText(rec.has("code") ? rec.getString("code") : "");
                row.addView(col2);
                TextView col3 = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                col3.setText(rec.has("time") ? rec.getString("time") : "");
                row.addView(col3);
                TextView col4 = (TextView) layoutInflater.inflate(R.layout.table_text_left, null);
                col4.setText(rec.has("station") ? rec.getString("station") : "");
                row.addView(col4);

                recordMeList.addView(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void loadRecords(String type, String idCard) {
        // The id card is put between quotes by formatting, e.g. "123" gives {"idCard": "123"}.
        String param = String.format(Locale.CHINA, "{\"idCard\": \"%s\"}", idCard);
        AppUtils.showProgress(rootActivity);
        // The URL is built from the type, so "fy" requests "fy.gsp?a=load" and "me" requests
        // "me.gsp?a=load".
        JsonRequestTask jsonTask = new JsonRequestTask(type + ".gsp?a=load",
                param,
                new RequestReplyHandler(
                        this, 4, type));
        jsonTask.execute();
    }
}
