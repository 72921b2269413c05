/*
 * Handles taps in the analysis history list and the server replies they trigger. onClick takes the
 * row's AnalyseItem from the tapped view's tag. A tap on the delete button sends a delete request
 * and makes this object the reply handler; a tap anywhere else runs the analysis again and hands
 * the reply to an AnalyseResultHandler. The item being deleted is kept in pendingItem so that
 * onResponse can find its row and remove it. Any mode other than 5 does nothing.
 */
package app.ui2;

import android.view.Gravity;
import android.view.View;

import com.dradevex.cims.ActivityAnalyse;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click listener of a list's rows; mode picks the owner. Mode 5, the analysis history list: a
 * row closes the history drawer and analyses its date again; a row's delete button asks the
 * server to delete that saved analysis and, once it answers, drops the row.
 */
public final class ClickDispatcher implements View.OnClickListener, JsonCallback4 {
    public final int mode;
    public final Object owner;
    /**
     * Set just before each delete request and read in onResponse, so a reply always removes
     * whichever item was set last.
     */
    public AnalyseItem pendingItem;

    public ClickDispatcher(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 5: {
                ActivityAnalyse a = ((AnalyseAdapter) owner).activity;
                AnalyseItem item = (AnalyseItem) v.getTag();
                // A view with no AnalyseItem in its tag is ignored, so nothing is sent.
                if (item == null) return;
                JSONObject jo = new JSONObject();
                try {
                    if (v.getId() == R.id.btnDelete) {
                        pendingItem = item;
                        jo.put("a", "delete");
                        // The server is given the item's type value as the id of the saved
                        // analysis.
                        jo.put("id", item.type);
                        AppUtils.showProgress(a);
                        new JsonRequestTask("analyse.gsp", jo.toString(), this).execute();
                    } else {
                        // The date goes back into the input so the screen shows which date is
                        // being analysed; the reply is handled by AnalyseResultHandler, not by
                        // this listener.
                        a.drawer.closeDrawer(Gravity.END);
                        a.dateInput.setText(item.title);
                        jo.put("a", "analyse");
                        jo.put("date", item.title);
                        AppUtils.showProgress(a);
                        new JsonRequestTask("analyse.gsp", jo.toString(), new AnalyseResultHandler(a, 0)).execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onResponse(JSONObject json) {
        switch (mode) {
            case 5: {
                AnalyseAdapter adapter = (AnalyseAdapter) owner;
                ActivityAnalyse a = adapter.activity;
                if (json == null) {
                    AppUtils.showToastRes(a.rootActivity, R.string.error);
                    return;
                }
                try {
                    int ret = json.getInt("ret");
                    // A positive ret is a server error code; zero or a negative value counts as
                    // success.
                    if (ret > 0) {
                        AppUtils.showErrorDialog(a.rootActivity, ret, json, null);
                    } else {
                        // The item is looked up again when the reply arrives because positions may
                        // have shifted since the tap; if it is no longer in the list, nothing is
                        // removed.
                        int index = a.historyItems.indexOf(pendingItem);
                        if (index >= 0) {
                            a.historyItems.remove(index);
                            adapter.notifyItemRemoved(index);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(a.rootActivity, R.string.jsonError);
                }
                break;
            }
            default:
                break;
        }
    }
}
