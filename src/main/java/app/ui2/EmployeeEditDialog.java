/*
 * Shows a dialog to add or edit an employee of a place, filled from a JSON object, and sends the
 * changes to the server. The constructor inflates the dialog, binds each widget, fills it from the
 * object and builds extra fields from the server config's "employee" list. onClick dispatches the
 * buttons: scan opens ID-card capture if the camera permission is granted, cancel closes the
 * dialog, and delete asks for confirmation, whose btn2 case sends the delete request. Save checks
 * the input, has collectValues write extra fields into the same object, adds the fixed fields and
 * posts it. The listener gets onResult after a save and onCancel after a delete.
 */
package app.ui2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureConfig;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureFactory;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.IDCardEditView;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmployeeEditDialog implements View.OnClickListener {
    /**
     * 0 means a new employee: delete is disabled and no "id" goes into the saved data; a value
     * above 0 is taken from the object's "id".
     */
    public int employeeId = 0;
    public final EditTextEx name;
    public final ArrayList<String> genderOptions;
    public final SpinnerEx gender;
    public final IDCardEditView idCard;
    public final EditTextEx address;
    public final EditTextEx phone;
    public final EditTextEx remark;
    public final BaseActivity activity;
    public final int parentId;
    /**
     * The caller's object itself, not a copy: save writes the form values straight into it and
     * sends it as "data".
     */
    public final JSONObject employee;
    public final UnitCallback listener;

    public final SpinnerEx job;
    public final SpinnerEx nation;
    public final ArrayList<String> jobOptions;
    public final JSONArray extendFields;
    /**
     * Handed to AppUtils.buildEditForm together with extendFields and then walked by
     * collectValues; it stays empty when there are no extra fields or no extendInfo container.
     */
    public final ArrayList<ExtendField> fields = new ArrayList<>();

    public EmployeeEditDialog(final BaseActivity context, final int posId, final JSONObject voEmployeeInfo, final UnitCallback callback) throws JSONException {
        genderOptions = new ArrayList<String>();
        activity = context;
        parentId = posId;
        employee = voEmployeeInfo;
        listener = callback;
        final Window d = AppUtils.showIconDialog(context, R.layout.dialog_employee, //定制视图
                R.drawable.ic_person, R.string.shop_employees, this);
        CommonUtils.getInstance().addOverlayToWindow(context, d);
        // Without an "id" key employeeId stays 0, so the dialog works in add mode.
        if (voEmployeeInfo.has("id")) {
            employeeId = voEmployeeInfo.getInt("id");
        }
        // 姓名
        name = d.findViewById(R.id.name);
        if (voEmployeeInfo.has("name")) {
            name.setText(voEmployeeInfo.getString("name"));
        }
        // 职位
        job = d.findViewById(R.id.job);
        // Job options come from the shared optionListMap; without a "job" entry the spinner is set
        // up with an empty list.
        if (AppUtils.optionListMap.containsKey("job")) {// 职位选项
            jobOptions = AppUtils.optionListMap.get("job");
        } else {
            jobOptions = new ArrayList<>();
        }
        job.setupFromList(context, jobOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        job.setReadonly(false);
        if (voEmployeeInfo.has("job")) {
            job.setSelected(voEmployeeInfo.getString("job"));
        }
        // 电话
        phone = d.findViewById(R.id.phone);
        if (voEmployeeInfo.has("phone")) {
            phone.setText(voEmployeeInfo.getString("phone"));
        }
        // 性别
        gender = d.findViewById(R.id.gender);
        final ServerConfig config = AppUtils.serverConfig;
        // Male is always option 0 and female option 1; the stored gender is then chosen by
        // matching its text against these labels.
        genderOptions.add(config.maleGender);// 男
        genderOptions.add(config.femaleGender);// 女
        gender.setupFromList(context, genderOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        if (voEmployeeInfo.has("gender")) {
            gender.setSelected(voEmployeeInfo.getString("gender"));
        }
        // 民族
        nation = d.findViewById(R.id.nation);
        final ArrayList<String> nations = AppUtils.optionListMap.get("nation");
        nation.setupFromList(context, nations, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        nation.setReadonly(false);
        if (voEmployeeInfo.has("nation")) {
            nation.setSelected(voEmployeeInfo.getString("nation"));
        }
        // 身份证号
        idCard = d.findViewById(R.id.idCard);
        if (voEmployeeInfo.has("idCard")) {
            idCard.setText(voEmployeeInfo.getString("idCard"));
        }
        // 地址
        address = d.findViewById(R.id.address);
        if (voEmployeeInfo.has("address")) {
            address.setText(voEmployeeInfo.getString("address"));
        }
        // 备注
        remark = d.findViewById(R.id.remark);
        if (voEmployeeInfo.has("remark")) {
            remark.setText(voEmployeeInfo.getString("remark"));
        }
        // extendInfo
        JSONArray employeeFields = null;
        // employeeFields ends up null when the config has no extendFields, no "employee" key, or
        // an empty array; in each case the extendInfo view is hidden and collectValues returns
        // true at once.
        if ((config.extendFields != null) && config.extendFields.has("employee")) {
            employeeFields = config.extendFields.getJSONArray("employee");
            if (employeeFields.length() == 0) {
                employeeFields = null;
            }
        }
        extendFields = employeeFields;
        // ---
        if (extendFields != null) {
            final LinearLayout container = d.findViewById(R.id.extendInfo);
            // If the layout has no extendInfo container, extendFields stays set but fields stays
            // empty, so collectValues checks nothing.
            if (container != null) {
                final LayoutInflater li = d.getLayoutInflater();
                AppUtils.buildEditForm(context, li, container, fields, extendFields, voEmployeeInfo, this, true);
            }
        } else d.findViewById(R.id.extendInfo).setVisibility(View.GONE);// 隐藏该视图
        // --- 扫描按钮
        d.findViewById(R.id.btnScan).setOnClickListener(this);
        // --- 取消按钮
        d.findViewById(R.id.btn1).setOnClickListener(this);
        // Only an existing employee can be deleted; in add mode the button stays visible but
        // disabled.
        if (employeeId > 0) {
            d.findViewById(R.id.btnDelete).setOnClickListener(this);// 删除
        } else {// 添加用户不能删除
            d.findViewById(R.id.btnDelete).setEnabled(false);
        }
        d.findViewById(R.id.btnSave).setOnClickListener(this);
    }

    /**
     * Created on the first scan and reused on every later scan from this dialog.
     */
    public IcrCaptureCallback scanCallback = null;

    @Override
    public final void onClick(View v) {
        // Copied into final locals so the anonymous response callbacks below can capture them.
        final int eid = employeeId;
        final int pid = parentId;
        final BaseActivity ctx = activity;
        switch (v.getId()) {
            case R.id.btnScan:
                final int cap = androidx.core.content.ContextCompat.checkSelfPermission(
                        ctx, Manifest.permission.CAMERA);
                if (cap == PackageManager.PERMISSION_GRANTED) {
                    final MLCnIcrCaptureConfig config = new MLCnIcrCaptureConfig.Factory()
                            .setFront(true).create();
                    final MLCnIcrCapture icrCapture = MLCnIcrCaptureFactory.getInstance().getIcrCapture(config);
                    if (scanCallback == null) {
                        scanCallback = new IcrCaptureCallback(this);
                    }
                    icrCapture.capture(scanCallback, ctx);
                } else {
                    // Without the camera permission only an alert is shown; no permission request
                    // is made here.
                    AppUtils.showSimpleAlert(ctx, R.string.alert_title_prompt,
                            R.string.alert_request_camera_permission,
                            R.string.alert_btn_i_know, 0, this);
                }
                break;
            case R.id.btn1:// Cancel
                AppUtils.dismissTopDialog();
                break;
            case R.id.btnDelete:// delete
                // Confirming in this dialog is handled by the btn2 case below, which sends the
                // delete request.
                AppUtils.showDualButtonMixed(ctx, R.string.confirm_title, "确定要删除该信息吗？",
                        R.string.alert_btn_cancel, R.string.alert_btn_ok, 3, this);
                break;
            case R.id.btnSave:// save
            {// 验证表单合法性，然后通过回调传人员信息
                final IDCardEditView idcard = idCard;
                // validate returns an empty string when the number is acceptable. Checks run in a
                // fixed order: ID card first, then the name, then the extra fields, and the first
                // failure stops the save.
                final String errmsg = idcard.validate();
                if (errmsg.length() > 0) {
                    AppUtils.shakeWithMessage(ctx, idCard, errmsg);
                    break;
                }
                final EditTextEx v1 = name;
                if (v1.length() == 0) {
                    AppUtils.shakeWithResMessage(ctx, v1, R.string.inputPrompt);
                    break;
                }
                // Request body shape: {"id": employeeId (0 when new), "pid": parentId, "data":
                // employee fields}.
                final JSONObject jd = new JSONObject();
                final JSONObject jr = employee;
                try {
                    // Extra fields are written first and the fixed fields after, so a fixed key
                    // such as "name" wins if an extra field uses the same key. On failure, values
                    // already written by collectValues stay in the object.
                    if (!collectValues(jr)) {// 没有通过验证
                        break;
                    }
                    if (eid > 0) {
                        jr.put("id", eid);
                    }
                    jr.put("name", v1.getText());
                    jr.put("gender", gender.getText());
                    jr.put("nation", nation.getText());
                    jr.put("job", job.getText());
                    jr.put("phone", phone.getText());
                    jr.put("idCard", idcard.getText());
                    jr.put("address", address.getText());
                    jr.put("remark", remark.getText());
                    jd.put("id", eid);
                    jd.put("pid", pid);// place id
                    jd.put("data", jr);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                AppUtils.showProgress(ctx);
                new JsonRequestTask("place.gsp?a=employee", jd.toString(), new JsonCallback() {
                    @Override
                    public final void onResponse(final JSONObject rc) {
                        // The progress indicator is dismissed first, whatever the reply turns out
                        // to be.
                        AppUtils.dismissProgress();
                        try {
                            if (rc != null) {
                                final int errno = rc.getInt("ret");
                                if (errno > 0) {// 有错误，需要显示
                                    // The submitted data is passed along with the error, unlike
                                    // the delete path, which passes null.
                                    AppUtils.showErrorDialog(ctx, errno, rc, jr);
                                } else {
                                    // On success the top dialog is closed before the listener
                                    // receives the server's reply.
                                    AppUtils.dismissTopDialog();
                                    listener.onResult(rc);// 成功，回调
                                }
                            } else {// 超时无应答
                                AppUtils.showToastRes(ctx, R.string.error);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            AppUtils.showToastRes(ctx, R.string.jsonError);
                        }
                    }
                }).execute();
            }
            break;
            case R.id.btn2:
                // Closes the confirmation dialog before the request goes out.
                AppUtils.dismissTopDialog();// 确定删除员工
                final JSONObject jd = new JSONObject();
                try {
                    jd.put("id", eid);
                    jd.put("pid", pid);
                    AppUtils.showProgress(ctx);
                    // Delete body is {"id", "pid"}; success reports through listener.onCancel
                    // rather than onResult.
                    new JsonRequestTask("place.gsp?a=delEmployee", jd.toString(), new JsonCallback() {
                        @Override
                        public final void onResponse(final JSONObject rc) {
                            AppUtils.dismissProgress();
                            try {
                                if (rc != null) {
                                    final int errno = rc.getInt("ret");
                                    if (errno > 0) {// 有错误，需要显示
                                        AppUtils.showErrorDialog(ctx, errno, rc, null);
                                    } else {
                                        listener.onCancel();// 成功，回调
                                    }
                                } else {// 超时无应答
                                    AppUtils.showToastRes(ctx, R.string.error);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                AppUtils.showToastRes(ctx, R.string.jsonError);
                            }
                        }
                    }).execute();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Checks required extended fields and writes changed values into jr. Returns false at the
     * first empty required field or invalid number. Values of the fields before it are already in
     * jr by then.
     */
    public final boolean collectValues(final JSONObject jr) throws JSONException {
        // No extra fields configured means nothing to check or write.
        if (extendFields == null) {
            return true;
        }
        final Context ctx = activity;
        for (int i = 0, c = fields.size(); i < c; i++) {
            final ExtendField field = fields.get(i);
            // --- 检查非空
            if (field.required) {
                if (field.editText != null) {
                    if (field.editText.length() == 0) {// 输入框内容不能为空
                        AppUtils.shakeWithMessage(ctx, field.editText, ctx.getString(R.string.please_input, field.label));
                        return false;
                    }
                } else if (field.spinner != null) {
                    if (field.spinner.length() == 0) {// 下拉框不能为空
                        AppUtils.shakeWithMessage(ctx, field.spinner, ctx.getString(R.string.please_select, field.label));
                        return false;
                    }
                } else if (field.idCardView != null) {
                    final String errmsg = field.idCardView.validate();
                    if (errmsg.length() > 0) {// 包含错误提示
                        AppUtils.shakeWithMessage(ctx, field.idCardView, errmsg);
                        return false;
                    }
                }
            }
            // Only fields marked edited are written, so untouched values stay as they were in jr.
            // Number fields: "42" is written as Long 42, an empty field as 0, and text that
            // parseNumberField rejects (it returns null) stops the save.
            if (field.editText != null) {
                if (field.editText.edited) {// 内容已经被修改，有必要添加该字段
                    if (field.type.equals("number")) {
                        if (field.editText.length() > 0) {
                            Long number = AppUtils.parseNumberField(ctx, field.editText, field.label);
                            if (number == null)
                                return false;
                            jr.put(field.key, number);
                        } else {
                            jr.put(field.key, 0);
                        }
                    } else {
                        jr.put(field.key, field.editText.getText());
                    }
                }// else 无更改，不添加
            } else if (field.idCardView != null) {
                if (field.idCardView.edited) {// 内容已经被修改
                    jr.put(field.key, field.idCardView.getText());
                }
            } else if (field.spinner != null) {
                // Spinners are written only once ready; "multiple" fields store the selected items
                // as JSON, all other types store the displayed text.
                if (field.spinner.ready) {
                    if (field.type.equals("multiple")) {
                        jr.put(field.key, field.spinner.getSelectedJson());
                    } else {
                        jr.put(field.key, field.spinner.getText());
                    }
                }
            }
        }
        return true;
    }
}
