/*
 * Sends the confirm action of a dialog for one of three cases chosen by kind: kind 0 posts a
 * delete to the QR code endpoint, kind 1 posts a fulfil request for a schedule row, and any other
 * kind posts a unit note. Each branch first closes the top dialog, then acts only when the clicked
 * view is btn2. It builds a JSON body from the stored id and data, shows progress on the owning
 * activity and starts a JsonRequestTask whose callback is given this listener. The owner must be
 * the activity type that its branch casts to.
 */
package app.ui2;

import android.view.View;

import app.dispatch.ActionHandler;
import app.callback.ResponseHandler;

import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Picks the branch in onClick; the first constructor fixes it at 1, and the second takes it
     * from the caller's i.
     */
    public final int kind;
    public final BaseActivity owner;
    /**
     * A JSONObject row when kind is 1, otherwise a String that onClick casts back and sends as
     * "code" or "unit".
     */
    public final Object data;
    /**
     * Sent as the "id" field for kind 0 and the default branch; for kind 1 it is only handed to
     * the response handler.
     */
    public final int id;

    public ActionClickListener3(ActivitySchedule ctx, JSONObject json, int subId) {
        kind = 1;
        owner = ctx;
        data = json;
        id = subId;
    }

    public ActionClickListener3(BaseActivity ctx, int subId, String communityId, int i) {
        kind = i;
        owner = ctx;
        id = subId;
        data = communityId;
    }

    @Override
    public void onClick(final View v) {
        switch (kind) {
            case 0: {
                //关闭顶上的提示对话框
                AppUtils.dismissTopDialog();
                // The dialog is closed for every button, so any button other than btn2 simply acts
                // as cancel.
                final int id = v.getId();
                if (id == R.id.btn2) {
                    //获取要删除的id, 并发起请求
                    try {
                        final JSONObject json = new JSONObject();
                        json.put("id", this.id);
                        json.put("code", (String) this.data);
                        AppUtils.showProgress(((ActivityQrcode) owner).rootActivity);
                        // The response handler receives a code and this listener, so it can reach
                        // owner, id and data after the request.
                        final JsonRequestTask task2 = new JsonRequestTask("qrcode.gsp?a=del", json.toString(), new ResponseHandler(20, this));
                        task2.execute();
                    } catch (final JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }
            case 1: {
                final JSONObject json = (JSONObject) data;
                //关闭顶上的提示对话框
                AppUtils.dismissTopDialog();
                final int id = v.getId();
                if (id == R.id.btn2) {
                    try {
                        final int companyId = json.getInt("id");
                        // cid is optional in the row. For example, {"id": 5} gives the body {"id":
                        // 5, "cid": 0}.
                        final int cid = json.has("cid") ? json.getInt("cid") : 0;
                        // Fixing the locale keeps the %d output the same whatever the device
                        // locale is.
                        final String reqBody = String.format(Locale.CHINA, "{\"id\": %d, \"cid\": %d}", companyId, cid);
                        AppUtils.showProgress(((ActivitySchedule) owner).currentActivity);
                        // 创建请求
                        final JsonRequestTask requestTask = new JsonRequestTask("Schedule.gsp?a=fulfil", reqBody, new ActionResponseHandler(this, json, this.id, 1));
                        requestTask.execute();
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default: {
                ActivityUnits ctx = (ActivityUnits) owner;
                //关闭顶上的提示对话框
                AppUtils.dismissTopDialog();
                final int id = v.getId();
                if (id == R.id.btn2) {
                    final JSONObject json = new JSONObject();
                    try {
                        // The note is read once, so the text that is sent is the same string given
                        // to ActionHandler.
                        String note = ctx.noteEdit.getText().toString();
                        json.put("id", this.id);
                        json.put("building", ctx.buildingView.getText().toString());
                        json.put("unit", (String) this.data);
                        json.put("note", note);
                        AppUtils.showProgress(ctx.rootActivity);
                        //发送请求
                        final JsonRequestTask task2 = new JsonRequestTask("unit.gsp?a=note", json.toString(), new ActionHandler(this, note, 17, false));
                        task2.execute();
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
}
