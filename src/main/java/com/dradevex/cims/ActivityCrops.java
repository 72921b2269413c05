/*
 * Shows a filterable, sortable list of crop records for the signed-in user. onCreate fills the
 * status and type spinners from paired name/value lists, wires the action-bar sort and back
 * buttons and the search button, and attaches a CropListAdapter to a vertical RecyclerView. search
 * turns the spinner selections, the search text and the current sortField and sortDescending into
 * a JSON request body and hands it to the adapter, which restarts from page 1. A long-press
 * context menu records the pressed row in selectedPosition, and openBlock opens ActivityBlock for
 * a row's code.
 */
package com.dradevex.cims;

import app.dispatch.ActionHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.CropListAdapter;
import app.ui2.MenuPopup;
import app.ui2.AppUtils;
import app.ui2.CommonUtils;
import app.ui2.BaseActivity;
import app.ui2.SortCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCrops extends BaseActivity implements View.OnClickListener {
	public RecyclerView	cropList;
	public CropListAdapter 	cropAdapter;
	public SpinnerEx       statusSpinner;
	public SpinnerEx       typeSpinner;
	public EditTextEx     searchInput;
	public TextView        resultText;
	public ImageView       sortButton;
	public MenuPopup       contextMenu;
	public MenuPopup       sortMenu;
	/**
	 * statusNames and statusValues are parallel lists: search uses the status spinner's selected
	 * index to pick from statusValues, so entries must be added in pairs and in the same order;
	 * typeNames and typeValues follow the same rule.
	 */
	public final ArrayList<String> statusNames = new ArrayList<String>();
	public final ArrayList<Integer> statusValues = new ArrayList<Integer>();
	public final ArrayList<String> typeNames = new ArrayList<String>();
	public final ArrayList<String> typeValues = new ArrayList<String>();
	public String sortField = "id";		 // 排序字段
	/**
	 * Read together with sortField only when search builds its request, so a changed sort takes
	 * effect on the next search.
	 */
	public boolean sortDescending = false;
	public final String[] sortKeys = {
			"id", "code", "date"};
	public int selectedPosition = 0;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below, including the layout, runs only when the session user id is positive;
		// otherwise the activity has no content view and its view fields stay null.
		if (AppUtils.sessionUserId > 0) {
			setContentView(R.layout.activity_crops);
			CommonUtils.getInstance().addOverlay(this);
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				final View actionBarView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_sort);
				if (actionBarView != null) {
					((TextView) actionBarView.findViewById(R.id.title)).setText(R.string.titleCrop);
					final TextView tvSubTitle = (TextView) actionBarView.findViewById(R.id.subTitle);
					StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, tvSubTitle);
					sortButton = (ImageView) actionBarView.findViewById(R.id.btnSort);
					sortButton.setOnClickListener(this);
					actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
				}
			}
			// 创建状态选择项
			statusNames.add("种植中");
			// Worked mapping: selecting index 0 sends status 2, index 1 sends 1, and the last
			// entry sends 0.
			statusValues.add(Integer.valueOf(2));
			statusNames.add("已过期");
			statusValues.add(Integer.valueOf(1));
			statusNames.add("所有");
			statusValues.add(Integer.valueOf(0));
			typeNames.add("种植物");
			typeValues.add("crop");
			typeNames.add("种植者");
			typeValues.add("cropper");
			typeNames.add("地类");
			typeValues.add("class");
			statusSpinner = (SpinnerEx) findViewById(R.id.status);
			statusSpinner.setupFromList(this, statusNames, SpinnerEx.DISPLAY_MODE_SINGLE, false);
			// Index 0 is preselected on both spinners, so a search before any change uses the
			// first status value and the first type value.
			statusSpinner.selectItem(0, statusNames.get(0));
			typeSpinner = (SpinnerEx) findViewById(R.id.type);
			typeSpinner.setupFromList(this, typeNames, SpinnerEx.DISPLAY_MODE_SINGLE, false);
			typeSpinner.selectItem(0, typeNames.get(0));
			searchInput = (EditTextEx) findViewById(R.id.search);
			resultText = (TextView) findViewById(R.id.result);
			findViewById(R.id.btnSearch).setOnClickListener(this);
			cropList = (RecyclerView) findViewById(R.id.list);
		    final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		    cropList.setLayoutManager(layoutManager);
		    // search later writes through adapter.activity to resultText, so resultText must be
		    // bound before any search runs.
		    cropAdapter = new CropListAdapter(this, this);
		    cropList.setAdapter(cropAdapter);
		    cropList.setDrawingCacheEnabled(true);
		    cropList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		    cropList.setHasFixedSize(true);
		    AppUtils.ensureDataLoaded(currentActivity, "landType");
			AppUtils.ensureDataLoaded(currentActivity, "crop");
		}
	}

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		// Repeated taps on the same view id are filtered out by AppUtils.isDuplicateClick before
		// any branch runs.
		if (!AppUtils.isDuplicateClick(viewId)) {
			if (viewId == R.id.btnBack) {
				finish();
			} else if (viewId == R.id.btnSearch) {
				search();
			} else if (viewId == R.id.btnSort) {
				// The sort popup is built on the first tap and reused afterwards; SortCallback
				// receives this activity.
				if (sortMenu == null) {
					sortMenu = new MenuPopup();
					sortMenu.init(this, R.layout.pop_menu_bottom, false, new SortCallback(this));
				}
				sortMenu.show(view, false, 0, 0, 0, 2);
			}
		}
	}

	public final void search() {
		AppUtils.hideKeyboard(this, cropList);
		// Request body: page 1 with 10 rows, the status and type values mapped from the spinner
		// indexes, the raw search text, and an order clause built from the current sort field and
		// direction.
		final JSONObject params = new JSONObject();
		try {
			params.put("page", 1);
			params.put("rows", 10);
			params.put("status", statusValues.get(statusSpinner.getSelected()));
			params.put("type", typeValues.get(typeSpinner.getSelected()));
			params.put("search", searchInput.getText());
			params.put("sort", AppUtils.buildOrderClause(sortField, "", sortDescending));
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtils.showToastRes(rootActivity, R.string.jsonError);
		}
		if(cropAdapter==null){
			cropAdapter = new CropListAdapter(this, this);
		}
		// 重置列表并从第一页重新加载
		final CropListAdapter adapter = cropAdapter;
		// While canLoadMore is false the whole reset is skipped, and the new params are not
		// applied.
		if (adapter.canLoadMore) {
			// Capture the old row count before zeroing it, so notifyItemRangeRemoved can remove that many
			// rows.
			final int previousCount = adapter.loadedCount;
			// Emptying items and setting page to 1 with zero totals makes the adapter start over
			// with these params instead of appending to the previous results.
			adapter.pageParams = params;
			adapter.items = new JSONArray();
			adapter.page = 1;
			adapter.total = 0;
			adapter.loadedCount = 0;
			// Example: with 25 rows loaded, previousCount is 25 and positions 0 to 24 are reported
			// removed.
			adapter.notifyItemRangeRemoved(0, previousCount);
			adapter.activity.resultText.setText(R.string.loading);
			adapter.loadPage();
		}
	}
	
	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		// The pressed row's position comes from the view's tag, which must hold an Integer.
		final int position = ((Integer) view.getTag()).intValue();
		selectedPosition = position;
		if (contextMenu == null) {
			contextMenu = new MenuPopup();
			// The context popup is created once and reused; ActionHandler gets this activity,
			// whose selectedPosition identifies the row.
			contextMenu.init(this, R.layout.pop_menu_crop_item, false, new ActionHandler(this));
		}
		contextMenu.show(view, false, 0, 0, 2, 1);
    }
	
	public static void openBlock(final ActivityCrops activity, final int position) {
		try {
			// getString throws JSONException when the row has no code; the trace is then printed
			// and no activity starts.
			final JSONObject itemData = activity.cropAdapter.getItem(position);
			final Intent openIntent = new Intent(activity.currentActivity, ActivityBlock.class);
			openIntent.putExtra("code", itemData.getString("code"));
			activity.startActivity(openIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
