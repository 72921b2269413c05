/*
 * Applies an image deletion the server has confirmed to the inspection edit screen's local state.
 * On a successful reply it removes the matching image JSON from the list for its area. It then
 * redraws only that area through showImages, so the grid matches the server without a reload.
 */
package app.ui2;

import java.util.ArrayList;

import com.dradevex.cims.ActivityInspectEdit;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to deleting one image of an inspection: the image with imageId leaves image area
 * area (0 images, 1 signature, 2 images 2, 3 signature 2) and that area is drawn again.
 */
public final class InspectImageDeleteCallback implements JsonCallback4 {
    public final int area;
    public final int imageId;
    public final ActionClickListener2 listener;

    public InspectImageDeleteCallback(int area, int id, ActionClickListener2 listener) {
        this.area = area;
        this.imageId = id;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject json) {
        // The listener's target is taken to be the ActivityInspectEdit that sent the delete
        // request.
        ActivityInspectEdit e = (ActivityInspectEdit) listener.target;
        if (json == null) {
            AppUtils.showToastRes(e, R.string.error);
            return;
        }
        try {
            int ret = json.getInt("ret");
            if (ret > 0) {
                AppUtils.showErrorDialog(e.rootActivity, ret, json, null);
                return;
            }
            ArrayList<JSONObject> list = e.imageLists.get(area);
            // Only the first image with a matching id is removed. An image without an id reads as
            // 0 through optInt. If nothing matches, the list is unchanged but the area is still
            // redrawn.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).optInt("id") == imageId) {
                    list.remove(i);
                    break;
                }
            }
            // Image areas pass their configured limits and signature areas are capped at 1; any
            // area other than 0, 1 or 2 is drawn as signature 2.
            switch (area) {
                case 0:
                    e.showImages(0, e.imageLabel, e.imageGrid, null, e.imageButton, e.imageLimit);
                    break;
                case 1:
                    e.showImages(1, e.signLabel, e.signGrid, e.imageButton, null, 1);
                    break;
                case 2:
                    e.showImages(2, e.image2Label, e.image2Grid, null, e.image2Button, e.image2Limit);
                    break;
                default:
                    e.showImages(3, e.sign2Label, e.sign2Grid, null, null, 1);
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            AppUtils.showToastRes(e, R.string.jsonError);
        }
    }
}
