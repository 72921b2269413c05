/*
 * Lists archive records of one type, passed as the "type" intent extra, in a RecyclerView that
 * RecordListAdapter fills from a JSON query. reloadList builds that query from the type and the
 * search box text. onCreate wires the header, list and buttons, triggers the first load and
 * separately requests data for the type from archive.gsp. A context menu request on a row opens a
 * popup and stores the row position in menuPosition. openArchive fetches a chosen record by id
 * while a progress indicator shows.
 */
package com.dradevex.cims;

import app.asset.Dispatcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.ResponseHandler;
import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopulator;
import app.ui2.MenuPopup;
import app.ui2.RecordListAdapter;
import app.ui2.ScrollVisibilityListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityArchives
extends BaseActivity
implements View.OnClickListener{
    public EditTextEx       searchInput;
    public RecyclerView     rvPickList;
    public RecordListAdapter  adapter;
    public TextView         resultView;
    public View             fabButton;
    /**
     * Created on the first context menu request and reused afterwards.
     */
    public MenuPopup popupMenu;
    public boolean           loading = false;
    /**
     * Row position of the view that last opened the popup, read from that view's tag.
     */
    public int      menuPosition = 0;
    public String                  type;

    /**
     * Static and given the activity explicitly. The row's id is sent to archive.gsp?a=load, and
     * the reply goes to a ResponseHandler built with that id, code 4 and the activity. If the row
     * has no int id, the error toast is shown and neither the progress indicator nor the request
     * starts.
     */
    public static void openArchive(ActivityArchives self, int pos){
        JSONObject item = self.adapter.getRow(pos);
        try{
            JSONObject json = new JSONObject();
            int aid = item.getInt("id");
            json.put("id", aid);
            AppUtils.showProgress(self);
            new JsonRequestTask("archive.gsp?a=load", json.toString(),
                    new ResponseHandler(aid, 4, self)).execute();
        }catch(JSONException e){
            e.printStackTrace();
            AppUtils.showToastRes(self, R.string.jsonError);
        }
    }

    /**
     * Always asks for page 1 with 10 rows, so each search restarts the list; the fab is hidden and
     * the keyboard closed first.
     */
    public final void reloadList(){
        fabButton.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this,rvPickList);
        JSONObject json = new JSONObject();
        try{
            json.put("page", 1);
            json.put("rows", 10);
            json.put("type", type);
            json.put("search", searchInput.getText());
        }catch(JSONException e){
            // A failed put is reported by toast, but the list is still reset with the fields added
            // so far.
            e.printStackTrace();
            AppUtils.showToastRes(rootActivity, R.string.jsonError);
        }
        // Covers a call made before onCreate has built the adapter.
        if( adapter == null ) adapter = new RecordListAdapter(this, this);
        adapter.reset(json);
    }

    @Override
    public void onClick(View view){
        int vId = view.getId();
        if( AppUtils.isDuplicateClick(vId) ){
            return;
        }
        switch( vId ){
            case R.id.btnBack:
                finish();
                break;
            case R.id.fab:
                rvPickList.scrollToPosition(0);
                break;
            case R.id.btnSearch:
                reloadList();
                break;
            case R.id.phone:
                // The tapped view's own text is used as the number offered in the call menu.
                AppUtils.showCallMenu(this, view,
                        ((TextView)view).getText().toString(), true);
                break;
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                // The button's tag must hold an Integer; tag 2 also closes this screen after the
                // dialog is dismissed.
                int tag = (Integer) view.getTag();
                if( tag == 2 ) finish();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without a logged-in session the screen gets no layout and makes no requests.
        if( AppUtils.sessionUserId > 0 ){
            setContentView(R.layout.activity_archives);
            Intent it = getIntent();
            type = it.getStringExtra("type");
            //扩展工具栏
            ActionBar actionBar = getSupportActionBar();
            if( actionBar != null ){
                View view = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar);
                if( view != null ){
                    TextView tie = view.findViewById(R.id.title);
                    tie.setText(type);
                    tie = view.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@",
                            AppUtils.currentCommunityName, tie);
                    view = view.findViewById(R.id.btnBack);
                    view.setOnClickListener(this);
                }
            }
            // The search box is the view with id title in the activity layout.
            searchInput = findViewById(R.id.title);
            findViewById(R.id.btnSearch).setOnClickListener(this);
            resultView = findViewById(R.id.result);
            rvPickList = findViewById(R.id.list);
            LinearLayoutManager llmLAverage = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            rvPickList.setLayoutManager(llmLAverage);
            adapter = new RecordListAdapter(this, this);
            rvPickList.setAdapter(adapter);
            rvPickList.addOnScrollListener(new ScrollVisibilityListener(this, llmLAverage, 0));
            rvPickList.setDrawingCacheEnabled(true);
            rvPickList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            rvPickList.setHasFixedSize(true);
            fabButton = findViewById(R.id.fab);
            fabButton.setOnClickListener(this);
            //reset and load archive menus
            reloadList();
            // A second request, separate from the list load, sends the type to archive.gsp?a=type
            // and hands the reply to a Dispatcher built with code 14; a JSON failure here is only
            // printed.
            JSONObject json = new JSONObject();
            try{
                json.put("type", type);
                AppUtils.showProgress(this);
                new JsonRequestTask("archive.gsp?a=type", json.toString(),
                        new Dispatcher(14, this)).execute();
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final View ACTIVITY,
                                    final ContextMenu.ContextMenuInfo menuInfo){
        // Each row view carries its position as an Integer tag, which is stored so later menu
        // actions know which row was pressed.
        int pos = (Integer) ACTIVITY.getTag();
        menuPosition = pos;
        if( popupMenu == null ){
            popupMenu = new MenuPopup();
            popupMenu.init(this, R.layout.pop_menu_archive_item, false,
                    new MenuPopulator(this));
        }
        popupMenu.show(ACTIVITY, false, 0, 0,  2, 1);
    }
}
