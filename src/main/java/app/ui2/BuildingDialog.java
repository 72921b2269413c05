/*
 * Shows the building dialog and limits which building types can be picked according to a type
 * code. On confirm it checks the name and type, then sends an add or an edit request, chosen by
 * the kind of the BuildingResponseHandler that opened it. The constructor looks up the views in
 * the dialog window and routes btn1, btn2, btnEdit and btnDel to onClick. btnEdit and btnDel open
 * follow-up dialogs driven by a BuildingClickListener that holds this dialog. editInput keeps the
 * prompt field opened by btnEdit.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dradevex.cims.ActivityBuilding;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import org.json.JSONException;
import org.json.JSONObject;

public final class BuildingDialog implements View.OnClickListener {
    public final Activity activity;
    public final EditTextEx nameField;
    public final SpinnerEx typeSpinner;
    public final EditTextEx shortNameField;
    public final String[] buildingTypes;

    public BuildingDialog(Activity context, int type, BuildingResponseHandler owner) {
        activity = context;
        target = owner;
        // The returned Window is only used to find the dialog's views below.
        final Window displayView = AppUtils.showIconTextDialog(context, R.layout.dialog_building, R.drawable.ic_geo_alt, context.getString(R.string.building), 0, this);

        nameField = displayView.findViewById(R.id.name);
        typeSpinner = displayView.findViewById(R.id.type);
        shortNameField = displayView.findViewById(R.id.shortName);
        final String[] arr = context.getResources().getStringArray(R.array.buildingTypes);
        buildingTypes = arr;
        typeSpinner.setupFromArray(context, arr, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        // Starts with no type selected, so btn2 is refused until the user picks one.
        typeSpinner.selectItem(-1, "");

        // flags[i] true means type option i gets disabled, because the loop passes !flags[i]. By
        // default options 0 and 6 are off.
        final boolean[] flags = new boolean[]{true, false, false, false, false, false, true, true};
        switch (type) {
            case -1:
                flags[6] = false;
                flags[7] = false;
                break;
            case 0:
            case 3:
                flags[1] = true;
                break;
            case 1:
                flags[1] = true;
                flags[7] = false;
                break;
            case 2:
            case 7:
                flags[0] = false;
                flags[1] = true;
                flags[2] = true;
                flags[4] = true;
                flags[5] = true;
                break;
            case 4:
            case 5:
                flags[7] = false;
                break;
            case 6:
                flags[7] = false;
                break;
            default:
                break;
        }
        // 根据之前准备的 Flags 将选项设置成是否可选
        for (int i = 0; i < 7; i++) {
            // Example: for type 2 the flags are {false,true,true,false,true,true,true}, so only
            // options 0 and 3 stay enabled. For type -1 only option 0 is disabled.
            typeSpinner.setItemEnabled(i, !flags[i]);
        }

        editButton = displayView.findViewById(R.id.btnEdit);
        editButton.setOnClickListener(this);
        deleteButton = displayView.findViewById(R.id.btnDel);
        deleteButton.setOnClickListener(this);
        // The short address row is hidden when the server config turns short lines off.
        if (!AppUtils.serverConfig.shortLineEnabled) {
            displayView.findViewById(R.id.shortLine).setVisibility(View.GONE);
        }
        final View confirmButton = displayView.findViewById(R.id.btn1);
        confirmButton.setOnClickListener(this);
        displayView.findViewById(R.id.btn2).setOnClickListener(this);
    }

    /**
     * Holds the prompt field from the last btnEdit click; it is null until then.
     */
    public EditTextEx editInput;  //编辑对话框

    public final Button editButton;

    public final Button deleteButton;

    public final BuildingResponseHandler target;

    /**
     * Used in the titles of the short address delete and edit dialogs; it starts empty.
     */
    public String buildingName = "";

    @Override
    public void onClick(final View view) {
        final int viewId = view.getId();

        // Rapid repeat clicks on the same view id are ignored.
        if (AppUtils.isDuplicateClick(viewId)) return;
        switch (viewId) {
            case R.id.btn1://关闭提示框
                AppUtils.dismissTopDialog();
                break;
            case R.id.btn2: {//创建、编辑提交
                // 表单校验
                final EditTextEx nameEdit = nameField;
                // Validation runs before the dialog is dismissed, so a failed check shakes the
                // field and leaves the dialog open.
                if (nameEdit.length() == 0) {
                    AppUtils.shakeWithResMessage(activity, nameEdit, R.string.namePrompt);
                    break;
                }
                final SpinnerEx typeSpinner = this.typeSpinner;
                if (typeSpinner.getSelected() < 0) {
                    AppUtils.shakeWithMessage(activity, typeSpinner, "请选择一个类型");
                    break;
                }
                // 关闭模态框
                AppUtils.dismissTopDialog();
                // 设置信息
                final String buildingName = nameEdit.getText().toString();
                // 取得选中的楼栋类型
                final int type = typeSpinner.getSelected();
                // 根据调用的地方确定代入的新数据
                final BuildingResponseHandler activity = target;
                // Kind 2 adds a new building; any other kind edits the selected one.
                switch (activity.kind) {
                    // 新增楼栋
                    case 2: {
                        //这时, 使用传递过来的参数, 去请求网络
                        final ActivityBuilding activity2 = activity.activity;
                        final FamilyNode selectedNode = activity2.selectedItem;
                        int parentId;
                        // With no node selected the add request sends pid 0.
                        if (selectedNode != null) parentId = selectedNode.id;
                        else parentId = 0;

                        //构造参数JSON传递请求
                        final JSONObject json = new JSONObject();
                        try {
                            json.put("pid", parentId);
                            json.put("n", buildingName);
                            json.put("t", type);
                            AppUtils.showProgress(activity2.rootActivity);

                            // The add and edit calls pass their arguments in different orders,
                            // (json, name, type) against (name, type, json), so they bind to
                            // different ResponseHandler2 constructors.
                            final JsonRequestTask task2 = new JsonRequestTask("Building.gsp?a=add", json.toString(), new ResponseHandler2(activity2, json, buildingName, type));
                            task2.execute();
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // 编辑楼栋
                    default: {
                        final ActivityBuilding ctx = activity.activity;

                        final FamilyNode selectedNode = ctx.selectedItem;

                        // Editing requires a selected node.
                        final int id = selectedNode.id;

                        try {
                            // The node's own data object is written to directly, so id, n and t
                            // are changed on it before the request is sent.
                            final JSONObject json = selectedNode.data;
                            json.put("id", id);
                            json.put("n", buildingName);
                            json.put("t", type);
                            AppUtils.showProgress(ctx.rootActivity);
                            final JsonRequestTask task2 = new JsonRequestTask("Building.gsp?a=edit", json.toString(), new ResponseHandler2(ctx, buildingName, type, json));
                            task2.execute();
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                break;
            }
            case R.id.btnDel: {
                //删除缩写地址
                final String msg = "真的要删除【" + this.buildingName + "】的缩写地址吗？";
                // The listener is built with 1 here and with 0 for the edit prompt. This is how it
                // tells the two follow-up dialogs apart.
                final BuildingClickListener listener = new BuildingClickListener(this, 1);
                AppUtils.showDualButtonMixed(this.activity, R.string.confirm_title, msg, R.string.alert_btn_cancel, R.string.alert_btn_ok, 0, listener);
                break;
            }
            case R.id.btnEdit: {
                //编辑缩写地址
                final String buildingShortName = this.buildingName + " 的缩写地址";
                final BuildingClickListener listener = new BuildingClickListener(this, 0);
                this.editInput = AppUtils.showPromptDialog(this.activity, buildingShortName, listener);
                // Prefills the prompt with the current short name shown in the dialog.
                this.editInput.setText(this.shortNameField.getText().toString());
                break;
            }
            default:
                break;
        }
    }
}
