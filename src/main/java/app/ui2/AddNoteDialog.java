/*
 * Shows a dialog for writing a note on a resident, with a type spinner filled from the "note"
 * option list and a free text field. The first button closes the dialog. The second checks both
 * fields and posts type, note, resident id and the last known latitude and longitude to
 * resident.gsp?a=note, with the note id only when it is positive.
 */
package app.ui2;

import android.view.View;
import android.view.Window;

import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddNoteDialog implements View.OnClickListener {
    public final int noteId;
    public final ActivityResidenter activity;
    public final int residentId;
    public final SpinnerEx typeView;
    public final EditTextEx noteView;
    public final OnResultListener callback;

    public AddNoteDialog(ActivityResidenter activity, int noteId, int residentId, String type, String note, OnResultListener callback) {
        this.noteId = noteId;
        this.residentId = residentId;
        this.activity = activity;
        this.callback = callback;
        activity.getLayoutInflater();
        Window dialog = AppUtils.showIconDialog(activity, R.layout.dialog_note, R.drawable.ic_pencil_square, R.string.contacts_mesher_note, this);
        dialog.findViewById(R.id.btn1).setOnClickListener(this);
        dialog.findViewById(R.id.btn2).setOnClickListener(this);
        this.typeView = (SpinnerEx) dialog.findViewById(R.id.type);
        // Type choices come from AppUtils.optionListMap under "note"; setSelected then picks the
        // type passed in.
        ArrayList typeOptions = (ArrayList) AppUtils.optionListMap.get("note");
        this.typeView.setupFromList(activity, typeOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        this.typeView.setSelected(type);
        this.noteView = (EditTextEx) dialog.findViewById(R.id.note);
        this.noteView.setText(note);
        this.noteView.requestFocus();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        // Buttons other than btn1 and btn2 do nothing; btn1 skips this block and falls through to
        // closing the top dialog.
        if (id != R.id.btn1) {
            if (id == R.id.btn2) {
                SpinnerEx typeView = this.typeView;
                // Type is checked before the note text, so only the first empty field shakes.
                if (typeView.length() == 0) {
                    AppUtils.shakeWithMessage(this.activity, typeView, "请选择");
                    return;
                }
                EditTextEx noteView = this.noteView;
                if (noteView.length() == 0) {
                    AppUtils.shakeWithMessage(this.activity, noteView, "请输入");
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    int noteId = this.noteId;
                    // A noteId of 0 or below sends no "id" key; only a positive id is included.
                    if (noteId > 0) {
                        json.put("id", noteId);
                    }
                    json.put("rid", this.residentId);
                    json.put("type", typeView.getText());
                    json.put("note", noteView.getText());
                    // Location comes from the shared AppUtils.lastLatitude and lastLongitude
                    // values as they stand at the time of the click.
                    json.put("lat", AppUtils.lastLatitude);
                    json.put("lng", AppUtils.lastLongitude);
                    AppUtils.showProgress(this.activity);
                    CallbackDispatcher3 handler = new CallbackDispatcher3(15, this);
                    new JsonRequestTask("resident.gsp?a=note", json.toString(), handler).execute(new Void[0]);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        AppUtils.dismissTopDialog();
    }
}
