/*
 * Serves the inspect screen in two roles: it configures the screen's menu layout, and it receives
 * the JSON list response. On a good response it copies the total and the appended rows into the
 * activity and refreshes the count text. All state lives on the ActivityInspect instance, which
 * the callback only reads and updates.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import com.dradevex.cims.ActivityInspect;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 检查回调
public final class InspectCallback implements LayoutCallback, JsonCallback4
{
    public final ActivityInspect activity;

    public InspectCallback(ActivityInspect activity)
    {
        this.activity = activity;
    }

    @Override
    public void setupMenu(LinearLayout menuLayout)
    {
    	final ActivityInspect activity = this.activity;
        if(activity.canManage)
            menuLayout.findViewById(R.id.menuEdit).setOnClickListener(activity);
        else // 没有编辑权限时禁用编辑菜单
            menuLayout.findViewById(R.id.menuEdit).setEnabled(false);
    }
    
    @Override
    public void onAttach(LinearLayout menuLayout)
    {
    	final ActivityInspect activity = this.activity;
        if(activity.selectedRow.has("name"))
        {
            try
            {
                activity.selectedRow.getString("name");
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(JSONObject response)
    {
    	final ActivityInspect activity = this.activity;
    	// The loading view is hidden and firstLoad is set before any checks, so both happen on
    	// error and on success alike.
    	activity.loadingView.setVisibility(View.GONE);
        activity.firstLoad = true;
        // A missing response, or a screen whose currentActivity is null, only yields an error
        // toast.
        if(response == null || activity.currentActivity == null)
            AppUtils.showToastRes(activity.rootActivity, R.string.error);
        else
        {
            try
            {
                int errorCode = response.getInt("ret");
                // A positive ret is an error code; zero or negative counts as success.
                if(errorCode > 0) // 接口返回错误
                {
                    AppUtils.showErrorDialog(activity.rootActivity, errorCode, response, null);
                }
                else
                {
                    activity.totalCount = response.getInt("total");
                    if(response.has("rows"))
                    {
                        JSONArray rows = response.getJSONArray("rows");
                        // appendRows receives the server total and returns the new loaded count.
                        // When rows is absent, loadedCount keeps its old value while totalCount is
                        // still updated.
                        activity.loadedCount = activity.listController.appendRows(rows, activity.totalCount);
                    }
                    ActivityInspect.updateCountText(activity);
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
