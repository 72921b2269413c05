/*
 * Creates an empty media-store image entry, asks the camera app to write the photo into it, and
 * returns that entry only when the camera ends with RESULT_OK.
 */
package app.ui2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Takes a photo with the camera: launched with the image's MIME type, it gives back the Uri of the
 * new picture in the media store, or null when the camera was left without a photo.
 */
public final class ImagePickContract extends ActivityResultContract<String, Uri> {
    /**
     * Shared between the two calls: createIntent sets it and parseResult returns it, so every
     * launch must pass through createIntent first, and a newer launch replaces it.
     */
    public Uri output;

    @Override
    public Intent createIntent(Context context, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        output = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        // The intent the camera returns is ignored, because the photo's location was fixed before
        // launch.
        return resultCode == Activity.RESULT_OK ? output : null;
    }
}
