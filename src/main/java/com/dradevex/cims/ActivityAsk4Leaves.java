/*
 * Shows a paged, filterable table of leave requests fetched from the server and lets the user open
 * the submit screen. onCreate fills the community, status and type spinners, defines the table
 * columns and then calls search. search turns the current filter choices into requestJson, and
 * requestList sends that JSON to "ask4leave.gsp?a=list" with a MultiCallback reply handler. Rows
 * are shown by listLoader through a LeaveRowCallback, and results from the submit screen go to a
 * Dispatcher through createLauncher.
 */
package com.dradevex.cims;

import app.asset.Dispatcher;
import app.core.MultiCallback;
import androidx.appcompat.app.ActionBar;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.LeaveRowCallback;
import app.ui2.TableView;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import util.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAsk4Leaves extends BaseActivity implements View.OnClickListener {

    public CheckBox myCheck;
    public CheckBox verifyCheck;
    public TextView resultText;
    public LinearLayout loadingLayout;
    public SpinnerEx stateSpinner;
    public SpinnerEx typeSpinner;
    public SpinnerEx communitySpinner;

    public final String [] statusNames = {"\uD83D\uDD5D 待审", "\uD83D\uDC41\uFE0F\u200D\uD83D\uDDE8\uFE0F 审核", "\uD83D\uDC41\uFE0F\u200D\uD83D\uDDE8\uFE0F 审查", "\u2714\uFE0F 审批", "\u274C 拒绝"};
    public final String [] stateNames = {"所有状态", "待审", "审核", "审查", "审批", "拒绝"};
    /**
     * Request body for the list call. search builds a new one each time and requestList reuses it,
     * changing only "page", so it stays null until search has run once.
     */
    public JSONObject requestJson;
    /**
     * Community spinner entries; index 0 holds the heading text, so entries here sit one place
     * after their ids in AppUtils.communityIds.
     */
    public final ArrayList communityNames = new ArrayList();
    public final TableView listLoader = new TableView();
    /**
     * These five lists are parallel: addColumn appends to all of them together, so index i in each
     * list describes the same column.
     */
    public final ArrayList columnKeys = new ArrayList();
    public final ArrayList columnTitles = new ArrayList();
    public final ArrayList columnWidths = new ArrayList();
    public final ArrayList columnLayouts = new ArrayList();
    public final ArrayList columnVisible = new ArrayList();

    /**
     * Gates the reset-and-fetch branch of search; requestList sets it to false as it starts a
     * request.
     */
    public boolean firstLoad = true;
    public int itemCount = 0;
    public int totalCount = 0;
    /**
     * Page number written into requestJson by requestList; search sets it back to 1 on a reset.
     */
    public int currentPage = 1;
    public JSONObject pendingJson;
    public static final int INIT_VALUE;
    public boolean hasCommunityFilter = false;

    /**
     * Starts the submit screen; its result goes to a Dispatcher built with this activity.
     */
    public final ActivityResultLauncher createLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new Dispatcher(16, this));

    static {
        INIT_VALUE = 0;
    }

    public ActivityAsk4Leaves() {
    }

    /**
     * Keeps the parallel column lists in step, so columns are added only through this method;
     * widths are already in pixels here.
     */
    public final void addColumn(String title, String key, int width, int layout, boolean visible) {
        this.columnTitles.add(title);
        this.columnKeys.add(key);
        this.columnWidths.add(Integer.valueOf(width));
        this.columnLayouts.add(Integer.valueOf(layout));
        this.columnVisible.add(Boolean.valueOf(visible));
    }

    /**
     * Requires requestJson to be set by search first. If writing the page fails, the error is
     * logged and no request is sent.
     */
    public final void requestList() {
        try {
            this.requestJson.put("page", this.currentPage);
            this.firstLoad = false;
            this.loadingLayout.setVisibility(View.VISIBLE);
            // The loading layout is shown just before this call; the MultiCallback built with this
            // activity receives the reply.
            new JsonRequestTask("ask4leave.gsp?a=list", this.requestJson.toString(), new MultiCallback(16, this)).execute(new Void[0]);
        } catch(JSONException e) {
            Log.e(this.getLocalClassName(), e.toString());
        }
    }

    /**
     * Reads the filters into a new requestJson that always asks for page 1 with 40 rows.
     */
    public final void search() {
        int status = this.stateSpinner.getSelected();
        this.requestJson = new JSONObject();
        try {
            this.requestJson.put("page", 1);
            this.requestJson.put("rows", 40);
            // Spinner index 0 is the first status entry, so index 0 sends -1 and, for example,
            // index 2 sends 1.
            this.requestJson.put("status", status - 1);
            int index = this.typeSpinner.getSelected();
            // Type index 0 is the added first entry, so "type" is sent, as the spinner text, only
            // for a real leave type.
            if (index > 0) {
                this.requestJson.put("type", this.typeSpinner.getText());
            }
            if (this.myCheck.isChecked()) {
                this.requestJson.put("my", 1);
            }
            if (this.verifyCheck.isChecked()) {
                this.requestJson.put("verify", 1);
            }
            // "cid" is sent only when the community filter is on. Index 0 is the heading entry, so
            // index-1 picks the id from AppUtils.communityIds, and -1 stands for all.
            if (this.hasCommunityFilter) {
                index = this.communitySpinner.getSelected();
                if (index > 0) {
                    this.requestJson.put("cid", AppUtils.communityIds.get(index - 1));
                } else {
                    this.requestJson.put("cid", -1);
                }
            }
        } catch(JSONException ex) {
            Log.e("jsonErr", ex.toString());
        }
        // On a reset the table, counters and page are cleared before requestList sends page 1, so
        // no old rows stay beside the new ones.
        if (this.firstLoad) {
            TableView loader = this.listLoader;
            loader.reset();
            this.currentPage = 1;
            this.itemCount = 0;
            this.totalCount = 0;
            this.resultText.setText(R.string.loading);
            loader.clearRows();
            AppUtils.showProgress(this);
            this.requestList();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeat taps on the same view id are dropped before any action runs.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btn1:
            // btn1 and btn2 both just close the top dialog.
            case R.id.btn2: {
                AppUtils.dismissTopDialog();
                return;
            }
            case R.id.btnBack: {
                this.finish();
                return;
            }
            case R.id.btnSearch: {
                this.search();
                AppUtils.hideKeyboard(this, v);
                return;
            }
            case R.id.btnMainMenu: {
                // Opens the submit screen through createLauncher, so its result comes back to the
                // Dispatcher instead of onActivityResult.
                Intent intent = new Intent(this, ActivityAsk4LeaveSubmit.class);
                this.createLauncher.launch(intent);
                return;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no logged-in user id the activity shows no layout and sets up nothing; later steps
        // all assume this check passed.
        if (AppUtils.sessionUserId <= 0) {
            return;
        }
        this.setContentView(R.layout.activity_ask4leaves);
        CommonUtils.getInstance().addOverlay(this);

        // The community filter works only when cTypeFilter equals 100; otherwise the spinner is
        // still filled but disabled below, and search sends no "cid".
        hasCommunityFilter = AppUtils.cTypeFilter == 100;

        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            View customView = StringUtils.setCustomView(bar, 0f, false, R.layout.action_bar_with_btn);
            if (customView != null) {
                TextView titleText = customView.findViewById(R.id.title);
                titleText.setText("请假审批");
                TextView subTitleText = customView.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitleText);
                View btnBack = customView.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(this);
                ImageView btnMenu = customView.findViewById(R.id.btnMainMenu);
                btnMenu.setImageResource(R.drawable.ic_plus_circle);
                btnMenu.setOnClickListener(this);
            }
        }
        Resources res = this.getResources();
        this.communitySpinner = (SpinnerEx) findViewById(R.id.community);
        // The heading goes at index 0, so communityIds entry i sits at spinner index i+1.
        this.communityNames.add(0, "所有社区(部门)");
        int pos = 0;
        for (int i = 0; i < AppUtils.communityIds.size(); ++i) {
            // communityIds entries are cast to Integer here and must hold ids.
            int communityId = (int) AppUtils.communityIds.get(i);
            this.communityNames.add(AppUtils.communityName(communityId));
            // Preselects the community whose id equals AppUtils.currentCommunityId. With no match the
            // choice stays at 0 ("all"), and if ids repeat the last match wins.
            if (communityId == AppUtils.currentCommunityId) {
                pos = i + 1;
            }
        }
        // pos is 0 or a value i+1 set in the loop, so it always indexes communityNames within
        // range.
        this.communitySpinner.setupFromList(this.currentActivity, this.communityNames, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.communitySpinner.selectItem(pos, (String) this.communityNames.get(pos));
        this.communitySpinner.setHint("所有社区(部门)");
        if (!hasCommunityFilter) {
            this.communitySpinner.setEnabled(false);
        }
        this.stateSpinner = (SpinnerEx) findViewById(R.id.state);
        this.stateSpinner.setupFromArray(this.currentActivity, this.stateNames, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.stateSpinner.setHint(R.string.all);
        // Starts on index 0, so the first search sends status -1.
        this.stateSpinner.selectItem(0, "");
        String[] aryTypes = res.getStringArray(R.array.ask4leaveTypes);
        ArrayList types = new ArrayList();
        // A first entry is put at index 0 ahead of the resource's leave types, which shifts each
        // type one place to the right in the spinner.
        types.add(0, "所有");
        for (int i = 0; i < aryTypes.length; ++i) {
            types.add(aryTypes[i]);
        }
        this.typeSpinner = (SpinnerEx) findViewById(R.id.type);
        this.typeSpinner.setupFromList(this.currentActivity, types, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.typeSpinner.setHint((String) types.get(0));
        this.typeSpinner.selectItem(0, "");

        this.myCheck = findViewById(R.id.my);
        this.verifyCheck = findViewById(R.id.verity);

        View btnSearch = this.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        this.resultText = this.findViewById(R.id.result);
        // listLoader is bound to this activity's views and given its row callback before
        // setHeaders and the first search use it.
        this.listLoader.bindViews(this);
        this.listLoader.bindLockViews(this, true);
        this.listLoader.setListener(new LeaveRowCallback(this));
        this.loadingLayout = this.findViewById(R.id.loading);

        // Column widths are dp values scaled to pixels, for example 100 at density 2.0 gives 200
        // pixels.
        float density = AppUtils.getDensity(this);
        String statusLabel = res.getString(R.string.status2);
        this.addColumn(statusLabel, "status", (int) (100f * density), R.layout.table_text_center, true);

        this.addColumn("待我审", "uid2", (int) (65f * density), R.layout.table_text_center, true);
        this.addColumn("所在部门", "cid", (int) (100f * density), R.layout.table_text_center, true);
        String nameLabel = res.getString(R.string.name);
        this.addColumn(nameLabel, "name", (int) (100f * density), R.layout.table_text_center, false);

        this.addColumn("申请时间", "timer", (int) (160f * density), R.layout.table_text_center, true);

        this.addColumn("类型", "type", (int) (80f * density), R.layout.table_text_center, false);

        this.addColumn("起始时间", "start", (int) (160f * density), R.layout.table_text_center, false);
        this.addColumn("终止时间", "stop", (int) (160f * density), R.layout.table_text_center, false);

        this.addColumn("天数", "days", (int) (50f * density), R.layout.table_text_center, false);

        this.addColumn("附件", "image", (int) (50f * density), R.layout.table_text_center, true);
        this.addColumn("审核(查、批)时间", "timer2", (int) (160f * density), R.layout.table_text_center, true);
        this.addColumn("审核(查、批)人", "verify", (int) (200f * density), R.layout.table_text_left, true);
        ArrayList titles = this.columnTitles;
        int columnCount = titles.size();
        ArrayList widths = this.columnWidths;
        ArrayList aligns = this.columnLayouts;
        ArrayList keys = this.columnKeys;
        // The column count comes from the titles list, which equals the other lists' sizes because
        // addColumn fills all five together.
        this.listLoader.setHeaders(columnCount, "name", keys, titles, widths, aligns, null, this.columnVisible);
        // firstLoad is still true here, so this call clears the table and fetches the first page.
        this.search();
        // The users list is fetched only when AppUtils.communityUsers has not been loaded yet.
        if (AppUtils.communityUsers == null) {
            AppUtils.fetchJsonData(this, "users");
        }
    }

}
