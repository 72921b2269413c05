/*
 * Lists resident submissions from the server in a paged table, filtered only by a status spinner.
 * onCreate sets up the action bar, the spinner and ten columns, then calls doSearch. doSearch maps
 * the spinner position to a state code and builds requestParams, refresh resets paging and clears
 * the table, and fetchPage posts requestParams with the current page to e.gsp?a=list and hands the
 * reply to a CallbackHandler bound to this activity. fetchPage clears canLoad, and refresh does
 * nothing while canLoad is false.
 */
package com.dradevex.cims;

import androidx.appcompat.app.ActionBar;
import app.ui.cell.CellDispatcher;
import app.asset.CallbackHandler;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.TableView;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEResident extends BaseActivity implements View.OnClickListener {
    public static final int reserved = 0;
    public JSONObject lastResponse;
    public MenuPopup popupMenu;
    public int pendingCount;
    public JSONObject requestParams;
    public TextView resultText;
    public LinearLayout loadingView;
    public SpinnerEx stateSpinner;
    /**
     * The non-empty entries sit only at indices 1 and 3, the same numbers doSearch sends as state
     * for spinner positions 2 and 3.
     */
    public final String[] reviewLabels = {"", "\u2714 采用", "", "\u274C 弃用"};
    /**
     * Spinner positions. doSearch turns them into state codes that skip 2, so the labels and the
     * codes are not a plain offset of each other.
     */
    public final String[] stateLabels = {"所有状态", "新申报", "已采用", "已弃用"};
    public final TableView tableHelper = new TableView();

    /**
     * These six lists run in parallel, one entry per column at the same index, in left-to-right
     * order.
     */
    public final ArrayList<String> columnKeys = new ArrayList<>();
    public final ArrayList<String> columnTitles = new ArrayList<>();
    public final ArrayList<Integer> columnWidths = new ArrayList<>();
    public final ArrayList<Integer> columnLayouts = new ArrayList<>();
    public final ArrayList<Boolean> columnWeightFlags = new ArrayList<>();
    public final ArrayList<Boolean> columnClickFlags = new ArrayList<>();

    /**
     * Paging state shared by refresh and fetchPage. currentPage is the page requested next.
     */
    public boolean canLoad = true;
    public int totalRows = 0;
    public int totalPages = 0;
    public int currentPage = 1;

    /**
     * The fifth argument goes into columnWeightFlags and the sixth into columnClickFlags, whatever
     * their parameter names say.
     */
    public final void addColumn(String title, String key, int width, int layout, boolean selectable, boolean clickable) {
        columnTitles.add(title);
        columnKeys.add(key);
        columnWidths.add(width);
        columnLayouts.add(layout);
        columnWeightFlags.add(selectable);
        columnClickFlags.add(clickable);
    }

    /**
     * Builds a fresh requestParams holding only state, eType and paging, then reloads from page 1.
     */
    public final void doSearch() {
        int selectedState = stateSpinner.getSelected();
        requestParams = new JSONObject();
        try {
            // all -> -1, new -> 0, adopted -> 1, discarded -> 3
            if (selectedState < 3) {
                // Example: position 2 gives state 1, and position 0 gives -1.
                requestParams.put("state", selectedState - 1);
            } else {
                // Position 3 is sent unchanged as 3, so code 2 is never requested from here.
                requestParams.put("state", selectedState);
            }
            requestParams.put("eType", 3);
            requestParams.put("page", 1);
            requestParams.put("rows", 40);
        } catch (JSONException e) {
            // The exception is printed and refresh still runs with the keys put so far.
            e.printStackTrace();
        }
        refresh();
    }

    /**
     * Requires requestParams to have been built by doSearch. Only the "page" key is overwritten.
     */
    public final void fetchPage() {
        try {
            requestParams.put("page", currentPage);
            // Cleared before the request is sent, so later refresh calls are skipped from here on.
            canLoad = false;
            loadingView.setVisibility(View.VISIBLE);
            new JsonRequestTask("e.gsp?a=list", requestParams.toString(), new CallbackHandler(23, this)).execute(new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while canLoad is false. Otherwise it clears the table and counters and fetches page
     * 1.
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
        // Repeated taps on the same view id are ignored.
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
            // The action bar's menu button carries a refresh icon here, so it reloads with the
            // current status.
            case R.id.btnMainMenu:
                doSearch();
                break;
            case R.id.btnSearch:
                doSearch();
                AppUtils.hideKeyboard(this, view);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there is no logged-in session user, the activity shows no layout and its view
        // fields stay null.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_e_resident);
            CommonUtils.getInstance().addOverlay(this);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                View actionBarView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_btn);
                if (actionBarView != null) {
                    ((TextView) actionBarView.findViewById(R.id.title)).setText(R.string.titleEResident2);
                    TextView subtitle = actionBarView.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subtitle);
                    ImageView btnRefresh = actionBarView.findViewById(R.id.btnMainMenu);
                    // The menu button is given a refresh icon and routed to onClick.
                    btnRefresh.setImageResource(R.drawable.ic_arrow_repeat);
                    btnRefresh.setOnClickListener(this);
                    actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }
            Resources res = getResources();
            SpinnerEx stateSpin = (SpinnerEx) findViewById(R.id.state);
            stateSpinner = stateSpin;
            stateSpin.setupFromArray(currentActivity, stateLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            // Preselects "所有状态", so the first doSearch sends state -1.
            stateSpin.selectItem(0, stateLabels[0]);
            findViewById(R.id.btnSearch).setOnClickListener(this);
            resultText = (TextView) findViewById(R.id.result);
            tableHelper.bindViews(this);
            tableHelper.bindLockViews(this, true);
            tableHelper.setListener(new CellDispatcher(this, 3));
            loadingView = (LinearLayout) findViewById(R.id.loading);
            // Each width is dp times density, e.g. 80 dp at density 1.5 is 120 px.
            float density = AppUtils.getDensity(this);
            addColumn(res.getString(R.string.status2), "state", (int)(80.0F * density), R.layout.table_text_center, false, true);
            addColumn(res.getString(R.string.type), "type", (int)(80.0F * density), R.layout.table_text_center, false, false);
            addColumn(res.getString(R.string.name), "name", (int)(80.0F * density), R.layout.table_text_center, false, false);
            addColumn(res.getString(R.string.gender), "gender", (int)(50.0F * density), R.layout.table_text_center, false, false);
            addColumn(res.getString(R.string.householder), "householder", (int)(80.0F * density), R.layout.table_text_center, false, false);
            addColumn(res.getString(R.string.relation), "relation", (int)(100.0F * density), R.layout.table_text_center, false, false);
            addColumn(res.getString(R.string.address), "address", (int)(200.0F * density), R.layout.table_text_left, false, false);
            addColumn(res.getString(R.string.tel), "phone", (int)(100.0F * density), R.layout.table_text_left, false, false);
            addColumn(res.getString(R.string.remark), "remark", (int)(200.0F * density), R.layout.table_text_left, false, false);
            // The time column is the only one with its weight flag set.
            addColumn(res.getString(R.string.time), "time", (int)(160.0F * density), R.layout.table_text_left, true, false);
            // Ten columns, with "name" passed as the key argument.
            tableHelper.setHeaders(columnTitles.size(), "name", columnKeys, columnTitles, columnWidths, columnLayouts, columnWeightFlags, columnClickFlags);
            // The first load runs once the table headers exist.
            doSearch();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the table views bound in onCreate.
        tableHelper.release();
    }
}
