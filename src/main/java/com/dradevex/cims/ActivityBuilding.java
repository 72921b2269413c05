/*
 * Manages the community's building tree. It shows the tree in a ListView through a TreeAdapter
 * over AppUtils.buildingTree and requests the tree from the server on start and from the refresh
 * button. showItemMenu stores the chosen node in selectedItem before showing the item menu, and
 * the delete confirmation later reads that node. A local broadcast receiver is registered in
 * onCreate and removed in onDestroy, where a true dirty flag also triggers a fresh fetch of the
 * building data.
 */
package com.dradevex.cims;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.ActionReceiver;

import util.StringUtils;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.BuildingDialog;
import app.ui2.BuildingLongClickListener2;
import app.ui2.BuildingLongClickListener;
import app.ui2.BuildingResponseHandler;
import app.ui2.FamilyNode;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.TreeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ActionHandler;

public class ActivityBuilding extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_INT = 0;

    public MenuPopup itemMenu;
    public TreeAdapter buildingAdapter;
    public FamilyNode selectedItem;
    /**
     * When this is true at destroy, onDestroy fetches the building data set again.
     */
    public boolean dirty = false;

    /**
     * Listens for the local action "short" from onCreate until onDestroy.
     */
    public final ActionReceiver refreshReceiver = new ActionReceiver(4, this);

    public BuildingDialog treeHelper;

    /**
     * Records the node before showing the menu so that later actions, such as the delete in
     * onClick, can read selectedItem.
     */
    public final void showItemMenu(View v, FamilyNode item) {
        selectedItem = item;

        // The item menu is built on first use and reused afterwards.
        if (null == itemMenu) {
            itemMenu = new MenuPopup();
            itemMenu.init(this, R.layout.pop_menu_building_item,
                    false, new ActionHandler(this));
        }
        itemMenu.show(v, false, 0, 0, 2, 2);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a logged-in user gets the layout, the tree view and the tree request; the receiver
        // below is registered either way.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_building);

            View itemView;
            TextView textView;

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                itemView = StringUtils.setCustomView(actionBar, 0.0f, false, R.layout.action_bar_with_btn);
                textView = itemView.findViewById(R.id.title);
                textView.setText(R.string.titleBuildingManage);
                textView = actionBar.getCustomView().findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);
                itemView.findViewById(R.id.btnBack).setOnClickListener(this);
                ImageView moreButton = itemView.findViewById(R.id.btnMainMenu);
                moreButton.setImageResource(R.drawable.ic_arrow_repeat);
                moreButton.setOnClickListener(this);
            }

            itemView = findViewById(R.id.root);
            textView = itemView.findViewById(R.id.text1);
            textView.setText(AppUtils.currentCommunityName);
            itemView.setOnLongClickListener(new BuildingLongClickListener(this));
            ListView listView = findViewById(R.id.list);
            // The adapter works over the shared AppUtils.buildingTree.
            buildingAdapter = new TreeAdapter(listView, this, AppUtils.buildingTree);
            listView.setAdapter(buildingAdapter);
            listView.setOnItemLongClickListener(new BuildingLongClickListener2(this));
            AppUtils.showProgress(rootActivity);
            // The tree request sends an empty JSON object and its handler takes 1, the same as the
            // refresh button, while delete uses 0.
            String jsonData = "{}";
            new JsonRequestTask("Building.gsp?a=tree", jsonData,
                    new BuildingResponseHandler(this, 1)).execute();
        }

        // Registered in every case; onDestroy unregisters it
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("short");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                break;

            case R.id.btn2:
                AppUtils.dismissTopDialog();
                // btn2's tag chooses the action; only 3 (delete) is handled, and any other tag
                // just closes the dialog.
                id = (int) v.getTag();
                switch (id) {
                    case 3: // Delete
                        try {
                            JSONObject jsonObj3 = new JSONObject();
                            // The delete request sends the selected node's id, and its name under
                            // t.
                            jsonObj3.put("id", selectedItem.id);
                            jsonObj3.put("t", selectedItem.name);
                            AppUtils.showProgress(rootActivity);
                            new JsonRequestTask("Building.gsp?a=del", jsonObj3.toString(),
                                    new BuildingResponseHandler(this, 0)).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;

            case R.id.btnBack:
                finish();
                break;

            // The refresh button closes the top dialog and reloads the tree with the same request
            // that onCreate sends.
            case R.id.btnMainMenu:
                AppUtils.showProgress(rootActivity);
                String jsonData = "{}";

                new JsonRequestTask("Building.gsp?a=tree", jsonData,
                        new BuildingResponseHandler(this, 1)).execute();
                AppUtils.dismissTopDialog();
                break;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (dirty) {
            AppUtils.fetchJsonData(this, "building");
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
}
