/*
 * Builds a lease search screen. onCreate fills two parallel lists, one of search field keys and
 * one of labels, from fixed entries plus any "lease" extend fields in the server config, then
 * wires the spinners, the per-field inputs and a paged RecyclerView. search() packs the sort, the
 * status index, the chosen field key and the matching input's text into a params object, resets
 * the ListAdapter's paging state and asks it to load again. onClick handles the toolbar, search,
 * sort and phone taps; the add button places a blank lease in AppUtils.settingsJson before
 * launching ActivityLease. openLease fetches one row's full record by its id.
 */
package com.dradevex.cims;

import app.dispatch.ActionHandler;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.ActionResponseHandler;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.ListAdapter;
import app.ui2.MenuPopup;
import app.ui2.ScrollVisibilityListener;
import app.ui2.SortCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.CallbackRouter;

public class ActivityLeases extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "term" intent extra; when true, onCreate preselects type position 5 (the
     * near-expiry entry keyed "term") and runs search() at once.
     */
    public boolean showTerm = false;
    public SpinnerEx statusSpinner;
    public SpinnerEx typeSpinner;
    public SpinnerEx propertySpinner;
    public EditTextEx extendEdit;

    /**
     * Request "type" values, indexed by typeSpinner position; extend fields are stored with a
     * leading "." to set them apart from the built-in keys.
     */
    public final ArrayList<String> fieldKeys = new ArrayList<>();
    /**
     * Index 0, 1 or 2 here is sent as the "status" value, so position 2 is the "all" label.
     */
    public final ArrayList<String> statusLabels = new ArrayList<>();
    public final ArrayList<String> typeLabels = new ArrayList<>();
    /**
     * Positions in fieldKeys whose extend field type is "multiple"; search() adds "array":1 when
     * one of them is selected.
     */
    public final ArrayList<Integer> multipleIndexes = new ArrayList<>();
    /**
     * One input for each of the text-searchable positions 0 to 4; search() indexes this array with
     * the selected type position, and any position from 5 up falls back to extendEdit.
     */
    public final EditText[] searchInputs = new EditText[]{null, null, null, null, null};

    public TextView resultText;
    public View fabButton;
    public ImageView sortButton;
    public RecyclerView listView;
    public MenuPopup sortMenu;
    /**
     * Always one of sortFields; "property" is prefixed with "h." in the order clause and every
     * other field with "l.".
     */
    public String sortField = "id";
    public boolean sortDescending = false;
    public final String[] sortFields = new String[]{"id", "building", "property", "owner", "term"};

    public ListAdapter adapter;
    public MenuPopup itemMenu;
    /**
     * Adapter position taken from the long-pressed row's tag, kept for the item menu's handler.
     */
    public int selectedPosition = 0;
    public static final int DEFAULT_CODE = 0;
    /**
     * Results from ActivityLease, opened by the add button, go to CallbackRouter with code 27 and
     * this activity.
     */
    public final ActivityResultLauncher resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackRouter(27, this));

    public final void search() {
        // The scroll-to-top button is hidden while the list is replaced from its first page.
        fabButton.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this, listView);
        JSONObject params = new JSONObject();
        try {
            params.put("page", 1);
            params.put("rows", 10);
            // For example, sorting descending by "property" calls buildOrderClause("property",
            // "h.", true).
            params.put("sort", AppUtils.buildOrderClause(sortField, sortField.equals("property") ? "h." : "l.", sortDescending));
            int status = statusSpinner.getSelected();
            params.put("status", status);
            int selected = typeSpinner.getSelected();
            params.put("type", fieldKeys.get(selected));
            // With type position 3, for example, the text comes from the view with id lessor;
            // positions 5 and up use extendEdit instead.
            if (selected < searchInputs.length) {
                params.put("search", searchInputs[selected].getText().toString());
            } else {
                params.put("search", extendEdit.getText());
                if (multipleIndexes.contains(selected))
                    params.put("array", 1);
            }
        } catch (JSONException e) {
            // On a JSON error a toast is shown, but the partly filled params are still used below.
            e.printStackTrace();
            AppUtils.showToastRes(rootActivity, R.string.jsonError);
        }
        if (adapter == null) adapter = new ListAdapter(this);
        // The reset and reload run only while the adapter's hasMore flag is true.
        if (adapter.hasMore) {
            // This reads the old count before it is zeroed below, because notifyItemRangeRemoved needs the
            // number of rows currently shown.
            int queryId = adapter.loadedCount;
            // Reset the adapter to the first page of the new query
            adapter.params = params;
            // Clearing the items and all counters makes loadLeases fetch page 1 with the new
            // params and recompute the total.
            adapter.items = new JSONArray();
            adapter.pageIndex = 1;
            adapter.totalCount = 0;
            adapter.loadedCount = 0;
            adapter.notifyItemRangeRemoved(0, queryId);
            ((ActivityLeases) adapter.activity).resultText.setText(R.string.loading);
            adapter.loadLeases();
        }
    }

    /**
     * AppUtils.isDuplicateClick is checked first, so a repeated tap on the same view id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) return;
        if (id == R.id.btnSearch) {
            search();
        } else if (id == R.id.btnMainMenu) {
            // The seed lease has id 0, the current community, the operator name and opTimer in
            // whole seconds since the epoch; it travels through the static AppUtils.settingsJson,
            // while the intent carries only the "add" flag.
            JSONObject newLease = new JSONObject();
            try {
                newLease.put("id", 0);
                newLease.put("cid", AppUtils.currentCommunityId);
                newLease.put("oper", AppUtils.userFullName);
                newLease.put("opTimer", System.currentTimeMillis() / 1000);
                AppUtils.settingsJson = newLease;
                Intent intent = new Intent(this, ActivityLease.class);
                intent.putExtra("add", true);
                resultLauncher.launch(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.fab) {
            listView.scrollToPosition(0);
        } else if (id == R.id.btnSort) {
            // The sort menu is built on first use and then reused.
            if (sortMenu == null) {
                sortMenu = new MenuPopup();
                sortMenu.init(this, R.layout.pop_menu_bottom, false, new SortCallback(this));
            }
            sortMenu.show(v, false, 0, 0, 2, 2);
        } else if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.phone || id == R.id.phone2) { // 电话
            // The tapped TextView's own text is the number handed to the call menu.
            AppUtils.showCallMenu(this, v, ((TextView) v).getText().toString(), true);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The row view's tag must hold its Integer adapter position, or this cast throws.
        selectedPosition = (int) v.getTag();
        if (itemMenu == null) {
            itemMenu = new MenuPopup();
            itemMenu.init(this, R.layout.pop_menu_lease_item, false, new ActionHandler(this));
        }
        itemMenu.show(v, false, 0, 0, 2, 1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session user (id 0 or below) this returns before any layout is set;
        // ActivityLogin resets this id to 0 on start.
        if (AppUtils.sessionUserId <= 0) return;
        setContentView(R.layout.activity_leases);
        CommonUtils.getInstance().addOverlay(this);
        Intent intent = getIntent();
        showTerm = intent.getBooleanExtra("term", false);
        // ActionBar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final View actionBarView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_sort_btn);
            if (actionBarView != null) {
                TextView textView = actionBarView.findViewById(R.id.title);
                textView.setText(R.string.titleLease);//title
                textView = actionBarView.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);
                sortButton = actionBarView.findViewById(R.id.btnSort);
                sortButton.setOnClickListener(this);
                actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
                ImageView btnAdd = actionBarView.findViewById(R.id.btnMainMenu);
                btnAdd.setImageResource(R.drawable.ic_plus_circle);
                btnAdd.setOnClickListener(this);
            }
        }
        Resources rs = getResources();
        // Fixed positions, matching the status values 0, 1 and 2 that search() sends.
        statusLabels.add(0, "出租中");
        statusLabels.add(1, "已停租");
        statusLabels.add(2, getString(R.string.all));
        typeLabels.add(rs.getString(R.string.houseProperty));
        StringUtils.addKeyAndLabel(fieldKeys, "property", rs, R.string.building, typeLabels);
        StringUtils.addKeyAndLabel(fieldKeys, "building", rs, R.string.houseOwner, typeLabels);
        StringUtils.addKeyAndLabel(fieldKeys, "owner", rs, R.string.houseLessor, typeLabels);
        StringUtils.addKeyAndLabel(fieldKeys, "lessor", rs, R.string.houseLessee, typeLabels);
        fieldKeys.add("lessee");
        // The near-expiry label and the "term" key close the built-in entries; showTerm later
        // selects position 5 for them.
        typeLabels.add("出租快到期");
        fieldKeys.add("term");
        try {
            if (AppUtils.serverConfig.extendFields != null && AppUtils.serverConfig.extendFields.has("lease")) {
                // Each extend field adds a label, a "."-prefixed key and, for "multiple" types,
                // the key's new index; with 6 keys already present, the first such field lands at
                // index 6.
                JSONArray fieldTypes = AppUtils.serverConfig.extendFields.getJSONArray("lease");
                for (int i = 0; i < fieldTypes.length(); ++i) {
                    JSONObject fieldType = fieldTypes.getJSONObject(i);
                    typeLabels.add(fieldType.getString("label"));
                    fieldKeys.add("." + fieldType.getString("field"));
                    if (fieldType.getString("type").equals("multiple")) multipleIndexes.add(fieldKeys.size() - 1);
                }
            }
        } catch (final JSONException e) {
            // A malformed entry stops the loop, and the entries added before it stay in place.
            e.printStackTrace();
        }
        // Spinner
        AppUtils.ensureDataLoaded(currentActivity, "houseCase");
        AppUtils.ensureDataLoaded(currentActivity, "function");
        Resources res = getResources();
        // 状态
        statusSpinner = findViewById(R.id.status);
        statusSpinner.setupFromList(this, statusLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        // Status starts at position 0, so a search made without changing it sends status 0.
        statusSpinner.selectItem(0, statusLabels.get(0));
        // 搜索类型
        typeSpinner = findViewById(R.id.type);
        typeSpinner.setupFromList(this, typeLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        if (showTerm)
            typeSpinner.selectItem(5, typeLabels.get(5));
        else
            typeSpinner.selectItem(1, typeLabels.get(1));
        // Type changes are routed through CallbackDispatcher with code 3.
        typeSpinner.setCallback(new CallbackDispatcher(3, this));
        // 物业公司
        propertySpinner = findViewById(R.id.property);
        String[] units = res.getStringArray(R.array.housePropertys);
        propertySpinner.setupFromArray(this, units, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        // The property spinner fills slot 0, so search() reads its text like any other input.
        searchInputs[0] = propertySpinner;
        // 搜索
        AddressEditView addressEdit = findViewById(R.id.address);
        addressEdit.showKeyboard = true;
        addressEdit.percentMode = true;
        searchInputs[1] = addressEdit;
        searchInputs[2] = (EditTextEx) findViewById(R.id.owner);
        searchInputs[3] = (EditTextEx) findViewById(R.id.lessor);
        searchInputs[4] = (EditTextEx) findViewById(R.id.lessee);
        extendEdit = findViewById(R.id.extend);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        // List
        resultText = findViewById(R.id.result);
        listView = findViewById(R.id.list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(mLayoutManager);
        // The adapter is created here; search() makes one only if it is still null.
        listView.setAdapter(adapter = new ListAdapter(this));
        listView.addOnScrollListener(new ScrollVisibilityListener(this, mLayoutManager, 4));
        listView.setDrawingCacheEnabled(true);
        listView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        listView.setHasFixedSize(true);
        fabButton = findViewById(R.id.fab);
        fabButton.setOnClickListener(this);
        // When opened for near-expiry leases, results load without waiting for a tap.
        if (showTerm) search();
    }

    /**
     * Reads the row's "id", formats it as a small JSON body, for example id 42 gives {"id":42},
     * shows progress and posts it to lease.gsp?a=load; ActionResponseHandler gets the row and its
     * position to act on the reply.
     */
    public static void openLease(ActivityLeases activity, int adapterPosition) {
        try {
            JSONObject item = activity.adapter.getItem(adapterPosition);
            int id = item.getInt("id");
            String jsonParams = String.format(Locale.CHINA, "{\"id\":%d}", id);
            AppUtils.showProgress(activity);
            JsonRequestTask task = new JsonRequestTask("lease.gsp?a=load", jsonParams, new ActionResponseHandler(activity, item, adapterPosition, 0));
            task.execute();
        } catch (JSONException e) {
            // A row without a usable "id" fails before showProgress, so no progress indicator is
            // left open.
            e.printStackTrace();
        }
    }
}
