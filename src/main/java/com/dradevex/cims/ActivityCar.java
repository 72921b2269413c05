/*
 * Lists cars in a RecyclerView backed by ListAdapter, in one of two modes chosen by the "fid"
 * intent extra. When fid is positive, loadPanel loads that household's cars straight away and the
 * search toolbar is hidden. In that mode a plus button calls queryByIdCard, which opens
 * CarEditDialog for the owner. Otherwise the plus button is hidden, and the search button sends a
 * paged query with the typed text to the adapter. onCreate also requests the carType, carBrand and
 * carColor option lists when AppUtils.optionListMap lacks them. A long press records the row's
 * position and shows a single MenuPopup that is built the first time and whose layout depends on
 * the mode.
 */
package com.dradevex.cims;

import app.dispatch.ActionHandler;

import app.asset.Dispatcher;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CarEditDialog;
import app.ui2.CommonUtils;
import app.ui2.ListAdapter;
import app.ui2.MenuPopup;


import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCar extends BaseActivity implements View.OnClickListener {
    // Set by ListAdapter's car constructor: the handler of the car list's data requests.
    public ActivityCar handler;

    /**
     * Owner name and ID card are read from intent extras only when farmId > 0; otherwise they stay
     * empty strings, and getStringExtra returns null for an absent extra.
     */
    public String ownerName = "";
    public EditTextEx searchInput;
    public TextView resultView;
    public MenuPopup popupMenu;
    public RecyclerView resultList;
    public ListAdapter carAdapter;
    /**
     * 0, which is also the default for a missing "fid" extra, selects search mode; any positive
     * value selects household mode.
     */
    public int farmId = 0;
    public String ownerIdCard = "";
    /**
     * Row index taken from the Integer tag of the long-pressed view; it stays set after the menu
     * closes.
     */
    public int selectedPosition = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session id above 0, the activity returns before a layout is set, so every view
        // field stays null.
        if (AppUtils.sessionUserId <= 0) {
            return;
        }
        setContentView(R.layout.activity_car);
        CommonUtils.getInstance().addOverlay(this);
        farmId = getIntent().getIntExtra("fid", 0);
        if (farmId > 0) {
            ownerName = getIntent().getStringExtra("name");
            ownerIdCard = getIntent().getStringExtra("idCard");
        }
        final ActionBar ab = getSupportActionBar();

        if (ab != null) {
            View vv = StringUtils.setCustomView(ab, 0.0F, false, R.layout.action_bar_with_btn);
            if (vv != null) {
                if (farmId > 0) {
                    ((TextView) vv.findViewById(R.id.title)).setText(ownerName + "家庭的车辆信息");
                } else {
                    ((TextView) vv.findViewById(R.id.title)).setText(R.string.titleCar);
                }
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, (TextView) vv.findViewById(R.id.subTitle));
                vv.findViewById(R.id.btnBack).setOnClickListener(this);
                // The action bar's main-menu button is reused. In household mode it becomes a plus
                // icon handled by onClick; in search mode it is removed from the layout.
                final ImageView btnAdd = (ImageView) vv.findViewById(R.id.btnMainMenu);
                if (farmId > 0) {
                    btnAdd.setImageResource(R.drawable.ic_plus_circle);
                    btnAdd.setOnClickListener(this);
                } else {
                    btnAdd.setVisibility(View.GONE);
                }
            }
        }

        searchInput = findViewById(R.id.search);
        resultView = findViewById(R.id.result);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        resultList = findViewById(R.id.list);
        resultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        carAdapter = new ListAdapter(this, this);
        resultList.setAdapter(carAdapter);
        resultList.setDrawingCacheEnabled(true);
        resultList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip a relayout on updates.
        resultList.setHasFixedSize(true);

        // Household mode loads at once and needs no search bar; search mode shows nothing until
        // the search button is pressed.
        if (farmId > 0) {
            loadPanel();
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        // Each option list is fetched only when the shared map lacks it, so later opens reuse
        // lists already loaded.
        if (!AppUtils.optionListMap.containsKey("carType")) {
            AppUtils.fetchJsonData(currentActivity, "carType");
        }

        if (!AppUtils.optionListMap.containsKey("carBrand")) {
            AppUtils.fetchJsonData(currentActivity, "carBrand");
        }

        if (!AppUtils.optionListMap.containsKey("carColor")) {
            AppUtils.fetchJsonData(currentActivity, "carColor");
        }
    }

    @Override
    public final void onCreateContextMenu(final ContextMenu cm, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // The view's tag must hold an Integer; the unboxing cast fails on any other tag.
        selectedPosition = (Integer) v.getTag();
        // The popup is built on the first long press only; its layout is fixed by farmId, which is
        // set only in onCreate.
        if (popupMenu == null) {
            popupMenu = new MenuPopup();
            if (farmId > 0) {
                popupMenu.init(this, R.layout.pop_menu_edit, false, new ActionHandler(this));
            } else {
                popupMenu.init(this, R.layout.pop_menu_personal_item, false, new app.core.ActionHandler(this));
            }
        }
        popupMenu.show(v, false, 0, 0, 2, 1);
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();

        if (AppUtils.isDuplicateClick(vid)) {
            return;
        }

        switch (vid) {

            case R.id.btnBack:
                finish();
                break;

            // This button has a click listener only in household mode, so this branch runs only
            // there.
            case R.id.btnMainMenu:
                queryByIdCard();
                break;

            case R.id.btnSearch:
                AppUtils.hideKeyboard(this, resultList);
                // A search always starts at page 1 with 10 rows, sends the typed text as "number"
                // and fixes "operating" at -1.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("page", 1);
                    jo.put("rows", 10);
                    jo.put("operating", -1);
                    jo.put("number", searchInput.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(rootActivity, R.string.jsonError);
                }
                // The adapter is normally created in onCreate; it is only recreated here if that
                // field is null.
                if (carAdapter == null) {
                    carAdapter = new ListAdapter(this, this);
                }
                carAdapter.applyParams(jo);
                break;

            default:
        }
    }

    /**
     * Wraps the owner's ID card in a JSON object and creates a CarEditDialog with the owner name
     * and a Dispatcher bound to this activity; no reference to the dialog is kept.
     */
    public final void queryByIdCard() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("idCard", ownerIdCard);
            new CarEditDialog(currentActivity, new Dispatcher(17, this), ownerName, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the adapter at the panel endpoint and hands it {"fid": farmId}; the action is set
     * first so it is in place when applyParams runs.
     */
    public final void loadPanel() {
        AppUtils.hideKeyboard(this, resultList);
        final JSONObject jo = new JSONObject();
        try {
            jo.put("fid", farmId);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(rootActivity, R.string.jsonError);
        }
        if (carAdapter == null) {
            carAdapter = new ListAdapter(this, this);
        }
        carAdapter.action = "car.gsp?a=panel";
        carAdapter.applyParams(jo);
    }
}
