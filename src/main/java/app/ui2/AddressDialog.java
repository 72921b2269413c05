/*
 * Runs a dialog in one of two layouts: adding another address for a resident, or editing a
 * vaccination record. Each constructor opens its layout through AppUtils.showIconDialog with this
 * as the click handler and wires up the views. onClick then checks the inputs in order, shakes the
 * first empty one with a prompt, and posts a JSON body with JsonRequestTask. The fields are shared
 * by both modes but hold different objects in each, so every use casts them by mode. updateAddress
 * is the static way to rewrite the address text and, when asked, to query the server with a=unit.
 */
package app.ui2;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;


import com.dradevex.cims.AddressEditView;
import com.dradevex.cims.DateEditTextEx;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddressDialog implements View.OnClickListener {
    // 0: add an address, 1: edit a vaccination record
    public final int mode;
    /**
     * Record id, sent as "rid" when adding an address and as "id" when saving a vaccination
     * record.
     */
    public int recordId=0;
    public final BaseActivity activity;

    /**
     * In mode 0 this is the unit spinner. In mode 1 it is the type spinner, which offers a single
     * fixed choice.
     */
    public final SpinnerEx unitSpinner;
    /**
     * In mode 0 this is the address field, and updateAddress writes the formatted address into it.
     * In mode 1 it is the dose field.
     */
    public final EditTextEx doseField;
    /**
     * In mode 0 this is the AddressEditView for the building. In mode 1 it is the PickCallback,
     * which onClick never reads.
     */
    public final Object buildingField;
    /**
     * In mode 0 this is the empty list given to the unit spinner as its choices. In mode 1 it is
     * the DateEditTextEx for the time.
     */
    public final Object timeField;
    /**
     * In mode 0 this is the ResidenterHandler passed in. In mode 1 it is the EditTextEx for the
     * clinic.
     */
    public final Object clinicField;
    /**
     * Set within this class only by the mode 1 constructor. updateAddress compares the new address
     * against it.
     */
    public String idCard;

    public AddressDialog(BaseActivity activity, int recordId, String name, ResidenterHandler cb) {
        mode=0;
        timeField=new ArrayList<String>();
        this.recordId = recordId;
        this.activity=activity;
        clinicField=cb;
        activity.getLayoutInflater();
        // The views are looked up in the returned window, so the layout must contain name,
        // building, unit, address and btn2.
        Window w=AppUtils.showIconDialog(activity, R.layout.dialog_address, R.drawable.ic_person_plus, R.string.addOtherAddress, this);
        ((TextView)w.findViewById(R.id.name)).setText(name);
        buildingField=(AddressEditView)w.findViewById(R.id.building);
        ((AddressEditView)buildingField).showKeyboard=true;
        ((AddressEditView)buildingField).percentMode=false;
        ((AddressEditView)buildingField).setCallback(new CallbackDispatcher2(13, this));
        ((TextView)buildingField).setText("");
        unitSpinner=(SpinnerEx)w.findViewById(R.id.unit);
        // The unit spinner gets the same dispatcher code, 13, as the building editor, and both are
        // tied to this dialog.
        unitSpinner.setCallback(new CallbackDispatcher2(13, this));
        unitSpinner.setReadonly(false);
        unitSpinner.setupFromList(activity, (ArrayList)timeField, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        unitSpinner.setText("");
        doseField=(EditTextEx)w.findViewById(R.id.address);
        ((Button)w.findViewById(R.id.btn2)).setOnClickListener(this);
    }

    public AddressDialog(BaseActivity activity, PickCallback pickCallback, int rid, String name, String idCard, String story, int dose, String time, String work){
        mode=1;
        this.activity=activity;
        buildingField =pickCallback;
        recordId=rid;
        this.idCard=idCard;
        Window w=AppUtils.showIconDialog(activity, R.layout.dialog_fy, R.drawable.ic_list_task, R.string.titleFY, this);
        ((TextView)w.findViewById(R.id.name)).setText(name);
        ((TextView)w.findViewById(R.id.idCard)).setText(idCard);
        unitSpinner =(SpinnerEx)w.findViewById(R.id.type);
        // Only one type is offered. setSelected then applies the stored type that was passed in as
        // story.
        unitSpinner.setupFromArray(activity, new String[]{"新冠疫苗"},SpinnerEx.DISPLAY_MODE_SINGLE,false);
        unitSpinner.setSelected(story);
        doseField =(EditTextEx)w.findViewById(R.id.dose);
        doseField.setText(String.format(Locale.CHINA,"%d",dose));
        timeField=(DateEditTextEx)w.findViewById(R.id.time);
        ((TextView)timeField).setText(time);
        clinicField=(EditTextEx)w.findViewById(R.id.clinic);
        ((TextView)clinicField).setText(work);

        w.findViewById(R.id.btn1).setOnClickListener(this);
        w.findViewById(R.id.btn2).setOnClickListener(this);
    }

    /**
     * With fetchFromServer false, this only rewrites the address field. Otherwise, when address
     * differs from idCard, it shows progress and sends "a=unit&q=" plus the URL-encoded address to
     * json.gsp, and RequestReplyHandler code 8 takes the reply along with the address. The address
     * field is rewritten in either case.
     */
    public static void updateAddress(AddressDialog dialog, String address, String building, boolean fetchFromServer){
        if(fetchFromServer && !address.equals(dialog.idCard)){
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below is not
                // expected to run.
                String secondaryString = "a=unit&q="+ URLEncoder.encode(address, "UTF-8");
                AppUtils.showProgress(dialog.activity);
                new JsonRequestTask("json.gsp", secondaryString,
                    new RequestReplyHandler(dialog, 8, address),
                    true).execute();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        dialog.doseField.setText(AppUtils.formatAddress(address, building));
    }

    @Override
    public final void onClick(View view) {
        BaseActivity activity = this.activity;int rid = view.getId();
        switch (mode){
            case 0:
                // Nothing happens when AppUtils.isDuplicateClick reports this view id as a
                // duplicate.
                if (!AppUtils.isDuplicateClick(rid)) {
                    if (rid == R.id.btn1) {
                        AppUtils.dismissTopDialog();
                    } else if (rid == R.id.btn2) {
                        AddressEditView building_edit=(AddressEditView) buildingField;
                        int n = building_edit.length();
                        // The checks run building, then unit, then address. Only the first empty
                        // one is shaken, so a later empty field is reported only once the earlier
                        // ones are filled.
                        if(n==0){
                            AppUtils.shakeWithResMessage(activity, building_edit, R.string.buildingPrompt);
                        }else{
                            SpinnerEx unit_spinner= unitSpinner;
                            if(unit_spinner.length()==0){
                                AppUtils.shakeWithMessage(activity, unit_spinner, "请选择一个单元门牌号");
                            }else{
                            EditTextEx address_edit = doseField;
                            if(address_edit.length()==0){
                                AppUtils.shakeWithMessage(activity, address_edit, "请输入住所地址");
                            }else {
                                JSONObject jSONObject2 = new JSONObject();
                                try {
                                    jSONObject2.put("rid", recordId);
                                    jSONObject2.put("building", building_edit.getText());
                                    jSONObject2.put("unit", unit_spinner.getText());
                                    jSONObject2.put("address", address_edit.getText());
                                    // The coordinates are whatever AppUtils.lastLatitude and
                                    // lastLongitude hold at the moment of the click.
                                    jSONObject2.put("lat", AppUtils.lastLatitude);
                                    jSONObject2.put("lng", AppUtils.lastLongitude);
                                    AppUtils.showProgress(activity);
                                    // The JSON body goes to resident.gsp with a=addrAdd in the
                                    // URL, and ActionDispatcher code 9 takes the reply together
                                    // with this dialog.
                                    new JsonRequestTask("resident.gsp?a=addrAdd", jSONObject2.toString(),
                                            new ActionDispatcher(9,this)).execute();
                                } catch (JSONException jSONException) {
                                    jSONException.printStackTrace();
                                }
                            }}
                        }
                    }
                }
                break;
            default:
                if (!AppUtils.isDuplicateClick(rid)) {
                if (R.id.btn1 == rid) {
                    AppUtils.dismissTopDialog();
                } else if (R.id.btn2 == rid) {
                    EditTextEx clinicView=(EditTextEx)this.clinicField;
                    DateEditTextEx timeView=(DateEditTextEx)this.timeField;
                    EditTextEx doseView= this.doseField;
                    SpinnerEx unitView=this.unitSpinner;
        // Mode 1 checks type, dose, time and clinic in that order. The dose must parse to at least
        // 1, so "0" or "abc" fails while "2" passes.
        JSONObject m = new JSONObject();
        try {
            String type = unitView.getText().toString();
            int dose;
            try {
                dose=Integer.parseInt(doseView.getText().toString());
            } catch (NumberFormatException e) {
                // an empty or non-numeric dose is rejected like a dose below 1
                dose=0;
            }
            String time = timeView.getText().toString();
            String clinic = clinicView.getText().toString();
            if (type.isEmpty()) {
                AppUtils.shakeWithResMessage(activity, unitView, R.string.inputPrompt);
            } else if (dose < 1 ) {
                AppUtils.shakeWithResMessage(activity, doseView, R.string.inputPrompt);
            } else if (time.isEmpty()) {
                AppUtils.shakeWithResMessage(activity, timeView, R.string.inputPrompt);
            } else if (clinic.isEmpty()) {
                AppUtils.shakeWithResMessage(activity, clinicView, R.string.inputPrompt);
            } else {
                // idCard and recordId identify the record, and the four checked values follow
                // them.
                m.put("idCard", idCard);
                m.put("id", recordId);
                m.put("type", type);
                m.put("dose", dose);
                m.put("time", time);
                m.put("clinic", clinic);
                AppUtils.showProgress(activity);
                // UpdateCallback receives the checked values alongside this dialog.
                new JsonRequestTask("fy.gsp?a=modify", m.toString(),
                        new UpdateCallback(this, type, dose, time, clinic)).execute();
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
                } }
        }
    }

}
