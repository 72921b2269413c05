/*
 * Handles a server JSON reply for the inspection edit screen in one of two ways, chosen by the
 * mode given at construction. Mode 0 treats the reply as a confirmation: on success it hides the
 * scan button and marks the QR code text. Any other mode treats the reply as a loaded record: it
 * sorts attached images into the activity's per-type lists, binds the record and switches the
 * screen to edit mode. In both modes a positive ret value is an error and is shown in a dialog.
 */
package app.ui2;

import android.view.View;

import com.dradevex.cims.ActivityInspectEdit;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InspectEditCallback implements JsonCallback4 {
    /**
     * Chooses the branch in onResponse: 0 is the confirmation path, and every other value is the
     * record-loading path.
     */
    public final int mode;
    public final ActivityInspectEdit activity;

    public InspectEditCallback(ActivityInspectEdit activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject json) {
        switch (mode) {
            case 0 -> {
                ActivityInspectEdit context = activity;
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(context.currentActivity, ret, json, null);
                        } else {
                            context.scanButton.setVisibility(View.GONE);
                            context.qrcodeText.setText("✔️");
                            AppUtils.showToastRes(context.rootActivity, R.string.success);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else AppUtils.showToastRes(context.currentActivity, R.string.error);
            }
            default -> {
                ActivityInspectEdit context = activity;
                // A null currentActivity is handled like a null reply, so only an error toast is
                // shown.
                if (json != null && context.currentActivity != null) {
                    try {
                        int ret = json.getInt("ret");
                        if (ret > 0) {
                            // Error 44 gets a dialog with a MenuClickListener built from code 28
                            // and this callback. Other errors get a plain dialog.
                            if (ret == 44)
                                AppUtils.showErrorDialog(context.rootActivity, ret, json,
                                        new MenuClickListener(28, this));
                            else AppUtils.showErrorDialog(context.rootActivity, ret, json, null);
                        } else {
                            context.findViewById(R.id.lines).setVisibility(View.VISIBLE);
                            // 保存图片
                            context.submitData = json;
                            if (json.has("images")) {
                                JSONArray images = context.submitData.getJSONArray("images");
                                for (int i = 0; i < images.length(); i++) {
                                    JSONObject image = images.getJSONObject(i);
                                    int imageType = image.getInt("it");
                                    // Only image types 0 to 3 are kept, and each type indexes its
                                    // own list in imageLists, so imageLists must hold at least
                                    // four lists. Images of any other type are dropped.
                                    if (imageType == 0
                                            || imageType == 1
                                            || imageType == 2
                                            || imageType == 3) {
                                        context.imageLists.get(imageType).add(image);
                                    }
                                }
                                // submitData is the same object as json, so bindRecord below
                                // receives the record without the "images" array.
                                context.submitData.remove("images");
                            }
                            context.bindRecord(json);
                            // Edit mode is switched on only after the record has been bound.
                            context.setEditMode(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply ends with a toast. Images already added to the lists
                        // before the error stay there.
                        AppUtils.showToastRes(context.rootActivity, R.string.jsonError);
                    }
                } else AppUtils.showToastRes(context.rootActivity, R.string.error);
            }
        }
    }
}
