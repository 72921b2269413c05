/*
 * Lists farmland records with filters for status, search type and search text, plus a sort order.
 * onCreate fills the option lists, wires the spinners and attaches a LandAdapter to the
 * RecyclerView. search collects the filters into a page request and hands it to the adapter.
 * openLand opens ActivityLand for the item at a given position, and a long-press context menu
 * records the position of the pressed item in selectedPos.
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
import app.ui2.CommonUtils;
import app.ui2.LandAdapter;
import app.ui2.MenuPopulator;
import app.ui2.MenuPopup;
import app.ui2.SortCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLands extends BaseActivity implements View.OnClickListener {
	// Set by LandAdapter's constructor.
	public ActivityLands owner;
	public ImageView sortButton;
	public MenuPopup contextMenu, sortMenu;
	public SpinnerEx statusSpinner, typeSpinner;
	public EditTextEx searchEdit;
	public TextView resultLabel;
	public LandAdapter adapter;
	public RecyclerView recyclerView;

	/**
	 * Filled in onCreate; typeKeys is index-aligned with typeOptions and holds the field name sent
	 * for each type choice.
	 */
	public final ArrayList statusOptions = new ArrayList();
	public final ArrayList typeOptions = new ArrayList();
	public final ArrayList typeKeys = new ArrayList();
	public final ArrayList methodOptionList = new ArrayList();

	/**
	 * Default sort is by "id", ascending; these are passed to buildOrderClause on every search.
	 */
	public String sortField = "id";
	public boolean sortDesc = false;
	public final String[] searchKeys = {"id", "contract", "code"};

	public int selectedPos = 0;

	/**
	 * Reads the adapter item at pos and passes its integer "id" to ActivityLand. An item without
	 * "id" only logs the exception.
	 */
	public static void openLand(ActivityLands owner, int pos) {
		JSONObject json;
		try {
			json = owner.adapter.items.getJSONObject(pos);
			Intent intent = new Intent(owner.currentActivity, ActivityLand.class);
			intent.putExtra("id", json.getInt("id"));
			owner.startActivity(intent);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final void search() {
		AppUtils.hideKeyboard(this, recyclerView);
		JSONObject params = new JSONObject();
		try {
			// Always asks for the first page of 10 rows, so each search starts the list over.
			params.put("page", 1);
			params.put("rows", 10);
			params.put("status", statusSpinner.getSelected());
			// Both spinners return a selected index; status is sent as that index, and type is
			// mapped through typeKeys, so index 1 sends "method".
			params.put("type", typeKeys.get(typeSpinner.getSelected()));
			params.put("search", searchEdit.getText());
			params.put("sort", AppUtils.buildOrderClause(sortField, "", sortDesc));
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtils.showToastRes(rootActivity, R.string.jsonError);
		}
		// Creates an adapter if none exists; params reach it only while its hasMore flag is set.
		if (adapter == null)
			adapter = new LandAdapter(this, this);
		if (adapter.hasMore)
			adapter.setParams(params);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (AppUtils.isDuplicateClick(id))
			return;
		switch (id) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSort:
				// The sort popup is built on the first click and reused after that, with
				// SortCallback handling the choice.
				if (sortMenu == null) {
					sortMenu = new MenuPopup();
					sortMenu.init(this, R.layout.pop_menu_bottom, false,
							new SortCallback(this));
				}
				sortMenu.show(view,false, 0, 0, 0, 2);
				break;
			case R.id.btnSearch:
				search();
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppUtils.sessionUserId <= 0)
			return;
		setContentView(R.layout.activity_lands);
		CommonUtils.getInstance().addOverlay(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			View view = StringUtils.setCustomView(actionBar,0F,false, R.layout.action_bar_with_sort);
			if (view != null) {
				TextView textView = view.findViewById(R.id.title);
				textView.setText(R.string.titleFarmland);
				textView = view.findViewById(R.id.subTitle);
				StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);
				sortButton = view.findViewById(R.id.btnSort);
				sortButton.setOnClickListener(this);
				view.findViewById(R.id.btnBack).setOnClickListener(this);
			}
		}
		// The order of the entries matters: search sends the status index, and typeKeys must stay
		// index-aligned with typeOptions.
		statusOptions.add("承包中");
		statusOptions.add("已过期");
		statusOptions.add("所有");
		typeOptions.add("承包人");
		typeKeys.add("contract");
		typeOptions.add("承包方式");
		typeKeys.add("method");
		methodOptionList.add("家庭承包");
		methodOptionList.add("招标、拍卖、公开协商");
		statusSpinner = findViewById(R.id.status);
		statusSpinner.setupFromList(this, statusOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		statusSpinner.selectItem(0, (String) statusOptions.get(0));
		typeSpinner = findViewById(R.id.type);
		typeSpinner.setupFromList(this, typeOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		typeSpinner.selectItem(0, (String) typeOptions.get(0));
		// The method spinner is set up here but kept only in a local variable, so search does not
		// read it.
		SpinnerEx method = findViewById(R.id.method);
		method.setupFromList(this, methodOptionList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		searchEdit = findViewById(R.id.search);
		resultLabel = findViewById(R.id.result);
		findViewById(R.id.btnSearch).setOnClickListener(this);

		recyclerView = findViewById(R.id.list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new LandAdapter(this, this);
		recyclerView.setAdapter(adapter);
		recyclerView.setDrawingCacheEnabled(true);
		recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		recyclerView.setHasFixedSize(true);

		// Requests that the "landType" and "crop" data sets be loaded as soon as the list screen
		// opens.
		AppUtils.ensureDataLoaded(this, "landType");
		AppUtils.ensureDataLoaded(this, "crop");
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The pressed view's tag must hold an Integer position; it is stored before the lazily
		// built popup is shown.
		selectedPos = (int)v.getTag();
		if (contextMenu == null) {
			contextMenu = new MenuPopup();
			contextMenu.init(this, R.layout.pop_menu_land_item, false,
					new MenuPopulator(this));
		}
		contextMenu.show(v,false,0, 0, 2, 1);
	}
}
