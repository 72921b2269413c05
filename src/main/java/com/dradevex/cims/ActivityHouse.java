/*
 * Shows one house record and lets the user switch it into an editable form and save it. onCreate
 * loads option arrays. bindViews then fills each field's read-only text view and its edit widget
 * from houseJson, and setEditMode shows one side of each pair. The save branch of onClick checks
 * required fields, then validateForm checks the extension fields and copies their values into
 * extendJson. Changed widget values, the owner rows and the last known coordinates are then
 * written into houseJson and posted to house.gsp?a=modify. Linked families and places from the
 * same JSON appear as tappable rows that open a member screen or request the place record.
 */
package com.dradevex.cims;

import app.asset.CallbackHandler;
import app.asset.Dispatcher;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.ui2.HouseSaveCallback;

import app.core.ActionHandler;
import app.core.CallbackRouter;
import app.ui2.ServerConfig;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.ExtendField;
import app.ui2.FormViews;
import app.ui2.HouseCallback;
import app.ui2.HouseListener;
import app.ui2.ImageListDialog;
import app.ui2.ImagePickContract;
import app.ui2.ImageUploadDialog;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.PickerDialog;
import app.ui2.MenuClickListener;

import util.StringUtils;
import permission.PermissionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHouse extends BaseActivity implements View.OnClickListener {
	/**
	 * houseId keeps this value when the loaded JSON has no "id" key, and that value is what the
	 * map, log, image and upload calls then receive.
	 */
	public static final int DEFAULT_ID = 0;
	/**
	 * Written only by setEditMode: true while the edit widgets are shown, false in read mode.
	 */
	public boolean editing = false;
	
	/**
	 * Refers to the same object as AppUtils.settingsJson at construction. onCreate removes the
	 * lease, place and family keys from it, and the save step writes into it, so both changes are
	 * visible through AppUtils.settingsJson too.
	 */
	public final JSONObject houseJson = AppUtils.settingsJson; 
	public int houseId = DEFAULT_ID;
	
	/**
	 * Extension field definitions for houses, taken from the server config. It is null when the
	 * config has none or an empty list. Only when both it and extendJson are non-null does
	 * showExtendInfo build the form and validateForm do any checking.
	 */
	public JSONArray houseArray;
	/**
	 * Taken from houseJson's "extend" object by getJSONObject, which returns the nested object
	 * itself. Values that validateForm writes here therefore travel inside houseJson when it is
	 * posted.
	 */
	public JSONObject extendJson;
	/**
	 * Handed to AppUtils.buildEditForm in showExtendInfo. validateForm and setEditMode read its
	 * elements as ExtendField objects, in list order.
	 */
	public final ArrayList extendFields = new ArrayList();
	/**
	 * Option list bound to unitSpinner in bindViews.
	 */
	public final ArrayList unitList = new ArrayList();
	/**
	 * Computed once at construction from AppUtils.cTypeFilter below 100 and permission flag 4096.
	 * In this class it is only passed to the map screen as the "power" extra.
	 */
	public final boolean canEdit = AppUtils.cTypeFilter < 100 && AppUtils.hasPermission(4096L);
	
	public TextView communityTxt;
	public TextView groupTxt;
	public TextView buildingTxt;
	public TextView unitTxt;
	public SpinnerEx groupSpinner;
	public AddressEditView addressView;
	public SpinnerEx unitSpinner;
	
	public TextView gpsBtn, setGpsBtn;
	/**
	 * One FormViews per owner row, in display order. Each row's move-up button carries that row's
	 * index in this list as its tag, and the add button stops at five entries.
	 */
	public final ArrayList ownerRows = new ArrayList();
	public View addOwnerBtn;
	
	public TextView propertyTxt;
	public SpinnerEx propertySpinner;
	public TextView certificateTxt;
	public SpinnerEx certificateSpinner;
	public TextView useTxt;
	public SpinnerEx useSpinner;
	public TextView structTxt;
	public SpinnerEx structSpinner;
	public TextView areaTxt;
	public EditTextEx areaEdit;
	public TextView area2Txt;
	public EditTextEx area2Edit;
	public TextView floorTxt;
	public EditTextEx floorEdit;
	public TextView builtYearTxt;
	public EditTextEx builtYearEdit;
	public TextView formTxt;
	public OptionSelect formSelect;
	public TextView statusTxt;
	public SpinnerEx statusSpinner;
	public TextView remarkTxt;
	public EditTextEx remarkEdit;
	public ViewGroup joinFamilyGroup;
	public ViewGroup joinShopGroup;
	public ViewGroup ownersContainer;

	public Button cancelBtn;
	public Button saveBtn;
	
	public Intent intent;
	
	public JSONArray dataArray = new JSONArray();
	
	public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new HouseCallback(this, 1));
	public final ActivityResultLauncher takePhotoLauncher = registerForActivityResult(new ImagePickContract(), new HouseCallback(this, 2));
	/**
	 * Launched from both GPS buttons with an ActivityMap intent; the result goes to a
	 * HouseListener.
	 */
	public final ActivityResultLauncher mapLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new HouseListener(this));
	
	/**
	 * Both arrays are removed from houseJson when they are read in onCreate, so neither is part of
	 * the JSON posted on save.
	 */
	public JSONArray familyArray; 
	public JSONArray placeArray;
	
	public LayoutInflater inflater;
	public MenuPopup popupMenu;
	public MenuPopup spareMenu;
	/**
	 * queryUnit returns early when asked for a building equal to this value; while it is null
	 * every query goes ahead.
	 */
	public String lastUnitQuery;
	
	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		if (AppUtils.isDuplicateClick(viewId)) return; 
		switch(viewId) {
		case R.id.family:
			// The tag is the relation JSON attached in addFamilyViews. If fid or name is missing,
			// control lands in the catch, which shows the JSON error toast and opens nothing.
			JSONObject familyJson = (JSONObject)view.getTag();
			Intent memberIntent = new Intent(this, ActivityMember.class);
			try {
				memberIntent.putExtra("fid", familyJson.getInt("fid"));
				memberIntent.putExtra("name", familyJson.getString("name"));
				startActivity(memberIntent);
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.showToastRes(this, R.string.jsonError);
			}
			break;
		case R.id.shop:
			try {
				JSONObject placeJson = (JSONObject)view.getTag();
				// The request body is built by hand: id 42 gives {"id":42}. If the place has no
				// id, only the stack trace is printed; no progress is shown and no request is
				// sent.
				String json = String.format(Locale.CHINA, "{\"id\":%d}", placeJson.getInt("id"));
				AppUtils.showProgress(this);				
				new JsonRequestTask("place.gsp?a=load", json, new HouseCallback(this, 0)).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnSave:
			// A true result from AppUtils.autoFillGroup stops the save with the group error toast
			// before any other check runs.
			if (AppUtils.autoFillGroup(groupSpinner, addressView)) {
				AppUtils.showToastMessage(rootActivity, getString(R.string.groupError, AppUtils.residentGroupLabel));				
				return;
			}
			// Each required check stops at the first empty widget and shakes a view with a message
			// built from the hint, so the user fixes one field per save attempt.
			if (groupSpinner.length() == 0) {
				AppUtils.shakeWithMessage(this, addressView, getString(R.string.please_input, groupSpinner.getHint()));
				return;				
			}
			if (addressView.length() == 0) {
				AppUtils.shakeWithMessage(this, addressView, getString(R.string.please_input, addressView.getHint()));
				return;
			}
			if (useSpinner.length() == 0) {
				AppUtils.shakeWithMessage(this, useSpinner, getString(R.string.please_select, useSpinner.getHint()));
				return;				
			}
			try {
				// When the server config's features contain "fw", nine more fields become
				// required; otherwise only group, address and use are checked at this stage.
				if (AppUtils.serverConfig.features.contains("fw")) {
					if (propertySpinner.length() == 0) {
						AppUtils.shakeWithMessage(this, propertySpinner, getString(R.string.please_input, propertySpinner.getHint()));
						return;								
					}
					if (certificateSpinner.length() == 0) {
						AppUtils.shakeWithMessage(this, certificateSpinner, getString(R.string.please_input, certificateSpinner.getHint()));
						return;								
					}
					if (structSpinner.length() == 0) {
						AppUtils.shakeWithMessage(this, structSpinner, getString(R.string.please_input, structSpinner.getHint()));
						return;								
					}
					if (formSelect.length() == 0) {
						AppUtils.shakeWithMessage(this, formSelect, getString(R.string.please_input, formSelect.getHint()));
						return;								
					}
					if (areaEdit.length() == 0) {
						AppUtils.shakeWithMessage(this, areaEdit, getString(R.string.please_input, areaEdit.getHint()));
						return;								
					}
					if (area2Edit.length() == 0) {
						AppUtils.shakeWithMessage(this, area2Edit, getString(R.string.please_input, area2Edit.getHint()));
						return;								
					}
					if (builtYearEdit.length() == 0) {
						AppUtils.shakeWithMessage(this, builtYearEdit, getString(R.string.please_input, builtYearEdit.getHint()));
						return;								
					}
					if (floorEdit.length() == 0) {
						AppUtils.shakeWithMessage(this, floorEdit, getString(R.string.please_input, floorEdit.getHint()));
						return;								
					}
					if (statusSpinner.length() == 0) {
						AppUtils.shakeWithMessage(this, statusSpinner, getString(R.string.please_input, statusSpinner.getHint()));
						return;								
					}
				}
				// Extension checks run last. They also write edited extension values into
				// extendJson field by field, so a failure partway through leaves the values of the
				// earlier fields already written.
				if (!validateForm())
					return;
			
				// Rows with an empty name are skipped entirely, even if their other inputs hold
				// text. Names are joined with "," and phones with "/". For example, owner A with
				// phone 111 and owner B with phone 222 give "A,B" and "111/222", and these
				// builders go to HouseSaveCallback.
				JSONArray ownerArray = new JSONArray();
				StringBuilder ownerBuilder = new StringBuilder();
				StringBuilder phoneBuilder = new StringBuilder();
				for (int i = 0; i < ownerRows.size(); i++) {
					FormViews row = (FormViews)ownerRows.get(i);
					if (row.inputOne.length() > 0) {
						JSONObject ownerJson = new JSONObject();
						ownerJson.put("name", row.inputOne.getText());
						if (ownerBuilder.length() > 0)
							ownerBuilder.append(",");
						ownerBuilder.append(row.inputOne.getText());
						if (row.inputTwo.length() > 0) {
							ownerJson.put("phone", row.inputTwo.getText());
							if (phoneBuilder.length() > 0)
								phoneBuilder.append("/");
							phoneBuilder.append(row.inputTwo.getText());
						}
						if (row.idCardInput.length() > 0) {
							ownerJson.put("idCard", row.idCardInput.getText());
						}
						if (row.inputThree.length() > 0)
							ownerJson.put("percent", row.inputThree.getText());
						ownerArray.put(ownerJson);
					}
				}
				// Only widgets that report ready, edited or pending overwrite their key. Untouched
				// fields therefore keep the values loaded with the house in houseJson.
				if (groupSpinner.ready)
					houseJson.put("group", groupSpinner.getText());
				if (addressView.edited)
					houseJson.put("building", addressView.getText());
				if (unitSpinner.ready)
					houseJson.put("unit", unitSpinner.getText());
				if (propertySpinner.ready)
					houseJson.put("property", propertySpinner.getText());
				// Certificate and struct are stored as the spinner's selected JSON, matching the
				// JSONArray form that bindViews reads back.
				if (certificateSpinner.ready)
					houseJson.put("certificate", certificateSpinner.getSelectedJson());
				if (useSpinner.ready)
					houseJson.put("use", useSpinner.getText());
				if (structSpinner.ready)
					houseJson.put("struct", structSpinner.getSelectedJson());
				if (areaEdit.edited)
					houseJson.put("area", areaEdit.getText());
				if (area2Edit.edited)
					houseJson.put("houseArea", area2Edit.getText());
				if (floorEdit.edited)
					houseJson.put("floor", floorEdit.getText());
				if (builtYearEdit.edited)
					houseJson.put("builtYear", builtYearEdit.getText());
				if (formSelect.pending)
					houseJson.put("form", formSelect.getSelected());
				if (statusSpinner.ready)
					houseJson.put("status", statusSpinner.getText());
				if (remarkEdit.edited)
					houseJson.put("remark", remarkEdit.getText());
				// owners is always replaced, so clearing every name sends an empty array. lat and
				// lng are overwritten with AppUtils.lastLatitude and lastLongitude.
				houseJson.put("owners", ownerArray);
				houseJson.put("lat", AppUtils.lastLatitude);
				houseJson.put("lng", AppUtils.lastLongitude);
				Log.d("提交", houseJson.toString());
				AppUtils.showProgress(this);
				// The whole houseJson is posted, including the extend object filled by
				// validateForm and any other keys that came with the house.
				new JsonRequestTask("house.gsp?a=modify", houseJson.toString(), new HouseSaveCallback(this, ownerBuilder, phoneBuilder, 10, false)).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnBack:
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnMainMenu:
			// The menu is built on the first tap and reused. The menu branches below call dismiss
			// on it and are only reached from this menu.
			if (popupMenu == null) {
				popupMenu = new MenuPopup();
				popupMenu.init(this, R.layout.pop_menu_house, false, 
					new CallbackHandler(26, this));
			}
			popupMenu.show(view, false, 0, 0, 2, 2);
			break;
		case R.id.menuLog:
			popupMenu.dismiss();
			new PickerDialog(houseId, "house_", this);
			break;
		case R.id.menuImage:
			popupMenu.dismiss();
			new ImageListDialog(houseId, "house", this);
			break;
		case R.id.menuEdit:
			popupMenu.dismiss();
			// Shows the edit widgets, then requests the unit list for the building text currently
			// in addressView.
			setEditMode(false);
			queryUnit(addressView.getText().toString());
			break;
		case R.id.menuUploadImage:
			popupMenu.dismiss();
			AppUtils.showDualButtonAlert(
				this, R.string.alert_title_prompt, R.string.selectSourceType, R.string.camera, R.string.album,
				0, new MenuClickListener(24, this));
			break;
		case R.id.btnAddOwner:
			// The new row's index iItem equals the current count, so its label number iPos is one
			// higher. For example, the third row gets index 2 and label number 3, and keeps the
			// plain background. Even label numbers get the striped background, which matches
			// bindViews, where odd indexes are striped.
			if (ownerRows.size() < 5) {
				ViewGroup aRow = (ViewGroup)inflater.inflate(R.layout.item_house_owner, null);
				FormViews newFormView = new FormViews();
				final int iItem = ownerRows.size();
				int iPos = iItem + 1;
				if (iPos % 2 == 0) 
					aRow.setBackgroundResource(R.drawable.bg_row_striped);
				TextView labOwner = aRow.findViewById(R.id.labOwner);
				// The layout's label text gets the 1-based row number appended, so every label in
				// the second row ends in 2.
				labOwner.setText(String.format(Locale.CHINA, "%s%d", labOwner.getText(), iPos));
				newFormView.headerLayout = aRow.findViewById(R.id.line1);
				newFormView.headerLayout.setBackgroundResource(0);
				newFormView.titleView = aRow.findViewById(R.id.ownerTxt);
				// The add button is only visible in edit mode, so new rows start with their
				// read-only views hidden and their inputs showing.
				newFormView.titleView.setVisibility(View.GONE);
				newFormView.inputOne = aRow.findViewById(R.id.owner);
				// 电话
				labOwner = aRow.findViewById(R.id.labPhone);
				labOwner.setText(String.format(Locale.CHINA, "%s%d", labOwner.getText(), iPos));
				newFormView.valueView = aRow.findViewById(R.id.phoneTxt);
				newFormView.valueView.setVisibility(View.GONE);
				newFormView.inputTwo = aRow.findViewById(R.id.phone);
				// 证件号
				newFormView.footerLayout = aRow.findViewById(R.id.line2);
				newFormView.footerLayout.setBackgroundResource(0);
				labOwner = aRow.findViewById(R.id.labIDCard);
				labOwner.setText(String.format(Locale.CHINA, "%s%d", labOwner.getText(), iPos));
				newFormView.hintView = aRow.findViewById(R.id.idCardTxt);
				newFormView.hintView.setVisibility(View.GONE);
				newFormView.idCardInput = aRow.findViewById(R.id.idCard);
				// 比例
				LinearLayout line3 = aRow.findViewById(R.id.line3);
				labOwner = aRow.findViewById(R.id.labPercent);
				labOwner.setText(String.format(Locale.CHINA, "%s%d", labOwner.getText(), iPos));
				newFormView.statusView = aRow.findViewById(R.id.percentTxt);
				newFormView.statusView.setVisibility(View.GONE);
				newFormView.inputThree = aRow.findViewById(R.id.percent);
				// 查询
				newFormView.leftDivider = aRow.findViewById(R.id.btnQueryOwner);
				newFormView.leftDivider.setOnClickListener(this);
				newFormView.leftDivider.setVisibility(View.VISIBLE);
				// 上移
				newFormView.rightDivider = aRow.findViewById(R.id.btnMoveUp);
				newFormView.rightDivider.setOnClickListener(this);
				// Only rows after the first can move up. The tag is the row's index, which
				// btnMoveUp reads back.
				newFormView.rightDivider.setEnabled(iPos > 1);
				newFormView.rightDivider.setTag(iItem);
				ownerRows.add(newFormView);
				ownersContainer.addView(aRow);
				// The button is disabled as soon as the fifth row exists; the else branch covers
				// any tap that still reaches this case.
				addOwnerBtn.setEnabled(ownerRows.size() < 5);
			} else {
				AppUtils.showToastMessage(currentActivity, "最多添加5个产权人");
			}
			break;
		case R.id.btnSetGPS:
		case R.id.btnGPS:				
			// Both GPS buttons open the same map screen. A missing coordinate is sent as 0, and
			// the name is built from the building and unit text shown in read mode.
			Intent mapIntent = new Intent(this, ActivityMap.class);
			try {
				mapIntent.putExtra("id", houseId);
				mapIntent.putExtra("power", canEdit);
				mapIntent.putExtra("url", "house.gsp?a=setGPS");
				mapIntent.putExtra("lng", houseJson.has("lng") ? houseJson.getDouble("lng") : 0);
				mapIntent.putExtra("lat", houseJson.has("lat") ? houseJson.getDouble("lat") : 0);
				String addr = AppUtils.formatAddress(buildingTxt.getText().toString(), unitTxt.getText().toString());
				mapIntent.putExtra("name", addr);
				mapIntent.putExtra("type", 0);
				mapLauncher.launch(mapIntent);
			} catch (JSONException e) {
				Log.e("Err", e.toString());
			}
			break;
		case R.id.btnQueryOwner:
			// The tapped button is kept in clickedView. The loop finds the row whose query button
			// is this view, and an empty name sends the query without the "name" key.
			clickedView = view;
			String ownerName = "";
			for (int i = 0; i < ownerRows.size(); i++) {
				FormViews aRow = (FormViews) ownerRows.get(i);
				if (aRow.leftDivider.equals(view) && aRow.inputOne.length() > 0) {
					ownerName = aRow.inputOne.getText().toString();
				}
			}
			AppUtils.showProgress(rootActivity);
			JSONObject j = new JSONObject();
			try {
				j.put("building", addressView.getText().toString());
				j.put("unit", unitSpinner.getText().toString());
				if (ownerName.length() > 0)
					j.put("name", ownerName);
				new JsonRequestTask("house.gsp?a=resident", j.toString(), 
					new CallbackRouter(23, this)).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnMoveUp:
			// The tag is the row index set when the row was built. Row 0's button is disabled, and
			// also hidden in edit mode, so iPos - 1 is at least 0. The four inputs of this row and
			// the row above swap their texts.
			int iPos = ((Integer)view.getTag()).intValue();
			FormViews frameRow = (FormViews) ownerRows.get(iPos);
			FormViews aboveRow = (FormViews) ownerRows.get(iPos - 1);
			Editable strCache = frameRow.inputOne.getText();
			Editable phoneCache = frameRow.inputTwo.getText();
			Editable idCardCache = frameRow.idCardInput.getText();
			Editable percentCache = frameRow.inputThree.getText();
			frameRow.inputOne.setText(aboveRow.inputOne.getText());
			frameRow.inputTwo.setText(aboveRow.inputTwo.getText());
			frameRow.idCardInput.setText(aboveRow.idCardInput.getText());
			frameRow.inputThree.setText(aboveRow.inputThree.getText());
			aboveRow.inputOne.setText(strCache);
			aboveRow.inputTwo.setText(phoneCache);
			aboveRow.idCardInput.setText(idCardCache);
			aboveRow.inputThree.setText(percentCache);
			break;
		default:
			break;
		}
	}

	// Checks the required extend fields and copies edited values into extendJson
	public final boolean validateForm() throws JSONException {
		// With no extension definitions or no extension values, the check passes at once and
		// nothing is written.
		if (houseArray != null && extendJson != null) {
			int fieldCount = extendFields.size();
			for (int i = 0; i < fieldCount; i++) {
				ExtendField field = (ExtendField)extendFields.get(i);
				// A required field is checked through the first non-null widget among editText,
				// spinner and idCardView. For idCardView, a non-empty message from validate is
				// shown and stops the save.
				if (field.required) {
					if (field.editText != null) {
						if (field.editText.length() == 0) {
							AppUtils.shakeWithMessage(this, field.editText, getString(R.string.please_input, field.label));
							return false;
						}
					} else if (field.spinner != null) {
						if (field.spinner.length() == 0) {
							AppUtils.shakeWithMessage(this, field.spinner, getString(R.string.please_select, field.label));
							return false;
						}
					} else if (field.idCardView != null) {
						String error = field.idCardView.validate();
						if (!error.isEmpty()) {
							AppUtils.shakeWithMessage(this, field.idCardView, error);
							return false;
						}
					}
				}
				// Values are copied only when the widget reports an edit or a ready selection, so
				// unchanged extension keys keep the values loaded with the house.
				if (field.editText != null) {
					if (field.editText.edited) {
						// Number fields store a long, for example "120" becomes 120. Empty input
						// stores 0; input that is no whole number within long range is shaken and
						// stops the save.
						if (field.type.equals("number")) {
							if (field.editText.length() > 0) {
								Long number = AppUtils.parseNumberField(this, field.editText, field.label);
								if (number == null)
									return false;
								extendJson.put(field.key, number);
							} else
								extendJson.put(field.key, 0);
						} else
							extendJson.put(field.key, field.editText.getText());
					}
				} else if (field.idCardView != null) {
					if (field.idCardView.edited)
						extendJson.put(field.key, field.idCardView.getText());
				} else if (field.spinner != null && field.spinner.ready) {
					// A "multiple" field stores the spinner's selected JSON; any other spinner
					// field stores its text.
					if (field.type.equals("multiple"))
						extendJson.put(field.key, field.spinner.getSelectedJson());
					else
						extendJson.put(field.key, field.spinner.getText());
				}
			}
		}
		return true;
	}

	/**
	 * Each field pairs a read-only TextView with an edit widget, and both are filled from the same
	 * houseJson key so setEditMode can swap them. A missing key leaves both empty. A value of the
	 * wrong type throws JSONException, which onCreate catches.
	 */
	public final void bindViews() throws JSONException {
		final ArrayList groupSpinnerlist = new ArrayList(); 
		communityTxt = findViewById(R.id.community);
		if (houseJson.has("cid")) {
			int typeId = houseJson.getInt("cid");
			// cid is turned into a display name through AppUtils.communityName.
			communityTxt.setText(AppUtils.communityName(typeId));
		}
		TextView txtView = findViewById(R.id.labGroup);
		txtView.setText(AppUtils.residentGroupLabel);
		
		groupTxt = findViewById(R.id.groupTxt);
		groupSpinner = findViewById(R.id.group);
		groupSpinner.setupFromList(this, groupList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		if (houseJson.has("group")) {
			String groupName = houseJson.getString("group");
			groupTxt.setText(groupName);
			groupSpinner.setSelected(groupName);
		}

		buildingTxt = findViewById(R.id.buildingTxt);
		addressView = findViewById(R.id.building);
		addressView.showKeyboard = true;
		addressView.percentMode = false;
		if (houseJson.has("building")) {
			String bs = houseJson.getString("building");
			buildingTxt.setText(bs);
			addressView.setText(bs);
		}
		addressView.setCallback(new HouseListener(this));
		// Clearing edited after the loaded text is set means the save step sends building only
		// after a later change.
		addressView.edited = false;
		unitTxt = findViewById(R.id.unitTxt);
		unitSpinner = findViewById(R.id.unit);
		unitSpinner.setupFromList(this, unitList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		unitSpinner.setReadonly(false);
		gpsBtn = findViewById(R.id.btnGPS);
		setGpsBtn = findViewById(R.id.btnSetGPS);
		// Exactly one GPS button stays visible and clickable: gpsBtn when both lat and lng exist,
		// otherwise setGpsBtn.
		if (houseJson.has("lng") && houseJson.has("lat")) {
			setGpsBtn.setVisibility(View.GONE);
			gpsBtn.setOnClickListener(this);
		} else {
			gpsBtn.setVisibility(View.GONE);
			setGpsBtn.setOnClickListener(this);			
		}
		if (houseJson.has("unit")) {
			String unitS = houseJson.getString("unit");
			unitTxt.setText(unitS);
			unitSpinner.setSelected(unitS);
		}
		unitSpinner.setCallback(new Dispatcher(24, this));
		ownersContainer = findViewById(R.id.owners);
		addOwnerBtn = findViewById(R.id.btnAddOwner);
		addOwnerBtn.setOnClickListener(this);
		// Hidden until setEditMode shows it in edit mode.
		addOwnerBtn.setVisibility(View.GONE);
		if (houseJson.has("owners")) {
			JSONArray ownerArray = houseJson.getJSONArray("owners");
			int ownerCount = ownerArray.length();
			for (int i = 0; i < ownerCount; i++) {
				JSONObject owner = ownerArray.getJSONObject(i);			
				FormViews row = new FormViews();
				ViewGroup aRow = (ViewGroup)inflater.inflate(R.layout.item_house_owner, null);
				// Odd indexes get the striped background, so rows alternate, starting with a plain
				// first row.
				if (i % 2 > 0) 
					aRow.setBackgroundResource(R.drawable.bg_row_striped);
				TextView labOwner = aRow.findViewById(R.id.labOwner);
				labOwner.setText(String.format(Locale.CHINA, "%s%d", labOwner.getText(), i+1));
				row.headerLayout = aRow.findViewById(R.id.line1);
				row.titleView = aRow.findViewById(R.id.ownerTxt);
				row.inputOne = aRow.findViewById(R.id.owner);
				if (owner.has("name")) {
					String propName = owner.getString("name");
					row.titleView.setText(propName);
					row.inputOne.setText(propName);
				}
				// 电话
				labOwner = aRow.findViewById(R.id.labPhone);
				labOwner.setText(String.format(Locale.CHINA, "%s%d", labOwner.getText(), i+1));
				row.valueView = aRow.findViewById(R.id.phoneTxt);
				row.inputTwo = aRow.findViewById(R.id.phone);
				if (owner.has("phone")) {
					String phoneStr = owner.getString("phone");
					row.valueView.setText(phoneStr);
					row.inputTwo.setText(phoneStr);
				}
				// 证件号
				row.footerLayout = aRow.findViewById(R.id.line2);
				labOwner = aRow.findViewById(R.id.labIDCard);
				labOwner.setText(String.format(Locale.CHINA, "%s%d", labOwner.getText(), i+1));
				row.hintView = aRow.findViewById(R.id.idCardTxt);
				row.idCardInput = aRow.findViewById(R.id.idCard);
				if (owner.has("idCard")) {
					String idCardStr = owner.getString("idCard");
					row.hintView.setText(idCardStr);
					row.idCardInput.setText(idCardStr);
				}
				// 比例
				LinearLayout line3 = aRow.findViewById(R.id.line3);
				labOwner = (TextView) aRow.findViewById(R.id.labPercent);
				labOwner.setText(String.format(Locale.CHINA, "%s%d", labOwner.getText(), i+1));
				row.statusView = aRow.findViewById(R.id.percentTxt);
				row.inputThree = aRow.findViewById(R.id.percent);
				if (owner.has("percent")) {
					String percentStr = owner.getString("percent");
					row.statusView.setText(percentStr);
					row.inputThree.setText(percentStr);
				}
				// 查询
				row.leftDivider = aRow.findViewById(R.id.btnQueryOwner);
				row.leftDivider.setOnClickListener(this);
				row.rightDivider = aRow.findViewById(R.id.btnMoveUp);
				row.rightDivider.setOnClickListener(this);
				// Move-up is enabled from the second row on. The tag is the row's index in
				// ownerRows.
				row.rightDivider.setEnabled(i > 0);
				row.rightDivider.setTag(i);
				ownerRows.add(row);
				ownersContainer.addView(aRow);
			}
		}
		// When five or more owners are loaded, the add button starts disabled.
		addOwnerBtn.setEnabled(ownerRows.size() < 5);
		
		propertyTxt = findViewById(R.id.propertyTxt);
		propertySpinner = findViewById(R.id.property);
		propertySpinner.setupFromArray(this, propertyOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		if (houseJson.has("property")) {
			String propertyName = houseJson.getString("property");
			propertyTxt.setText(propertyName);
			propertySpinner.setSelected(propertyName);
		}
		
		certificateTxt = findViewById(R.id.certificateTxt);
		certificateSpinner = findViewById(R.id.certificate);
		// Certificate and struct use display mode 100 instead of DISPLAY_MODE_SINGLE and load a
		// JSONArray selection. Their read-only text is taken from the spinner after selecting, not
		// from the raw JSON.
		certificateSpinner.setupFromArray(this, certificateOptions, 100, false);		
		if (houseJson.has("certificate")) {
			JSONArray certArray = houseJson.getJSONArray("certificate");
			certificateSpinner.setSelected(certArray);
			certificateTxt.setText(certificateSpinner.getText());
		}
		
		useTxt = findViewById(R.id.useTxt);
		useSpinner = findViewById(R.id.use);
		useSpinner.setupFromArray(this, useOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		if (houseJson.has("use")) {
			String useStr = houseJson.getString("use");
			useTxt.setText(useStr);
			useSpinner.setSelected(useStr);
		}
		
		structTxt = findViewById(R.id.structTxt);
		structSpinner = findViewById(R.id.struct);
		structSpinner.setupFromArray(this, structOptions, 100, false);
		if (houseJson.has("struct")) {
			JSONArray structArray = houseJson.getJSONArray("struct");
			structSpinner.setSelected(structArray);
			structTxt.setText(structSpinner.getText());
		}
		
		areaTxt = findViewById(R.id.areaTxt);
		areaEdit = findViewById(R.id.area);
		if (houseJson.has("area")) {
			String areaStr = houseJson.getString("area");
			// The ㎡ suffix goes only on the read-only text; the edit box holds the bare value that
			// is sent back on save.
			areaTxt.setText(areaStr + "㎡");
			areaEdit.setText(areaStr);
		}
		
		area2Txt = findViewById(R.id.area2Txt);
		area2Edit = findViewById(R.id.area2);
		if (houseJson.has("houseArea")) {
			String areaStr = houseJson.getString("houseArea");
			area2Txt.setText(areaStr + "㎡");
			area2Edit.setText(areaStr);
		}

		floorTxt = findViewById(R.id.floorTxt);
		floorEdit = findViewById(R.id.floor);
		if (houseJson.has("floor")) {
			String floorStr = houseJson.getString("floor");
			floorTxt.setText(floorStr);
			floorEdit.setText(floorStr);
		}
		
		builtYearTxt = findViewById(R.id.builtYearTxt);
		builtYearEdit = findViewById(R.id.builtYear);
		if (houseJson.has("builtYear")) {
			String builtYearStr = houseJson.getString("builtYear");
			builtYearTxt.setText(builtYearStr);
			builtYearEdit.setText(builtYearStr);
		}
		
		formTxt = findViewById(R.id.formTxt);
		formSelect = findViewById(R.id.form);
		// The form options come from AppUtils.groupedOptions under "houseForm" and are set on
		// formSelect directly, before setSelected runs.
		Map map = (Map)AppUtils.groupedOptions.get("houseForm");
		formSelect.activity = this;
		formSelect.options = map;
		if (houseJson.has("form")) {
			JSONObject formJson = houseJson.getJSONObject("form");
			formSelect.setSelected(formJson);
			formTxt.setText(formSelect.getText());
		}
		
		statusTxt = findViewById(R.id.statusTxt);
		statusSpinner = findViewById(R.id.status);
		statusSpinner.setupFromArray(this, statusOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		if (houseJson.has("status")) {
			String propertyName = houseJson.getString("status");
			statusTxt.setText(propertyName);
			statusSpinner.setSelected(propertyName);
		}
		
		remarkTxt = findViewById(R.id.remarkTxt);
		remarkEdit = findViewById(R.id.remark);
		if (houseJson.has("remark")) {
			String remarkStr = houseJson.getString("remark");
			remarkTxt.setText(remarkStr);
			remarkEdit.setText(remarkStr);
		}
		
		txtView = findViewById(R.id.oper);
		if (houseJson.has("oper"))
			txtView.setText(houseJson.getString("oper"));
		txtView = findViewById(R.id.opTime);
		if (houseJson.has("opTimer"))
			txtView.setText(AppUtils.formatDateTime(houseJson.getLong("opTimer") * 1000));
		joinFamilyGroup = findViewById(R.id.join_family);
		joinShopGroup = findViewById(R.id.join_shop);

		cancelBtn = findViewById(R.id.btnCancel);
		cancelBtn.setOnClickListener(this);

		saveBtn = findViewById(R.id.btnSave);
		saveBtn.setOnClickListener(this);
	}
	
	/**
	 * readonly true shows the text views and hides the edit widgets; false does the reverse and
	 * sets editing. The extra background and section changes happen only in the edit branch.
	 */
	public final void setEditMode(boolean readonly) {
		int readVisibility;
		int editVisibility;
		int ownerVisibility = View.VISIBLE;

		if (readonly) {
			editing = false;
			readVisibility = View.VISIBLE;
			editVisibility = View.GONE;
		} else {
			editing = true;
			readVisibility = View.GONE;
			editVisibility = View.VISIBLE;
		}
		groupTxt.setVisibility(readVisibility);
		groupSpinner.setVisibility(editVisibility);
		buildingTxt.setVisibility(readVisibility);
		addressView.setVisibility(editVisibility);
		unitTxt.setVisibility(readVisibility);
		unitSpinner.setVisibility(editVisibility);
		addOwnerBtn.setVisibility(editVisibility);
		
		for (int i = 0; i < ownerRows.size(); i++) {
			// In edit mode the first row's move-up button is INVISIBLE rather than GONE, so it
			// keeps its space and the rows line up. In read mode both row buttons are GONE.
			ownerVisibility = i > 0 ? View.VISIBLE : View.INVISIBLE;
			FormViews aViews = (FormViews)ownerRows.get(i);
			aViews.titleView.setVisibility(readVisibility);
			aViews.inputOne.setVisibility(editVisibility);
			aViews.valueView.setVisibility(readVisibility);
			aViews.inputTwo.setVisibility(editVisibility);
			aViews.hintView.setVisibility(readVisibility);
			aViews.idCardInput.setVisibility(editVisibility);
			aViews.statusView.setVisibility(readVisibility);
			aViews.inputThree.setVisibility(editVisibility);
			if (readonly) {
				aViews.leftDivider.setVisibility(editVisibility);
				aViews.rightDivider.setVisibility(editVisibility);
			} else {
				aViews.headerLayout.setBackgroundResource(0);
				aViews.footerLayout.setBackgroundResource(0);
				aViews.leftDivider.setVisibility(editVisibility);
				aViews.rightDivider.setVisibility(ownerVisibility);
			}
		}
		propertyTxt.setVisibility(readVisibility);
		propertySpinner.setVisibility(editVisibility);
		certificateTxt.setVisibility(readVisibility);
		certificateSpinner.setVisibility(editVisibility);
		useTxt.setVisibility(readVisibility);
		useSpinner.setVisibility(editVisibility);
		structTxt.setVisibility(readVisibility);
		structSpinner.setVisibility(editVisibility);
		areaTxt.setVisibility(readVisibility);
		areaEdit.setVisibility(editVisibility);
		area2Txt.setVisibility(readVisibility);
		area2Edit.setVisibility(editVisibility);
		floorTxt.setVisibility(readVisibility);
		floorEdit.setVisibility(editVisibility);
		builtYearTxt.setVisibility(readVisibility);
		builtYearEdit.setVisibility(editVisibility);
		formTxt.setVisibility(readVisibility);
		formSelect.setVisibility(editVisibility);
		statusTxt.setVisibility(readVisibility);
		statusSpinner.setVisibility(editVisibility);
		remarkTxt.setVisibility(readVisibility);
		remarkEdit.setVisibility(editVisibility);
		saveBtn.setVisibility(editVisibility);		
		if (readonly) {
			// Cancel is INVISIBLE in read mode, so it keeps its layout space.
			cancelBtn.setVisibility(View.INVISIBLE);
		} else {
			cancelBtn.setVisibility(View.VISIBLE);
			ViewGroup infos = findViewById(R.id.infos);
			int childCount = infos.getChildCount();
			for (int i = 0; i < childCount; i++) {
				// Every direct child of R.id.infos is cast to ViewGroup. Only untagged
				// grandchildren lose their background, so a tag on a view keeps its background.
				ViewGroup aGroup = (ViewGroup)infos.getChildAt(i);
				int subCount = aGroup.getChildCount();
				for (int j = 0; j < subCount; j++) {
					View itemView = aGroup.getChildAt(j);
					if (itemView.getTag() == null)
						itemView.setBackgroundResource(0);
				}
			}
			View joinView = findViewById(R.id.join);
			// The joined families and shops section is hidden while editing.
			joinView.setVisibility(View.GONE);
			int extendCount = extendFields.size(); 
			// Extension widget visibility changes only in this edit branch; in read mode they keep
			// whatever buildEditForm set.
			for (int i = 0; i < extendCount; i++) {
				ExtendField anExtendField = (ExtendField)extendFields.get(i);
				anExtendField.labelView.setVisibility(readVisibility);
				if (anExtendField.editText != null)
					anExtendField.editText.setVisibility(editVisibility);
				if (anExtendField.spinner != null)
					anExtendField.spinner.setVisibility(editVisibility);
				if (anExtendField.idCardView != null)
					anExtendField.idCardView.setVisibility(editVisibility);
			}
			ViewGroup extendLayout = findViewById(R.id.extendInfo);
			int extendRowCount = extendLayout.getChildCount();
			for (int k = 0; k < extendRowCount; k++) {
				View sectionView = extendLayout.getChildAt(k);
				sectionView.setBackgroundResource(0);
			}
			communityTxt.setBackgroundResource(R.drawable.bg_edit);
		}
	}
	
	public final void queryUnit(String building) {
		// The building text is URL-encoded as UTF-8, so "A 1" becomes q=A+1. The same text is
		// handed to ActionHandler with code 11, and a progress indicator is shown before the
		// request.
		if (building.equals(lastUnitQuery)) return;
		try {
			String queryWords = "a=unit&q=" + URLEncoder.encode(building, "UTF-8");
			AppUtils.showProgress(this);
			new JsonRequestTask("json.gsp", queryWords, new ActionHandler(this, 11, building), true).execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	public final void showExtendInfo() throws JSONException {
		// The form is built only when both houseArray and extendJson exist and the layout has
		// R.id.extendInfo. If either is null, the section is hidden.
		if (houseArray != null && extendJson != null) {
			final LinearLayout extendGroup = findViewById(R.id.extendInfo);
			if (extendGroup != null) {
				AppUtils.buildEditForm(currentActivity, inflater, extendGroup, extendFields, houseArray, extendJson, this, false);
			}
		} else {
			final View extendGroup = findViewById(R.id.extendInfo);
			extendGroup.setVisibility(View.GONE);
			
		}
	}
	
	public final void addFamilyViews() throws JSONException {
		// Each relation becomes a TextView given id R.id.family and tagged with its JSON, so a tap
		// reaches the family branch of onClick. A relation without a name throws, which stops the
		// remaining rows.
		int relCount = familyArray.length(); 
		for (int i = 0; i < relCount; i++) {
			JSONObject relation = familyArray.getJSONObject(i);
			TextView viewTxt = (TextView)inflater.inflate(R.layout.item_family, null);
			String name = relation.getString("name");
			Log.d("家庭", relation.toString());
			viewTxt.setText(name);
			viewTxt.setOnClickListener(this);
			viewTxt.setId(R.id.family);
			viewTxt.setTag(relation);
			joinFamilyGroup.addView(viewTxt);
		}
	}
	
	public final void addShopViews() throws JSONException {
		// A place whose hid differs from houseId gets a ⚠ mark appended to its name. onCreate sets
		// houseId before calling this, so the comparison uses the loaded id.
		int placeCount = placeArray.length(); 
		for (int i = 0; i < placeCount; i++) {
			JSONObject place = placeArray.getJSONObject(i);
			TextView viewTxt = (TextView)inflater.inflate(R.layout.item_shop, null);
			String name = place.getString("name");
			int placeHid = place.getInt("hid");
			if (houseId != placeHid) {
				name = StringUtils.appendMark(name, "⚠");				
			}
			viewTxt.setText(name);
			viewTxt.setOnClickListener(this);
			viewTxt.setId(R.id.shop);
			viewTxt.setTag(place);
			joinShopGroup.addView(viewTxt);
		}
	}
	
	/**
	 * Loaded in onCreate before bindViews, which binds the spinners to them.
	 */
	public ArrayList groupList;
	public String[] propertyOptions;
	public String[] certificateOptions;
	public String[] useOptions;
	public String[] structOptions;
	public String[] statusOptions;
	
	public View clickedView;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppUtils.sessionUserId > 0) {
			setContentView(R.layout.activity_house);
			CommonUtils.getInstance().addOverlay(this);
			
			intent = getIntent();
			inflater = getLayoutInflater();
			final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				View customView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_btn);
				if (customView != null) {
					TextView t = customView.findViewById(R.id.title);
					t.setText(R.string.titleHouse);
					t = customView.findViewById(R.id.subTitle);
					StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, t);
					View v = customView.findViewById(R.id.btnBack);
					v.setOnClickListener(this);
					ImageView ic = customView.findViewById(R.id.btnMainMenu);
					ic.setOnClickListener(this);
				}
			}
			
			Resources res = getResources();
			groupList = (ArrayList)AppUtils.optionListMap.get("group");
			propertyOptions =res.getStringArray(R.array.housePropertys);
			certificateOptions =res.getStringArray(R.array.houseCertificates);
			useOptions =res.getStringArray(R.array.houseUses);
			structOptions =res.getStringArray(R.array.houseStructs);
			statusOptions =res.getStringArray(R.array.houseStatus);
			
			try {
				bindViews();
				ServerConfig config = AppUtils.serverConfig;
				if (config.extendFields != null && config.extendFields.has("house")) {
					houseArray = config.extendFields.getJSONArray("house");
					// An empty definition list is treated like none: houseArray becomes null and
					// the section is hidden. A non-empty list shows the form only when houseJson
					// has an extend object.
					if (houseArray.length() == 0) {
						houseArray = null;
						showExtendInfo();
					} else {
						if (houseJson.has("extend")) {
							extendJson = houseJson.getJSONObject("extend");
						}
						if (extendJson != null)
							showExtendInfo();
					}
				} else {
					showExtendInfo();
				}
				if (houseJson.has("id"))
					houseId = houseJson.getInt("id");
				if (houseJson.has("lease")) {
					// lease is removed so it is not posted back on save.
					houseJson.getJSONArray("lease");
					houseJson.remove("lease");
				}
				if (houseJson.has("place")) {
					placeArray = houseJson.getJSONArray("place");
					houseJson.remove("place");
					addShopViews();				
				}
				if (houseJson.has("family")) {
					familyArray = houseJson.getJSONArray("family");
					houseJson.remove("family");
					addFamilyViews();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// saveBtn is assigned at the end of bindViews, so a null value means binding
				// itself failed, and the screen closes. A later JSON error keeps the screen with
				// whatever was bound.
				if (saveBtn == null) {
					AppUtils.showToastRes(this, R.string.jsonError);
					finish();
					return;
				}
			}
			boolean add = intent.getBooleanExtra("add", false);
			// The "add" extra opens the screen directly in edit mode; otherwise it starts
			// read-only.
			if (add) {
				setEditMode(false);
			} else {
				setEditMode(true);
			}
		}
	}

	public final void uploadHousePhoto(Bitmap bitmap) {
		// A null bitmap shows only a toast; otherwise an upload dialog is built for this houseId
		// with the fixed arguments shown.
		if (bitmap != null) {
			new ImageUploadDialog(currentActivity, houseId, "fid", "house", bitmap, "", 1920, 1080, "", false, false, null);
		} else {
			AppUtils.showToastMessage(this, "无效的图片");
		}
	}
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AppUtils.dismissTopDialog();
		if (requestCode == 4) {
			if (PermissionUtil.checkGranted(currentActivity, permissions, grantResults)) {
				takePhotoLauncher.launch("image/*");
			}
		} else if (requestCode == 7) {
			if (PermissionUtil.checkGranted(currentActivity, permissions, grantResults)) {
				pickImageLauncher.launch("image/*");
			}
		}
	}
}
