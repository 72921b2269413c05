/*
 * Builds and runs the dialog for editing one resident's movement record: direction, type,
 * destination, work unit and time. The constructor inflates the dialog, fills each field from its
 * arguments and registers this object as the click listener for both buttons. On save, onClick
 * checks the required fields, packs them into JSON with the resident and record ids, and posts it,
 * passing the entered values to a SaveResultCallback. The other button closes the dialog.
 */
package app.ui2;

import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevex.cims.AutoCompleteTextViewEx;
import com.dradevex.cims.CitySelector;
import com.dradevex.cims.DateEditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import androidx.appcompat.widget.AppCompatEditText;

import org.json.JSONException;
import org.json.JSONObject;

public final class InOutDialog implements View.OnClickListener {
    public final SpinnerEx typeSpinner;
    public final SpinnerEx ioSpinner;
    public final TextView destLabel;
    public final TextView timeLabel;
    public final AutoCompleteTextViewEx destEdit;
    public final AutoCompleteTextViewEx workEdit;
    public final DateEditTextEx timeEdit;
    public final BaseActivity activity;
    public final int residentId;
    public final RecordUpdateListener listener;
    /**
     * Sent as "id" on save; unlike the other fields it is not final.
     */
    public int recordId;
    /**
     * Direction labels indexed by the io value: 0 is outflow, 1 is inflow.
     */
    public final String[] ioNames = {"流出","流入"};

    public InOutDialog(BaseActivity baseActivity, RecordUpdateListener recordUpdateListener, int residentId, int recordId, int io, String type, String dest, String work, String time) {
        activity = baseActivity;
        listener = recordUpdateListener;
        this.residentId = residentId;
        this.recordId = recordId;
        Window window = AppUtils.showIconTextDialog(baseActivity, R.layout.dialog_inout, R.drawable.ic_person, "编辑流动信息", 0, this);
        destLabel = (TextView) window.findViewById(R.id.destLab);
        timeLabel = (TextView) window.findViewById(R.id.timeLab);
        ioSpinner = (SpinnerEx) window.findViewById(R.id.io);
        ioSpinner.setCallback(new ActionDispatcher(11, this));
        ioSpinner.setupFromArray(baseActivity, ioNames, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        ioSpinner.setSelected(io);
        // Must come after destLabel and timeLabel are assigned, because updateLabels writes to
        // both of them.
        updateLabels(io);
        typeSpinner = (SpinnerEx) window.findViewById(R.id.type);
        typeSpinner.setupFromArray(baseActivity, new String[]{"上学", "务工", "经商", "上班", "探亲"}, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        typeSpinner.setSelected(type);
        destEdit = (AutoCompleteTextViewEx) window.findViewById(R.id.dest);
        destEdit.init("a=register&q=");
        destEdit.setText(dest);
        CitySelector citySelector = (CitySelector) window.findViewById(R.id.btnDest);
        citySelector.title = "请选择";
        // The city selector is pointed at destEdit and starts from the province list, so the
        // destination can be chosen there or typed.
        citySelector.selectorType = 1000000;
        citySelector.targetInput = destEdit;
        citySelector.items = CitySelector.provinceItems;
        workEdit = (AutoCompleteTextViewEx) window.findViewById(R.id.work);
        workEdit.init("a=workunit&q=");
        workEdit.setText(work);
        timeEdit = (DateEditTextEx) window.findViewById(R.id.time);
        timeEdit.setText(time);
        window.findViewById(R.id.btn1).setOnClickListener(this);
        window.findViewById(R.id.btn2).setOnClickListener(this);
    }

    /**
     * Clamps the direction to 0 or 1 before indexing ioNames, so 5 becomes 1 and -2 becomes 0. It
     * then appends a suffix to that name to build both labels; for io 0 they read 流出地 and 流出时间.
     */
    public final void updateLabels(int i) {
        if (i > 1) {
            i = 1;
        } else if (i < 0) {
            i = 0;
        }
        String str = ioNames[i];
        destLabel.setText(str + "地");
        timeLabel.setText(str + "时间");
    }

    @Override
    public final void onClick(View view) {
        // Only btn2 saves; any other clicked view falls through to dismissing the top dialog.
        if (view.getId() == R.id.btn2) {
            AppCompatEditText timeInput = timeEdit;
            EditText destInput = destEdit;
            AppCompatEditText typeInput = typeSpinner;
            JSONObject json = new JSONObject();
            try {
                int selected = ioSpinner.getSelected();
                String type = typeInput.getText().toString();
                String dest = destInput.getText().toString();
                String work = workEdit.getText().toString();
                String time = timeInput.getText().toString();
                // Type, destination and time are checked in that order, and the first empty one is
                // shaken with a prompt while the dialog stays open. The work unit may be left
                // empty.
                if (type.isEmpty()) {
                    AppUtils.shakeWithResMessage(activity, (View) typeInput, R.string.inputPrompt);
                    return;
                } else if (dest.isEmpty()) {
                    AppUtils.shakeWithResMessage(activity, (View) destInput, R.string.inputPrompt);
                    return;
                } else if (time.isEmpty()) {
                    AppUtils.shakeWithResMessage(activity, (View) timeInput, R.string.inputPrompt);
                    return;
                } else {
                    json.put("rid", residentId);
                    json.put("id", recordId);
                    json.put("io", selected);
                    json.put("type", type);
                    json.put("dest", dest);
                    json.put("work", work);
                    json.put("time", time);
                    // The dialog is not dismissed here. The progress indicator is shown, and the
                    // saved values go to SaveResultCallback along with this dialog.
                    AppUtils.showProgress(activity);
                    new JsonRequestTask("inout.gsp?a=modify", json.toString(),
                            new SaveResultCallback(this, selected, type, dest, work, time)).execute();
                    return;
                }
            } catch (JSONException e) {
                // A JSON error returns without dismissing, so the dialog stays open.
                e.printStackTrace();
                return;
            }
        }
        AppUtils.dismissTopDialog();
    }
}
