/*
 * Handles the JSON replies for the building screen, choosing its action from the kind code given
 * at construction. Every branch treats a null reply as a generic error toast, a positive "ret" as
 * a server error dialog, and a JSON parse failure as a toast; only a "ret" of zero or below counts
 * as success. Kind 0 removes the selected node from the building tree, kind 1 rebuilds the whole
 * tree from "rows", and any other kind opens a unit dialog. Both tree branches clear and
 * re-flatten the visible list before notifying the adapter.
 */
package app.ui2;

import com.dradevex.cims.ActivityBuilding;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request, and the activity is read only when the reply arrives, so the
 * screen's adapter and selection must still be current then.
 */
public final class BuildingResponseHandler implements JsonCallback {
    public final int kind;
    public final ActivityBuilding activity;

    /**
     * The second argument sets kind: 0 deletes, 1 loads, and any other value looks up units, as
     * the switch below decides.
     */
    public BuildingResponseHandler(ActivityBuilding building, int i) {
        kind = i;
        activity = building;
    }

    @Override
    public void onResponse(JSONObject json) {
        ActivityBuilding activity = this.activity;
        switch (kind) {
            case 0:
                int i = ActivityBuilding.DEFAULT_INT;

                activity.getClass();
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        // "ret" is required; a reply without it throws JSONException and ends in
                        // the jsonError toast.
                        if (ret > 0)
                            AppUtils.showErrorDialog(activity.rootActivity, ret, json, null);
                        else {
                            AppUtils.showToastRes(activity.rootActivity, R.string.success);
                            // Marks the screen as changed after a successful delete.
                            activity.dirty = true;
                            TreeAdapter treeAdapter = activity.buildingAdapter;
                            FamilyNode familyNode = activity.selectedItem;
                            // Removes the selected node from the adapter's root list. The visible
                            // list is a separate flattened list, so it must be cleared and rebuilt
                            // next, or the deleted row stays on screen.
                            TreeAdapter.removeNode(treeAdapter.rootItems, familyNode);
                            treeAdapter.visibleItems.clear();
                            treeAdapter.flatten(treeAdapter.rootItems);
                            treeAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                    }
                } else
                    AppUtils.showToastRes(activity.rootActivity, R.string.error);
                break;
            case 1:
                i = ActivityBuilding.DEFAULT_INT;

                activity.getClass();
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        if (ret > 0)
                            AppUtils.showErrorDialog(activity.rootActivity, ret, json, null);
                        else {
                            JSONArray rows = json.getJSONArray("rows");
                            TreeAdapter treeAdapter = activity.buildingAdapter;
                            // Replaces the adapter's root list with a new tree built from the rows
                            // array, so the old tree is dropped rather than merged.
                            treeAdapter.rootItems = TreeAdapter.buildTree(rows, 0, null, null);
                            treeAdapter.visibleItems.clear();
                            treeAdapter.flatten(treeAdapter.rootItems);
                            treeAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                    }
                } else
                    AppUtils.showToastRes(activity.rootActivity, R.string.error);
                break;
            default:
                i = ActivityBuilding.DEFAULT_INT;

                activity.getClass();
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        if (ret > 0)
                            AppUtils.showErrorDialog(activity.rootActivity, ret, json, null);
                        else {
                            // The unit dialog gets the currently selected node and the "unit"
                            // array; a missing "unit" key throws and shows the jsonError toast
                            // instead.
                            JSONArray unit = json.getJSONArray("unit");
                            new UnitDialog(activity, activity.selectedItem, unit);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                    }
                } else
                    AppUtils.showToastRes(activity.rootActivity, R.string.error);
                break;
        }
    }
}
