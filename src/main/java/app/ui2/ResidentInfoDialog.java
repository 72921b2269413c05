/*
 * Shows a dialog with a resident's self-declared population record and fills its text views from
 * whichever keys the JSON holds. The record's "state" indexes statusLabels and decides which
 * actions stay active. Discard (btn2) is enabled only when state is 0 or less, and adopt (btn3) is
 * wired unless state is 1. This object listens to every button. Its onClick closes the dialog,
 * opens a call menu, opens ResidentQueryDialog searches, asks for a discard reason, or hands the
 * record on for adoption. A JSONException from a read in the constructor propagates to the caller.
 */
package app.ui2;

import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.callback.ResponseHandler;
import util.StringUtils;

import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResidentInfoDialog implements View.OnClickListener {

    /**
     * Holds the input field returned by the discard dialog; it stays null until btn2 is pressed.
     */
    public EditTextEx reasonInput;
    /**
     * Indexed by state: 0 is unprocessed, 1 adopted and 3 discarded, while index 2 is an empty
     * label.
     */
    public final String[] statusLabels = {"未处理", "✔ 采用", "", "❌ 弃用"};

    public final BaseActivity activity;
    public final ResponseHandler callback;
    public final JSONObject data;

    public TextView stateView;
    /**
     * Assigned only when state is 0 or less, the one case where discard is enabled.
     */
    public View discardButton;
    public final View phoneButton;

    public ResidentInfoDialog(BaseActivity act,
                              JSONObject data,
                              ResponseHandler cb) throws JSONException {

        this.activity = act;
        this.callback = cb;
        this.data = data;

        // This object is passed as the listener when the dialog is built.
        Window dlg = AppUtils.showIconTextDialog(
                act,
                R.layout.dialog_resident,
                R.drawable.ic_person,
                "居民自主申报人口信息",
                0,
                this
        );

        CommonUtils.getInstance();
        CommonUtils.addOverlayToWindow(act, dlg);

        // A record without a "state" key is treated as discarded: the discard rows stay visible,
        // btn2 is disabled and btn3 stays active.
        int state = 3;

        if (data.has("state")) {
            state = data.getInt("state");
            // stateView is looked up only when "state" exists, so it remains null otherwise.
            stateView = dlg.findViewById(R.id.state);
            stateView.setText(statusLabels[state]);
        }

        // ===== 填充数据 =====
        if (data.has("type"))
            ((TextView) dlg.findViewById(R.id.type)).setText(data.getString("type"));

        if (data.has("householder"))
            ((TextView) dlg.findViewById(R.id.householder)).setText(data.getString("householder"));

        if (data.has("relation"))
            ((TextView) dlg.findViewById(R.id.relation)).setText(data.getString("relation"));

        if (data.has("name"))
            ((TextView) dlg.findViewById(R.id.name)).setText(data.getString("name"));

        if (data.has("gender"))
            ((TextView) dlg.findViewById(R.id.gender)).setText(data.getString("gender"));

        if (data.has("idCard"))
            ((TextView) dlg.findViewById(R.id.idCard)).setText(data.getString("idCard"));

        if (data.has("register"))
            ((TextView) dlg.findViewById(R.id.register)).setText(data.getString("register"));

        if (data.has("address"))
            ((TextView) dlg.findViewById(R.id.address)).setText(data.getString("address"));

        if (data.has("phone"))
            ((TextView) dlg.findViewById(R.id.phone)).setText(data.getString("phone"));

        if (data.has("nation"))
            ((TextView) dlg.findViewById(R.id.nation)).setText(data.getString("nation"));

        if (data.has("edu"))
            ((TextView) dlg.findViewById(R.id.edu)).setText(data.getString("edu"));

        // Shown only when both keys exist, concatenated with no separator. For example, "A" and
        // "B" display as "AB".
        if (data.has("workunit") && data.has("work"))
            ((TextView) dlg.findViewById(R.id.work))
                    .setText(data.getString("workunit") + data.getString("work"));

        if (data.has("father"))
            ((TextView) dlg.findViewById(R.id.father)).setText(data.getString("father"));

        if (data.has("mother"))
            ((TextView) dlg.findViewById(R.id.mother)).setText(data.getString("mother"));

        if (data.has("spouse"))
            ((TextView) dlg.findViewById(R.id.spouse)).setText(data.getString("spouse"));

        if (data.has("marital"))
            ((TextView) dlg.findViewById(R.id.marital)).setText(data.getString("marital"));

        if (data.has("remark"))
            ((TextView) dlg.findViewById(R.id.remark)).setText(data.getString("remark"));

        if (data.has("ip"))
            ((TextView) dlg.findViewById(R.id.ip)).setText(data.getString("ip"));

        if (data.has("time"))
            ((TextView) dlg.findViewById(R.id.time)).setText(data.getString("time"));

        // The discard reason and operator rows are filled only for a discarded record; any other
        // state hides line1 and line2.
        if (state == 3) {
            if (data.has("discard"))
                ((TextView) dlg.findViewById(R.id.discard)).setText(data.getString("discard"));

            // "timer" is read in seconds and multiplied by 1000 to get milliseconds. For example,
            // 60 becomes 60000.
            if (data.has("oper") && data.has("timer"))
                StringUtils.setJoinedText(
                        data.getString("oper"),
                        " ",
                        AppUtils.formatDateTime(data.getLong("timer") * 1000L),
                        ((TextView) dlg.findViewById(R.id.op))
                );
        } else {
            dlg.findViewById(R.id.line1).setVisibility(View.GONE);
            dlg.findViewById(R.id.line2).setVisibility(View.GONE);
        }

        dlg.findViewById(R.id.btn1).setOnClickListener(this);

        // Any positive state, including the default 3, disables discard.
        if (state > 0)
            dlg.findViewById(R.id.btn2).setEnabled(false);
        else {
            discardButton = dlg.findViewById(R.id.btn2);
            discardButton.setOnClickListener(this);
        }

        // An adopted record cannot be adopted again; every other state gets the adopt listener.
        if (state == 1)
            dlg.findViewById(R.id.btn3).setEnabled(false);
        else dlg.findViewById(R.id.btn3).setOnClickListener(this);

        // btnQueryN and btnQueryI share one branch in onClick, and btnQueryH has its own.
        dlg.findViewById(R.id.btnQueryH).setOnClickListener(this);
        dlg.findViewById(R.id.btnQueryN).setOnClickListener(this);
        dlg.findViewById(R.id.btnQueryI).setOnClickListener(this);

        (phoneButton = dlg.findViewById(R.id.btnPhone))
                .setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Buttons are told apart by their resource id.
        int id = v.getId();
        JSONObject jo = data;

        switch (id) {

            case R.id.btn1:
                // 关闭
                AppUtils.dismissTopDialog();
                break;

            case R.id.btnPhone:
                try {
                    // The call menu is anchored on the phone button. A missing "phone" key is
                    // logged instead of opening the menu.
                    AppUtils.showCallMenu(
                            activity,
                            phoneButton,
                            jo.getString("phone"),
                            true
                    );
                } catch (JSONException e) {
                    Log.e("Err", e.toString());
                }
                break;

            // "name", "idCard" and "phone" must all be present, or getString throws and no query
            // dialog opens.
            case R.id.btnQueryN:
            case R.id.btnQueryI:
                try {
                    new ResidentQueryDialog(
                            activity,
                            jo.getString("name"),
                            jo.getString("idCard"),
                            jo.getString("phone"),
                            null,
                            null
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnQueryH:
                try {
                    // Searches by the householder's name only, passing empty strings for the ID
                    // card and phone.
                    new ResidentQueryDialog(
                            activity,
                            jo.getString("householder"),
                            "",
                            "",
                            null,
                            null
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn2:
                // 弃用
                reasonInput = AppUtils.showInputDialog(
                        R.string.alert_discard_hint,
                        0,
                        activity,
                        new ActionClickListener(
                                5,
                                this
                        ),
                        "请输入弃用原因"
                );
                break;

            case R.id.btn3:
                // 采用
                AppUtils.extraJson = jo;
                AppUtils.dismissTopDialog();
                new ChangeResidentDialog(activity);
                break;

            default:
                break;
        }
    }
}
