/*
 * Shows one lease record in read-only text views, lets the user switch to editable widgets, and
 * sends the edited record to the server. onCreate checks the session, builds the action bar and
 * loads the group list and lease types. It then calls bindViews to copy each houseInfo key into
 * both a text view and its edit widget, and builds the optional extended form from the server
 * config. onClick handles every button. Save validates the fixed fields, runs collectForm for the
 * extended ones, writes changed values back into houseInfo and posts it. The house query fills a
 * result panel, and picking a result copies that house into the form.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import app.callback.ResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import app.ui2.PickerDialog;
import app.ui2.JsonRequestTask;
import app.ui2.CallbackDispatcher;
import app.ui2.MenuPopup;
import app.ui2.AppUtils;
import app.ui2.ServerConfig;
import app.ui2.CommonUtils;
import app.ui2.BaseActivity;
import app.ui2.ExtendField;
import app.ui2.LeaseResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ActionHandler;
import app.core.CallbackRouter;
import app.core.MultiCallback;

/**
 * Each lease field has a read-only TextView twin and an edit widget, and setEditMode chooses which
 * member of each pair is visible.
 */
public class ActivityLease extends BaseActivity implements View.OnClickListener {

	public TextView communityTxt;
	public TextView groupTxt;
	public TextView buildingTxt;
	public TextView unitTxt;
	public TextView ownerTxt;
	public TextView lessorTxt;
	public TextView lesseeTxt;
	public TextView phoneTxt;
	public TextView termTxt;
	public TextView typeTxt;
	public TextView functionTxt;
	public TextView caseTxt;
	public TextView remarkTxt;

	public EditTextEx lessorEdit;
	public EditTextEx phoneEdit;
	public EditTextEx ownerEdit;
	public EditTextEx lesseeEdit;
	public EditTextEx remarkEdit;
	public DateEditTextEx termEdit;
	public AddressEditView buildingView;
	public SpinnerEx groupSpinner;
	public SpinnerEx typeSpinner;
	public SpinnerEx caseSpinner;
	public SpinnerEx unitSpinner;
	public OptionSelect functionSelect;
	public CheckBox protocolCheck;
	public CheckBox localCheck;
	/**
	 * This is the same JSONObject as AppUtils.settingsJson. It is both the source of the displayed
	 * values and the payload that save posts, so values written on save stay visible through
	 * AppUtils.settingsJson.
	 */
	public final JSONObject houseInfo = AppUtils.settingsJson;

	/**
	 * Becomes true the first time setEditMode(false) runs; this class never sets it back to false.
	 */
	public boolean editing = false;
	public final boolean canEdit = AppUtils.cTypeFilter < 100
			&& AppUtils.hasPermission(8192L);

	/**
	 * Stays 0 unless houseInfo has an "id" key, and is the id handed to PickerDialog by the log
	 * menu.
	 */
	public int leaseId = 0;
	/**
	 * Extended field definitions from the server config "lease" entry; collectForm and
	 * showExtendInfo act only when both this and extendObject are non-null.
	 */
	public JSONArray leaseArray;
	/**
	 * The same object as houseInfo's "extend" entry, so collectForm's puts land directly inside
	 * the posted payload.
	 */
	public JSONObject extendObject;
	public ArrayList groupList;
	public String[] leaseTypes;

	public MenuPopup mainMenu;
	public static final int DEFAULT_VALUE = 0;

	public Intent intent;

	/**
	 * Starts empty and is handed to unitSpinner in bindViews.
	 */
	public final ArrayList<String> unitList = new ArrayList<String>();
	/**
	 * Handed to AppUtils.buildEditForm; setEditMode and collectForm then walk its entries.
	 */
	public final ArrayList<ExtendField> extendFields = new ArrayList<ExtendField>();

	public LayoutInflater layoutInflater;
	public View queryHousePanel; // 查询房产信息
	public View queryHouseView;
	public View queryHouseNone;
	public TextView queryHouseResult;
	public TableLayout queryHouseList;
	public View queryHouseLoading;
	public View queryHouseButton;
	public View houseButton;
	public View cancelButton;
	public View saveButton;

	/**
	 * searchUnitOwner skips its request when the building text equals this value; while it is
	 * null, every call sends a request.
	 */
	public String lastUnitQuery;

