/*
 * Click handler for a two-button confirm dialog: it always dismisses the top dialog, and only a
 * click on btn2 sends a request. Mode 0 posts an unbind of user uid from mesh id to mesh.gsp on an
 * ActivityMeshor. Any other mode posts an empty note for resident id and rid uid to resident.gsp
 * on an ActivityMyNote. The listener passes itself to the ResponseHandler that receives the reply.
 */
package app.ui2;

import android.view.View;

import app.callback.ResponseHandler;

import com.dradevex.cims.ActivityMeshor;
import com.dradevex.cims.ActivityMyNote;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionClickListener6 implements View.OnClickListener
{
    /**
     * Selects the request; 0 expects owner to be an ActivityMeshor and any other value an
     * ActivityMyNote, or the cast below fails.
     */
    public final int mode;
    public final BaseActivity owner;
    public final int id;
    public final int uid;

    public ActionClickListener6(BaseActivity b, int id, int uid, int mode)
    {
        this.mode = mode;
        owner = b;
        this.id = id;
        this.uid = uid;
    }

    @Override
    public final void onClick(View v)
    {
        final BaseActivity activity = owner;
        switch (mode) {
        case 0:
        {
            // The dialog is closed before the button check, so a click on any other button just
            // closes it.
            AppUtils.dismissTopDialog();
            if (v.getId() != R.id.btn2)
                return;

            final int meshorId = id;
            final int userId = uid;
            try {
                JSONObject jBind = new JSONObject();
                jBind.put("bid", meshorId);
                jBind.put("uid", userId);
                AppUtils.showProgress(((ActivityMeshor) activity).rootActivity);
                new JsonRequestTask(
                        "mesh.gsp?a=unbind",
                        jBind.toString(),
                        new ResponseHandler(17, this)
                ).execute();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            break;
        }
        default:
        {
            AppUtils.dismissTopDialog();
            if (v.getId() != R.id.btn2)
                return;

            final int residentId = id;
            final int rentId = uid;
            try {
                JSONObject jNote = new JSONObject();
                jNote.put("id", residentId);
                jNote.put("rid", rentId);
                jNote.put("note", "");
                // Progress appears only after the body is built, so a JSONException leaves no
                // spinner open.
                AppUtils.showProgress(((ActivityMyNote) activity).rootActivity);
                new JsonRequestTask(
                        "resident.gsp?a=note",
                        jNote.toString(),
                        new ResponseHandler(18, this)
                ).execute();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            break;
        }
        }
    }
}
