/*
 * Handles clicks in the confirmation dialogs of the family member screen, with action choosing
 * which dialog it serves. Actions 0, 1 and 2 send a create, out or death request to the family
 * service when btn2 is pressed. Each shows progress and sends the reply to a MemberResultCallback
 * with its own code. Actions 3 and 4 store the dialog inputs in pendingName and pendingLabel.
 * Action 4 then opens a second confirmation, which is handled by action 2. Any other action checks
 * a note and opens the input screen with a prefilled birth record.
 */
package app.ui2;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberActionListener implements View.OnClickListener {
    /**
     * Branch selector: 0 create, 1 out, 2 death, 3 leave note, 4 death details, anything else
     * birth note.
     */
    public final int action;
    public final ActivityMember member;

    public MemberActionListener(ActivityMember member, int type) {
        action = type;
        this.member = member;
    }

    @Override
    public final void onClick(View view) {
        final ActivityMember act = member;
        switch (action) {
            case 0:
                int unused1 = ActivityMember.NO_SELECTION;
                act.getClass();
                // The dialog closes on any button; only btn2 goes on to send the request.
                AppUtils.dismissTopDialog();
                if (view.getId() == R.id.btn2) {
                    JSONObject requestBody = new JSONObject();
                    try {
                        requestBody.put("fid", act.familyId);
                        // If selectedJson has no int id, the JSONException skips the request; no
                        // progress is shown, because showProgress comes after the puts.
                        requestBody.put("id", act.selectedJson.getInt("id"));
                        AppUtils.showProgress(act);
                        // Each request passes its own code to MemberResultCallback: 1 here, 2 for
                        // out and 4 for death.
                        JsonRequestTask task = new JsonRequestTask("family.gsp?a=create", requestBody.toString(), new MemberResultCallback(act, 1));
                        task.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                final int unused2 = ActivityMember.NO_SELECTION;
                act.getClass();
                AppUtils.dismissTopDialog();
                int id = view.getId();
                if (id == R.id.btn2) {
                    JSONObject moveRequest = new JSONObject();
                    try {
                        moveRequest.put("fid", act.familyId);
                        moveRequest.put("type", act.memberType);
                        // The form of id depends on memberType. Type 0 sends the single selected
                        // id; types 1 and 2 send selectedIds. Any other type puts no id at all.
                        switch (act.memberType) {
                            case 0:
                                moveRequest.put("id", act.selectedJson.getInt("id"));
                                break;
                            case 1:
                            case 2:
                                moveRequest.put("id", act.selectedIds);
                                break;
                        }
                        // remark reuses pendingName, which action 3 sets from the note field.
                        moveRequest.put("remark", act.pendingName);
                        AppUtils.showProgress(act);
                        JsonRequestTask task = new JsonRequestTask("family.gsp?a=out", moveRequest.toString(), new MemberResultCallback(act, 2));
                        task.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                final int unused3 = ActivityMember.NO_SELECTION;
                act.getClass();
                AppUtils.dismissTopDialog();
                int id3 = view.getId();
                if (id3 == R.id.btn2) {
                    JSONObject deathRequest = new JSONObject();
                    try {
                        deathRequest.put("fid", act.familyId);
                        deathRequest.put("id", act.selectedJson.getInt("id"));
                        String pendingLabel = act.pendingLabel;
                        // day and remark come from pendingLabel and pendingName, which action 4
                        // stores before it opens this confirmation.
                        deathRequest.put("day", pendingLabel);
                        String pendingName = act.pendingName;
                        deathRequest.put("remark", pendingName);
                        AppUtils.showProgress(act);
                        JsonRequestTask task = new JsonRequestTask(
                                "family.gsp?a=death",
                                deathRequest.toString(),
                                new MemberResultCallback(act, 4));
                        task.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                final int unused4 = ActivityMember.NO_SELECTION;
                act.getClass();
                AppUtils.dismissTopDialog();
                int id4 = view.getId();
                if (id4 == R.id.btn2) {
                    EditText noteInput = (EditText) act.dialogWindow.findViewById(R.id.note);
                    String noteText = noteInput.getText().toString();
                    // The note is kept on the activity for the later out request, then
                    // confirmLeave continues the flow.
                    act.pendingName = noteText;
                    act.confirmLeave();
                }
                break;
            case 4:
                final int unused5 = ActivityMember.NO_SELECTION;
                act.getClass();
                AppUtils.dismissTopDialog();
                int id5 = view.getId();
                if (id5 == R.id.btn2) {
                    EditText dateInput = (EditText) act.dialogWindow.findViewById(R.id.date);
                    String dateText = dateInput.getText().toString();
                    act.pendingLabel = dateText;
                    EditText noteInput = (EditText) act.dialogWindow.findViewById(R.id.note);
                    String noteText = noteInput.getText().toString();
                    act.pendingName = noteText;
                    Resources resources = act.getResources();
                    // The message is formatted with selectedName, pendingLabel and pendingName, in
                    // that order.
                    String deathMessage = resources.getString(
                            R.string.changes_death_confirm,
                            act.selectedName,
                            act.pendingLabel,
                            act.pendingName
                    );
                    // OK in this dialog runs a new listener with action 2, which sends the death
                    // request using the values just stored.
                    AppUtils.showDualButtonMixed(
                            act,
                            R.string.confirm_title,
                            deathMessage,
                            R.string.alert_btn_cancel,
                            R.string.alert_btn_ok,
                            0,
                            new MemberActionListener(act, 2));
                }
                break;
            default:
                final int unused6 = ActivityMember.NO_SELECTION;
                act.getClass();
                int id6 = view.getId();
                if (id6 == R.id.btn2) {
                    EditText noteField = (EditText) act.dialogWindow.findViewById(R.id.note);
                    String noteInput = noteField.getText().toString();
                    act.pendingName = noteInput;
                    // An empty note keeps the dialog open and shakes the field with a prompt; only
                    // a non-empty note closes it and continues.
                    if (noteInput.isEmpty()) {
                        AppUtils.shakeWithResMessage(act, noteField, R.string.inputPrompt);
                    } else {
                        AppUtils.dismissTopDialog();
                        JSONObject inputData = new JSONObject();
                        try {
                            // The household fields are copied from the selected member's record.
                            // Any missing key throws JSONException before the input screen is
                            // launched, and the dialog is already closed.
                            inputData.put("cid", AppUtils.currentCommunityId);
                            String groupValue = act.selectedJson.getString("group");
                            inputData.put("group", groupValue);
                            String typeValue = act.selectedJson.getString("type");
                            inputData.put("type", typeValue);
                            int fidValue = act.selectedJson.getInt("fid");
                            inputData.put("fid", fidValue);
                            String householderValue = act.selectedJson.getString("householder");
                            inputData.put("householder", householderValue);
                            String registerValue = act.selectedJson.getString("register");
                            inputData.put("register", registerValue);
                            String addressValue = act.selectedJson.getString("address");
                            inputData.put("address", addressValue);
                            String buildingValue = act.selectedJson.getString("building");
                            inputData.put("building", buildingValue);
                            String unitValue = act.selectedJson.getString("unit");
                            inputData.put("unit", unitValue);
                            inputData.put("addType", "birth");
                            inputData.put("note", act.pendingName);
                            Intent launchIntent = new Intent(act, ActivityInput.class);
                            // The prefilled record is passed through the static
                            // AppUtils.settingsJson rather than intent extras. It is set just
                            // before ActivityInput is launched through pickLauncher.
                            AppUtils.settingsJson = inputData;
                            act.pickLauncher.launch(launchIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any button other than btn2 only closes the dialog.
                    AppUtils.dismissTopDialog();
                }
                break;
        }
    }
}
