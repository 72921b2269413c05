/*
 * Routes one JSON reply from the server to the screen or dialog that asked for it, with mode
 * choosing both the owner's type and what the reply updates. onResponse first resolves a Context
 * through contextOf, then treats a missing reply or a positive ret as an error, and only then runs
 * the mode's branch; parse failures end in a JSON error toast. Mode 6 hands this same object to
 * the tag edit dialog as its callback, so that dialog's save comes back through onResult, which
 * also serves mode 7.
 */
package app.ui2;

import java.util.ArrayList;
import java.util.Iterator;

import com.dradevex.cims.ActivityBZ;
import com.dradevex.cims.ActivityEReport;
import com.dradevex.cims.ActivityFY;
import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityTag;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's reply handler for one request; mode picks the request, owner is its owner and value
 * the value the request was made with.
 * 1 analysis delete, 2 BZ benefits load (value the type), 3 report type change (value the type),
 * 4 FY records load (value the type), 5/8/9/12/13 the units of a building (value the building) for
 * the resident entry screen, the address dialog, the add-address dialog, the resident edit dialog
 * and the QR code dialog, 6 a member tag's fields (value the tag), 7 a new tag row's saved values
 * (value the row), 10 car save, 14 event resident denial.
 */
public final class RequestReplyHandler implements JsonCallback4, JsonCallback2 {
    public final Object owner;
    public final int mode;
    public final Object value;

    public RequestReplyHandler(Object owner, int mode, Object value) {
        this.owner = owner;
        this.mode = mode;
        this.value = value;
    }

