/*
 * Screen for a paged log report filtered by a date range and by up to six type checkboxes. Dates
 * are chosen only through a PickerDialog, opened by a click on, or focus moving to, either
 * read-only date field. submitSearch builds queryParams with whole-day bounds and the checked type
 * names. When idle, it clears the table and calls fetchReport, which sends the current page to the
 * log report endpoint. The launching intent can preset one type and a date span, which fills the
 * dates, enables search and runs it at once.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import android.app.Dialog;
import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.ActionDispatcher;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.PickerDialog;
import app.ui2.ReportClickHandler;
import app.ui2.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReport extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    public static final int DEFAULT_REPORT_TYPE = 0;

    public EditTextEx startDateInput, endDateInput;
    public View searchButton;
    /**
     * Loaded from a resource array and indexed in step with typeCheckBoxes, so entry i is the name
     * sent when box i is checked.
     */
    public String[] reportTypeNames;

    public JSONObject queryParams;

    /**
     * Built once; later opens show the stored Dialog again instead of creating a new picker.
     */
    public PickerDialog dateDialog;
    public TextView resultText;

    public final ArrayList columnTitles = new ArrayList();
    public final ArrayList columnKeys = new ArrayList();
    public final ArrayList columnWidths = new ArrayList();
    public final ArrayList columnLayouts = new ArrayList();
    /**
     * Holds exactly six slots, filled in onCreate in the order in, out, birth, death, second in,
     * second out.
     */
    public final CheckBox[] typeCheckBoxes = new CheckBox[]{null, null, null, null, null, null};
    public View loadingView;

    public final TableView tableHelper = new TableView();
    /**
     * Cleared by fetchReport when a request starts; submitSearch resets and fetches only while
     * this is true.
     */
    public boolean idle = true;

    public int loadedCount = 0;
    public int totalCount = 0;
    public int currentPage = 1;

    public ActivityReport() {
    }

    /**
     * The width is truncated to int, so 50 at density 2.75 gives 137 px rather than 137.5.
     */
    public final void addColumn(String title, String key, float width, int layout) {
        this.columnTitles.add(title);
        this.columnKeys.add(key);
        this.columnWidths.add((int)width);
        this.columnLayouts.add(layout);
    }

    /**
     * On the first open, the picker is seeded with the current date texts. Later opens reuse that
     * picker, so its starting values come from the first call only.
     */
    public final void showDatePicker() {
        if (this.dateDialog == null) {
            this.dateDialog = new PickerDialog(this, this.startDateInput.getText().toString(), this.endDateInput.getText().toString(), R.string.date_range, new CallbackDispatcher(8, this));
        } else {
            Dialog datePickerDialog = (Dialog)this.dateDialog.data;
            AppUtils.trackDialog(datePickerDialog);
            datePickerDialog.show();
        }

    }

    public final void fetchReport() {
        try {
            // Only the page number changes between requests, and the time and type filters from
            // submitSearch are kept.
            this.queryParams.put("page", this.currentPage);
            this.idle = false;
            this.loadingView.setVisibility(View.VISIBLE);
            (new JsonRequestTask("log.gsp?a=report", this.queryParams.toString(), new ActionDispatcher(4, this))).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final void submitSearch() {
        this.queryParams = new JSONObject();

        try {
            this.queryParams.put("page", 1);
            this.queryParams.put("rows", 40);
            JSONArray dateRanges = new JSONArray();
            JSONArray types = new JSONArray();
            // Appending 00:00:00 to the start text and 23:59:59 to the end text makes the range
            // cover both end days in full, including when the two dates are the same.
            dateRanges.put(this.startDateInput.getText().toString() + " 00:00:00");
            dateRanges.put(this.endDateInput.getText().toString() + " 23:59:59");
            this.queryParams.put("time", dateRanges);

            // Walks all six boxes; if none is checked, an empty type array is sent.
            for(int i = 0; i < 6; ++i) {
                if (typeCheckBoxes[i].isChecked()) {
                    types.put(this.reportTypeNames[i]);
                }
            }

            this.queryParams.put("type", types);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The query is rebuilt even while busy, but the table reset and the fetch happen only when
        // idle.
        if (this.idle) {
            this.currentPage = 1;
            this.loadedCount = 0;
            this.totalCount = 0;
            this.resultText.setText(R.string.loading);
            this.tableHelper.clearRows();
            AppUtils.showProgress(this);
            this.fetchReport();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (!AppUtils.isDuplicateClick(id)) {
            switch (id) {
                case R.id.btnBack:
                    this.finish();
                    break;
                case R.id.btnSearch:
                    this.submitSearch();
                    break;
                // Both date fields open the same range picker, whichever one is tapped.
                case R.id.date:
                case R.id.date2:
                    this.showDatePicker();
            }

        }
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Opening on focus as well lets keyboard or focus moves into the read-only fields reach
        // the picker too.
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.date:
                case R.id.date2:
                    this.showDatePicker();
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View viewActionBar;
        super.onCreate(savedInstanceState);
        // Setup runs only with a session user id above zero; otherwise no layout or views are set
        // up.
        if (AppUtils.sessionUserId > 0) {
            this.setContentView(R.layout.activity_report);
            CommonUtils.getInstance().addOverlay(this);
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null && (viewActionBar = StringUtils.setCustomView(actionBar, 0.0F, false, R.layout.action_bar)) != null) {
                TextView textTitle = viewActionBar.findViewById(R.id.title);
                textTitle.setText(R.string.titleReport);
                TextView textSubTitle = viewActionBar.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textSubTitle);
                viewActionBar.findViewById(R.id.btnBack).setOnClickListener(this);
            }

            Resources res = this.getResources();
            this.reportTypeNames = res.getStringArray(R.array.report_types);
            this.startDateInput = this.findViewById(R.id.date);
            this.startDateInput.setOnFocusChangeListener(this);
            this.startDateInput.setOnClickListener(this);
            // Editing is disabled, so the date text is set only by the picker or by the intent
            // handling below.
            AppUtils.disableEditing(this.startDateInput);
            this.endDateInput = this.findViewById(R.id.date2);
            this.endDateInput.setOnFocusChangeListener(this);
            this.endDateInput.setOnClickListener(this);
            AppUtils.disableEditing(this.endDateInput);
            this.typeCheckBoxes[0] = this.findViewById(R.id.chkIn);
            this.typeCheckBoxes[1] = this.findViewById(R.id.chkOut);
            this.typeCheckBoxes[2] = this.findViewById(R.id.chkBirth);
            this.typeCheckBoxes[3] = this.findViewById(R.id.chkDeath);
            this.typeCheckBoxes[4] = this.findViewById(R.id.chkIn2);
            this.typeCheckBoxes[5] = this.findViewById(R.id.chkOut2);
            this.searchButton = this.findViewById(R.id.btnSearch);
            this.searchButton.setOnClickListener(this);
            // Search starts disabled; the date-tag branches at the end of onCreate enable it.
            this.searchButton.setEnabled(false);
            this.resultText = this.findViewById(R.id.result);
            this.loadingView = this.findViewById(R.id.loading);
            float density = AppUtils.getDensity(this);
            this.addColumn(res.getString(R.string.off), "active", density * 50F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.name), "name", density * 70F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.gender), "gender", density * 50F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.birthday), "birthday", density * 100F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.opType), "logType", density * 80F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.opTime), "time", density * 160F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.opNote), "note", density * 200F, R.layout.table_text_left);
            // The community column is added only when cTypeFilter equals 100, so the column count
            // differs by that setting.
            if (AppUtils.cTypeFilter == 100) {
                this.addColumn(res.getString(R.string.community), "cid", density * 100F, R.layout.table_text_center);
            }

            this.addColumn(AppUtils.residentGroupLabel, "group", density * 80F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.type), "type", density * 80F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.householder), "householder", density * 80F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.relation), "relation", density * 94F, R.layout.table_text_center);
            this.addColumn(res.getString(R.string.address), "address", density * 200F, R.layout.table_text_left);
            this.addColumn(res.getString(R.string.tel), "phone", density * 150F, R.layout.table_text_left);
            this.tableHelper.bindViews(this);
            this.tableHelper.bindLockViews(this, true);
            this.tableHelper.setListener(new ReportClickHandler(this));
            // Null wrap and hidden lists are passed here, unlike the QR screen, which supplies
            // both.
            this.tableHelper.setHeaders(this.columnTitles.size(), "name", this.columnKeys, this.columnTitles, this.columnWidths, this.columnLayouts, null, null);
            Intent in = this.getIntent();
            // A missing extra gives -1, which matches no case below, so nothing is preset.
            int dateTag = in.getIntExtra("date", -1);
            int typeTag = in.getIntExtra("type", -1);
            // A type tag from 0 to 5 checks that box and then falls through into the default
            // branch, so date handling runs for every type tag.
            switch (typeTag) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    this.typeCheckBoxes[typeTag].setChecked(true);
                default:
                    // Tag 0 sets today to today, tag 1 sets yesterday to today, and tag 7 starts
                    // 518400000 ms (6 × 86400000) back, giving seven days including today. Any
                    // other tag leaves the dates empty and search disabled, and does not search.
                    switch (dateTag) {
                        case 0:
                            this.startDateInput.setText(AppUtils.formatDate(System.currentTimeMillis()));
                            this.endDateInput.setText(this.startDateInput.getText());
                            this.searchButton.setEnabled(true);
                            this.submitSearch();
                            break;
                        case 1:
                            this.startDateInput.setText(AppUtils.formatDate(System.currentTimeMillis() - 86400000L));
                            this.endDateInput.setText(AppUtils.formatDate(System.currentTimeMillis()));
                            this.searchButton.setEnabled(true);
                            this.submitSearch();
                            break;
                        case 7:
                            this.startDateInput.setText(AppUtils.formatDate(System.currentTimeMillis() - 518400000L));
                            this.endDateInput.setText(AppUtils.formatDate(System.currentTimeMillis()));
                            this.searchButton.setEnabled(true);
                            this.submitSearch();
                    }
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the table helper after the base teardown.
        this.tableHelper.release();
    }
}