	/**
	 * Finds every view and copies each present houseInfo key into both the text twin and the edit
	 * widget, so both modes start with the same value. Keys that are absent leave the widgets at
	 * their layout defaults. A key whose value has the wrong type makes a getter throw
	 * JSONException and stops binding there. groupList and leaseTypes must already be set, because
	 * spinners are built from them.
	 */
	public final void bindViews() throws JSONException {
		ArrayList<String> entryArray = new ArrayList<String>();

		communityTxt = (TextView) findViewById(R.id.community);
		if (houseInfo.has("cid")) {
			communityTxt.setText(AppUtils.communityName(houseInfo.getInt("cid")));
		}

		TextView labGroup = (TextView) findViewById(R.id.labGroup);
		labGroup.setText(AppUtils.residentGroupLabel);
		groupTxt = (TextView) findViewById(R.id.groupTxt);
		groupSpinner = (SpinnerEx) findViewById(R.id.group);
		groupSpinner.setupFromList(this, groupList, SpinnerEx.DISPLAY_MODE_SINGLE, false);

		if (houseInfo.has("group")) {
			String housgGroup = houseInfo.getString("group");
			groupTxt.setText(housgGroup);
			groupSpinner.setSelected(housgGroup);
		}

		buildingTxt = (TextView) findViewById(R.id.buildingTxt);
		buildingView = (AddressEditView) findViewById(R.id.building);
		buildingView.showKeyboard = true;
		buildingView.percentMode = false;
		if (houseInfo.has("building")) {
			String dst = houseInfo.getString("building");
			buildingTxt.setText(dst);
			buildingView.setText(dst);
		}

		buildingView.setCallback(new LeaseResponseHandler(this));
		// Cleared after the initial setText so that save writes "building" back only when the user
		// changes it.
		buildingView.edited = false;

		unitTxt = (TextView) findViewById(R.id.unitTxt);
		unitSpinner = (SpinnerEx) findViewById(R.id.unit);
		unitSpinner.setupFromList(this, unitList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		unitSpinner.setReadonly(false); // 没房号处理任性
		unitSpinner.setCallback(new CallbackDispatcher(2, this));
		if (houseInfo.has("unit")) {
			String houseUnit = houseInfo.getString("unit");
			unitTxt.setText(houseUnit);
			unitSpinner.setSelected(houseUnit);
		}

		ownerTxt = (TextView) findViewById(R.id.ownerTxt);
		ownerEdit = (EditTextEx) findViewById(R.id.owner);
		if (houseInfo.has("owner")) {
			String owner = houseInfo.getString("owner");
			ownerTxt.setText(owner);
			ownerEdit.setText(owner);
		}

		queryHouseButton = findViewById(R.id.btnQueryHouse);
		queryHouseButton.setOnClickListener(this);

		houseButton = findViewById(R.id.btnHouse);
		houseButton.setOnClickListener(this);
		// Loading the linked house is allowed only when a positive hid exists; 0 or a missing key
		// disables the button.
		if (houseInfo.has("hid")) {
			houseButton.setEnabled(houseInfo.getInt("hid") > 0);
		} else {
			houseButton.setEnabled(false);
		}

		lessorTxt = (TextView) findViewById(R.id.lessorTxt);
		lessorEdit = (EditTextEx) findViewById(R.id.lessor);
		if (houseInfo.has("lessor")) {
			String lessor = houseInfo.getString("lessor");
			lessorTxt.setText(lessor);
			lessorEdit.setText(lessor);

		}
		lesseeTxt = (TextView) findViewById(R.id.lesseeTxt);
		lesseeEdit = (EditTextEx) findViewById(R.id.lessee);
		if (houseInfo.has("lessee")) {
			String lessee = houseInfo.getString("lessee");
			lesseeTxt.setText(lessee);
			lesseeEdit.setText(lessee);
		}

		phoneTxt = (TextView) findViewById(R.id.phoneTxt);
		phoneEdit = (EditTextEx) findViewById(R.id.phone);
		if (houseInfo.has("phone2")) {
			String phone2 = houseInfo.getString("phone2");
			phoneTxt.setText(phone2);
			phoneEdit.setText(phone2);
		}

		protocolCheck = (CheckBox) findViewById(R.id.protocol);
		if (houseInfo.has("protocol")) {
			protocolCheck.setChecked(houseInfo.getBoolean("protocol"));
		}

		localCheck = (CheckBox) findViewById(R.id.local);
		if (houseInfo.has("local")) {
			// The stored value may be a number or a boolean: 1 gives checked, 0 gives unchecked,
			// and true or false are used as is. Save always writes it back as 1 or 0.
			Object local = houseInfo.get("local");
			localCheck.setChecked(local instanceof Number ? ((Number) local).intValue() != 0
					: houseInfo.getBoolean("local"));
		}

		termTxt = (TextView) findViewById(R.id.termTxt);
		termEdit = (DateEditTextEx) findViewById(R.id.term);

		if (houseInfo.has("term")) {
			String term = houseInfo.getString("term");
			termTxt.setText(term);
			termEdit.setText(term);
		}

		typeTxt = (TextView) findViewById(R.id.typeTxt);
		typeSpinner = (SpinnerEx) findViewById(R.id.type);
		typeSpinner.setupFromArray(this, leaseTypes, SpinnerEx.DISPLAY_MODE_SINGLE, false);

		if (houseInfo.has("type")) {
			String type = houseInfo.getString("type");
			typeTxt.setText(type);
			typeSpinner.setSelected(type);
		}

		functionTxt = (TextView) findViewById(R.id.functionTxt);
		functionSelect = (OptionSelect) findViewById(R.id.function);
		Map optionMap = (Map) AppUtils.groupedOptions.get("function");
		functionSelect.activity = this;
		functionSelect.options = optionMap;
		if (houseInfo.has("function")) {
			functionSelect.setSelected(houseInfo.getJSONObject("function"));
			functionTxt.setText(functionSelect.getText());
		}

		caseTxt = (TextView) findViewById(R.id.caseTxt);
		caseSpinner = (SpinnerEx) findViewById(R.id.houseCase);
		// This spinner is built with display mode 100 instead of DISPLAY_MODE_SINGLE, and its
		// selection is read from and saved as a JSON array rather than a single string.
		caseSpinner.setupFromList(this, (ArrayList) AppUtils.optionListMap.get("houseCase"),
				100, false);

		if (houseInfo.has("case")) {
			caseSpinner.setSelected(houseInfo.getJSONArray("case"));
			caseTxt.setText(caseSpinner.getText());
		}

		remarkTxt = (TextView) findViewById(R.id.remarkTxt);
		remarkEdit = (EditTextEx) findViewById(R.id.remark);
		if (houseInfo.has("remark")) {
			String remark = houseInfo.getString("remark");
			remarkTxt.setText(remark);
			remarkEdit.setText(remark);
		}

		TextView operText = (TextView) findViewById(R.id.oper);
		if (houseInfo.has("oper")) {
			operText.setText(houseInfo.getString("oper"));
		}

		TextView operTimeText = (TextView) findViewById(R.id.opTime);
		if (houseInfo.has("opTimer")) {
			// The stored value is multiplied by 1000 before formatting, so 90 becomes 90000.
			operTimeText.setText(AppUtils.formatDateTime(houseInfo
					.getLong("opTimer") * 1000L));
		}

		cancelButton = findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		saveButton = findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);

		layoutInflater = getLayoutInflater();

		queryHousePanel = findViewById(R.id.queryHousePanel);
		findViewById(R.id.queryHouseClose).setOnClickListener(this);
		queryHouseLoading = findViewById(R.id.queryHouseing);
		queryHouseNone = findViewById(R.id.queryHouseNono);
		queryHouseResult = (TextView) findViewById(R.id.queryHouseResult);
		queryHouseView = findViewById(R.id.queryHouseView);
		queryHouseList = (TableLayout) findViewById(R.id.queryHouseList);
		// The house query panel stays hidden until the query button is pressed.
		queryHousePanel.setVisibility(View.GONE);
	}

