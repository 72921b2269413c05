/*
 * Shows the members of one family as a table and lets the user edit the family's extra fields and
 * tags. onCreate reads the family and cluster ids, name, building and unit from the intent, builds
 * a fixed label column from labelList, and either loads the members with loadMembers or opens
 * ResidentEditDialog when no family id is given. Server replies go to callback objects built with
 * this activity and a numeric code, and renderRows reads memberList, so that array must be set
 * before it runs. selectRow, loadMembers and removeRow keep selectedRow, isHead, selectedName and
 * selectedJson in step. setEditMode switches the extra-field form between display and editing, and
 * validateExtend checks the form and writes it into extendData before it is saved.
 */
package com.dradevex.cims;

import app.core.ActionHandler;
import androidx.appcompat.app.ActionBar;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher;
import app.ui2.CallbackDispatcher2;
import app.ui2.ClickListener;
import app.ui2.CommonUtils;
import app.ui2.DialogController;
import app.ui2.ExtendField;
import app.ui2.JsonRequestTask;
import app.ui2.MemberActionListener;
import app.ui2.MemberResultCallback;
import app.ui2.MenuPopup;
import app.ui2.ResidentEditDialog;
import app.ui2.SortCallback;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import app.ui2.RequestReplyHandler;
import androidx.activity.result.contract.ActivityResultContracts;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import widget.RowTouchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles the action-bar buttons, the tag add and delete buttons, the tag chips,
 * the extra-field Edit/Save/Cancel buttons and the two dialog buttons, telling them apart by view
 * id.
 */
public class ActivityMember extends BaseActivity implements View.OnClickListener {
    /**
     * The intent reads below also default to 0, so a missing "fid" or "cid" extra has the same
     * meaning as this constant.
     */
    static public final int NO_SELECTION = 0;

    /**
     * Only removeRow changes this in the code shown, counting it down, and checkHeadSelected
     * compares against it.
     */
    public int memberCount;
    public int familyId = NO_SELECTION;
    public int clusterId = NO_SELECTION;
    public String familyName = "";
    public String building;
    public String unit;
    public int accessLevel = AppUtils.serverConfig.accessEnabled ? 0 : -1;
    public LinearLayout fixedColumn;
    public LinearLayout rowContainer;
    public TextView resultText;
    public LayoutInflater inflater;
    /**
     * labelList and keyList are parallel: the label at index i heads the column whose cell text
     * comes from keyList at index i in every member row.
     */
    public final ArrayList<String> labelList = new ArrayList<>();
    public final ArrayList<String> keyList = new ArrayList<>();
    public MenuPopup mainMenu;
    public MenuPopup memberItemMenu;
    public MenuPopup tagMenu;
    public FlowLayout tagLayout;

    public JSONArray familyExtendFields;
    public JSONObject extendData;
    public View editButton;
    public View saveButton;
    public View cancelButton;
    public final ArrayList<ExtendField> extendFieldViews = new ArrayList<>();
    public JSONObject extendJson;

