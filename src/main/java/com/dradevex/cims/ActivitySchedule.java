/*
 * Shows the signed-in user's schedule in a paged RecyclerView fed by RecordListAdapter, with three
 * tabs: Today loads the week view, while Private and Public set publicOnly and call loadSchedule.
 * loadSchedule resets the adapter's paging state and asks it to fetch page one again. The adapter
 * receives this activity as both context and click listener, and loadSchedule reaches back through
 * that listener to clear initialLoad and show the loading text. Long-pressing a row opens a popup
 * whose edit and delete entries come back through onClick, using the selectedPosition that
 * onCreateContextMenu stores from the row view's tag.
 */
package com.dradevex.cims;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.RowSavedCallback;

import app.ui2.ActionClickListener2;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.RecordListAdapter;
import app.ui2.ScheduleDialog;
import app.ui2.ScrollVisibilityListener;

import app.core.ActionHandler;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySchedule extends BaseActivity implements View.OnClickListener {

    /**
     * Hidden by loadSchedule whenever the Private or Public filter reloads the list.
     */
    public View fab;
    public RecyclerView listView;
    public TextView resultText;
    public View todayLine;
    public View privateLine;
    public View publicLine;

    /**
     * Created on the first long press and reused afterwards.
     */
    public MenuPopup popupMenu;
    public RecordListAdapter adapter;
    /**
     * While true, onCreateContextMenu returns at once, so long presses open no menu; loadSchedule
     * clears it.
     */
    public boolean initialLoad = true;
    /**
     * Copied by loadSchedule into the request's "public" key and passed to every ScheduleDialog;
     * only the Private and Public tabs change it.
     */
    public boolean publicOnly = false;
    /**
     * Adapter position of the last long-pressed row, taken from that row view's tag.
     */
    public int selectedPosition = 0;

    /**
     * Builds the request for page 1 with 10 rows and the current publicOnly value, then, only if
     * the adapter reports hasMore, stores it, clears the rows and counters and calls
     * loadSchedules; when hasMore is false the new params are not stored and no request is made.
     */
    public final void loadSchedule() {
        fab.setVisibility(View.GONE);
        JSONObject params = new JSONObject();
        try {
            params.put("page", 1);
            params.put("rows", 10);
            params.put("public", publicOnly);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(rootActivity, R.string.jsonError);
        }
        // Normally already set by onCreate; an adapter created here is not attached to listView.
        if (adapter == null) {
            adapter = new RecordListAdapter(this, this);
        }
        // The adapter was built with this activity as its click listener, so the cast yields the
        // activity whose flag and result text are updated.
        ActivitySchedule parent = (ActivitySchedule) adapter.clickListener;
        parent.initialLoad = false;
        if (adapter.hasMore) {
            // reset paging and reload from the first page
            int loadedCount = adapter.loadedCount;
            adapter.params = params;
            adapter.rows = new JSONArray();
            adapter.page = 1;
            adapter.totalCount = 0;
            adapter.loadedCount = 0;
            adapter.notifyItemRangeRemoved(0, loadedCount);
            parent.resultText.setText(R.string.loading);
            adapter.loadSchedules();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated taps on the same control are dropped here before any action.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnBack:
                finish();
                return;
            case R.id.btnMainMenu:
                JSONObject record = new JSONObject();
                try {
                    if (publicOnly) {
                        // A new public entry is pre-filled with cid from AppUtils.currentCommunityId.
                        // Private entries start empty.
                        record.put("cid", AppUtils.currentCommunityId);
                    }
                    // The dialog and the ActionHandler hold the same record object.
                    ScheduleDialog editDialog = new ScheduleDialog(this, publicOnly, record,
                            new ActionHandler(this, record, 15, false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case R.id.btnToday:
                // Today underlines its own tab in red and loads the week view without changing
                // publicOnly, so later new entries and edits keep the last chosen Private or
                // Public mode.
                todayLine.setBackgroundColor(Color.RED);
                privateLine.setBackgroundColor(Color.TRANSPARENT);
                publicLine.setBackgroundColor(Color.TRANSPARENT);
                adapter.loadScheduleWeek();
                return;
            case R.id.btnPrivate:
                // publicOnly must be set before loadSchedule, which copies it into the request.
                publicOnly = false;
                todayLine.setBackgroundColor(Color.TRANSPARENT);
                privateLine.setBackgroundColor(Color.RED);
                publicLine.setBackgroundColor(Color.TRANSPARENT);
                loadSchedule();
                return;
            case R.id.btnPublic:
                publicOnly = true;
                todayLine.setBackgroundColor(Color.TRANSPARENT);
                privateLine.setBackgroundColor(Color.TRANSPARENT);
                publicLine.setBackgroundColor(Color.RED);
                loadSchedule();
                return;
            case R.id.menuEdit: {
                popupMenu.dismiss();
                // id now holds the row position from the last long press, which RowSavedCallback
                // receives along with this activity.
                id = selectedPosition;
                JSONObject row = adapter.getRow(id);
                RowSavedCallback savedCallback = new RowSavedCallback(id, 6, this);
                ScheduleDialog editDialog = new ScheduleDialog(this, publicOnly, row, savedCallback);
                return;
            }
            case R.id.menuDel: {
                popupMenu.dismiss();
                id = selectedPosition;
                JSONObject row = adapter.getRow(id);
                try {
                    // getString throws when the row has no title, and the confirmation is then
                    // never shown.
                    String title = row.getString("title");
                    AppUtils.showDualButtonMixed(this, R.string.confirm_title, getString(R.string.alert_delete, title), R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                            new ActionClickListener2(this, row, 3));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            default:
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a positive session user id nothing is laid out or bound, and the activity stays
        // blank.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_schedule);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_with_btn);
                View view = actionBar.getCustomView();
                if (view != null) {
                    TextView textView = view.findViewById(R.id.title);
                    textView.setText(R.string.titleSchedule);
                    textView = view.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);

                    ImageView imageView = view.findViewById(R.id.btnMainMenu);
                    imageView.setImageResource(R.drawable.ic_plus_circle);
                    imageView.setOnClickListener(this);
                    imageView = view.findViewById(R.id.btnBack);
                    imageView.setOnClickListener(this);
                }
            }

            Button button = findViewById(R.id.btnToday);
            button.setOnClickListener(this);
            button = findViewById(R.id.btnPrivate);
            button.setOnClickListener(this);
            button = findViewById(R.id.btnPublic);
            button.setOnClickListener(this);

            todayLine = findViewById(R.id.btnTodayLine);
            privateLine = findViewById(R.id.btnPrivateLine);
            publicLine = findViewById(R.id.btnPublicLine);
            resultText = findViewById(R.id.result);
            listView = findViewById(R.id.list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
            listView.setLayoutManager(layoutManager);
            adapter = new RecordListAdapter(this, this);
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new ScrollVisibilityListener(this, layoutManager, 6));
            listView.setDrawingCacheEnabled(true);
            listView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            fab = findViewById(R.id.fab);
            fab.setOnClickListener(this);
            // The first load is the week view, the same request the Today tab makes; initialLoad
            // stays true until a Private or Public tab is chosen.
            adapter.loadScheduleWeek();

            // The user list is fetched only while AppUtils.communityUsers is still null.
            if (AppUtils.communityUsers == null) {
                AppUtils.fetchJsonData(this, "users");
            }
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (initialLoad) return;

        // Each row view must carry its adapter position as an Integer tag, or this cast fails.
        selectedPosition = (int) v.getTag();
        if (popupMenu == null) {
            popupMenu = new MenuPopup();
            popupMenu.init(this, R.layout.pop_menu_schedule_item, false, new MenuBinder(this, 8));
        }
        popupMenu.show(v, false, 0, 0, 2, 1);
    }
}
