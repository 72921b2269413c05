/*
 * Handles the server reply to one of three requests, chosen by the kind each constructor fixes:
 * adding a building node, changing the selected building node, or a tag request that then opens a
 * TagEditDialog. The constructors take their arguments in different orders but store them in the
 * same label, position and payload fields. In every kind a null reply shows the generic error
 * toast and a positive "ret" opens the error dialog. On a JSON error, kinds 0 and 1 also show a
 * toast, while kind 2 only prints the stack trace.
 */
package app.ui2;


import com.dradevex.cims.ActivityBuilding;
import com.dradevex.cims.ActivityTag;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler2 implements JsonCallback4 {

    /**
     * 0 adds a node, 1 edits the selected node and 2 opens the tag editor. The value is fixed by
     * whichever constructor was used.
     */
    public final int kind;
    public final BaseActivity activity;
    /**
     * Holds the node name for kinds 0 and 1, and the cell value for kind 2.
     */
    public final String label;
    /**
     * Holds the node level for kinds 0 and 1, and the column index for kind 2.
     */
    public final int position;
    /**
     * Kind 0 keeps the new node's JSON, kind 1 the node's replacement data, and kind 2 the row
     * data handed on to the tag dialog's reply handler.
     */
    public final JSONObject payload;

    public ResponseHandler2(ActivityBuilding building, JSONObject newNode, String name, int level) {
        kind = 0;
        activity = building;
        payload = newNode;
        label = name;
        position = level;
    }

    public ResponseHandler2(ActivityBuilding activityBuilding, String name, int level, JSONObject DO) {
        kind = 1;
        activity = activityBuilding;
        label = name;
        position = level;
        payload = DO;
    }

    public ResponseHandler2(ActivityTag tag, int colIndex, String value, JSONObject data) {
        kind = 2;
        activity = tag;
        position = colIndex;
        label = value;
        payload = data;
    }

    @Override
    public final void onResponse(JSONObject response) {
        JSONObject data=this.payload; BaseActivity activity=this.activity; switch (kind) {
            case 0:
                JSONObject newNode=this.payload;{
                String name=this.label;
                int level=this.position;
                int i=ActivityBuilding.DEFAULT_INT;
                ActivityBuilding building=(ActivityBuilding) activity;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        // A ret of 0 or below is success. For example, ret 2 leaves the tree
                        // unchanged.
                        if (ret > 0) {
                            AppUtils.showErrorDialog(building.rootActivity, ret, response, null);
                        } else {
                            AppUtils.showToastRes(building.rootActivity, R.string.success);
                            // The success toast and the dirty flag come before "id" is read. A
                            // reply without "id" therefore still marks the activity dirty, then
                            // shows the JSON error and adds no node.
                            building.dirty = true;
                            int id = response.getInt("id");
                            // The server's id and an empty "m" array are written into the node
                            // JSON before the node joins the tree under selectedItem.
                            newNode.put("id", id);
                            newNode.put("m", new JSONArray());
                            building.buildingAdapter.addNode(building.selectedItem, id, name, level, newNode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(building.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(building.rootActivity, R.string.error);
                }
                break;
            }case 1:{
                String name=this.label;
                int level=this.position;
                int i=ActivityBuilding.DEFAULT_INT;
                ActivityBuilding building=(ActivityBuilding) activity;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(building.rootActivity, ret, response, null);
                        } else {
                            AppUtils.showToastRes(building.rootActivity, R.string.success);
                            building.dirty = true;
                            // The node that changes is whatever selectedItem is when the reply
                            // arrives, and it is updated in place.
                            FamilyNode selectedItem=building.selectedItem;
                            selectedItem.name=name;
                            selectedItem.level=level;
                            selectedItem.data=data;
                            // The whole adapter is refreshed, not a single position.
                            building.buildingAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(building.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(building.rootActivity, R.string.error);
                }
                break;
            }case 2:
                int colIndex=this.position;
                String value=this.label;{
                int i=ActivityTag.DEFAULT_INT;
                ActivityTag tag=(ActivityTag) activity;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            // Kind 2 shows its error dialog and toast on the tag activity itself
                            // rather than on a rootActivity.
                            AppUtils.showErrorDialog(tag, ret, response, null);
                        } else {
                            // Fresh empty JSONObject and JSONArray values go in alongside the
                            // tag's stored settings, colIndex and value. The dialog's own replies
                            // go to RequestReplyHandler code 7 together with the row data.
                            new TagEditDialog(tag, true, tag.familyId, tag.tagKey, tag.fields, new JSONObject(), colIndex, value, tag.members, tag.memberMax, new JSONArray(), tag.readme,new RequestReplyHandler(tag,7, data));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(tag, R.string.error);
                }
                break;
            }}
    }
}
