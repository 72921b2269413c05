/*
 * Handles ActivityMeshor's JSON replies in two modes. Mode 0 builds a DialogClickListener from the
 * reply's user object and mesh array. Any other mode rebuilds the mesh layout: it empties the
 * activity's two member maps and every layout in viewsById, and reloads the maps from mesher and
 * users. It then places one name view per meshor entry into the layout for that entry's id. In
 * both modes a positive ret shows a server error dialog, and a missing reply or key shows a toast.
 */
package app.ui2;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevex.cims.ActivityMeshor;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MeshorCallback implements JsonCallback4
{
    public final int mode;
    public final ActivityMeshor meshor;

    public MeshorCallback(ActivityMeshor meshor, int mode)
    {
        this.mode = mode;
        this.meshor = meshor;
    }

    @Override
    public final void onResponse(JSONObject object) {
        final ActivityMeshor activity = meshor;
        switch (mode) {
        case 0:
            if (object != null) {
                try {
                    int ret = object.getInt("ret");
                    if (ret > 0) {
                        AppUtils.showErrorDialog(activity.rootActivity, ret, object, null);
                    } else {
                        // The listener is created and not kept here; its constructor receives the
                        // root activity with the user and mesh data.
                        new DialogClickListener(
                                activity.rootActivity,
                                object.getJSONObject("user"),
                                object.getJSONArray("mesh")
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                }
            } else {
                AppUtils.showToastRes(activity.rootActivity, R.string.error);
            }
            break;
        default:
            if (object != null) {
                try {
                    int ret = object.getInt("ret");
                    if (ret > 0) {
                        AppUtils.showErrorDialog(activity.rootActivity, ret, object, null);
                    } else {
                        // Maps and layouts are cleared before parsing, so a reply that fails
                        // partway leaves the grid emptied or partly rebuilt.
                        activity.itemsById.clear();
                        activity.backupItemsById.clear();
                        for (Object layout : activity.viewsById.values()) {
                            ((LinearLayout) layout).removeAllViews();
                        }
                        // Members from mesher fill itemsById, keyed by id; a repeated id keeps the
                        // last entry.
                        if (object.has("mesher")) {
                            JSONArray mesherJson = object.getJSONArray("mesher");
                            int mesherLen = mesherJson.length();
                            for (int i = 0; i < mesherLen; i++) {
                                JSONObject itemJson = mesherJson.getJSONObject(i);
                                Member itemMember = new Member();
                                itemMember.memberId = itemJson.getInt("id");
                                itemMember.memberName = itemJson.getString("name");
                                itemMember.memberPhone = itemJson.getString("phone");
                                activity.itemsById.put(itemMember.memberId, itemMember);
                            }
                        }
                        // Users fill backupItemsById the same way; both maps must be loaded before
                        // the meshor loop looks users up.
                        if (object.has("users")) {
                            JSONArray usersJson = object.getJSONArray("users");
                            int usersLen = usersJson.length();
                            for (int i = 0; i < usersLen; i++) {
                                JSONObject userJson = usersJson.getJSONObject(i);
                                Member userMember = new Member();
                                userMember.memberId = userJson.getInt("id");
                                userMember.memberName = userJson.getString("name");
                                userMember.memberPhone = userJson.getString("phone");
                                activity.backupItemsById.put(userMember.memberId, userMember);
                            }
                        }
                        // Each meshor entry links a layout id to a user id. The user is looked up
                        // in itemsById first and in backupItemsById only when absent there. An
                        // entry whose user is in neither map, or whose layout is missing, adds
                        // nothing. For example, id 5 with uid 12 found only in users adds that
                        // user's name to layout 5.
                        if (object.has("meshor")) {
                            JSONArray meshorJson = object.getJSONArray("meshor");
                            int meshorLen = meshorJson.length();
                            for (int i = 0; i < meshorLen; i++) {
                                JSONObject itemJson = meshorJson.getJSONObject(i);
                                int meshorId = itemJson.getInt("id");
                                int userId = itemJson.getInt("uid");
                                if (activity.itemsById.containsKey(userId)) {
                                    Member itemMember = (Member) activity.itemsById.get(userId);
                                    LinearLayout layout = (LinearLayout) activity.viewsById.get(meshorId);
                                    if (layout != null) {
                                        // Inflating with a null parent ignores the layout
                                        // parameters of the item's root; the view gets default
                                        // ones from addView.
                                        TextView itemView = (TextView) activity.inflater.inflate(R.layout.list_item_mesh, null);
                                        itemView.setText(itemMember.memberName);
                                        itemView.setId(R.id.name);
                                        // Each name view carries its user id as tag and the id
                                        // R.id.name, with the activity as click listener; long
                                        // clicks are wired only when canAdd is true.
                                        itemView.setTag(userId);
                                        layout.addView(itemView);
                                        itemView.setOnClickListener(activity);
                                        if (activity.canAdd)
                                            itemView.setOnLongClickListener(activity);
                                    }
                                } else if (activity.backupItemsById.containsKey(userId)) {
                                    // A user present in both maps is always shown with the
                                    // itemsById entry, never the backup one.
                                    Member itemMember = (Member) activity.backupItemsById.get(userId);
                                    LinearLayout layout = (LinearLayout) activity.viewsById.get(meshorId);
                                    if (layout != null) {
                                        TextView itemView = (TextView) activity.inflater.inflate(R.layout.list_item_mesh, null);
                                        itemView.setText(itemMember.memberName);
                                        itemView.setId(R.id.name);
                                        itemView.setTag(userId);
                                        layout.addView(itemView);
                                        itemView.setOnClickListener(activity);
                                        if (activity.canAdd)
                                            itemView.setOnLongClickListener(activity);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                }
            } else {
                AppUtils.showToastRes(activity.rootActivity, R.string.error);
            }
            break;
        }
    }
}
