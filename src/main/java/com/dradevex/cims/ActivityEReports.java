/*
 * Lists reports from the server in a paged table, filtered by status, type, community, search text
 * and an own-items checkbox. onCreate builds the action bar, the three spinners and the column
 * lists, hands the columns to TableView, then runs doSearch and registers a local broadcast
 * receiver for the "eReport" action. doSearch turns the filter widgets into requestParams, refresh
 * resets paging and clears the table, and fetchPage posts requestParams with the current page to
 * e.gsp?a=list, passing the reply to a MultiCallback bound to this activity. The canLoad flag
 * links refresh and fetchPage: once fetchPage clears it, refresh does nothing until it is set true
 * again.
 */
package com.dradevex.cims;

import app.asset.Dispatcher;
import app.core.MultiCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.ActionReceiver;
import androidx.appcompat.app.ActionBar;
import app.ui.cell.CellDispatcher;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.TableView;

import android.content.IntentFilter;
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

public class ActivityEReports extends BaseActivity implements View.OnClickListener {
    public static final int defaultCode = 0;

    public JSONObject lastResponse;
    public MenuPopup popupMenu;
    public JSONObject requestParams;
    public TextView resultText;
    public LinearLayout loadingView;
    public CheckBox myCheckBox;
    public SpinnerEx orgSpinner;
    public SpinnerEx stateSpinner;
    public SpinnerEx typeSpinner;
    public EditTextEx searchInput;

    public final ArrayList<String> communityNames = new ArrayList<>();
    public final ArrayList<String> typeNames = new ArrayList<>();
    public final String[] processStatusLabels = {"", "\uD83D\uDD56处理中", "\uD83D\uDD04\uFE0F 转办", "\u2714 办结", "\u274C 无效"};
    /**
     * Spinner positions: doSearch sends position minus one as "state", so position 0 (all states)
     * becomes -1, position 1 becomes 0 and position 5 becomes 4.
     */
    public final String[] stateLabels = {"所有状态", "未处理", "处理中", "转办中", "已办结", "无效"};

    public int selectedIndex;
    /**
     * Set once in onCreate. It decides whether the community column is added, whether doSearch
     * sends "cid", and whether the community spinner stays enabled.
     */
    public boolean hasCommunityFilter = false;
    /**
     * Registered in onCreate for the "eReport" local broadcast action and unregistered in
     * onDestroy.
     */
    public final ActionReceiver reportReceiver = new ActionReceiver(7, this);
    public final TableView tableHelper = new TableView();

