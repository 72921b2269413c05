/*
 * Feeds three kinds of callback result back into one ActivityInspectEdit, reading and changing its
 * fields directly. onResult files a JSON item into one of four image lists, chosen by the
 * activity's pendingImageType, and redraws that list. onComplete reruns the unit search with the
 * building field's text. onResponse reads a ret code and either shows an error or finishes the
 * activity with RESULT_OK and a del extra.
 */
package app.ui2;

import android.app.Activity;

import com.dradevex.cims.ActivityInspectEdit;
import com.dradevex.cims.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class InspectEditHandler implements JsonCallback4, Callback, JsonCallback3 {
    public final ActivityInspectEdit activity;

    public InspectEditHandler(ActivityInspectEdit activityInspectEdit) {
        this.activity = activityInspectEdit;
    }

    @Override
    public void onResult(JSONObject jSONObject) {
        // c turns pendingImageType into a branch code: "image" 0, "image2" 1, "sign" 2, "sign2" 3,
        // anything else -1. The codes are not list indexes: "image2" (c 1) fills list 2 and "sign"
        // (c 2) fills list 1.
        int c;
        ActivityInspectEdit activityInspectEdit = this.activity;
        if (jSONObject.has("item")) {
            try {
                JSONObject jSONObject2 = jSONObject.getJSONObject("item");
                String str = activityInspectEdit.pendingImageType;
                // A null pendingImageType makes this string switch throw NullPointerException,
                // which the JSONException handler below does not catch.
                switch (str) {
                    case "image2":
                        c = 1;
                        break;
                    case "sign":
                        c = 2;
                        break;
                    case "image":
                        c = 0;
                        break;
                    case "sign2":
                        c = 3;
                        break;
                    default:
                        c = -1;
                        break;
                }
                // c 0 ("image") falls through to the code after this block, which appends to list
                // 0 without clearing it and passes imageLimit.
                if (c != 0) {
                    // For c 1 ("image2"), the code after this block appends to list 2 without
                    // clearing it and passes image2Limit.
                    if (c != 1) {
                        // For c 2 ("sign"), list 1 is cleared before the add, so it keeps only the
                        // newest item; the redraw passes limit 1, with imageButton in the fourth
                        // argument and null in the fifth.
                        if (c != 2) {
                            // Like "sign", "sign2" clears list 3 first, so it holds just this
                            // item, and redraws with limit 1 and no buttons.
                            if (c == 3) {
                                ((ArrayList) activityInspectEdit.imageLists.get(3)).clear();
                                ((ArrayList) activityInspectEdit.imageLists.get(3)).add(jSONObject2);
                                ActivityInspectEdit activityInspectEdit2 = this.activity;
                                activityInspectEdit2.showImages(3, activityInspectEdit2.sign2Label, activityInspectEdit2.sign2Grid, null, null, 1);
                                return;
                            }
                            // An unknown type (c -1) changes nothing.
                            return;
                        }
                        ((ArrayList) activityInspectEdit.imageLists.get(1)).clear();
                        ((ArrayList) activityInspectEdit.imageLists.get(1)).add(jSONObject2);
                        ActivityInspectEdit activityInspectEdit3 = this.activity;
                        activityInspectEdit3.showImages(1, activityInspectEdit3.signLabel, activityInspectEdit3.signGrid, activityInspectEdit3.imageButton, null, 1);
                        return;
                    }
                    ((ArrayList) activityInspectEdit.imageLists.get(2)).add(jSONObject2);
                    ActivityInspectEdit activityInspectEdit4 = this.activity;
                    activityInspectEdit4.showImages(2, activityInspectEdit4.image2Label, activityInspectEdit4.image2Grid, null, activityInspectEdit4.image2Button, activityInspectEdit.image2Limit);
                    return;
                }
                ((ArrayList) activityInspectEdit.imageLists.get(0)).add(jSONObject2);
                ActivityInspectEdit activityInspectEdit5 = this.activity;
                activityInspectEdit5.showImages(0, activityInspectEdit5.imageLabel, activityInspectEdit5.imageGrid, null, activityInspectEdit5.imageButton, activityInspectEdit5.imageLimit);
            } catch (JSONException e) {
                // Only getJSONObject can throw here, and it does so before any add, so a malformed
                // item leaves every list unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onComplete() {
        ActivityInspectEdit activityInspectEdit = this.activity;
        // searchUnits runs with whatever the building field holds when this callback fires.
        String obj = activityInspectEdit.buildingEdit.getText().toString();
        activityInspectEdit.unitSpinner.getText().toString();
        activityInspectEdit.searchUnits(obj);
    }

    @Override
    public void onResponse(JSONObject jSONObject) {
        ActivityInspectEdit activityInspectEdit = this.activity;
        if (jSONObject != null) {
            try {
                // Any ret above 0 goes to showErrorDialog with the whole reply; 0 or a negative
                // ret counts as success. A missing or non-numeric ret throws JSONException, which
                // is only printed, so the user sees nothing.
                int i = jSONObject.getInt("ret");
                if (i > 0) {
                    AppUtils.showErrorDialog(activityInspectEdit.rootActivity, i, jSONObject, null);
                } else {
                    AppUtils.dismissTopDialog();
                    // The extra is set before setResult, so the caller receives del=true along
                    // with RESULT_OK.
                    activityInspectEdit.intent.putExtra("del", true);
                    activityInspectEdit.setResult(Activity.RESULT_OK, activityInspectEdit.intent);
                    activityInspectEdit.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToastRes(activityInspectEdit.rootActivity, R.string.error);
        }
    }
}
