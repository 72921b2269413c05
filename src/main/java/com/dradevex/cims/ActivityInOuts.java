/*
 * Lists inflow and outflow records over a chosen date range in a paged TableView. Both date fields
 * open one shared PickerDialog. The search button builds a JSON query with the range, then
 * refresh() resets paging and calls fetchPage(), which posts inout.gsp?a=list with the current
 * page to ListPageHandler. hasMore, page, offset and total form the paging state shared by these
 * methods. Columns are declared with addColumn into parallel lists before table.setHeaders.
 */
package com.dradevex.cims;

import app.asset.CallbackHandler;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.app.Dialog;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.ActivityActionHandler;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.PickerDialog;
import app.ui2.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import handler.ListPageHandler;

public class ActivityInOuts extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    public static final int ZERO = 0;
    public final ArrayList<String> columnTitles = new ArrayList<>(), columnKeys = new ArrayList<>();
    public final ArrayList<Integer> columnWidths = new ArrayList<>(), columnLayouts = new ArrayList<>();
    public final ArrayList<Boolean> columnFlags = new ArrayList<>(), columnExtraFlags = new ArrayList<>();
    public final TableView table = new TableView();
    public JSONObject query;
    public EditTextEx endDateEdit, startDateEdit;
    public TextView resultView;
    /**
     * Starts true so the first search can run; fetchPage clears it, and refresh() will not start
     * while it is false.
     */
    public boolean hasMore = true;
    public View loadingView, searchButton;
    public int offset = ZERO, total = ZERO, page = 1;
    public PickerDialog dateDialog;

    /**
     * Appends to all six lists together so index i describes column i in each. The float width is
     * truncated; for example, 99.75 becomes 99.
     */
    public final void addColumn(String title, String key, float width, int layout, boolean flag, boolean extraFlag) {
        this.columnTitles.add(title);
        this.columnKeys.add(key);
        this.columnWidths.add((int) width);
        this.columnLayouts.add(layout);
        this.columnFlags.add(flag);
        this.columnExtraFlags.add(extraFlag);
    }

    /**
     * Writes the current page into query before sending, so query must already exist. hasMore is
     * cleared first, so any refresh() is ignored until it is set again. loadingView is shown while
     * the request runs.
     */
    public final void fetchPage() {
        try {
            query.put("page", page);
            hasMore = false;
            loadingView.setVisibility(View.VISIBLE);
            new JsonRequestTask("inout.gsp?a=list", query.toString(), new ListPageHandler(this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the dialog from the fields' current texts. Later calls reuse the
     * Dialog stored in dateDialog.data, register it with AppUtils.trackDialog and show it again.
     */
    public final void showDatePicker() {
        if (dateDialog == null) {
            dateDialog = new PickerDialog(
                    this,
                    startDateEdit.getText().toString(),
                    endDateEdit.getText().toString(),
                    R.string.date_range,
                    new CallbackHandler(27, this)
            );
        } else {
            Dialog dialog = (Dialog) dateDialog.data;
            AppUtils.trackDialog(dialog);
            dialog.show();
        }
    }

    /**
     * Starts over from page 1: resets the paging counters, clears the table and shows progress.
     * Returns at once while hasMore is false.
     */
    public final void refresh() {
        if (!hasMore) return;
        page = 1;
        offset = 0;
        total = 0;
        resultView.setText(R.string.loading);
        table.clearRows();
        AppUtils.showProgress(this);
        fetchPage();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (AppUtils.isDuplicateClick(viewId)) return;
        switch (viewId) {
            case R.id.btnBack:
                finish();
                return;
            case R.id.btnSearch:
                // Each search gets a fresh query: 40 rows per page, io -1, and the time range as a
                // two-element array [start, end] built from the date fields' texts.
                query = new JSONObject();
                try {
                    query.put("page", 1);
                    query.put("rows", 40);
                    query.put("io", -1);
                    JSONArray timeRange = new JSONArray();
                    timeRange.put(startDateEdit.getText().toString());
                    timeRange.put(endDateEdit.getText().toString());
                    query.put("time", timeRange);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refresh();
                return;
            case R.id.date:
            // Both date fields open the same picker, whether from a click or from gaining focus.
            case R.id.date2:
                showDatePicker();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.sessionUserId <= 0) return;
        setContentView(R.layout.activity_inouts);
        CommonUtils.getInstance().addOverlay(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar);
            if (actionBarView != null) {
                TextView title = actionBarView.findViewById(R.id.title);
                title.setText(R.string.titleInOut);
                TextView subTitle = actionBarView.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitle);
                actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }
        Resources resources = getResources();
        startDateEdit = findViewById(R.id.date);
        startDateEdit.setOnFocusChangeListener(this);
        startDateEdit.setOnClickListener(this);
        AppUtils.disableEditing(startDateEdit);
        endDateEdit = findViewById(R.id.date2);
        endDateEdit.setOnFocusChangeListener(this);
        endDateEdit.setOnClickListener(this);
        AppUtils.disableEditing(endDateEdit);
        searchButton = findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);
        // The search button starts disabled.
        searchButton.setEnabled(false);
        resultView = findViewById(R.id.result);
        loadingView = findViewById(R.id.loading);
        float density = AppUtils.getDensity(this);
        // Widths are scaled by density; for example, 150 dp at density 3.0 is 450 pixels.
        // setHeaders takes columnTitles.size() as the count, so all columns must be added first.
        this.addColumn(resources.getString(R.string.name), "name", (int) (density * 70), R.layout.table_text_center, false, false);
        this.addColumn(resources.getString(R.string.birthday), "birthday", (int) (density * 100), R.layout.table_text_center, false, false);
        this.addColumn(resources.getString(R.string.tel), "phone", (int) (density * 150), R.layout.table_text_left, false, false);
        this.addColumn(resources.getString(R.string.address), "address", (int) (density * 200), R.layout.table_text_left, false, false);
        this.addColumn(resources.getString(R.string.type2), "io", (int) (density * 50), R.layout.table_text_center, false, true);
        this.addColumn("流出(入)地", "dest", (int) (density * 200), R.layout.table_text_left, false, false);
        this.addColumn("流动原因", "type", (int) (density * 80), R.layout.table_text_center, false, false);
        this.addColumn(resources.getString(R.string.workunit), "work", (int) (density * 200), R.layout.table_text_left, false, false);
        this.addColumn(resources.getString(R.string.time), "time", (int) (density * 100), R.layout.table_text_center, true, false);
        this.addColumn(resources.getString(R.string.oper), "oper", (int) (density * 80), R.layout.table_text_center, false, false);
        this.addColumn(resources.getString(R.string.opTime), "optimer", (int) (density * 160), R.layout.table_text_center, true, true);
        table.bindViews(this);
        table.bindLockViews(this, true);
        table.setListener(new ActivityActionHandler(this, 0));
        table.setHeaders(columnTitles.size(),
                "name",
                columnKeys,
                columnTitles,
                columnWidths,
                columnLayouts,
                columnFlags,
                columnExtraFlags
        );
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The table is released after super.onDestroy returns.
        table.release();
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        // Only gaining focus opens the picker; losing focus does nothing.
        if (focused) {
            switch (view.getId()) {
                case R.id.date:
                case R.id.date2:
                    showDatePicker();
            }
        }
    }
}
