/*
 * Handles the results that come back to ActivityMember. As an ActivityResultCallback it reacts to
 * a returned child screen: with RESULT_OK it fills in familyId from the settings when that is
 * still 0 and reloads the members; a cancelled screen closes the host when no family is known. As
 * a JsonCallback4 it handles server replies, picking the handling by the requestType fixed at
 * construction. Every reply follows the same pattern: a null reply gives an error toast, and a
 * positive "ret" shows an error dialog with that code. Otherwise a type-specific success step
 * runs: removing the selected row, reloading, finishing, rendering the loaded list, patching the
 * selected row, or binding extended data. JSON failures are reported in resultText or a toast.
 */
package app.ui2;

import android.app.Activity;

import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.R;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MemberResultCallback implements ActivityResultCallback, JsonCallback4 {
    public final ActivityMember activity;
    /**
     * Fixed per instance, so each request needs its own callback. 6 loads the member list, 7
     * updates the household details, 1 to 4 act on one row, and any other value reads "extend".
     */
    public final int requestType;
    public MemberResultCallback(ActivityMember activity, int reqType) {
        requestType = reqType;
        this.activity=activity;
    }
    @Override
    public void onActivityResult(Object returnObject) {
        ActivityResult result=(ActivityResult) returnObject;
        int NO_SELECTION = ActivityMember.NO_SELECTION;
        ActivityMember host=activity;
        if(result.getResultCode() == Activity.RESULT_OK) {
            // familyId 0 means no family is known yet, so "fid" is read from
            // AppUtils.settingsJson. If "fid" is absent it stays 0, but loadMembers is still
            // called.
            if(host.familyId==0) {
                JSONObject json=AppUtils.settingsJson;
                if(json.has("fid")){
                    try {
                        host.familyId=json.getInt("fid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            host.loadMembers();
        }
        else if(host.familyId==0) host.finish();
    }

    @Override
    public void onResponse(JSONObject json) {
        ActivityMember host=activity;
        switch (requestType) {
            case 1->{
                int NO_SELECTION = ActivityMember.NO_SELECTION;
                if (json != null) {
                    try {
                        // A reply without "ret" throws here and goes to the catch, which shows the
                        // error text.
                        int ret = json.getInt("ret");
                        // A positive ret is a failure code. Zero or negative counts as success,
                        // and the dialog is still shown with code 0 before the row is removed.
                        if (ret > 0) AppUtils.showErrorDialog(host.rootActivity, ret, json,null);
                        else {
                            AppUtils.showErrorDialog(host.rootActivity, 0, json,null);
                            host.removeRow();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        host.resultText.setText(R.string.error);
                    }
                } else AppUtils.showToastRes(host.rootActivity, R.string.error);
            }
            case 2->{
                int NO_SELECTION = ActivityMember.NO_SELECTION;
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        if (ret > 0) AppUtils.showErrorDialog(host.rootActivity, ret, json,null);
                        else {
                            AppUtils.showErrorDialog(host.rootActivity, 0, json,null);
                                // memberType picks the follow-up: 0 removes the selected row, 2
                                // reloads the list and 1 closes the screen. Any other value gets
                                // only the dialog.
                                switch (host.memberType) {
                                    case 0 -> host.removeRow();
                                    case 2 -> host.loadMembers();
                                    case 1 -> host.finish();
                                }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        host.resultText.setText(R.string.jsonError);
                        AppUtils.showToastRes(host.rootActivity, R.string.jsonError);
                    }
                }else {
                    AppUtils.showToastRes(host.rootActivity, R.string.error);
                    host.resultText.setText(R.string.error);
                }
            }
            case 3->{
                int NO_SELECTION = ActivityMember.NO_SELECTION;
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        if (ret > 0) AppUtils.showErrorDialog(host.rootActivity, ret, json,null);
                        else {
                            AppUtils.showErrorDialog(host.rootActivity, 0, json,null);
                            host.removeRow();
                            // Unlike types 1 and 4, this type also dismisses the topmost dialog
                            // after removing the row.
                            AppUtils.dismissTopDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        host.resultText.setText(R.string.error);
                    }
                } else AppUtils.showToastRes(host.rootActivity, R.string.error);
            }
            case 4->{
                int NO_SELECTION = ActivityMember.NO_SELECTION;
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        if (ret > 0) AppUtils.showErrorDialog(host.rootActivity, ret, json,null);
                        else {
                            AppUtils.showErrorDialog(host.rootActivity, 0, json,null);
                            host.removeRow();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        host.resultText.setText(R.string.error);
                    }
                } else AppUtils.showToastRes(host.rootActivity, R.string.error);
            }
            case 6->{
                //读取家庭成员列表
                int NO_SELECTION = ActivityMember.NO_SELECTION;
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        if(ret>0){
                            AppUtils.showErrorDialog(host.rootActivity, ret, json,null);
                            host.resultText.setText(R.string.error);
                        } else {
                            // "total", "member" and "tag" are required, and a missing one throws.
                            // "pv" is optional, and without it accessLevel keeps its earlier
                            // value.
                            host.memberCount=json.getInt("total");
                            if(json.has("pv")) host.accessLevel=json.getInt("pv");
                            host.memberList=json.getJSONArray("member");
                            JSONArray array=json.getJSONArray("tag");
                            // The shared tag list is cleared before it is refilled, so tags from
                            // an earlier load do not remain.
                            ArrayList items=host.tags;
                            items.clear();
                            for(int i=0;i<array.length();i++) {
                                items.add(array.getString(i));
                            }
                            // With total 4 and pv 12 the summary shows both numbers. A negative
                            // accessLevel shows only the member count.
                            String text=host.accessLevel>=0?String.format(Locale.CHINA,
                                    "共有 %d 个家庭成员，积分：%d",host.memberCount,host.accessLevel):
                                    String.format(Locale.CHINA,"共有 %d 个家庭成员",host.memberCount);
                            host.resultText.setText(text);
                            // Rows are rendered before tags, and both only after memberList and
                            // tags have been replaced.
                            host.renderRows();
                            host.renderTags();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        host.resultText.setText(R.string.error);
                    }
                }//end if(json!=null)
                else AppUtils.showToastRes(host.rootActivity, R.string.error);
            }
            case 7->{//更新户基本资料
                int NO_SELECTION = ActivityMember.NO_SELECTION;
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        if (ret > 0) AppUtils.showErrorDialog(host.rootActivity, ret, json,null);
                        else {
                            AppUtils.showToastRes(host.rootActivity, R.string.success);
                            // host.selectedRow must index memberList. The four fields are written
                            // one at a time, so if "unit" is missing, group and address are
                            // already changed, building is not, and renderRows is skipped.
                            JSONObject row = host.memberList.getJSONObject(host.selectedRow);
                            row.put("group", json.getString("group"));
                            row.put("address", json.getString("address"));
                            row.put("unit", json.getString("unit"));
                            row.put("building", json.getString("building"));
                            host.renderRows();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(host.rootActivity, R.string.jsonError);
                    }
                } else AppUtils.showToastRes(host.rootActivity, R.string.error);
            }
            default ->
            {
                int NO_SELECTION = ActivityMember.NO_SELECTION;
                if (json != null) {
                    try {
                        int ret = json.getInt("ret");
                        if (ret > 0) AppUtils.showErrorDialog(host.rootActivity, ret, json,null);
                        else {
                            // "extend" is optional. Without it a successful reply changes nothing.
                            if (json.has("extend")) {
                                host.extendData = json.getJSONObject("extend");
                                host.bindExtend();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(host.rootActivity, R.string.jsonError);
                    }
                } else AppUtils.showToastRes(host.rootActivity, R.string.error);
            }
        }
    }
}
