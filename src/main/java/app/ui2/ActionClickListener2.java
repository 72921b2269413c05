/*
 * Picks one of five click behaviors from actionType, which is fixed at construction. For modes 0
 * to 3, the top dialog is closed first. Only a press on btn2 then shows a progress indicator and
 * sends a JSON delete or login request through JsonRequestTask. The fallback branch dismisses a
 * MenuPopup and starts a phone call using the number in the tapped view's tag. What target and
 * payload hold depends on the mode, and each handler casts them to the type it expects, so a
 * mismatched pair fails at click time.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.callback.ResponseHandler;

import com.dradevex.cims.ActivityInspectEdit;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 is the analyse delete, 1 the inspect image delete, 2 the QR
     * login and 3 the schedule delete. Any other value is the phone call.
     */
    public final int actionType;
    /**
     * The owner that a handler casts: a MenuClickListener, ActivityInspectEdit, ActivityMain,
     * ActivitySchedule or Activity, depending on actionType.
     */
    public final Object target;
    public final Object payload;

    // ===== 构造方法重载 =====
    public ActionClickListener2(View.OnClickListener listener, Object payload, int type) {
        this.actionType = type;
        this.target = listener;
        this.payload = payload;
    }

    /**
     * Always mode 4, which reaches the default branch. The popup is what gets dismissed, and the
     * activity starts the call.
     */
    public ActionClickListener2(MenuPopup dialog, Activity activity) {
        this.actionType = 4;
        this.payload = dialog;
        this.target = activity;
    }

    // ===== 核心 onClick 分发 =====
    @Override
    public final void onClick(View view) {
        // Any value outside 0 to 3 falls through to the phone call, so mode 4 and any unknown
        // value behave alike.
        switch (actionType) {
            case 0:
                handleAnalyseDialog(view);
                break;

            case 1:
                handleInspectEdit(view);
                break;

            case 2:
                handleScanLogin(view);
                break;

            case 3:
                handleScheduleDelete(view);
                break;

            default:
                handleCallPhone(view);
                break;
        }
    }

    // ===== 分析弹窗 =====
    private void handleAnalyseDialog(View view) {
        // The dialog closes whichever button was pressed; any button other than btn2 only closes
        // it.
        AppUtils.dismissTopDialog();

        if (view.getId() == R.id.btn2) {
            AnalyseItem item = (AnalyseItem) payload;

            // The item's type goes in as id and its title as date. For example, type 7 and title
            // "T" give {"a": "del", "id": 7, "date": "T"}.
            String json = String.format(Locale.CHINA,
                    "{\"a\": \"del\", \"id\": %d, \"date\": \"%s\"}",
                    item.type, item.title);

            // Progress is shown on the root activity, reached through the menu listener's owner
            // adapter.
            AppUtils.showProgress(((AnalyseAdapter) ((MenuClickListener) target).owner)
                    .activity.rootActivity);

            new JsonRequestTask("analyse.gsp",
                    json,
                    new RequestReplyHandler(this, 1, item)
            ).execute();
        }
    }

    // ===== InspectEdit 删除图片 =====
    private void handleInspectEdit(View view) {
        // Both casts happen before the button check, so a wrong type fails even when the user
        // cancels.
        ActivityInspectEdit activity =
                (ActivityInspectEdit) target;

        JSONObject extra =
                (JSONObject) payload;

        AppUtils.dismissTopDialog();

        if (view.getId() == R.id.btn2) {
            try {
                JSONObject params = new JSONObject();

                // getInt throws JSONException when "it", "id" or "ts" is missing or not numeric.
                // The catch only prints it, so neither the progress indicator nor the request
                // appears.
                int iT = extra.getInt("it");
                int id = extra.getInt("id");

                params.put("fid", activity.recordId);
                params.put("id", id);
                params.put("ts", extra.getInt("ts"));
                params.put("it", iT);
                params.put("table", "inspect");

                AppUtils.showProgress(activity.rootActivity);

                // The callback receives it and id together with this listener.
                new JsonRequestTask(
                        "image.gsp?a=del",
                        params.toString(),
                        new InspectImageDeleteCallback(iT, id, this)
                ).execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // ===== 扫码登录确认 =====
    private void handleScanLogin(View view) {
        AppUtils.dismissTopDialog();

        if (view.getId() == R.id.btn2) {
            try {
                JSONObject requestParams = new JSONObject();

                // payload must be a String here, because it is cast directly.
                String token = (String) payload;
                requestParams.put("token", token);

                AppUtils.showProgress(((ActivityMain) target).rootActivity);

                new JsonRequestTask(
                        "qrcode.gsp?a=login",
                        requestParams.toString(),
                        new CallbackDispatcher2(1, this)
                ).execute();

            } catch (Exception e) {
                // Because the catch is for Exception, a payload that is not a String or a target
                // that is not ActivityMain is printed here rather than propagated.
                e.printStackTrace();
            }
        }
    }

    // ===== Schedule 删除 =====
    private void handleScheduleDelete(View view) {
        JSONObject item = (JSONObject) payload;

        AppUtils.dismissTopDialog();

        if (view.getId() == R.id.btn2) {
            try {
                int id = item.getInt("id");
                // cid defaults to 0 when absent. For example, {"id": 5} sends {"id": 5, "cid": 0}.
                int cid = item.has("cid")
                        ? item.getInt("cid")
                        : 0;

                String json = String.format(Locale.CHINA,
                        "{\"id\": %d, \"cid\": %d}",
                        id, cid);

                AppUtils.showProgress(((ActivitySchedule) target).rootActivity);

                new JsonRequestTask("Schedule.gsp?a=del",
                        json,
                        new ResponseHandler(21, this)
                ).execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // ===== 拨打电话 =====
    private void handleCallPhone(View view) {
        ((MenuPopup) payload).dismiss();

        // The number comes from the clicked view's tag, so each call-menu item must carry its
        // number as a String tag. ACTION_CALL dials directly, which Android allows only with the
        // CALL_PHONE permission granted.
        String phone = (String) view.getTag();

        Intent intent = new Intent(
                Intent.ACTION_CALL,
                Uri.parse("tel:" + phone)
        );

        ((Activity) target).startActivity(intent);
    }
}
