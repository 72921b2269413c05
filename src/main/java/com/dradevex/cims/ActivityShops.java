/*
 * Searches the current community's shop records and lists them page by page through ListAdapter.
 * onCreate builds parallel lists: typeLabels for the type spinner and fieldKeys for the request's
 * "type" key, with five fixed search types first and any extended "place" fields from the server
 * config after them. search uses the chosen type position to decide which input supplies the
 * search text, then resets the adapter's paging and asks for page one. The sort popup, the add
 * button and row long presses lead to menus or the ActivityShop screen. A broadcast receiver is
 * registered only when the shop class list had to be fetched, and onDestroy removes it.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.IntentFilter;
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

import app.ui.ActionReceiver;

import app.core.ActionHandler;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher2;
import app.ui2.CallbackDispatcher3;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.ListAdapter;
import app.ui2.MenuPopup;
import app.ui2.ScrollVisibilityListener;
import app.ui2.ShopOrHouseResponse;
import app.ui2.SortCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShops extends BaseActivity implements View.OnClickListener {

    /**
     * Request keys by type position; extended fields are stored with a leading '.' and follow the
     * fixed keys.
     */
    public final ArrayList fieldKeys = new ArrayList();
    /**
     * Labels for the status spinner; search sends the chosen position, 0 to 2, as "status".
     */
    public final ArrayList statusLabels = new ArrayList();
    public final ArrayList typeLabels = new ArrayList();
    /**
     * Type positions whose extended field has type "multiple"; for these search adds "array":1.
     */
    public final ArrayList multipleIndexes = new ArrayList();
    /**
     * One input per fixed search type, indexed by type position 0 to 4 and filled in onCreate with
     * text, spinner and address views.
     */
    public final EditText[] inputs = {null, null, null, null, null};
    public final String[] columnNames = {"id", "name", "class", "building", "enter", "leave", "isKey"};

    public ActionReceiver receiver;
    public View fab;
    public RecyclerView listView;
    public ImageView sortButton;
    public MenuPopup sortMenu;
    public MenuPopup contextMenu;
    public TextView resultText;
    public ListAdapter adapter;

    public SpinnerEx statusSpinner;
    public SpinnerEx typeSpinner;
    public SpinnerEx shopClassSpinner;
    public EditTextEx extendEdit;
    /**
     * Column and direction passed to AppUtils.buildOrderClause; starts as ascending by id.
     */
    public String sortField = "id";
    public boolean sortDescending = false;
    /**
     * Adapter position of the last long-pressed row, read from the view tag.
     */
    public int selectedPosition = 0;
    /**
     * Registered while the activity is being constructed, which androidx requires before the
     * activity starts; results from the add screen go to CallbackDispatcher2.
     */
    public final ActivityResultLauncher activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher2(7, this));
    /**
     * Position selected first in both the status and type spinners, and the slot of the first
     * status label.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Hides the scroll-to-top button and the keyboard, builds page-1 params (10 rows, sort,
     * status, type and search text) and, only when the adapter has more data, clears its rows and
     * counters and calls loadShops.
     */
    public final void search() {
        fab.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this, listView);
        JSONObject params = new JSONObject();
        try {
            params.put("page", 1);
            params.put("rows", 10);
            params.put("sort", AppUtils.buildOrderClause(sortField, "", sortDescending));
            params.put("status", statusSpinner.getSelected());
            // Example: position 2 sends fieldKeys entry 2 with the text of inputs[2]; position 5
            // or more reads extendEdit instead and, if listed in multipleIndexes, also sends
            // "array":1.
            int position = typeSpinner.getSelected();
            params.put("type", fieldKeys.get(position));
            if (position < inputs.length) {
                params.put("search", inputs[position].getText().toString());
            } else {
                params.put("search", extendEdit.getText());
                if (multipleIndexes.contains(position)) {
                    params.put("array", 1);
                }
            }
        } catch (JSONException e) {
            // A failed put still falls through to the reload with the keys added so far.
            e.printStackTrace();
            AppUtils.showToastRes(rootActivity, R.string.jsonError);
        }
        if (adapter == null) {
            adapter = new ListAdapter(this);
        }
        if (adapter.hasMore) {
            // reset paging and reload from the first page
            int itemCount = adapter.loadedCount;
            adapter.params = params;
            adapter.items = new JSONArray();
            adapter.pageIndex = 1;
            adapter.totalCount = 0;
            adapter.loadedCount = 0;
            adapter.notifyItemRangeRemoved(0, itemCount);
            ((ActivityShops) adapter.activity).resultText.setText(R.string.loading);
            adapter.loadShops();
        }
    }

    /**
     * Fetches one shop by its id from place.gsp?a=load and passes the reply, with the activity and
     * row position, to ShopOrHouseResponse; a row without an integer id throws, and nothing is
     * sent.
     */
    public static void loadShop(ActivityShops activity, int position) {
        try {
            JSONObject newItem = activity.adapter.getItem(position);
            // The locale only governs formatting; %d of an int gives plain digits, e.g. id 42
            // becomes {"id":42}.
            String params = String.format(Locale.CHINA, "{\"id\":%d}", newItem.getInt("id"));
            AppUtils.showProgress(activity);
            JsonRequestTask jsonTask = new JsonRequestTask("place.gsp?a=load", params, new ShopOrHouseResponse(activity, position, 0));
            jsonTask.execute();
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
            case R.id.btnMainMenu:
                // A new shop starts with id 0 plus the community id, the operator's name and the
                // current time in whole seconds, e.g. 1234567 ms becomes 1234.
                JSONObject record = new JSONObject();
                try {
                    record.put("id", 0);
                    record.put("cid", AppUtils.currentCommunityId);
                    record.put("oper", AppUtils.userFullName);
                    long now = System.currentTimeMillis();
                    record.put("opTimer", now / 1000L);
                    // The record reaches ActivityShop through the shared AppUtils.settingsJson,
                    // not an intent extra; the intent only carries "add" set to true.
                    AppUtils.settingsJson = record;
                    Intent intent = new Intent(this, ActivityShop.class);
                    intent.putExtra("add", true);
                    activityLauncher.launch(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case R.id.fab:
                listView.scrollToPosition(0);
                return;
            case R.id.btnBack:
                finish();
                return;
            case R.id.btnSearch:
                search();
                return;
            case R.id.phone:
                // The tapped phone view's own text is the number passed to the call menu.
                AppUtils.showCallMenu(this, v, ((TextView) v).getText().toString(), true);
                return;
            case R.id.btnSort:
                // Built on first use and reused for later taps.
                if (sortMenu == null) {
                    sortMenu = new MenuPopup();
                    sortMenu.init(this, R.layout.pop_menu_bottom, false, new SortCallback(this));
                }
                sortMenu.show(v, false, 0, 0, 2, 2);
                return;
            default:
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a session user id of 0 or below nothing is laid out, and the view fields stay null.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_shops);
            CommonUtils.getInstance().addOverlay(this);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                View view = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_sort_btn);
                if (view != null) {
                    TextView textView = view.findViewById(R.id.title);
                    textView.setText(R.string.titleShop);
                    textView = view.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);
                    sortButton = view.findViewById(R.id.btnSort);
                    sortButton.setOnClickListener(this);
                    view.findViewById(R.id.btnBack).setOnClickListener(this);
                    ImageView imageView = view.findViewById(R.id.btnMainMenu);
                    imageView.setImageResource(R.drawable.ic_plus_circle);
                    imageView.setOnClickListener(this);
                }
            }

            Resources resources = getResources();
            // Status positions are 0 operation, 1 leave and 2 all, and search sends that position.
            statusLabels.add(DEFAULT_INDEX, getString(R.string.operation));
            statusLabels.add(DEFAULT_INDEX + 1, getString(R.string.leave));
            statusLabels.add(DEFAULT_INDEX + 2, getString(R.string.all));
            // The first type label is added alone, each addKeyAndLabel call is passed one key and
            // the next label, and "owner" is appended last, giving five fixed entries to match the
            // five inputs.
            typeLabels.add(resources.getString(R.string.shop_name));
            StringUtils.addKeyAndLabel(fieldKeys, "name", resources, R.string.shop_class, typeLabels);
            StringUtils.addKeyAndLabel(fieldKeys, "class", resources, R.string.building, typeLabels);
            StringUtils.addKeyAndLabel(fieldKeys, "building", resources, R.string.manager, typeLabels);
            StringUtils.addKeyAndLabel(fieldKeys, "manager", resources, R.string.houseOwner, typeLabels);
            fieldKeys.add("owner");
            try {
                // Each entry of the "place" array needs label, field and type; a missing one ends
                // the loop through the JSONException, keeping the entries added so far.
                JSONObject searchConfig = AppUtils.serverConfig.extendFields;
                if (searchConfig != null && searchConfig.has("place")) {
                    JSONArray placeArray = AppUtils.serverConfig.extendFields.getJSONArray("place");
                    for (int i = 0; i < placeArray.length(); i++) {
                        JSONObject obj = placeArray.getJSONObject(i);
                        typeLabels.add(obj.getString("label"));
                        fieldKeys.add('.' + obj.getString("field"));
                        String type = obj.getString("type");
                        if (type.equals("multiple")) {
                            // Records the position just taken by this field's key, e.g. 5 for the
                            // first extended entry after the five fixed keys.
                            multipleIndexes.add(fieldKeys.size() - 1);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the "class" result decides whether to listen, but the receiver then listens for
            // all three actions.
            boolean needReload = AppUtils.ensureDataLoaded(currentActivity, "class");
            AppUtils.ensureDataLoaded(currentActivity, "license");
            AppUtils.ensureDataLoaded(currentActivity, "function");
            if (needReload) {
                receiver = new ActionReceiver(10, this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("class");
                filter.addAction("license");
                filter.addAction("function");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            }
            resources = getResources();
            statusSpinner = findViewById(R.id.status);
            statusSpinner.setupFromList(this, statusLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            statusSpinner.selectItem(DEFAULT_INDEX, (String) statusLabels.get(DEFAULT_INDEX));
            typeSpinner = findViewById(R.id.type);
            typeSpinner.setupFromList(this, typeLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            typeSpinner.selectItem(DEFAULT_INDEX, (String) typeLabels.get(DEFAULT_INDEX));
            // Changes to the type spinner are routed through CallbackDispatcher3.
            typeSpinner.setCallback(new CallbackDispatcher3(6, this));
            EditTextEx editText = findViewById(R.id.name);
            inputs[0] = editText;
            shopClassSpinner = findViewById(R.id.shopClass);
            HashMap optionListMap = AppUtils.optionListMap;
            // Without a loaded "class" option list the shop class input is disabled.
            if (optionListMap.containsKey("class")) {
                ArrayList optionList = (ArrayList) optionListMap.get("class");
                shopClassSpinner.setupFromList(this, optionList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            } else {
                shopClassSpinner.setEnabled(false);
            }
            // These views fill EditText slots, so they are EditText subclasses and search can read
            // their text.
            inputs[1] = shopClassSpinner;
            AddressEditView addressView = findViewById(R.id.address);
            addressView.showKeyboard = true;
            addressView.percentMode = true;
            inputs[2] = addressView;
            EditTextEx edit = findViewById(R.id.manager);
            inputs[3] = edit;
            edit = findViewById(R.id.owner);
            inputs[4] = edit;
            extendEdit = findViewById(R.id.extend);
            findViewById(R.id.btnSearch).setOnClickListener(this);

            resultText = findViewById(R.id.result);
            listView = findViewById(R.id.list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
            listView.setLayoutManager(layoutManager);
            adapter = new ListAdapter(this);
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new ScrollVisibilityListener(this, layoutManager, 7));
            listView.setDrawingCacheEnabled(true);
            listView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            listView.setHasFixedSize(true);

            fab = findViewById(R.id.fab);
            fab.setOnClickListener(this);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only set when onCreate registered it.
        if (receiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Row views carry their adapter position as an Integer tag; the cast fails otherwise.
        selectedPosition = (int) v.getTag();
        if (contextMenu == null) {
            contextMenu = new MenuPopup();
            contextMenu.init(this, R.layout.pop_menu_shop_item, false, new ActionHandler(this));
        }
        contextMenu.show(v, false, 0, 0, 2, 1);
    }
}
