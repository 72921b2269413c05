/*
 * Click handler for a confirm dialog that switches a user's active flag on or off. Any click
 * closes the top dialog. Only btn2 then posts uid and active (1 or 0) to users.gsp?a=active, with
 * the reply going to a CallbackDispatcher built with code 12 and this listener.
 */
package app.ui2;

import android.view.View;

import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserActiveClickListener implements View.OnClickListener
{
    public final ActivityUser user;
    public final int uid;
    public final boolean active;

    public UserActiveClickListener(ActivityUser user, int uid, boolean active) {
        this.user = user;
        this.uid = uid;
        this.active = active;
    }

    @Override
    public final void onClick(View view)
    {
        ActivityUser activityUser = this.user;
        AppUtils.dismissTopDialog();
        if (view.getId() == R.id.btn2)
        {
            try {
                JSONObject request = new JSONObject().put("uid", this.uid).put("active",
                        this.active ? 1 : 0);
                AppUtils.showProgress(activityUser.rootActivity);
                new JsonRequestTask("users.gsp?a=active", request.toString(), new CallbackDispatcher(12, this)).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
