/*
 * Turns replies and UI events from several screens and dialogs into updates on one target object,
 * and the kind fixed at construction picks which branch runs and what target is cast to. Network
 * replies enter through onResponse, which checks them with showFailure (no reply, a positive ret,
 * or an unreadable ret) before reading "rows", "data" or "fields" and handing them to the target's
 * render methods. Spinner changes come through onSizeChanged, map points through onCallback and
 * dialog results through the onResult overloads. The move-in methods pass their entries to the
 * input screen through the shared AppUtils.settingsJson. Each branch casts without checking, so
 * kind and target must match.
 */
package app.ui2;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.amap.api.maps.AMapCallback;
import com.amap.api.maps.model.LatLng;
import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.ActivityInspect;
import com.dradevex.cims.ActivityInspectTask;
import com.dradevex.cims.ActivityLease;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityMap;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityPassword;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.ActivityReport;
import com.dradevex.cims.ActivityShutdown;
import com.dradevex.cims.ActivityTable;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One callback type for several screens; kind picks the branch and fixes what target must be:
 * 0 ActivityInspect (resident query result), 1 ActivityInspectTask (inspect types),
 * 2 ActivityLease (unit spinner), 3 ActivityLeases (search type spinner), 4 ActivityMap (map
 * point), 5 ActivityMember (move-in dialog result), 6 ActivityPassword, 7 ActivityQrcode (search
 * type spinner), 8 ActivityReport (date range), 9 ActivityShutdown, 10 ActivityTable (table
 * definition), 12 UserActiveClickListener, 14 ImageListDialog, 15 ResidentEditDialog (name search),
 * 16 ResidentQueryDialog (name search), 17 MemberTablePage (family search), 18 UserEditDialog, 23 AddAddressDialog (house owner search).
 * The two-argument view constructor is the view binding of FirstFragment: target is its button.
 */
public final class CallbackDispatcher implements JsonCallback4, UnitCallback, SizeListener, ResultListener, AMapCallback<LatLng> {
    /**
     * Kind -1 matches no case in onResponse, so a binding instance reaching it returns at the
     * default branch without doing anything.
     */
    public static final int BINDING = -1;

    /**
     * Final, so one instance serves one screen or dialog for its whole life. Every branch casts
     * target to the class this kind names, and a mismatched pair throws ClassCastException on the
     * first callback.
     */
    public final int kind;
    /**
     * Not final, unlike kind, so the object can be replaced while the kind stays the same.
     */
    public Object target;
    /**
     * Set only by the binding constructor and null for every instance built with a kind.
     */
    public ConstraintLayout root;

    /**
     * The target must already be of the class that the kind names, because no branch checks it
     * before the cast.
     */
    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The button is stored as the target, and root keeps the binding's root layout.
     */
    public CallbackDispatcher(ConstraintLayout root, Button button) {
        this.kind = BINDING;
        this.root = root;
        this.target = button;
    }

    /** Kind 0: the resident picked in the query dialog is the start of a new record. */
    @Override
    public void onResult(JSONObject result) {
        ((ActivityInspect) target).startAddActivity(result);
    }

    /**
     * Cancelling leaves the target untouched, so the screen keeps whatever state it had before the
     * dialog opened.
     */
    @Override
    public void onCancel() {
    }

    /** Kind 8: the chosen date range fills the report's two date fields, which the search needs. */
    @Override
    public void onResult(String first, String second) {
        // Reached only through the two-string onResult, which is the kind 8 path.
        ActivityReport activity = (ActivityReport) target;
        activity.startDateInput.setText(first);
        activity.endDateInput.setText(second);
        // The search button is enabled here, so a search only becomes possible after both dates
        // have been set by this callback.
        activity.searchButton.setEnabled(true);
    }

    /** Kind 4: the map point under the map view becomes the point to save. */
    @Override
    public void onCallback(LatLng value) {
        // Only the fields change here; nothing is sent or saved until the map screen uses them.
        ActivityMap activity = (ActivityMap) target;
        activity.latitude = value.latitude;
        activity.longitude = value.longitude;
    }

