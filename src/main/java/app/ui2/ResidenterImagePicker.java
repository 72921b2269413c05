/*
 * Receives a picked image Uri for ActivityResidenter, decodes the file it points to into a Bitmap
 * and routes it by the index given at construction. Nothing happens when the result is null.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dradevex.cims.ActivityResidenter;

import androidx.activity.result.ActivityResultCallback;

public final class ResidenterImagePicker implements ActivityResultCallback {

    public ResidenterImagePicker(ActivityResidenter activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    public final int index;
    public final ActivityResidenter activity;

    @Override
    public void onActivityResult(Object result) {
        ActivityResidenter activity = this.activity;
        Uri selected = (Uri) result;
        // Indexes 2 and 3 go to uploadResidentImage; 4 and every other value go to uploadPhoto.
        switch (this.index) {
            case 4: {
                if (selected != null) {
                    // The Uri is turned into a file path first, since BitmapFactory.decodeFile
                    // reads from a path.
                    Bitmap photo = BitmapFactory.decodeFile(AppUtils.getPathFromUri(activity, selected));
                    activity.uploadPhoto(photo);
                }
                break;
            }
            case 3: {
                if (selected != null) {
                    Bitmap photo = BitmapFactory.decodeFile(AppUtils.getPathFromUri(activity, selected));
                    activity.uploadResidentImage(photo);
                }
                break;
            }
            case 2: {
                if (selected != null) {
                    Bitmap photo = BitmapFactory.decodeFile(AppUtils.getPathFromUri(activity, selected));
                    activity.uploadResidentImage(photo);
                }
                break;
            }
            default: {
                if (selected != null) {
                    Bitmap photo = BitmapFactory.decodeFile(AppUtils.getPathFromUri(activity, selected));
                    activity.uploadPhoto(photo);
                }
                break;
            }
        }
    }
}
