/*
 * Builds and runs the dialog for editing a user account, then sends the edited record to the
 * server. The constructor fills the fields from the user's JSON and lists the roles and
 * communities that may be chosen. It also locks fields according to the editor's permissions and
 * the user's community. communityNames and communityIds are parallel lists, so a spinner index
 * maps straight to a community id, and cids selections are held as such indices. On save, onClick
 * validates account, name and community, writes the values back into the same JSON object, and
 * posts it through a CallbackDispatcher.
 */
package app.ui2;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.GridViewEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserEditDialog implements View.OnClickListener {
    public final JSONObject userJson;
    public final EditTextEx accountEdit;
    public final EditTextEx nameEdit;
    public final EditTextEx addressEdit;
    public final EditTextEx phoneEdit;
    public final EditTextEx remarkEdit;
    public final EditTextEx workEdit;
    public final SpinnerEx roleSpinner;
    public final SpinnerEx communitySpinner;
    public final SpinnerEx cidsSpinner;
    public final MultiListAdapter powerAdapter;
    public final CheckBox chatBox;
    public final CheckBox showBox;
    public final ActivityUser activity;
    public final SuccessCallback listener;
    /**
     * Kept in the same order as communityIds: index i names the community whose id is
     * communityIds.get(i).
     */
    public final ArrayList communityNames;
    public final ArrayList communityIds;
    public final ArrayList cidTexts;
    public final ArrayList roleTexts;
    public final HashMap rolePowers;
    /**
     * power is the user's stored power, which is sent back unchanged on save. rolePower is the
     * power of the selected role, and is 0 in read-only mode.
     */
    public long userId=0L, rolePower=0L, power =0L;
    public int communityId;
    public boolean canManage, readOnly, canEditCommunity =false;

    /**
     * The getInt and getString calls on cid, uid, account, name, address, phone and remark throw
     * JSONException when a key is missing, which aborts construction.
     */
    public UserEditDialog(ActivityUser activityUser, JSONObject json, long uid, JSONArray roles, SuccessCallback cb) throws JSONException {
        communityNames = new ArrayList<>();
        communityIds = new ArrayList<>();
        rolePowers = new HashMap<>();
        cidTexts = new ArrayList<>();
        roleTexts = new ArrayList<>();
        Resources r = activityUser.getResources();
        AppUtils.fillPermissions( cidTexts, roleTexts );
        activity = activityUser;
        userJson = json;
        userId = uid;
        String role = json.has("role") ? json.getString("role") : "";
        ArrayList roleNames = new ArrayList<>();
        // The empty role entry maps to power 0 and sits first in the role list.
        roleNames.add("");
        rolePowers.put("", 0);
        for(int i = 0; i<roles.length(); i++){
            JSONObject j = roles.getJSONObject(i);
            String name = j.getString("name");
            // A role is offered when it is marked "ok" or is the user's current role, so an
            // existing role stays selectable. Powers are recorded for every role either way.
            if(j.has("ok") || name.equals(role)) roleNames.add(name);
            rolePowers.put(name, j.getInt("power"));
        }
        listener = cb;
        canEditCommunity = AppUtils.hasPermission(2147483648L);
        canManage = AppUtils.hasPermission(1073741824L);
        communityId = json.getInt("cid");
        if(json.has("power")) power = json.getLong("power");
        // Without the community permission the fields are locked, unless the user's cid equals
        // AppUtils.loginCommunityId.
        if (!canEditCommunity && communityId != AppUtils.loginCommunityId)
            readOnly = true;

        Window window = AppUtils.showIconTextDialog(activity, R.layout.dialog_user, R.drawable.ic_users,
                r.getString(R.string.titleUsers), 0, this);

        accountEdit = (EditTextEx) window.findViewById(R.id.account);
        accountEdit.setText(json.getString("account"));
        accountEdit.setHint(R.string.edit_account_hint);
        accountEdit.setEnabled(!readOnly);

        nameEdit = (EditTextEx) window.findViewById(R.id.name);
        nameEdit.setText(json.getString("name"));
        nameEdit.setHint(R.string.alert_name_hint);
        nameEdit.setEnabled(!readOnly);

        // When users edit themselves, only their own community is listed, so they cannot move
        // themselves. Otherwise every section with cid above 0 is listed, and its cid is used
        // as the id.
        if(AppUtils.sessionUserId == json.getInt("uid")) {
            communityNames.add(AppUtils.communityName(communityId));
            communityIds.add(communityId);
        } else for(SectionState section : AppUtils.communitySections) {
            if(section.cid>0){
                communityNames.add(section.title);
                communityIds.add(section.cid);
            }
        }

        communitySpinner = (SpinnerEx) window.findViewById(R.id.community);
        communitySpinner.setupFromList(activity, communityNames, SpinnerEx.DISPLAY_MODE_SINGLE,false);

        String strCommunity = AppUtils.communityName(communityId);

        // If communityId is not among communityIds, indexOf yields -1 and that value is passed on
        // as it is.
        communitySpinner.selectItem(communityIds.indexOf(communityId), strCommunity);

        // Enabled only when the editor may change communities and the user's own power lacks bit
        // 0x80000000.
        communitySpinner.setEnabled(canEditCommunity && (power & 0x80000000L)==0);
        communitySpinner.setCallback(new CallbackDispatcher3(17, this));

        cidsSpinner = (SpinnerEx) window.findViewById(R.id.cids);
        if((canEditCommunity)){
            // Set up with mode 100 rather than the single mode, and later read back through
            // getSelecteds as a list of indices.
            cidsSpinner.setupFromList(activity, communityNames, 100,false);
            cidsSpinner.setHint("选择包片村(居)");
            if(json.has("cids")){
                ArrayList strCids = new ArrayList<>();
                JSONArray aCid = json.getJSONArray("cids");
                for(int i=0, len = aCid.length(); i<len;i++){
                    // Stored cids are mapped to list indices, and ids not in the list are dropped.
                    // For example, communityIds [3,5,8] with cids [5,9] selects only index 1.
                    int j = communityIds.indexOf(aCid.getInt(i));
                    if(j>=0)
                        strCids.add(j);
                }
                cidsSpinner.setSelected(strCids);
            }
            // The user's main community is disabled among the cids, in line with the rule on save
            // that the main community is not repeated in cids.
            int p = communityIds.indexOf(communityId);
            if(p>=0)
                cidsSpinner.setItemEnabled(p, false);
        }
        else window.findViewById(R.id.cidsLine).setVisibility(View.GONE);

        addressEdit = (EditTextEx) window.findViewById(R.id.address);
        addressEdit.setText(json.getString("address"));
        addressEdit.setEnabled(!readOnly);

        phoneEdit = (EditTextEx) window.findViewById(R.id.phone);
        phoneEdit.setText(json.getString("phone"));
        phoneEdit.setEnabled(!readOnly);

        EditTextEx pwdEdit = (EditTextEx) window.findViewById(R.id.password);
        // The password field is editable only when the user's cid is 0.
        pwdEdit.setEnabled(communityId == 0);
        roleSpinner = (SpinnerEx) window.findViewById(R.id.role);
        roleSpinner.setupFromList(activity, roleNames, SpinnerEx.DISPLAY_MODE_SINGLE,true);
        roleSpinner.setCallback(new CallbackDispatcher2(18, this));

        // In read-only mode the role spinner is disabled and never given a selection, which is why
        // save falls back to the loaded role.
        if (readOnly) {
            roleSpinner.setEnabled(false);
            rolePower = 0;
        } else {
            roleSpinner.setSelected(role);
            // rolePowers values are Integers, taken from getInt or the literal 0, so the cast
            // holds; an unknown role falls back to 0.
            rolePower = (Integer) rolePowers.getOrDefault(role, 0);
        }

        GridViewEx gridPower = (GridViewEx) window.findViewById(R.id.power);
        powerAdapter = new MultiListAdapter(this, activity);
        gridPower.setAdapter(powerAdapter);
        gridPower.setOnItemClickListener(new ListItemClickListener(0, this));

        remarkEdit = (EditTextEx) window.findViewById(R.id.remark);
        remarkEdit.setText(json.getString("remark"));

        chatBox = (CheckBox) window.findViewById(R.id.chat);
        // chat is stored as an int, and any value above 0 checks the box.
        if (json.has("chat"))
            chatBox.setChecked(0 < json.getInt("chat"));

        showBox = (CheckBox) window.findViewById(R.id.show);
        if (json.has("show"))
            showBox.setChecked(json.getBoolean("show"));

        workEdit = (EditTextEx) window.findViewById(R.id.work);
        if (json.has("work"))
            workEdit.setText(json.getString("work"));

        window.findViewById(R.id.btn1).setOnClickListener(this);
        window.findViewById(R.id.btn2).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        SpinnerEx selectCids = cidsSpinner;
        switch (view.getId()) {
            // Cancel closes the dialog without sending anything.
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                Log.d("选择", selectCids.getText().toString());
                break;
            case R.id.btn2:
                EditTextEx account = accountEdit,
                name = nameEdit;
                int sCom;
                // Account, name and community are checked in that order. The first failure focuses
                // and shakes that field, and the dialog stays open.
                if(account.length()==0){
                    account.requestFocus();
                    AppUtils.shakeWithMessage(activity, account, null);
                }
                else if(name.length()==0){
                    name.requestFocus();
                    AppUtils.shakeWithMessage(activity, name, null);
                }
                else if((sCom = communitySpinner.getSelected())<0){
                    communitySpinner.requestFocus();
                    AppUtils.shakeWithMessage(activity, communitySpinner, null);
                }
                else{
                    // The edits are written into userJson itself, so the object handed to the
                    // constructor is changed even if the request later fails.
                    JSONObject json = userJson;
                    try {
                        json.put("account", account.getText().toString());
                        json.put("name", name.getText().toString());
                        if(! canEditCommunity){
                            // Without the community permission the loaded cid is sent back, and
                            // any loaded "cids" value is left as it was.
                            json.put("cid", communityId);
                        }
                        else {
                            // sCom is a spinner index, mapped through communityIds to the actual
                            // id.
                            json.put("cid", communityIds.get(sCom));

                            JSONArray aCid = new JSONArray();
                            ArrayList sel = selectCids.getSelecteds();

                            // the main community is not repeated in cids
                            for(int i=0; i<sel.size(); ++i){
                                int val = (int) sel.get(i);
                                // val and sCom are both indices into communityIds. With sCom 0 and
                                // a selection of [0,2], only communityIds.get(2) is sent.
                                if(sCom!=val)
                                    aCid.put(communityIds.get(val));
                            }
                            json.put("cids", aCid);
                        }
                        json.put("address", addressEdit.getText().toString());
                        json.put("phone", phoneEdit.getText().toString());
                        // In read-only mode the spinner has no selection, so the loaded role is kept.
                        json.put("role", readOnly ? json.optString("role", "")
                                : roleSpinner.getText().toString());
                        // The loaded power is sent back; rolePower is not written into the
                        // request.
                        json.put("power", power);
                        json.put("remark", remarkEdit.getText());
                        json.put("chat", chatBox.isChecked() ?  1 : 0);
                        json.put("show", showBox.isChecked());
                        json.put("work", workEdit.getText());

                        AppUtils.showProgress(activity);
                        // The reply is handled by a CallbackDispatcher with code 18; the dialog is
                        // not closed here.
                        new JsonRequestTask("users.gsp?a=modify", json.toString(),
                                new CallbackDispatcher(18, this))
                                .execute();
                    }
                    catch (JSONException e) { Log.e("Err", e.toString()); }
                }
                break;
        }
    }
}
