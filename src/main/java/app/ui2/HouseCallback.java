/*
 * Callback for ActivityHouse that serves two roles: it handles a JSON reply that opens
 * ActivityShop, and it receives a picked image Uri that is decoded and uploaded as the house
 * photo. Every mode value takes the same image path.
 */
package app.ui2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class HouseCallback implements JsonCallback4, ActivityResultCallback
{
    public final int mode;
    public final ActivityHouse house;

    public HouseCallback(ActivityHouse house, int mode)
    {
        this.mode = mode;
        this.house = house;
    }

    @Override
    public void onResponse(JSONObject object) {
        final ActivityHouse activity = house;
        if (object != null) {
            try {
                int ret = object.getInt("ret");
                // A positive ret is a server error shown in a dialog; zero or negative counts as
                // success.
                if (ret > 0) {
                    AppUtils.showErrorDialog(activity.rootActivity, ret, object, null);
                } else {
                    // The place object is stored in the static AppUtils.settingsJson before
                    // ActivityShop is started.
                    AppUtils.settingsJson = object.getJSONObject("place");
                    activity.startActivity(new Intent(activity, ActivityShop.class));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
            }
        } else {
            // A null reply shows the generic error toast, while a reply missing ret or place shows
            // the JSON error toast.
            AppUtils.showToastRes(activity.rootActivity, R.string.error);
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        final ActivityHouse activity = house;
        switch (mode) {
        case 1:
            Uri uri = (Uri)obj;
            // A null Uri, as delivered when nothing was picked, leaves the photo untouched;
            // otherwise the Uri is resolved to a file path and decoded to a Bitmap.
            if (uri != null) {
                String imagePath = AppUtils.getPathFromUri(activity, uri);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                activity.uploadHousePhoto(bitmap);
            }
            break;
        default:
            Uri pictureUri = (Uri)obj;
            if (pictureUri != null) {
                String path = AppUtils.getPathFromUri(activity, pictureUri);
                Bitmap pictureBitmap = BitmapFactory.decodeFile(path);
                activity.uploadHousePhoto(pictureBitmap);
            }
            break;
        }
    }
}
