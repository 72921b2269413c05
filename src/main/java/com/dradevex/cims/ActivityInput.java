/*
 * Lets a user edit one resident record, a JSON object shared through AppUtils.settingsJson, and
 * post it to the server. onCreate binds every widget and its option list, then fillForm copies
 * each key present in residentInfo into its widget and clears that widget's edited, textChanged or
 * ready flag. On save, onClick runs the validations in a fixed order and submitResident writes
 * back only the widgets whose flag is set again before posting the whole object. Extra
 * server-defined fields go through showExtendInfo and checkExtendInfo into extendJson. Name,
 * ID-card, relation and unit lookups run as JsonRequestTask calls whose callbacks get this
 * activity and a small code (0, 1, 2 or 5) to pick the reply handling.
 */
package com.dradevex.cims;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import app.ui2.RequestReplyHandler;
import androidx.activity.result.contract.ActivityResultContracts;

import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureConfig;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureFactory;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import app.ui2.BaseActivity;
import app.ui2.ExtendField;
import app.ui2.AppUtils;
import app.ui2.CommonUtils;
import app.ui2.Refreshable;
import app.ui2.InputActivityCallbacks;
import app.ui2.InputChangeListener;
import app.ui2.InputEventHandler;
import app.ui2.InputResponseCallback;
import app.ui2.InputSaveCallback;
import app.ui2.JsonRequestTask;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.OcrCaptureCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionUtil;

/**
 * Every button and menu item in the layout registers this activity as its listener, so one onClick
 * switch dispatches all user actions, including the dialog buttons that carry a numeric code in
 * their tag.
 */
public class ActivityInput extends BaseActivity implements View.OnClickListener {

    /**
     * Default for currentFid. fillForm treats 0 as a new household, where only the householder
     * relation stays selectable, and a positive value as an existing one, where the householder
     * relation is disabled.
     */
    public static final int initialValue = 0;

    public Intent intentData;

    /**
     * Taken from residentInfo "fid" in fillForm and passed to every queryRelation call made by
     * autoFillRelation.
     */
    public int currentFid = initialValue;       //householder fid
    /**
     * Read from residentInfo "addType" in onCreate. "in" and "birth" pick the title, and any
     * non-empty value makes fillForm end with an autoFillRelation call.
     */
    public String addType = "";                 //in, birth
    /**
     * Assigned the same object as AppUtils.settingsJson, not a copy. fillForm reads it, and
     * submitResident writes edited values into it and posts its full JSON, so those writes stay in
     * the shared object even when the request fails.
     */
    public JSONObject residentInfo;

    /**
     * The "resident" array from serverConfig.extendFields. It stays or is reset to null when that
     * array is absent or empty, and a null value makes showExtendInfo hide the extension section
     * and makes checkExtendInfo pass.
     */
    public JSONArray residentArray;
    /**
     * Values of the extension fields. It is either residentInfo's "extend" object or a new object
     * stored there, so checkExtendInfo's puts travel in the posted record. It stays null while
     * loadExtendInfo fetches it.
     */
    public JSONObject extendJson;

    public LayoutInflater inflater;

    //name / id card query panel
    public View queryPanel;
    public View queryLoadingView;
    public View queryEmptyView;
    public TextView queryResultText;
    public View queryResultView;

    public TableLayout queryResultTable;

    /**
     * Set to true by queryByNameOrIdCard whenever a lookup is actually sent.
     */
    public boolean queryActive = false;

    public EditTextEx communityEdit;
    /**
     * Filled in onCreate with the male label and then the female label from serverConfig. fillForm
     * maps a stored gender to its index here.
     */
    public final ArrayList<String> genderList = new ArrayList<>();
    /**
     * Starts empty and is bound to unitSpinner in onCreate.
     */
    public final ArrayList<String> unitList = new ArrayList<>();
    public Button deleteButton;

    public TextView fidView;
    public TextView ridView;

    public SpinnerEx groupSpinner;
    public ArrayList groupList;
    public SpinnerEx typeSpinner;
    public ArrayList typeList;

    public EditTextEx householderEdit;

    public SpinnerEx relationSpinner;
    public ArrayList relationList;
    public EditTextEx nameEdit;

    public IDCardEditView idCardView;

    public SpinnerEx genderSpinner;

    public DateEditTextEx birthdayEdit;
    public DateEditTextEx deathdayEdit;

    public AutoCompleteTextViewEx originEdit;
    public AutoCompleteTextViewEx registerEdit;

    public SpinnerEx eduSpinner;
    public ArrayList eduList;

    public SpinnerEx nationSpinner;
    public ArrayList nationList;

    public SpinnerEx maritalSpinner;
    public ArrayList maritalList;

    public AddressEditView buildingView;
    public SpinnerEx unitSpinner;
    public EditTextEx addressEdit;

    public AutoCompleteTextViewEx workunitEdit;
    public SpinnerEx workSpinner;

    public EditTextEx fatherEdit;

    public EditTextEx motherEdit;

    public EditTextEx spouseEdit;
    public EditTextEx spouseHisEdit;

    public EditTextEx phoneEdit;

    public SpinnerEx diseaseSpinner;

    public EditTextEx remarkEdit;

