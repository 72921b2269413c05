/*
 * Handles the result of an image-pick activity for ActivityInspectEdit: the returned Uri is
 * resolved to a file path, decoded to a Bitmap and handed to the activity's uploadImage. A null
 * result, as when nothing was picked, does nothing.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dradevex.cims.ActivityInspectEdit;

import androidx.activity.result.ActivityResultCallback;

public final class InspectImagePicker implements ActivityResultCallback {
    public InspectImagePicker(ActivityInspectEdit activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    public final int index;
    public final ActivityInspectEdit activity;

    @Override
    public final void onActivityResult(Object result) {
        ActivityInspectEdit activity = this.activity;
        Uri selected = (Uri) result;
        // Index 0 and every other index take the same steps, so the index stored at construction
        // does not change the outcome.
        switch (this.index) {
            case 0: {
                if (selected != null) {
                    Bitmap photo = BitmapFactory.decodeFile(AppUtils.getPathFromUri(activity, selected));
                    activity.uploadImage(photo);
                }
                break;
            }
            default: {
                if (selected != null) {
                    Bitmap photo = BitmapFactory.decodeFile(AppUtils.getPathFromUri(activity, selected));
                    activity.uploadImage(photo);
                }
                break;
            }
        }
    }
}