    public long lastClickTime = 0;
    public JSONArray memberList;
    /**
     * Holds the member's index in both rowContainer and memberList, which is also the row's view
     * id; -1 means nothing is selected.
     */
    public int selectedRow = -1;     //选中的行
    public int menuOffsetY;
    public boolean isHead = false;
    public String selectedName = "";
    /**
     * One touch listener and one click listener are shared by every member row that renderRows
     * creates.
     */
    public final RowTouchListener touchListener = new RowTouchListener(1, this);
    public final ClickListener clickListener = new ClickListener(11, this);
    public Window dialogWindow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session user id above zero, nothing below runs and no layout is set.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_member);
            CommonUtils.getInstance().addOverlay(this);

            Intent intent = getIntent();
            // A missing extra yields 0, which makes the family count as new further down.
            familyId = intent.getIntExtra("fid", 0);
            clusterId = intent.getIntExtra("cid", 0);
            familyName = intent.getStringExtra("name");
            building = intent.getStringExtra("building");
            unit = intent.getStringExtra("unit");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The custom action bar sends its main-menu and back buttons to onClick.
                View customNav = StringUtils.setCustomView(actionBar, 0.0F, false, R.layout.action_bar_with_btn);
                if (customNav != null) {
                    TextView title = customNav.findViewById(R.id.title);
                    title.setText(familyName + getResources().getString(R.string.titleMember));
                    TextView subTitle = customNav.findViewById(R.id.subTitle);
                    subTitle.setText(AppUtils.userFullName + "@" + AppUtils.currentCommunityName);
                    View btn = customNav.findViewById(R.id.btnMainMenu);
                    btn.setOnClickListener(this);
                    btn = customNav.findViewById(R.id.btnBack);
                    btn.setOnClickListener(this);
                }
            }

            //固定列
            Resources resources = getResources();
            labelList.add(resources.getString(R.string.name));
            keyList.add("name");
            labelList.add(resources.getString(R.string.relation));
            keyList.add("relation");
            labelList.add(resources.getString(R.string.gender));
            keyList.add("gender");
            labelList.add(resources.getString(R.string.birthday));
            keyList.add("birthday");
            labelList.add(resources.getString(R.string.idCard));
            keyList.add("idCard");
            labelList.add(resources.getString(R.string.origin));
            keyList.add("origin");
            labelList.add(resources.getString(R.string.register));
            keyList.add("register");
            labelList.add(resources.getString(R.string.edu));
            keyList.add("edu");
            labelList.add(resources.getString(R.string.nation));
            keyList.add("nation");
            labelList.add(resources.getString(R.string.marital));
            keyList.add("marital");
            labelList.add(resources.getString(R.string.tel));
            keyList.add("phone");
            labelList.add(resources.getString(R.string.workunit));
            keyList.add("workunit");
            labelList.add(resources.getString(R.string.work));
            keyList.add("work");
            labelList.add(resources.getString(R.string.address));
            keyList.add("address");
            labelList.add(resources.getString(R.string.type));
            keyList.add("type");
            labelList.add(resources.getString(R.string.father));
            keyList.add("father");
            labelList.add(resources.getString(R.string.mother));
            keyList.add("mother");
            labelList.add(resources.getString(R.string.spouse));
            keyList.add("spouse");
            labelList.add(resources.getString(R.string.spouseHis));
            keyList.add("spouseHis");
            labelList.add(AppUtils.residentGroupLabel);
            keyList.add("group");
            labelList.add(resources.getString(R.string.remark));
            keyList.add("remark");

            // inflater must be set before bindExtend runs, because bindExtend passes it to
            // AppUtils.buildEditForm.
            inflater = getLayoutInflater();
            try {
                // There are three cases. With no "family" definitions, or an empty array,
                // familyExtendFields ends up null and bindExtend hides the extra section. With
                // definitions present, a request is sent instead and its reply goes to
                // MemberResultCallback with code 9; bindExtend is not called here in that case.
                if ((AppUtils.serverConfig.extendFields != null) && (AppUtils.serverConfig.extendFields.has("family"))) {
                    familyExtendFields = AppUtils.serverConfig.extendFields.getJSONArray("family");
                    if (familyExtendFields.length() == 0) {
                        familyExtendFields = null;
                        bindExtend();
                    }
                    else {
                        AppUtils.showProgress(currentActivity);
                        // With familyId 42 the body is {"id": 42}.
                        new JsonRequestTask("extend.gsp?a=family", String.format(Locale.CHINA, "{\"id\": %d}", familyId), new MemberResultCallback(this, 9)).execute();
                    }
                }
                else {
                    bindExtend();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These lookups must come before loadMembers, which writes to resultText straight
            // away.
            fixedColumn = findViewById(R.id.fixed);
            rowContainer = findViewById(R.id.list);
            resultText = findViewById(R.id.result);

            View btnAddTag = findViewById(R.id.btnAddTag);
            btnAddTag.setOnClickListener(this);
            // The same local variable is reused to wire the delete-tag button.
            btnAddTag = findViewById(R.id.btnDelTag);
            btnAddTag.setOnClickListener(this);
            tagLayout = findViewById(R.id.tags);

            // A positive family id loads the existing members. Otherwise the edit dialog opens for
            // a new family, with its result going to CallbackDispatcher code 5, and the count
            // shows 0.
            if (familyId > 0) {
                loadMembers();
            }
            else {
                new ResidentEditDialog(this, familyId, familyName, building, unit, new CallbackDispatcher(5, this));
                resultText.setText(String.format(Locale.CHINA, "共有 %d 个家庭成员", 0));
            }

            // One label cell is inflated per entry in labelList. The first cell gets the same 1px
            // line background that renderRows gives each member's first cell, so the two columns
            // line up in style.
            int count = labelList.size();
            for (int i = 0;i < count;++i) {
                View item = inflater.inflate(R.layout.item_member_lock, null);
                if (i == 0) {
                    item.setBackgroundResource(R.drawable.bg_line_1px);
                }
                TextView label = item.findViewById(R.id.text);
                label.setText(labelList.get(i));
                fixedColumn.addView(item);
            }
        }
    }

    /**
     * Sends the family id, the last known latitude and longitude, and sometimes "cid". The reply
     * goes to MemberResultCallback with code 6. For example, familyId 7 and clusterId 3 in
     * community 5 send {"fid":7,"lat":…,"lng":…,"cid":3}.
     */
    public final void loadMembers() {
        try {
            JSONObject param = new JSONObject();
            param.put("fid", familyId);
            param.put("lat", AppUtils.lastLatitude);
            param.put("lng", AppUtils.lastLongitude);
            if (clusterId > 0) {
                // A cluster id equal to AppUtils.currentCommunityId is cleared for this load and for
                // later ones, and no "cid" is sent.
                if (clusterId == AppUtils.currentCommunityId) {
                    clusterId = 0;
                }
                else {
                    param.put("cid", clusterId);
                }
            }
            resultText.setText(R.string.loading);
            // The selection is cleared before the request so that an index from the old rows is
            // not used against the rows about to replace them.
            selectedRow = -1;
            isHead = false;
            new JsonRequestTask("family.gsp?a=member", param.toString(), new MemberResultCallback(this, 6)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one row per member with one TextView per key, each row 100dp wide. Old rows are
     * removed first, so calling it again after a reload does not add duplicates.
     */
    public final void renderRows() {
        int rowCount = memberList.length();
        int colCount = keyList.size();
        int textColWidth = AppUtils.dpToPx(this, 100.0F);
        rowContainer.removeAllViews();
        for (int i = 0;i < rowCount;++i) {
            try {
                JSONObject info = memberList.getJSONObject(i);
                LinearLayout row = (LinearLayout)inflater.inflate(R.layout.item_member_row, null);
                TextView content;
                for (int j = 0; j < colCount; ++j) {
                    content = (TextView) inflater.inflate(R.layout.item_member_text, null);
                    if (j == 0) {
                        content.setBackgroundResource(R.drawable.bg_line_1px);
                        content.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    String key = keyList.get(j);
                    // A member without a key still gets an empty cell, so later cells stay lined
                    // up with their labels.
                    if (info.has(key)) {
                        content.setText(info.getString(key));
                    }
                    row.addView(content);
                }
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(textColWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(param);
                rowContainer.addView(row);
                // The view id is the member's index, which selectRow uses as selectedRow. The tag
                // carries the member's JSON object for selectRow and the menus.
                row.setId(i);
                row.setTag(info);
                row.setOnTouchListener(touchListener);
                row.setOnClickListener(clickListener);
                // Registering the row makes a long press call onCreateContextMenu.
                registerForContextMenu(row);
                // Because loadMembers reset selectedRow to -1, selectRow sees a different id and
                // selects row 0.
                if (i == 0) {
                    selectRow(row);
                }
            } catch (JSONException e) {
                // A member that fails to parse is skipped with a toast, and the loop goes on with
                // the next member.
                e.printStackTrace();
                AppUtils.showToastRes(rootActivity, R.string.jsonError);
            }
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo extras) {
        selectRow(view);
        if (memberItemMenu == null) {
            memberItemMenu = new MenuPopup();
            memberItemMenu.init(this, R.layout.pop_menu_member_item, false, new ActionHandler(this));
        }
        memberItemMenu.show(view, true, 0, menuOffsetY, 2, 0);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Repeated clicks on the same view id are dropped before any action runs.
        if (AppUtils.isDuplicateClick(viewId)) {
            return;
        }

        JSONObject param;
        switch (viewId) {
            // renderTags gives every tag chip the id R.id.tags, so the chip's text is what
            // identifies the tag. That text is sent with the family id, and it is also passed to
            // the reply handler (code 6).
            case R.id.tags:
                String tag = ((TextView)view).getText().toString();

                param = new JSONObject();
                try {
                    param.put("tag", tag);
                    param.put("id", familyId);
                    AppUtils.showProgress(this);
                    new JsonRequestTask("tag.gsp?a=fields", param.toString(), new RequestReplyHandler(this, 6, tag)).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(rootActivity, R.string.error);
                }
                break;

            // Both dialog buttons only dismiss the top dialog and drop the dialogWindow reference
            // that applyMemberType stored.
            case R.id.btn2:
                AppUtils.dismissTopDialog();
                dialogWindow = null;
                break;

            case R.id.btn1:
                AppUtils.dismissTopDialog();
                dialogWindow = null;
                break;

            case R.id.btnAddTag:
                tagMenu = new MenuPopup();
                tagMenu.reverse = true;
                tagMenu.init(this, R.layout.pop_menu_tags, true, new SortCallback(this, SortCallback.MODE_TAG_ADD));
                // A fresh popup is built on every press. The negative offset of the button's
                // height places it above the button. Adding and deleting differ only in the
                // SortCallback mode, MODE_TAG_ADD or MODE_TAG_REMOVE.
                tagMenu.show(view, false, 0, -view.getHeight(), 2, 0);
                break;

            case R.id.btnDelTag:
                tagMenu = new MenuPopup();
                tagMenu.reverse = true;
                tagMenu.init(this, R.layout.pop_menu_tags, true, new SortCallback(this, SortCallback.MODE_TAG_REMOVE));
                tagMenu.show(view, false, 0, -view.getHeight(), 2, 0);
                break;

            case R.id.btnMainMenu:
                // The main menu is built on first use and then reused. It uses
                // app.dispatch.ActionHandler, a different class from the app.core.ActionHandler
                // used by the member popup.
                if (mainMenu == null) {
                    mainMenu = new MenuPopup();
                    mainMenu.init(this, R.layout.pop_menu_member, false, new app.dispatch.ActionHandler(this));
                }
                mainMenu.show(view, false, 0, 0, 2, 2);
                break;

            case R.id.btnBack:
                finish();
                break;

            case R.id.btnEdit:
                // Passing false shows the editors; the Cancel button passes true, which brings
                // back the read-only labels.
                setEditMode(false);
                break;

            case R.id.btnSave:
                param = new JSONObject();
                try {
                    // validateExtend checks required fields and copies edited values into
                    // extendData. Only a true result sends the whole extendData with the family
                    // id, and the reply goes to CallbackDispatcher2 code 2.
                    if (validateExtend()) {
                        param.put("id", familyId);
                        param.put("extend", extendData);
                        AppUtils.showProgress(this);
                        new JsonRequestTask("family.gsp?a=setExtend", param.toString(), new CallbackDispatcher2(2, this)).execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnCancel:
                setEditMode(true);
                break;
        }
    }

    /**
     * true shows the labels and the Edit button, hides the editors, Save and Cancel, and gives
     * each child of the extra section a line background. false does the reverse and clears the
     * backgrounds. The Edit, Save and Cancel buttons must already have been looked up by
     * bindExtend.
     */
    public final void setEditMode(boolean isEdit) {
        int oldMode = isEdit ? View.VISIBLE : View.GONE;
        int newMode = isEdit ? View.GONE : View.VISIBLE;

        for (ExtendField field : extendFieldViews) {
            field.labelView.setVisibility(oldMode);
            if (field.editText != null) {
                field.editText.setVisibility(newMode);
            }
            if (field.spinner != null) {
                field.spinner.setVisibility(newMode);
            }
            if (field.idCardView != null) {
                field.idCardView.setVisibility(newMode);
            }
        }

        ViewGroup linearLayout = findViewById(R.id.extendInfo);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = linearLayout.getChildAt(i);
            if (isEdit){
                child.setBackgroundResource(R.drawable.bg_line);
            }
            else {
                child.setBackgroundResource(0);
            }
        }

        editButton.setVisibility(oldMode);
        saveButton.setVisibility(newMode);
        cancelButton.setVisibility(newMode);
    }
    
    /**
     * Needs a valid selectedRow. After the view and the JSON entry are removed, the ids of the
     * rows that follow are renumbered so that each id equals its index again. For example,
     * removing index 1 of 4 turns ids 2 and 3 into 1 and 2. The activity closes once no member is
     * left.
     */
    public final void removeRow() {
        rowContainer.removeViewAt(selectedRow);
        memberList.remove(selectedRow);
        int cnt = rowContainer.getChildCount();
        for (int i = selectedRow;i < cnt;++i) {
            rowContainer.getChildAt(i).setId(i);
        }
        String n = String.format(Locale.CHINA, "共有 %d 个家庭成员", --memberCount);
        resultText.setText(n);
        selectedRow = -1;
        isHead = false;
        if (memberCount < 1) {
            finish();
        }
    }

    /**
     * Does nothing when the row is already selected. A previous selection is cleared only if its
     * index is still within the row count.
     */
    public final void selectRow(View view) {
        int id = view.getId();
        if (selectedRow != id) {
            if ((selectedRow > -1) && (selectedRow < rowContainer.getChildCount())) {
                rowContainer.getChildAt(selectedRow).setSelected(false);
            }
            selectedRow = id;
            rowContainer.getChildAt(selectedRow).setSelected(true);
            JSONObject object = selectedJson = (JSONObject)view.getTag();
            try {
                // If "relation" is missing, the exception stops both assignments, so isHead and
                // selectedName keep their earlier values; if only "name" is missing, selectedName
                // keeps its earlier value.
                isHead = object.getString("relation").equals(AppUtils.serverConfig.householderRelation);
                selectedName = selectedJson.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject selectedJson;
    public String memberLabel;
    public int memberType;
    /**
     * These are the modes for applyMemberType.
     */
    private static final int SELECTED = 0;          //单个成员
    private static final int SELECTED_FAMILY = 1;   //整个家庭
    private static final int SELECTED_MULTIPLE = 2; //多人
    public JSONArray selectedIds;

    /**
     * The message is built from memberLabel and pendingName. The listener is MemberActionListener
     * with code 1.
     */
    public final void confirmLeave() {
        String message = getResources().getString(R.string.changes_out_confirm, memberLabel, pendingName);
        AppUtils.showDualButtonMixed(this, R.string.confirm_title, message, R.string.alert_btn_cancel, R.string.alert_btn_ok, 0, new MemberActionListener(this, 1));
    }

    /** 显示表单所有字段 */
    public final void bindExtend() throws JSONException {
        // The three buttons are always looked up, even when the form is hidden. When onCreate
        // calls this method, extendData is still null there, so the else branch runs and hides the
        // extra section and the Edit button.
        editButton = findViewById(R.id.btnEdit);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        //显示自定义字段
        if ((familyExtendFields != null) && (extendData != null)) {
            LinearLayout groupLayout = findViewById(R.id.extendInfo);
            if (groupLayout != null) {
                AppUtils.buildEditForm(currentActivity, inflater, groupLayout, extendFieldViews, familyExtendFields, extendData, this, Boolean.FALSE);
            }

            editButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }
        else {
            findViewById(R.id.extendInfo).setVisibility(View.GONE);
            findViewById(R.id.btnEdit).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true at once when there is no form. Fields are handled in list order: a required
     * field that is empty or invalid shakes its view with a message and stops the method with
     * false. Values of fields before that one are already written into extendData by then.
     */
    public final boolean validateExtend() throws JSONException {
        if ((familyExtendFields != null) && (extendData != null)) {
            for (ExtendField field: extendFieldViews) {
                //必填字段检测
                if (field.required) {
                    if (field.editText != null) {
                        if (field.editText.length() == 0) {
                            AppUtils.shakeWithMessage(this, field.editText, getString(R.string.please_input, field.label));
                            return false;
                        }
                    }
                    else if (field.spinner != null) {
                        if (field.spinner.length() == 0) {
                            AppUtils.shakeWithMessage(this, field.spinner, getString(R.string.please_select, field.label));
                            return false;
                        }
                    }
                    else if (field.idCardView != null) {
                        String error = field.idCardView.validate();
                        if (!error.isEmpty()) {
                            AppUtils.shakeWithMessage(this, field.idCardView, error);
                            return false;
                        }
                    }
                }

                //保存字段
                if (field.editText != null) {
                    if (field.editText.edited) {
                        // A non-empty number field is parsed; a failed parse returns false. An
                        // empty number field stores 0.
                        if (field.type.equals("number")) {
                            if (field.editText.length() > 0) {
                                Long number = AppUtils.parseNumberField(this, field.editText, field.label);
                                if (number == null)
                                    return false;
                                extendData.put(field.key, number);
                            }
                            else {
                                extendData.put(field.key, 0);
                            }
                        }
                        else {
                            extendData.put(field.key, field.editText.getText());
                        }
                    }
                }
                else if (field.idCardView != null) {
                    // Only widgets marked edited, or spinners marked ready, overwrite the value
                    // already in extendData.
                    if (field.idCardView.edited) {
                        extendData.put(field.key, field.idCardView.getText());
                    }
                }
                else if (field.spinner != null) {
                    if (field.spinner.ready) {
                        // A "multiple" spinner stores its selection as JSON; any other spinner
                        // stores its text.
                        if (field.type.equals("multiple")) {
                            extendData.put(field.key, field.spinner.getSelectedJson());
                        }
                        else {
                            extendData.put(field.key, field.spinner.getText());
                        }
                    }
                }
            }
        }
        return true;
    }

    public String pendingName = "";
    public String pendingLabel = "";

    /**
     * Stores the mode and then branches. A single member or the whole family opens the move-out
     * dialog, titled with the label and " 迁出登记", and keeps its window in dialogWindow. Several
     * members open DialogController with the member list and the current selection, with results
     * going to MemberResultCallback code 5. Any other mode only sets memberType.
     */
    public static void applyMemberType(ActivityMember member, int mode) {
        member.memberType = mode;
        switch (mode) {
            case SELECTED:
            case SELECTED_FAMILY:
                member.memberLabel = member.selectedName;
                // Only the whole-family mode adds "整户" to the label and gathers every member id
                // into selectedIds.
                if (mode > SELECTED) {
                    member.memberLabel += "整户";
                    member.selectedIds = new JSONArray();
                    for (int i = 0; i < member.memberList.length(); ++i) {
                        try {
                            JSONObject row = member.memberList.getJSONObject(i);
                            member.selectedIds.put(row.getInt("id"));
                        } catch (JSONException e) {
                            // A member without an "id" is logged and left out, so selectedIds can
                            // be shorter than memberList.
                            Log.e("Err", e.toString());
                        }
                    }
                }
                member.dialogWindow = AppUtils.showIconTextDialog(member, R.layout.dialog_out, R.drawable.ic_person_x, member.memberLabel + " 迁出登记", 0, new MemberActionListener(member, 3));
                break;

            case SELECTED_MULTIPLE:
                member.memberLabel = "多人";
                new DialogController(member.currentActivity, member.memberList, member.selectedJson, new MemberResultCallback(member, 5));
                break;
        }
    }

    // 成员数多于 count 且选中了有效行时返回选中者是否为户主，否则返回成员数是否少于 count
    public static boolean checkHeadSelected(ActivityMember member, int count) {
        // With count 1: three members and row 1 selected returns isHead; three members and no
        // selection returns false; one member returns false; zero members returns true.
        int memberCount = member.memberCount;
        if (memberCount > count) {
            int selectedRow = member.selectedRow;
            if (selectedRow >= 0 && selectedRow < memberCount) {
                return member.isHead;
            }
        }
        return memberCount < count;
    }

    /**
     * Registering in a field initializer happens while the activity is being constructed, before
     * it starts, which registerForActivityResult requires. Results go to MemberResultCallback code
     * 0.
     */
    public final ActivityResultLauncher pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MemberResultCallback(this, 0));

    /**
     * Opens ActivityResidenter with "load" set to true and the member's id, fid and name. If any
     * of those keys is missing, the exception comes before startActivity, so only an error toast
     * is shown.
     */
    public static void openResidenter(ActivityMember member, JSONObject info) {
        Intent intent = new Intent(member, ActivityResidenter.class);
        try {
            intent.putExtra("load", true);
            intent.putExtra("id", info.getInt("id"));
            intent.putExtra("fid", info.getInt("fid"));
            intent.putExtra("name", info.getString("name"));
            member.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(member, R.string.error);
        }
    }

    /**
     * renderTags draws its chips from this list.
     */
    public final ArrayList<String> tags = new ArrayList<>();
    public String lastTag;

    /**
     * Rebuilds every chip from tags after clearing the layout. Each chip gets the shared id
     * R.id.tags and this activity as its click listener, so onClick handles a chip through its
     * text.
     */
    public final void renderTags() {
        int count = tags.size();
        tagLayout.removeAllViews();
        LayoutInflater tagInflater = LayoutInflater.from(currentActivity);
        for (int i = 0; i < count; ++i) {
            TextView tag = (TextView) tagInflater.inflate(R.layout.list_item_mesh, null);
            tag.setText(tags.get(i));
            tag.setId(R.id.tags);
            tagLayout.addView(tag);

            tag.setOnClickListener(this);
        }
    }
}
