/*
 * Shows and edits one shop record held in the shared AppUtils.settingsJson object, with a
 * read-only label and an editor for each field. onCreate binds every view from that JSON in
 * bindFormViews, adds server-configured extra fields through showExtendInfo, and then either opens
 * the editors (when the launch intent carries "add") or shows labels and requests the shop's
 * address list. setEditMode switches between the two views: true shows the labels and hides the
 * editors, false does the reverse. onClick handles every button, menu entry and confirm dialog.
 * Save validates the form, copies only changed fields into the shared JSON and posts it to
 * "place.gsp?a=modify". Server replies go to callback objects created with this activity.
 */
package com.dradevex.cims;

import app.dispatch.ActionHandler;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.activity.result.contract.ActivityResultContracts;

import com.huawei.hms.hmsscankit.ScanKitActivity;

import util.StringUtils;

import app.handler.MessageCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import app.ui2.PickerDialog;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.AppUtils;
import app.ui2.CommonUtils;
import app.ui2.ClickListener;
import app.ui2.BaseActivity;
import app.ui2.ImagePickContract;
import app.ui2.ShopCallback;
import app.ui2.ImageListDialog;
import app.ui2.ImageUploadDialog;
import app.ui2.ShopScanCallbacks;
import app.ui2.ShopAddressCallbacks;
import app.ui2.ShopUpdateCallback;
import app.ui2.ExtendField;
import app.ui2.ShopMenuHandler;
import app.ui2.TextRecognitionTransactor;
import app.ui2.AddAddressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionUtil;

public class ActivityShop extends BaseActivity implements View.OnClickListener {
    /**
     * Views for live camera text recognition. They are looked up once, on the first menuScan
     * click, and stay null until then; stopScan checks scanView for null for this reason.
     */
    public SurfaceView4Scaner scanView;
    public TextView scanNameView;
    public TextView scanManagerView;
    public TextView scanUsccView;

    /**
     * Created on the first btnMainMenu click and reused afterwards; every menu-item case dismisses
     * it before acting.
     */
    public MenuPopup mainMenu;
    public View scanButton;
    public TextView communityView;
    public TextView groupLabel;
    public SpinnerEx groupSpinner;
    /**
     * Options for groupSpinner. onCreate reads them from AppUtils.optionListMap before calling
     * bindFormViews, which hands them to setupFromList, so that order must be kept.
     */
    public ArrayList groupOptions;
    public TextView buildingLabel;
    public AddressEditView buildingView;
    public TextView unitLabel;
    public SpinnerEx unitSpinner;
    /**
     * Backing list handed to unitSpinner in bindFormViews; it starts empty here.
     */
    public final ArrayList unitOptions = new ArrayList();
    public TextView ownerLabel;
    public EditTextEx ownerEdit;
    public TextView nameLabel;
    public EditTextEx nameEdit;
    public TextView shortNameLabel;
    public EditTextEx shortNameEdit;
    public TextView shopClassLabel;
    public SpinnerEx shopClassSpinner;
    public TextView usccLabel;
    public UsccEditView usccView;
    public TextView employeeLabel;
    public EditTextEx employeeEdit;
    public TextView managerLabel;
    public EditTextEx managerEdit;
    public TextView phoneLabel;
    public EditTextEx phoneEdit;
    public TextView functionLabel;
    public OptionSelect functionSelect;
    public TextView licenseLabel;
    public SpinnerEx licenseSpinner;
    public TextView areaLabel;
    public EditTextEx areaEdit;
    public CheckBox keyCheckBox;
    public TextView troubleLabel;
    public EditTextEx troubleEdit;
    public TextView remarkLabel;
    public EditTextEx remarkEdit;
    public TextView enterLabel;
    public DateEditTextEx enterEdit;
    public TextView leaveLabel;
    public DateEditTextEx leaveEdit;
    public View cancelButton;
    public View saveButton;

    public View queryHousePanel;
    public View queryHouseLoading;
    public View queryHouseEmpty;
    public TextView queryHouseResult;
    public View queryHouseContent;
    public TableLayout queryHouseTable;

    /**
     * Starts false and becomes true the first time setEditMode(false) opens the editors; nothing
     * in this class sets it back to false.
     */
    public boolean editMode = false;
    /**
     * Copied from shopInfo "id" in onCreate before bindFormViews. bindFormViews shows the
     * add-address button only when it is above zero.
     */
    public int shopId = 0;
    public LayoutInflater inflater;
    /**
     * Set only when the action bar's custom view exists, from the same permission bit that
     * showAddressList checks. It is passed to ActivityEmployee as the "power" extra.
     */
    public boolean hasPower = false;
    public View houseButton;
    public View queryHouseButton;
    public View queryManagerButton;
    /**
     * Holds the same object as AppUtils.settingsJson, not a copy, so every put made on save or
     * btnOK changes the shared settings object as well.
     */
    public final JSONObject shopInfo = AppUtils.settingsJson;
    /**
     * Address JSON taken from the tag of the last addrUp or addrDel button clicked. The btn2
     * confirm handler reads its "id" for the request it sends.
     */
    public JSONObject selectedAddress;
    /**
     * Entries are JSONObjects with building, unit, owner and hid keys, drawn by showAddressList.
     */
    public final ArrayList addressList = new ArrayList();
    /**
     * Created on the first menuScan click with MessageCallback code 4 and kept for later scans.
     */
    public Handler scanHandler;
    public Intent launchIntent;

