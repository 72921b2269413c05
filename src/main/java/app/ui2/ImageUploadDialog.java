/*
 * Scales a bitmap to size limits, compresses it to JPEG at quality 50 and keeps it as a base64
 * data URL, then shows a dialog with a preview and a title spinner. upload posts the record id
 * under idKey, the table, the title, the data URL and its length, plus the last GPS position when
 * enabled, to "image.gsp?a=upload"; ActionDispatcher 13 handles the reply. The confirm button
 * uploads only when a title is present. When useGps is true, the constructor uploads at once with
 * the preset title.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图像上传对话框
 */
public final class ImageUploadDialog implements View.OnClickListener {

    public final BaseActivity activity;

    public final int recordId;

    public final String idKey;

    public final String table;

    public final String dataUrl;

    public final SpinnerEx titleInput;

    public final boolean withGps;

    public JsonCallback3 listener = null;

    /**
     * A landscape image checks width against maxWidth first, then height against maxHeight; a
     * portrait image swaps the limits. Example: 4000x3000 with maxWidth 1600 becomes 1600x1200.
     * Example: 3000x4000 with maxHeight 1200 becomes 1200x1600. Only one side is checked per call,
     * and integer division truncates.
     */
    public ImageUploadDialog(BaseActivity activity, int recordId, String idKey, String table, Bitmap bitmap, String title, int maxWidth, int maxHeight, String titles, Boolean readonly, Boolean useGps, JsonCallback3 listener) {
        new ArrayList<>();
        this.activity = activity;
        this.recordId = recordId;
        this.idKey = idKey;
        this.table = table;
        this.withGps = useGps;
        int sw = bitmap.getWidth();
        int sh = bitmap.getHeight();

        if (sw > sh) {
            if (sw > maxWidth) {
                bitmap = AppUtils.scaleBitmap(bitmap, maxWidth, sh * maxWidth / sw, sw, sh);
            } else if (sh > maxHeight) {
                bitmap = AppUtils.scaleBitmap(bitmap, sw * maxHeight / sh, maxHeight, sw, sh);
            }
        } else {
            if (sw > maxHeight) {
                bitmap = AppUtils.scaleBitmap(bitmap, maxHeight, sh * maxHeight / sw, sw, sh);
            } else if (sh > maxWidth) {
                bitmap = AppUtils.scaleBitmap(bitmap, sw * maxWidth / sh, maxWidth, sw, sh);
            }

        }
        // Quality 50 trades detail for a smaller payload, since the whole image travels inside the
        // JSON body.
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, jpg);

        Log.d("大小", bitmap.getWidth() + " * " + bitmap.getHeight() + " = " + jpg.size());
        // NO_WRAP keeps the base64 text on one line, so the data URL contains no line breaks.
        dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(jpg.toByteArray(), Base64.NO_WRAP);
        Window window = AppUtils.showIconTextDialog(activity, R.layout.dialog_upload_image, R.drawable.ic_images, "上传图片", 0, this);
        titleInput = window.findViewById(R.id.input);
        // Title choices come from the "photo" entry of AppUtils.optionListMap.
        titleInput.setupFromList(activity, (ArrayList) AppUtils.optionListMap.get("photo"), SpinnerEx.DISPLAY_MODE_SINGLE, false);
        titleInput.setReadonly(readonly);
        // Read-only mode both marks the spinner read-only and disables it, so the preset title
        // cannot be changed.
        if (readonly) {
            titleInput.setEnabled(false);
        }
        if (!title.isEmpty()) {
            titleInput.setSelected(title);
        }
        ((ImageView) window.findViewById(R.id.image)).setImageBitmap(bitmap);
        if (!titles.isEmpty()) {
            ((TextView) window.findViewById(R.id.tip)).setText(titles);
        }
        this.listener = listener;
        // withGps also decides whether upload adds the gps field; with it set, upload runs before
        // the user can press any button.
        if (useGps) {
            upload();
        }
    }

    public final void upload() {
        String dataUrl = this.dataUrl;
        JSONObject json = new JSONObject();
        try {
            json.put(idKey, recordId);
            json.put("table", table);
            json.put("title", titleInput.getText());
            json.put("data", dataUrl);
            // size is the character length of the whole data URL, including the
            // "data:image/jpeg;base64," prefix.
            json.put("size", dataUrl.length());

            if (withGps) {
                JSONArray arr = new JSONArray();
                // The array holds longitude first, then latitude.
                arr.put(AppUtils.lastLongitude);
                arr.put(AppUtils.lastLatitude);
                json.put("gps", arr);
            }
            AppUtils.showProgress(activity);
            new JsonRequestTask("image.gsp?a=upload", json.toString(),
                    new ActionDispatcher(13, this)).execute();
        } catch (JSONException e) {
            Log.e("Err", e.toString());
        }

    }

    @Override
    public void onClick(View v) {
        // btn2 is the confirm button; an empty title shakes the field with a prompt, and any other
        // clicked view closes the top dialog.
        if (v.getId() == R.id.btn2) {
            androidx.appcompat.widget.AppCompatEditText input = titleInput;
            if (input.getText().length() == 0) {
                AppUtils.shakeWithResMessage(activity, input, R.string.inputPrompt);
            } else {
                upload();
            }
        } else {
            AppUtils.dismissTopDialog();
        }
    }
}
