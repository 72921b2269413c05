/*
 * Handles two results for the inspection edit screen: the result of a launched activity that
 * returns a clock-in time and position, and the JSON reply to a save request. A returned clock-in
 * adds one view to the activity's clock grid, reveals the map button and appends a {timer, lat,
 * lng} object to the activity's clockRecords array, so the grid and the array grow together. A
 * save reply with ret of 0 or less copies any returned id into submitData, publishes submitData to
 * AppUtils.settingsJson and closes the screen with RESULT_OK. A ret above 0 shows an error dialog
 * and leaves the screen open.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import com.dradevex.cims.ActivityInspectEdit;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class InspectResultHandler implements ActivityResultCallback, JsonCallback4 {
    public final ActivityInspectEdit activity;

    public InspectResultHandler(ActivityInspectEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object obj) {
        // The callback is raw-typed, so the object is cast to ActivityResult; any other type fails
        // here with a ClassCastException.
        final ActivityResult result = (ActivityResult) obj;// 获取返回结果
        final ActivityInspectEdit edit = this.activity;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();// 获取返回的 Intent
            try {
                // Missing extras read as 0. timer is in seconds: it is multiplied by 1000 only for
                // display and stored unchanged in the record.
                long timestamp = intent.getLongExtra("timer", 0);// 获取 timestamp、latitude 和 longitude
                double longitude = intent.getDoubleExtra("lng", 0.0);
                double latitude = intent.getDoubleExtra("lat", 0.0);
                View clockView = edit.inflater.inflate(R.layout.item_clock, null);// 创建并添加时钟视图
                TextView textView = clockView.findViewById(R.id.timer);
                textView.setText(AppUtils.formatDateTime(timestamp * 1000));
                edit.clockGrid.addView(clockView);
                View showMapButton = edit.findViewById(R.id.btnMap);// 显示查看地图按钮
                // Clicks on the map button go to the activity itself.
                showMapButton.setOnClickListener(edit);
                showMapButton.setVisibility(View.VISIBLE);
                JSONObject clockObject = new JSONObject();// 将时钟信息添加到 JSONArray 中
                clockObject.put("timer", timestamp);
                clockObject.put("lat", latitude);
                clockObject.put("lng", longitude);
                edit.clockRecords.put(clockObject);
            } catch (JSONException e) {// 处理 JSON 错误
                Log.e(edit.getLocalClassName(), e.toString());
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        ActivityInspectEdit edit = this.activity;
        if (response != null) {// 如果返回结果不为空
            try {
                int result = response.getInt("ret");// 获取返回码
                // A positive ret is an error code, passed to the dialog together with the whole
                // response.
                if (result > 0) {
                    AppUtils.showErrorDialog(edit.rootActivity, result, response, null);
                } else {
                    AppUtils.showToastRes(edit.rootActivity, R.string.success);// 保存成功
                    if (response.has("id"))// 更新本地 ID
                        edit.submitData.put("id", response.getInt("id"));
                    AppUtils.settingsJson = edit.submitData;// 设置设置 JSON
                    edit.setResult(Activity.RESULT_OK, edit.intent);// 返回结果给 Activity
                    edit.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(edit.rootActivity, R.string.jsonError);
            }
        } else {
            AppUtils.showToastRes(edit.rootActivity, R.string.error);
        }
    }
}
