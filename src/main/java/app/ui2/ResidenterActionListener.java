/*
 * Handles clicks for the resident screen's dialogs and tag menu, with action choosing the
 * behaviour. Actions 0 and 1 close the dialog and request permissions. btn1 asks for camera plus
 * image reading; btn2 asks for image reading only. Action 1 first calls ensureDataLoaded with
 * "photo". Action 2 closes the dialog and finishes the activity. Any other action reads a tag menu
 * entry from the clicked view's JSON tag.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResidenterActionListener implements View.OnClickListener {
    public final ActivityResidenter activity;
    public final int action;

    public ResidenterActionListener(ActivityResidenter act, int type) {
        action = type;
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                AppUtils.dismissTopDialog();
                int id = view.getId();
                final ActivityResidenter actBtn1 = activity;
                // The code passed with each request differs per button and per action: 4 and 7
                // here, 2 and 1 in action 1.
                if (id != R.id.btn1) {
                    if (id == R.id.btn2) {
                        // From API 33, images are read under READ_MEDIA_IMAGES rather than
                        // READ_EXTERNAL_STORAGE, so each request picks one by SDK level.
                        if (Build.VERSION.SDK_INT >= 33) {
                            AppUtils.requestPermissions(actBtn1.currentActivity, new String[]{"android.permission.READ_MEDIA_IMAGES"}, 7);
                        } else {
                            AppUtils.requestPermissions(actBtn1.currentActivity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 7);
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= 33) {
                    AppUtils.requestPermissions(actBtn1.currentActivity, new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"}, 4);
                } else {
                    AppUtils.requestPermissions(actBtn1.currentActivity, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, 4);
                }
                break;
            case 1:
                AppUtils.dismissTopDialog();
                final ActivityResidenter act = activity;
                AppUtils.ensureDataLoaded(act.currentActivity, "photo");
                int id2 = view.getId();
                if (id2 != R.id.btn1) {
                    if (id2 == R.id.btn2) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            AppUtils.requestPermissions(act.currentActivity,
                                    new String[]{"android.permission.READ_MEDIA_IMAGES"}, 1);
                        } else {
                            AppUtils.requestPermissions(act.currentActivity,
                                    new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= 33) {
                    AppUtils.requestPermissions(act.currentActivity,
                            new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"}, 2);
                } else {
                    AppUtils.requestPermissions(act.currentActivity,
                            new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, 2);
                }
                break;
            case 2:
                AppUtils.dismissTopDialog();
                activity.finish();
                break;
            default:
                final ActivityResidenter act2 = activity;
                try {
                    // The view tag must be a JSONObject. An entry with "sub" opens a submenu: it
                    // is repositioned by its "ndx", and the menu stays open.
                    act2.extraInfo = (JSONObject) view.getTag();
                    if (act2.extraInfo.has("sub")) {
                        int ndx = act2.extraInfo.getInt("ndx");
                        act2.tagMenu.updateSubMenuMargins(ndx);
                    } else {
                        // A leaf entry closes the menu and takes its "t" value as the selected
                        // tag.
                        act2.tagMenu.dismiss();
                        act2.selectedTag = act2.extraInfo.getString("t");
                        // With "x", a delete confirmation is shown, passing 1 and the activity as
                        // its handler. Without "x", the tag's fields are loaded at once.
                        if (act2.extraInfo.has("x")) {
                            Context ctx1 = act2.rootActivity;
                            Resources res = act2.getResources();
                            Object[] fmt = new Object[]{act2.selectedTag};
                            String message = res.getString(R.string.alert_tag_remove, fmt);
                            int title = R.string.alert_delete_title;
                            AppUtils.showDualButtonMixed(ctx1, title, message,
                                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 1, activity);
                        } else {
                            ActivityResidenter.loadTagFields(act2, act2.selectedTag);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
