/*
 * Handles clicks on a dialog tied to a ReportEventHandler. The btn1 view dismisses the top dialog.
 * Any other view shows progress and posts a JSON body to "e.gsp?a=type" holding the activity's
 * report id, eType 4 and the chosen type string. The reply goes to a RequestReplyHandler built
 * from the same handler and type. Only kind 0 does anything; other kinds return without effect.
 */
package app.ui2;

import android.view.View;

import com.dradevex.cims.ActivityEReport;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionClickListener5 implements android.view.View.OnClickListener {
    public final int kind;
    public final Object data;
    public final Object owner;

    public ActionClickListener5(Object owner, int kind, Object data) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onClick(android.view.View view) {
        // For kind 0, data must be a String and owner a ReportEventHandler, or the casts throw
        // ClassCastException.
        switch (this.kind) {
            case 0: {
                String type = (String) this.data;
                ReportEventHandler handler = (ReportEventHandler) this.owner;
                ActivityEReport activity = handler.activity;
                
                if (view.getId() == R.id.btn1) {
                    AppUtils.dismissTopDialog();
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("id", activity.reportId);
                        json.put("eType", 4);
                        json.put("type", type);
                        // A JSONException can only come from the puts above, so when one occurs no
                        // progress is shown and no request is sent.
                        AppUtils.showProgress(activity.rootActivity);
                        JsonRequestTask task = new JsonRequestTask("e.gsp?a=type", json.toString(), 
                            new RequestReplyHandler(handler, 3, type));
                        task.execute(new Void[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }
}
