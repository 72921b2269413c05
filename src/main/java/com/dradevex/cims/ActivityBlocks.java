/*
 * Lists land blocks in a paged RecyclerView, filtered by status, a search type and a search text,
 * and sorted by a chosen field. reloadList packs these filters into a JSON query, resets the
 * BlockListAdapter's paging state and asks it for the first page. A context menu on a list item
 * records that item's row in selectedRow. The menu's two entries then open ActivityBlock by the
 * row's code or ActivityLand by its fid. onCreate must finish with a logged-in user before the
 * other methods run, since it creates the spinners, adapter and views they use.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.BlockListAdapter;
import app.ui2.CommonUtils;
import app.ui2.MenuPopup;
import app.ui2.ScrollVisibilityListener;
import app.ui2.SortCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.MultiCallback;

@SuppressWarnings("unchecked")
public class ActivityBlocks extends BaseActivity
        implements View.OnClickListener {

    /**
     * Choices for statusSpinner, filled in onCreate.
     */
    public final ArrayList statusItems = new ArrayList<String>();
    public final ArrayList typeLabels = new ArrayList<String>();
    /**
     * Parallel to typeLabels: the label at index i is shown and the value at index i is sent, so
     * selecting index 1 sends class.
     */
    public final ArrayList typeValues = new ArrayList<String>();

    public SpinnerEx statusSpinner;
    public SpinnerEx typeSpinner;
    public EditTextEx searchEdit;
    public RecyclerView recyclerView;
    public BlockListAdapter listAdapter;
    public TextView resultLabel;
    public View fabView;
    public MenuPopup blockMenu;
    public JSONObject selectedRow;

    public ImageView sortButton;
    public MenuPopup sortMenu;
    /**
     * Field passed to buildOrderClause; the list starts sorted by id, ascending.
     */
    public String sortField = "id";
    public boolean sortDescending = false;
    public final String[] sortKeys = new String[] {"id", "code"};

    /**
     * Hides the scroll-to-top button and the keyboard, then restarts the list from page 1 with the
     * current filters and 10 rows per page.
     */
    public final void reloadList() {
        fabView.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this, recyclerView);

        JSONObject queryParams = new JSONObject();
        BlockListAdapter adapter;
        int previousCount;
        try {
            queryParams.put("page", 1);
            queryParams.put("rows", 10);
            queryParams.put("status", statusSpinner.getSelected());
            // typeSpinner's selection is used as an index into typeValues, so the two lists must
            // stay the same length.
            queryParams.put("type", typeValues.get(typeSpinner.getSelected()));
            queryParams.put("search", searchEdit.getText());
            queryParams.put("sort", AppUtils.buildOrderClause(sortField, "", sortDescending));
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(rootActivity, R.string.jsonError);
        }
        if (listAdapter == null) {
            listAdapter = new BlockListAdapter(this);
        }
        // Reset the adapter and load the first page with the new query
        adapter = this.listAdapter;
        // The reset happens only while canLoadMore is true; otherwise the list and the adapter are
        // left as they were.
        if (adapter.canLoadMore) {
            // The old count is saved before itemCount is zeroed so that the removal notice covers
            // all old items; for example, 25 shown items give notifyItemRangeRemoved(0, 25).
            previousCount = adapter.itemCount;
            adapter.queryParams = queryParams;
            adapter.recordsArray = new JSONArray();
            adapter.page = 1;
            adapter.totalCount = 0;
            adapter.itemCount = 0;
            adapter.activity.listAdapter.notifyItemRangeRemoved(0, previousCount);
            adapter.activity.resultLabel.setText(R.string.loading);
            adapter.loadNextPage();
        }
    }

    /**
     * Starts ActivityBlock with the row's code under the extra key that ActivityBlock.onCreate
     * reads; a row without a code only logs the exception.
     */
    public final void openBlock(JSONObject jsonObj) {
        try {
            Intent intent = new Intent(currentActivity, ActivityBlock.class);
            intent.putExtra("code", jsonObj.getString("code"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.btnSearch:
                reloadList();
                break;

            case R.id.btnSort:
                // The sort menu is built on first use and reused afterwards.
                if (null == sortMenu) {
                    sortMenu = new MenuPopup();
                    sortMenu.init(this, R.layout.pop_menu_bottom, false, new SortCallback(this));
                }
                sortMenu.show(v, false, 0, 0, 0, 2);
                break;

            case R.id.fab:
                recyclerView.scrollToPosition(0);
                break;

            // Both menu entries act on selectedRow, which onCreateContextMenu sets before it shows
            // the menu.
            case R.id.menuBlock:
                blockMenu.dismiss();
                openBlock(selectedRow);
                break;

            case R.id.menuLand:
                blockMenu.dismiss();
                try {
                    Intent intent = new Intent(currentActivity, ActivityLand.class);
                    // A row without fid logs the exception and opens nothing.
                    intent.putExtra("id", selectedRow.getInt("fid"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user, onCreate returns before the layout and views exist.
        if (AppUtils.sessionUserId <= 0) {
            return;
        }
        setContentView(R.layout.activity_blocks);
        CommonUtils.getInstance().addOverlay(this);

        TextView textView;
        View customView;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            customView = StringUtils.setCustomView(actionBar, 0.0f,
                    false, R.layout.action_bar_with_sort);
            if (customView != null) {
                textView = customView.findViewById(R.id.title);
                textView.setText(R.string.titleBlock);
                textView = customView.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);
                sortButton = customView.findViewById(R.id.btnSort);
                sortButton.setOnClickListener(this);
                customView.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }

        // The choice lists are filled before the spinners are set up from them, and each spinner
        // starts on index 0.
        statusItems.add("所有");
        statusItems.add("已过期");
        statusItems.add("承包中");
        typeLabels.add("承包人");
        typeValues.add("contract");
        typeLabels.add("地类");
        typeValues.add("class");

        statusSpinner = findViewById(R.id.status);
        statusSpinner.setupFromList(this, statusItems, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        statusSpinner.selectItem(0, (String) statusItems.get(0));
        typeSpinner = findViewById(R.id.type);
        typeSpinner.setupFromList(this, typeLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        typeSpinner.selectItem(0, (String) typeLabels.get(0));
        SpinnerEx classSpinner = findViewById(R.id.lclass);

        searchEdit = findViewById(R.id.search);
        resultLabel = findViewById(R.id.result);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        fabView = findViewById(R.id.fab);
        fabView.setOnClickListener(this);
        // use a linear layout manager
        LinearLayoutManager layoutManager;
        recyclerView = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new BlockListAdapter(this);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setHasFixedSize(true);
        fabView = findViewById(R.id.fab);
        fabView.setOnClickListener(this);
        ScrollVisibilityListener scrollListener = new ScrollVisibilityListener(this, layoutManager, 1);
        recyclerView.addOnScrollListener(scrollListener);

        AppUtils.ensureDataLoaded(this, "landType");
        AppUtils.ensureDataLoaded(this, "crop");
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The view's tag must be an Integer list position; it selects the row that both menu
        // entries later use.
        int position = (int) v.getTag();

        selectedRow = listAdapter.getRow(position);
        // The block menu is built on first use and reused for later items.
        if (null == blockMenu) {
            blockMenu = new MenuPopup();
            blockMenu.init(this, R.layout.pop_menu_block_item, false, new MultiCallback(17, this));
        }
        blockMenu.show(v, false, 0, 0, 2, 1);
    }
}
