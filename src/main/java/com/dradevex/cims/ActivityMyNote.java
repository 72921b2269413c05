/*
 * Shows rows from the mesh.gsp?a=myNote endpoint in a four-column table, loaded page by page.
 * onCreate registers the columns into six parallel lists, hands them to the TableView, then calls
 * resetAndLoad. resetAndLoad builds fresh request parameters and calls reload, which clears the
 * table and paging counters and calls requestPage. requestPage writes the page number into the
 * parameters and starts the request, whose reply goes to CallbackDispatcher3. The hasMore flag
 * guards this chain, so once requestPage has cleared it a new reload is ignored until it is set
 * true again.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.CallbackDispatcher3;
import app.ui2.TableView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.cell.CellDispatcher;

import util.StringUtils;

public class ActivityMyNote extends BaseActivity implements View.OnClickListener {

  //-------------------------------------------------------------------------
  // pager and refresh
  //-------------------------------------------------------------------------
  public MenuPopup pager;
  public final TableView tableHelper = new TableView();
  public TextView resultView;                    //text view to display the loading prg
  public LinearLayout loadingView;               //view displaying loading animation
  /**
   * keys, titles, widths, layoutIds, rightAligned and sortable are parallel lists: addColumn
   * appends one entry to each, so index i describes column i in all six. setHeaders receives them
   * together with the count taken from titles.
   */
  public final ArrayList keys = new ArrayList();
  public final ArrayList titles = new ArrayList();
  public final ArrayList widths = new ArrayList();
  public final ArrayList layoutIds = new ArrayList();
  public final ArrayList rightAligned = new ArrayList();
  public final ArrayList sortable = new ArrayList();
  /**
   * Cleared by requestPage before each request; while it is false, reload returns without doing
   * anything.
   */
  public boolean hasMore = true;                 //if it is possible to send loading request

  //request parameters
  public JSONObject pendingParams;
  public JSONObject requestParams;
  public int page = 1;
  public int rowTotal;                          //total number of rows stored in DB
  public int rowOffset = 0;                      //current visible location of end
  public int lastRow = 0;                        //last row size
  public static final int DEFAULT_CODE = 0;

  //-------------------------------------------------------------------------
  // Go to Residenter page and load all residenters on the page
  //-------------------------------------------------------------------------
  public static void openResidenter(ActivityMyNote activity, JSONObject jsonArgs) {
    Intent intent = new Intent(activity, ActivityResidenter.class);
    try {
// pass in carrier info and load the residents on demand
      intent.putExtra("load", true);
      // The row's rid is passed as the "id" extra, along with fid and name. If any key is missing,
      // getInt or getString throws, so the error toast is shown and no activity is started.
      intent.putExtra("id", jsonArgs.getInt("rid"));
      intent.putExtra("fid", jsonArgs.getInt("fid"));
      intent.putExtra("name", jsonArgs.getString("name"));
      activity.startActivity(intent);
    }
    catch (JSONException e) {
      e.printStackTrace();
      AppUtils.showToastRes(activity, R.string.error);
    }
  }

  public final void addColumn(String label, String name, int width, int resId
                          , boolean right, boolean sortable) {
    titles.add(label);
    keys.add(name);
    widths.add(width);
    layoutIds.add(resId);
    rightAligned.add(right);
    this.sortable.add(sortable);
  }

  public final void requestPage() {
    try {
      // The page is written into the same requestParams object each time, so the other keys set by
      // resetAndLoad (rows 40) are sent along with it.
      requestParams.put("page", page);
      // Cleared before the request is sent, so a reload arriving while the request is outstanding
      // is skipped.
      hasMore = false;
      loadingView.setVisibility(View.VISIBLE);
      new JsonRequestTask("mesh.gsp?a=myNote", requestParams.toString()
          , new CallbackDispatcher3(2, this)).execute();
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public final void reload() {
    if (!hasMore)
      return;
    TableView tableHelper = this.tableHelper;
    // Puts the table and the paging state back to the first page before the request goes out.
    tableHelper.reset();
    page = 1;
    rowOffset = 0;
    lastRow = 0;

    resultView.setText(R.string.loading);
    tableHelper.clearRows();

    AppUtils.showProgress(this);
    requestPage();
  }

  public final void resetAndLoad() {
    // A new object replaces the old parameters and drops any keys left over from earlier requests.
    // It starts at page 1 and asks for 40 rows per page.
    requestParams = new JSONObject();
    try {
      requestParams.put("page", 1);
      requestParams.put("rows", 40);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
    reload();
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (AppUtils.isDuplicateClick(viewId))
      return;
    switch (viewId)
      { case R.id.btnBack:
          finish();
        break;

        case R.id.btnMainMenu:
          resetAndLoad();
        break;

        // Both the refresh icon above and the search button restart from page 1 through
        // resetAndLoad.
        case R.id.btnSearch:
// reload from the first page and hide the keyboard
          resetAndLoad();
          AppUtils.hideKeyboard(this, view);
        break;

        // btn2 and btn1 both only dismiss the top dialog.
        case R.id.btn2:
          AppUtils.dismissTopDialog();
        break;

        case R.id.btn1:
          AppUtils.dismissTopDialog();
        break;
      }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without a positive session user id, no layout is set and nothing loads, so resultView,
    // loadingView and the table stay unbound.
    if (AppUtils.sessionUserId <= 0)
      return;

    setContentView(R.layout.activity_mynote);
// customize the action bar
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      View view = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_btn);
      if (null != view) {
        TextView view2 = view.findViewById(R.id.title);
        view2.setText(R.string.titleMyNote);
        view2 = view.findViewById(R.id.subTitle);
        StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, view2);
        ImageView view1 = view.findViewById(R.id.btnMainMenu);
        view1.setImageResource(R.drawable.ic_arrow_repeat);
        view1.setOnClickListener(this);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
      }
    }

    Resources resources = getResources();
    resultView = findViewById(R.id.result);
    final TableView tableHelper = this.tableHelper;
// bind the views
    tableHelper.bindViews(this);
    tableHelper.bindLockViews(this, true);
// set the row tap event
    tableHelper.setListener(new CellDispatcher(this, 6));

    loadingView = findViewById(R.id.loading);

    float density = AppUtils.getDensity(this);
    // Widths are dp values scaled by density. At density 2.0 the name column is 80 × 2.0 = 160 px
    // and the note column 500 px. Only the time column is marked sortable.
    addColumn(resources.getString(R.string.name), "name", (int) (80.0f * density), R.layout.table_text_center, false, false);
    addColumn("类型", "type", (int) (80.0f * density), R.layout.table_text_right, true, false);
    addColumn(resources.getString(R.string.content), "note", (int) (250.0f * density), R.layout.table_text_left, false, false);
    addColumn(resources.getString(R.string.time), "timer", (int) (150.0f * density), R.layout.table_text_left, true, true);
// initialize the table w/ the above info
    tableHelper.setHeaders(titles.size(), "name"
        , keys, titles, widths, layoutIds, rightAligned, sortable);

    resetAndLoad();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Lets the table helper free what it holds when the activity goes away.
    tableHelper.release();
  }
}
