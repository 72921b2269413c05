/*
 * Shows a contact table that is requested once from "setup.gsp?a=contacts" and then filtered on
 * the device. onCreate sets up unit and job spinners whose first entry means "all", a name input
 * and a search button. It then shows progress and starts a JsonRequestTask with a ResponseHandler
 * bound to this activity. Pressing search passes the contacts field and the filter values to
 * populateTable, which rebuilds the rows below the table's header. Each row carries its JSON
 * object as its tag, for a RowClickListener bound to this activity.
 */
package com.dradevex.cims;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui2.RowClickListener;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import app.callback.ResponseHandler;

import java.util.ArrayList;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityContacts extends BaseActivity implements View.OnClickListener {

    public TableLayout contactTable;
    public TableRow noDataRow;
    public JSONArray contacts;
    public JSONObject pendingObject;
    /**
     * Index 0 of each list is the "all" placeholder, which is why onClick treats only a selection
     * above 0 as a filter.
     */
    public final ArrayList unitItems = new ArrayList();
    public final ArrayList jobItems = new ArrayList();
    public static final int emptyValue = 0;
    public SpinnerEx unitSpinner, jobSpinner;
    public EditTextEx nameInput;
    public LayoutInflater inflater;
    public int selectedIndex = -1;

    /**
     * Rebuilds the table from arr, keeping only the rows that pass the first non-null filter;
     * matching is exact string equality, and a missing field counts as an empty string.
     */
    public final void populateTable(JSONArray arr, String selectedValue1, String selectedValue2, String selectedValue3) {
        // Child 0 is kept as the header; every later child, including a no-data row added earlier,
        // is removed.
        int count = contactTable.getChildCount() - 1;
        contactTable.removeViews(1, count);
        final int length = arr.length();
        // The no-data row is added only when arr itself is empty, not when filtering leaves no
        // rows.
        if (length == 0) {
            contactTable.addView(noDataRow);
        }
        String value1, value2, value3;
        for (int i = 0; i < length; i++) {
            try {
                final JSONObject jo = arr.getJSONObject(i);
                value1 = jo.has("unit") ? jo.getString("unit") : "";
                value2 = jo.has("job") ? jo.getString("job") : "";
                value3 = jo.has("name") ? jo.getString("name") : "";
                // only the first given filter is applied
                if (selectedValue1 != null) {
                    if (!value1.equals(selectedValue1)) {
                        continue;
                    }
                } else if (selectedValue2 != null) {
                    if (!value2.equals(selectedValue2)) {
                        continue;
                    }
                } else if (selectedValue3 != null) {
                    if (!value3.equals(selectedValue3)) {
                        continue;
                    }
                }
                final TableRow tr = new TableRow(rootActivity);
                // Striping follows the index in arr, so odd source indexes get the striped
                // background.
                tr.setBackgroundResource((i % 2 > 0) ? R.drawable.bg_row_striped : R.drawable.bg_row);
                TextView tv = (TextView) inflater.inflate(R.layout.table_text_left, null);
                tv.setText(value1);
                tr.addView(tv);
                tv = (TextView) inflater.inflate(R.layout.table_text_center, null);
                tv.setText(value2);
                tr.addView(tv);
                tv = (TextView) inflater.inflate(R.layout.table_text_center, null);
                tv.setText(value3);
                tr.addView(tv);
                tv = (TextView) inflater.inflate(R.layout.table_text_left, null);
                tv.setText(jo.has("phone") ? jo.getString("phone") : "");
                tr.addView(tv);
                tv = (TextView) inflater.inflate(R.layout.table_text_left, null);
                tv.setText(jo.has("address") ? jo.getString("address") : "");
                tr.addView(tv);
                // The row's id is its index in arr, and its tag is the full contact object.
                tr.setId(i);
                tr.setTag(jo);
                tr.setOnClickListener(new RowClickListener(1, this));
                contactTable.addView(tr);
            } catch (JSONException e) {
                // A malformed entry is logged and skipped; the remaining entries still render.
                Log.e("Err", e.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        if (AppUtils.isDuplicateClick(vid)) {
            return;
        }

        if (R.id.btnBack == vid) {
            finish();
        } else if (R.id.btnSearch == vid) {
            String selectedValue1 = null, selectedValue2 = null, selectedValue3 = null;
            // A spinner position of 0 is the "all" placeholder, so only a real choice sets a
            // filter.
            if (unitSpinner.getSelected() > 0) {
                selectedValue1 = unitSpinner.getText().toString();
            }
            if (jobSpinner.getSelected() > 0) {
                selectedValue2 = jobSpinner.getText().toString();
            }
            if (nameInput.length() > 0) {
                selectedValue3 = nameInput.getText().toString();
            }
            populateTable(contacts, selectedValue1, selectedValue2, selectedValue3);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        inflater = currentActivity.getLayoutInflater();

        final ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(R.layout.action_bar);
            View view = ab.getCustomView();
            if (view != null) {
                ((TextView) view.findViewById(R.id.title)).setText("通讯录");
                final TextView subTitle = ab.getCustomView().findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitle);
                view.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }

        contactTable = findViewById(R.id.list);
        noDataRow = findViewById(R.id.noData);

        unitSpinner = findViewById(R.id.unit);
        unitItems.add("所有单位");
        unitSpinner.setupFromList(this, unitItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        unitSpinner.setHint("所有单位");

        jobSpinner = findViewById(R.id.job);
        jobItems.add("所有职务");
        jobSpinner.setupFromList(this, jobItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        jobSpinner.setHint("所有职务");

        nameInput = findViewById(R.id.name);
        nameInput.setHint("所有姓名");
        findViewById(R.id.btnSearch).setOnClickListener(this);

        // Progress is shown before the request starts.
        AppUtils.showProgress(rootActivity);
        new JsonRequestTask("setup.gsp?a=contacts", "{}", new ResponseHandler(4, this)).execute();
    }
}
