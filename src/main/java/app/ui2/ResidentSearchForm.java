/*
 * Builds a resident search filter from views in the host activity, turns the chosen filters into a
 * JSON query and can put such a query back into the views. setup must run first. It finds every
 * view, fills each spinner's item list with an "all" entry at index 0 followed by options from
 * AppUtils, and wires the date fields to this object. buildQuery then sends only filters whose
 * index is above 0 or whose text is non-empty. fillFromJson maps the same keys back by looking
 * each text up in those lists. In compact mode the name, id card and phone lines are hidden and
 * their views are never assigned.
 */
package app.ui2;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradevex.cims.AddressEditView;
import com.dradevex.cims.AutoCompleteTextViewEx;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.IDCardEditView;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResidentSearchForm implements View.OnClickListener, View.OnFocusChangeListener {
    public EditTextEx nameView;
    public EditTextEx birthdayView;
    public EditTextEx birthday2View;
    public EditTextEx deathdayView;
    public EditTextEx deathday2View;
    public AddressEditView addressView;
    public AddressEditView buildingView;
    public AutoCompleteTextViewEx originView;
    public AutoCompleteTextViewEx registerView;
    public AutoCompleteTextViewEx workUnitView;
    public SpinnerEx activeSpinner;
    /**
     * Labels of the active spinner from R.array.active; the active index in a query is used as an
     * index into this array.
     */
    public String[] activeLabels;
    public SpinnerEx groupSpinner;
    public SpinnerEx statusSpinner;
    public SpinnerEx genderSpinner;
    public SpinnerEx maritalSpinner;
    public SpinnerEx eduSpinner;
    public SpinnerEx typeSpinner;
    public IDCardEditView idCardView;
    public EditTextEx phoneView;
    /**
     * Created on the first birthday picker request and reused afterwards; both birthday fields
     * share it.
     */
    public PickerDialog birthdayDialog;
    /**
     * Created on the first deathday picker request and reused afterwards; both deathday fields
     * share it.
     */
    public PickerDialog deathdayDialog;
    public SpinnerEx nationSpinner;
    public SpinnerEx workSpinner;
    public SpinnerEx diseaseSpinner;
    /**
     * Set by setup. When true, name, gender, id card and phone are not sent, and nameView,
     * idCardView and phoneView stay null.
     */
    public boolean compact = false;
    /**
     * True when AppUtils.cTypeFilter is 100 at setup. It switches the group spinner to community
     * names and the query key from "group" to "cid".
     */
    public boolean communityMode = false;
    /**
     * Each list keeps index 0 as its "all" entry, and fillFromJson searches these lists to turn a
     * text back into an index.
     */
    public final ArrayList groupItems = new ArrayList();
    public final ArrayList statusItems = new ArrayList();
    public final ArrayList typeItems = new ArrayList();
    public final ArrayList genderItems = new ArrayList();
    public final ArrayList maritalItems = new ArrayList();
    public final ArrayList eduItems = new ArrayList();
    public final ArrayList nationItems = new ArrayList();

    // Turns off the soft keyboard on focus through reflection; the date fields use pickers instead
    public static void hideSoftInput(View view) {
        try {
            // Any failure, such as the method not being found, is caught and only printed, and the
            // field keeps its keyboard behaviour.
            Method m = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
            m.setAccessible(false);
            m.invoke(view, false);
            m.invoke(view, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new object holding only the filters that are set. Every view is read here, so
     * setup must have run.
     */
    public final JSONObject buildQuery() throws JSONException {
        JSONObject json = new JSONObject();
        // In community mode the group choice is sent as a community id, otherwise as the group
        // text.
        if (this.communityMode) {
            if (this.groupSpinner.getSelected() > 0) {
                // Group item i lines up with communityIds index i, because setup builds both from
                // index 1. For example, item 2 sends communityIds.get(2) as "cid".
                json.put("cid", AppUtils.communityIds.get(this.groupSpinner.getSelected()));
            }
        } else if (this.groupSpinner.getSelected() > 0) {
            json.put("group", this.groupSpinner.getText());
        }
        // The active index is always sent, even at 0.
        json.put("active", this.activeSpinner.getSelected());
        // Status counts only while active is at index 0; with active at its starting index 1, no
        // status is sent.
        if (this.activeSpinner.getSelected() == 0 && this.statusSpinner.getSelected() > 0) {
            json.put("status", this.statusSpinner.getText());
        }
        if (this.typeSpinner.getSelected() > 0) {
            json.put("type", this.typeSpinner.getText());
        }
        if (this.originView.length() > 0) {
            json.put("origin", this.originView.getText());
        }
        if (this.registerView.length() > 0) {
            json.put("register", this.registerView.getText());
        }
        // Name and gender, and further down id card and phone, are skipped in compact mode, where
        // their views are never assigned.
        if (!this.compact) {
            if (this.nameView.length() > 0) {
                json.put("name", this.nameView.getText());
            }
            if (this.genderSpinner.getSelected() > 0) {
                json.put("gender", this.genderSpinner.getText());
            }
        }
        if (this.maritalSpinner.getSelected() > 0) {
            json.put("marital", this.maritalSpinner.getText());
        }
        if (this.eduSpinner.getSelected() > 0) {
            json.put("edu", this.eduSpinner.getText());
        }
        if (this.nationSpinner.getSelected() > 0) {
            json.put("nation", this.nationSpinner.getText());
        }
        if (this.addressView.length() > 0) {
            json.put("address", this.addressView.getText());
        }
        if (this.buildingView.length() > 0) {
            json.put("building", this.buildingView.getText());
        }
        if (this.workUnitView.length() > 0) {
            json.put("workunit", this.workUnitView.getText());
        }
        // Work is checked by text length rather than index because setup makes this spinner
        // editable, so typed text is sent too. Index 0 sets empty text and sends nothing.
        if (this.workSpinner.length() > 0) {
            json.put("work", this.workSpinner.getText());
        }
        // A date range is always two elements. With only the first date set, that date fills both
        // ends: D and an empty second field give [D, D]. A second date without a first is ignored.
        if (this.birthdayView.length() > 0) {
            JSONArray arr = new JSONArray();
            if (this.birthday2View.length() > 0) {
                arr.put(this.birthdayView.getText());
                arr.put(this.birthday2View.getText());
            } else {
                arr.put(this.birthdayView.getText());
                arr.put(this.birthdayView.getText());
            }
            json.put("birthday", arr);
        }
        if (this.deathdayView.length() > 0) {
            JSONArray arr = new JSONArray();
            if (this.deathday2View.length() > 0) {
                arr.put(this.deathdayView.getText());
                arr.put(this.deathday2View.getText());
            } else {
                arr.put(this.deathdayView.getText());
                arr.put(this.deathdayView.getText());
            }
            json.put("deathday", arr);
        }
        if (!this.compact && this.idCardView.length() > 0) {
            json.put("idCard", this.idCardView.getText());
        }
        if (!this.compact && this.phoneView.length() > 0) {
            json.put("phone", this.phoneView.getText());
        }
        SpinnerEx diseaseSpinner = this.diseaseSpinner;
        // The disease filter is sent, in the JSON form from getSelectedJson, only when the spinner
        // reports ready.
        if (diseaseSpinner.ready) {
            json.put("disease", diseaseSpinner.getSelectedJson());
        }
        return json;
    }

    /**
     * Restores the form from a query shaped like buildQuery's output. Each key is matched against
     * the item texts, except "cid", which is looked up in communityIds. indexOf gives -1 when a text
     * is missing, and index 0 is "all", so only idx > 0 selects. Name, idCard and phone may only
     * be present when not compact.
     */
    public final void fillFromJson(JSONObject query) throws JSONException {
        int idx;
        if (query.has("group")) {
            String value = query.getString("group");
            idx = this.groupItems.indexOf(value);
            if (idx > 0) {
                this.groupSpinner.selectItem(idx, value);
            } else {
                this.groupSpinner.selectItem(0, "");
            }
        }
        if (query.has("cid")) {
            // For example, a cid found at communityIds index 3 selects group item 3. A cid not in
            // the list, or at index 0, resets the group to all.
            int cidIndex = AppUtils.communityIds.indexOf(Integer.valueOf(query.getInt("cid")));
            if (cidIndex > 0) {
                this.groupSpinner.selectItem(cidIndex, (String) this.groupItems.get(cidIndex));
            } else {
                this.groupSpinner.selectItem(0, "");
            }
        }
        if (query.has("active")) {
            // The active value serves directly as the label index; status is enabled only for
            // index 0, the same rule buildQuery uses.
            int active = query.getInt("active");
            this.activeSpinner.selectItem(active, this.activeLabels[active]);
            this.statusSpinner.setEnabled(active == 0);
        }
        if (query.has("status")) {
            String value = query.getString("status");
            idx = this.statusItems.indexOf(value);
            if (idx > 0) {
                this.statusSpinner.selectItem(idx, value);
            } else {
                this.statusSpinner.selectItem(0, "");
            }
        }
        if (query.has("type")) {
            String value = query.getString("type");
            idx = this.typeItems.indexOf(value);
            if (idx > 0) {
                this.typeSpinner.selectItem(idx, value);
            } else {
                this.typeSpinner.selectItem(0, "");
            }
        }
        if (query.has("origin")) {
            this.originView.setText(query.getString("origin"));
        }
        if (query.has("register")) {
            this.registerView.setText(query.getString("register"));
        }
        if (query.has("name")) {
            this.nameView.setText(query.getString("name"));
        }
        if (query.has("gender")) {
            String value = query.getString("gender");
            idx = this.genderItems.indexOf(value);
            if (idx > 0) {
                this.genderSpinner.selectItem(idx, value);
            } else {
                this.genderSpinner.selectItem(0, "");
            }
        }
        if (query.has("marital")) {
            String value = query.getString("marital");
            idx = this.maritalItems.indexOf(value);
            // Unlike group, status, type and gender, a marital, edu or nation text that is not
            // found leaves the spinner's current selection as it was.
            if (idx > 0) {
                this.maritalSpinner.selectItem(idx, value);
            }
        }
        if (query.has("birthday")) {
            // Expects the two-element array buildQuery writes; element 1 fills the second field
            // even when it equals the first.
            JSONArray arr = query.getJSONArray("birthday");
            this.birthdayView.setText(arr.getString(0));
            this.birthday2View.setText(arr.getString(1));
        }
        if (query.has("deathday")) {
            JSONArray arr = query.getJSONArray("deathday");
            this.deathdayView.setText(arr.getString(0));
            this.deathday2View.setText(arr.getString(1));
        }
        if (query.has("edu")) {
            String value = query.getString("edu");
            int eduIndex = this.eduItems.indexOf(value);
            if (eduIndex > 0) {
                this.eduSpinner.selectItem(eduIndex, value);
            }
        }
        if (query.has("nation")) {
            String value = query.getString("nation");
            int nationIndex = this.nationItems.indexOf(value);
            if (nationIndex > 0) {
                this.nationSpinner.selectItem(nationIndex, value);
            }
        }
        if (query.has("address")) {
            this.addressView.setText(query.getString("address"));
        }
        if (query.has("building")) {
            this.buildingView.setText(query.getString("building"));
        }
        if (query.has("workunit")) {
            this.workUnitView.setText(query.getString("workunit"));
        }
        if (query.has("work")) {
            // Work is restored through setSelected by text, because its item list is not kept in a
            // field.
            this.workSpinner.setSelected(query.getString("work"));
        }
        if (query.has("idCard")) {
            this.idCardView.setText(query.getString("idCard"));
        }
        if (query.has("phone")) {
            this.phoneView.setText(query.getString("phone"));
        }
        if (query.has("disease")) {
            this.diseaseSpinner.setSelected(query.getJSONArray("disease"));
        }
    }

    /**
     * Assigns every view and appends to the item lists; buildQuery, fillFromJson and the pickers
     * all rely on it having run.
     */
    public final void setup(BaseActivity activity, boolean compact) {
        this.compact = compact;
        this.communityMode = AppUtils.cTypeFilter == 100;
        Resources res = activity.getResources();
        boolean community = this.communityMode;
        ArrayList groupItems = this.groupItems;
        if (community) {
            ((TextView) activity.findViewById(R.id.groupLab)).setText(R.string.community);
            // Index 0 is the "all" entry. communityIds index 0 is skipped so that the other indexes
            // line up.
            groupItems.add(0, res.getString(R.string.all) + res.getString(R.string.community));
            int n = AppUtils.communityIds.size();
            for (int i = 1; i < n; i++) {
                // With n = 4, items 1 to 3 get the names of communityIds 1 to 3, so groupItems
                // ends up 4 long like communityIds.
                int cid = AppUtils.communityIds.get(i).intValue();
                groupItems.add(AppUtils.communityName(cid));
            }
        } else {
            // Outside community mode the groups come from optionListMap "group"; if that key is
            // absent, only the all entry is offered.
            groupItems.add(0, res.getString(R.string.all) + AppUtils.residentGroupLabel);
            HashMap optionListMap = AppUtils.optionListMap;
            if (optionListMap.containsKey("group")) {
                groupItems.addAll((Collection) optionListMap.get("group"));
            }
        }
        this.groupSpinner = (SpinnerEx) activity.findViewById(R.id.group);
        this.groupSpinner.setupFromList(activity, groupItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        // Each spinner's hint is its index 0 text, and selectItem(0, "") starts it at all with
        // empty text, which buildQuery reads as no filter.
        this.groupSpinner.setHint((CharSequence) groupItems.get(0));
        this.groupSpinner.selectItem(0, "");
        this.activeLabels = res.getStringArray(R.array.active);
        this.activeSpinner = (SpinnerEx) activity.findViewById(R.id.active);
        this.activeSpinner.setupFromArray(activity, this.activeLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        this.activeSpinner.selectItem(1, this.activeLabels[1]);
        this.activeSpinner.setCallback(new CallbackDispatcher3(18, this));
        ArrayList statusItems = this.statusItems;
        statusItems.add(0, res.getString(R.string.all_status));
        ServerConfig cfg = AppUtils.serverConfig;
        // Status choices are all plus the two statuses from the server config, so valid indexes
        // are 0 to 2.
        statusItems.add(cfg.firstStatus);
        statusItems.add(cfg.secondStatus);
        this.statusSpinner = (SpinnerEx) activity.findViewById(R.id.status);
        this.statusSpinner.setupFromList(activity, statusItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.statusSpinner.setHint((CharSequence) statusItems.get(0));
        this.statusSpinner.selectItem(0, "");
        // Starts disabled because active starts at index 1; fillFromJson enables it again only for
        // active 0.
        this.statusSpinner.setEnabled(false);
        ArrayList typeItems = this.typeItems;
        typeItems.add(0, res.getString(R.string.all_type));
        HashMap optionMap = AppUtils.optionListMap;
        if (optionMap.containsKey("type")) {
            typeItems.addAll((Collection) optionMap.get("type"));
        }
        this.typeSpinner = (SpinnerEx) activity.findViewById(R.id.type);
        this.typeSpinner.setupFromList(activity, typeItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.typeSpinner.setHint((CharSequence) typeItems.get(0));
        this.typeSpinner.selectItem(0, "");
        this.originView = (AutoCompleteTextViewEx) activity.findViewById(R.id.origin);
        this.originView.init("a=origin&q=");
        this.registerView = (AutoCompleteTextViewEx) activity.findViewById(R.id.register);
        this.registerView.init("a=register&q=");
        // In compact mode the name line is hidden and nameView stays null.
        if (compact) {
            activity.findViewById(R.id.nameLine).setVisibility(View.GONE);
        } else {
            this.nameView = (EditTextEx) activity.findViewById(R.id.name);
        }
        ArrayList genderItems = this.genderItems;
        genderItems.add(0, res.getString(R.string.all_gender));
        genderItems.add(cfg.maleGender);
        genderItems.add(cfg.femaleGender);
        this.genderSpinner = (SpinnerEx) activity.findViewById(R.id.gender);
        this.genderSpinner.setupFromList(activity, genderItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.genderSpinner.setHint((CharSequence) genderItems.get(0));
        this.genderSpinner.selectItem(0, "");
        // Gender stays in the layout but is disabled in compact mode, where buildQuery ignores it.
        this.genderSpinner.setEnabled(!compact);
        ArrayList maritalItems = this.maritalItems;
        maritalItems.add(0, res.getString(R.string.all_marital));
        if (optionMap.containsKey("marital")) {
            maritalItems.addAll((Collection) optionMap.get("marital"));
        }
        this.maritalSpinner = (SpinnerEx) activity.findViewById(R.id.marital);
        this.maritalSpinner.setupFromList(activity, maritalItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.maritalSpinner.setHint((CharSequence) maritalItems.get(0));
        this.maritalSpinner.selectItem(0, "");
        this.birthdayView = (EditTextEx) activity.findViewById(R.id.birthday);
        // Each of the four date fields sends both focus and click events to this object, and both
        // paths open the shared picker for its pair.
        this.birthdayView.setOnFocusChangeListener(this);
        this.birthdayView.setOnClickListener(this);
        this.birthday2View = (EditTextEx) activity.findViewById(R.id.birthday2);
        this.birthday2View.setOnFocusChangeListener(this);
        this.birthday2View.setOnClickListener(this);
        this.deathdayView = (EditTextEx) activity.findViewById(R.id.deathday);
        this.deathdayView.setOnFocusChangeListener(this);
        this.deathdayView.setOnClickListener(this);
        this.deathday2View = (EditTextEx) activity.findViewById(R.id.deathday2);
        this.deathday2View.setOnFocusChangeListener(this);
        this.deathday2View.setOnClickListener(this);
        ArrayList eduItems = this.eduItems;
        eduItems.add(0, res.getString(R.string.all_edu));
        if (optionMap.containsKey("edu")) {
            eduItems.addAll((Collection) optionMap.get("edu"));
        }
        this.eduSpinner = (SpinnerEx) activity.findViewById(R.id.edu);
        this.eduSpinner.setupFromList(activity, eduItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.eduSpinner.setHint((CharSequence) eduItems.get(0));
        this.eduSpinner.selectItem(0, "");
        ArrayList nationItems = this.nationItems;
        nationItems.add(0, res.getString(R.string.all_nation));
        if (optionMap.containsKey("nation")) {
            nationItems.addAll((Collection) optionMap.get("nation"));
        }
        this.nationSpinner = (SpinnerEx) activity.findViewById(R.id.nation);
        this.nationSpinner.setupFromList(activity, nationItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.nationSpinner.setHint((CharSequence) nationItems.get(0));
        this.nationSpinner.selectItem(0, "");
        this.addressView = (AddressEditView) activity.findViewById(R.id.address);
        this.addressView.showKeyboard = false;
        this.addressView.percentMode = true;
        this.buildingView = (AddressEditView) activity.findViewById(R.id.building);
        this.buildingView.showKeyboard = true;
        this.buildingView.percentMode = false;
        if (this.communityMode) {
            this.buildingView.setEnabled(false);
        }
        this.workUnitView = (AutoCompleteTextViewEx) activity.findViewById(R.id.workunit);
        this.workUnitView.init("a=workunit&q=");
        this.workSpinner = (SpinnerEx) activity.findViewById(R.id.work);
        // The work list is local, so only the spinner holds it.
        ArrayList workItems = new ArrayList();
        workItems.add(0, res.getString(R.string.all));
        if (optionMap.containsKey("work")) {
            workItems.addAll((Collection) optionMap.get("work"));
        }
        this.workSpinner.setupFromList(activity, workItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        this.workSpinner.setReadonly(false);
        this.workSpinner.selectItem(0, "");
        if (compact) {
            activity.findViewById(R.id.idCardLine).setVisibility(View.GONE);
            activity.findViewById(R.id.phoneLine).setVisibility(View.GONE);
        } else {
            this.idCardView = (IDCardEditView) activity.findViewById(R.id.idCard);
            this.phoneView = (EditTextEx) activity.findViewById(R.id.phone);
        }
        this.diseaseSpinner = (SpinnerEx) activity.findViewById(R.id.disease);
        this.diseaseSpinner.setReadonly(false);
        // The disease spinner is set up from the "disease" option list with display mode 100
        // instead of DISPLAY_MODE_SINGLE, and without an all entry.
        this.diseaseSpinner.setupFromList(activity, (ArrayList) optionMap.get("disease"), 100, false);
    }

    /**
     * The first call creates the picker from the current texts of both birthday fields; later
     * calls show the stored dialog again, so the field texts are read only on that first call.
     */
    public final void showBirthdayPicker(View view) {
        PickerDialog dialog = this.birthdayDialog;
        if (dialog == null) {
            this.birthdayDialog = new PickerDialog(view.getContext(), this.birthdayView.getText().toString(), this.birthday2View.getText().toString(), R.string.birthday_range,
                    new CallbackDispatcher2(19, this));
        } else {
            // The reused picker is registered with AppUtils.trackDialog before it is shown again.
            AlertDialog picker = (AlertDialog) dialog.data;
            AppUtils.trackDialog(picker);
            picker.show();
        }
    }

    /**
     * Same scheme as the birthday picker, for the deathday pair with its own stored picker.
     */
    public final void showDeathdayPicker(View view) {
        PickerDialog deathdayDialog = this.deathdayDialog;
        if (deathdayDialog == null) {
            this.deathdayDialog = new PickerDialog(view.getContext(), this.deathdayView.getText().toString(), this.deathday2View.getText().toString(), R.string.deathday_range,
                    new ActionDispatcher(19, this));
        } else {
            AlertDialog picker = (AlertDialog) deathdayDialog.data;
            AppUtils.trackDialog(picker);
            picker.show();
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        // Either field of a pair opens the same picker.
        switch (id) {
            case R.id.birthday:
            case R.id.birthday2:
                showBirthdayPicker(v);
                return;
            case R.id.deathday:
            case R.id.deathday2:
                showDeathdayPicker(v);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onFocusChange(View v, boolean gainFocus) {
        // Only gaining focus acts. The keyboard is turned off for the field before the picker
        // opens, so focus alone, for example from moving through the form, opens the picker.
        if (gainFocus) {
            switch (v.getId()) {
                case R.id.birthday:
                case R.id.birthday2:
                    hideSoftInput(v);
                    showBirthdayPicker(v);
                    return;
                case R.id.deathday:
                case R.id.deathday2:
                    hideSoftInput(v);
                    showDeathdayPicker(v);
                    return;
                default:
                    return;
            }
        }
    }
}
