/*
 * Builds an edit form for one table row from field definitions and sends the result to the server.
 * onCreate reads the definitions from AppUtils.dataArray and the row values from
 * AppUtils.settingsJson (held as formData), makes an ExtendField for each definition, and lays the
 * views out on edit_line rows that are 24 units wide. On save, validateAndCollect checks required
 * fields and copies changed values into formData; submitForm then posts id, table and formData to
 * "table.gsp?a=modify" when the id is positive, or to "table.gsp?a=add" otherwise. Camera actions
 * fill fields with HMS card capture: a bank-card scan into one text field, a front-side ID card
 * scan after a permission request, and a household register scan through ActivityScanRegister.
 */
package com.dradevex.cims;

import app.dispatch.ActionHandler;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.huawei.hms.mlplugin.card.bcr.MLBcrCapture;
import com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureConfig;
import com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureFactory;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureConfig;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureFactory;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher2;
import app.ui2.CallbackDispatcher3;
import app.ui2.CommonUtils;
import app.ui2.ExtendField;
import app.ui2.IcrFillCallback;
import app.ui2.JsonRequestTask;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.OcrResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionUtil;

import androidx.core.content.ContextCompat;

// 编辑页面
public class ActivityTableEdit extends BaseActivity implements View.OnClickListener {
    /**
     * The id used when the intent has none; submitForm sends ids above it as modify and all others
     * as add.
     */
    public static final int NEW_ROW_ID = 0;
    /**
     * Kept in a field so the callback stays referenced while the bank card capture runs.
     */
    public OcrResultCallback barcodeCallback;
    public MenuPopup moreMenu;
    public JSONObject formData;
    public LayoutInflater inflater;
    public String tableName = "";
    public int rowId = 0;
    public Intent launchIntent;
    /**
     * One ExtendField per definition parsed so far, in definition order; validateAndCollect checks
     * and collects them in this order.
     */
    public final ArrayList fieldViews = new ArrayList();
    /**
     * Registered in a field initializer as the Activity Result API requires; scan results go to
     * CallbackDispatcher3 with code 8.
     */
    public final ActivityResultLauncher scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher3(8, this));
    /**
     * Created on the first granted ID card request and reused after that.
     */
    public IcrFillCallback idCardCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_table_edit);
            CommonUtils.getInstance().addOverlay(this);
            launchIntent = getIntent();
            rowId = launchIntent.getIntExtra("id", NEW_ROW_ID);
            tableName = launchIntent.getStringExtra("table");
            // formData is the same object the list screen put in AppUtils.settingsJson, so values
            // collected on save are written into that object.
            formData = AppUtils.settingsJson;
            //添加标题
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                View view = StringUtils.setCustomView(ab, 0, false, R.layout.action_bar_with_btn);
                if (view != null) {
                    ((TextView) view.findViewById(R.id.title)).setText("修改表数据");
                    TextView subtitle = view.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subtitle);
                    view.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                    view.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }
            inflater = getLayoutInflater();
            LinearLayout table = findViewById(R.id.table);
            JSONArray array = AppUtils.dataArray;
            int length = array.length();
            // cx holds the width units still free on the current line; line is null until the
            // first field makes one.
            int cx = 0;
            LinearLayout line = null;
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject json = array.getJSONObject(i);
                    ExtendField field = new ExtendField();
                    // Each key is optional, and a missing key leaves the ExtendField value it
                    // already had.
                    if (json.has("rule"))
                        field.required = json.getBoolean("rule");
                    if (json.has("field"))
                        field.key = json.getString("field");
                    if (json.has("type"))
                        field.type = json.getString("type");
                    // A label starting with the bank-card prefix marks a field that gets a scan
                    // button.
                    boolean isBankCardField = false;
                    if (json.has("label")) {
                        field.label = json.getString("label");
                        isBankCardField = field.label.startsWith("银行卡");
                    }
                    // ID card fields and fields without "col" take the full 24 units; for example,
                    // col 12 takes half a line.
                    int col = field.type.equals("idcard") || !json.has("col") ? 24 : json.getInt("col");
                    if (json.has("hint"))
                        field.hint = json.getString("hint");
                    // A value starting with "[" is read as an inline JSON array of strings. Any
                    // other value is a key into AppUtils.optionListMap, and a missing key leaves
                    // options null, which disables the spinner.
                    if (json.has("options")) {
                        String options = json.getString("options");
                        if (options.startsWith("[")) {
                            JSONArray sourceArray = json.getJSONArray("options");
                            field.options = new ArrayList();
                            for (int j = 0; j < sourceArray.length(); j++) {
                                field.options.add(sourceArray.getString(j));
                            }
                        } else {
                            field.options = (ArrayList) AppUtils.optionListMap.get(options);
                        }
                    }
                    if (cx < col || line == null) {
                        line = (LinearLayout) inflater.inflate(R.layout.edit_line, null);
                        table.addView(line);
                        cx = 24;
                    }
                    cx -= col;
                    // edit_controls is inflated fresh for each field as a template. Each view that
                    // is used is removed from it before being added to the line, because an
                    // Android view can have only one parent.
                    LinearLayout controls = (LinearLayout) inflater.inflate(R.layout.edit_controls, null);
                    TextView label = controls.findViewById(R.id.label);
                    label.setText(field.label);
                    controls.removeView(label);
                    line.addView(label);
                    // Each text type uses its own view from the template, prefilled from formData
                    // when the key is there; unknown types are handled like "input".
                    switch (field.type) {
                        // 未知类型按普通输入框处理
                        case "input":
                        default:
                            field.editText = controls.findViewById(R.id.input);
                            field.editText.setHint(field.hint);
                            controls.removeView(field.editText);
                            line.addView(field.editText);
                            if (formData.has(field.key))
                                field.editText.setText(formData.getString(field.key));
                            break;
                        case "number":
                            field.editText = controls.findViewById(R.id.number);
                            field.editText.setHint(field.hint);
                            controls.removeView(field.editText);
                            line.addView(field.editText);
                            if (formData.has(field.key))
                                field.editText.setText(formData.getString(field.key));
                            break;
                        case "textarea":
                            field.editText = controls.findViewById(R.id.textarea);
                            field.editText.setHint(field.hint);
                            controls.removeView(field.editText);
                            line.addView(field.editText);
                            if (formData.has(field.key))
                                field.editText.setText(formData.getString(field.key));
                            break;
                        case "date":
                            field.editText = controls.findViewById(R.id.date);
                            field.editText.setHint(field.hint);
                            controls.removeView(field.editText);
                            line.addView(field.editText);
                            if (formData.has(field.key))
                                field.editText.setText(formData.getString(field.key));
                            break;
                        case "idcard":
                            field.idCardView = controls.findViewById(R.id.idCard);
                            field.idCardView.setHint(field.hint);
                            // The ID card view reports through ActionHandler code 16 with this
                            // field.
                            field.idCardView.setCallback(new ActionHandler(this, field, 16, false));
                            controls.removeView(field.idCardView);
                            line.addView(field.idCardView);
                            if (formData.has(field.key))
                                field.idCardView.setText(formData.getString(field.key));
                            break;
                        case "select":
                        case "multiple":
                            field.spinner = controls.findViewById(R.id.select);
                            field.spinner.setHint(field.hint);
                            if (field.options != null) {
                                // Multiple-choice spinners use display mode 100, and single
                                // selects use SpinnerEx.DISPLAY_MODE_SINGLE.
                                if (field.type.equals("multiple"))
                                    field.spinner.setupFromList(currentActivity, field.options, 100, false);
                                else
                                    field.spinner.setupFromList(currentActivity, field.options, SpinnerEx.DISPLAY_MODE_SINGLE, false);

                            } else {
                                field.spinner.setEnabled(false);
                            }
                            controls.removeView(field.spinner);
                            line.addView(field.spinner);
                            if (formData.has(field.key)) {
                                String text = formData.getString(field.key);
                                // A multiple value starting with "[" is read as a JSON array; any
                                // other text becomes a one-item array, so "A" selects ["A"].
                                if (field.type.equals("multiple")) {
                                    if (text.startsWith("[")) {
                                        JSONArray values = formData.getJSONArray(field.key);
                                        field.spinner.setSelected(values);
                                    } else {
                                        JSONArray values = new JSONArray();
                                        values.put(text);
                                        field.spinner.setSelected(values);
                                    }
                                } else {
                                    field.spinner.setSelected(text);
                                }
                            }
                            break;
                    }
                    // The scan button is added only for bank-card fields that have a text view,
                    // and its tag holds that EditText so the btnScan click knows which field to
                    // fill.
                    if (isBankCardField && field.editText != null) {
                        ImageView btnScan = controls.findViewById(R.id.btnScan);
                        btnScan.setOnClickListener(this);
                        btnScan.setTag(field.editText);
                        controls.removeView(btnScan);
                        line.addView(btnScan);
                    }
                    fieldViews.add(field);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed definition ends the loop: fields built before it stay on screen,
                    // and later definitions are not shown.
                    break;
                }
            }
            findViewById(R.id.btnCancel).setOnClickListener(this);
            findViewById(R.id.btnSave).setOnClickListener(this);
        }
    }

    /**
     * Goes through the fields in order, and each field is checked before its value is collected.
     * It returns false at the first failed check, after showing a message on that view, so values
     * from earlier fields are already in formData by then. For the required check the text view is
     * tested first, then the spinner, then the ID card view.
     */
    public final boolean validateAndCollect() throws JSONException {
        ArrayList fields = fieldViews;
        int length = fields.size();
        for (int i = 0; i < length; i++) {
            ExtendField field = (ExtendField) fields.get(i);
            if (field.required) {
                if (field.editText != null) {
                    if (field.editText.length() == 0) {
                        AppUtils.shakeWithMessage(this, field.editText, getString(R.string.please_input, field.hint));
                        return false;
                    }
                } else {
                    if (field.spinner != null) {
                        if (field.spinner.length() == 0) {
                            AppUtils.shakeWithMessage(this, field.spinner, getString(R.string.please_select, field.hint));
                            return false;
                        }
                    } else {
                        if (field.idCardView != null) {
                            // validate returns an empty string for a valid ID card value; any
                            // other text is shown as the message.
                            String message = field.idCardView.validate();
                            if (message.length() > 0) {
                                AppUtils.shakeWithMessage(this, field.idCardView, message);
                                return false;
                            }
                        }
                    }
                }
            }
            // Only changed values are written (the edited or ready flag), so keys the user did not
            // touch keep their loaded values in formData.
            if (field.editText != null) {
                if (field.editText.edited) {
                    if (field.type.equals("number")) {
                        // An empty number field is saved as 0. Otherwise the text must be a whole
                        // number in long range, for example "12" is saved as 12L; other text is
                        // shaken and stops the save.
                        if (field.editText.length() > 0) {
                            Long number = AppUtils.parseNumberField(this, field.editText, field.hint);
                            if (number == null)
                                return false;
                            formData.put(field.key, number);
                        } else {
                            formData.put(field.key, 0);
                        }
                    } else {
                        formData.put(field.key, field.editText.getText());
                    }
                }
            } else {
                if (field.idCardView != null) {
                    if (field.idCardView.edited) {
                        formData.put(field.key, field.idCardView.getText());
                    }
                } else {
                    if (field.spinner != null) {
                        if (field.spinner.ready) {
                            if (field.type.equals("multiple")) {
                                // Multiple-choice values are stored as the JSON from
                                // getSelectedJson, and single selects as plain text.
                                formData.put(field.key, field.spinner.getSelectedJson());
                            } else {
                                formData.put(field.key, field.spinner.getText());
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sends {"id","table","data"}; for example rowId 0 posts to "table.gsp?a=add" and rowId 15 to
     * "table.gsp?a=modify". The reply goes to CallbackDispatcher2 code 9.
     */
    public final void submitForm() throws JSONException {
        JSONObject wrapper = new JSONObject();
        wrapper.put("id", rowId);
        wrapper.put("table", tableName);
        wrapper.put("data", formData);
        String action = (rowId > NEW_ROW_ID) ? "modify" : "add";
        AppUtils.showProgress(this);
        new JsonRequestTask("table.gsp?a=" + action, wrapper.toString(), new CallbackDispatcher2(9, this)).execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnBack:
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnMainMenu:
                if (null == moreMenu) {
                    moreMenu = new MenuPopup();
                    // The menu is built on its first use and kept, and the scan items below
                    // dismiss it before acting.
                    moreMenu.init(this, R.layout.pop_menu_table_edit, false, new MenuBinder(this, 10));
                }
                moreMenu.show(v, false, 0, 0, 2, 2);
                break;
            case R.id.btnSave:
                try {
                    // submitForm runs only after every field passes; a JSONException from either
                    // step shows a toast instead of sending.
                    if (validateAndCollect()) {
                        submitForm();
                    }
                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                    AppUtils.showToastRes(this, R.string.jsonError);
                }
                break;
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                // Only a btn1 with tag 0 closes the editor; any other tag only dismisses the
                // dialog.
                if ((Integer) v.getTag() == 0) {
                    finish();
                }
                break;
            case R.id.menuScanHouseholdRegister:
                moreMenu.dismiss();
                // The household register scan needs camera permission already granted; otherwise
                // an alert is shown and nothing starts.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(ActivityTableEdit.this, ActivityScanRegister.class);
                    scanLauncher.launch(intent);
                } else {
                    AppUtils.showSimpleAlert(rootActivity, R.string.alert_title_prompt, R.string.alert_request_camera_permission, R.string.alert_btn_i_know, 0, this);
                }
                break;
            case R.id.btnScan:
                // The tag set in onCreate gives the EditText that the recognised card number is
                // written to.
                EditTextEx field = (EditTextEx) v.getTag();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    MLBcrCaptureConfig config = new MLBcrCaptureConfig.Factory().setResultType(0)
                            .setOrientation(0)
                            .create();
                    MLBcrCapture capture = MLBcrCaptureFactory.getInstance().getBcrCapture(config);
                    // OcrResultCallback is given the target field, so the capture result goes into
                    // that field.
                    barcodeCallback = new OcrResultCallback(field);
                    capture.captureFrame(this, barcodeCallback);
                } else {
                    AppUtils.showSimpleAlert(rootActivity, R.string.alert_title_prompt, R.string.alert_request_camera_permission, R.string.alert_btn_i_know, 0, this);
                }
                break;
            case R.id.menuScanIDCard:
                moreMenu.dismiss();
                // Requests camera permission with request code 1; the capture itself starts in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    AppUtils.requestPermissions(currentActivity, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    AppUtils.requestPermissions(currentActivity, new String[]{Manifest.permission.CAMERA}, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The top dialog is dismissed whatever the outcome, before the request code and grant are
        // checked.
        AppUtils.dismissTopDialog();
        if (requestCode == 1 && PermissionUtil.isGranted(currentActivity, permissions, grantResults)) {
            // Only request code 1 with permission granted starts capture, for the front side of a
            // Chinese ID card, with results going to the shared IcrFillCallback.
            MLCnIcrCaptureConfig config = new MLCnIcrCaptureConfig.Factory().setFront(true).create();
            MLCnIcrCapture cnIcrCapture = MLCnIcrCaptureFactory.getInstance().getIcrCapture(config);
            if (idCardCallback == null) {
                idCardCallback = new IcrFillCallback(this);
            }
            cnIcrCapture.capture(idCardCallback, this);
        }
    }
}