	/**
	 * Passing true shows the text twins, and passing false shows the edit widgets together with
	 * the save button and the house query button. Both checkboxes stay visible and are only
	 * enabled or disabled.
	 */
	public final void setEditMode(boolean readonly) {
		int readmode = readonly ? View.VISIBLE : View.GONE;
		int editmode = readonly ? View.GONE : View.VISIBLE;

		groupSpinner.setVisibility(editmode);
		groupTxt.setVisibility(readmode);
		buildingView.setVisibility(editmode);
		buildingTxt.setVisibility(readmode);
		unitSpinner.setVisibility(editmode);
		unitTxt.setVisibility(readmode);
		ownerEdit.setVisibility(editmode);
		ownerTxt.setVisibility(readmode);
		queryHouseButton.setVisibility(editmode);
		lessorTxt.setVisibility(readmode);
		lessorEdit.setVisibility(editmode);
		lesseeTxt.setVisibility(readmode);
		lesseeEdit.setVisibility(editmode);
		phoneTxt.setVisibility(readmode);
		phoneEdit.setVisibility(editmode);
		protocolCheck.setEnabled(!readonly);
		localCheck.setEnabled(!readonly);
		termTxt.setVisibility(readmode);
		termEdit.setVisibility(editmode);
		typeTxt.setVisibility(readmode);
		typeSpinner.setVisibility(editmode);
		functionTxt.setVisibility(readmode);
		functionSelect.setVisibility(editmode);
		caseTxt.setVisibility(readmode);
		caseSpinner.setVisibility(editmode);
		remarkTxt.setVisibility(readmode);
		remarkEdit.setVisibility(editmode);
		saveButton.setVisibility(editmode);

		if (readonly) {
			// Read mode returns here before any background changes, so backgrounds are only ever
			// cleared, never restored.
			cancelButton.setVisibility(View.INVISIBLE); // 保留按钮位置
			return;
		}

		// 编辑模式
		editing = true;
		cancelButton.setVisibility(View.VISIBLE);

		// 清除标题栏外的背景，对标题栏用setTag/getTag做标记
		ViewGroup mainGroup = (ViewGroup) findViewById(R.id.infos);
		int lineCount = mainGroup.getChildCount();

		for (int i = 0; i < lineCount; i++) {
			// Every direct child of R.id.infos is cast to ViewGroup; a plain View there would
			// throw ClassCastException. Cells with a non-null tag keep their background.
			ViewGroup lineGroup = (ViewGroup) mainGroup.getChildAt(i);
			int cellCount = lineGroup.getChildCount();
			for (int j = 0; j < cellCount; j++) {
				View child = lineGroup.getChildAt(j);
				if (child.getTag() == null) {
					child.setBackgroundResource(0);
				}
			}
		}

		// The community row stays a text view in both modes, so it and the protocol checkbox get
		// the edit background explicitly after the clearing pass.
		communityTxt.setBackgroundResource(R.drawable.bg_edit);
		protocolCheck.setBackgroundResource(R.drawable.bg_edit);

		final int fieldCount = extendFields.size();
		for (int i = 0; i < fieldCount; i++) {
			final ExtendField ef = extendFields.get(i);

			// This loop runs only in edit mode, so labels are always set to GONE and the editors
			// to VISIBLE here.
			ef.labelView.setVisibility(readmode);

			if (ef.editText != null) {
				ef.editText.setVisibility(editmode);
			}
			if (ef.spinner != null) {
				ef.spinner.setVisibility(editmode);
			}
			if (ef.idCardView != null) {
				ef.idCardView.setVisibility(editmode);
			}

		}

		// 清除附加信息的背景（编辑模式）
		ViewGroup extendGroup = (ViewGroup) findViewById(R.id.extendInfo);
		int groupCount = extendGroup.getChildCount();

		for (int i = 0; i < groupCount; i++) {
			View child = extendGroup.getChildAt(i);
			child.setBackgroundResource(0);
		}
	}

