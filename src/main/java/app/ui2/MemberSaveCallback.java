/*
 * Handles the server reply that opens the tag editor on a member screen, and later the editor's
 * result. Both methods reach the ActivityMember through listener.holder, which must be a
 * SortCallback whose owner is that activity. onResponse opens a TagEditDialog and hands it a fresh
 * MemberSaveCallback on the same listener, so the editor's result comes back through onResult.
 * onResult then appends lastTag to the tag list and redraws the tags.
 */
package app.ui2;

import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MemberSaveCallback implements JsonResponseCallback, JsonResultCallback {
    public final ClickListener listener;

    public MemberSaveCallback(ClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public final void onResult(final JSONObject res) {
        final SortCallback callback = (SortCallback) this.listener.holder;
        ((ActivityMember) callback.owner).tags.add(((ActivityMember) callback.owner).lastTag);
        ((ActivityMember) callback.owner).renderTags();
    }

    @Override
    public final void onResponse(final JSONObject res) {
        final SortCallback callback = (SortCallback) this.listener.holder;
        if (res != null) {
            try {
                final int ret = res.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(((ActivityMember) callback.owner).rootActivity, ret, res, null);
                } else {
                    // Missing optional keys fall back to 0, an empty string and an empty array.
                    // fields is required, and if it is absent the code ends in the catch without
                    // opening a dialog.
                    final int memberMax = res.has("memberMax") ? res.getInt("memberMax") : 0;
                    final String readme = res.has("readme") ? res.getString("readme") : "";
                    final JSONArray members = res.has("member") ? res.getJSONArray("member") : new JSONArray();
                    new TagEditDialog(callback.owner, true, 1, ((ActivityMember) callback.owner).lastTag, res.getJSONArray("fields"), new JSONObject(), ((ActivityMember) callback.owner).familyId, ((ActivityMember) callback.owner).familyName, members, memberMax, new JSONArray(), readme, new MemberSaveCallback(this.listener));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToastRes(((ActivityMember) callback.owner).rootActivity, R.string.error);
        }
    }
}