    /**
     * Started by btnScan for ScanKitActivity; the result is passed to a ShopScanCallbacks bound to
     * this activity.
     */
    public final ActivityResultLauncher scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShopScanCallbacks(this));
    /**
     * searchUnit returns without a request when its argument equals this value.
     */
    public String lastQuery;

    /**
     * Rebuilds the R.id.addrs container with one inflated row per entry of addressList. Each
     * button carries its address JSON as its tag, and onClick reads that tag to find the address.
     * A JSONException from a missing key stops the rebuild part way and goes to the caller.
     */
    public static void showAddressList(ActivityShop shop) throws JSONException {
        LayoutInflater layoutInflater = shop.getLayoutInflater();
        ViewGroup group = (LinearLayout) shop.findViewById(R.id.addrs);
        ArrayList addressList = shop.addressList;
        int size = addressList.size();
        // Same permission bit that onCreate uses for hasPower. Without it the up and delete
        // buttons are hidden on every row.
        boolean canEdit = AppUtils.hasPermission(1073758208L);
        // Clearing first lets this be called again after the list changes without doubling the
        // rows.
        group.removeAllViews();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                JSONObject address = (JSONObject) addressList.get(i);
                View row = layoutInflater.inflate(R.layout.list_item_address_shop, null);
                // Even rows get the striped background: rows 0, 2 and 4 are striped, rows 1 and 3
                // keep the default.
                if (i % 2 == 0) {
                    row.setBackgroundResource(R.drawable.bg_row_striped);
                }
                ((TextView) row.findViewById(R.id.building)).setText(address.getString("building"));
                ((TextView) row.findViewById(R.id.unit)).setText(address.getString("unit"));
                ((TextView) row.findViewById(R.id.owner)).setText(address.getString("owner"));
                TextView btnUp = (TextView) row.findViewById(R.id.addrUp);
                if (canEdit) {
                    // The tag is set together with the listener because onClick casts getTag() to
                    // JSONObject for addrUp.
                    btnUp.setTag(address);
                    btnUp.setOnClickListener(shop);
                } else {
                    btnUp.setVisibility(View.GONE);
                }
                TextView btnDel = (TextView) row.findViewById(R.id.addrDel);
                if (canEdit) {
                    btnDel.setTag(address);
                    btnDel.setOnClickListener(shop);
                } else {
                    btnDel.setVisibility(View.GONE);
                }
                ImageView btnHouse = (ImageView) row.findViewById(R.id.btnHouse);
                // An address with no linked house (hid 0 or less) keeps its house icon but
                // disables it. getInt throws if "hid" is absent.
                if (address.getInt("hid") > 0) {
                    btnHouse.setOnClickListener(shop);
                    btnHouse.setTag(address);
                } else {
                    btnHouse.setEnabled(false);
                }
                group.addView(row);
            }
        }
    }

    /**
     * Builds the screen only when a session user id is set. Otherwise no content view is set and
     * the activity stays empty.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_shop);
            CommonUtils.getInstance().addOverlay(this);

            // Kept in a field and read below for the "add" and "unit" extras.
            launchIntent = getIntent();

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {

                final View customView = StringUtils.setCustomView(actionBar, 0.0F, false, R.layout.action_bar_with_btn);
                if (customView != null) {
                    ((TextView) customView.findViewById(R.id.title)).setText(R.string.titleShop);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, ((TextView) customView.findViewById(R.id.subTitle)));

                    customView.findViewById(R.id.btnBack).setOnClickListener(this);

                    // Evaluated only inside this branch, so without an action bar custom view
                    // hasPower stays false.
                    hasPower = AppUtils.hasPermission(1073758208L);
                    ImageView btnMainMenu = customView.findViewById(R.id.btnMainMenu);
                    btnMainMenu.setOnClickListener(this);
                }
            }

            getResources();
            // Must run before bindFormViews, which passes groupOptions to groupSpinner.
            groupOptions = (ArrayList) AppUtils.optionListMap.get("group");

            try {
                // shopId is needed before bindFormViews because it decides whether the add-address
                // button appears.
                this.shopId = shopInfo.getInt("id");
                bindFormViews();

                // Extra fields come from the server's "place" array. An empty array clears
                // placeArray and hides the section. A non-empty array uses the shop's "extend"
                // object and draws the section only when that object exists. With no "place"
                // config the section is hidden.
                JSONObject config = AppUtils.serverConfig.extendFields;
                if (config != null && config.has("place")) {
                    placeArray = AppUtils.serverConfig.extendFields.getJSONArray("place");
                    if (placeArray.length() == 0) {
                        placeArray = null;
                        // placeArray is null at this point, so showExtendInfo only hides the
                        // R.id.extendInfo section.
                        showExtendInfo();
                    } else {
                        if (shopInfo.has("extend")) {
                            extendObject = shopInfo.getJSONObject("extend");
                        }
                        if (extendObject != null)
                            showExtendInfo();
                    }
                } else
                    showExtendInfo();

            } catch (JSONException je) {
                je.printStackTrace();
            }

            // The "add" extra opens the form with editors showing and no address request.
            if (launchIntent.getBooleanExtra("add", false)) {
                setEditMode(false);
                if (buildingView.length() > 0 || unitSpinner.length() > 0) {
                    String building = buildingView.getText().toString();
                    String unit = unitSpinner.getText().toString();
                }
                // When the caller also sets the "unit" extra, focus goes straight to the owner
                // editor.
                if (launchIntent.getBooleanExtra("unit", false)) {
                    ownerEdit.requestFocus();
                }
            } else {
                // Without "add" the record opens read-only. The address list is then requested for
                // this shop id, and the reply goes to ShopScanCallbacks.
                setEditMode(true);

                JSONObject postData = new JSONObject();
                try {
                    postData.put("sid", shopId);
                    AppUtils.showProgress(currentActivity);

                    new JsonRequestTask("place.gsp?a=addr", postData.toString(), new ShopScanCallbacks(this)).execute();
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }

    /**
     * For each field, looks up a read-only label and an editor, then fills both from the same
     * shopInfo key when present. A missing key leaves both empty. Also wires the click listeners
     * and hides the house-query panel. Any key of the wrong JSON type throws out of the method and
     * leaves the remaining views unbound.
     */
    public final void bindFormViews() throws JSONException {
        TextView btnAdd = (TextView) findViewById(R.id.addrAdd);
        // Addresses can only be added to a shop that already has an id, so the add button is
        // hidden when shopId is 0.
        if (shopId > 0)
            btnAdd.setOnClickListener(this);
        else
            btnAdd.setVisibility(View.GONE);

        communityView = findViewById(R.id.community);
        JSONObject shopInfo = this.shopInfo;
        if (shopInfo.has("cid")) {
            communityView.setText(AppUtils.communityName(shopInfo.getInt("cid")));
        }

        ((TextView) findViewById(R.id.labGroup)).setText(AppUtils.residentGroupLabel);
        groupLabel = (TextView) findViewById(R.id.groupTxt);

        groupSpinner = findViewById(R.id.group);
        // The four-argument setup used here and for the unit and class spinners lets the user pick
        // a single option from the list.
        this.groupSpinner.setupFromList(this, groupOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);

        if (shopInfo.has("group")) {
            String group = shopInfo.getString("group");
            groupLabel.setText(group);
            groupSpinner.setSelected(group);
        }

        buildingLabel = (TextView) findViewById(R.id.buildingTxt);
        AddressEditView buildingView = this.buildingView = (AddressEditView) findViewById(R.id.building);
        // Flags on the building editor are set before its text and callback are assigned.
        buildingView.showKeyboard = true;
        buildingView.percentMode = false;
        if (shopInfo.has("building")) {
            String building = shopInfo.getString("building");
            buildingLabel.setText(building);
            buildingView.setText(building);
        }
        // The shared ShopScanCallbacks type also receives building-editor events, besides the
        // address-list reply and ScanKit results.
        buildingView.setCallback(new ShopScanCallbacks(this));
        // The flag is cleared after the initial text is filled in. Save writes "building" back
        // only when this flag is set.
        buildingView.edited = false;


        unitLabel = (TextView) findViewById(R.id.unitTxt);
        unitSpinner = findViewById(R.id.unit);
        unitSpinner.setupFromList(this, unitOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        // Left writable so the user can type a unit that is not in unitOptions. Changes are
        // reported to ShopAddressCallbacks.
        unitSpinner.setReadonly(false);
        unitSpinner.setCallback(new ShopAddressCallbacks(this));

        if (shopInfo.has("unit")) {
            String unit = shopInfo.getString("unit");
            unitLabel.setText(unit);
            unitSpinner.setSelected(unit);
        }

        ownerLabel = findViewById(R.id.ownerTxt);
        ownerEdit = (EditTextEx) findViewById(R.id.owner);
        if (shopInfo.has("owner")) {
            String owner = shopInfo.getString("owner");
            ownerLabel.setText(owner);
            ownerEdit.setText(owner);
        }

        queryHouseButton = findViewById(R.id.btnQueryHouse);
        queryHouseButton.setOnClickListener(this);
        houseButton = findViewById(R.id.btnHouse);
        houseButton.setOnClickListener(this);
        // The tag is the whole shopInfo, so the btnHouse case in onClick reads "hid" from it just
        // as it does for an address row. The button is enabled only when hid is above zero.
        houseButton.setTag(shopInfo);
        if (shopInfo.has("hid")) {
            houseButton.setEnabled(shopInfo.getInt("hid") > 0);
        } else {
            houseButton.setEnabled(false);
        }

        nameLabel = (TextView) findViewById(R.id.nameTxt);
        nameEdit = (EditTextEx) findViewById(R.id.name);
        if (shopInfo.has("name")) {
            String name = shopInfo.getString("name");
            nameLabel.setText(name);
            nameEdit.setText(name);
        }
        shortNameLabel = (TextView) findViewById(R.id.snameTxt);
        shortNameEdit = (EditTextEx) findViewById(R.id.sname);
        if (shopInfo.has("sname")) {
            String sname = shopInfo.getString("sname");
            shortNameLabel.setText(sname);
            shortNameEdit.setText(sname);
        }
        queryManagerButton = findViewById(R.id.btnQueryManager);
        queryManagerButton.setOnClickListener(this);

        shopClassLabel = (TextView) findViewById(R.id.shopClassTxt);
        SpinnerEx spinner = shopClassSpinner = findViewById(R.id.shopClass);
        spinner.setupFromList(this, (ArrayList) AppUtils.optionListMap.get("class"), SpinnerEx.DISPLAY_MODE_SINGLE, false);
        if (shopInfo.has("class")) {
            String shopClass = shopInfo.getString("class");
            shopClassLabel.setText(shopClass);
            spinner.setSelected(shopClass);
        }

        usccLabel = (TextView) findViewById(R.id.usccTxt);
        usccView = (UsccEditView) findViewById(R.id.uscc);
        if (shopInfo.has("uscc")) {
            String uscc = shopInfo.getString("uscc");
            usccLabel.setText(uscc);
            usccView.setText(uscc);
        }
        scanButton = findViewById(R.id.btnScan);
        scanButton.setOnClickListener(this);

        managerLabel = (TextView) findViewById(R.id.managerTxt);
        managerEdit = (EditTextEx) findViewById(R.id.manager);
        if (shopInfo.has("manager")) {
            String manager = shopInfo.getString("manager");
            managerLabel.setText(manager);
            managerEdit.setText(manager);
        }

        phoneLabel = (TextView) findViewById(R.id.phoneTxt);
        phoneEdit = (EditTextEx) findViewById(R.id.phone);
        if (shopInfo.has("phone")) {
            String phone = shopInfo.getString("phone");
            phoneLabel.setText(phone);
            phoneEdit.setText(phone);
        }

        functionLabel = (TextView) findViewById(R.id.functionTxt);
        functionSelect = (OptionSelect) findViewById(R.id.function);
        // activity and options are assigned before setSelected, since the saved "function" value
        // is a JSON object matched against these grouped options.
        Map functionOptions = (Map) AppUtils.groupedOptions.get("function");
        functionSelect.activity = this;
        functionSelect.options = functionOptions;

        if (shopInfo.has("function")) {
            functionSelect.setSelected(shopInfo.getJSONObject("function"));
            functionLabel.setText(functionSelect.getText());
        }

        // 证照类型
        licenseLabel = (TextView) findViewById(R.id.licenseTxt);
        licenseSpinner = (SpinnerEx) findViewById(R.id.license);

        // Unlike the single-choice spinners, license is stored as a JSON array. It is restored
        // with setSelected on the array and saved with getSelectedJson.
        licenseSpinner.setupFromList(this, (ArrayList) AppUtils.optionListMap.get("license"), 100, false);
        if (shopInfo.has("license")) {
            licenseSpinner.setSelected(shopInfo.getJSONArray("license"));
            licenseLabel.setText(licenseSpinner.getText());
        }

        areaLabel = (TextView) findViewById(R.id.areaTxt);
        areaEdit = (EditTextEx) findViewById(R.id.area);
        if (shopInfo.has("area")) {
            String area = shopInfo.getString("area");
            // The label shows the unit, for example "120" becomes "120㎡". The editor keeps the
            // bare number so it is saved back without the suffix.
            areaLabel.setText(area + "㎡");
            areaEdit.setText(area);
        }

        // 员工人数
        employeeLabel = (TextView) findViewById(R.id.employeeTxt);
        employeeEdit = (EditTextEx) findViewById(R.id.employee);
        if (shopInfo.has("employee")) {
            String employee = shopInfo.getString("employee");
            employeeEdit.setText(employee);
            employeeLabel.setText(employee);
        }

        keyCheckBox = (CheckBox) findViewById(R.id.isKey);
        if (shopInfo.has("isKey")) {
            // The checkbox has no label twin. It is toggled only through setEnabled in
            // setEditMode.
            keyCheckBox.setChecked(shopInfo.getBoolean("isKey"));
        }


        troubleLabel = (TextView) findViewById(R.id.troubleTxt);
        troubleEdit = (EditTextEx) findViewById(R.id.trouble);
        if (shopInfo.has("trouble")) {
            String trouble = shopInfo.getString("trouble");
            troubleLabel.setText(trouble);
            troubleEdit.setText(trouble);
        }
        remarkLabel = (TextView) findViewById(R.id.remarkTxt);
        remarkEdit = (EditTextEx) findViewById(R.id.remark);
        if (shopInfo.has("remark")) {
            String remark = shopInfo.getString("remark");
            remarkLabel.setText(remark);
            remarkEdit.setText(remark);
        }
        enterLabel = (TextView) findViewById(R.id.enterTxt);
        enterEdit = (DateEditTextEx) findViewById(R.id.enter);
        if (shopInfo.has("enter")) {
            String enter = shopInfo.getString("enter");
            enterLabel.setText(enter);
            enterEdit.setText(enter);
        }
        leaveLabel = (TextView) findViewById(R.id.leaveTxt);
        leaveEdit = (DateEditTextEx) findViewById(R.id.leave);
        if (shopInfo.has("leave")) {
            String leave = shopInfo.getString("leave");
            leaveLabel.setText(leave);
            leaveEdit.setText(leave);
        }

        TextView oper = (TextView) findViewById(R.id.oper);
        if (shopInfo.has("oper")) {
            oper.setText(shopInfo.getString("oper"));
        }
        TextView opTime = (TextView) findViewById(R.id.opTime);
        if (shopInfo.has("opTimer")) {
            // opTimer is stored in seconds and multiplied by 1000 for milliseconds: for example
            // 1700000000 becomes 1700000000000 before formatting.
            opTime.setText(AppUtils.formatDateTime(1000L * shopInfo.getLong("opTimer")));
        }

        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        // inflater is assigned here and showExtendInfo uses it, so the extend form may only be
        // built after this method has run.
        inflater = getLayoutInflater();
        queryHousePanel = findViewById(R.id.queryHousePanel);
        findViewById(R.id.queryHouseClose).setOnClickListener(this);
        queryHouseLoading = findViewById(R.id.queryHouseing);
        queryHouseEmpty = findViewById(R.id.queryHouseNono);
        queryHouseResult = (TextView) findViewById(R.id.queryHouseResult);
        queryHouseContent = findViewById(R.id.queryHouseView);
        queryHouseTable = (TableLayout) findViewById(R.id.queryHouseList);
        // The house-query panel starts hidden and is shown only by btnQueryHouse.
        queryHousePanel.setVisibility(View.GONE);
    }

    // 检测用户编辑的状态
    public final boolean validateAndCollect() throws JSONException {
        boolean collector = false;
        if (placeArray != null && this.extendObject != null) {
            ArrayList fieldList = this.extendFields;
            int count = fieldList.size();
            for (int i = 0; i < count; i++) {
                ExtendField field = (ExtendField) fieldList.get(i);
                // A field uses one of three editors, tested in this order: edit text, spinner,
                // ID-card view. The first non-null one decides which emptiness rule applies.
                if (field.required) {
                    EditTextEx text = field.editText;
                    if (text != null) {
                        if (text.length() == 0) {
                            AppUtils.shakeWithMessage(this, field.editText, this.getString(R.string.please_input, new Object[]{field.label}));
                            return false;
                        }
                    } else {
                        SpinnerEx spinner = field.spinner;
                        if (spinner != null) {
                            if (spinner.length() == 0) {
                                AppUtils.shakeWithMessage(this, field.spinner, this.getString(R.string.please_select, new Object[]{field.label}));
                                return false;
                            }
                        } else {
                            IDCardEditView idView = field.idCardView;
                            if (idView != null) {
                                // validate returns a message, and an empty string means the ID
                                // number is valid. Any other text is shown on the view and stops
                                // the save.
                                String idn = idView.validate();
                                if (idn.length() > 0) {
                                    AppUtils.shakeWithMessage(this, field.idCardView, idn);
                                    return false;
                                }
                            }
                        }
                    }
                }

                EditTextEx text = field.editText;
                // Edit-text fields are written only when the user changed them. Other values
                // already in extendObject stay as they were.
                if (text != null) {
                    if (text.edited) {
                        // An empty number field is stored as 0. Otherwise the text must parse as a
                        // long, for example "42" becomes 42L; other text is shaken and stops the save.
                        if (field.type.equals("number")) {
                            if (field.editText.length() > 0) {
                                Long number = AppUtils.parseNumberField(this, field.editText, field.label);
                                if (number == null)
                                    return false;
                                extendObject.put(field.key, number);
                            } else
                                extendObject.put(field.key, 0);
                        } else
                            extendObject.put(field.key, field.editText.getText());
                    }
                } else {
                    IDCardEditView idView = field.idCardView;
                    if (idView != null) {
                        // ID-card values are likewise copied only after an edit.
                        if (idView.edited)
                            extendObject.put(field.key, idView.getText());
                    } else {
                        SpinnerEx spinner = field.spinner;
                        // A spinner is copied only when its ready flag is set. Fields of type
                        // "multiple" store the JSON selection, and all others store the displayed
                        // text.
                        if (spinner != null && spinner.ready) {
                            if (field.type.equals("multiple")) {
                                extendObject.put(field.key, field.spinner.getSelectedJson());
                            } else
                                extendObject.put(field.key, field.spinner.getText());
                        }
                    }
                }
            }

            collector = true;
        } else {
            collector = true;
        }


        // true means the form may be saved; the save handler stops on false.
        return collector;
    }

    /**
     * Asks the server for units matching a building name. URLEncoder turns spaces into plus signs,
     * so "A 1" is sent as "a=unit&q=A+1". The reply goes to an ActionHandler that also receives
     * the original query string.
     */
    public final void searchUnit(String str) {
        if (str.equals(lastQuery)) {
            return;
        }
        try {
            String param = "a=unit&q=" + URLEncoder.encode(str, "UTF-8");
            AppUtils.showProgress(this);
            JsonRequestTask request = new JsonRequestTask("json.gsp", param, new ActionHandler(ActivityShop.this, str, 15, false), true);
            request.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both placeArray and extendObject are set in onCreate. showExtendInfo and validateAndCollect
     * work only when both are non-null.
     */
    public JSONArray placeArray;
    public JSONObject extendObject;
    /**
     * Filled by AppUtils.buildEditForm with ExtendField entries, which validateAndCollect and
     * setEditMode later read.
     */
    public final ArrayList extendFields = new ArrayList();

    /**
     * Hides the extra-field section when the config or the shop's values are missing. Otherwise it
     * builds one editor per config entry into R.id.extendInfo, filled from extendObject.
     */
    public final void showExtendInfo() throws JSONException {
        if (placeArray == null || this.extendObject == null) {
            findViewById(R.id.extendInfo).setVisibility(View.GONE);
            return;
        }
        LinearLayout bookmarkView = (LinearLayout) findViewById(R.id.extendInfo);
        // Guards against a layout without the extendInfo container. The hiding branch above does
        // not have this check.
        if (bookmarkView == null)
            return;

        AppUtils.buildEditForm(currentActivity, inflater, bookmarkView, extendFields, placeArray, extendObject
            , this, false);
    }

    /**
     * Safe to call before any scan has started, because scanView stays null until the first
     * menuScan. onPause calls it so the analyzer does not keep running off screen.
     */
    public final void stopScan() {
        if (scanView != null) {
            scanView.stopAnalyzer();
            scanView.setVisibility(View.GONE);
            findViewById(R.id.scanText).setVisibility(View.GONE);
        }
    }

    /**
     * true shows the read-only labels and hides the editors; false shows the editors. The same
     * vSwitch/eSwitch pair is applied to every field so that labels and editors are always
     * opposite.
     */
    public final void setEditMode(boolean editMode) {
        final int vSwitch = editMode ? View.VISIBLE : View.GONE;
        // For example, setEditMode(false) gives vSwitch GONE and eSwitch VISIBLE, so labels
        // disappear and editors appear.
        final int eSwitch = editMode ? View.GONE : View.VISIBLE;

        groupLabel.setVisibility(vSwitch);
        groupSpinner.setVisibility(eSwitch);

        buildingLabel.setVisibility(vSwitch);
        buildingView.setVisibility(eSwitch);

        unitLabel.setVisibility(vSwitch);
        unitSpinner.setVisibility(eSwitch);

        ownerLabel.setVisibility(vSwitch);
        ownerEdit.setVisibility(eSwitch);

        houseButton.setVisibility(vSwitch);
        // The house-detail button belongs to view mode, and the house-query button belongs to
        // editing.
        queryHouseButton.setVisibility(eSwitch);

        // The address list has no editing twin; it is simply hidden while editing.
        findViewById(R.id.addrs).setVisibility(vSwitch);

        nameLabel.setVisibility(vSwitch);
        nameEdit.setVisibility(eSwitch);
        queryManagerButton.setVisibility(eSwitch);

        shortNameLabel.setVisibility(vSwitch);
        shortNameEdit.setVisibility(eSwitch);

        shopClassLabel.setVisibility(vSwitch);
        shopClassSpinner.setVisibility(eSwitch);

        usccLabel.setVisibility(vSwitch);
        usccView.setVisibility(eSwitch);
        scanButton.setVisibility(eSwitch);

        managerLabel.setVisibility(vSwitch);
        managerEdit.setVisibility(eSwitch);

        phoneLabel.setVisibility(vSwitch);
        phoneEdit.setVisibility(eSwitch);

        functionLabel.setVisibility(vSwitch);
        functionSelect.setVisibility(eSwitch);

        licenseLabel.setVisibility(vSwitch);
        licenseSpinner.setVisibility(eSwitch);

        areaLabel.setVisibility(vSwitch);
        areaEdit.setVisibility(eSwitch);

        employeeLabel.setVisibility(vSwitch);
        employeeEdit.setVisibility(eSwitch);
        // The checkbox is visible in both modes and only becomes clickable while editing.
        keyCheckBox.setEnabled(!editMode);

        troubleLabel.setVisibility(vSwitch);
        troubleEdit.setVisibility(eSwitch);

        remarkLabel.setVisibility(vSwitch);
        remarkEdit.setVisibility(eSwitch);

        enterLabel.setVisibility(vSwitch);
        enterEdit.setVisibility(eSwitch);

        leaveLabel.setVisibility(vSwitch);
        leaveEdit.setVisibility(eSwitch);

        saveButton.setVisibility(eSwitch);

        if (editMode) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            this.editMode = true;
            cancelButton.setVisibility(View.VISIBLE);

            // Clears the background of every untagged view in each row of R.id.infos; views that
            // carry a tag keep theirs. Every child of infos is cast to ViewGroup, so the layout
            // must hold only groups there.
            ViewGroup layout = (ViewGroup) findViewById(R.id.infos);
            int layoutCount = layout.getChildCount();
            for (int i = 0; i < layoutCount; i++) {
                ViewGroup group = (ViewGroup) layout.getChildAt(i);
                int groupCount = group.getChildCount();
                for (int j = 0; j < groupCount; j++) {
                    View view = group.getChildAt(j);
                    if (view.getTag() == null)
                        view.setBackgroundResource(0);
                }
            }

            communityView.setBackgroundResource(R.drawable.bg_edit);
            // The USCC editor reports to ShopUpdateCallback, the same type that handles the addrUp
            // reply.
            usccView.setCallback(new ShopUpdateCallback(this));

            // Extra fields have their label/editor visibility switched only in this editing
            // branch, through the same vSwitch and eSwitch values.
            ArrayList fieldList = extendFields;
            int cnt = fieldList.size();
            for (int j = 0; j < cnt; j++) {
                ExtendField field = (ExtendField) fieldList.get(j);
                field.labelView.setVisibility(vSwitch);
                if (field.editText != null) {
                    field.editText.setVisibility(eSwitch);
                }
                if (field.spinner != null) {
                    field.spinner.setVisibility(eSwitch);
                }
                if (field.idCardView != null) {
                    field.idCardView.setVisibility(eSwitch);
                }
            }

            // Strips row backgrounds in the extra-field section, as done above for R.id.infos.
            ViewGroup group = (ViewGroup) findViewById(R.id.extendInfo);
            int groupCount = group.getChildCount();
            for (int i = 0; i < groupCount; i++) {
                View childView = group.getChildAt(i);
                childView.setBackgroundResource(0);
            }

        }
    }

    /**
     * Request codes matched in onRequestPermissionsResult: 4 leads to the camera launcher and 7 to
     * the album launcher.
     */
    private static final int CAMERA_REQUEST = 4;
    private static final int FILE_REQUEST = 7;
    /**
     * The album picker and camera capture both report to ShopCallback, told apart by codes 3 and
     * 4.
     */
    public final ActivityResultLauncher albumLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ShopCallback(this, 3));
    public final ActivityResultLauncher photoLauncher = registerForActivityResult(new ImagePickContract(), new ShopCallback(this, 4));

    /**
     * A null bitmap only shows an invalid-image toast. Otherwise an upload dialog is opened for
     * this shop id.
     */
    public final void uploadImage(Bitmap bitmap) {
        if (bitmap != null) {
            new ImageUploadDialog(currentActivity, shopId, "fid", "place", bitmap, "", 1920, 1080, "", false, false, null);
        } else {
            AppUtils.showToastMessage(this, "无效的图片");
        }
    }


    @Override
    public void onClick(View v) {
        // Repeated clicks on the same view id are dropped by AppUtils.isDuplicateClick before any
        // case runs.
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id))
            return;

        JSONObject postData1;
        JSONObject shopInfo = this.shopInfo;
        int confirmType;

        switch (id) {
            // Opens the editors and then asks for units matching the current building text.
            case R.id.menuEdit:
                mainMenu.dismiss();
                setEditMode(false);
                searchUnit(buildingView.getText().toString());
                break;
            case R.id.menuImage:
                mainMenu.dismiss();
                new ImageListDialog(shopId, "place", this);
                break;
            case R.id.menuUploadImage:
                mainMenu.dismiss();
                AppUtils.showDualButtonAlert(this, R.string.alert_title_prompt, R.string.selectSourceType
                        , R.string.camera, R.string.album, 0, new ClickListener(23, this));
                break;
            case R.id.menuEmployee:
                mainMenu.dismiss();
                try {
                    Intent intent = new Intent(this, ActivityEmployee.class);
                    intent.putExtra("id", shopId);
                    intent.putExtra("name", shopInfo.getString("name"));
                    intent.putExtra("power", hasPower);
                    startActivity(intent);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                break;
            case R.id.menuLog:
                mainMenu.dismiss();
                new PickerDialog(shopId, "place_", this);
                break;
            // The scan views and handler are created only once, but a new
            // TextRecognitionTransactor is made and started on every menuScan click.
            case R.id.menuScan: {
                mainMenu.dismiss();
                View scanLayout = findViewById(R.id.scanText);
                scanLayout.findViewById(R.id.btnStopScan).setOnClickListener(this);
                scanLayout.setVisibility(View.VISIBLE);
                if (scanView == null) {
                    scanView = (SurfaceView4Scaner) scanLayout.findViewById(R.id.surface_view);
                    scanNameView = scanLayout.findViewById(R.id.scanName);
                    scanManagerView = scanLayout.findViewById(R.id.scanManager);
                    scanUsccView = scanLayout.findViewById(R.id.scanUscc);
                    scanNameView.setText("");
                    scanManagerView.setText("");
                    scanUsccView.setText("");
                }
                if (scanHandler == null) {
                    scanHandler = new Handler(new MessageCallback(4, this));
                }

                TextRecognitionTransactor ocrAnalyzer = new TextRecognitionTransactor(this);
                this.scanView.startAnalyzer(this, ocrAnalyzer);

                scanView.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.btnStopScan:
                stopScan();
                break;
            case R.id.btnQueryHouse:
                // The building must be filled first. The panel then opens in its loading state,
                // with the empty, result and content parts hidden until ShopCallback code 0
                // handles the reply.
                if (buildingView.length() == 0) {
                    AppUtils.shakeWithMessage(this, buildingView, this.getString(R.string.please_select, new Object[]{buildingView.getHint()}));
                } else {
                    queryHouseLoading.setVisibility(View.VISIBLE);
                    queryHousePanel.setVisibility(View.VISIBLE);
                    queryHouseEmpty.setVisibility(View.GONE);
                    queryHouseResult.setVisibility(View.GONE);
                    queryHouseContent.setVisibility(View.GONE);

                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("building", buildingView.getText());
                        postData.put("unit", unitSpinner.getText());
                        AppUtils.showProgress(this);
                        new JsonRequestTask("house.gsp?a=owner", postData.toString(), new ShopCallback(this, 0)).execute();

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

                break;
            case R.id.btnQueryManager:
                // Searches managers by the current shop name. The reply goes to ShopCallback code
                // 2, and an empty name only shakes the editor.
                if (nameEdit.length() > 0) {
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("search", nameEdit.getText().toString());
                        AppUtils.showProgress(this);
                        new JsonRequestTask("place.gsp?a=manager", postData.toString(), new ShopCallback(this, 2)).execute();

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else {
                    AppUtils.shakeWithResMessage(this, nameEdit, 0);
                }
                break;
            case R.id.queryHouseClose:
                queryHousePanel.setVisibility(View.GONE);
                break;
            case R.id.addrAdd:
                // The dialog gets the read-only label texts for name and building, not the editor
                // contents.
                new AddAddressDialog(currentActivity, this.shopId, nameLabel.getText().toString()
                        , buildingLabel.getText().toString()
                        , new ShopAddressCallbacks(this));
                break;
            case R.id.btnHouse:
                try {
                    // The tag is either shopInfo or an address row, and both hold "hid". For
                    // example, hid 57 gives the body {"id":57}, which goes to ShopCallback code 1.
                    String param = String.format(Locale.CHINA, "{\"id\":%d}", new Object[]{((JSONObject) v.getTag()).getInt("hid")});
                    AppUtils.showProgress(this);
                    new JsonRequestTask("house.gsp?a=load", param, new ShopCallback(this, 1)).execute();

                } catch (JSONException je) {
                    je.printStackTrace();
                }
                break;
            // The confirm text names the selected address and the building and unit currently in
            // the editors. Confirm type 6 is what the btn2 case later matches to send addrUp.
            case R.id.addrUp: {
                selectedAddress = (JSONObject) v.getTag();
                try {
                    Object[] args = new Object[4];
                    args[0] = selectedAddress.getString("building");
                    args[1] = selectedAddress.getString("unit");
                    args[2] = buildingView.getText();
                    args[3] = unitSpinner.getText();
                    Resources resources = getResources();
                    String message = resources.getString(R.string.confirm_up_addr, args);

                    AppUtils.showDualButtonMixed(this, R.string.confirm_title, message
                            , R.string.alert_btn_cancel, R.string.alert_btn_ok, 6, this);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                break;
            }
            // Same as addrUp, but confirm type 5 leads to addrDel.
            case R.id.addrDel:
                selectedAddress = (JSONObject) v.getTag();
                try {
                    Object[] args = new Object[2];
                    args[0] = selectedAddress.getString("building");
                    args[1] = selectedAddress.getString("unit");
                    Resources resources = getResources();
                    String message = resources.getString(R.string.confirm_delete_addr, args);

                    AppUtils.showDualButtonMixed(this, R.string.confirm_title, message
                            , R.string.alert_btn_cancel, R.string.alert_btn_ok, 5, this);

                } catch (JSONException je) {
                    je.printStackTrace();
                }
                break;
            case R.id.btnScan: {
                Intent intent = new Intent(this, ScanKitActivity.class);
                this.scanLauncher.launch(intent);
                break;
            }
            case R.id.btnBack:
            case R.id.btnCancel:
                finish();
                break;
            // The tag holds the full house record chosen in the query panel. Its id is written
            // into shopInfo "hid" right away. groupSpinner.ready is set so that save also writes
            // the filled-in group.
            case R.id.btnOK:
                // 完整的地址数据
                JSONObject addressInfo = (JSONObject) v.getTag();
                try {
                    shopInfo.put("hid", addressInfo.getInt("id"));
                    houseButton.setEnabled(true);
                    groupSpinner.setSelected(addressInfo.getString("group"));
                    groupSpinner.ready = true;
                    ownerEdit.setText(addressInfo.getString("owner"));
                } catch (JSONException je) {
                    je.printStackTrace();
                    AppUtils.showToastRes(rootActivity, R.string.jsonError);
                }
                queryHousePanel.setVisibility(View.GONE);
                break;

            // The checks run in order and each stops at the first failure: the group auto-fill,
            // then name, class, building, manager, USCC, and enter date. usccView.validate signals
            // success with null, while the ID-card check in validateAndCollect uses an empty
            // string.
            case R.id.btnSave:
                if (AppUtils.autoFillGroup(this.groupSpinner, this.buildingView)) {
                    AppUtils.showToastMessage(rootActivity, this.getString(R.string.groupError, new Object[]{AppUtils.residentGroupLabel}));
                } else {
                    if (nameEdit.length() == 0) {
                        AppUtils.shakeWithResMessage(this, nameEdit, R.string.namePrompt);
                    } else if (shopClassSpinner.length() == 0) {
                        AppUtils.shakeWithMessage(this, shopClassSpinner, this.getString(R.string.please_input, new Object[]{shopClassSpinner.getHint()}));
                    } else if (buildingView.length() == 0) {
                        AppUtils.shakeWithMessage(this, buildingView, this.getString(R.string.please_input, new Object[]{buildingView.getHint()}));
                    } else if (managerEdit.length() == 0) {
                        AppUtils.shakeWithMessage(this, managerEdit, this.getString(R.string.please_input, new Object[]{managerEdit.getHint()}));
                    } else {
                        String msg = usccView.validate();
                        if (msg != null)
                            AppUtils.shakeWithMessage(this, usccView, msg);
                        else {
                            if (enterEdit.length() == 0) {
                                AppUtils.shakeWithMessage(this, enterEdit, this.getString(R.string.please_input, new Object[]{enterEdit.getHint()}));
                            } else {
                                try {
                                    // When the "sh" module is on, phone, function, area, license
                                    // and employee count are required too. A break inside this try
                                    // leaves the whole switch, so no request is sent.
                                    if (AppUtils.serverConfig.modules.contains("sh")) {
                                        if (phoneEdit.length() == 0) {
                                            AppUtils.shakeWithMessage(this, phoneEdit, this.getString(R.string.please_input, new Object[]{phoneEdit.getHint()}));
                                            break;
                                        } else if (functionSelect.length() == 0) {
                                            AppUtils.shakeWithMessage(this, functionSelect, this.getString(R.string.please_input, new Object[]{functionSelect.getHint()}));
                                            break;
                                        } else if (areaEdit.length() == 0) {
                                            AppUtils.shakeWithMessage(this, areaEdit, this.getString(R.string.please_input, new Object[]{areaEdit.getHint()}));
                                            break;
                                        } else if (licenseSpinner.length() == 0) {
                                            AppUtils.shakeWithMessage(this, licenseSpinner, this.getString(R.string.please_input, new Object[]{licenseSpinner.getHint()}));
                                            break;
                                        } else if (employeeEdit.length() == 0) {
                                            AppUtils.shakeWithMessage(this, employeeEdit, this.getString(R.string.please_input, new Object[]{employeeEdit.getHint()}));
                                            break;
                                        }
                                    }

                                    if (!validateAndCollect())
                                        break;
                                    // Only fields whose edited, ready or pending flag is set are
                                    // copied, so untouched fields keep their loaded values in
                                    // shopInfo. isKey, lat and lng are written on every save.
                                    if (this.groupSpinner.ready) {
                                        shopInfo.put("group", this.groupSpinner.getText().toString());
                                    }
                                    if (this.buildingView.edited) {
                                        shopInfo.put("building", this.buildingView.getText());
                                    }
                                    if (this.unitSpinner.ready) {
                                        shopInfo.put("unit", this.unitSpinner.getText());
                                    }
                                    if (this.ownerEdit.edited) {
                                        shopInfo.put("owner", this.ownerEdit.getText());
                                    }
                                    if (this.nameEdit.edited) {
                                        shopInfo.put("name", this.nameEdit.getText());
                                    }
                                    if (this.shortNameEdit.edited) {
                                        shopInfo.put("sname", this.shortNameEdit.getText());
                                    }
                                    if (this.shopClassSpinner.ready) {
                                        shopInfo.put("class", this.shopClassSpinner.getText());
                                    }
                                    if (this.usccView.edited) {
                                        shopInfo.put("uscc", this.usccView.getText());
                                    }
                                    if (this.managerEdit.edited) {
                                        shopInfo.put("manager", this.managerEdit.getText());
                                    }
                                    if (this.phoneEdit.edited) {
                                        shopInfo.put("phone", this.phoneEdit.getText());
                                    }
                                    if (this.functionSelect.pending) {
                                        shopInfo.put("function", this.functionSelect.getSelected());
                                    }
                                    if (this.licenseSpinner.ready) {
                                        shopInfo.put("license", this.licenseSpinner.getSelectedJson());
                                    }
                                    if (this.areaEdit.edited) {
                                        shopInfo.put("area", this.areaEdit.getText());
                                    }
                                    if (this.employeeEdit.edited) {
                                        shopInfo.put("employee", this.employeeEdit.getText());
                                    }
                                    shopInfo.put("isKey", this.keyCheckBox.isChecked());
                                    if (this.troubleEdit.edited) {
                                        shopInfo.put("trouble", this.troubleEdit.getText());
                                    }
                                    if (this.remarkEdit.edited) {
                                        shopInfo.put("remark", this.remarkEdit.getText());
                                    }
                                    if (this.enterEdit.edited) {
                                        shopInfo.put("enter", this.enterEdit.getText());
                                    }
                                    if (this.leaveEdit.edited) {
                                        shopInfo.put("leave", this.leaveEdit.getText());
                                    }
                                    // The last known coordinates from AppUtils are sent with every
                                    // save.
                                    shopInfo.put("lat", AppUtils.lastLatitude);
                                    shopInfo.put("lng", AppUtils.lastLongitude);
                                    Log.d("提交", shopInfo.toString());
                                    AppUtils.showProgress(this);
                                    // The whole shared shopInfo object, extra fields included only
                                    // through its existing "extend" entry, is posted, and the
                                    // reply goes to ShopAddressCallbacks.
                                    new JsonRequestTask("place.gsp?a=modify", shopInfo.toString(), new ShopAddressCallbacks(this)).execute();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
                break;
            // btn1 is the cancel button of the dual-button dialogs and only closes the top dialog.
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                break;
            case R.id.btn2:
                AppUtils.dismissTopDialog();
                // The confirm button's tag must be an Integer: 5 deletes and 6 updates the address
                // in selectedAddress. Any other value only closes the dialog.
                confirmType = (int) v.getTag();
                switch (confirmType) {
                    case 5:
                        postData1 = new JSONObject();
                        try {
                            postData1.put("id", this.selectedAddress.getInt("id"));
                            postData1.put("sid", shopId);
                            AppUtils.showProgress(this.currentActivity);

                            // The delete reply goes to ShopMenuHandler, the same type that
                            // receives main-menu events.
                            new JsonRequestTask("place.gsp?a=addrDel", postData1.toString(), new ShopMenuHandler(this)).execute();
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        break;
                    case 6:
                        postData1 = new JSONObject();
                        try {
                            postData1.put("id", this.selectedAddress.getInt("id"));
                            postData1.put("sid", shopId);
                            AppUtils.showProgress(this.currentActivity);

                            new JsonRequestTask("place.gsp?a=addrUp", postData1.toString(), new ShopUpdateCallback(this)).execute();
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        break;
                }
                break;
            // The popup is created on first use and shown anchored to the menu button.
            case R.id.btnMainMenu:
                if (mainMenu == null) {
                    mainMenu = new MenuPopup();
                    mainMenu.init(this, R.layout.pop_menu_shop, false, new ShopMenuHandler(this));
                }
                mainMenu.show(v, false, 0, 0, 2, 2);
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the top dialog first, then launches the picker matching the request code, and
        // only when the permissions were granted.
        AppUtils.dismissTopDialog();

        if (requestCode == CAMERA_REQUEST) {
            if (PermissionUtil.checkGranted(currentActivity, permissions, grantResults)) {
                this.photoLauncher.launch("image/*");
            }
        } else if (requestCode == FILE_REQUEST) {
            if (PermissionUtil.checkGranted(currentActivity, permissions, grantResults)) {
                this.albumLauncher.launch("image/*");
            }
        }
    }

    /**
     * Stops any running scan when the activity leaves the foreground.
     */
    @Override
    public final void onPause() {
        super.onPause();
        stopScan();
    }
}
