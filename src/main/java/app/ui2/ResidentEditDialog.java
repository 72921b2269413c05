/*
 * Runs the dialog that moves a person into a household: with fid 0 a new household headed by that
 * person is created, so building, unit and group fields are shown, while with fid above 0 those
 * rows are hidden and the householder relation is disabled. The constructor builds the form and,
 * when a name is already in the field, calls queryByName, whose reply goes to CallbackDispatcher
 * type 15 with this dialog. fillTable turns residents into clickable rows wired to
 * rowClickListener. onClick checks name, relation and note before save passes the values to
 * callback.startInputActivity or confirm opens a confirmation dialog; open shows the resident at
 * selectedRow. refreshUnit requests the units of an address and keeps unitCode current.
 */
package app.ui2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.AddressEditView;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import androidx.appcompat.widget.AppCompatEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick, switched on view id, serves the search, save, confirm and open buttons and
 * whatever showIconDialog binds to this listener.
 */
public final class ResidentEditDialog implements View.OnClickListener {

    public final ActivityMember activity;
    public final LayoutInflater inflater;
    public final CallbackDispatcher callback;

    public final EditTextEx  nameEdit;
    public final SpinnerEx   relationSpinner;
    public final EditTextEx  noteEdit;
    public final TableLayout listTable;

    public final Button saveButton;
    public final Button confirmButton;
    public final Button openButton;

    /**
     * Set only when fid is 0; for an existing household they stay null, and onClick dereferences
     * them only on its fid 0 paths.
     */
    public       AddressEditView buildingView;
    public       SpinnerEx       unitSpinner;
    public       SpinnerEx       groupSpinner;
    /**
     * Final and handed once to the unit spinner in the constructor, so any new unit choices have
     * to be written into this same list.
     */
    public final ArrayList       units = new ArrayList<>();

    /**
     * 0 means a new household; a positive value is the existing household being joined. It decides
     * which relations are enabled, which fields are shown and which branch save and confirm take.
     */
    public int fid = 0;

    /**
     * unitCode is recomputed by every refreshUnit call and becomes the last argument of
     * startInputActivity; refreshUnit skips its request when the address equals lastUnitCode.
     */
    public String unitCode;
    public String lastUnitCode;