    /** Spinner changes: kinds 2, 3 and 7. */
    @Override
    public void onSizeChanged(int width, int height) {
        // Any kind other than 2 or 3 falls to the default branch and is treated as kind 7.
        switch (kind) {
            case 2: {
                // The read-only unit text follows the unit chosen in the edit spinner.
                ActivityLease activity = (ActivityLease) target;
                // Copies the spinner's current text, so both show the same unit after every
                // change.
                activity.unitTxt.setText(activity.unitSpinner.getText());
                return;
            }
            case 3: {
                // Only the input of the chosen search type is shown; types past the fixed inputs
                // use the extend input.
                ActivityLeases activity = (ActivityLeases) target;
                // The index is compared with each fixed input. With three inputs and selected = 1,
                // only input 1 is shown and extendEdit is hidden. With selected = 3, all three
                // inputs are hidden and extendEdit is shown.
                int selected = activity.typeSpinner.getSelected();
                for (int i = 0; i < activity.searchInputs.length; i++) {
                    activity.searchInputs[i].setVisibility(i == selected ? View.VISIBLE : View.GONE);
                }
                activity.extendEdit.setVisibility(selected < activity.searchInputs.length ? View.GONE : View.VISIBLE);
                return;
            }
            default: {
                // Kind 7: index 0 searches by code (with its scan button), index 1 by building.
                ActivityQrcode activity = (ActivityQrcode) target;
                // Any index other than 0 counts as a building search.
                boolean byCode = activity.typeSpinner.getSelected() == 0;
                activity.codeInput.setVisibility(byCode ? View.VISIBLE : View.GONE);
                activity.scanButton.setVisibility(byCode ? View.VISIBLE : View.GONE);
                activity.buildingInput.setVisibility(byCode ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Kind 5: the move-in dialog's entries open the input screen for the new member; the family's
     * group, building and unit are empty when the family exists already.
     */
    public void startInputActivity(String name, String relation, String remark, String group,
            String building, String unit, String code) {
        ActivityMember member = (ActivityMember) target;
        // A new object is built on each call, so nothing from an earlier move-in is carried over.
        JSONObject info = new JSONObject();
        try {
            // The community id is read from AppUtils at the moment of the call, not when the
            // dispatcher is built.
            info.put("cid", AppUtils.currentCommunityId);
            info.put("fid", member.familyId);
            info.put("householder", member.familyName);
            info.put("name", name);
            info.put("relation", relation);
            info.put("note", remark);
            info.put("group", group);
            info.put("building", building);
            info.put("unit", unit);
            info.put("code", code);
            // Both move-in paths set addType to "in"; only the id key tells them apart.
            info.put("addType", "in");
            // The intent carries no extras, so settingsJson must be set before the launch for the
            // input screen to see these entries.
            AppUtils.settingsJson = info;
            // Launched through the member screen's pickLauncher, so the result returns to that
            // screen.
            member.pickLauncher.launch(new Intent(member, ActivityInput.class));
        } catch (JSONException e) {
            // If a put fails, nothing is launched and settingsJson keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * Kind 5: a resident found by the move-in dialog's name search moves in; the input screen opens
     * on that resident's record with the same entries as startInputActivity.
     */
    public void onResidentSelected(int id, String name, String relation, String remark, String group,
            String building, String unit, String code) {
        // The body is the same as startInputActivity's except for the id entry.
        ActivityMember member = (ActivityMember) target;
        JSONObject info = new JSONObject();
        try {
            // The id ties the input screen to the resident that was found, instead of creating a
            // new person.
            info.put("id", id);
            info.put("cid", AppUtils.currentCommunityId);
            info.put("fid", member.familyId);
            info.put("householder", member.familyName);
            info.put("name", name);
            info.put("relation", relation);
            info.put("note", remark);
            info.put("group", group);
            info.put("building", building);
            info.put("unit", unit);
            info.put("code", code);
            info.put("addType", "in");
            AppUtils.settingsJson = info;
            member.pickLauncher.launch(new Intent(member, ActivityInput.class));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject json) {
        // Kinds that have no case here, such as 0, 2 to 5, 7, 8 and BINDING, return at default and
        // ignore the reply.
        switch (kind) {
            case 1:
                onInspectTypes(json);
                return;
            case 6: {
                // Kinds 6 and 9 share one pattern: on success they show a toast and close the
                // screen, and on failure the screen stays open.
                ActivityPassword activity = (ActivityPassword) target;
                if (showFailure(activity, json)) {
                    return;
                }
                AppUtils.showToastRes(activity.rootActivity, R.string.success);
                activity.finish();
                return;
            }
            case 9: {
                ActivityShutdown activity = (ActivityShutdown) target;
                if (showFailure(activity, json)) {
                    return;
                }
                AppUtils.showToastRes(activity.rootActivity, R.string.success);
                activity.finish();
                return;
            }
            case 10:
                onTableDefinition(json);
                return;
            case 12: {
                // The listener only carries the user screen. A successful reply reloads that
                // screen so its list shows the changed state.
                ActivityUser user = ((UserActiveClickListener) target).user;
                if (showFailure(user, json)) {
                    return;
                }
                AppUtils.showToastRes(user.rootActivity, R.string.success);
                user.reload();
                return;
            }
            case 14: {
                ImageListDialog dialog = (ImageListDialog) target;
                if (showFailure(dialog.activity, json)) {
                    return;
                }
                try {
                    // The whole rows array replaces the dialog's earlier one, and renderRows draws
                    // from dialog.rows.
                    dialog.rows = json.getJSONArray("rows");
                    ImageListDialog.renderRows(dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(dialog.activity, R.string.jsonError);
                }
                return;
            }
            case 15: {
                ResidentEditDialog dialog = (ResidentEditDialog) target;
                // Saving is possible again once the search has answered, whatever it found.
                dialog.saveButton.setEnabled(true);
                if (showFailure(dialog.activity, json)) {
                    return;
                }
                try {
                    dialog.residents = json.getJSONArray("rows");
                    ResidentEditDialog.fillTable(dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(dialog.activity, R.string.jsonError);
                }
                return;
            }
            case 16: {
                ResidentQueryDialog dialog = (ResidentQueryDialog) target;
                if (showFailure(dialog.activity, json)) {
                    return;
                }
                try {
                    dialog.rows = json.getJSONArray("rows");
                    ResidentQueryDialog.populateRows(dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(dialog.activity, R.string.jsonError);
                }
                return;
            }
            case 17: {
                MemberTablePage page = (MemberTablePage) target;
                // As in kind 15, the button is enabled before the failure check, so every reply
                // makes a new search possible.
                page.searchButton.setEnabled(true);
                BaseActivity activity = (BaseActivity) page.activity;
                if (showFailure(activity, json)) {
                    return;
                }
                try {
                    page.rows = json.getJSONArray("rows");
                    MemberTablePage.refreshTable(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(activity, R.string.jsonError);
                }
                return;
            }
            case 18: {
                UserEditDialog dialog = (UserEditDialog) target;
                if (showFailure(dialog.activity, json)) {
                    return;
                }
                try {
                    // A new user's row takes the uid the server gave it.
                    dialog.userJson.put("uid", json.optInt("id", dialog.userJson.optInt("uid")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed and the toast shown even if the uid write failed just
                // above.
                AppUtils.dismissTopDialog();
                AppUtils.showToastRes(dialog.activity.rootActivity, R.string.success);
                // The listener is optional; without one, the success toast is the only outcome.
                if (dialog.listener != null) {
                    dialog.listener.onSuccess();
                }
                return;
            }
            case 23:
                onHouseOwners(json);
                return;
            default:
                return;
        }
    }

    /**
     * Shows what went wrong with a reply: no reply, or a positive ret. Returns true when the reply
     * is not a success.
     */
    private static boolean showFailure(BaseActivity activity, JSONObject json) {
        // A null json means there was no reply at all, so the toast is generic and not the
        // server's error.
        if (json == null) {
            AppUtils.showToastRes(activity, R.string.error);
            return true;
        }
        try {
            // If ret is missing or not a number, getInt throws. That case also counts as a failure
            // and goes to the catch.
            int ret = json.getInt("ret");
            // Only positive values are failures. For example, ret 0 or -1 returns false and the
            // caller goes on to parse the reply.
            if (ret > 0) {
                // The error dialog gets the whole reply and a null listener, so nothing follows
                // when it closes.
                AppUtils.showErrorDialog(activity, ret, json, null);
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(activity, R.string.jsonError);
            return true;
        }
    }

    /** Kind 1: the inspect types fill the type spinner after its empty entry, then tasks load. */
    private void onInspectTypes(JSONObject json) {
        ActivityInspectTask activity = (ActivityInspectTask) target;
        if (showFailure(activity, json)) {
            return;
        }
        try {
            // Each entry of "data" gives one spinner label, taken from its "t" key.
            JSONArray types = json.getJSONArray("data");
            for (int i = 0; i < types.length(); i++) {
                // Labels are appended to whatever spinnerItems already holds, which keeps the
                // empty entry first.
                activity.spinnerItems.add(types.getJSONObject(i).getString("t"));
            }
            activity.type.setItems(activity.spinnerItems);
            // The task table's columns (key, title, width, layout, sortable, formatted by the
            // row listener), in the six lists addTask keeps aligned.
            if (activity.taskTitles.isEmpty()) {
                // Widths are dp values scaled by the density. For example, 80 dp at density 2.0
                // gives 160 px.
                float dp = AppUtils.getDensity(activity);
                ActivityInspectTask.addTask(activity, "name", "姓名", (int) (dp * 80), R.layout.table_text_center, true, false);
                ActivityInspectTask.addTask(activity, "active", "状态", (int) (dp * 60), R.layout.table_text_center, false, true);
                ActivityInspectTask.addTask(activity, "type2", "走访类型", (int) (dp * 90), R.layout.table_text_center, true, false);
                ActivityInspectTask.addTask(activity, "cyc", "周期", (int) (dp * 60), R.layout.table_text_center, true, true);
                ActivityInspectTask.addTask(activity, "task", "本期已访", (int) (dp * 70), R.layout.table_text_center, true, true);
                ActivityInspectTask.addTask(activity, "building", "地址", (int) (dp * 160), R.layout.table_text_left, true, true);
                ActivityInspectTask.addTask(activity, "remark", "备注", (int) (dp * 200), R.layout.table_text_left, false, false);
                ActivityInspectTask.addTask(activity, "rcid", "所属社区", (int) (dp * 100), R.layout.table_text_center, false, true);
                ActivityInspectTask.addTask(activity, "timer", "登记时间", (int) (dp * 90), R.layout.table_text_center, true, true);
                // The count comes from taskTitles, so all six lists that addTask fills must stay
                // the same length.
                activity.listLoader.setHeaders(activity.taskTitles.size(), "name", activity.taskTitles, activity.taskSubtitles,
                        activity.taskStartValues, activity.taskEndValues, activity.taskFlagsA, activity.taskFlagsB);
            }
            // Tasks are searched on every successful reply, after the spinner and the columns are
            // ready.
            activity.searchTasks();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(activity, R.string.jsonError);
        }
    }

    /**
     * Kind 10: the table's field definitions give the list columns and the name filter types.
     * A refused table closes the screen once its error is read.
     */
    private void onTableDefinition(JSONObject json) {
        ActivityTable activity = (ActivityTable) target;
        // A null reply is handled here instead of through showFailure, because a refusal needs its
        // own error dialog listener.
        if (json == null) {
            AppUtils.showToastRes(activity, R.string.error);
            return;
        }
        try {
            int ret = json.getInt("ret");
            if (ret > 0) {
                // Unlike showFailure, the error dialog gets ClickListener kind 26 built on this
                // dispatcher, so closing the dialog sets off a follow-up action.
                AppUtils.showErrorDialog(activity, ret, json, new ClickListener(26, this));
                return;
            }
            // pending: rows may be added, edited and removed, by the rule of a tag's opers
            // (TagResponseHandler).
            if (AppUtils.cTypeFilter < 100)
                activity.pending = AppUtils.mayManage(true, json.getJSONArray("opers"));
            JSONArray fields = json.getJSONArray("fields");
            // The raw definitions are kept on the screen as well as turned into columns below.
            activity.tableFields = fields;
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            ArrayList keys = new ArrayList();
            ArrayList titles = new ArrayList();
            ArrayList widths = new ArrayList();
            ArrayList layouts = new ArrayList();
            ArrayList sortables = new ArrayList();
            ArrayList visibles = new ArrayList();
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                String key = field.getString("field");
                String label = field.getString("label");
                keys.add(key);
                titles.add(label);
                // "col" is a width in dp and defaults to 100. For example, col 60 at density 3.0
                // gives 180 px, and a field without col gives 300 px.
                widths.add((int) (metrics.density * (field.has("col") ? field.getInt("col") : 100)));
                layouts.add(R.layout.table_text_center);
                // Every column here is sortable and uses the centred layout; only the visible flag
                // differs from field to field.
                sortables.add(true);
                // Only list values ("multiple") go through the listener, which joins them; the
                // other columns show their text as it comes.
                boolean multiple = "multiple".equals(field.optString("type"));
                if (multiple)
                    activity.selectedItems.add(key);
                // visibles holds one flag per field, in the same order as keys, so the lists
                // passed to setHeaders stay aligned.
                visibles.add(multiple);
                // Each key and label are appended together, so position i in typeValues matches
                // position i in typeLabels.
                activity.typeValues.add(key);
                activity.typeLabels.add(label);
            }
            // The first field's key is passed, or an empty string when the definition has no
            // fields.
            activity.pager.setHeaders(keys.size(), keys.isEmpty() ? "" : (String) keys.get(0),
                    keys, titles, widths, layouts, sortables, visibles);
            activity.typeSpinner.setItems(activity.typeLabels);
            // The filter runs only after the headers and the type spinner have been set from the
            // same fields.
            activity.applyFilter();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(activity, R.string.jsonError);
        }
    }

    /** Kind 23: the houses of the queried building and unit, each row picks its owner. */
    private void onHouseOwners(JSONObject json) {
        AddAddressDialog dialog = (AddAddressDialog) target;
        // Toasts and dialogs use the host activity, because the dialog is not an activity.
        BaseActivity host = dialog.host;
        // With no reply, the whole query panel is hidden rather than left showing its loading
        // state.
        if (json == null) {
            AppUtils.showToastRes(host, R.string.error);
            dialog.queryPanel.setVisibility(View.GONE);
            return;
        }
        try {
            int ret = json.getInt("ret");
            if (ret > 0) {
                // A refused query leaves the panel as it was, with the loading indicator still
                // visible.
                AppUtils.showErrorDialog(host, ret, json, null);
                return;
            }
            int total = json.getInt("total");
            // The loading indicator is hidden only after a readable, successful reply.
            dialog.queryLoading.setVisibility(View.GONE);
            // With total at 0 or below, only queryNone is shown, and rows from an earlier query
            // stay in the list.
            if (total <= 0) {
                dialog.queryNone.setVisibility(View.VISIBLE);
                return;
            }
            JSONArray rows = json.getJSONArray("rows");
            ViewGroup list = dialog.queryList;
            // The header row stays; rows of an earlier query go.
            list.removeViews(1, list.getChildCount() - 1);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                TableRow tableRow = new TableRow(host);
                tableRow.setBackgroundResource(R.drawable.bg_row);
                // Each getString throws if its key is missing. That stops the loop and leaves any
                // rows already added in the list.
                addCell(dialog, tableRow, R.layout.table_text_right, row.getString("id"));
                addCell(dialog, tableRow, R.layout.table_text_center, row.getString("group"));
                addCell(dialog, tableRow, R.layout.table_text_center, row.getString("owner"));
                addCell(dialog, tableRow, R.layout.table_text_center, row.getString("property"));
                // Inflated with no parent, so the row's own layout applies once it is added.
                TextView select = (TextView) dialog.inflater.inflate(R.layout.table_text_center, null);
                select.setText(R.string.btn_select);
                tableRow.addView(select);
                // Every row gets the btnOK id, its house JSON as the tag and the dialog as its
                // click listener, so the dialog's onClick can tell a row click apart and read the
                // chosen house from the tag.
                tableRow.setId(R.id.btnOK);
                tableRow.setTag(row);
                tableRow.setOnClickListener(dialog);
                list.addView(tableRow);
            }
            dialog.queryView.setVisibility(View.VISIBLE);
            // The shown count comes from the reply's total, not from rows.length, so it can differ
            // from the number of rows listed.
            dialog.queryResult.setText(host.getResources().getString(R.string.query_house_result, total));
            dialog.queryResult.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(host, R.string.jsonError);
            // On a parse error the panel is hidden; rows built before the error stay in the list.
            dialog.queryPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Each call inflates a new view with no parent, so one layout resource can serve every cell in
     * the row.
     */
    private static void addCell(AddAddressDialog dialog, TableRow row, int layout, String text) {
        TextView cell = (TextView) dialog.inflater.inflate(layout, null);
        cell.setText(text);
        row.addView(cell);
    }
}
