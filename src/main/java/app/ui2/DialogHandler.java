/*
 * Drives two different dialogs through one click listener; the constructor chooses which one and
 * records it in mode. Mode 0 fills a crop-planting edit dialog from a JSON record. On save it
 * checks the required fields and posts the record to crop.gsp?a=modify, and it asks for
 * confirmation before a delete. Mode 1 shows a QR-code dialog with a scan button, a building field
 * and a unit spinner backed by the list in date. It listens for local qrcode broadcasts until the
 * dialog's window detaches, and posts code, building and unit to qrcode.gsp?a=add. The Object
 * fields change type with the mode, so every cast must match it.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.AddressEditView;
import com.dradevex.cims.DateEditTextEx;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.result.ActivityResultLauncher;
import app.callback.ResponseHandler;
import app.dispatch.ActionHandler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.ActionReceiver;

public final class DialogHandler implements View.OnClickListener {
    /**
     * 0 for the crop dialog, 1 for the QR-code dialog; onClick treats any value other than 0 as
     * the QR-code dialog.
     */
    public final int mode;
    /** 模式0为日期输入框，模式1为单位列表 */
    public final Object date;
    /** 模式0为备注输入框，模式1为扫码广播接收器 */
    public final Object remark;
    /**
     * Host for the dialogs, progress and shake messages; onClick casts it to ActivityQrcode in
     * mode 1.
     */
    public final BaseActivity activity;
    /** 模式0为第二个日期输入框，模式1为扫码启动器 */
    public final Object date2;
    /**
     * The ActionCallback2 in mode 0 or the CallbackDispatcher3 in mode 1, as passed to the
     * constructor.
     */
    public final Object listener;
    /**
     * Mode 0: crop-area input bound to cropArea. Mode 1: QR code input, prefilled from the qrcode
     * argument.
     */
    public final EditTextEx code;
    /** 模式0为编辑的数据，模式1为楼栋输入框 */
    public final Object data;
    /**
     * Mode 0: crop choice from the crop option list. Mode 1: unit choice backed by the list in
     * date, disabled at construction.
     */
    public final SpinnerEx spinner;
    /**
     * Mode 0 yield input; left null in mode 1.
     */
    public Object yieldView;
    /** 模式1: the building whose unit list was last requested */
    public String lastValue;


    /**
     * Missing JSON keys fall back to empty text; a JSONException while reading aborts construction
     * as a RuntimeException.
     */
    public DialogHandler(BaseActivity activity, JSONObject json, final ActionCallback2 listener) {
        this.mode = 0;
        this.activity = activity;
        this.listener = listener;
        // The same JSONObject is kept and written to on save, so the caller's object receives the
        // edits.
        this.data = json;

        Window window = AppUtils.showIconTextDialog(activity, R.layout.dialog_crop, R.drawable.ic_tree, "编辑种植信息", 0, this);
        ArrayList<String> optionList = AppUtils.optionListMap.get("crop");

        try{
            String name = json.has("name")?json.getString("name"):"";
            ((TextView)window.findViewById(R.id.name)).setText(name);

            String code = json.has("code")?json.getString("code"):"";
            ((TextView)window.findViewById(R.id.code)).setText(code);

            String date = json.has("date")?json.getString("date"):"";
            this.date = (DateEditTextEx) window.findViewById(R.id.date);
            ((DateEditTextEx) this.date).setText(date);

            String date2 = json.has("date2")?json.getString("date2"):"";
            this.date2 = (DateEditTextEx) window.findViewById(R.id.date2);
            ((DateEditTextEx)this.date2).setText(date2);

            String crop = json.has("crop")?json.getString("crop"):"";
            this.spinner = window.findViewById(R.id.crop);
            this.spinner.setupFromList(activity, optionList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            this.spinner.setSelected(crop);

            String cropArea = json.has("cropArea")?json.getString("cropArea"):"";
            this.code = window.findViewById(R.id.area);
            this.code.setText(cropArea);

            String yield = json.has("yield")?json.getString("yield"):"";
            this.yieldView = (EditTextEx) window.findViewById(R.id.yield);
            ((EditTextEx)this.yieldView).setText(yield);

            String remark = json.has("remark")?json.getString("remark"):"";
            this.remark = (EditTextEx) window.findViewById(R.id.remark);
            ((EditTextEx)this.remark).setText(remark);

            // The delete button btn3 is shown only for records that already carry an id.
            if(json.has("id")) {
                window.findViewById(R.id.btn3).setVisibility(View.VISIBLE);
            } else {
                window.findViewById(R.id.btn3).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // All three buttons go to onClick, where btn2 saves, btn3 asks to delete and btn1 closes.
        window.findViewById(R.id.btn1).setOnClickListener(this);
        window.findViewById(R.id.btn2).setOnClickListener(this);
        window.findViewById(R.id.btn3).setOnClickListener(this);
    }



    public DialogHandler(ActivityQrcode activity, String qrcode, ActivityResultLauncher qrscanListener, CallbackDispatcher3 op) throws JSONException {
        this.mode = 1;
        // Starts empty; the unit spinner below is bound to this same list object.
        this.date = new ArrayList<>();
        this.remark = new ActionReceiver(13, this);
        Resources resources = activity.getResources();
        this.activity = activity;
        // The launcher that btnScan uses to start ScanKitActivity.
        this.date2 = qrscanListener;
        this.listener = op;

        Window dialogWindow = AppUtils.showIconTextDialog(activity, R.layout.dialog_qrcode, R.drawable.ic_qr_code, resources.getString(R.string.titleQrcodeManage), 0, this);

        this.code = dialogWindow.findViewById(R.id.code);
        this.code.setText(qrcode);
        dialogWindow.findViewById(R.id.btnScan).setOnClickListener(this);

        // Building field; its changes go to a CallbackDispatcher2 tagged 16 that holds this
        // handler.
        this.data = (AddressEditView) dialogWindow.findViewById(R.id.building);
        ((AddressEditView)this.data).showKeyboard = true;
        ((AddressEditView)this.data).percentMode = false;
        ((AddressEditView)this.data).setCallback(new CallbackDispatcher2(16, this));

        this.spinner = dialogWindow.findViewById(R.id.unit);
        // The unit spinner starts disabled but not read-only.
        this.spinner.setEnabled(false);
        this.spinner.setReadonly(false);
        this.spinner.setupFromList(activity, (ArrayList) this.date, SpinnerEx.DISPLAY_MODE_SINGLE, false);

        dialogWindow.findViewById(R.id.btn1).setOnClickListener(this);
        dialogWindow.findViewById(R.id.btn2).setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("qrcode");
        // The receiver is registered on every construction and unregistered when the dialog closes.
        LocalBroadcastManager.getInstance(activity).registerReceiver((BroadcastReceiver) this.remark, intentFilter);
        // Unregisters when the dialog window detaches, so the receiver is dropped however the
        // dialog closes.
        dialogWindow.getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver((BroadcastReceiver) DialogHandler.this.remark);
            }
        });
    }


    @Override
    public final void onClick(View view) {
        Object obj;
        switch(this.mode) {
        case 0:
            // Save checks date, date2, crop, area and yield in that order. The first empty one is
            // shaken with inputPrompt and nothing is sent; remark may stay empty.
            if (view.getId() == R.id.btn2) {
                final EditTextEx yieldView = (EditTextEx) this.yieldView;
                EditTextEx tmp = this.code;
                SpinnerEx spinner = this.spinner;
                DateEditTextEx remarkView = (DateEditTextEx) this.date2;
                DateEditTextEx inputView = (DateEditTextEx) this.date;
                JSONObject json;
                try {
                    json = (JSONObject) this.data;
                    if(inputView.length() == 0) {
                        AppUtils.shakeWithResMessage(this.activity, inputView, R.string.inputPrompt);
                    } else if(remarkView.length() == 0) {
                        AppUtils.shakeWithResMessage(this.activity, remarkView, R.string.inputPrompt);
                    } else if(spinner.length() == 0) {
                        AppUtils.shakeWithResMessage(this.activity, spinner, R.string.inputPrompt);
                    } else if(tmp.length() == 0) {
                        AppUtils.shakeWithResMessage(this.activity, tmp, R.string.inputPrompt);
                    } else if(yieldView.length() == 0) {
                        AppUtils.shakeWithResMessage(this.activity, yieldView, R.string.inputPrompt);
                    } else {
                        // Values go into the record held since construction, so its id and other
                        // keys are sent with the request.
                        json.put("date", inputView.getText());
                        json.put("date2", remarkView.getText());
                        json.put("crop", spinner.getText());
                        json.put("cropArea", tmp.getText());
                        json.put("yield", yieldView.getText());
                        json.put("remark", ((EditTextEx)this.remark).getText());
                        // Progress is shown before the request, and ResponseHandler(25, this)
                        // receives the result.
                        AppUtils.showProgress(this.activity);
                        new JsonRequestTask("crop.gsp?a=modify", json.toString(), new ResponseHandler(25, this)).execute(new Void[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else if(view.getId() == R.id.btn3) {
                // Deletion goes through a confirmation dialog whose choice goes to
                // ActionClickListener(2, this).
                ActionClickListener listener = new ActionClickListener(2, this);
                AppUtils.showDualButtonMixed(this.activity, R.string.confirm_title, "确定要删除该信息吗？", R.string.btn_cancel, R.string.alert_btn_ok, 0, listener);
            } else {
                // btn1 and any other view close the topmost dialog.
                AppUtils.dismissTopDialog();
            }
            return;
        default:
            int id = view.getId();
            ActivityQrcode activityView = (ActivityQrcode)this.activity;
            if (id == R.id.btn1) {
                // Unregistering here and again on detach does no harm, because
                // LocalBroadcastManager ignores a receiver it no longer holds.
                LocalBroadcastManager.getInstance(activityView).unregisterReceiver((ActionReceiver) this.remark);
                AppUtils.dismissTopDialog();
            } else if (id == R.id.btnScan) {
                // The scan result comes back through the launcher's registered callback, not
                // through this method.
                Intent intent = new Intent(activityView, ScanKitActivity.class);
                ((ActivityResultLauncher) this.date2).launch(intent);
            } else if (id == R.id.btn2) {
                obj = this.code;
                // The QR code is checked first, then the building; the unit may be empty.
                if (((EditTextEx) obj).getText().length() == 0) {
                    ((EditTextEx) obj).requestFocus();
                    AppUtils.shakeWithMessage(activityView, ((EditTextEx) obj), null);
                } else {
                    obj = this.data;
                    if(((AddressEditView) obj).getText().length() == 0) {
                        ((AddressEditView)obj).requestFocus();
                        AppUtils.shakeWithMessage(activityView, (AddressEditView)obj, null);
                    } else {
                        try {
                            // Builds a fresh record, which is also handed to ActionHandler (tag
                            // 20) together with this handler.
                            JSONObject json2 = new JSONObject();
                            json2.put("code", this.code.getText().toString());
                            json2.put("building", ((AddressEditView)this.data).getText().toString());
                            json2.put("unit", this.spinner.getText().toString());
                            AppUtils.showProgress(activityView);
                            JsonRequestTask postTask = new JsonRequestTask("qrcode.gsp?a=add", json2.toString(), new ActionHandler(this, json2, 20, false));
                            postTask.execute(new Void[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
        }
    }
}