    /**
     * name must not be null. A non-empty name field (name for a new household, or the extraJson
     * name) starts a search as soon as the dialog is built.
     */
    public ResidentEditDialog(ActivityMember activity, int fid, String name, String building, String unit, CallbackDispatcher callback) {

        this.fid = fid;
        this.activity = activity;
        this.callback = callback;
        this.inflater = activity.getLayoutInflater();

        // The returned window is where every control below is looked up.
        Window w = AppUtils.showIconDialog(
                activity,
                R.layout.dialog_in,
                R.drawable.ic_person_plus,
                R.string.changes_in,
                this
        );
        CommonUtils cu = CommonUtils.getInstance();
        cu.addOverlayToWindow(activity, w);
        // 引用控件
        w.findViewById(R.id.btnSearch).setOnClickListener(this);
        this.saveButton = (Button) w.findViewById(R.id.btn2);
        saveButton.setOnClickListener(this);
        this.confirmButton = (Button) w.findViewById(R.id.btn3);
        confirmButton.setOnClickListener(this);
        this.openButton = (Button) w.findViewById(R.id.btn4);
        openButton.setOnClickListener(this);
        // Hidden from the start; queryByName hides it again for every new search.
        openButton.setVisibility(View.GONE);
        // 姓名
        this.nameEdit = (EditTextEx) w.findViewById(R.id.name);
        // 关系
        this.relationSpinner = (SpinnerEx) w.findViewById(R.id.relation);
        // A new household may only be headed by the person moving in, so its relation is fixed and
        // preselected in the loop below.
        relationSpinner.setReadonly(fid == 0);
        this.relationList = (ArrayList) AppUtils.optionListMap.get("relation");
        relationSpinner.setupFromList(activity, relationList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        int size = relationList.size();
        for (int i = 0; i < size; ++i) {
            // Example: fid 0 enables and selects only the householder entry; fid 5 disables the
            // householder entry and enables all others, so an existing household cannot get a
            // second householder here.
            if (AppUtils.serverConfig.householderRelation.equals(relationList.get(i))) {
                // 户主只能在新增户是选择
                relationSpinner.setItemEnabled(i, fid == 0);
                if (this.fid == 0) {
                    relationSpinner.selectItem(i, (String) relationList.get(i));
                    // ready marks the relation as chosen; save and confirm both refuse to proceed
                    // until it is set.
                    relationSpinner.ready = true;
                }
            } else {
                relationSpinner.setItemEnabled(i, fid > 0);
            }
        }
        // 备注
        this.noteEdit = (EditTextEx) w.findViewById(R.id.note);
        // 表格
        this.listTable = (TableLayout) w.findViewById(R.id.list);

        // 新增和确认禁用，仅搜索或者打开按钮可用
        saveButton.setEnabled(false);
        confirmButton.setEnabled(false);
        // When joining an existing household no address is entered, so the building, unit and
        // group rows and their separator lines are hidden.
        if (this.fid > 0) {
            w.findViewById(R.id.building).setVisibility(View.GONE);
            w.findViewById(R.id.unit).setVisibility(View.GONE);
            w.findViewById(R.id.labGroup).setVisibility(View.GONE);
            w.findViewById(R.id.group).setVisibility(View.GONE);

            w.findViewById(R.id.line1).setVisibility(View.GONE);
            w.findViewById(R.id.line2).setVisibility(View.GONE);
            w.findViewById(R.id.line3).setVisibility(View.GONE);
        } else {
            // 自动填姓名
            nameEdit.setText(name);
            // 楼栋
            this.buildingView = (AddressEditView) w.findViewById(R.id.building);
            buildingView.showKeyboard = true;
            buildingView.percentMode = false;
            buildingView.setCallback(new CallbackDispatcher3(14, this));
            buildingView.setText(building);
            // 单元
            this.unitSpinner = (SpinnerEx) w.findViewById(R.id.unit);
            unitSpinner.setCallback(new CallbackDispatcher2(15, this));
            unitSpinner.setReadonly(false);
            unitSpinner.setupFromList(activity, units, SpinnerEx.DISPLAY_MODE_SINGLE, false);

            // The unit text is set while units is still empty.
            unitSpinner.setText(unit);
            // 分组
            TextView tv2 = (TextView) w.findViewById(R.id.labGroup);
            tv2.setText(AppUtils.residentGroupLabel);
            this.groupSpinner = (SpinnerEx) w.findViewById(R.id.group);
            groupSpinner.setupFromList(activity, (ArrayList) AppUtils.optionListMap.get("group"), SpinnerEx.DISPLAY_MODE_SINGLE, false);
        }
        nameEdit.requestFocus();
        // Values from extraJson override the name argument. getString throws on a missing key, so
        // a missing relation also skips the address, though the name already set stays.
        if (AppUtils.extraJson != null) {
            try {
                nameEdit.setText(AppUtils.extraJson.getString("name"));
                String rl = AppUtils.extraJson.getString("relation");
                // Copies the relation only while the spinner is empty and the value isn't the
                // householder relation, which only a new household may use.
                if (relationSpinner.length() == 0 && !rl.equals(AppUtils.serverConfig.householderRelation)) {
                    relationSpinner.setSelected(rl);
                    relationSpinner.ready = true;
                }
                String adr = AppUtils.extraJson.getString("address");
                // An empty address leaves the line4 row as the layout has it; otherwise it is
                // shown with a read-only field.
                if (!adr.isEmpty()) {
                    View v2 = w.findViewById(R.id.line4);
                    v2.setVisibility(View.VISIBLE);

                    EditTextEx et = w.findViewById(R.id.address);
                    AppUtils.disableEditing(et);
                    et.setText(adr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // For an existing household name is its householder, who is not the person moving in,
        // so only a name that was put into the field (new household or extraJson) is searched.
        if (nameEdit.length() != 0) {
            queryByName();
        }
    }

    /**
     * Static helper taking the dialog. When refresh is true and the address differs from
     * lastUnitCode, it posts a=unit with the URL-encoded address to json.gsp, the reply going to
     * RequestReplyHandler type 12 with that address. unitCode is recomputed from address and
     * defUnit in every case, even when no request is sent.
     */
    public static void refreshUnit(ResidentEditDialog dlg, String address, String defUnit, boolean refresh) {
        if (refresh) {
            if (!address.equals(dlg.lastUnitCode)) {
                try {
                    // UTF-8 is always supported by Java, so the catch below does not run for this
                    // encoding.
                    String content = "a=unit&q=" + URLEncoder.encode(address, "UTF-8");
                    AppUtils.showProgress(dlg.activity);
                    new JsonRequestTask("json.gsp", content, new RequestReplyHandler(dlg, 12, address), true).execute(new Void[0]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        dlg.unitCode = AppUtils.formatAddress(address, defUnit);
    }

    /**
     * Results of the last name search; fillTable needs it non-null, and the open button reads it
     * by selectedRow.
     */
    public JSONArray residents;

    /**
     * Index into residents of the picked row, -1 for none; fillTable resets it because indices of
     * older results no longer apply.
     */
    public int selectedRow = -1;

    /**
     * Rebuilds the result table from residents: one row per entry with its id text, community,
     * householder, relation, name, gender, birthday, address and a status column, each row tagged
     * with its JSON object and clicked through rowClickListener.
     */
    public static void fillTable(ResidentEditDialog dlg) {
        LayoutInflater inf = dlg.inflater;
        TableLayout lst = dlg.listTable;
        // Every row after the first is removed and the first is kept, so only the new results
        // follow it.
        lst.removeViews(1, lst.getChildCount() - 1);
        dlg.selectedRow = -1;
        int len = dlg.residents.length();
        // A JSONException on one entry drops just that row; the others still use their own i as
        // view id, so row ids keep matching residents indices.
        for (int i = 0; i < len; ++i) {
            try {
                JSONObject item = dlg.residents.getJSONObject(i);
                TableRow row = new TableRow(dlg.activity);
                row.setBackgroundResource(R.drawable.bg_row);

                TextView tv = (TextView) inf.inflate(R.layout.table_text_center, null);
                AppUtils.setRidText(item, tv);
                row.addView(tv);

                TextView tv2 = (TextView) inf.inflate(R.layout.table_text_center, null);
                tv2.setText(AppUtils.communityName(item.getInt("cid")));
                row.addView(tv2);

                TextView tv3 = (TextView) inf.inflate(R.layout.table_text_center, null);
                tv3.setText(item.getString("householder"));
                row.addView(tv3);

                TextView tv4 = (TextView) inf.inflate(R.layout.table_text_center, null);
                tv4.setText(item.getString("relation"));
                row.addView(tv4);

                TextView tv5 = (TextView) inf.inflate(R.layout.table_text_center, null);
                tv5.setText(item.getString("name"));
                row.addView(tv5);

                TextView tv6 = (TextView) inf.inflate(R.layout.table_text_center, null);
                tv6.setText(item.getString("gender"));
                row.addView(tv6);

                TextView tv7 = (TextView) inf.inflate(R.layout.table_text_center, null);
                // Birthday is the one optional key; any other missing key drops the row.
                if (item.has("birthday")) {
                    tv7.setText(item.getString("birthday"));
                }
                row.addView(tv7);

                TextView tva = (TextView) inf.inflate(R.layout.table_text_left, null);
                tva.setText(item.getString("address"));
                row.addView(tva);

                TextView tv9 = (TextView) inf.inflate(R.layout.table_text_left, null);
                // Example: an active resident with fid 7 shown while this dialog has fid 3 gets
                // the red move-from-other-household note; with fid 3 it gets the green
                // already-in-this-household note; an inactive one leaves the column blank.
                if (item.getInt("active") > 0) {
                    if (item.getInt("fid") != dlg.fid) {
                        tv9.setTextColor(0xffff0000);
                        tv9.setText("请从其他户移入");
                    } else {
                        tv9.setTextColor(0xff00ff00);
                        tv9.setText("已在本户");
                    }
                }
                row.addView(tv9);

                // The id is the residents index, and the tag carries the JSON object for the row
                // listener.
                row.setId(i);
                row.setTag(item);
                row.setOnClickListener(dlg.rowClickListener);
                lst.addView(row);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Loaded once from optionListMap; its indices are the spinner item indices used by the
     * constructor loop.
     */
    public final ArrayList relationList;

    /**
     * Hides the keyboard and posts the current name as JSON to resident.gsp?a=queryName, the reply
     * going to CallbackDispatcher type 15 with this dialog.
     */
    public final void queryByName() {
        Button btn3 = confirmButton;
        final ActivityMember activity = this.activity;
        AppCompatEditText name = nameEdit;
        AppUtils.hideKeyboard(activity, name);
        try {
            JSONObject json = new JSONObject();
            json.put("name", name.getText().toString());
            // Each search disables save and confirm and restores the confirm-visible, open-hidden
            // button state; nothing in this method re-enables them.
            saveButton.setEnabled(false);
            btn3.setEnabled(false);
            btn3.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            AppUtils.showProgress(activity);
            new JsonRequestTask("resident.gsp?a=queryName", json.toString(), new CallbackDispatcher(15, this)).execute(new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = view.getId();
        // A repeated click on the same id returns before any action.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        // groupSpinner and buildingView are null when fid is above 0; only the fid 0 branches
        // below use them.
        SpinnerEx groupField = groupSpinner;
        AddressEditView buildingField = buildingView;
        int fid = this.fid;
        EditTextEx noteField = noteEdit;
        SpinnerEx relationField = relationSpinner;
        EditTextEx nameField = nameEdit;
        ActivityMember activity = this.activity;
        switch (id) {
        case R.id.btn1:
            AppUtils.dismissTopDialog();
            ActivityMember act = (ActivityMember) callback.target;
            // Cancelling when the activity has no family yet (familyId 0) also finishes that
            // activity.
            if (act.familyId == 0) {
                act.finish();
            }
            break;
        case R.id.btn2:
            // Checks run name, then relation, then note; the first one that fails is shaken with
            // its prompt and nothing is sent.
            if (nameField.edited && nameField.length() != 0) {
                if (relationField.ready && relationField.length() != 0) {
                    if (noteField.edited && noteField.length() != 0) {
                        String nameText;
                        String relationText;
                        String remarkText;
                        String groupText;
                        String buildingText;
                        String unitText;
                        String code;
                        // An existing household passes empty group, building, unit and code
                        // strings, since those fields are hidden.
                        if (fid > 0) {
                            AppUtils.dismissTopDialog();
                            nameText = nameField.getText().toString();
                            relationText = relationField.getText().toString();
                            remarkText = noteField.getText().toString();
                            groupText = "";
                            buildingText = "";
                            unitText = "";
                            code = "";
                        } else if (buildingField.length() == 0) {
                            AppUtils.shakeWithResMessage(activity, buildingField, R.string.buildingPrompt);
                            break;
                        } else {
                            // A true result from autoFillGroup means the group could not be
                            // matched to the building, reported with the group label in the
                            // message.
                            if (AppUtils.autoFillGroup(groupField, buildingField)) {
                                AppUtils.shakeWithMessage(activity, groupField, activity.getString(R.string.groupError, AppUtils.residentGroupLabel));
                                return;
                            }
                            if (groupField.length() == 0) {
                                // An empty group is shaken with no message text.
                                AppUtils.shakeWithMessage(activity, groupField, "");
                                return;
                            }
                            AppUtils.dismissTopDialog();
                            nameText = nameField.getText().toString();
                            relationText = relationField.getText().toString();
                            remarkText = noteField.getText().toString();
                            groupText = groupField.getText().toString();
                            buildingText = buildingField.getText().toString();
                            unitText = unitSpinner.getText().toString();
                            code = unitCode;
                        }
                        // Receives name, relation, note, group, building, unit and unitCode in
                        // that order.
                        callback.startInputActivity(nameText, relationText, remarkText, groupText, buildingText, unitText, code);
                        break;
                    }
                    AppUtils.shakeWithResMessage(activity, noteField, R.string.changes_in_remark_hint);
                    break;
                }
                AppUtils.shakeWithResMessage(activity, relationField, R.string.relationPrompt);
                break;
            }
            AppUtils.shakeWithResMessage(activity, nameField, R.string.namePrompt);
            break;
        // Runs the same checks as save, but ends in a confirmation dialog instead of handing the
        // values on.
        case R.id.btn3:
            if (nameField.edited && nameField.length() != 0) {
                if (relationField.ready && relationField.length() != 0) {
                    if (noteField.edited && noteField.length() != 0) {
                        if (fid == 0) {
                            if (buildingField.length() == 0) {
                                AppUtils.shakeWithResMessage(activity, buildingField, R.string.buildingPrompt);
                                return;
                            }
                            if (AppUtils.autoFillGroup(groupField, buildingField)) {
                                AppUtils.shakeWithMessage(activity, groupField, activity.getString(R.string.groupError, AppUtils.residentGroupLabel));
                                return;
                            }
                            if (groupField.length() == 0) {
                                AppUtils.shakeWithMessage(activity, groupField, "");
                                return;
                            }
                        }
                        // The message shows name, note and relation; the OK choice is handled by
                        // ButtonClickListener mode 0 with this dialog.
                        AppUtils.showDualButtonMixed(
                                activity,
                                R.string.confirm_title,
                                activity.getResources().getString(
                                        R.string.changes_in_confirm,
                                        nameField.getText().toString(),
                                        noteField.getText().toString(),
                                        relationField.getText().toString()
                                ),
                                R.string.alert_btn_cancel,
                                R.string.alert_btn_ok,
                                0,
                                new ButtonClickListener(this, 0)
                        );
                        break;
                    }
                    AppUtils.shakeWithResMessage(activity, noteField, R.string.changes_in_remark_hint);
                    break;
                }
                AppUtils.shakeWithResMessage(activity, relationField, R.string.relationPrompt);
                break;
            }
            AppUtils.shakeWithResMessage(activity, nameField, R.string.namePrompt);
            break;
        case R.id.btn4:
            Intent intent = new Intent(activity, ActivityResidenter.class);
            try {
                // With no row picked selectedRow is -1, so getJSONObject throws JSONException and
                // the error toast is shown instead of opening the resident.
                JSONObject jsonObject = residents.getJSONObject(selectedRow);
                intent.putExtra("load", true);
                intent.putExtra("id", jsonObject.getInt("id"));
                intent.putExtra("fid", jsonObject.getInt("fid"));
                intent.putExtra("name", jsonObject.getString("name"));
                activity.startActivity(intent);
            } catch (JSONException e2) {
                e2.printStackTrace();
                AppUtils.showToastRes(activity, R.string.error);
            }
            break;
        case R.id.btnSearch:
            queryByName();
            break;
        }
    }

    /**
     * Shared by every table row; mode 1 with this dialog.
     */
    public final ButtonClickListener rowClickListener;

    {
        // Instance initializers run before the constructor body, so the listener already exists
        // whenever fillTable attaches it to rows.
        rowClickListener = new ButtonClickListener(this, 1);
    }
}
