/*
 * Lists the units of a chosen building in a table, lets the user pick the building from a tree in
 * one drawer, and shows one unit's house, lease, place, family and note records in a second
 * drawer. onCreate sets up the table columns, the building tree and the scan button, then goes
 * straight to loadUnit when the launching intent carries a true "qrcode" extra. A tap on a
 * building row sets selectedBuilding, redraws the tree through refreshBuildingTree and sends the
 * list request through loadUnits, whose reply goes to responseHandler. showUnitDetails reads
 * unitData, which must already hold a unit object, and fills infoContainer through the add*Views
 * methods, whose rows send taps back to onClick.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.activity.result.contract.ActivityResultContracts;

import com.huawei.hms.hmsscankit.ScanKitActivity;

import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.ui2.ActionClickListener3;
import app.ui2.UnitsResponseHandler;
import app.ui2.ScanCallback;
import app.ui2.JsonRequestTask;
import app.ui2.UnitItemHandler;
import app.ui2.MenuPopup;
import app.ui2.CallbackDispatcher2;
import app.ui2.AppUtils;
import app.ui2.CallbackDispatcher3;
import app.ui2.BaseActivity;
import app.ui2.TableView;
import app.ui2.TreeAdapter;
import app.ui2.FamilyNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUnits extends BaseActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public final TableView tableHelper = new TableView();
    /**
     * columnKeys, columnTitles, columnWidths, columnGravities and columnVisible are parallel
     * lists: index i in each describes the same table column. addColumn appends to all five at
     * once, so they keep the same length.
     */
    public final ArrayList columnKeys = new ArrayList();
    public final ArrayList columnTitles = new ArrayList();
    public final ArrayList columnWidths = new ArrayList();
    public final ArrayList columnGravities = new ArrayList();
    public final ArrayList columnVisible = new ArrayList();
    /**
     * selectedBuilding (below) is null while the tree shows its root level; onClick sets it from
     * the tag of a tapped row.
     */
    public int selectedIndex = 0;

    public DrawerLayout drawerLayout;
    public TextView buildingText;

    public boolean fromQrcode = false;
    public EditTextEx noteEdit;
    /**
     * loadUnits and loadUnit both pass this handler, so list replies and single-unit replies
     * arrive at the same object.
     */
    public final CallbackDispatcher3 responseHandler = new CallbackDispatcher3(10, this);
    public final ActivityResultLauncher unitLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher2(11, this));

    public TreeAdapter buildingAdapter;
    public TextView buildingView;
    public ViewGroup subBuildingContainer;
    public TextView totalView;
    public TextView leaseView;
    public TextView leasePView;
    public TextView enterView;
    public TextView enterPView;
    public TextView familyView;
    public TextView shopView;
    public LayoutInflater inflater;

    public JSONObject unitData;
    public int rowCount;
    public int columnCount;
    public Button searchButton;
    public String[] buildingTypes;
    public FamilyNode selectedBuilding;

    public LinearLayout infoContainer;
    public TextView buildingInfo;
    public TextView unitInfo;

    public MenuPopup unitAdapter;
    public final ActivityResultLauncher scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ScanCallback(this));
    public HashMap extras;
    public JSONArray unitArray;
    public int pageIndex;

    /**
     * Clears the detail panel and copies the building label and the unit number from unitData. It
     * then appends rows in a fixed order: houses, leases, places, families, notes. If any entry
     * lacks a required field, the JSONException stops the chain. Rows added before the failure
     * stay in the container, the error toast is shown and the drawer is not opened.
     */
    public static void showUnitDetails(ActivityUnits units) {
        units.infoContainer.removeAllViews();
        units.buildingInfo.setText(units.buildingView.getText());
        try {
            units.unitInfo.setText(units.unitData.getString("unit"));
            units.addHouseViews();
            units.addLeaseViews();
            units.addPlaceViews();
            units.addFamilyViews();
            units.addNoteViews();
            // 8388613 is the gravity of the detail drawer; onKeyDown checks this same value first
            // when closing drawers.
            units.drawerLayout.openDrawer(8388613);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(units, R.string.error);
        }
    }

    /**
     * The float width is cast to int, which truncates it. For example, with a density of 2.75, f *
     * 90 = 247.5 is stored as 247. The fourth argument goes into columnGravities as given;
     * onCreate passes layout resource ids there. Every new column starts visible.
     */
    public final void addColumn(String str, String str2, float f, int i) {
        this.columnTitles.add(str);
        this.columnKeys.add(str2);
        this.columnWidths.add((int) f);
        this.columnGravities.add(i);
        this.columnVisible.add(true);
    }

    /**
     * Adds one row for each object in unitData's "family" array and adds nothing when the key is
     * absent. Each entry must have name, type, members and cid, or the JSONException reaches
     * showUnitDetails.
     */
    public final void addFamilyViews() throws JSONException {
        LayoutInflater from = LayoutInflater.from(this);
        if (this.unitData.has("family")) {
            JSONArray jSONArray = this.unitData.getJSONArray("family");
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                // Passing infoContainer with attachToRoot false gives the row the container's
                // layout params, while the row is still added explicitly below.
                View inflate = from.inflate(R.layout.list_item_unit_family, this.infoContainer, false);
                ((TextView) inflate.findViewById(R.id.name)).setText(jSONObject.getString("name"));
                ((TextView) inflate.findViewById(R.id.type)).setText(jSONObject.getString("type"));
                ((TextView) inflate.findViewById(R.id.members)).setText(jSONObject.getString("members"));
                ((TextView) inflate.findViewById(R.id.community)).setText(AppUtils.communityName(jSONObject.getInt("cid")));
                // onClick reads this tag back to get the fid, name and optional cid for the member
                // screen.
                inflate.setTag(jSONObject);
                inflate.setOnClickListener(this);
                this.infoContainer.addView(inflate);
            }
        }
    }

    /**
     * "owner" is optional and shows as an empty string when missing; "property" and "cid" are
     * required.
     */
    public final void addHouseViews() throws JSONException {
        LayoutInflater from = LayoutInflater.from(this);
        if (this.unitData.has("house")) {
            JSONArray jSONArray = this.unitData.getJSONArray("house");
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                View inflate = from.inflate(R.layout.list_item_unit_house, this.infoContainer, false);
                ((TextView) inflate.findViewById(R.id.houseOwner)).setText(jSONObject.has("owner") ? jSONObject.getString("owner") : "");
                ((TextView) inflate.findViewById(R.id.houseProperty)).setText(jSONObject.getString("property"));
                ((TextView) inflate.findViewById(R.id.community)).setText(AppUtils.communityName(jSONObject.getInt("cid")));
                // The house case in onClick reads only "id" from this tag, so each house entry
                // needs that key for a tap to load anything.
                inflate.setTag(jSONObject);
                inflate.setOnClickListener(this);
                this.infoContainer.addView(inflate);
            }
        }
    }

    /**
     * Same pattern as addHouseViews. Every lease entry must have lessor, lessee, type and cid.
     */
    public final void addLeaseViews() throws JSONException {
        LayoutInflater from = LayoutInflater.from(this);
        if (this.unitData.has("lease")) {
            JSONArray jSONArray = this.unitData.getJSONArray("lease");
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                View inflate = from.inflate(R.layout.list_item_unit_lease, this.infoContainer, false);
                ((TextView) inflate.findViewById(R.id.lessor)).setText(jSONObject.getString("lessor"));
                ((TextView) inflate.findViewById(R.id.lessee)).setText(jSONObject.getString("lessee"));
                ((TextView) inflate.findViewById(R.id.houseLease)).setText(jSONObject.getString("type"));
                ((TextView) inflate.findViewById(R.id.community)).setText(AppUtils.communityName(jSONObject.getInt("cid")));
                // The lease case in onClick sends this object's "id" to the lease load request.
                inflate.setTag(jSONObject);
                inflate.setOnClickListener(this);
                this.infoContainer.addView(inflate);
            }
        }
    }

    /**
     * Note rows show only the "note" text. The tag must also carry "id" and "unit", which the note
     * case in onClick reads when the row is tapped.
     */
    public final void addNoteViews() throws JSONException {
        LayoutInflater from = LayoutInflater.from(this);
        if (this.unitData.has("note")) {
            JSONArray jSONArray = this.unitData.getJSONArray("note");
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                View inflate = from.inflate(R.layout.list_item_unit_note, this.infoContainer, false);
                ((TextView) inflate.findViewById(R.id.text)).setText(jSONObject.getString("note"));
                inflate.setTag(jSONObject);
                inflate.setOnClickListener(this);
                this.infoContainer.addView(inflate);
            }
        }
    }

    /**
     * The presence of "ma" picks one of two layouts. With "ma", the nma view is hidden and
     * "employee" is never read. Without it, the ma view is hidden and "employee" becomes required.
     */
    public final void addPlaceViews() throws JSONException {
        LayoutInflater from = LayoutInflater.from(this);
        if (this.unitData.has("place")) {
            JSONArray jSONArray = this.unitData.getJSONArray("place");
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                View inflate = from.inflate(R.layout.list_item_unit_shop, this.infoContainer, false);
                ((TextView) inflate.findViewById(R.id.name)).setText(jSONObject.getString("name"));
                ((TextView) inflate.findViewById(R.id.manager)).setText(jSONObject.getString("manager"));
                if (jSONObject.has("ma")) {
                    // GONE, so the hidden view takes no space in the row.
                    inflate.findViewById(R.id.nma).setVisibility(View.GONE);
                } else {
                    // In this branch a missing "employee" throws, while in the other branch the
                    // key may be absent.
                    inflate.findViewById(R.id.ma).setVisibility(View.GONE);
                    ((TextView) inflate.findViewById(R.id.employee)).setText(jSONObject.getString("employee"));
                }
                ((TextView) inflate.findViewById(R.id.community)).setText(AppUtils.communityName(jSONObject.getInt("cid")));
                // The shop case in onClick reads "id" from this tag for the place load request.
                inflate.setTag(jSONObject);
                inflate.setOnClickListener(this);
                this.infoContainer.addView(inflate);
            }
        }
    }

    /**
     * Rebuilds the building list inside the first child of subBuildingContainer. With no selection
     * it lists the adapter's root items. With a selection it first adds one header row, then the
     * node's children.
     */
    public final void refreshBuildingTree() {
        ArrayList<FamilyNode> arrayList;
        LinearLayout linearLayout = (LinearLayout) this.subBuildingContainer.getChildAt(0);
        // All rows are cleared first, so repeated calls never stack old rows.
        linearLayout.removeAllViews();
        if (this.selectedBuilding != null) {
            FamilyNode familyNode2 = this.selectedBuilding;
            ArrayList<FamilyNode> arrayList2 = familyNode2.children;
            FamilyNode familyNode3 = familyNode2.parent;
            // When parent is null the second test always yields 0, so this branch runs exactly
            // when the selected node has no parent.
            if (familyNode3 == null && (familyNode3 == null ? 0 : familyNode2.level) == 0) {
                View inflate = this.inflater.inflate(R.layout.item_building_parent, null);
                ((TextView) inflate.findViewById(R.id.name)).setText(AppUtils.currentCommunityName);
                ((TextView) inflate.findViewById(R.id.type)).setText(R.string.community);
                // A null tag makes the onClick subBuilding case set selectedBuilding to null and
                // redraw the root level, so this header acts as "back to the top".
                inflate.setTag(null);
                inflate.setId(R.id.subBuilding);
                inflate.setOnClickListener(this);
                linearLayout.addView(inflate);
            } else if (familyNode3 != null) {
                View inflate2 = this.inflater.inflate(R.layout.item_building_parent, null);
                ((TextView) inflate2.findViewById(R.id.name)).setText(familyNode3.name);
                ((TextView) inflate2.findViewById(R.id.type)).setText(this.buildingTypes[(familyNode3.level >= this.buildingTypes.length || familyNode3.level < 0) ? 0 : familyNode3.level]);
                // Tagging the header with the parent means a tap on it moves the selection one
                // level up and reloads that building's units.
                inflate2.setTag(familyNode3);
                inflate2.setId(R.id.subBuilding);
                inflate2.setOnClickListener(this);
                linearLayout.addView(inflate2);
            }
            arrayList = arrayList2;
        } else {
            arrayList = this.buildingAdapter.rootItems;
        }
        int size = arrayList.size();
        // When buildingTypes is null, no child rows are added, even if children exist.
        if (size > 0 && this.buildingTypes != null) {
            for (int i = 0; i < size; i++) {
                FamilyNode familyNode4 = arrayList.get(i);
                View inflate3 = this.inflater.inflate(R.layout.item_building_sub, null);
                ((TextView) inflate3.findViewById(R.id.name)).setText(familyNode4.name);
                ((TextView) inflate3.findViewById(R.id.type)).setText(this.buildingTypes[(familyNode4.level >= this.buildingTypes.length || familyNode4.level < 0) ? 0 : familyNode4.level]);
                inflate3.setTag(familyNode4);
                // Every row, header or child, shares the id subBuilding, so onClick sends them all
                // through the same case and tells them apart only by their tag.
                inflate3.setId(R.id.subBuilding);
                inflate3.setOnClickListener(this);
                linearLayout.addView(inflate3);
            }
        }
    }

    /**
     * Sends the current text of buildingView as {"building": ...} to the unit list endpoint, and
     * shows the progress indicator on rootActivity first.
     */
    public final void loadUnits() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("building", (Object) this.buildingView.getText());
            AppUtils.showProgress(this.rootActivity);
            new JsonRequestTask("unit.gsp?a=list", jSONObject.toString(), this.responseHandler).execute(new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        String str;
        String str2;
        String str3;
        JSONObject jSONObject;
        int id = view.getId();
        // When AppUtils.isDuplicateClick reports this id as a repeat, the whole click is ignored.
        if (!AppUtils.isDuplicateClick(id)) {
            switch (id) {
                case R.id.bar:
                    // 8388611 is the gravity of the building-tree drawer. btnClose and the
                    // building cases close the same drawer.
                    this.drawerLayout.openDrawer(8388611);
                    return;
                case R.id.btn1:
                    AppUtils.dismissTopDialog();
                    return;
                case R.id.btnBack:
                    finish();
                    return;
                case R.id.btnClose:
                    this.drawerLayout.closeDrawer(8388611);
                    return;
                case R.id.btnMainMenu:
                case R.id.btnSearch:
                case R.id.subBuilding:
                    // Only tree rows change the selection. The menu button (given a repeat icon in
                    // onCreate) and the search button reuse the current selectedBuilding to
                    // reload.
                    if (view.getId() == R.id.subBuilding) {
                        this.selectedBuilding = (FamilyNode) view.getTag();
                    }
                    // With a selection, the building path is shown, the tree moves to that node,
                    // units are requested and the drawer closes. With none (the community header),
                    // only the root level is redrawn and the drawer stays open.
                    if (this.selectedBuilding != null) {
                        this.buildingView.setText(this.selectedBuilding.getPath(true));
                        refreshBuildingTree();
                        loadUnits();
                        this.drawerLayout.closeDrawer(8388611);
                        return;
                    }
                    refreshBuildingTree();
                    return;
                case R.id.btnScan:
                    intent = new Intent(this, ScanKitActivity.class);
                    this.scanLauncher.launch(intent);
                    return;
                case R.id.family:
                    // The tag must be the family JSONObject set in addFamilyViews. "cid" is
                    // optional, but "fid" and "name" are required. A missing one shows the
                    // jsonError toast, and the member screen does not start.
                    jSONObject = (JSONObject) view.getTag();
                    intent = new Intent(this, ActivityMember.class);
                    try {
                        if (jSONObject.has("cid")) {
                            intent.putExtra("cid", jSONObject.getInt("cid"));
                        }
                        intent.putExtra("fid", jSONObject.getInt("fid"));
                        intent.putExtra("name", jSONObject.getString("name"));
                        startActivity(intent);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(this, R.string.jsonError);
                        return;
                    }
                case R.id.house:
                    try {
                        // Builds the request body by hand. For example, id 42 gives {"id":42}.
                        // With %d and Locale.CHINA the digits come out plain, with no grouping
                        // separators.
                        str = String.format(Locale.CHINA, "{\"id\":%d}", Integer.valueOf(((JSONObject) view.getTag()).getInt("id")));
                        // getInt runs before this, so a tag without "id" throws before the
                        // progress indicator is shown and no indicator is left on screen.
                        AppUtils.showProgress(this);
                        // The second argument to UnitsResponseHandler picks the record type of the
                        // reply: 1 for houses here, 2 for leases, 0 for places.
                        new JsonRequestTask("house.gsp?a=load", str, new UnitsResponseHandler(this, 1)).execute(new Void[0]);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    return;
                case R.id.lease:
                    try {
                        // Same request pattern as the house case, sent to the lease endpoint.
                        str = String.format(Locale.CHINA, "{\"id\":%d}", Integer.valueOf(((JSONObject) view.getTag()).getInt("id")));
                        AppUtils.showProgress(this);
                        new JsonRequestTask("lease.gsp?a=load", str, new UnitsResponseHandler(this, 2)).execute(new Void[0]);
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                    return;
                case R.id.note:
                    try {
                        // The note's id and unit go to the dialog's listener. The existing note
                        // text is copied into the input afterwards, so the user edits it rather
                        // than retyping it.
                        jSONObject = (JSONObject) view.getTag();
                        int noteId = jSONObject.getInt("id");
                        str2 = jSONObject.getString("unit");
                        str3 = jSONObject.getString("note");
                        this.noteEdit = AppUtils.showInputDialog(this.rootActivity, "标注内容", new ActionClickListener3(this, noteId, str2, 2));
                        this.noteEdit.setText(str3);
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                    return;
                case R.id.shop:
                    try {
                        // Same request pattern as the house case, sent to the place endpoint with
                        // handler mode 0.
                        str = String.format(Locale.CHINA, "{\"id\":%d}", Integer.valueOf(((JSONObject) view.getTag()).getInt("id")));
                        AppUtils.showProgress(this);
                        new JsonRequestTask("place.gsp?a=load", str, new UnitsResponseHandler(this, 0)).execute(new Void[0]);
                    } catch (JSONException e5) {
                        e5.printStackTrace();
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Intent intent;
        super.onCreate(bundle);
        // With no session user id above zero, nothing below runs: no layout, drawer or table is
        // set up.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_units);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                View customView = StringUtils.setCustomView(supportActionBar, 0.0F, false, R.layout.action_bar_with_btn);
                if (customView != null) {
                    ((TextView) customView.findViewById(R.id.title)).setText(R.string.titleUnits);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, (TextView) customView.findViewById(R.id.subTitle));
                    ImageView imageView = (ImageView) customView.findViewById(R.id.btnMainMenu);
                    imageView.setImageResource(R.drawable.ic_arrow_repeat);
                    imageView.setOnClickListener(this);
                    customView.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }
            Resources resources = getResources();
            this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer);
            int color = getColor(R.color.border);
            this.drawerLayout.setScrimColor(color);
            this.buildingText = (TextView) this.findViewById(R.id.textBuilding);
            ListView listView = (ListView) this.findViewById(R.id.listBuilding);
            this.buildingAdapter = new TreeAdapter(listView, this, AppUtils.buildingTree);
            // The tree adapter gets a ScanCallback, the same callback class used by scanLauncher.
            this.buildingAdapter.listener = new ScanCallback(this);
            listView.setAdapter(this.buildingAdapter);
            this.findViewById(R.id.btnClose).setOnClickListener(this);
            this.searchButton = (Button) this.findViewById(R.id.btnSearch);
            this.searchButton.setOnClickListener(this);
            // The search button starts disabled here; nothing in this class enables it.
            this.searchButton.setEnabled(false);
            this.infoContainer = (LinearLayout) this.findViewById(R.id.infos);
            this.buildingInfo = (TextView) this.findViewById(R.id.buildingInfo);
            this.unitInfo = (TextView) this.findViewById(R.id.unitInfo);
            this.findViewById(R.id.bar).setOnClickListener(this);
            this.buildingView = (TextView) this.findViewById(R.id.building);
            View findViewById = this.findViewById(R.id.btnScan);
            // When scanning is disabled, the button is removed with View.GONE and gets no
            // listener.
            if (AppUtils.serverConfig.scanEnabled) {
                findViewById.setOnClickListener(this);
            } else {
                findViewById.setVisibility(View.GONE);
            }
            // refreshBuildingTree later uses the first child of this group as the container for
            // its rows.
            this.subBuildingContainer = (ViewGroup) this.findViewById(R.id.subBuilding);
            this.totalView = (TextView) this.findViewById(R.id.total);
            this.leaseView = (TextView) this.findViewById(R.id.lease);
            this.leasePView = (TextView) this.findViewById(R.id.leaseP);
            this.enterView = (TextView) this.findViewById(R.id.enter);
            this.enterPView = (TextView) this.findViewById(R.id.enterP);
            this.familyView = (TextView) this.findViewById(R.id.family);
            this.shopView = (TextView) this.findViewById(R.id.shop);
            this.tableHelper.bindViews(this);
            this.tableHelper.bindLockViews(this, false);
            this.tableHelper.setListener(new UnitItemHandler(this));
            float f = AppUtils.getDensity(this);
            // The five column keys unit, family, house, lease and note match the keys that the
            // add*Views methods read from unit data.
            addColumn("单元门牌号", "unit", f * 90, R.layout.table_text_right);
            addColumn(resources.getString(R.string.resident), "family", f * 160, R.layout.table_text_left);
            addColumn(resources.getString(R.string.house_info), "house", f * 120, R.layout.table_text_left);
            addColumn(resources.getString(R.string.lease_info), "lease", f * 160, R.layout.table_text_left);
            addColumn("标注信息", "note", f * 200, R.layout.table_text_left);
            // "unit" is passed alongside the column lists; null fills the one slot this screen
            // does not supply.
            this.tableHelper.setHeaders(this.columnTitles.size(), "unit", this.columnKeys, this.columnTitles, this.columnWidths, this.columnGravities, null, this.columnVisible);
            this.inflater = LayoutInflater.from(this);
            this.buildingTypes = getResources().getStringArray(R.array.buildingTypes);
            // Each option list is fetched only when its key is missing from the shared map.
            // "houseForm" and "function" are checked in groupedOptions, the other three in
            // optionListMap.
            HashMap hashMap = AppUtils.groupedOptions;
            if (!hashMap.containsKey("houseForm")) {
                AppUtils.fetchJsonData(this, "houseForm");
            }
            if (!hashMap.containsKey("function")) {
                AppUtils.fetchJsonData(this, "function");
            }
            HashMap hashMap2 = AppUtils.optionListMap;
            if (!hashMap2.containsKey("houseCase")) {
                AppUtils.fetchJsonData(this, "houseCase");
            }
            if (!hashMap2.containsKey("class")) {
                AppUtils.fetchJsonData(this, "class");
            }
            if (!hashMap2.containsKey("license")) {
                AppUtils.fetchJsonData(this, "license");
            }
            // Shows the root level of the building tree, since selectedBuilding is still null
            // here.
            refreshBuildingTree();
            intent = getIntent();
            // A launch with "qrcode" true skips manual selection and loads the building and unit
            // passed in the extras.
            this.fromQrcode = intent.getBooleanExtra("qrcode", false);
            if (this.fromQrcode) {
                loadUnit(intent.getStringExtra("building"), intent.getStringExtra("unit"));
            }
        }
    }

    /**
     * While either drawer is open, any key press, not only Back, closes one drawer and is
     * consumed. The detail drawer is checked first, so it closes before the tree drawer.
     */
    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (this.drawerLayout.isDrawerOpen(8388613)) {
            this.drawerLayout.closeDrawer(8388613);
            return true;
        }
        if (this.drawerLayout.isDrawerOpen(8388611)) {
            this.drawerLayout.closeDrawer(8388611);
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    /** Loads the whole building when no unit is given, otherwise asks for the single unit. */
    public final void loadUnit(String str, String str2) {
        this.buildingView.setText(str);
        // An empty unit clears fromQrcode and falls back to the list request. So fromQrcode stays
        // true only while a single-unit request is pending.
        if (str2.isEmpty()) {
            this.fromQrcode = false;
            loadUnits();
        } else {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("building", str);
                jSONObject.put("unit", str2);
                AppUtils.showProgress(this.rootActivity);
                // The single-unit request shares responseHandler with loadUnits, so both kinds of
                // reply arrive at the same handler.
                new JsonRequestTask("unit.gsp?a=qrcode", jSONObject.toString(), this.responseHandler).execute(new Void[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
