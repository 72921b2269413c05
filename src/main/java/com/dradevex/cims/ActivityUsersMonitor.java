/*
 * Shows a table of users with their department, desktop and phone IPs, current departments, login
 * time and operation time, and reloads it on demand. onCreate fills five parallel column lists
 * through addColumn, passes them to the TableView, then calls reloadMonitor. reloadMonitor puts
 * the result line into a loading state and posts a request whose reply goes to a
 * CallbackDispatcher3 built with this activity. The action bar's menu button is given a repeat
 * icon and calls reloadMonitor instead of opening a menu.
 */
package com.dradevex.cims;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.AppUtils;
import app.ui2.CallbackDispatcher3;
import app.ui2.FieldLabelFormatter;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;
import app.ui2.TableView;

public class ActivityUsersMonitor extends BaseActivity implements View.OnClickListener {
    public TextView resultText;
    public final TableView tableHelper = new TableView();
    public final ArrayList fieldNames = new ArrayList();
    public final ArrayList headerTitles = new ArrayList();
    public final ArrayList columnWidths = new ArrayList();
    public final ArrayList columnLayouts = new ArrayList();
    public final ArrayList columnFixed = new ArrayList();

    /**
     * The width arrives as float pixels and is truncated when stored. For example, 70 × 1.75 =
     * 122.5 is stored as 122. All five lists are appended together so their indexes stay aligned.
     */
    public final void addColumn(final String header, final String fieldName, final float width, final int cls, final boolean locked) {
        headerTitles.add(header);
        fieldNames.add(fieldName);
        columnWidths.add((int) width);
        columnLayouts.add(cls);
        columnFixed.add(locked);
    }

    public final void reloadMonitor() {
        resultText.setText(R.string.loading);
        // Progress is shown on rootActivity rather than on this activity.
        AppUtils.showProgress(rootActivity);
        // The body is an empty JSON object, so no page or filter is sent. Each reload asks for the
        // same data.
        new JsonRequestTask("users.gsp?a=Monitor", "{}", new CallbackDispatcher3(12, this)).execute();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // A click repeated on the same id is dropped before the switch.
        if (AppUtils.isDuplicateClick(id))
            return;
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnMainMenu:
                // Here btnMainMenu refreshes the table, which is why its icon is replaced in
                // onCreate.
                reloadMonitor();
                break;
        }
    }

    @Override
    public final void onCreate(final Bundle paramBundle) {
        super.onCreate(paramBundle);
        // With no session user id above zero, it returns before the layout is set, so the table
        // and result line are never initialized.
        if (AppUtils.sessionUserId <= 0)
            return;
        setContentView(R.layout.activity_users_monitor);

        // 初始化标题栏
        ActionBar ab = getSupportActionBar();
        View customActionBar;
        if (ab != null && (customActionBar = StringUtils.setCustomView(ab, 0, false, R.layout.action_bar_with_btn)) != null) {
            ((TextView) customActionBar.findViewById(R.id.title)).setText(R.string.titleUsersMonitor);
            TextView label = customActionBar.findViewById(R.id.subTitle);
            StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, label);
            customActionBar.findViewById(R.id.btnBack).setOnClickListener(this);
            ((ImageView) customActionBar.findViewById(R.id.btnMainMenu)).setImageResource(R.drawable.ic_arrow_repeat);
            customActionBar.findViewById(R.id.btnMainMenu).setOnClickListener(this);
        }

        final Resources resources = this.getResources();
        getLayoutInflater();

        resultText = findViewById(R.id.result);

        final TableView tableView = this.tableHelper;
        tableView.bindViews(this);
        tableView.bindLockViews(this, true);
        // Cell events go to a FieldLabelFormatter.
        tableView.setListener(new FieldLabelFormatter());

        // 添加字段
        {
            // Widths are given in dp and multiplied by density. At density 2.0, 160 becomes 320
            // px.
            final float cellWidthUnit = AppUtils.getDensity(this);
            addColumn(resources.getString(R.string.id), "id", 50 * cellWidthUnit, R.layout.table_text_right, false);
            addColumn(resources.getString(R.string.name), "name", 70 * cellWidthUnit, R.layout.table_text_center, false);
            addColumn("所属部门", "bid", 160 * cellWidthUnit, R.layout.table_text_left, true);
            addColumn("电脑端IP", "ip0", 160 * cellWidthUnit, R.layout.table_text_left, true);
            addColumn("电脑端当前部门", "cid", 120 * cellWidthUnit, R.layout.table_text_left, true);
            addColumn("手机端IP", "ip1", 160 * cellWidthUnit, R.layout.table_text_left, true);
            addColumn("手机端当前部门", "cid2", 120 * cellWidthUnit, R.layout.table_text_left, true);
            addColumn("登录时间", "login", 160 * cellWidthUnit, R.layout.table_text_center, true);
            addColumn(resources.getString(R.string.opTime), "active", 160 * cellWidthUnit, R.layout.table_text_center, true);
        }
        {
            final ArrayList headerTitles = this.headerTitles;
            // The count comes from headerTitles, which always has the same length as the other
            // lists because of addColumn.
            final int fieldCount = headerTitles.size();
            final ArrayList fieldNames = this.fieldNames;
            final ArrayList columnWidths = this.columnWidths;
            final ArrayList columnLayouts = this.columnLayouts;
            final ArrayList columnFixed = this.columnFixed;
            tableView.setHeaders(fieldCount, "name", fieldNames, headerTitles, columnWidths, columnLayouts, null, columnFixed);
        }
        // The first load starts as soon as the table headers are set.
        reloadMonitor();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Table resources are released after the base teardown.
        tableHelper.release();
    }
}
