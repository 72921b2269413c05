/*
 * Shows a paged, searchable table of employees for the place whose id arrives in the launching
 * intent, and opens an edit dialog to add or change one. onCreate reads the intent extras, sets up
 * the action bar, the search box and eight columns, then calls doSearch. doSearch builds
 * listParams from employeeId and the last searched name, refresh resets paging and clears the
 * table, and fetchPage posts listParams to place.gsp?a=employees with a CallbackHandler bound to
 * this activity. The action bar's menu button opens a popup whose add, edit and refresh items are
 * handled in onClick.
 */
package com.dradevex.cims;

import app.asset.Dispatcher;
import app.asset.CallbackHandler;
import app.core.MultiCallback;
import androidx.appcompat.app.ActionBar;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.TableView;
import app.ui2.EmployeeEditDialog;
import app.ui2.EmployeeOrQrcodeListener;
import app.ui2.MenuBinder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEmployee extends BaseActivity implements View.OnClickListener {
    public static final int reserved = 0;
    /**
     * listParams drives the list request. requestParams is a separate object that openEditor
     * passes to the edit dialog.
     */
    public JSONObject listParams;
    public JSONObject requestParams;
    public TextView resultText;
    public LinearLayout loadingView;
    public EditText searchInput;
    public boolean hasPower = false;
    public int employeeId = 0;
    public String employeeName = "";
    /**
     * Changed only when the search button is pressed, so refresh from the popup menu reuses the
     * last searched name.
     */
    public String searchText = "";
    public int selectedIndex;
    public final ArrayList<String> columnKeys = new ArrayList<>();
    public final ArrayList<String> columnTitles = new ArrayList<>();
    public final ArrayList<Integer> columnWidths = new ArrayList<>();
    public final ArrayList<Integer> columnLayouts = new ArrayList<>();
    /**
     * Every column gets false for both flags, because addColumn fixes them.
     */
    public final ArrayList<Boolean> columnBoldFlags = new ArrayList<>();
    public final ArrayList<Boolean> columnSortFlags = new ArrayList<>();
    public final TableView tableHelper = new TableView();
    public MenuPopup popupMenu;
    public MenuPopup editMenu;

    /**
     * Takes the width and layout first, unlike the other activities. The two flag lists always
     * receive false.
     */
    public final void addColumn(int width, int layout, String key, String title) {
        columnKeys.add(key);
        columnTitles.add(title);
        columnWidths.add(width);
        columnLayouts.add(layout);
        columnBoldFlags.add(false);
        columnSortFlags.add(false);
    }

    /**
     * Paging state shared by refresh and fetchPage. currentPage is the page requested next.
     */
    public boolean canLoad = true;
    public int totalRows = 0;
    public int totalPages = 0;
    public int currentPage = 1;

    public final void doSearch() {
        listParams = new JSONObject();
        try {
            // employeeId comes from the "id" intent extra and is 0 when that extra is missing.
            listParams.put("id", employeeId);
            listParams.put("page", 1);
            listParams.put("rows", 40);
            // With an empty search text the "name" key is left out, so no name filter is sent.
            if (!searchText.isEmpty()) {
                listParams.put("name", searchText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refresh();
    }

    /**
     * Requires listParams from doSearch. Only "page" is overwritten, so the id and name filters
     * carry over to every page.
     */
    public final void fetchPage() {
        try {
            listParams.put("page", currentPage);
            // Cleared before the request is sent, so refresh does nothing from here on while it
            // stays false.
            canLoad = false;
            loadingView.setVisibility(View.VISIBLE);
            new JsonRequestTask("place.gsp?a=employees", listParams.toString(), new CallbackHandler(24, this)).execute(new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes totalRows and totalPages into resultText through one of two format strings, chosen by
     * whether searchText is empty. The second string also includes searchText, and
     * Locale.getDefault() controls how the numbers are written.
     */
    public static void updateCountLabel(ActivityEmployee activity) {
        if (activity.searchText.isEmpty()) {
            activity.resultText.setText(String.format(Locale.getDefault(), "\u52a0\u8f7d %d \u5171 %d \u6761", activity.totalRows, activity.totalPages));
        } else {
            activity.resultText.setText(String.format(Locale.getDefault(), "\u641c\u7d22\uff1a%s\uff0c\u52a0\u8f7d %d \u5171 %d \u6761", activity.searchText, activity.totalRows, activity.totalPages));
        }
    }

    /**
     * Opens the edit dialog for this employeeId with requestParams as its data and a Dispatcher as
     * its callback. A JSONException from the dialog is printed and no dialog appears.
     */
    public final void openEditor() {
        try {
            new EmployeeEditDialog(currentActivity, employeeId, requestParams, new Dispatcher(22, this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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
        if (AppUtils.isDuplicateClick(viewId))
            return;
        switch (viewId) {
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                // The tag must be an Integer, because the cast and unboxing fail otherwise. Only
                // tag 2 also closes the activity.
                if ((Integer)view.getTag() == 2) {
                    finish();
                }
                break;
            case R.id.btn2:
                AppUtils.dismissTopDialog();
                // Only tag 0 goes on to open the editor after the dialog closes.
                if ((Integer)view.getTag() == 0) {
                    openEditor();
                }
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnMainMenu:
                // The popup is created on the first tap and reused afterwards.
                if (popupMenu == null) {
                    popupMenu = new MenuPopup();
                    popupMenu.init(this, R.layout.pop_menu_table, false, new MenuBinder(this, 0));
                }
                popupMenu.show(view, false, 0, 0, 2, 2);
                break;
            case R.id.btnSearch:
                // The search box is read only here, so typing alone does not change the next
                // refresh.
                searchText = searchInput.getText().toString();
                doSearch();
                AppUtils.hideKeyboard(this, view);
                break;
            case R.id.menuAdd:
                popupMenu.dismiss();
                try {
                    // Adding uses an empty JSONObject and a MultiCallback, while editing goes
                    // through openEditor with requestParams and a Dispatcher.
                    JSONObject emptyData = new JSONObject();
                    new EmployeeEditDialog(currentActivity, employeeId, emptyData, new MultiCallback(22, this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menuEdit:
                editMenu.dismiss();
                openEditor();
                break;
            case R.id.menuRefresh:
                popupMenu.dismiss();
                // Calls refresh, not doSearch, so listParams and the current name filter are kept.
                refresh();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_employee);
            Intent intent = getIntent();
            employeeId = intent.getIntExtra("id", 0);
            // getStringExtra returns null when the extra is absent, and the title concatenation
            // below uses whatever value it gets.
            employeeName = intent.getStringExtra("name");
            hasPower = intent.getBooleanExtra("power", false);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                View actionBarView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_btn);
                if (actionBarView != null) {
                    ((TextView) actionBarView.findViewById(R.id.title)).setText(employeeName + "从业人员");
                    TextView subtitle = actionBarView.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subtitle);
                    actionBarView.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                    actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }
            EditText search = (EditText) findViewById(R.id.search);
            searchInput = search;
            findViewById(R.id.btnSearch).setOnClickListener(this);
            resultText = (TextView) findViewById(R.id.result);
            tableHelper.bindViews(this);
            tableHelper.bindLockViews(this, true);
            tableHelper.setListener(new EmployeeOrQrcodeListener(this, 0));
            loadingView = (LinearLayout) findViewById(R.id.loading);
            float density = AppUtils.getDensity(this);
            // The two shared widths are 80 dp and 40 dp in pixels, e.g. 240 and 120 px at density
            // 3.0.
            int smallSize = (int)(80.0F * density);
            int mediumSize = (int)(40.0F * density);
            addColumn(smallSize, R.layout.table_text_center, "name", "\u59d3\u540d");
            addColumn(mediumSize, R.layout.table_text_center, "gender", "\u6027\u522b");
            addColumn(smallSize, R.layout.table_text_center, "nation", "\u6c11\u65cf");
            addColumn((int)(120.0F * density), R.layout.table_text_left, "job", "\u804c\u52a1");
            addColumn((int)(100.0F * density), R.layout.table_text_left, "phone", "\u8054\u7cfb\u7535\u8bdd");
            addColumn((int)(250.0F * density), R.layout.table_text_left, "address", "\u5c45\u6c11\u5730\u5740");
            addColumn((int)(160.0F * density), R.layout.table_text_center, "idCard", "\u8eab\u4efd\u8bc1\u53f7\u7801");
            addColumn(smallSize, R.layout.table_text_center, "remark", "\u5907\u6ce8");
            // The column count is taken from columnKeys, which holds the eight columns added
            // above, in that order.
            tableHelper.setHeaders(columnKeys.size(), "name", columnKeys, columnTitles, columnWidths, columnLayouts, columnBoldFlags, columnSortFlags);
            // The list loads before the "job" data request below.
            doSearch();
            AppUtils.ensureDataLoaded(currentActivity, "job");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the table views bound in onCreate.
        tableHelper.release();
    }
}
