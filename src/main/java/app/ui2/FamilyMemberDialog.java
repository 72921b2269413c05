/*
 * Builds one of three dialogs, chosen by the constructor, and sends its inputs as a JSON request
 * when btn2 is tapped. Mode 0 edits a work unit, a position and a phone number. Mode 1 edits a
 * contact's name, phone and relation. Mode 2 makes one family member householder and sets every
 * member's relation to them. Each constructor stores its widgets in the shared Object fields, and
 * onClick casts them back according to mode.
 */
package app.ui2;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ResponseHandler;

import com.dradevex.cims.AutoCompleteTextViewEx;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FamilyMemberDialog implements View.OnClickListener {
    /**
     * Set only by the constructor used, to 0, 1 or 2; onClick treats any value other than 0 and 1
     * as the householder change.
     */
    public final int mode;
    public final BaseActivity activity;
    /**
     * The types differ by mode: in mode 0, the unit, position and phone widgets plus the picker;
     * in mode 1, the picker, the name and phone widgets and the relation spinner; in mode 2,
     * parallel lists of member ids and relation spinners, the dispatcher and the target string.
     */
    public final Object source, inputs, owner, tel;
    /**
     * Modes 0 and 1 send these as id and fid; mode 2 sends personId as fid and uses familyId as
     * the new householder's index in the families array.
     */
    public final int personId, familyId;

    /**
     * Mode 2 gives each family member a row with a relation spinner, and the member at index
     * familyId is fixed as householder.
     */
    public FamilyMemberDialog(BaseActivity activity,
                              int personId, int familyId,
                              String to, JSONArray families, ActionDispatcher dialogContext) {
        mode = 2;
        source = new ArrayList<Integer>();
        inputs = new ArrayList<SpinnerEx>();
        this.activity = activity;
        this.owner = dialogContext;
        this.personId = personId;
        this.familyId = familyId;
        this.tel = to;
        Window w = AppUtils.showIconTextDialog(
                activity, R.layout.dialog_householder, R.drawable.ic_person_check, "更换户主", 0, this);
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout root = w.findViewById(R.id.list);
        // Without relation options an empty list is used, so the spinners have no choices and
        // maternal stays -1.
        ArrayList<String> list = AppUtils.optionListMap.get("relation");
        if (list == null)
            list = new ArrayList<>();
        // Index of the householder relation among the options, disabled on every other member's
        // spinner so only one row can hold it.
        int maternal = -1;
        String householder = AppUtils.serverConfig.householderRelation;
        for (int i = 0, count = list.size();
             i < count; ++i)
            if (list.get(i).equals(householder)) {
                maternal = i;
                break;
            }
        try {
            // If familyId is out of range this throws, and the outer catch leaves the dialog with
            // no rows.
            JSONObject work = families.getJSONObject(familyId);
            int count = families.length();
            for (int i = 0; i < count; ++i) {
                try {
                    JSONObject data = families.getJSONObject(i);
                    LinearLayout itemView = (LinearLayout)
                            inflater.inflate(R.layout.dialog_householder_item, null);
                    SpinnerEx relation;
                    TextView name = itemView.findViewById(R.id.name);
                    relation = itemView.findViewById(R.id.relation);
                    name.setText(data.getString("name"));
                    relation.setupFromList(activity, list, SpinnerEx.DISPLAY_MODE_SINGLE, false);
                    // Other members start with the label from getRelation; indexOf gives -1 when
                    // that label, such as "", is not an option.
                    if (i != familyId) {
                        String value = getRelation(data, work);
                        relation.setText(value);
                        relation.setSelected(list.indexOf(value));
                        relation.setReadonly(false);
                        if (maternal >= 0)
                            relation.setItemEnabled(maternal, false);
                    } else {
                        // The new householder's row is locked to the householder relation, which
                        // onClick checks before sending.
                        relation.setText(householder);
                        relation.setEnabled(false);
                    }

                    ((ArrayList<Integer>) this.source).add(data.getInt("id"));
                    ((ArrayList<SpinnerEx>) this.inputs).add(relation);
                    // Ids and spinners are appended together only after a row is fully built, so
                    // index i in source and inputs always refers to the same row.
                    root.addView(itemView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        w.findViewById(R.id.btn1).setOnClickListener(this);
        w.findViewById(R.id.btn2).setOnClickListener(this);
        w.findViewById(R.id.btn1).requestFocus();
    }

    // Relation label of a member towards the given householder, or "" when none applies.
    public static String getRelation(JSONObject info, JSONObject destination) throws JSONException {
        // Rules are tried in order: info named as the householder's father or mother gives parent;
        // a shared non-empty father or mother gives sibling; info's spouse equal to the
        // householder's name gives spouse; info's father or mother equal to the householder or
        // their non-empty spouse gives child. Example: householder {name A, father F, mother M,
        // spouse S} and info {name C, father A, mother "", spouse ""} give child. getString throws
        // when any of the four keys is missing.
        String name = info.getString("name");
        String father = info.getString("father");
        String mother = info.getString("mother");
        String spouse = info.getString("spouse");
        String father1 = destination.getString("father");
        String mother1 = destination.getString("mother");
        String spouse1 = destination.getString("spouse");
        String myName = destination.getString("name");
        if (name.equals(father1) || name.equals(mother1)) {
            return AppUtils.serverConfig.parentRelation;
        } else if (!father.isEmpty() && father.equals(father1) || !mother.isEmpty() && mother.equals(mother1)) {
            return AppUtils.serverConfig.siblingRelation;
        } else if (spouse.equals(myName)) {
            return AppUtils.serverConfig.spouseRelation;
        } else
            return father.equals(myName) || !father.isEmpty() && father.equals(spouse1) ||
                    mother.equals(myName) || !mother.isEmpty() && mother.equals(spouse1) ?
                    AppUtils.serverConfig.childRelation : "";
    }

    /**
     * Mode 0 pre-fills the unit, position and phone fields from the arguments.
     */
    public FamilyMemberDialog(BaseActivity context,
                              ResidenterImagePicker owner, int residentId, int index,
                              String unit, String position, String tel) {
        mode = 0;
        activity = context;
        this.owner = owner;
        personId = residentId;
        this.familyId = index;
        Window dialog = AppUtils.showIconTextDialog(context, R.layout.dialog_bb,
                R.drawable.ic_telephone_fill, context.getString(R.string.bb_info), 0, this);
        this.source = (AutoCompleteTextViewEx) dialog.findViewById(R.id.unit);
        ((AutoCompleteTextViewEx) this.source).init("a=workunit&q=");
        ((TextView) this.source).setText(unit);

        this.inputs = (EditTextEx) dialog.findViewById(R.id.liable);
        ((TextView) this.inputs).setText(position);

        this.tel = (EditTextEx) dialog.findViewById(R.id.phone);
        ((TextView) this.tel).setText(tel);
        dialog.findViewById(R.id.btn1).setOnClickListener(this);
        dialog.findViewById(R.id.btn2).setOnClickListener(this);
    }

    /**
     * Mode 1 does not use the byte parameter; it only makes this signature differ from the mode 0
     * constructor, which has the same leading parameter types.
     */
    public FamilyMemberDialog(BaseActivity context,
                              ResidenterImagePicker owner, int residentId, int index,
                              String name, String tel, String relation, byte any) {
        mode = 1;
        activity = context;
        source = owner;
        personId = residentId;
        familyId = index;
        Window dialog = AppUtils.showIconTextDialog(context, R.layout.dialog_contacts,
                R.drawable.ic_telephone_fill, context.getString(R.string.contacts_info), 0, this);

        this.inputs = (EditTextEx) dialog.findViewById(R.id.name);
        ((TextView) this.inputs).setText(name);

        this.tel = (EditTextEx) dialog.findViewById(R.id.tel);
        ((TextView) this.tel).setText(tel);

        this.owner = (SpinnerEx) dialog.findViewById(R.id.rela);
        ((SpinnerEx) this.owner).setReadonly(false);
        // The choices are 本人 followed by the server's relation options minus the householder
        // relation, so a contact cannot be given that label.
        ArrayList<String> items = new ArrayList<>();
        items.add("本人");
        ArrayList<String> list = AppUtils.optionListMap.get("relation");
        if (list != null)
            for (String s : list)
                if (!s.equals(AppUtils.serverConfig.householderRelation))
                    items.add(s);
        ((SpinnerEx) this.owner).setupFromList(context, items, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        ((SpinnerEx) this.owner).setSelected(relation);
        dialog.findViewById(R.id.btn1).setOnClickListener(this);
        dialog.findViewById(R.id.btn2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first, and only btn2 goes on to send.
        AppUtils.dismissTopDialog();
        switch (mode) {
            case 0:
                if (v.getId() == R.id.btn2) {
                    // Sends {id, fid, bb:{unit, name, phone}} with the position text under name;
                    // the callback receives the three values and type 1.
                    JSONObject rmb = new JSONObject();
                    JSONObject contacts = new JSONObject();
                    try {
                        rmb.put("id", this.personId);
                        rmb.put("fid", this.familyId);
                        String unit = ((AutoCompleteTextViewEx) this.source).getText().toString();
                        String position = ((EditTextEx) this.inputs).getText().toString();
                        String phone = ((EditTextEx) this.tel).getText().toString();
                        contacts.put("unit", unit);
                        contacts.put("name", position);
                        contacts.put("phone", phone);
                        rmb.put("bb", contacts);
                        AppUtils.showProgress(activity);
                        new JsonRequestTask("family.gsp?a=setBB",
                                rmb.toString(), new ContactSaveCallback(this, unit, position, phone, 1)).execute();
                        // Returning skips the break; a JSONException while building falls through
                        // to break and nothing is sent.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (v.getId() == R.id.btn2) {
                    // Sends id, fid, the last known latitude and longitude, and contacts {name,
                    // tel, rela}, with callback type 2.
                    JSONObject rmb = new JSONObject();
                    JSONObject contacts = new JSONObject();
                    try {
                        rmb.put("id", this.personId);
                        rmb.put("fid", this.familyId);
                        String name = ((EditTextEx) this.inputs).getText().toString();
                        String phone = ((EditTextEx) this.tel).getText().toString();
                        String relation = ((SpinnerEx) this.owner).getText().toString();
                        contacts.put("name", name);
                        contacts.put("tel", phone);
                        contacts.put("rela", relation);
                        rmb.put("lat", AppUtils.lastLatitude);
                        rmb.put("lng", AppUtils.lastLongitude);
                        rmb.put("contacts", contacts);
                        AppUtils.showProgress(activity);
                        new JsonRequestTask("Resident.gsp?a=contacts",
                                rmb.toString(), new ContactSaveCallback(this, name, phone, relation, 2)).execute();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                if (v.getId() == R.id.btn2) {
                    // Sends {fid: personId, to, change:[{id, relation}, …]} and hands the reply to
                    // ResponseHandler code 28.
                    JSONObject data = new JSONObject();
                    JSONArray change = new JSONArray();
                    try {
                        data.put("fid", this.personId);
                        data.put("to", (String) this.tel);
                        // If the householder row no longer reads the householder relation, nothing
                        // is sent; the message at index 48 of msgInfo is shown only when that
                        // index exists.
                        if (!(((ArrayList<SpinnerEx>) this.inputs).get(familyId).getText()).toString().equals(AppUtils.serverConfig.householderRelation)) {
                            String[] s = this.activity.getResources().getStringArray(R.array.msgInfo);
                            if (48 < s.length) {
                                Toast toast = Toast.makeText(this.activity, s[48], Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP, 0, 0);
                                toast.show();
                            }
                            return;
                        }
                        // Every row, the householder's included, becomes one change entry; the
                        // first empty relation stops the whole submit with an input prompt, so no
                        // partial list is sent.
                        for (int i = 0; i < ((ArrayList) this.inputs).size(); ++i) {
                            SpinnerEx relation = (SpinnerEx) ((ArrayList) this.inputs).get(i);
                            if (Objects.requireNonNull(relation.getText()).length() <= 0) {
                                AppUtils.showToast(this.activity, R.string.inputPrompt);
                                return;
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", ((ArrayList<Integer>) this.source).get(i));
                                jsonObject.put("relation", relation.getText().toString());
                                change.put(jsonObject);
                            }
                        }
                        data.put("change", change);
                        AppUtils.showProgress(this.activity);
                        new JsonRequestTask("family.gsp?a=householder",
                                data.toString(), new ResponseHandler(28, this)).execute();
                        return;
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
        }
    }
}