    @Override
    public void onResponse(JSONObject json) {
        // Resolved before the null check so even a missing reply is reported on the right screen.
        android.content.Context context = contextOf();
        if (json == null) {
            AppUtils.showToastRes(context, R.string.error);
            return;
        }
        try {
            int ret = json.getInt("ret");
            // A positive ret is a server-side refusal, while zero or a negative value counts as
            // success; for example, ret 3 shows the error dialog and changes nothing.
            if (ret > 0) {
                AppUtils.showErrorDialog(context, ret, json, null);
                // selectedType only changes on success, so setting the spinner back to it undoes
                // the user's unconfirmed pick.
                if (mode == 3) {
                    // The type stays as it was.
                    ActivityEReport report = ((ReportEventHandler) owner).activity;
                    report.typeSpinner.setSelected(report.selectedType);
                }
                return;
            }
            switch (mode) {
                case 1: {
                    AnalyseAdapter adapter = (AnalyseAdapter) ((MenuClickListener) ((ActionClickListener2) owner).target).owner;
                    // The position is found before removal so the adapter can be told which row
                    // left; -1 means the item is already gone and nothing is touched.
                    int index = adapter.activity.historyItems.indexOf((AnalyseItem) value);
                    if (index >= 0) {
                        adapter.activity.historyItems.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                    break;
                }
                case 2: {
                    ActivityBZ bz = (ActivityBZ) owner;
                    // A reply without rows fills the table with nothing rather than failing.
                    JSONArray rows = json.has("rows") ? json.getJSONArray("rows") : new JSONArray();
                    // Only the exact value opi fills the opi views; any other type goes to the mci
                    // views.
                    if ("opi".equals(value)) {
                        bz.opiTypeView.setText(json.optString("type"));
                        bz.fillOpiTable(rows);
                    } else {
                        bz.mciTypeView.setText(json.optString("type"));
                        bz.fillMciTable(rows);
                    }
                    break;
                }
                case 3: {
                    ActivityEReport report = ((ReportEventHandler) owner).activity;
                    // Recorded only here, after the server accepted the change, which is what the
                    // error path above relies on.
                    report.selectedType = (String) value;
                    report.reportInfo.put("type", value);
                    AppUtils.showToastRes(report, R.string.success);
                    break;
                }
                case 4: {
                    ActivityFY fy = (ActivityFY) owner;
                    JSONArray rows = json.has("rows") ? json.getJSONArray("rows") : new JSONArray();
                    // Only the fy type keeps the rows in records as well as showing them.
                    if ("fy".equals(value)) {
                        fy.records = rows;
                        fy.showRecords(rows);
                    } else {
                        fy.showMeRecords(rows);
                    }
                    break;
                }
                case 5: {
                    ActivityInput input = (ActivityInput) owner;
                    // Storing the building together with its reply keeps the last query in step
                    // with the units shown; modes 8, 9, 12 and 13 do the same under their own
                    // field names.
                    input.lastUnitQuery = (String) value;
                    fillUnits(input.unitSpinner, json);
                    break;
                }
                case 6: {
                    ActivityMember member = (ActivityMember) owner;
                    // Missing optional keys fall back to 0, empty text or empty arrays, but fields
                    // is required, and without it the reply ends in the JSON error toast.
                    int memberMax = json.has("memberMax") ? json.getInt("memberMax") : 0;
                    String readme = json.has("readme") ? json.getString("readme") : "";
                    JSONArray members = json.has("member") ? json.getJSONArray("member") : new JSONArray();
                    JSONObject values = json.has("data") ? json.getJSONObject("data") : new JSONObject();
                    // The tag already belongs to the family, so its values are opened for editing.
                    new TagEditDialog(member, false, 1, (String) value, json.getJSONArray("fields"), values,
                            member.familyId, member.familyName, members, memberMax, new JSONArray(), readme, this);
                    break;
                }
                case 8: {
                    AddressDialog dialog = (AddressDialog) owner;
                    dialog.idCard = (String) value;
                    fillUnits(dialog.unitSpinner, json);
                    break;
                }
                case 9: {
                    AddAddressDialog dialog = (AddAddressDialog) owner;
                    dialog.lastQuery = (String) value;
                    fillUnits(dialog.unitView, json);
                    break;
                }
                case 10: {
                    CarEditDialog dialog = (CarEditDialog) owner;
                    // The car dialog is closed before the success toast and before the opener is
                    // handed the saved record.
                    AppUtils.dismissTopDialog();
                    AppUtils.showToastRes(dialog.activity, R.string.success);
                    // The screen that opened the dialog shows the saved car.
                    dialog.callback.onResult2(json);
                    break;
                }
                case 12: {
                    ResidentEditDialog dialog = (ResidentEditDialog) owner;
                    dialog.lastUnitCode = (String) value;
                    fillUnits(dialog.unitSpinner, json);
                    break;
                }
                case 13: {
                    DialogHandler dialog = (DialogHandler) owner;
                    dialog.lastValue = (String) value;
                    fillUnits(dialog.spinner, json);
                    // Mode 13 also enables its spinner once the units are in.
                    dialog.spinner.setEnabled(true);
                    break;
                }
                // Mode 14 shares the default branch with any mode not listed above.
                case 14:
                default: {
                    ResidentInfoDialog dialog = (ResidentInfoDialog) owner;
                    AppUtils.dismissTopDialog();
                    AppUtils.showToastRes(dialog.activity, R.string.success);
                    // The event residents table shows the answer.
                    dialog.callback.onEResidentData(json);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(context, R.string.jsonError);
        }
    }

    /** Mode 6 and 7: the tag edit dialog's saved values. */
    @Override
    public void onResult(JSONObject values) {
        // Mode 6 redraws the member's tags after the edit dialog saves.
        if (mode == 6) {
            ((ActivityMember) owner).renderTags();
            return;
        }
        // Mode 7: the values go into the row with a leading dot, as the tag table keys them.
        ActivityTag tag = (ActivityTag) owner;
        JSONObject row = (JSONObject) value;
        try {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each key is stored with a dot in front; for example, name saved as 7 becomes
                // .name = 7 in the row.
                row.putOpt("." + key, values.get(key));
            }
            // The row object was changed in place, so only the selected table row needs redrawing;
            // a JSON failure above skips this and may leave some keys already copied.
            tag.table.updateRow(tag.selectedPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The "unit" array of the reply becomes the spinner's items; the shown text stays chosen. */
    private static void fillUnits(SpinnerEx spinner, JSONObject json) throws JSONException {
        // unit is required; if it is absent, the exception reaches onResponse, which shows the
        // JSON error toast.
        JSONArray units = json.getJSONArray("unit");
        ArrayList list = new ArrayList();
        for (int i = 0; i < units.length(); i++) {
            list.add(units.getString(i));
        }
        spinner.setItems(list);
        // The text shown before the items changed is selected again, so the user's current choice
        // carries over to the new list.
        spinner.setSelected(spinner.getText().toString());
    }

    private android.content.Context contextOf() {
        switch (mode) {
            case 1:
                return ((AnalyseAdapter) ((MenuClickListener) ((ActionClickListener2) owner).target).owner).activity;
            case 3:
                return ((ReportEventHandler) owner).activity;
            case 8:
                return ((AddressDialog) owner).activity;
            case 9:
                return ((AddAddressDialog) owner).host;
            case 10:
                return ((CarEditDialog) owner).activity;
            case 12:
                return ((ResidentEditDialog) owner).activity;
            case 13:
                return ((DialogHandler) owner).activity;
            case 14:
                return ((ResidentInfoDialog) owner).activity;
            // Modes without a case here, such as 2, 4, 5 and 6, have the owner itself as the
            // Context.
            default:
                return (android.content.Context) owner;
        }
    }
}
