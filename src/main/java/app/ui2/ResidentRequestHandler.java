/*
 * Handles server replies for tag actions on an ActivityResidenter screen, with kind deciding what
 * a reply means for the tag named by item. onResult adds item to the activity's tags and redraws
 * them. In onResponse, kind 1 removes the tag after success. Kind 2 opens a TagEditDialog for
 * adding it and passes a new kind-0 handler, whose onResult adds the tag. Other kinds open the
 * dialog for a tag already held. In each branch a null reply shows the error toast and a positive
 * "ret" shows the server's error dialog.
 */
package app.ui2;


import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResidentRequestHandler implements JsonCallback2, JsonCallback4 {
    public final ActivityResidenter activity;
    public final String item;
    public final int kind;

    public ResidentRequestHandler(ActivityResidenter activity, String item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }


    @Override
    public void onResult(JSONObject response) {
        // The reply is not inspected; item is added and the tags are redrawn.
        this.activity.tags.add(this.item);
        this.activity.refreshTags();
        return;
    }


    @Override
    public void onResponse(JSONObject response) {
        ActivityResidenter residenterActivity = this.activity;
        switch (this.kind) {
            case 1: {
                String item = this.item;
                int unused = ActivityResidenter.DEFAULT_ID;
                residenterActivity.getClass();
                if (response != null) {
                    try {
                        // A reply without a numeric "ret" throws; the exception is caught and
                        // printed, and the user sees nothing.
                        int responseCode = response.getInt("ret");
                        // Zero or negative counts as success: ret 0 removes the tag, while ret 3
                        // shows the error dialog instead.
                        if (responseCode > 0) {
                            AppUtils.showErrorDialog(residenterActivity.rootActivity, responseCode, response, null);
                        } else {
                            residenterActivity.tags.remove(item);
                            residenterActivity.refreshTags();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(residenterActivity.rootActivity, R.string.error);
                }
                break;
            }
            case 2: {
                String item = this.item;
                int unused = ActivityResidenter.DEFAULT_ID;
                residenterActivity.getClass();
                if (response != null) {
                    try {
                        int responseCode = response.getInt("ret");
                        if (responseCode > 0) {
                            AppUtils.showErrorDialog(residenterActivity.rootActivity, responseCode, response, null);
                        } else {
                            // Missing optional keys fall back to 0, "" and empty arrays. "fields"
                            // is required, and its absence throws before any dialog opens.
                            int familyId = 0;
                            int memberMax = 0;
                            String remark = "";
                            JSONArray memberNames = new JSONArray();
                            if (response.has("family")) {
                                familyId = response.getInt("family");
                            }
                            if (response.has("memberMax")) {
                                memberMax = response.getInt("memberMax");
                            }
                            if (response.has("readme")) {
                                remark = response.getString("readme");
                            }
                            if (response.has("member")) {
                                memberNames = response.getJSONArray("member");
                            }
                            // The add dialog starts from an empty data object and an empty
                            // member-id array and takes the resident name from nameText. The edit
                            // branch instead passes the server's data, member ids and null for the
                            // name.
                            new TagEditDialog(residenterActivity.rootActivity, true, familyId, item, response.getJSONArray("fields"), new JSONObject(), residenterActivity.residentId, residenterActivity.nameText.getText().toString(), memberNames, memberMax, new JSONArray(), remark, new ResidentRequestHandler(residenterActivity, item, 0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(residenterActivity.rootActivity, R.string.error);
                }
                break;
            }
            default: {
                String item = this.item;
                int unused = ActivityResidenter.DEFAULT_ID;
                residenterActivity.getClass();
                if (response != null) {
                    try {
                        int responseCode = response.getInt("ret");
                        if (responseCode > 0) {
                            AppUtils.showErrorDialog(residenterActivity.rootActivity, responseCode, response, null);
                        } else if (response.has("data")) {
                            int familyId = 0;
                            int memberMax = 0;
                            String remark = "";
                            JSONArray memberNames = new JSONArray();
                            JSONArray memberIds = new JSONArray();
                            if (response.has("family")) {
                                familyId = response.getInt("family");
                            }
                            if (response.has("memberMax")) {
                                memberMax = response.getInt("memberMax");
                            }
                            if (response.has("readme")) {
                                remark = response.getString("readme");
                            }
                            if (response.has("member")) {
                                memberNames = response.getJSONArray("member");
                            }
                            if (response.has("members")) {
                                memberIds = response.getJSONArray("members");
                            }
                            JSONArray fields = response.getJSONArray("fields");
                            // An empty fields array shows a toast message in place of the dialog.
                            if (fields.length() > 0) {
                                new TagEditDialog(residenterActivity.rootActivity, false, familyId, item, fields, response.getJSONObject("data"), residenterActivity.residentId, null, memberNames, memberMax, memberIds, remark, values -> {
                                    // Editing a tag the resident has already changes none of the tags shown.
                                });
                            } else {
                                AppUtils.showToastMessage(residenterActivity.rootActivity, "\u8fd9\u4e2a\u6807\u7b7e\u6ca1\u6709\u81ea\u5b9a\u4fe1\u606f");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(residenterActivity.rootActivity, R.string.error);
                }
            }
        }
    }
}
