/*
 * Shows a dialog for adding a point record to one family and posts it to family.gsp?a=addPoint.
 * The constructor turns the JSON rows into parallel name and id lists and fills the name spinner.
 * It also gives the operation radio group a CheckedChangeHandler built with this dialog. onClick
 * validates name, note, operation and points, then sends the record with a ResultHandler that also
 * receives this dialog.
 */
package app.ui2;

import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PointDialog implements View.OnClickListener {

    public final EditTextEx pointField, noteField;
    /**
     * The typed points are multiplied by ratio. While it stays 0, submission is refused.
     */
    public int ratio = 0;
    public final SpinnerEx nameSpinner;
    public final RadioGroup opGroup;
    /**
     * names and ids are parallel: spinner index i maps to ids[i].
     */
    public final ArrayList names = new ArrayList<>();
    public final ArrayList ids = new ArrayList<>();
    public final BaseActivity owner;
    public final PointListCallback familyCallback;
    public final int familyId;

    public PointDialog(BaseActivity content, PointListCallback callback, int fid, JSONArray ja) {
        owner = content;
        familyCallback = callback;
        familyId = fid;
        for (int i = 0; i < ja.length(); i++)
            try {
                // A row without a readable name or id is logged and the loop moves on.
                JSONObject row = ja.getJSONObject(i);
                names.add(row.getString("name"));
                ids.add(row.getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        Window window = AppUtils.showIconTextDialog(owner, R.layout.dialog_point, R.drawable.ic_person, "添加积分记录", 0, this);
        nameSpinner = window.findViewById(R.id.name);
        nameSpinner.setupFromList(content, names, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        // The spinner starts at index −1, which onClick treats as no selection.
        nameSpinner.selectItem(-1, "");
        noteField = window.findViewById(R.id.note);
        opGroup = window.findViewById(R.id.op);
        RadioButton rbAdd = window.findViewById(R.id.add);
        RadioButton rbOdd = window.findViewById(R.id.odd);
        opGroup.setOnCheckedChangeListener(new CheckedChangeHandler(this, 2));
        pointField = window.findViewById(R.id.pt);
        window.findViewById(R.id.btn1).setOnClickListener(this);
        window.findViewById(R.id.btn2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btn2 submits; any other click, btn1 included, only closes the top dialog.
        if (v.getId() == R.id.btn2) {
            JSONObject data = new JSONObject();
            int id = 0, pts;
            int k = nameSpinner.getSelected();
            if (k >= 0)
                id = (Integer) ids.get(k);
            String note = noteField.getText().toString();
            String text = pointField.getText().toString();
            if (!text.isEmpty())
                try {
                    // The typed value is scaled by ratio, e.g. 5 with ratio 2 gives 10. Unparsable
                    // or empty text becomes 0.
                    pts = Integer.parseInt(text) * ratio;
                } catch (NumberFormatException e) {
                    pts = 0;
                }
            else
                pts = 0;
            try {
                // Checks run in the order name, note, operation, points, and only the first
                // failing field is shaken. A selected id of 0 also counts as no name.
                if (id == 0)
                    AppUtils.shakeWithMessage(owner, nameSpinner, "请选择");
                else if (note.isEmpty())
                    AppUtils.shakeWithResMessage(owner, noteField, R.string.inputPrompt);
                else if (ratio == 0)
                    AppUtils.shakeWithMessage(owner, opGroup, "请选择");
                else if (pts == 0)
                    AppUtils.shakeWithResMessage(owner, pointField, R.string.inputPrompt);
                else {
                    data.put("rid", id);
                    data.put("fid", familyId);
                    data.put("note", note);
                    data.put("pt", pts);
                    // Progress is shown before the request starts.
                    AppUtils.showProgress(owner);
                    new JsonRequestTask("family.gsp?a=addPoint", data.toString(), new ResultHandler(0, this)).execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            AppUtils.dismissTopDialog();
    }
}
