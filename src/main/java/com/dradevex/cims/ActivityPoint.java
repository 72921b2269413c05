/*
 * Shows a family's points history as a four-column table. onCreate defines the columns through
 * addColumn and hands them to TableView. loadPoints then posts the family id with up to 1000 rows
 * to the points endpoint, and PointListCallback handles the reply. When AppUtils.hasPermission
 * allows it, a plus button opens a PointDialog for the same family. Leaving by the back button or
 * the back key returns RESULT_OK with "changed" set to false.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.PointDialog;
import app.ui2.PointListCallback;
import app.ui2.EmptyCallback;
import app.ui2.JsonRequestTask;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.TableView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPoint extends BaseActivity implements View.OnClickListener {
    public static final int defaultScore;
    public int totalCount = 0;
    public final TableView tableBuilder = new TableView();
    public boolean canAdd = false;
    public int familyId;
    public Intent launchIntent;
    /**
     * The five column lists are parallel. addColumn appends to all of them at once, so index i in
     * each list describes column i.
     */
    public final ArrayList columnKeys = new ArrayList();
    public final ArrayList columnValues = new ArrayList();
    public final ArrayList columnWidths = new ArrayList();
    public final ArrayList columnAligns = new ArrayList();
    public final ArrayList columnFlags = new ArrayList();

    public final void addColumn(int width, int align, String title, String key) {
        this.columnValues.add(title);
        this.columnKeys.add(key);
        this.columnWidths.add(width);
        this.columnAligns.add(align);
        // Every column gets false in columnFlags.
        this.columnFlags.add(false);
    }

    /**
     * Shows a progress indicator and then starts the request. On a JSON error only the trace is
     * printed and no request is sent.
     */
    public final void loadPoints() {
        try {
            JSONObject params = new JSONObject();
            params.put("fid", familyId);
            params.put("rows", 1000);
            AppUtils.showProgress(this);
            String postData = params.toString();
            JsonRequestTask task = new JsonRequestTask("family.gsp?a=points", postData, new PointListCallback(this));
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        if (id == R.id.btnBack) {
            launchIntent.putExtra("changed", false);
            setResult(RESULT_OK, launchIntent);
            finish();
        } else if (id == R.id.btnMainMenu) {
            // The dialog gets the same callback type as loadPoints, together with the shared
            // AppUtils.sharedArray.
            new PointDialog(currentActivity, new PointListCallback(this), familyId, AppUtils.sharedArray);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        launchIntent = getIntent();
        canAdd = AppUtils.hasPermission(16777216L);
        // fid defaults to 0 when the extra is missing, and that value is what loadPoints sends.
        familyId = launchIntent.getIntExtra("fid", 0);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setCustomView(R.layout.action_bar_with_btn);
            View customView = supportActionBar.getCustomView();
            if (customView != null) {
                TextView titleTextView = customView.findViewById(R.id.title);
                titleTextView.setText(launchIntent.getStringExtra("name") + "的家庭积分记录");
                TextView subTitleTextView = supportActionBar.getCustomView().findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitleTextView);
                ImageView mainMenuImageView = customView.findViewById(R.id.btnMainMenu);
                if (canAdd) {
                    mainMenuImageView.setImageResource(R.drawable.ic_plus_circle);
                    mainMenuImageView.setOnClickListener(this);
                } else {
                    mainMenuImageView.setVisibility(View.GONE);
                }
                customView.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }

        TableView tableBuilder = this.tableBuilder;
        tableBuilder.bindViews(this);
        tableBuilder.bindLockViews(this, true);
        tableBuilder.setListener(new EmptyCallback());
        float density = AppUtils.getDensity(this);
        // Widths are scaled by screen density. At density 2.0 the 80-unit columns are 160 px and
        // the reason column is 400 px.
        int columnWidth = (int) (80.0f * density);
        // The align argument takes a cell layout resource, so each column's alignment comes from
        // the layout it names.
        addColumn(columnWidth, R.layout.table_text_center, "姓名", "name");
        addColumn((int) (200.0f * density), R.layout.table_text_left, "增减原因", "note");
        addColumn(columnWidth, R.layout.table_text_right, "积分增减", "pt");
        addColumn(columnWidth, R.layout.table_text_right, "当前积分", "pts");
        int size = this.columnValues.size();
        ArrayList keys = this.columnKeys;
        ArrayList widths = this.columnWidths;
        ArrayList aligns = this.columnAligns;
        ArrayList flags = this.columnFlags;
        // The header count comes from columnValues, which is 4 here, and "name" is passed as the
        // first key.
        tableBuilder.setHeaders(size, "name", keys, this.columnValues, widths, aligns, null, flags);
        loadPoints();
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is the back key, so the result set here matches the btnBack path before the
        // default handling finishes the activity.
        if (i == 4) {
            launchIntent.putExtra("changed", false);
            setResult(RESULT_OK, launchIntent);
        }
        return super.onKeyDown(i, keyEvent);
    }

    static {
        defaultScore = 0;
    }
}
