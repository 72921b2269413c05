/*
 * Handles the two chained replies that load a land record into ActivityLand. Mode 0 takes the
 * detail reply, fills the form from its land object and then requests the blocks for landId with a
 * mode 1 callback. Mode 1 fills the blocks from the whole reply. Each mode switches the form to
 * edit mode on success, and a positive ret shows a server error dialog instead.
 */
package app.ui2;

import com.dradevex.cims.ActivityLand;
import com.dradevex.cims.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LandCallback implements JsonCallback4
{
    public final int mode;
    public final ActivityLand land;

    public LandCallback(ActivityLand context, int mode) {
        this.mode = mode;
        land = context;
    }

    @Override
    public final void onResponse(JSONObject result)
    {
        final ActivityLand activity = land;
        switch (mode) {
        case 0:
            if (result != null) {
                try {
                    int ret = result.getInt("ret");
                    if (ret > 0) {
                        AppUtils.showErrorDialog(activity.rootActivity, ret, result, null);
                    } else {
                        // A reply without land fills the form from an empty object rather than
                        // failing.
                        JSONObject lands = result.has("land") ?
                                result.getJSONObject("land") : new JSONObject();
                        activity.fillDetails(lands);
                        activity.setEditMode(true);
                        // Builds the block request body; for landId 42 it yields {"id":42}.
                        String parameters = String.format(
                                Locale.CHINA,
                                "{\"id\":%d}",
                                activity.landId);
                        AppUtils.showProgress(activity);
                        // The block request is sent only after fillDetails succeeds, so blocks are
                        // never requested without details.
                        new JsonRequestTask(
                                "land.gsp?a=block",
                                parameters,
                                new LandCallback(activity, 1)
                        ).execute();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                }
            } else {
                AppUtils.showToastRes(activity.rootActivity, R.string.error);
            }
            break;
        default:
            if (result != null) {
                try {
                    int ret = result.getInt("ret");
                    if (ret > 0) {
                        AppUtils.showErrorDialog(activity.rootActivity, ret, result, null);
                    } else {
                        activity.fillBlocks(result);
                        activity.setEditMode(true);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                }
            } else {
                AppUtils.showToastRes(activity.rootActivity, R.string.error);
            }
            break;
        }
    }
}
