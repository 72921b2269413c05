/*
 * Builds and drives a dialog that assigns a category tag to a record or edits the tag's form
 * values. The constructor turns a JSON list of field descriptions into input controls laid out in
 * rows of 24 width units and fills them from data. It can also add a read-only table of members
 * and a readme text. Each control is kept as an ExtendField in entries, and collectValues walks
 * them to check required fields and write edited values back into data. onClick handles cancel,
 * bank card scanning and confirm; confirm sends an add request when a name was given, and a data
 * request otherwise.
 */
package app.ui2;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;
import com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureConfig;
import com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 对话框标签参数设置
 */
public final class TagEditDialog implements View.OnClickListener {
    public final int family;
    public final int id;
    public final String type;
    public final String name;
    /**
     * Holds the current field values. collectValues writes into this same object, which is then
     * sent as the data parameter.
     */
    public final JSONObject data;
    /**
     * Holds one entry per form item, in item order, and is the only source collectValues reads
     * from.
     */
    public final ArrayList<ExtendField> entries = new ArrayList<>();
    /**
     * Rows shown in the members table, sent unchanged with the data request.
     */
    public final JSONArray members;
    public final Activity activity;
    public final JsonCallback2 listener;

    /**
     * newTag only changes the title. The form is built when there are items, or when length and
     * the header count are both positive; otherwise the dialog shows only a confirmation sentence.
     */
    public TagEditDialog(Activity activity,
                         boolean newTag, int family,
                         String type, JSONArray items,
                         JSONObject data, int id, String name,
                         JSONArray headers, int length, JSONArray members,
                         String readme, JsonCallback2 listener) {
        this.activity = activity;
        this.family = family;
        this.type = type;
        this.id = id;
        this.name = name;
        this.data = data;
        this.members = members;
        this.listener = listener;
        LayoutInflater inflater = activity.getLayoutInflater();
        Window window = AppUtils.showIconTextDialog(activity, R.layout.dialog_tag_edit, R.drawable.ic_bookmark_plus,
                (newTag ? "添加分类标签【" : "修改分类标签【") + type + "】", 0, this);
        CommonUtils.getInstance().addOverlayToWindow(activity, window);
        int count = items.length();
        int columns = headers.length();
        LinearLayout table = window.findViewById(R.id.table);
        ViewGroup membersLine = window.findViewById(R.id.membersLine);
        TableLayout membersTable = membersLine.findViewById(R.id.members);
        TextView readmeText = window.findViewById(R.id.readme);
        // 移除原members容器
        table.removeView(membersLine);
        table.removeView(readmeText);
        if (count > 0 || (length > 0 && columns > 0)) {
            // 当前行中的剩余宽度，每行共24个计量
            int rest = 0;
            LinearLayout line = null;
            ExtendField info;
            int currentCol;
            int controlType;
            LinearLayout controls;
            try {
                for (int i = 0; i < count; i++) {
                    boolean bankCard = false;
                    JSONObject item = items.getJSONObject(i);
                    info = new ExtendField();
                    if (item.has("rule"))
                        info.required = item.getBoolean("rule");
                    if (item.has("field"))
                        info.key = item.getString("field");
                    if (item.has("type"))
                        info.type = item.getString("type");
                    if (item.has("label")) {
                        info.label = item.getString("label");
                        bankCard = info.label.startsWith("银行卡");
                    }
                    // idcard fields and items without col take a full row of 24.
                    if (info.type.equals("idcard") || !item.has("col"))
                        currentCol = 24;
                    else currentCol = item.getInt("col");
                    if (item.has("hint"))
                        info.hint = item.getString("hint");
                    if (item.has("options")) {
                        JSONArray array = item.getJSONArray("options");
                        info.options = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++)
                            info.options.add(array.getString(j));
                    }
                    // 此处添加对容器宽度的自动检测，自动换行
                    if (rest < currentCol || line == null) {
                        line = (LinearLayout) inflater.inflate(R.layout.edit_line, null);
                        table.addView(line);
                        rest = 24;
                    }
                    rest -= currentCol;
                    // Each control is inflated from a shared template and moved out into the row,
                    // after its label.
                    controls = (LinearLayout) inflater.inflate(R.layout.edit_controls, null);
                    TextView label = controls.findViewById(R.id.label);
                    // 提示标签显示名称
                    label.setText(info.label);
                    controls.removeView(label);
                    line.addView(label);
                    // input and unknown types both end up in the default branch below and use the
                    // plain input control.
                    switch (info.type) {
                        case "select" -> controlType = 2;
                        case "multiple" -> controlType = 3;
                        case "date" -> controlType = 4;
                        case "input" -> controlType = 5;
                        case "number" -> controlType = 0;
                        case "textarea" -> controlType = 1;
                        default -> controlType = -1;
                    }
                    switch (controlType) {
                        case 0 -> {
                            info.editText = controls.findViewById(R.id.number);
                            info.editText.setHint(info.hint);
                            controls.removeView(info.editText);
                            line.addView(info.editText);
                            // 加载值数据
                            if (data.has(info.key)) {
                                info.editText.setText(data.getString(info.key));
                            }
                        }
                        case 1 -> {
                            info.editText = controls.findViewById(R.id.textarea);
                            info.editText.setHint(info.hint);
                            controls.removeView(info.editText);
                            line.addView(info.editText);
                            // 加载值数据
                            if (data.has(info.key)) {
                                info.editText.setText(data.getString(info.key));
                            }
                        }
                        // select and multiple share the spinner; only multiple uses display mode
                        // 100. Without options the spinner is disabled but still added to the row.
                        case 2, 3 -> {
                            info.spinner = controls.findViewById(R.id.select);
                            info.spinner.setHint(info.hint);
                            if (info.options != null) {
                                if (info.type.equals("multiple"))
                                    info.spinner.setupFromList(activity, info.options, 100, false);
                                else info.spinner.setupFromList(activity, info.options, SpinnerEx.DISPLAY_MODE_SINGLE, false);
                            } else info.spinner.setEnabled(false);
                            controls.removeView(info.spinner);
                            line.addView(info.spinner);
                            // 加载值数据
                            if (data.has(info.key)) {
                                String value = data.getString(info.key);
                                // 判断当前值是否是json数据,适配多选检测
                                if (info.type.equals("multiple")) {
                                    // getString renders a stored array as text starting with [,
                                    // which is how an array value is told apart from a single
                                    // string. A single string is wrapped as a one-item array.
                                    if (value.startsWith("[")) {
                                        JSONArray array = data.getJSONArray(info.key);
                                        info.spinner.setSelected(array);
                                    } else {
                                        JSONArray array = new JSONArray();
                                        array.put(value);
                                        info.spinner.setSelected(array);
                                    }
                                } else info.spinner.setSelected(value);
                            }
                        }
                        case 4 -> {
                            info.editText = controls.findViewById(R.id.date);
                            info.editText.setHint(info.hint);
                            controls.removeView(info.editText);
                            line.addView(info.editText);
                            // 加载值数据
                            if (data.has(info.key)) {
                                info.editText.setText(data.getString(info.key));
                            }
                        }
                        default -> {
                            info.editText = controls.findViewById(R.id.input);
                            info.editText.setHint(info.hint);
                            controls.removeView(info.editText);
                            line.addView(info.editText);
                            // 加载值数据
                            if (data.has(info.key)) {
                                info.editText.setText(data.getString(info.key));
                            }
                        }
                    }
                    // The scan button is placed only for labels starting with 银行卡 that got a text
                    // control. Its tag holds that text field, which onClick later fills.
                    if (bankCard && info.editText != null) {
                        ImageView imageView = controls.findViewById(R.id.btnScan);
                        imageView.setOnClickListener(this);
                        imageView.setTag(info.editText);
                        controls.removeView(imageView);
                        line.addView(imageView);
                    }
                    entries.add(info);
                }
                // Header keys and alignment layouts are collected in column order, so each member
                // row gets cells that match the header.
                if (length > 0 && columns > 0) {
                    TableRow header = membersTable.findViewById(R.id.header);
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<Integer> aligns = new ArrayList<>();
                    for (int i = 0; i < columns; i++) {
                        JSONObject item = headers.getJSONObject(i);
                        TextView textView = (TextView) inflater.inflate(R.layout.table_header_wrap, null);
                        textView.setText(item.getString("label"));
                        int align;
                        if (item.has("align")) {
                            align = switch (item.getString("align")) {
                                case "center" -> R.layout.table_text_center;
                                case "right" -> R.layout.table_text_right;
                                default -> R.layout.table_text_left;
                            };
                        } else align = R.layout.table_text_left;
                        aligns.add(align);
                        labels.add(item.getString("key"));
                        header.addView(textView);
                    }
                    for (int i = 0; i < members.length(); i++) {
                        TableRow row = new TableRow(activity);
                        // Odd rows use the striped background.
                        row.setBackgroundResource(i % 2 > 0 ? R.drawable.bg_row_striped : R.drawable.bg_row);
                        JSONObject member = members.getJSONObject(i);
                        for (int j = 0; j < columns; j++) {
                            TextView column = (TextView) inflater.inflate(aligns.get(j), null);
                            String label = labels.get(j);
                            // A member without the column's key shows an empty cell.
                            column.setText(member.has(label) ? member.getString(label) : "");
                            row.addView(column);
                        }
                        membersTable.addView(row);
                    }
                    TextView txtLab = membersLine.findViewById(R.id.lab);
                    // A nonzero family uses the family-members caption, and zero uses the records
                    // caption.
                    txtLab.setText(family != 0 ? "相关家庭成员信息" : "相关记录信息");
                    table.addView(membersLine);
                }
                // An empty readme leaves the readme text detached.
                if (!readme.isEmpty()) {
                    readmeText.setText(readme);
                    table.addView(readmeText);
                }
            } catch (JSONException e) {
                // A JSON error stops building at that point. Fields already added stay in the
                // dialog and in entries.
                e.printStackTrace();
            }
        } else {
            // 没有设置表单,或没有家庭成员,允许确认提交
            LinearLayout line = (LinearLayout) inflater.inflate(R.layout.edit_line, null);
            int padding = AppUtils.dpToPx(activity, 10);
            line.setPadding(padding, padding, padding, padding);
            TextView label = new TextView(activity);
            label.setText("确定将【" + name + "】添加分类标签【" + type + "】吗？");
            line.addView(label);
            table.addView(line);
        }
        // Asks for the soft keyboard to be shown whenever the dialog's window gets focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    // 提取提交数据，检查必填字段
    public boolean collectValues() throws JSONException {
        // Returns false at the first missing required field or invalid number. Entries processed
        // before that point have already been written into data.
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            ExtendField info = entries.get(i);
            if (info.required) {
                // A required text field fails when empty, and a required spinner fails when its
                // length is zero. The message uses the hint as the field name.
                if (info.editText != null) {
                    if (info.editText.length() == 0) {
                        AppUtils.shakeWithMessage(activity, info.editText, activity.getString(R.string.please_input, info.hint));
                        return false;
                    }
                } else {
                    if (info.spinner != null && info.spinner.length() == 0) {
                        AppUtils.shakeWithMessage(activity, info.spinner, activity.getString(R.string.please_select, info.hint));
                        return false;
                    }
                }
            }
            if (info.editText != null) {
                // Only fields whose edited flag is set are written, so untouched fields keep the
                // value loaded from data.
                if (info.editText.edited) {
                    // Number text is stored as a long; text that is no valid long is shaken and
                    // stops the save. Empty number text is stored as 0.
                    if (info.type.equals("number")) {
                        if (info.editText.length() > 0) {
                            Long number = AppUtils.parseNumberField(activity, info.editText, info.hint);
                            if (number == null)
                                return false;
                            data.put(info.key, number);
                        } else data.put(info.key, 0);
                    } else data.put(info.key, info.editText.getText());
                }
            } else if (info.spinner != null && info.spinner.ready) {
                // A spinner is written only when ready. A multiple spinner writes its JSON
                // selection, and any other spinner writes its text.
                if (info.type.equals("multiple"))
                    data.put(info.key, info.spinner.getSelectedJson());
                else data.put(info.key, info.spinner.getText());
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A repeated click on the same view id is dropped before any handling.
        if (AppUtils.isDuplicateClick(id)) return;
        if (id == R.id.btn1) {
            // 取消离开对话框
            AppUtils.dismissTopDialog();
        } else if (id == R.id.btnScan) {
            // The scanned card number goes to the field the button is tagged with.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                MLBcrCaptureConfig config = new MLBcrCaptureConfig.Factory().setResultType(0).setOrientation(0).create();
                MLBcrCaptureFactory.getInstance().getBcrCapture(config).captureFrame(activity, new OcrResultCallback((EditTextEx) view.getTag()));
            } else {
                AppUtils.showSimpleAlert(activity, R.string.alert_title_prompt, R.string.alert_request_camera_permission, R.string.alert_btn_i_know, 0, null);
            }
        } else if (id == R.id.btn2) {
            // 确定提交修改
            final int f = family;
            final String t = type;
            final JSONObject d = data;
            final int i = this.id;
            final Activity a = activity;
            // A non-null name selects the add request with ConfirmCallback mode 1. Otherwise the
            // data request is sent, including members, with mode 0.
            if (name != null) {
                // 单设置分类标签
                JSONObject param = new JSONObject();
                try {
                    // The progress indicator and request run only when collectValues succeeds. On
                    // failure the dialog stays open with the field message already shown.
                    if (collectValues()) {
                        param.put("id", i);
                        param.put("name", name);
                        param.put("data", d);
                        param.put("type", t);
                        param.put("family", f);
                        AppUtils.showProgress(a);
                        JsonRequestTask task = new JsonRequestTask("tag.gsp?a=add", param.toString(), new ConfirmCallback(this, 1));
                        task.execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error while collecting values or building the request shows a generic
                    // error toast.
                    AppUtils.showToastRes(a, R.string.error);
                }
            } else {
                // 提交表单设置值
                JSONObject param = new JSONObject();
                try {
                    // Unlike the add request, this request carries no name but includes the
                    // members array.
                    if (collectValues()) {
                        param.put("id", i);
                        param.put("type", t);
                        param.put("data", d);
                        param.put("family", f);
                        param.put("members", members);
                        AppUtils.showProgress(a);
                        JsonRequestTask task = new JsonRequestTask("tag.gsp?a=data", param.toString(), new ConfirmCallback(this, 0));
                        task.execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(a, R.string.error);
                }
            }
        }
    }
}
