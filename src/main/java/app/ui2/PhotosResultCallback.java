/*
 * Turns a Uri from an activity result into a bitmap and uploads it. Mode 0 resolves a picked
 * document, content or file Uri to a file path, and falls back to reading the Uri's stream when no
 * path is found. Any other mode decodes the path that AppUtils.getPathFromUri derives. A null Uri
 * uploads nothing.
 */
package app.ui2;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.dradevex.cims.ActivityPhotos;

import java.io.IOException;
import java.io.InputStream;

import androidx.activity.result.ActivityResultCallback;

public final class PhotosResultCallback implements ActivityResultCallback
{
    /**
     * 0 selects the document branch; any other value takes the path-only branch.
     */
    public final int mode;
    public final ActivityPhotos photos;

    public PhotosResultCallback(ActivityPhotos activityPhotos, int mode)
    {
        this.mode = mode;
        this.photos = activityPhotos;
    }

    @Override
    public final void onActivityResult(Object obj)
    {
        Uri uri = (Uri) obj;
        ActivityPhotos activityPhotos = this.photos;
        switch (this.mode) {
            case 0:
                int pickInitial = ActivityPhotos.initialPage;
                activityPhotos.getClass();
                if (uri != null) {
                    String path = null;
                    if (DocumentsContract.isDocumentUri(activityPhotos, uri)) {
                        String documentId = DocumentsContract.getDocumentId(uri);
                        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                            // Media document ids carry a type prefix and a colon, as in image:42.
                            // The part after the colon becomes the _id filter on the images table,
                            // so an id without a colon would throw here.
                            path = activityPhotos.queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + documentId.split(":")[1]);
                        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                            // A downloads document id is parsed as a long. A non-numeric id leaves
                            // path null.
                            try {
                                path = activityPhotos.queryImagePath(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)), (String) null);
                            } catch (NumberFormatException e) {
                                path = null;
                            }
                        }
                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                        // Plain content Uris that are not document Uris are queried directly with
                        // no selection.
                        path = activityPhotos.queryImagePath(uri, (String) null);
                    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                        path = uri.getPath();
                    }
                    // path stays null for any other authority or scheme, and the image is then
                    // read from the Uri's stream. uploadBitmap receives whatever is decoded.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (path == null) {
                        // try-with-resources closes the stream, and any IOException, including
                        // failure to open, leaves bitmap null.
                        try (InputStream in = activityPhotos.getContentResolver().openInputStream(uri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            bitmap = null;
                        }
                    }
                    // This can be null when no decoding succeeded.
                    activityPhotos.uploadBitmap(bitmap);
                    return;
                }
                break;
            default:
                int captureInitial = ActivityPhotos.initialPage;
                activityPhotos.getClass();
                if (uri != null) {
                    // This mode relies on AppUtils.getPathFromUri alone, with no stream fallback.
                    activityPhotos.uploadBitmap(BitmapFactory.decodeFile(AppUtils.getPathFromUri(activityPhotos, uri)));
                    return;
                }
                break;
        }
    }
}
