/*
 * Shows the relatives of one resident, identified by the intent extras id, fid and name. onCreate
 * builds the title from name, wires a vertical RecyclerView to a KinsfolkAdapter and calls
 * loadKinsfolk. loadKinsfolk posts id and fid to Kinsfolk.gsp, and the reply goes to the adapter
 * through a MultiCallback. A long press on a row stores its position from the pressed view's tag
 * and shows the item popup. openResidenterAt opens the resident screen for a given row.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;
import app.ui2.KinsfolkAdapter;
import app.ui2.MenuPopulator;
import app.ui2.MenuPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.MultiCallback;

public class ActivityKinsfolk extends BaseActivity implements
        View.OnClickListener{

    public Intent intent;

    public RecyclerView listView;
    public KinsfolkAdapter adapter;
    public MenuPopup popupMenu;
    public int selectedPosition = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a positive session user id no layout is set and no request is made.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_kinsfolk);
            intent = this.getIntent();

            ActionBar action = getSupportActionBar();
            if (action != null) {
                action.setDisplayShowTitleEnabled(false);
                action.setDisplayShowCustomEnabled(true);
                action.setCustomView(R.layout.action_bar);
                View actionBar = action.getCustomView();

                if (actionBar != null) {
                    String name = intent.getStringExtra("name");
                    String title = this.getResources().getString(
                            R.string.titleKinsfolk, name);

                    TextView textView = actionBar.findViewById(R.id.title);
                    textView.setText(title);

                    textView = actionBar.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@",
                            AppUtils.currentCommunityName, textView);

                    actionBar.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }

            listView = this.findViewById(R.id.list);
            LinearLayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            listView.setLayoutManager(layout);
            adapter = new KinsfolkAdapter(this);
            listView.setAdapter(adapter);

            listView.setDrawingCacheEnabled(true);
            listView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            listView.setHasFixedSize(true);

            // Missing extras fall back to 0, and in that case both ids are sent as 0.
            loadKinsfolk(intent.getIntExtra("id", 0),
                    intent.getIntExtra("fid", 0));
        }
    }

    public final void loadKinsfolk(int id, int fid) {
        AppUtils.hideKeyboard(this, listView);

        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("fid", fid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onCreate already creates the adapter, and this check covers any call where the field is
        // still null.
        if (this.adapter == null) {
            this.adapter = new KinsfolkAdapter(this);
        }
        final KinsfolkAdapter adapter = this.adapter;

        // The request body is the same params object, kept on the adapter as detail. items is
        // replaced with an empty array before the request, so earlier rows are dropped from the
        // adapter's data.
        adapter.detail = params;
        adapter.items = new JSONArray();
        new JsonRequestTask("Kinsfolk.gsp", adapter.detail.toString(),
                new MultiCallback(26, adapter)).execute();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each row view must carry its Integer position as its tag, or this cast fails.
        selectedPosition = (int) v.getTag();
        // The popup is built on the first long press and reused afterward.
        if (popupMenu == null) {
            popupMenu = new MenuPopup();
            popupMenu.init(this, R.layout.pop_menu_kinsfolk_item, false, new MenuPopulator(this));
        }

        popupMenu.show(v, false, 0, 0, 2, 1);
    }

    /**
     * A static helper that takes the activity explicitly, and position must index adapter.items.
     * The row's "id", "fid" and "name" go into the intent along with load set to true. A missing
     * key shows the error toast instead of opening the screen.
     */
    public static void openResidenterAt(ActivityKinsfolk self, int position) {

        Intent intent = new Intent(self, ActivityResidenter.class);
        final KinsfolkAdapter adapter = self.adapter;

        JSONObject row = null;
        try {
            row = adapter.items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            intent.putExtra("load", true);
            intent.putExtra("id", row.getInt("id"));
            intent.putExtra("fid", row.getInt("fid"));
            intent.putExtra("name", row.getString("name"));
            self.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();

            AppUtils.showToastRes(self, R.string.error);
        }
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if (AppUtils.isDuplicateClick(id))
            return;

        // Only the back button is handled here.
        if (id == R.id.btnBack) {
            this.finish();
        }
    }
}
