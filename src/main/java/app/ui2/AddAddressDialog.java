/*
 * Runs a dialog that adds another address for a resident. It has a building field whose text
 * starts a unit lookup, a unit spinner, an owner field and an optional owner lookup by building
 * and unit. The lookup fills a result panel. Picking a row there stores the row's house id and
 * owner, and records the building, unit and owner texts in pickedAddress. On confirm those texts
 * are compared again, so houseId is sent only if nothing changed since the pick. Requests go out
 * through JsonRequestTask, and the replies go to the dispatcher objects built with this dialog.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;


import com.dradevex.cims.AddressEditView;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddAddressDialog implements View.OnClickListener {
    public final LayoutInflater inflater;
    public final BaseActivity host;
    public final AddressEditView buildingView;
    public final SpinnerEx unitView;
    public final EditTextEx ownerView;
    public final View queryPanel;
    public final View queryLoading;
    public final View queryNone;
    public final TextView queryResult;
    public final View queryView;
    public final TableLayout queryList;
    public final ShopAddressCallbacks listener;
    /**
     * Building text compared in searchUnits to skip a repeat unit request for the same building;
     * while it is null, every building goes through.
     */
    public String lastQuery;
    public int residentId = 0;
    /**
     * Stays 0 until a row of the owner lookup is picked. It goes back to 0 on confirm when
     * building, unit or owner no longer match the picked row.
     */
    public int houseId = 0;
    /**
     * The addressKey value taken right after an owner row is picked. It is null until then, so a
     * confirm without a pick always sends hid 0.
     */
    private String pickedAddress;
    /**
     * Item list handed to the unit spinner in the constructor; it starts empty.
     */
    public final ArrayList unitItems = new ArrayList();

    public AddAddressDialog(BaseActivity host, int residentId, String name, String initialBuilding, ShopAddressCallbacks listener) {
        this.residentId = residentId;
        this.host = host;
        this.listener = listener;
        this.inflater = host.getLayoutInflater();
        Window dialog = AppUtils.showIconDialog(host, R.layout.dialog_address_shop, R.drawable.ic_house, R.string.addOtherAddressShop, this);
        this.queryPanel = dialog.findViewById(R.id.queryHousePanel);
        this.queryLoading = dialog.findViewById(R.id.queryHouseing);
        this.queryNone = dialog.findViewById(R.id.queryHouseNono);
        this.queryResult = (TextView) dialog.findViewById(R.id.queryHouseResult);
        this.queryView = dialog.findViewById(R.id.queryHouseView);
        this.queryList = (TableLayout) dialog.findViewById(R.id.queryHouseList);
        // The result panel stays hidden until the query button is pressed.
        this.queryPanel.setVisibility(View.GONE);
        TextView nameLabel = (TextView) dialog.findViewById(R.id.name);
        nameLabel.setText(name);
        this.buildingView = (AddressEditView) dialog.findViewById(R.id.building);
        this.buildingView.showKeyboard = true;
        this.buildingView.percentMode = false;
        this.buildingView.setCallback(new CallbackDispatcher3(13, this));
        // An empty starting building leaves the field blank and starts no unit lookup; any other
        // text is shown and its units are requested at once.
        if (initialBuilding.isEmpty()) {
            this.buildingView.setText("");
        } else {
            this.buildingView.setText(initialBuilding);
            searchUnits(initialBuilding);
        }
        this.unitView = (SpinnerEx) dialog.findViewById(R.id.unit);
        this.unitView.setReadonly(false);
        this.unitView.setupFromList(host, this.unitItems, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        this.unitView.setText("");
        this.ownerView = (EditTextEx) dialog.findViewById(R.id.owner);
        this.ownerView.setText("");
        View queryBtn = dialog.findViewById(R.id.btnQueryHouse);
        queryBtn.setOnClickListener(this);
        Button okBtn = (Button) dialog.findViewById(R.id.btn2);
        okBtn.setOnClickListener(this);
    }

    public final void searchUnits(String building) {
        // The request is skipped when the building matches lastQuery; while lastQuery is null,
        // equals returns false and the request is sent.
        if (building.equals(this.lastQuery)) {
            return;
        }
        try {
            // Every Java platform must support UTF-8, so the catch below only satisfies the
            // checked exception.
            String encoded = "a=unit&q=" + URLEncoder.encode(building, "UTF-8");
            AppUtils.showProgress(this.host);
            new JsonRequestTask("json.gsp", encoded, new RequestReplyHandler(this, 9, building), true).execute(new Void[0]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins building, unit and owner text with newlines. For example "A", "101" and an empty owner
     * give "A\n101\n", and the newline keeps "A1" with "01" apart from "A" with "101".
     */
    private String addressKey() {
        return String.valueOf(buildingView.getText()) + "\n" + String.valueOf(unitView.getText()) + "\n" + String.valueOf(ownerView.getText());
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Clicks that AppUtils.isDuplicateClick flags for this id are ignored.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        EditTextEx ownerView = this.ownerView;
        SpinnerEx unitView = this.unitView;
        AddressEditView buildingView = this.buildingView;
        BaseActivity host = this.host;
        switch (id) {
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                return;
            case R.id.btn2:
                // Building is checked first, then unit; the owner may be left empty.
                if (buildingView.length() == 0) {
                    AppUtils.shakeWithResMessage(host, buildingView, R.string.buildingPrompt);
                    return;
                } else if (unitView.length() == 0) {
                    AppUtils.shakeWithMessage(host, unitView, "请选择一个单元门牌号");
                    return;
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("rid", this.residentId);
                        json.put("building", buildingView.getText());
                        json.put("unit", unitView.getText());
                        json.put("owner", ownerView.getText());
                        // Stays 0 unless an owner row was picked and building, unit and owner
                        // still match that row.
                        if (!addressKey().equals(this.pickedAddress)) {
                            this.houseId = 0;
                        }
                        json.put("hid", this.houseId);
                        AppUtils.showProgress(host);
                        CallbackDispatcher2 handler = new CallbackDispatcher2(14, this);
                        new JsonRequestTask("place.gsp?a=addrAdd", json.toString(), handler).execute(new Void[0]);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            case R.id.btnOK:
                // The row's tag must be a JSONObject with "id" and "owner"; a missing key lands in
                // the catch and shows the JSON error toast.
                JSONObject tagJson = (JSONObject) v.getTag();
                try {
                    this.houseId = tagJson.getInt("id");
                    // The owner text is set before addressKey is taken, so the saved key holds the
                    // picked owner. Taken in the other order, confirm would see a mismatch and
                    // reset houseId to 0.
                    ownerView.setText(tagJson.getString("owner"));
                    this.pickedAddress = addressKey();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(host, R.string.jsonError);
                    return;
                }
            case R.id.btnQueryHouse:
                // The owner lookup needs a building; the unit may be empty and is sent as it is.
                if (buildingView.length() == 0) {
                    AppUtils.shakeWithMessage(host, buildingView, host.getString(R.string.please_select, new Object[]{buildingView.getHint()}));
                    return;
                }
                // Resets the result panel to its loading state for this query.
                this.queryLoading.setVisibility(View.VISIBLE);
                this.queryPanel.setVisibility(View.VISIBLE);
                this.queryNone.setVisibility(View.GONE);
                this.queryResult.setVisibility(View.GONE);
                this.queryView.setVisibility(View.GONE);
                JSONObject query = new JSONObject();
                try {
                    query.put("building", buildingView.getText());
                    query.put("unit", unitView.getText());
                    AppUtils.showProgress(host);
                    CallbackDispatcher callback = new CallbackDispatcher(23, this);
                    new JsonRequestTask("house.gsp?a=owner", query.toString(), callback).execute(new Void[0]);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }
}
