/*
 * Handles a JSON reply for an ActivityBlock and updates the block or reports an error. The mode
 * passed at construction picks what a successful reply does: mode 0 treats it as one record, fills
 * the form, turns on edit mode and then loads crops. Any other mode adds crop rows from the reply.
 * In both modes a "ret" above 0 opens an error dialog, a null reply shows a generic error toast,
 * and a missing or non-numeric "ret" shows a JSON error toast.
 */
package app.ui2;

import com.dradevex.cims.ActivityBlock;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class BlockResponseHandler implements JsonCallback4 {
    public final int mode;
    public final ActivityBlock block;

    public BlockResponseHandler(final ActivityBlock side, final int m) {
        mode = m;
        block = side;
    }

    @Override
    public final void onResponse(final JSONObject rc) {
        final ActivityBlock bl = block;
        // Only 0 is tested; every other value, negative ones too, takes the crop-row path below.
        switch (mode) {
            case 0:
                if (rc != null) {
                    try {
                        // getInt throws JSONException when "ret" is absent or not a number, which
                        // the catch turns into the jsonError toast; a "ret" of 0 or below counts
                        // as success.
                        final int errno = rc.getInt("ret");
                        if (errno > 0) {// 有错误
                            AppUtils.showErrorDialog(bl.rootActivity, errno, rc, null);
                        } else {
                            bl.fillForm(rc);
                            bl.setEditMode(true);
                            bl.loadCrops();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        AppUtils.showToastRes(bl.rootActivity, R.string.jsonError);
                    }
                } else AppUtils.showToastRes(bl.rootActivity, R.string.error);
                break;
            default:
                if (rc != null) {
                    try {
                        final int errno = rc.getInt("ret");
                        if (errno > 0) {// 有错误
                            AppUtils.showErrorDialog(bl.rootActivity, errno, rc, null);
                        } else {
                            bl.addCropRows(rc);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        AppUtils.showToastRes(bl.rootActivity, R.string.jsonError);
                    }
                } else AppUtils.showToastRes(bl.rootActivity, R.string.error);
                break;
        }
    }
}