    public MenuPopup menuPopup;
    /**
     * Registered in the field initializer so the launcher exists before the activity starts, as
     * the result API requires. It is used only to open ActivityScanRegister after camera
     * permission code 2 is granted, and InputEventHandler receives the result.
     */
    public final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new InputEventHandler(this));

    /**
     * Handed to AppUtils.buildEditForm by showExtendInfo and then walked by checkExtendInfo, which
     * reads each entry's required flag, type, key, label and its editText, spinner or idCardView.
     */
    public final ArrayList<ExtendField> extendFields = new ArrayList<>();

    /**
     * True when the most recent lookup from queryByNameOrIdCard was by name, false when it was by
     * ID card.
     */
    public boolean queryByName = false;
    /**
     * queryUnit returns without a request when the building name equals this value.
     */
    public String lastUnitQuery;

    /**
     * Runs two steps per field in list order: first the required check, then copying the value
     * into extendJson if the widget was changed. Returns true at once when no extension data
     * exists. The required check looks at editText, then spinner, then idCardView, and the copy
     * looks at editText, then idCardView, then spinner. Because copying happens field by field, a
     * failure on the third field leaves the first two already written into extendJson. Each
     * failure shakes the offending widget with a message and returns false, which submitResident
     * treats as "do not send".
     */
    public final boolean checkExtendInfo() throws JSONException {
        if (residentArray == null || extendJson == null) {
            return true;
        }
        for (ExtendField field : extendFields) {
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
                    // For an ID-card extension field, any non-empty message from validate() counts
                    // as a failure and is shown as is.
                    String msg = field.idCardView.validate();
                    if (msg.length() > 0) {
                        AppUtils.shakeWithMessage(this, field.idCardView, msg);
                        return false;
                    }
                }
            }
            if (field.editText != null) {
                if (field.editText.edited) {
                    // A "number" field must parse as a long, else it is shaken and stops the save;
                    // an empty one is stored as 0.
                    if (field.type.equals("number")) {
                        if (field.editText.length() > 0) {
                            // parseNumberField returns null when the text does not parse.
                            // Returning false here stops the save with fields before this one
                            // already copied.
                            Long number = AppUtils.parseNumberField(this, field.editText, field.label);
                            if (number == null)
                                return false;
                            extendJson.put(field.key, number);
                        } else {
                            extendJson.put(field.key, 0);
                        }
                    } else {
                        extendJson.put(field.key, field.editText.getText());
                    }
                }
            } else if (field.idCardView != null) {
                if (field.idCardView.edited) {
                    extendJson.put(field.key, field.idCardView.getText());
                }
            } else if (field.spinner != null) {
                // Spinners are copied only when ready. fillForm clears ready after loading, so an
                // untouched spinner keeps its stored value.
                if (field.spinner.ready) {
                    // Multi-select fields are stored as the spinner's JSON selection, and every
                    // other spinner as its display text.
                    if (field.type.equals("multiple")) {
                        extendJson.put(field.key, field.spinner.getSelectedJson());
                    } else {
                        extendJson.put(field.key, field.spinner.getText());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Derives a YYYY-MM-DD birthday from the fixed date digits of an ID card. For 18 characters,
     * index 6 to 14 is the date: "XXXXXX19900307XXXX" gives "19900307" and then "1990-03-07". For
     * 15 characters, index 6 to 12 holds a two-digit year and gets "19" in front, so
     * "XXXXXX900307XXX" gives the same result. Any other length leaves the text empty. The field
     * is still set and marked edited either way, so the value is sent on save.
     */
    public final void fillBirthdayFromIdCard(String idCard) {
        int iCardLength = idCard.length();
        String birthday = "";
        switch (iCardLength) {
            case 15:
                birthday = "19" + idCard.substring(6, 12);
                break;
            case 18:
                birthday = idCard.substring(6, 14);
                break;
            default:
                break;
        }
        // The first group takes four characters and the second takes two, and a dash is inserted
        // after each, so "19900307" becomes "1990-03-07". An empty string does not match and stays
        // empty.
        birthday = birthday.replaceFirst("(.{4})(.{2})", "$1-$2-");
        birthdayEdit.setText(birthday);
        birthdayEdit.edited = true;
    }

    /**
     * Sends a lookup only past a minimum length. A name needs at least 2 characters (length > 1),
     * and an ID card needs at least 18 (length > 17), so a 17-character card number sends nothing.
     * While waiting, it shows the panel with only the loading view visible and hides the empty,
     * text and result views. The reply is routed with code 0.
     */
    public final void queryByNameOrIdCard(String value, boolean bName) {
        int minLength = bName ? 1 : 17;
        boolean shouldQuery = value.length() > minLength;
        if (shouldQuery) {
            queryActive = true;
            queryByName = bName;
            queryLoadingView.setVisibility(View.VISIBLE);
            queryPanel.setVisibility(View.VISIBLE);
            queryEmptyView.setVisibility(View.GONE);
            queryResultText.setVisibility(View.GONE);
            queryResultView.setVisibility(View.GONE);

            JSONObject jsonObject = new JSONObject();
            try {
                // The record's own id goes in only when it exists, so new records send just the
                // name or card number.
                if (residentInfo.has("id")) {
                    jsonObject.put("id", residentInfo.getInt("id"));
                }
                if (bName) {
                    jsonObject.put("name", value);
                } else {
                    jsonObject.put("idCard", value);
                }
                new JsonRequestTask("resident.gsp?a=queryName", jsonObject.toString(), new InputResponseCallback(this, 0)).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The type code comes from autoFillRelation: -1 for the householder relation, 0 for children
     * (with the selected gender), 1 for parents and 2 for siblings. A progress indicator is shown
     * before the request, and the reply is routed with code 1.
     */
    public final void queryRelation(int fid, int type, String householder, String gender) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", fid);
            jsonObject.put("type", type);
            jsonObject.put("name", householder);
            if (gender != null) {
                jsonObject.put("gender", gender);
            }
            AppUtils.showProgress(this);
            new JsonRequestTask("Relation.gsp", jsonObject.toString(), new InputResponseCallback(this, 1)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a form-encoded body rather than JSON, with the building name URL-encoded as UTF-8. It
     * passes the extra true flag to JsonRequestTask, and the handler gets code 5 plus the queried
     * name. Repeating the last query is skipped.
     */
    public final void queryUnit(String addressName) {
        if (addressName.equals(lastUnitQuery)) {
            return;
        }
        try {
            String postData = "a=unit" + "&q=" + URLEncoder.encode(addressName, "UTF-8");
            AppUtils.showProgress(this);
            new JsonRequestTask("json.gsp", postData,
                    new RequestReplyHandler(this, 5, addressName), true).execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the relation to prefill or look up related people from the householder name. With no
     * householder text it does nothing. The branches are tested in order, so the householder
     * relation wins over any spouse, child, parent or sibling map that also contains it.
     */
    public final void autoFillRelation(String relation) {
        String householder = householderEdit.getText().toString();
        if (householder.isEmpty()) {
            return;
        }
        if (relation.equals(AppUtils.serverConfig.householderRelation)) {
            // When the name is still empty, the householder's name is copied into it and a name
            // lookup starts. That lookup only fires if the copied name has at least 2 characters.
            if (nameEdit.getText().length() == 0) {
                nameEdit.setText(householder);
                queryByNameOrIdCard(householder, true);
            }
            queryRelation(currentFid, -1, householder, null);
        } else if (AppUtils.serverConfig.spouseRelations.containsKey(relation)) {
            spouseEdit.setText(householder);
        } else if (AppUtils.serverConfig.childRelations.containsKey(relation)) {
            // The child lookup is skipped until a gender is chosen, because it sends that gender.
            if (genderSpinner.getText().length() > 0) {
                queryRelation(currentFid, 0, householder, genderSpinner.getText().toString());
            }
        } else if (AppUtils.serverConfig.parentRelations.containsKey(relation)) {
            queryRelation(currentFid, 1, householder, null);
        } else if (AppUtils.serverConfig.siblingRelations.containsKey(relation)) {
            queryRelation(currentFid, 2, householder, null);
        }
    }

    /**
     * Copies each key present in residentInfo into its widget, then clears the widget's changed
     * flag so submitResident will not resend untouched values. Keys that are absent leave widgets
     * as they are. For records without an id, AppUtils.extraJson can prefill the form first. The
     * per-key blocks run after that prefill, so stored values such as gender or idCard overwrite
     * the prefilled ones. Any JSONException propagates to onCreate, which shows an error alert.
     */
    public final void fillForm() throws JSONException {
        if (residentInfo.has("cid")) {
            int cid = residentInfo.getInt("cid");
            communityEdit.setText(AppUtils.communityName(cid));
        }

        if (residentInfo.has("fid")) {
            // Once the record belongs to a household, its householder name can no longer be
            // edited.
            householderEdit.setEnabled(false);
            currentFid = residentInfo.getInt("fid");
            // Shown with a trailing hash, for example fid 42 is displayed as "42#".
            fidView.setText(String.format(Locale.CHINA, "%d#", currentFid));
        } else {
            fidView.setText("");
        }
        if (residentInfo.has("id")) {
            int rid = residentInfo.getInt("id");
            ridView.setText(String.format(Locale.CHINA, "%d#", rid));
        } else {
            ridView.setText("");
            // The prefill applies only when the stored name is empty or equals extraJson's name.
            // Every getString here throws if extraJson lacks that key, which aborts fillForm.
            JSONObject extra = AppUtils.extraJson;
            if (extra != null) {
                String examsName = extra.getString("name");
                String jsonName = "";
                if (residentInfo.has("name")) {
                    jsonName = residentInfo.getString("name");
                }
                if (jsonName.isEmpty() || examsName.equals(jsonName)) {
                    if (!residentInfo.has("type") || residentInfo.getString("type").isEmpty()) {
                        typeSpinner.setSelected(AppUtils.extraJson.getString("type"));
                    }
                    if (jsonName.isEmpty()) {
                        nameEdit.setText(examsName);
                    }
                    if (!residentInfo.has("relation") || residentInfo.getString("relation").isEmpty()) {
                        relationSpinner.setSelected(AppUtils.extraJson.getString("relation"));
                    }
                    genderSpinner.setSelected(AppUtils.extraJson.getString("gender"));
                    idCardView.setText(AppUtils.extraJson.getString("idCard"));
                    if (!residentInfo.has("address") || residentInfo.getString("address").isEmpty()) {
                        addressEdit.setText(AppUtils.extraJson.getString("address"));
                    }
                    registerEdit.setText(AppUtils.extraJson.getString("register"));
                    eduSpinner.setText(AppUtils.extraJson.getString("edu"));
                    nationSpinner.setSelected(AppUtils.extraJson.getString("nation"));
                    maritalSpinner.setSelected(AppUtils.extraJson.getString("marital"));
                    phoneEdit.setText(AppUtils.extraJson.getString("phone"));
                    workunitEdit.setText(AppUtils.extraJson.getString("workunit"));
                    workSpinner.setText(AppUtils.extraJson.getString("work"));
                    remarkEdit.setText(AppUtils.extraJson.getString("remark"));
                    fatherEdit.setText(AppUtils.extraJson.getString("father"));
                    motherEdit.setText(AppUtils.extraJson.getString("mother"));
                    spouseEdit.setText(AppUtils.extraJson.getString("spouse"));
                }
            }
        }
        // indexOf returns -1 for a value not in the option list, and the text is still passed
        // alongside it. The delete button is visible only when the stored group is empty.
        if (residentInfo.has("group")) {
            String group = residentInfo.getString("group");
            int position = groupList.indexOf(group);
            groupSpinner.selectItem(position, group);
            if (group.isEmpty()) {
                deleteButton.setVisibility(View.VISIBLE);
            } else deleteButton.setVisibility(View.GONE);
        }
        if (residentInfo.has("type")) {
            String type = residentInfo.getString("type");
            int position = typeList.indexOf(type);
            typeSpinner.selectItem(position, type);
        }

        if (residentInfo.has("householder")) {
            householderEdit.setText(residentInfo.getString("householder"));
            householderEdit.edited = false;
        }

        if (residentInfo.has("relation")) {
            String relation = residentInfo.getString("relation");
            int position = relationList.indexOf(relation);
            relationSpinner.selectItem(position, relation);
        }
        //a new household only allows the householder relation, an existing one allows all others
        for (int i = 0, iSize = relationList.size(); i < iSize; i++) {
            String relation = (String) relationList.get(i);
            // For currentFid 0 every relation except the householder one is disabled. For a
            // positive fid only the householder relation is disabled. A negative fid leaves all
            // relations enabled.
            if (currentFid == 0) {
                if (relation.equals(AppUtils.serverConfig.householderRelation)) {
                    continue;
                }
                relationSpinner.setItemEnabled(i, false);
            } else if (currentFid > 0) {
                if (relation.equals(AppUtils.serverConfig.householderRelation)) {
                    relationSpinner.setItemEnabled(i, false);
                }
            }
        }
        if (residentInfo.has("name")) {
            nameEdit.setText(residentInfo.getString("name"));
            nameEdit.edited = false;
        }
        nameEdit.setCallback(new InputEventHandler(this));
        if (residentInfo.has("idCard")) {
            idCardView.setText(residentInfo.getString("idCard"));
            idCardView.edited = false;
        }
        idCardView.setCallback(new InputActivityCallbacks(this));

        if (residentInfo.has("gender")) {
            String gender = residentInfo.getString("gender");
            int position = genderList.indexOf(gender);
            genderSpinner.selectItem(position, gender);
        }

        if (residentInfo.has("birthday")) {
            birthdayEdit.setText(residentInfo.getString("birthday"));
            birthdayEdit.edited = false;
        }
        if (residentInfo.has("deathday")) {
            deathdayEdit.setText(residentInfo.getString("deathday"));
            deathdayEdit.edited = false;
        }
        // The death date stays editable only when "active" is present and is 0 or less. It is
        // disabled when active is positive or when the key is missing.
        if (residentInfo.has("active")) {
            int active = residentInfo.getInt("active");
            if (active > 0) {
                deathdayEdit.setEnabled(false);
            }
        } else {
            deathdayEdit.setEnabled(false);
        }

        if (residentInfo.has("origin")) {
            originEdit.setText(residentInfo.getString("origin"));
            originEdit.textChanged = false;
        }
        if (residentInfo.has("register")) {
            registerEdit.setText(residentInfo.getString("register"));
            registerEdit.textChanged = false;
        }
        if (residentInfo.has("nation")) {
            String nation = residentInfo.getString("nation");
            int position = nationList.indexOf(nation);
            nationSpinner.selectItem(position, nation);
        }
        if (residentInfo.has("edu")) {
            String edu = residentInfo.getString("edu");
            int position = eduList.indexOf(edu);
            eduSpinner.selectItem(position, edu);
        }
        if (residentInfo.has("marital")) {
            String marital = residentInfo.getString("marital");
            int position = maritalList.indexOf(marital);
            maritalSpinner.selectItem(position, marital);
        }
        if (residentInfo.has("building")) {
            String building = residentInfo.getString("building");
            buildingView.setText(building);
            buildingView.edited = false;
            // A non-empty building immediately triggers a unit lookup so the unit options match
            // it.
            if (!building.isEmpty()) {
                queryUnit(building);
            }
        }
        if (residentInfo.has("unit")) {
            unitSpinner.setText(residentInfo.getString("unit"));
            unitSpinner.ready = false;
        }
        if (residentInfo.has("address")) {
            addressEdit.setText(residentInfo.getString("address"));
            addressEdit.edited = false;
        }
        if (residentInfo.has("workunit")) {
            workunitEdit.setText(residentInfo.getString("workunit"));
            workunitEdit.textChanged = false;
        }
        if (residentInfo.has("work")) {
            workSpinner.setText(residentInfo.getString("work"));
            workSpinner.ready = false;
        }

        if (residentInfo.has("father")) {
            fatherEdit.setText(residentInfo.getString("father"));
            fatherEdit.edited = false;
        }
        if (residentInfo.has("mother")) {
            motherEdit.setText(residentInfo.getString("mother"));
            motherEdit.edited = false;
        }
        if (residentInfo.has("spouse")) {
            spouseEdit.setText(residentInfo.getString("spouse"));
            spouseEdit.edited = false;
        }
        if (residentInfo.has("spouseHis")) {
            spouseHisEdit.setText(residentInfo.getString("spouseHis"));
            spouseHisEdit.edited = false;
        }
        if (residentInfo.has("phone")) {
            phoneEdit.setText(residentInfo.getString("phone"));
            phoneEdit.edited = false;
        }
        if (residentInfo.has("disease")) {
            // The stored disease value is a JSON array of selections, which submitResident sends
            // back through getSelectedJson.
            diseaseSpinner.setSelected(residentInfo.getJSONArray("disease"));
            diseaseSpinner.ready = false;
        }
        if (residentInfo.has("remark")) {
            remarkEdit.setText(residentInfo.getString("remark"));
            remarkEdit.edited = false;
        }
        if (residentInfo.has("note")) {
            // The note row is shown only when the record carries a note and is hidden otherwise.
            findViewById(R.id.noteLine).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.note)).setText(residentInfo.getString("note"));
        } else findViewById(R.id.noteLine).setVisibility(View.GONE);

        // Records opened as an "in" or "birth" addition run the relation-driven lookups as soon as
        // the form is filled.
        if (addType.length() > 0) {
            String relation = relationSpinner.getText().toString();
            autoFillRelation(relation);
        }
    }

    /**
     * With no definitions or no values, the extension section is hidden. Otherwise buildEditForm
     * lays the fields out in the extendInfo container using residentArray and extendJson, and gets
     * extendFields and this activity.
     */
    public final void showExtendInfo() throws JSONException {
        if (residentArray == null || extendJson == null) {
            findViewById(R.id.extendInfo).setVisibility(View.GONE);
            return;
        }
        LinearLayout layout = findViewById(R.id.extendInfo);
        if (layout != null) {
            AppUtils.buildEditForm(currentActivity, inflater, layout, extendFields, residentArray, extendJson, this, true);
        }
    }

    /**
     * Fetches the extension values for an existing record, and the reply is routed with code 2. A
     * missing "id" makes getInt throw, which shows an error toast instead of sending. onCreate
     * calls this only when an id exists.
     */
    public final void loadExtendInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", residentInfo.getInt("id"));
            new JsonRequestTask("extend.gsp?a=resident", jsonObject.toString(),
                    new InputResponseCallback(this, 2)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(this, R.string.error);
        }
    }

    /**
     * Builds and posts the save request. A true result from AppUtils.autoFillGroup shows the group
     * error and stops. Then checkExtendInfo must pass. After that, each main widget whose edited,
     * textChanged or ready flag is set overwrites its key in residentInfo. The last known
     * coordinates are added, and the whole object is sent to the modify endpoint, with
     * InputSaveCallback handling the reply.
     */
    public final void submitResident() {
        try {
            if (AppUtils.autoFillGroup(groupSpinner, buildingView)) {
                String tip = getString(R.string.groupError, AppUtils.residentGroupLabel);
                AppUtils.showToastMessage(rootActivity, tip);
                return;
            }
            if (!checkExtendInfo()) {
                return;
            }
            if (groupSpinner.ready) {
                residentInfo.put("group", groupSpinner.getText().toString());
            }
            if (typeSpinner.ready) {
                residentInfo.put("type", typeSpinner.getText().toString());
            }
            if (householderEdit.edited) {
                residentInfo.put("householder", householderEdit.getText().toString());
            }
            if (relationSpinner.ready) {
                residentInfo.put("relation", relationSpinner.getText().toString());
            }
            if (nameEdit.edited) {
                residentInfo.put("name", nameEdit.getText().toString());
            }
            if (idCardView.edited) {
                residentInfo.put("idCard", idCardView.getText().toString());
            }
            if (genderSpinner.ready) {
                residentInfo.put("gender", genderSpinner.getText().toString());
            }
            if (birthdayEdit.edited) {
                residentInfo.put("birthday", birthdayEdit.getText().toString());
            }
            if (deathdayEdit.edited) {
                residentInfo.put("deathday", deathdayEdit.getText().toString());
            }
            if (originEdit.textChanged) {
                residentInfo.put("origin", originEdit.getText().toString());
            }
            if (registerEdit.textChanged) {
                residentInfo.put("register", registerEdit.getText().toString());
            }
            if (nationSpinner.ready) {
                residentInfo.put("nation", nationSpinner.getText().toString());
            }
            if (eduSpinner.ready) {
                residentInfo.put("edu", eduSpinner.getText().toString());
            }
            if (maritalSpinner.ready) {
                residentInfo.put("marital", maritalSpinner.getText().toString());
            }

            if (buildingView.edited) {
                residentInfo.put("building", buildingView.getText().toString());
            }
            if (unitSpinner.ready) {
                residentInfo.put("unit", unitSpinner.getText().toString());
            }
            if (addressEdit.edited) {
                residentInfo.put("address", addressEdit.getText().toString());
            }
            if (workunitEdit.textChanged) {
                residentInfo.put("workunit", workunitEdit.getText().toString());
            }
            if (workSpinner.ready) {
                residentInfo.put("work", workSpinner.getText().toString());
            }

            if (fatherEdit.edited) {
                residentInfo.put("father", fatherEdit.getText().toString());
            }
            if (motherEdit.edited) {
                residentInfo.put("mother", motherEdit.getText().toString());
            }
            if (spouseEdit.edited) {
                residentInfo.put("spouse", spouseEdit.getText().toString());
            }
            if (spouseHisEdit.edited) {
                residentInfo.put("spouseHis", spouseHisEdit.getText().toString());
            }
            if (phoneEdit.edited) {
                residentInfo.put("phone", phoneEdit.getText().toString());
            }
            if (remarkEdit.edited) {
                residentInfo.put("remark", remarkEdit.getText().toString());
            }
            if (diseaseSpinner.ready) {
                residentInfo.put("disease", diseaseSpinner.getSelectedJson());
            }

            JSONObject contact;
            // Makes sure the posted record always carries a contacts object, empty when the record
            // had none.
            if (residentInfo.has("contacts")) {
                contact = residentInfo.getJSONObject("contacts");
            } else {
                contact = new JSONObject();
                residentInfo.put("contacts", contact);
            }

            // The coordinates are attached on every save, whatever fields changed.
            residentInfo.put("lat", AppUtils.lastLatitude);
            residentInfo.put("lng", AppUtils.lastLongitude);
            AppUtils.showProgress(this);
            new JsonRequestTask("Resident.gsp?a=modify", residentInfo.toString(),
                    new InputSaveCallback(this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicks pass through AppUtils.isDuplicateClick first, keyed by view id. btn1 and btn2 are
     * dialog buttons whose tag holds the code given when the dialog was shown.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btn1: {
                AppUtils.dismissTopDialog();
                // Tag 0 is the code passed by the JSON error alert in onCreate, so acknowledging
                // that alert closes the activity.
                int button = (Integer) v.getTag();
                if (button == 0) {
                    finish();
                }
            }
            break;
            case R.id.btn2: {
                AppUtils.dismissTopDialog();
                int button = (Integer) v.getTag();
                // Tag 3 is the code given to the delete confirmation below, so confirming sends
                // the delete request. Without an id, an empty object is sent.
                if (button == 3) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (residentInfo.has("id")) {
                            jsonObject.put("id", residentInfo.getInt("id"));
                        }
                        AppUtils.showProgress(this);
                        new JsonRequestTask("Resident.gsp?a=del", jsonObject.toString(),
                                new InputActivityCallbacks(this)).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case R.id.btnClose:
                queryPanel.setVisibility(View.GONE);
                break;
            case R.id.btnBack:
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnDel: {
                // The dialog is created with code 3, which routes its confirm button back to the
                // btn2 branch above.
                String msg = "删除为不可逆，确定要删除该人口信息吗？";
                AppUtils.showDualButtonMixed(currentActivity, R.string.confirm_title, msg,
                        R.string.alert_btn_cancel, R.string.alert_btn_ok, 3, this);
            }
            break;
            case R.id.btnMainMenu: {
                // The menu popup is built on first use and reused afterwards.
                if (menuPopup == null) {
                    menuPopup = new MenuPopup();
                    menuPopup.init(this, R.layout.pop_menu_input, false, new MenuBinder(this, 2));
                }
                menuPopup.show(v, false, 0, 0, 2, 2);
            }
            break;
            case R.id.btnReletion: {
                String relation = relationSpinner.getText().toString();
                autoFillRelation(relation);
            }
            break;
            case R.id.btnSave: {
                // Validation runs in this order, and the first failure shakes its widget and
                // stops: ID card validity, spouse consistency, gender, relation, householder
                // length, name presence and length, name matching the householder for the
                // householder relation, building, address, and then the extra fields required by
                // the "rk" feature.
                String msg = idCardView.validate();
                if (msg.length() > 0) {
                    AppUtils.shakeWithMessage(rootActivity, idCardView, msg);
                    return;
                }
                String spouse = spouseEdit.getText().toString();

                // For a spouse relation, the spouse must equal the householder and differ from the
                // person's own name. For example, with householder "A", spouse "B" is rejected.
                // For other relations, a non-empty spouse must not be the householder.
                if (AppUtils.serverConfig.spouseRelations.containsKey(relationSpinner.getText().toString())) {
                    if (!spouse.equals(householderEdit.getText().toString())) {
                        int tipId = R.string.spouse_not_match_householder;
                        AppUtils.shakeWithResMessage(this, spouseEdit, tipId);
                        return;
                    }
                    if (nameEdit.getText().toString().equals(spouse)) {
                        AppUtils.shakeWithResMessage(this, spouseEdit, R.string.spouse_match_name);
                        return;
                    }
                } else {
                    if (!spouse.isEmpty()) {
                        if (spouse.equals(householderEdit.getText().toString())) {
                            AppUtils.shakeWithResMessage(this, spouseEdit, R.string.spouse_match_householder);
                            return;
                        }
                    }
                }

                if (genderSpinner.getText().length() == 0) {
                    AppUtils.shakeWithResMessage(this, genderSpinner, R.string.genderPrompt);
                    return;
                }
                if (relationSpinner.getText().length() == 0) {
                    AppUtils.shakeWithResMessage(this, relationSpinner, R.string.relationPrompt);
                    return;
                }
                // The householder name must be 2 to 32 characters, so 1 or 33 characters is
                // rejected.
                if (householderEdit.getText().length() < 2 || householderEdit.getText().length() > 32) {
                    AppUtils.shakeWithResMessage(this, householderEdit, R.string.householderPrompt);
                    return;
                }
                msg = nameEdit.getText().toString();
                if (msg.isEmpty()) {
                    AppUtils.shakeWithResMessage(this, nameEdit, R.string.namePrompt);
                    return;
                }
                // Emptiness is already handled above, so this catches a 1-character name or one
                // over 32 characters.
                if (msg.length() < 2 || msg.length() > 32) {
                    AppUtils.shakeWithResMessage(rootActivity, nameEdit, R.string.namePrompt);
                    return;
                }

                if (AppUtils.serverConfig.householderRelation.equals(relationSpinner.getText().toString())) {
                    if (!msg.equals(householderEdit.getText().toString())) {
                        int tipId = R.string.name_not_match_householder;
                        AppUtils.shakeWithResMessage(this, nameEdit, tipId);
                        return;
                    }
                }
                if (buildingView.getText().length() == 0) {
                    AppUtils.shakeWithResMessage(rootActivity, buildingView, R.string.buildingPrompt);
                    return;
                }
                if (addressEdit.getText().length() == 0) {
                    AppUtils.shakeWithResMessage(rootActivity, addressEdit, R.string.addressPrompt);
                    return;
                }

                String idCard = idCardView.getText().toString();
                // The birthday is derived only when it is empty and a card number exists. This
                // runs before the "rk" check, so a card of valid length satisfies the required
                // birthday.
                if (birthdayEdit.getText().length() == 0 && idCard.length() > 0) {
                    fillBirthdayFromIdCard(idCard);
                }
                // When the server enables the "rk" feature, birthday, origin, register, education,
                // nation, marital status, phone, work unit and occupation all become required.
                if (AppUtils.serverConfig.features.contains("rk")) {
                    if (birthdayEdit.length() == 0) {
                        AppUtils.shakeWithMessage(this, birthdayEdit, "请输入日期");
                        return;
                    }
                    if (originEdit.length() == 0) {
                        AppUtils.shakeWithMessage(this, originEdit, "请输入籍贯地");
                        return;
                    }
                    if (registerEdit.length() == 0) {
                        AppUtils.shakeWithMessage(this, registerEdit, "请输入户籍地");
                        return;
                    }
                    if (eduSpinner.length() == 0) {
                        AppUtils.shakeWithMessage(this, eduSpinner, "请选择一个学历");
                        return;
                    }
                    if (nationSpinner.length() == 0) {
                        AppUtils.shakeWithMessage(this, nationSpinner, "请选择一个民族");
                        return;
                    }
                    if (maritalSpinner.length() == 0) {
                        AppUtils.shakeWithMessage(this, maritalSpinner, "请选择一个婚姻状况");
                        return;
                    }
                    if (phoneEdit.length() == 0) {
                        AppUtils.shakeWithMessage(this, phoneEdit, "请输入电话号码");
                        return;
                    }
                    if (workunitEdit.length() == 0) {
                        AppUtils.shakeWithMessage(this, workunitEdit, "请输入工作单位");
                        return;
                    }
                    if (workSpinner.length() == 0) {
                        AppUtils.shakeWithMessage(this, workSpinner, "请输入职业");
                        return;
                    }
                }
                submitResident();
            }
            break;
            case R.id.menuScanIDCard: {
                menuPopup.dismiss();
                // Either SDK branch asks for camera permission with request code 1, which
                // onRequestPermissionsResult turns into ID-card capture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    String permission = Manifest.permission.CAMERA;
                    String[] permissions = new String[]{permission};
                    AppUtils.requestPermissions(currentActivity, permissions, 1);
                } else {
                    String permission = Manifest.permission.CAMERA;
                    String[] permissions = new String[]{permission};
                    AppUtils.requestPermissions(currentActivity, permissions, 1);
                }
            }
            break;
            case R.id.menuScanHouseholdRegister: {
                menuPopup.dismiss();
                // Request code 2 leads to the household-register scan activity once camera
                // permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    String permission = Manifest.permission.CAMERA;
                    String[] permissions = new String[]{permission};
                    AppUtils.requestPermissions(currentActivity, permissions, 2);
                } else {
                    String permission = Manifest.permission.CAMERA;
                    String[] permissions = new String[]{permission};
                    AppUtils.requestPermissions(currentActivity, permissions, 2);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Created on the first granted ID-card scan and reused for later captures.
     */
    public OcrCaptureCallback ocrCallback;

    /**
     * Sets up the screen only when a session user exists. Otherwise it returns right after super,
     * without a layout. It binds views and option lists from AppUtils.optionListMap, attaches
     * callbacks, calls fillForm, and then sets up the extension section.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.sessionUserId <= 0) {
            return;
        }
        setContentView(R.layout.activity_input);
        CommonUtils.getInstance().addOverlay(this);
        intentData = getIntent();
        residentInfo = AppUtils.settingsJson;
        if (residentInfo.has("addType")) {
            try {
                addType = residentInfo.getString("addType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            View actionBarView = StringUtils.setCustomView(supportActionBar, 0, false, R.layout.action_bar_with_btn);
            if (actionBarView != null) {
                TextView titleView = actionBarView.findViewById(R.id.title);
                // The title follows addType: "in" and "birth" get their own titles, and anything
                // else gets the plain input title.
                switch (addType) {
                    case "in":
                        titleView.setText(R.string.titleInput4in);
                        break;
                    case "birth":
                        titleView.setText(R.string.titleInput4birth);
                        break;
                    default:
                        titleView.setText(R.string.titleInput);
                        break;
                }
                TextView subTitleView = actionBarView.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitleView);
                actionBarView.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }
        inflater = getLayoutInflater();
        findViewById(R.id.btnClose).setOnClickListener(this);
        queryPanel = findViewById(R.id.queryNamePanel);
        queryLoadingView = findViewById(R.id.queryNaming);
        queryEmptyView = findViewById(R.id.queryNameNono);
        queryResultText = findViewById(R.id.queryNameResult);
        queryResultView = findViewById(R.id.queryNameView);
        queryResultTable = findViewById(R.id.queryNameList);

        // The lookup panel stays hidden until queryByNameOrIdCard shows it, and btnClose hides it
        // again.
        queryPanel.setVisibility(View.GONE);

        communityEdit = findViewById(R.id.community);
        communityEdit.setEnabled(false);

        fidView = findViewById(R.id.fid);
        ridView = findViewById(R.id.rid);
        TextView labGroup = findViewById(R.id.labGroup);
        labGroup.setText(AppUtils.residentGroupLabel);
        groupSpinner = findViewById(R.id.group);
        groupList = (ArrayList) AppUtils.optionListMap.get("group");
        groupSpinner.setupFromList(this, groupList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        typeSpinner = findViewById(R.id.type);
        typeList = (ArrayList) AppUtils.optionListMap.get("type");
        typeSpinner.setupFromList(this, typeList, SpinnerEx.DISPLAY_MODE_SINGLE, false);

        householderEdit = findViewById(R.id.householder);
        relationSpinner = findViewById(R.id.relation);
        relationSpinner.setReadonly(false);
        relationList = (ArrayList) AppUtils.optionListMap.get("relation");
        relationSpinner.setupFromList(this, relationList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        relationSpinner.setCallback(new InputChangeListener(this, 0));
        findViewById(R.id.btnReletion).setOnClickListener(this);

        nameEdit = findViewById(R.id.name);

        idCardView = findViewById(R.id.idCard);
        idCardView.setCallback((Refreshable) new InputEventHandler(this));
        genderSpinner = findViewById(R.id.gender);
        genderSpinner.setCallback(new InputActivityCallbacks(this));
        genderList.add(AppUtils.serverConfig.maleGender);
        genderList.add(AppUtils.serverConfig.femaleGender);
        genderSpinner.setupFromList(this, genderList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        birthdayEdit = findViewById(R.id.birthday);
        deathdayEdit = findViewById(R.id.deathday);
        originEdit = findViewById(R.id.origin);
        // The prefix uses the same form-encoded a=...&q= shape that queryUnit posts.
        originEdit.init("a=origin" + "&q=");
        CitySelector citySelector = findViewById(R.id.btnOrigin);
        citySelector.title = "选择籍贯地";
        citySelector.selectorType = 10000;
        citySelector.targetInput = originEdit;
        citySelector.items = CitySelector.cityItems;
        registerEdit = findViewById(R.id.register);
        registerEdit.init("a=register" + "&q=");
        citySelector = findViewById(R.id.btnRegister);
        citySelector.title = "选择户籍地";
        citySelector.selectorType = 1000000;
        citySelector.targetInput = registerEdit;
        citySelector.items = CitySelector.provinceItems;
        nationSpinner = findViewById(R.id.nation);
        nationSpinner.setReadonly(false);
        nationList = (ArrayList) AppUtils.optionListMap.get("nation");
        nationSpinner.setupFromList(this, nationList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        eduSpinner = findViewById(R.id.edu);
        eduList = (ArrayList) AppUtils.optionListMap.get("edu");
        eduSpinner.setupFromList(this, eduList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        maritalSpinner = findViewById(R.id.marital);
        maritalList = (ArrayList) AppUtils.optionListMap.get("marital");
        maritalSpinner.setupFromList(this, maritalList, SpinnerEx.DISPLAY_MODE_SINGLE, false);

        buildingView = findViewById(R.id.building);
        buildingView.showKeyboard = true;
        buildingView.percentMode = false;
        buildingView.setCallback(new InputSaveCallback(this));
        unitSpinner = findViewById(R.id.unit);
        unitSpinner.setCallback(new InputChangeListener(this, 1));
        unitSpinner.setReadonly(false);
        unitSpinner.setupFromList(this, unitList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        addressEdit = findViewById(R.id.address);
        workunitEdit = findViewById(R.id.workunit);
        workunitEdit.init("a=workunit" + "&q=");
        workSpinner = findViewById(R.id.work);
        ArrayList workList = (ArrayList) AppUtils.optionListMap.get("work");
        workSpinner.setupFromList(this, workList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        workSpinner.setReadonly(false);
        phoneEdit = findViewById(R.id.phone);
        fatherEdit = findViewById(R.id.father);
        motherEdit = findViewById(R.id.mother);
        spouseEdit = findViewById(R.id.spouse);
        spouseHisEdit = findViewById(R.id.spouseHis);
        diseaseSpinner = findViewById(R.id.disease);
        diseaseSpinner.setReadonly(false);
        // The disease spinner's selections are read back as JSON through getSelectedJson in
        // submitResident.
        diseaseSpinner.setupFromList(this, (ArrayList) AppUtils.optionListMap.get("disease"), 100, false);
        remarkEdit = findViewById(R.id.remark);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        Button submitButton = findViewById(R.id.btnSave);
        submitButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.btnDel);
        deleteButton.setOnClickListener(this);
        deleteButton.requestFocus();
        // fillForm runs first, so a JSON error there skips extension setup and shows the alert.
        // With no config or an empty "resident" array, the section is hidden. Otherwise the stored
        // "extend" object is used if present. If not, a record with an id fetches it through
        // loadExtendInfo, and a new record gets an empty object stored under "extend", so
        // checkExtendInfo's writes reach the posted JSON.
        try {
            fillForm();
            if (AppUtils.serverConfig.extendFields != null && AppUtils.serverConfig.extendFields.has("resident")) {
                residentArray = AppUtils.serverConfig.extendFields.getJSONArray("resident");
                if (residentArray.length() == 0) {
                    residentArray = null;
                    showExtendInfo();
                } else {
                    if (residentInfo.has("extend")) {
                        extendJson = residentInfo.getJSONObject("extend");
                    }
                    if (extendJson != null) {
                        showExtendInfo();
                    } else {
                        if (residentInfo.has("id")) {
                            loadExtendInfo();
                        } else {
                            extendJson = new JSONObject();
                            residentInfo.put("extend", extendJson);
                            showExtendInfo();
                        }
                    }
                }
            } else showExtendInfo();
        } catch (JSONException e) {
            e.printStackTrace();
            // The alert's code 0 matches the btn1 branch in onClick, which finishes the activity.
            AppUtils.showSimpleAlert(this, R.string.alert_error_title, R.string.jsonError, R.string.alert_btn_i_know, 0, this);
        }
    }

    /**
     * Closes any top dialog, then acts only if the camera permission was granted. Code 1 starts
     * front-side ID-card capture into ocrCallback, and code 2 opens ActivityScanRegister through
     * activityLauncher. A denied permission does nothing further.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.dismissTopDialog();
        if (requestCode == 1) {
            boolean granted = PermissionUtil.checkGranted(currentActivity, permissions, grantResults);
            if (granted) {
                // setFront(true) configures the capture for the front face of the card.
                MLCnIcrCaptureConfig config = new MLCnIcrCaptureConfig.Factory().setFront(true).create();
                MLCnIcrCapture mlCnIcrCapture = MLCnIcrCaptureFactory.getInstance().getIcrCapture(config);
                if (ocrCallback == null) {
                    ocrCallback = new OcrCaptureCallback(this);
                }
                mlCnIcrCapture.capture(ocrCallback, this);
            }
        } else if (requestCode == 2) {
            boolean granted = PermissionUtil.checkGranted(currentActivity, permissions, grantResults);
            if (granted) {
                Intent intent = new Intent(this, ActivityScanRegister.class);
                activityLauncher.launch(intent);
            }
        }
    }
}
