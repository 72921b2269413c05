/*
 * Searches families page by page and lists them in a RecyclerView, filtering by group or
 * community, name and building address, with a sort popup in the action bar. onCreate builds the
 * screen only when AppUtils.sessionUserId is positive, filling groupNames either from the
 * community id list or from the "group" option list, depending on whether AppUtils.cTypeFilter
 * equals 100. search packs the filters into a JSON query, resets the ListAdapter's paging state
 * and calls loadFamilies. A context-menu request stores the row position in selectedPosition, and
 * the menuFamily item passes it to openMember, which starts ActivityMember for that row.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.ListAdapter;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.ScrollVisibilityListener;
import app.ui2.SortCallback;
import util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFamily extends BaseActivity implements View.OnClickListener {
    public static final int UNUSED_DEFAULT = 0;
    /**
     * Chooses community ids or resident groups for the filter list, its label, the address editor
     * state and sort slot 1.
     */
    public boolean isCommunity = false;
    public SpinnerEx groupSpinner;
    public EditTextEx nameEdit;
    public AddressEditView addressView;
    public TextView resultText;
    public RecyclerView familyList;
    public View fab;
    public ListAdapter adapter;
    public MenuPopup contextMenu;
    /**
     * Adapter position taken from the tag of the view that last opened the context menu;
     * openMember reads it.
     */
    public int selectedPosition = 0;
    public MenuPopup sortMenu;
    public ImageView sortButton;
    /**
     * Spinner entries in spinner order; index 0 is always the "all" entry.
     */
    public final ArrayList groupNames = new ArrayList();
    /**
     * Sort column and direction passed to AppUtils.buildOrderClause on each search.
     */
    public String sortField = "id";
    public boolean sortDescending = false;
    /**
     * Slot 1 is replaced with "cid" in community mode when the sort menu is first built.
     */
    public final String[] sortFields = new String[]{"id", "group", "name", "address"};

    @Override   //首次创建时调用
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a positive session user id nothing is inflated and every view field stays null.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_family);
            CommonUtils.getInstance().addOverlay(this);
            isCommunity = (AppUtils.cTypeFilter == 100);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                float plusHeight = 0;
                View actionBarLayout = StringUtils.setCustomView(actionBar, plusHeight, false, R.layout.action_bar_with_sort);
                if (null != actionBarLayout) {
                    ((TextView) actionBarLayout.findViewById(R.id.title)).setText(R.string.titleFamily);
                    final TextView subTitleText = actionBarLayout.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitleText);
                    sortButton = actionBarLayout.findViewById(R.id.btnSort);
                    sortButton.setOnClickListener(this);
                    actionBarLayout.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }

            Resources res = getResources();
            if (isCommunity) {
                // Index 0 is the "all" entry. The loop starts at 1 so that groupNames index i
                // matches communityIds index i, which search uses to pick the cid. For example,
                // spinner position 2 sends communityIds.get(2).
                groupNames.add(0, res.getString(R.string.all) + res.getString(R.string.community));
                for (int i = 1, size = AppUtils.communityIds.size(); i < size; i++) {
                    groupNames.add(AppUtils.communityName(AppUtils.communityIds.get(i)));
                }
            } else {
                // Outside community mode the "all" entry uses the resident group label, followed
                // by the "group" options when that key exists; with no such key the list holds
                // only "all".
                groupNames.add(0, res.getString(R.string.all) + AppUtils.residentGroupLabel);
                if (AppUtils.optionListMap.containsKey("group"))
                    groupNames.addAll(AppUtils.optionListMap.get("group"));
            }

            if (isCommunity)
                ((TextView) findViewById(R.id.groupLab)).setText(R.string.community);
            groupSpinner = (SpinnerEx) findViewById(R.id.group);
            groupSpinner.setupFromList(this, groupNames,
                    SpinnerEx.DISPLAY_MODE_SINGLE,
                    true);
            // The spinner starts on index 0, so a first search sends no group or cid filter.
            groupSpinner.selectItem(0, "");
            groupSpinner.setHint((String) groupNames.get(0));

            nameEdit = (EditTextEx) findViewById(R.id.name);
            addressView = (AddressEditView) findViewById(R.id.address);
            // Community mode disables the address editor; otherwise it enables the keyboard and
            // turns percentMode off.
            if (isCommunity) {
                addressView.setEnabled(false);
            } else {
                addressView.showKeyboard = true;
                addressView.percentMode = false;
            }
            findViewById(R.id.btnSearch).setOnClickListener(this);
            resultText = (TextView) findViewById(R.id.result);
            familyList = (RecyclerView) findViewById(R.id.list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            familyList.setLayoutManager(layoutManager);
            adapter = new ListAdapter(this);
            familyList.setAdapter(adapter);
            familyList.addOnScrollListener(new ScrollVisibilityListener(this, layoutManager, 2));
            familyList.setDrawingCacheEnabled(true);
            familyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            familyList.setHasFixedSize(true);

            fab = findViewById(R.id.fab);
            fab.setOnClickListener(this);
        }
    }

    public final void search() {
        // The scroll-to-top button is hidden at the start of every search.
        fab.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this, familyList);
        JSONObject json = new JSONObject();
        try {
            // Each search asks for the first page of 10 rows.
            json.put("page", 1);
            json.put("rows", 10);
            json.put("sort", AppUtils.buildOrderClause(sortField, "", sortDescending));
            // Index 0 is the "all" entry, so no filter key is sent; outside community mode the
            // spinner's visible text is sent as the group name.
            if (groupSpinner.getSelected() > 0) {
                if (isCommunity)
                    json.put("cid", AppUtils.communityIds.get(groupSpinner.getSelected()));
                else
                    json.put("group", groupSpinner.getText().toString());
            }
            // Name and building are always sent, even when empty.
            json.put("name", nameEdit.getText());
            json.put("building", addressView.getText());
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(rootActivity, R.string.jsonError);
        }

        if (adapter == null) adapter = new ListAdapter(this);
        // The query is reset and reloaded only while adapter.hasMore is true.
        if (adapter.hasMore) {
            // The old count is saved before the counters are zeroed so notifyItemRangeRemoved can
            // report how many rows left the list.
            int oldItemCount = adapter.loadedCount;
            adapter.params = json;
            // items holds the loaded rows that openMember reads, so it must be emptied together
            // with the counters.
            adapter.items = new JSONArray();
            adapter.pageIndex = 1;
            adapter.totalCount = UNUSED_DEFAULT;
            adapter.loadedCount = UNUSED_DEFAULT;
            ActivityFamily activity = ((ActivityFamily) adapter.activity);
            activity.adapter.notifyItemRangeRemoved(0, oldItemCount);
            activity.resultText.setText(R.string.loading);

            adapter.loadFamilies();
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The view's tag must be an int position; the popup is built once and reused.
        selectedPosition = (int) view.getTag();
        if (null == contextMenu) {
            contextMenu = new MenuPopup();
            contextMenu.init(this, R.layout.pop_menu_family_item, false, new MenuBinder(this, 1));
        }
        contextMenu.show(view, false, 0, 0, 2, 1);
    }

    /**
     * Opens ActivityMember with the row's id as "fid" and its name, taken from adapter.items at
     * the given position.
     */
    public final void openMember(int position) {
        JSONObject item;
        try {
            // A position outside adapter.items raises JSONException, shows a toast and returns
            // without starting anything.
            item = adapter.items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(((ActivityFamily) adapter.activity).rootActivity, R.string.jsonError);
            return;
        }
        Intent intent = new Intent(this, ActivityMember.class);
        try {
            // A record missing id or name shows a toast and does not start ActivityMember.
            intent.putExtra("fid", item.getInt("id"));
            intent.putExtra("name", item.getString("name"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(this, R.string.jsonError);
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (AppUtils.isDuplicateClick(viewId))
            return;
        else if (R.id.btnBack == viewId) {
            finish();
        } else if (R.id.btnSearch == viewId) {
            search();
        } else if (R.id.menuFamily == viewId) {
            // The context menu is closed before the member screen opens, using the position stored
            // when it was shown.
            contextMenu.dismiss();
            openMember(selectedPosition);
        } else if (R.id.fab == viewId) {
            familyList.scrollToPosition(0);
        } else if (R.id.btnSort == viewId) {
            if (null == sortMenu) {
                sortMenu = new MenuPopup();
                // This runs only when the sort menu is first built, so the change to sortFields
                // persists for the screen's lifetime.
                if (isCommunity)
                    sortFields[1] = "cid";
                sortMenu.init(this, R.layout.pop_menu_bottom, false, new SortCallback(this));
            }
            sortMenu.show(view, false, 0, 0, 2, 2);
        } else if (R.id.phone == viewId) {
            // The tapped TextView's own text is passed as the number to call.
            AppUtils.showCallMenu(this, view, ((TextView) view).getText().toString(), true);
        }
    }
}
