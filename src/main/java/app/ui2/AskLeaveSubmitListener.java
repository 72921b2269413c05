/*
 * Handles two callbacks for the leave-request submit screen, working on state held by the activity
 * it was built with. As an activity-result callback it turns a picked image Uri into a file path,
 * appends it to the activity's imagePaths and redraws the thumbnails. As a JSON callback it
 * handles the submit reply: on success it stores the returned id, sets the upload index to 0 and
 * starts the image upload chain through uploadNextImage.
 */
package app.ui2;

import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import com.dradevex.cims.ActivityAsk4LeaveSubmit;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class AskLeaveSubmitListener implements ActivityResultCallback, JsonCallback4 {
    public final ActivityAsk4LeaveSubmit activity;
    /**
     * Selects the switch branch in onActivityResult; every value runs the same picked-image steps.
     */
    public final int mode;

    public AskLeaveSubmitListener(ActivityAsk4LeaveSubmit activity, int type) {
        mode = type;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object uri) {
        String imagePath;
        ActivityAsk4LeaveSubmit act = activity;
        int type = mode;
        Uri uri1 = (Uri) uri;
        switch (type) {
            case 0:
                final int defaultValue = ActivityAsk4LeaveSubmit.defaultValue;
                // A null Uri means the picker closed without a choice, so the image list and
                // thumbnails stay unchanged.
                if (uri1 != null) {
                    imagePath = AppUtils.getPathFromUri(act.currentActivity, uri1);
                    act.imagePaths.add(imagePath);
                    act.refreshImageViews();
                    return;
                } else {
                    act.getClass();
                    return;
                }
            default:
                final int defaultValue1 = ActivityAsk4LeaveSubmit.defaultValue;
                if (uri1 != null) {
                    imagePath = AppUtils.getPathFromUri(act.currentActivity, uri1);
                    act.imagePaths.add(imagePath);
                    act.refreshImageViews();
                    return;
                } else {
                    act.getClass();
                    return;
                }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        final int defaultValue = ActivityAsk4LeaveSubmit.defaultValue;
        ActivityAsk4LeaveSubmit act = activity;
        act.getClass();
        if (response != null) {
            try {
                int retCode = response.getInt("ret");
                // Any positive ret goes to the error dialog. Zero or negative counts as success:
                // for example, ret 0 with id 42 sets uploadId to 42 and starts uploading at image
                // 0.
                if (retCode > 0) {
                    AppUtils.showErrorDialog(act.currentActivity, retCode, response, null);
                } else {
                    act.uploadId = response.getInt("id");
                    // The index is reset before uploadNextImage so the chain begins with the first
                    // picked image.
                    act.uploadIndex = 0;
                    act.uploadNextImage();
                }
            } catch (JSONException e) {
                Log.e("ask", e.toString());
                AppUtils.showToastRes(act.currentActivity, R.string.jsonError);
            }
        } else {
            // A null response is reported with the generic error toast.
            AppUtils.showToastRes(act.currentActivity, R.string.error);
        }
    }
}
