/*
 * Lists the current community's house records in a RecyclerView and lets the user filter, sort,
 * add and open them. onCreate builds the search toolbar from searchKeys and typeLabels, two lists
 * that the type spinner's selection indexes together, and from searchFields, which holds the five
 * built-in search inputs. search() turns the toolbar state into a JSON filter that
 * RecordListAdapter applies. A positive "fid" extra switches to family mode: only that family's
 * houses are listed, the toolbar is hidden, and new records are prefilled from parentInfo.
 * loadHouse requests one row's full record by id, and the add button hands a new-record template
 * to ActivityHouse through AppUtils.settingsJson.
 */
package com.dradevex.cims;

import app.asset.CallbackHandler;
import app.asset.Dispatcher;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopulator;
import app.ui2.MenuPopup;
import app.ui2.RecordListAdapter;
import app.ui2.ResponseHandler;
import app.ui2.ScrollVisibilityListener;
import app.ui2.SortCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHouses extends BaseActivity implements View.OnClickListener {
    /**
     * Value of fid that means all houses are listed rather than one family's.
     */
    public static final int NO_FID = 0;
    /**
     * Positions in searchKeys of extended fields whose configured type is "multiple"; search()
     * adds "array":1 when one of them is selected.
     */
    public final ArrayList<Integer> multipleIndexes = new ArrayList<>();
    /**
     * Family record taken from AppUtils.settingsJson in family mode; its building, unit, name,
     * idCard and phone prefill a new house.
     */
    public JSONObject parentInfo;
    /**
     * Set up in a field initializer because registerForActivityResult must be called before the
     * activity is started; it launches ActivityHouse to add a record.
     */
    public final ActivityResultLauncher addLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new Dispatcher(27, this));
    public RecordListAdapter houseAdapter;
    public TextView resultView;
    public RecyclerView houseList;
    public View fabView;
    public int fid = NO_FID;
    /**
     * searchKeys and typeLabels are read by the same index: typeLabels fills the type spinner, and
     * search() sends searchKeys.get(selection) as "type". Extended field keys carry a leading dot.
     * groupNames holds an "all" entry at index 0, followed by the configured groups.
     */
    public final ArrayList<String> searchKeys = new ArrayList<>(), groupNames = new ArrayList<>(),
            typeLabels = new ArrayList<>();
    public SpinnerEx groupSpinner, typeSpinner, useSpinner, propertySpinner;
    public ImageView sortButton;
    public EditTextEx extendEdit;
    /**
     * Inputs for the first five search types, filled in onCreate in this order: use spinner,
     * property spinner, address, owner, built year. A selection at or past the array length reads
     * extendEdit instead.
     */
    public final EditText[] searchFields = new EditText[]{null, null, null, null, null};
    public String sortField = "id";
    public boolean sortDescending = false;
    public final String[] sortFieldOptions = {"id", "group", "owner", "building"};
    /**
     * Adapter position of the last long-pressed row, set in onCreateContextMenu before the popup
     * is shown.
     */
    public int selectedPosition = 0;
    public MenuPopup contextMenu, sortMenu;

    /**
     * Reads the row's "id" from the adapter's rows and posts {"id":n} to house.gsp?a=load, passing
     * position to ResponseHandler. An unreadable row shows a JSON error toast and stops; a row
     * without an integer "id" is only logged by the outer catch.
     */
    public static void loadHouse(ActivityHouses activity, int position) {
        try {
            RecordListAdapter adapter = activity.houseAdapter;
            JSONObject item;
            try {
                item = adapter.rows.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                // The toast reaches rootActivity by casting the adapter's clickListener, so that
                // listener must be an ActivityHouses.
                AppUtils.showToastRes(((ActivityHouses) adapter.clickListener).rootActivity, R.string.jsonError);
                return;
            }
            // %d formats the id as plain digits, so id 42 gives {"id":42}.
            String json = String.format(Locale.CHINA, "{\"id\":%d}", item.getInt("id"));
            AppUtils.showProgress(activity);
            new JsonRequestTask("house.gsp?a=load",
                    json,
                    new ResponseHandler(position, 0, activity)
            ).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a page-1 query of 10 rows from the current sort, group, search type and search text,
     * then hands it to the adapter. The scroll-to-top button and the keyboard are hidden first.
     */
    public final void search() {
        fabView.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this, houseList);
        JSONObject config = new JSONObject();
        try {
            config.put("page", 1);
            config.put("rows", 10);
            String clause = AppUtils.buildOrderClause(sortField, "", sortDescending);
            config.put("sort", clause);
            // Position 0 is the "all" entry, which is sent as an empty group.
            if (groupSpinner.getSelected() > 0) config.put("group", groupSpinner.getText().toString());
            else config.put("group", "");
            int selected = typeSpinner.getSelected();
            config.put("type", searchKeys.get(selected));
            // Built-in search types have their own input field; extended ones share the extend field
            if (selected < searchFields.length)
                config.put("search", searchFields[selected].getText().toString());
            else {
                // For example, with two extended fields, selecting index 6 reads extendEdit and,
                // if 6 is in multipleIndexes, also sends "array":1.
                config.put("search", extendEdit.getText());
                if (multipleIndexes.contains(selected)) config.put("array", 1);
            }
        } catch (JSONException e) {
            Log.e("jsonErr", e.getMessage());
            AppUtils.showToastRes(rootActivity, R.string.jsonError);
        }
        // Creates the adapter only if onCreate has not already done so.
        if (houseAdapter == null) houseAdapter = new RecordListAdapter(this);
        houseAdapter.applyFilter(config);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (AppUtils.isDuplicateClick(viewId)) return;
        switch (viewId) {
            case R.id.btnBack:
                finish();
                return;
            case R.id.btnMainMenu:
                // Template for a new house: id 0, the current community and operator, and opTimer
                // in whole seconds (12,345 ms becomes 12). In family mode the owner fields are
                // copied from parentInfo.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", 0);
                    jsonObject.put("cid", AppUtils.currentCommunityId);
                    jsonObject.put("oper", AppUtils.userFullName);
                    jsonObject.put("opTimer", System.currentTimeMillis() / 1000);
                    if (fid > 0) {
                        jsonObject.put("building", parentInfo.getString("building"));
                        jsonObject.put("unit", parentInfo.getString("unit"));
                        jsonObject.put("owner", parentInfo.getString("name"));
                        jsonObject.put("idCard", parentInfo.getString("idCard"));
                        jsonObject.put("phone", parentInfo.getString("phone"));
                    }
                    // The template travels through the shared AppUtils.settingsJson, so it must be
                    // assigned before launch. parentInfo keeps the object it already referenced,
                    // so this reassignment leaves it unchanged.
                    AppUtils.settingsJson = jsonObject;
                    Intent intent = new Intent(this, ActivityHouse.class);
                    intent.putExtra("add", true);
                    addLauncher.launch(intent);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.fab:
                houseList.scrollToPosition(0);
                return;
            case R.id.btnSort:
                // The sort popup is built on first use and reused after that.
                if (sortMenu == null) {
                    sortMenu = new MenuPopup();
                    sortMenu.init(this, R.layout.pop_menu_bottom, false, new SortCallback(this));
                }
                sortMenu.show(view, false, 0, 0, 2, 2);
                return;
            case R.id.btnSearch:
                search();
                return;
            case R.id.phone:
                // The tapped view's text is taken as the number to call.
                AppUtils.showCallMenu(this, view, ((TextView) view).getText().toString(), true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in user this returns before any layout is set, so every view field
        // stays null.
        if (AppUtils.sessionUserId <= 0) return;
        setContentView(R.layout.activity_houses);
        CommonUtils.getInstance().addOverlay(this);
        Intent intent = getIntent();
        // A positive fid lists one family's houses; NO_FID lists all houses with sorting.
        fid = intent.getIntExtra("fid", NO_FID);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Family mode uses a bar without the sort button, and the sort listener is wired only
            // when fid equals NO_FID.
            actionBar.setCustomView(fid > NO_FID ? R.layout.action_bar_with_btn : R.layout.action_bar_with_sort_btn);
            View actionBarView = actionBar.getCustomView();
            if (actionBarView != null) {
                TextView title = actionBarView.findViewById(R.id.title);
                if (fid > NO_FID) title.setText(intent.getStringExtra("name") + "家庭的房屋信息");
                else title.setText(R.string.titleHouse);
                TextView subTitle = actionBarView.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitle);
                if (fid == NO_FID) {
                    sortButton = actionBarView.findViewById(R.id.btnSort);
                    sortButton.setOnClickListener(this);
                }
                actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
                ImageView addButton = actionBarView.findViewById(R.id.btnMainMenu);
                addButton.setImageResource(R.drawable.ic_plus_circle);
                addButton.setOnClickListener(this);
            }
        }
        Resources resources = getResources();
        String all = resources.getString(R.string.all);
        String single = AppUtils.residentGroupLabel;
        // Position 0 of the group spinner is this "all" entry, which search() sends as an empty
        // group.
        groupNames.add(0, all + single);

        HashMap<String, ArrayList<String>> hashMap = AppUtils.optionListMap;
        if (hashMap.containsKey("group")) {
            ArrayList<String> options = hashMap.get("group");
            groupNames.addAll(options);
        }

        // typeLabels receives its first label before any key, and built_year is added without a
        // label, so the two lists end aligned by index. The five built-in keys then match the five
        // searchFields.
        typeLabels.add(resources.getString(R.string.houseUse));
        StringUtils.addKeyAndLabel(searchKeys, "use", resources, R.string.houseProperty, typeLabels);
        StringUtils.addKeyAndLabel(searchKeys, "property", resources, R.string.building, typeLabels);
        StringUtils.addKeyAndLabel(searchKeys, "building", resources, R.string.houseOwner, typeLabels);
        StringUtils.addKeyAndLabel(searchKeys, "owner", resources, R.string.builtYear, typeLabels);
        searchKeys.add("built_year");

        // Extra search fields defined in the server configuration
        JSONArray fields;
        try {
            if (AppUtils.serverConfig.extendFields != null && AppUtils.serverConfig.extendFields.has("house")) {
                fields = AppUtils.serverConfig.extendFields.getJSONArray("house");
                // Each extended field adds one label and one dot-prefixed key at the same index,
                // and a "multiple" type records that index. For example, the first extended field
                // lands at index 5.
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject config = fields.getJSONObject(i);
                    typeLabels.add(config.getString("label"));
                    searchKeys.add("." + config.getString("field"));
                    if (config.getString("type").equals("multiple"))
                        multipleIndexes.add(searchKeys.size() - 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.ensureDataLoaded(currentActivity, "houseForm");
        Resources res = getResources();
        groupSpinner = findViewById(R.id.group);
        groupSpinner.setupFromList(this, groupNames, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        groupSpinner.selectItem(0, "");
        groupSpinner.setHint(groupNames.get(0));
        typeSpinner = findViewById(R.id.type);
        typeSpinner.setupFromList(this, typeLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        // Starts with index 3 selected, whose input is searchFields[3], the owner field.
        typeSpinner.selectItem(3, typeLabels.get(3));
        typeSpinner.setCallback(new CallbackHandler(25, this));
        useSpinner = findViewById(R.id.use);
        String[] logicTypes = res.getStringArray(R.array.houseUses);
        useSpinner.setupFromArray(this, logicTypes, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        useSpinner.selectItem(0, logicTypes[0]);
        // The SpinnerEx views sit in the EditText array, so the use and property spinners act as
        // the inputs for indexes 0 and 1.
        searchFields[0] = useSpinner;
        propertySpinner = findViewById(R.id.property);
        logicTypes = res.getStringArray(R.array.housePropertys);
        propertySpinner.setupFromArray(this, logicTypes, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        propertySpinner.selectItem(0, logicTypes[0]);
        searchFields[1] = propertySpinner;
        searchFields[3] = findViewById(R.id.owner);
        searchFields[4] = findViewById(R.id.builtYear);
        extendEdit = findViewById(R.id.extend);
        AddressEditView addressEdit = findViewById(R.id.address);
        addressEdit.showKeyboard = true;
        addressEdit.percentMode = true;
        // The address input goes at index 2; search() picks an input purely by index, so this
        // order must match searchKeys.
        searchFields[2] = addressEdit;
        findViewById(R.id.btnSearch).setOnClickListener(this);
        resultView = findViewById(R.id.result);
        houseList = findViewById(R.id.list);
        // 1 is the vertical orientation.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        houseList.setLayoutManager(layoutManager);
        houseAdapter = new RecordListAdapter(this);
        houseList.setAdapter(houseAdapter);
        houseList.addOnScrollListener(new ScrollVisibilityListener(this, layoutManager, 3));
        houseList.setDrawingCacheEnabled(true);
        houseList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        houseList.setHasFixedSize(true);
        fabView = findViewById(R.id.fab);
        fabView.setOnClickListener(this);
        // The rest of onCreate runs only in family mode.
        if (fid <= 0) return;
        // Opened for one family: list only its houses
        parentInfo = AppUtils.settingsJson;
        fabView.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this, houseList);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", fid);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(rootActivity, R.string.jsonError);
        }
        if (houseAdapter == null) houseAdapter = new RecordListAdapter(this);
        houseAdapter.target = "house.gsp?a=query";
        houseAdapter.applyFilter(jsonObject);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Each row view must carry its adapter position as an Integer tag; a missing tag makes the
        // unboxing cast throw.
        selectedPosition = (int) view.getTag();
        if (contextMenu == null) {
            contextMenu = new MenuPopup();
            contextMenu.init(this, R.layout.pop_menu_house_item, false, new MenuPopulator(this));
        }
        contextMenu.show(view, false, 0, 0, 2, 1);
    }
}