	/**
	 * Returns true at once when there is no extended form. For each field it first checks the
	 * required rule, testing editText, then spinner, then idCardView. It then copies the field's
	 * value into extendObject only if the user changed it. The first failing field shakes with a
	 * message and returns false. Fields before it have already been written into extendObject.
	 */
	public final boolean collectForm() throws JSONException {
		if (leaseArray != null && extendObject != null) {
			final int fieldCount = extendFields.size();
			for (int i = 0; i < fieldCount; i++) {
				final ExtendField ef = extendFields.get(i);

				if (ef.required) {
					if (ef.editText != null) {
						if (ef.editText.length() == 0) {
							AppUtils.shakeWithMessage(this, ef.editText,
									getString(R.string.please_input, ef.label));
							return false;
						}
					} else if (ef.spinner != null) {
						if (ef.spinner.length() == 0) {
							AppUtils.shakeWithMessage(this, ef.spinner,
									getString(R.string.please_select, ef.label));
							return false;
						}
					} else if (ef.idCardView != null) {
						// An empty string from validate means valid; any other text is the message
						// shown.
						String error = ef.idCardView.validate();
						if (error.length() > 0) {
							AppUtils.shakeWithMessage(this, ef.idCardView,
									error);
							return false;
						}
					}
				}

				if (ef.editText != null) {
					if (ef.editText.edited) {
						// Number fields are stored as longs, e.g. "42" becomes 42, and an empty
						// field becomes 0. Text that is no valid long is shaken and stops the save.
						if (ef.type.equals("number")) {
							if (ef.editText.length() > 0) {
								Long number = AppUtils.parseNumberField(this, ef.editText, ef.label);
								if (number == null)
									return false;
								extendObject.put(ef.key, number);
							} else {
								extendObject.put(ef.key, 0);
							}
						} else {
							// Non-number text fields are stored as the editor's text without
							// conversion.
							extendObject.put(ef.key, ef.editText.getText());
						}
					}
				} else if (ef.idCardView != null) {
					if (ef.idCardView.edited) {
						extendObject.put(ef.key, ef.idCardView.getText());
					}
				} else if (ef.spinner != null) {
					// Spinners are written only when ready. "multiple" fields store the JSON
					// selection, and all other types store the displayed text.
					if (ef.spinner.ready) {
						if (ef.type.equals("multiple")) {
							extendObject.put(ef.key, ef.spinner.getSelectedJson());
						} else {
							extendObject.put(ef.key, ef.spinner.getText());
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Sends building URL-encoded as UTF-8 to json.gsp with the reply routed to ActionHandler code
	 * 12, so "A 1" is sent as "a=unit&q=A+1". building must be non-null because equals is called
	 * on it. The catch branch only logs, and UTF-8 is always supported by Java.
	 */
	public final void searchUnitOwner(String building) {

		if (building.equals(lastUnitQuery)) {
			return;
		}

		try {
			String queryData = "a=unit&q=" + URLEncoder.encode(building, "UTF-8");
			AppUtils.showProgress(this);
			new JsonRequestTask("json.gsp", queryData, new ActionHandler(
					this, 12, building), true).execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the extended form only when both definitions and values exist; otherwise the
	 * extendInfo container is hidden.
	 */
	public final void showExtendInfo() throws JSONException {
		if (leaseArray != null && extendObject != null) {
			LinearLayout extendGroup = (LinearLayout) findViewById(R.id.extendInfo);
			if (extendGroup != null) {
				AppUtils.buildEditForm(currentActivity, layoutInflater, extendGroup, extendFields,
						leaseArray, extendObject, this, Boolean.FALSE);
			}
		} else {
			// 无附加表单
			findViewById(R.id.extendInfo).setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a logged-in session no layout is set and no views are bound.
		if (AppUtils.sessionUserId <= 0) {
			return;
		}

		setContentView(R.layout.activity_lease);
		CommonUtils.getInstance().addOverlay(this);

		intent = getIntent();

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			View actionBar = StringUtils.setCustomView(ab, 0.0f, false,
					R.layout.action_bar_with_btn);
			if (actionBar != null) {
				TextView titleText = (TextView) actionBar
						.findViewById(R.id.title);
				titleText.setText(R.string.titleLease);

				TextView subTitle = (TextView) actionBar
						.findViewById(R.id.subTitle);
				StringUtils.setJoinedText(AppUtils.userFullName, "@",
						AppUtils.currentCommunityName, subTitle);

				actionBar.findViewById(R.id.btnBack).setOnClickListener(this);
				ImageView btnMainMenu = (ImageView) actionBar
						.findViewById(R.id.btnMainMenu);
				btnMainMenu.setOnClickListener(this);
			}
		}

		Resources res = getResources();
		// Both lists must be loaded before bindViews, which builds spinners from them.
		groupList = (ArrayList) AppUtils.optionListMap.get("group");
		leaseTypes = res.getStringArray(R.array.houseLeases);
		
		try {
			bindViews();

			ServerConfig config = AppUtils.serverConfig;

			// There are four outcomes. With no "lease" definitions, the form is hidden. An empty
			// array is nulled so showExtendInfo hides it. Definitions together with an "extend"
			// object build the form. Definitions without "extend" call nothing, so the container
			// keeps its layout visibility.
			if (config.extendFields != null
					&& config.extendFields.has("lease")) {
				leaseArray = config.extendFields.getJSONArray("lease");

				if (leaseArray.length() == 0) {
					leaseArray = null;
					showExtendInfo();
				} else {
					if (houseInfo.has("extend")) {
						extendObject = houseInfo.getJSONObject("extend");
					}

					if (extendObject != null)
						showExtendInfo();
				}
			} else {
				showExtendInfo();
			}
			if (houseInfo.has("id")) {
				leaseId = houseInfo.getInt("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The "add" extra opens straight into edit mode; otherwise the screen starts read-only
		// until the menu's edit item is chosen.
		if (intent.getBooleanExtra("add", false)) {
			setEditMode(false);
			if (buildingView.length() > 0 || unitSpinner.length() > 0) {
				buildingView.getText().toString();
				unitSpinner.getText().toString();
			}
			if (intent.getBooleanExtra("unit", false)) {
				// 房号已经带过来了，直接编辑业主名
				ownerEdit.requestFocus();
			}
		} else {
			setEditMode(true);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		// A repeated click on the same id, as judged by AppUtils.isDuplicateClick, is ignored
		// before any handling.
		if (AppUtils.isDuplicateClick(id)) {
			return;
		}

		switch (id) {
		case R.id.btnCancel:
		case R.id.btnBack:
			finish();
			break;

		case R.id.btnHouse:
			try {
				// Builds {"id":35} for hid 35, and the fixed locale keeps %d in plain ASCII
				// digits. getInt throws when hid is missing, which bindViews already guards by
				// disabling this button.
				String json = String.format(Locale.CHINA, "{\"id\":%d}",
						houseInfo.getInt("hid"));
				AppUtils.showProgress(this);
				new JsonRequestTask("house.gsp?a=load", json, new ResponseHandler(
						11, this)).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case R.id.btnOK: {
			// 选中查询到的房屋
			JSONObject house = (JSONObject) view.getTag();
			try {
				houseInfo.put("hid", house.getInt("id"));
				houseButton.setEnabled(true);
				groupSpinner.setSelected(house.getString("group"));
				groupSpinner.ready = true;
				ownerEdit.setText(house.getString("owner"));
				lessorEdit.setText(house.getString("owner"));
				houseInfo.put("property", house.getString("property"));
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.showToast(rootActivity, R.string.jsonError);
			}
			queryHousePanel.setVisibility(View.GONE);
			break;
		}

		case R.id.queryHouseClose:
			queryHousePanel.setVisibility(View.GONE);
			break;
		case R.id.btnMainMenu:// 主菜单
			// The menu is created once on first use and reused afterwards.
			if (mainMenu == null) {
				mainMenu = new MenuPopup();
				mainMenu.init(this, R.layout.pop_menu_lease,
						false, new CallbackRouter(
								26,
								ActivityLease.this));
			}
			mainMenu.show(view, false, 0, 0, 2, 2);
			break;
		case R.id.menuEdit:
			mainMenu.dismiss();
			// Entering edit mode also starts a unit lookup for the current building text.
			setEditMode(false);
			searchUnitOwner(buildingView.getText().toString());
			break;
		case R.id.menuLog:
			mainMenu.dismiss();
			PickerDialog listDialog = new PickerDialog(leaseId, "lease_", this);
			break;
		case R.id.btnSave:
			// A true result stops the save with the group error toast.
			if (AppUtils.autoFillGroup(groupSpinner, buildingView)) {
				AppUtils.showToastMessage(rootActivity,
						getString(R.string.groupError, AppUtils.residentGroupLabel));
				return;
			}

			// Owner, lessee and building are always required. The first empty one shakes with its
			// hint and stops the save.
			if (ownerEdit.length() == 0) {
				AppUtils.shakeWithMessage(this, ownerEdit, getString(
						R.string.please_input, ownerEdit.getHint()));
				return;
			}

			if (lesseeEdit.length() == 0) {
				AppUtils.shakeWithMessage(this, lesseeEdit, getString(
						R.string.please_input, lesseeEdit.getHint()));
				return;
			}

			if (buildingView.length() == 0) {
				AppUtils.shakeWithMessage(this, buildingView, getString(
						R.string.please_input, buildingView.getHint()));
				return;
			}
			
			try{
				// A cityCode containing "cz" makes six more fields required, checked in this
				// order.
				if (AppUtils.serverConfig.cityCode.contains("cz")) {
					if (groupSpinner.length() == 0) {
						AppUtils.shakeWithMessage(this, groupSpinner, getString(
								R.string.please_input, groupSpinner.getHint()));
						return;
					}

					if (lessorEdit.length() == 0) {
						AppUtils.shakeWithMessage(this, lessorEdit, getString(
								R.string.please_input, lessorEdit.getHint()));
						return;
					}

					if (phoneEdit.length() == 0) {
						AppUtils.shakeWithMessage(this, phoneEdit, getString(
								R.string.please_input, phoneEdit.getHint()));
						return;
					}

					if (typeSpinner.length() == 0) {
						AppUtils.shakeWithMessage(this, typeSpinner, getString(
								R.string.please_input, typeSpinner.getHint()));
						return;
					}

					if (termEdit.length() == 0) {
						AppUtils.shakeWithMessage(this, termEdit, getString(
								R.string.please_input, termEdit.getHint()));
						return;
					}

					if (functionSelect.length() == 0) {
						AppUtils.shakeWithMessage(this, functionSelect,
								getString(R.string.please_input,
										functionSelect.getHint()));
						return;
					}
				}
				
				// Only fields the user changed (edited, ready or pending) overwrite houseInfo, and
				// unchanged keys keep their loaded values. protocol, local and the last location
				// are always written. The whole object is posted with its reply routed to
				// MultiCallback code 27.
				if(collectForm()) {
					if (groupSpinner.ready) {
						houseInfo.put("group", groupSpinner.getText());
					}

					if (buildingView.edited) {
						houseInfo.put("building", buildingView.getText());
					}

					if (unitSpinner.ready) {
						houseInfo.put("unit", unitSpinner.getText());
					}

					if (ownerEdit.edited) {
						houseInfo.put("owner", ownerEdit.getText());
					}

					if (lessorEdit.edited) {
						houseInfo.put("lessor", lessorEdit.getText());
					}

					if (lesseeEdit.edited) {
						houseInfo.put("lessee", lesseeEdit.getText());
					}

					if (phoneEdit.edited) {
						houseInfo.put("phone2", phoneEdit.getText());
					}

					if (typeSpinner.ready) {
						houseInfo.put("type", typeSpinner.getText());
					}

					if (functionSelect.pending) {
						houseInfo.put("function", functionSelect.getSelected());
					}

					houseInfo.put("protocol", protocolCheck.isChecked());
					// Saved as 1 or 0, matching the numeric form bindViews accepts.
					houseInfo.put("local", localCheck.isChecked() ? 1 : 0);

					if (termEdit.edited) {
						houseInfo.put("term", termEdit.getText());
					}

					if (caseSpinner.ready) {
						houseInfo.put("case", caseSpinner.getSelectedJson());
					}

					if (remarkEdit.edited) {
						houseInfo.put("remark", remarkEdit.getText());
					}

					houseInfo.put("lat", AppUtils.lastLatitude);
					houseInfo.put("lng", AppUtils.lastLongitude);
					Log.d("提交", houseInfo.toString());
					AppUtils.showProgress(this);
					new JsonRequestTask("lease.gsp?a=modify", houseInfo.toString(),
							new MultiCallback(	
									27, 
									ActivityLease.this)).execute();
				}
			} catch(JSONException je){
				je.printStackTrace();
			}
			
			break;

		case R.id.btnQueryHouse:
			// Both building and unit must be chosen before querying. The panel then opens in its
			// loading state with the previous result views hidden, and the request body is, for
			// example, {"building":"3","unit":"101"}.
			if (buildingView.length() == 0) {
				AppUtils.shakeWithMessage(this, buildingView, getString(
						R.string.please_select, buildingView.getHint()));
				return;
			}

			if (unitSpinner.length() == 0) {
				AppUtils.shakeWithMessage(this, unitSpinner, getString(
						R.string.please_select, unitSpinner.getHint()));
				return;
			}

			queryHouseLoading.setVisibility(View.VISIBLE);
			queryHousePanel.setVisibility(View.VISIBLE);
			queryHouseNone.setVisibility(View.GONE);
			queryHouseResult.setVisibility(View.GONE);
			queryHouseView.setVisibility(View.GONE);

			JSONObject queryObject = new JSONObject();
			try {
				queryObject.put("building", buildingView.getText());
				queryObject.put("unit", unitSpinner.getText());

				AppUtils.showProgress(this);
				// The reply goes to LeaseResponseHandler, the same handler type bindViews attaches
				// to buildingView.
				new JsonRequestTask("house.gsp?a=owner", queryObject.toString(),
						new LeaseResponseHandler(this)).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

}
