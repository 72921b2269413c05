/*
 * Lists appointment records in a paged table with state and type filters. onCreate builds the
 * filter spinners, binds the TableView, defines the columns through addColumn, and then calls
 * applyFilters, which rebuilds the request body from the spinners and calls reload; reload clears
 * the table and counters and calls loadList, which posts the current page to the list endpoint
 * with a MultiCallback. loadEnabled gates reload while a request is outstanding. When the shared
 * eAppointment option list is absent, onCreate requests it and listens for a local broadcast with
 * that action name; onDestroy releases the table and unregisters the receiver.
 */
package com.dradevex.cims;

import app.asset.Dispatcher;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.ActionBar;
import app.ui.ActionReceiver;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.AppUtils;
import app.ui2.CommonUtils;
import app.ui2.BaseActivity;
import app.ui2.TableView;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.MultiCallback;

import app.ui.cell.CellDispatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ActivityEAppointments extends BaseActivity implements View.OnClickListener {
	public final TableView table = new TableView();
	/**
	 * The six column lists are parallel, one entry per column in display order; addColumn appends
	 * to all of them together so an index names the same column in each.
	 */
	public final ArrayList<String> columnKeys = new ArrayList<String>();
	public final ArrayList<String> columnTitles = new ArrayList<String>();
	public final ArrayList<Integer> columnWidths = new ArrayList<Integer>();
	public final ArrayList<Integer> columnLayouts = new ArrayList<Integer>();
	public final ArrayList<Boolean> columnChecked = new ArrayList<Boolean>();
	public final ArrayList<Boolean> columnSortable = new ArrayList<Boolean>();
	public LinearLayout loadingView;
	public TextView resultView;
	/**
	 * Set false by loadList just before a request; reload does nothing while it is false.
	 */
	public boolean loadEnabled = true;
	public int rowOffset = 0;
	public int totalCount = 0;
	public int currentPage = 1;
	public int pageTotal ;
	public static final int defaultIndex ;
	public SpinnerEx typeSpinner;
	public SpinnerEx	stateSpinner;
	public JSONObject queryParams;
	public JSONObject cachedParams;
	public MenuPopup menuPopup;
	public final String[] resultOptions ={"","已反馈"};
	public final String[] stateOptions = {"所有状态","未处理","已反馈"};
	public final ArrayList<String> typeNames = new ArrayList<String>();
	public final ActionReceiver broadcastReceiver = new ActionReceiver(6, this);
	/**
	 * Registered in a field initializer, which meets the AndroidX rule that
	 * registerForActivityResult be called before the activity is started.
	 */
	public final ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new Dispatcher(19, this));

	static {
		defaultIndex = 0;
	}

	public final void addColumn(final String name, final String key, final int width, final int layout, final boolean sortable) {
		columnTitles.add(name);
		columnKeys.add(key);
		columnWidths.add(Integer.valueOf(width));
		columnLayouts.add(Integer.valueOf(layout));
		// Every column starts unchecked; only the sortable flag comes from the caller.
		columnChecked.add(Boolean.FALSE);
		columnSortable.add(sortable);
	}
	public final void loadList() {
		try {
			// Writes the current page into the shared queryParams, overwriting the page value
			// applyFilters put there.
			queryParams.put("page", currentPage);
			// Cleared before the request so overlapping reloads are skipped, and the loading view
			// is shown meanwhile.
			loadEnabled = false;
			loadingView.setVisibility(View.VISIBLE);
			new JsonRequestTask("e.gsp?a=list", queryParams.toString(), new MultiCallback(19,this)).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public final void reload() {
		if (loadEnabled) {
			// Resets to page 1 with zero offset and count before loading, so results do not append
			// to the previous query's rows.
			table.reset();
			currentPage = 1;
			rowOffset = 0;
			totalCount = 0;
			resultView.setText(R.string.loading);
			table.clearRows();
			AppUtils.showProgress(this);
			loadList();
		}
	}
	public final void applyFilters() {
		// Index into stateOptions, whose first entry stands for all states.
		int state = stateSpinner.getSelected();		
		queryParams = new JSONObject();
		try {
			// Worked mapping: index 0 sends -1, index 1 sends 0 and index 2 sends 1.
			queryParams.put("state", state-1);
			queryParams.put("eType", 2);
			queryParams.put("page" , 1);
			// 40 rows per page with eType fixed at 2; type is the spinner's displayed text, not an
			// index.
			queryParams.put("rows", 40);
			queryParams.put("type", typeSpinner.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A fresh queryParams object is built on every call, so values from an earlier query never
		// carry over.
		reload();
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup, including the first load, runs only when the session user id is positive.
		if (AppUtils.sessionUserId > 0) {
			setContentView(R.layout.activity_e_appointments);
			CommonUtils.getInstance().addOverlay(this);
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				final View actionBarView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_btn);
				if (actionBarView != null) {
					((TextView) actionBarView.findViewById(R.id.title)).setText(R.string.titleEReport2);
					final TextView tvSubTitle = (TextView) actionBarView.findViewById(R.id.subTitle);
					StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, tvSubTitle);
					final ImageView menuButton = (ImageView) actionBarView.findViewById(R.id.btnMainMenu);
					menuButton.setImageResource(R.drawable.ic_arrow_repeat);
					menuButton.setOnClickListener(this);
					actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
					
				}
			}
			// The type list starts with a single all-types entry; onCreate adds no other types.
			typeNames.add("所有类型");
			Resources resources = getResources();
			stateSpinner = (SpinnerEx) findViewById(R.id.state);
			// Both spinners must be set up before applyFilters runs further down, since it reads
			// their selection and text.
			stateSpinner.setupFromArray(currentActivity, stateOptions, SpinnerEx.DISPLAY_MODE_SINGLE, true);
			stateSpinner.selectItem(0, "");
			stateSpinner.setHint(R.string.all_status);
			typeSpinner = (SpinnerEx) findViewById(R.id.type);
			typeSpinner.setupFromList(currentActivity, typeNames, SpinnerEx.DISPLAY_MODE_SINGLE, true);
			typeSpinner.selectItem(0, "");
			typeSpinner.setHint(R.string.all_type);
			findViewById(R.id.btnSearch).setOnClickListener(this);
			resultView = (TextView) findViewById(R.id.result);
			table.bindViews(this);
			table.bindLockViews(this, true);
			table.setListener(new CellDispatcher(this, 1));
			loadingView = (LinearLayout) findViewById(R.id.loading);

			final float density = AppUtils.getDensity(this);
			// Widths are density-scaled pixels: 80 at density 2.0 gives 160 pixels, and the cast
			// drops any fraction.
			int width = (int) (80 * density);
			addColumn(resources.getString(R.string.status2), "state", width, R.layout.table_text_center, true);
			addColumn("类型", "type", width, R.layout.table_text_center,false);
			addColumn(resources.getString(R.string.name), "name", width, R.layout.table_text_center, false);
			width = (int) (100 * density);
			addColumn(resources.getString(R.string.tel), "phone", width, R.layout.table_text_left, false);
			width = (int) (200 * density);
			addColumn("相关地址" , "address", width,  R.layout.table_text_left, false);
			addColumn("备注" , "remark", width,  R.layout.table_text_left, false);
			width = (int) (40 * density);
			addColumn("附件" , "aname", width,  R.layout.table_text_center, true);		
			width = (int) (100 * density);
			  addColumn("申报IP" , "ip",width, R.layout.table_text_left,false);
			width = (int) (160 * density);
			addColumn(resources.getString(R.string.time), "time", width, R.layout.table_text_left, false);
			width = (int) (200 * density);
			addColumn("反馈信息", "result", width, R.layout.table_text_left, false);
			width  = (int) (80 * density);
			addColumn(resources.getString(R.string.oper), "oper", width, R.layout.table_text_center,false);
			width = (int) (160 * density);
			addColumn(resources.getString(R.string.opTime), "timer", width, R.layout.table_text_center, true);
			
			// The column count passed is the number of columns added above, and headers are set
			// before the first load.
			table.setHeaders(columnTitles.size(), "name", columnKeys, columnTitles, columnWidths, columnLayouts , columnChecked, columnSortable);
			// Runs the first query immediately with the default spinner selections.
			applyFilters();
			// Fetches and listens for the eAppointment option list only when
			// AppUtils.optionListMap lacks it; the receiver filters on that same action name.
			if (!AppUtils.optionListMap.containsKey("eAppointment")){
				AppUtils.fetchJsonData(this, "eAppointment");
				final IntentFilter filter = new IntentFilter();
				filter.addAction("eAppointment");
				final LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);
				localBroadcaster.registerReceiver(broadcastReceiver, filter);
			}
		}
	}

	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		table.release();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
	}


	@Override
	public void onClick(final View view) {
		final int viewId = view.getId();
		if (!AppUtils.isDuplicateClick(viewId)) {
			switch (viewId) {
			// btn1 and btn2 dismiss the topmost dialog through AppUtils.
			case R.id.btn1:
			case R.id.btn2:
				AppUtils.dismissTopDialog();	
				break;
			case R.id.btnBack:
				finish();
				break;
			// The main-menu button shows a repeat icon and reruns the current filters, acting as a
			// refresh.
			case R.id.btnMainMenu:
				applyFilters();	
				break;
			case R.id.btnSearch:
				applyFilters();
				AppUtils.hideKeyboard(this, view);
				break;
			}
		}
	}


}