    /**
     * These six parallel lists hold one entry per column at the same index. addColumn appends to
     * all of them together, so they keep equal length, and their order is the left-to-right order
     * passed to setHeaders.
     */
    public final ArrayList<String> columnTitles = new ArrayList<>();
    public final ArrayList<String> columnKeys = new ArrayList<>();
    public final ArrayList<Integer> columnWidths = new ArrayList<>();
    public final ArrayList<Integer> columnLayouts = new ArrayList<>();
    public final ArrayList<Boolean> columnWeightFlags = new ArrayList<>();
    public final ArrayList<Boolean> columnClickFlags = new ArrayList<>();
    /**
     * Built as a field initializer so that it is registered before the activity starts, which
     * androidx requires of registerForActivityResult.
     */
    public final ActivityResultLauncher activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new Dispatcher(21, this)
    );

    /**
     * The width arrives already in pixels; onCreate multiplies a dp value by the screen density
     * before calling.
     */
    public final void addColumn(String title, String key, int width, int layout, boolean weight, boolean click) {
        columnTitles.add(title);
        columnKeys.add(key);
        columnWidths.add(width);
        columnLayouts.add(layout);
        columnWeightFlags.add(weight);
        columnClickFlags.add(click);
    }

    /**
     * Paging state. currentPage is the page that fetchPage requests; refresh puts it back to 1 and
     * zeroes totalRows and totalPages.
     */
    public boolean canLoad = true;
    public int totalRows = 0;
    public int totalPages = 0;
    public int currentPage = 1;

    /**
     * Rebuilds requestParams from scratch on each call, so a filter cleared in the UI also drops
     * out of the next request, and then reloads from page 1.
     */
    public final void doSearch() {
        int selectedState = stateSpinner.getSelected();
        requestParams = new JSONObject();
        try {
            // Example: with "处理中" at position 2 selected, state is sent as 1.
            requestParams.put("state", selectedState - 1);
            requestParams.put("eType", 4);
            requestParams.put("page", 1);
            requestParams.put("rows", 40);
            // The type key is sent only for a real type; position 0 is the all-types entry, so
            // leaving the key out means no type filter.
            if (typeSpinner.getSelected() > 0) {
                requestParams.put("type", typeSpinner.getText());
            }
            requestParams.put("search", searchInput.getText());
            // The "my" key is present only while the box is checked; otherwise it is absent rather
            // than false.
            if (myCheckBox.isChecked()) {
                requestParams.put("my", true);
            }
            if (hasCommunityFilter) {
                // The first spinner entry stands for all communities (-1)
                if (orgSpinner.getSelected() > 0) {
                    // Spinner position p maps to AppUtils.communityIds[p - 1], because onCreate put
                    // the all-communities entry at position 0.
                    requestParams.put("cid", AppUtils.communityIds.get(orgSpinner.getSelected() - 1));
                } else {
                    requestParams.put("cid", -1);
                }
            }
        } catch (JSONException e) {
            // The error is logged and the method still goes on to refresh, using whatever keys
            // were put before the failure.
            Log.e("jsonErr", e.getMessage());
        }
        // If canLoad is false, the new requestParams are stored but no request is sent now; a
        // later fetchPage will use them.
        refresh();
    }

    /**
     * Requires requestParams to be non-null, so doSearch must run first; onCreate does this. Only
     * the "page" key is overwritten, and the other filters are kept.
     */
    public final void fetchPage() {
        try {
            requestParams.put("page", currentPage);
            // Cleared before the request starts, so repeated refresh calls, including those from
            // doSearch, are ignored from here on.
            canLoad = false;
            loadingView.setVisibility(View.VISIBLE);
            new JsonRequestTask("e.gsp?a=list", requestParams.toString(), new MultiCallback(21, this)).execute(new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the table and the paging counters and shows the loading text and progress before
     * asking for page 1. Skipped entirely while canLoad is false.
     */
    public final void refresh() {
        if (canLoad) {
            tableHelper.reset();
            currentPage = 1;
            totalRows = 0;
            totalPages = 0;
            resultText.setText(R.string.loading);
            tableHelper.clearRows();
            AppUtils.showProgress(this);
            fetchPage();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Repeated taps on the same view id are dropped before any action runs.
        if (AppUtils.isDuplicateClick(viewId))
            return;
        switch (viewId) {
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                break;
            case R.id.btn2:
                AppUtils.dismissTopDialog();
                break;
            case R.id.btnBack:
                finish();
                break;
            // The action bar's menu button shows a refresh icon here (set in onCreate), so it
            // re-reads the filters and reloads.
            case R.id.btnMainMenu:
                doSearch();
                break;
            case R.id.btnSearch:
                doSearch();
                // Runs after doSearch so the keyboard closes once the query has been sent.
                AppUtils.hideKeyboard(this, view);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a positive session user id, no layout is set and every view field stays null.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_e_reports);
            CommonUtils.getInstance().addOverlay(this);
            // Decides once, here, whether the community filter and the community column are used.
            hasCommunityFilter = (AppUtils.cTypeFilter == 100);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                View actionBarView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_btn);
                if (actionBarView != null) {
                    ((TextView) actionBarView.findViewById(R.id.title)).setText(R.string.titleEReport2);
                    TextView subtitle = actionBarView.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subtitle);
                    ImageView btnRefresh = actionBarView.findViewById(R.id.btnMainMenu);
                    btnRefresh.setImageResource(R.drawable.ic_arrow_repeat);
                    // The action bar's menu button is reused as a refresh button that routes to
                    // onClick.
                    btnRefresh.setOnClickListener(this);
                    actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }
            Resources res = getResources();
            orgSpinner = (SpinnerEx) findViewById(R.id.community);
            ArrayList<String> communities = communityNames;
            int selectedIdx = 0;
            // The all-communities entry goes first, so each name sits one position after its id's
            // index in AppUtils.communityIds.
            communities.add(0, "所有社区(部门)");
            int count = AppUtils.communityIds.size();
            for (int i = 0; i < count; i++) {
                int orgId = AppUtils.communityIds.get(i);
                communities.add(AppUtils.communityName(orgId));
                // Preselects the community whose id equals AppUtils.currentCommunityId. If none matches,
                // position 0 stays selected.
                if (orgId == AppUtils.currentCommunityId)
                    selectedIdx = i + 1;
            }
            orgSpinner.setupFromList(currentActivity, communities, SpinnerEx.DISPLAY_MODE_SINGLE, true);
            // Example: if currentCommunityId equals communityIds.get(2), selectedIdx is 3 and the
            // spinner shows the name at position 3.
            orgSpinner.selectItem(selectedIdx, communities.get(selectedIdx));
            orgSpinner.setHint("所有社区(部门)");
            // The spinner is still filled and preselected, but doSearch never reads it when the
            // filter is off.
            if (!hasCommunityFilter)
                orgSpinner.setEnabled(false);
            SpinnerEx stateSpin = (SpinnerEx) findViewById(R.id.state);
            stateSpinner = stateSpin;
            stateSpin.setupFromArray(currentActivity, stateLabels, SpinnerEx.DISPLAY_MODE_SINGLE, true);
            stateSpin.setHint(R.string.all_status);
            // Position 0 is selected, so the first doSearch sends state -1.
            stateSpin.selectItem(0, "");
            ArrayList<String> typeList = typeNames;
            // Inserted at position 0 so that getSelected() > 0 in doSearch means a real type was
            // chosen.
            typeList.add(0, "所有类型");
            SpinnerEx typeSpin = (SpinnerEx) findViewById(R.id.type);
            typeSpinner = typeSpin;
            typeSpin.setupFromList(currentActivity, typeList, SpinnerEx.DISPLAY_MODE_SINGLE, true);
            typeSpin.setHint(typeList.get(0));
            typeSpin.selectItem(0, "");
            searchInput = (EditTextEx) findViewById(R.id.search);
            myCheckBox = (CheckBox) findViewById(R.id.my);
            findViewById(R.id.btnSearch).setOnClickListener(this);
            resultText = (TextView) findViewById(R.id.result);
            tableHelper.bindViews(this);
            tableHelper.bindLockViews(this, true);
            tableHelper.setListener(new CellDispatcher(this, 2));
            loadingView = (LinearLayout) findViewById(R.id.loading);
            // Widths below are dp scaled to pixels, e.g. at density 2.0 a 100 dp column is 200 px;
            // the cast truncates any fraction.
            float density = AppUtils.getDensity(this);
            if (hasCommunityFilter)
                addColumn("社区(部门)", "cid", (int)(100.0F * density), R.layout.table_text_center, false, true);
            addColumn(res.getString(R.string.status2), "state", (int)(80.0F * density), R.layout.table_text_center, false, true);
            addColumn("负责", "uid", (int)(50.0F * density), R.layout.table_text_center, false, true);
            addColumn("类型", "type", (int)(80.0F * density), R.layout.table_text_center, false, false);
            addColumn(res.getString(R.string.name), "name", (int)(80.0F * density), R.layout.table_text_center, false, false);
            addColumn(res.getString(R.string.tel), "phone", (int)(100.0F * density), R.layout.table_text_left, false, false);
            addColumn("相关地址", "address", (int)(200.0F * density), R.layout.table_text_left, false, false);
            addColumn("问题描述", "remark", (int)(200.0F * density), R.layout.table_text_left, false, false);
            addColumn("图片", "image", (int)(50.0F * density), R.layout.table_text_right, false, false);
            addColumn("录音", "rec", (int)(50.0F * density), R.layout.table_text_right, false, false);
            addColumn("申报IP", "ip", (int)(100.0F * density), R.layout.table_text_left, false, false);
            // The time column is the only one whose weight flag is true.
            addColumn(res.getString(R.string.time), "time", (int)(160.0F * density), R.layout.table_text_left, true, false);
            // Two rating columns are appended last, only when AppUtils.hasPermission accepts this
            // flag.
            if (AppUtils.hasPermission(1073741824L)) {
                addColumn("评分", "rate", (int)(50.0F * density), R.layout.table_text_right, false, false);
                addColumn("评价", "rateT", (int)(100.0F * density), R.layout.table_text_left, false, false);
            }
            // The count is taken after the optional columns, so it is 11 plus 1 for community plus
            // 2 for ratings, between 11 and 14.
            tableHelper.setHeaders(columnTitles.size(), "name", columnKeys, columnTitles, columnWidths, columnLayouts, columnWeightFlags, columnClickFlags);
            // The first load starts before the receiver is registered, so broadcasts sent before
            // this point are not received.
            doSearch();
            IntentFilter filter = new IntentFilter();
            filter.addAction("eReport");
            LocalBroadcastManager.getInstance(this).registerReceiver(reportReceiver, filter);
            // The user and mesher lists are fetched only when not already loaded.
            if (AppUtils.communityUsers == null) {
                AppUtils.fetchJsonData(this, "users");
            }
            if (AppUtils.meshers == null) {
                AppUtils.fetchJsonData(this, "meshers");
            }
            AppUtils.ensureDataLoaded(currentActivity, "eReport");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        tableHelper.release();
        // Unregisters the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reportReceiver);
    }
}
