package androidx.fragment.app;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui2.ActionClickListener2;
import app.ui2.AddAddressDialog;
import app.ui2.AddressDialog;
import app.ui2.AnalyseAdapter;
import app.ui2.AnalyseItem;
import app.ui2.AppUtils;
import app.ui2.CarEditDialog;
import app.ui2.DialogHandler;
import app.ui2.JsonCallback2;
import app.ui2.JsonCallback4;
import app.ui2.ReportEventHandler;
import app.ui2.ResidentEditDialog;
import app.ui2.ResidentInfoDialog;
import app.ui2.TagEditDialog;
import app.ui2.MenuClickListener;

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
 * The app's reply handler for one request; mode picks the request, a is its owner and c the
 * value the request was made with.
 * 1 analysis delete, 2 BZ benefits load (c the type), 3 report type change (c the type),
 * 4 FY records load (c the type), 5/8/9/12/13 the units of a building (c the building) for the
 * resident entry screen, the address dialog, the add-address dialog, the resident edit dialog
 * and the QR code dialog, 6 a member tag's fields (c the tag), 7 a new tag row's saved values
 * (c the row), 10 car save, 14 event resident denial.
 */
public final class d_2 implements JsonCallback4, JsonCallback2 {
    public final Object a;
    public final int b;
    public final Object c;

    public d_2(Object owner, int mode, Object value) {
        this.a = owner;
        this.b = mode;
        this.c = value;
    }

    @Override
    public void onResponse(JSONObject json) {
        android.content.Context context = contextOf();
        if (json == null) {
            AppUtils.showToastRes(context, R.string.error);
            return;
        }
        try {
            int ret = json.getInt("ret");
            if (ret > 0) {
                AppUtils.showErrorDialog(context, ret, json, null);
                if (b == 3) {
                    // The type stays as it was.
                    ActivityEReport report = ((ReportEventHandler) a).activity;
                    report.typeSpinner.setSelected(report.selectedType);
                }
                return;
            }
            switch (b) {
                case 1: {
                    AnalyseAdapter adapter = (AnalyseAdapter) ((MenuClickListener) ((ActionClickListener2) a).target).owner;
                    int index = adapter.activity.historyItems.indexOf((AnalyseItem) c);
                    if (index >= 0) {
                        adapter.activity.historyItems.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                    break;
                }
                case 2: {
                    ActivityBZ bz = (ActivityBZ) a;
                    JSONArray rows = json.has("rows") ? json.getJSONArray("rows") : new JSONArray();
                    if ("opi".equals(c)) {
                        bz.opiTypeView.setText(json.optString("type"));
                        bz.fillOpiTable(rows);
                    } else {
                        bz.mciTypeView.setText(json.optString("type"));
                        bz.fillMciTable(rows);
                    }
                    break;
                }
                case 3: {
                    ActivityEReport report = ((ReportEventHandler) a).activity;
                    report.selectedType = (String) c;
                    report.reportInfo.put("type", c);
                    AppUtils.showToastRes(report, R.string.success);
                    break;
                }
                case 4: {
                    ActivityFY fy = (ActivityFY) a;
                    JSONArray rows = json.has("rows") ? json.getJSONArray("rows") : new JSONArray();
                    if ("fy".equals(c)) {
                        fy.records = rows;
                        fy.showRecords(rows);
                    } else {
                        fy.showMeRecords(rows);
                    }
                    break;
                }
                case 5: {
                    ActivityInput input = (ActivityInput) a;
                    input.lastUnitQuery = (String) c;
                    fillUnits(input.unitSpinner, json);
                    break;
                }
                case 6: {
                    ActivityMember member = (ActivityMember) a;
                    int memberMax = json.has("memberMax") ? json.getInt("memberMax") : 0;
                    String readme = json.has("readme") ? json.getString("readme") : "";
                    JSONArray members = json.has("member") ? json.getJSONArray("member") : new JSONArray();
                    JSONObject values = json.has("data") ? json.getJSONObject("data") : new JSONObject();
                    // The tag already belongs to the family, so its values are opened for editing.
                    new TagEditDialog(member, false, 1, (String) c, json.getJSONArray("fields"), values,
                            member.familyId, member.familyName, members, memberMax, new JSONArray(), readme, this);
                    break;
                }
                case 8: {
                    AddressDialog dialog = (AddressDialog) a;
                    dialog.idCard = (String) c;
                    fillUnits(dialog.unitSpinner, json);
                    break;
                }
                case 9: {
                    AddAddressDialog dialog = (AddAddressDialog) a;
                    dialog.lastQuery = (String) c;
                    fillUnits(dialog.unitView, json);
                    break;
                }
                case 10: {
                    CarEditDialog dialog = (CarEditDialog) a;
                    AppUtils.dismissTopDialog();
                    AppUtils.showToastRes(dialog.activity, R.string.success);
                    // The screen that opened the dialog shows the saved car.
                    dialog.callback.onResult2(json);
                    break;
                }
                case 12: {
                    ResidentEditDialog dialog = (ResidentEditDialog) a;
                    dialog.lastUnitCode = (String) c;
                    fillUnits(dialog.unitSpinner, json);
                    break;
                }
                case 13: {
                    DialogHandler dialog = (DialogHandler) a;
                    dialog.lastValue = (String) c;
                    fillUnits(dialog.spinner, json);
                    dialog.spinner.setEnabled(true);
                    break;
                }
                case 14:
                default: {
                    ResidentInfoDialog dialog = (ResidentInfoDialog) a;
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
        if (b == 6) {
            ((ActivityMember) a).renderTags();
            return;
        }
        // Mode 7: the values go into the row with a leading dot, as the tag table keys them.
        ActivityTag tag = (ActivityTag) a;
        JSONObject row = (JSONObject) c;
        try {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                row.putOpt("." + key, values.get(key));
            }
            tag.table.updateRow(tag.selectedPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The "unit" array of the reply becomes the spinner's items; the shown text stays chosen. */
    private static void fillUnits(SpinnerEx spinner, JSONObject json) throws JSONException {
        JSONArray units = json.getJSONArray("unit");
        ArrayList list = new ArrayList();
        for (int i = 0; i < units.length(); i++) {
            list.add(units.getString(i));
        }
        spinner.setItems(list);
        spinner.setSelected(spinner.getText().toString());
    }

    private android.content.Context contextOf() {
        switch (b) {
            case 1:
                return ((AnalyseAdapter) ((MenuClickListener) ((ActionClickListener2) a).target).owner).activity;
            case 3:
                return ((ReportEventHandler) a).activity;
            case 8:
                return ((AddressDialog) a).activity;
            case 9:
                return ((AddAddressDialog) a).host;
            case 10:
                return ((CarEditDialog) a).activity;
            case 12:
                return ((ResidentEditDialog) a).activity;
            case 13:
                return ((DialogHandler) a).activity;
            case 14:
                return ((ResidentInfoDialog) a).activity;
            default:
                return (android.content.Context) a;
        }
    }
}
