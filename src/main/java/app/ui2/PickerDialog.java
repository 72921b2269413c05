/*
 * Backs three unrelated dialogs with one click listener, and the constructor picks the mode and
 * with it what the four untyped fields hold. Mode 0 lists crop blocks from a JSON array in a
 * spinner and passes the chosen block's name and code to the dispatcher. Mode 1 shows a pair of
 * date pickers with preset ranges and reports the range to a ResultListener as two yyyy-MM-dd
 * strings, or as two empty strings on clear. Mode 2 posts a log query; rebuildLogRows fills the
 * table from the log list in data, and onClick then only closes the dialog.
 */
package app.ui2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.asset.Dispatcher;
import app.callback.ResponseHandler;
import androidx.appcompat.app.AlertDialog;

import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 按键点击回调:
// mode=0 → 地块选择  mode=1 → 日期范围选择  mode=2 → 操作日志查看
public final class PickerDialog implements View.OnClickListener {
    // 按 mode 复用: 宿主 Activity / 开始日期 DatePicker
    public final KeyEvent.Callback host;
    public final Object secondary; // 地块回调 / 结束日期 DatePicker / 布局 inflater
    public Object data;          // 地块列表 / 日期对话框 / 日志列表
    public Object content; // 地块 Spinner / 日期回调 / 日志表格
    /**
     * Every cast of host, secondary, data and content depends on this value; reading a field under
     * another mode's meaning throws ClassCastException.
     */
    public final int mode;

    // 区块选择:地块 Spinner + OK/Cancel
    public PickerDialog(BaseActivity activity, JSONArray crops, Dispatcher dispatcher) {
        mode = 0;
        host = activity;
        data = crops;
        secondary = dispatcher;

        Window dialogWindow = AppUtils.showIconTextDialog(activity, R.layout.dialog_block,
                R.drawable.ic_grid, "选择地块", 0, this);
        try {
            // Each entry reads as the name followed by the code in parentheses, so name A with
            // code 7 shows as A(7). A missing key just drops that part, and the list order matches
            // crops, so a spinner index is also a crops index.
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < crops.length(); i++) {
                JSONObject jsonObject = crops.getJSONObject(i);
                String s = "";
                if (jsonObject.has("name"))
                    s = s + jsonObject.getString("name");
                if (jsonObject.has("code"))
                    s = s + '(' + jsonObject.getString("code") + ')';
                names.add(s);
            }

            SpinnerEx spinner = (SpinnerEx) dialogWindow.findViewById(R.id.block);
            content = spinner;
            spinner.setupFromList(activity, names, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            // Starting with no selection makes onClick refuse btn2 until the user picks a block.
            spinner.setSelected(-1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialogWindow.findViewById(R.id.btn1).setOnClickListener(this);
        dialogWindow.findViewById(R.id.btn2).setOnClickListener(this);
    }

    // 日期范围选择:开始/结束 DatePicker + 区间快捷键
    public PickerDialog(Context context, String startDate, String endDate, int titleRes, ResultListener listener) {
        mode = 1;
        content = listener;

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        data = dialog;
        dialog.setCanceledOnTouchOutside(false);
        AppUtils.trackDialog(dialog);
        dialog.show();

        Window window = dialog.getWindow();
        window.setDimAmount(0.2f);
        // The content view is set after show(), and the findViewById lookups below depend on this
        // setContentView call coming first.
        window.setContentView(R.layout.dialog_date_range);
        window.setBackgroundDrawableResource(R.color.transparent);

        DatePicker startPicker = (DatePicker) window.findViewById(R.id.date);
        host = startPicker;
        DatePicker endPicker = (DatePicker) window.findViewById(R.id.date2);
        secondary = endPicker;

        ImageView iconView = (ImageView) window.findViewById(R.id.icon);
        iconView.setImageResource(R.drawable.ic_calendar3);
        TextView titleView = (TextView) window.findViewById(R.id.title);
        titleView.setText(titleRes);

        // 默认选中"去年"区间
        selectDateRange(R.id.btnLastYear);

        // The preset above runs only after host and secondary hold the two pickers, since
        // selectDateRange casts them, and saved dates parsed here then override it. An empty
        // string means no saved date, matching what Clear reports. Dates are year-month-day with a
        // one-based month, while DatePicker months are zero-based, so a month part of 5 becomes 4.
        if (!startDate.equals("")) { // 回填开始日期
            String[] p = startDate.split("-");
            startPicker.init(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]), null);
        }
        if (!endDate.equals("")) { // 回填结束日期
            String[] p = endDate.split("-");
            endPicker.init(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]), null);
        }

        // 8个预设区间 + OK/Clear/Cancel 按钮绑定到本监听器
        window.findViewById(R.id.btnToday).setOnClickListener(this);
        window.findViewById(R.id.btnYesterday).setOnClickListener(this);
        window.findViewById(R.id.btnThisWeek).setOnClickListener(this);
        window.findViewById(R.id.btnLastWeek).setOnClickListener(this);
        window.findViewById(R.id.btnThisNonth).setOnClickListener(this);
        window.findViewById(R.id.btnLastMonth).setOnClickListener(this);
        window.findViewById(R.id.btnThisYear).setOnClickListener(this);
        window.findViewById(R.id.btnLastYear).setOnClickListener(this);
        window.findViewById(R.id.btnOK).setOnClickListener(this);
        window.findViewById(R.id.btnClear).setOnClickListener(this);
        window.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    // 操作日志对话框
    public PickerDialog(int mapId, String keyword, BaseActivity activity) {
        mode = 2;
        host = activity;
        secondary = activity.getLayoutInflater();

        Window dialogWindow = AppUtils.showIconDialog(activity, R.layout.dialog_log, R.drawable.ic_list_task, R.string.opLog, this);
        TableLayout table = (TableLayout) dialogWindow.findViewById(R.id.list);
        content = table;

        // The request asks for the first page of ten entries for this map id and keyword type; the
        // reply goes to a ResponseHandler with code 29 that holds this dialog.
        String postData = String.format(Locale.CHINA, "{\"rid\": %d, \"page\": 1, \"rows\": 10, \"type\": \"%s\"}",
                mapId, keyword);
        AppUtils.showProgress(activity);
        new JsonRequestTask("log.gsp?a=panel", postData, new ResponseHandler(29, this)).execute();
    }

    // 操作日志：在 JSON 日志列表上重建表格行
    public void rebuildLogRows() {
        LayoutInflater inflater = (LayoutInflater) secondary;
        TableLayout table = (TableLayout) content;
        // Child 0 is kept as the header row, and every row after it is removed before the rows are
        // rebuilt.
        table.removeViews(1, table.getChildCount() - 1);

        // data must already hold the log JSONArray here, because the mode-2 constructor leaves it
        // null.
        int count = ((JSONArray) data).length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = ((JSONArray) data).getJSONObject(i);

                TableRow row = new TableRow((BaseActivity) host);
                row.setBackgroundResource(R.drawable.bg_row);

                TextView cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                // Each of the four columns shows an empty string when its key is missing, so a
                // partial entry still yields a full row; a JSONException drops only that entry.
                cell.setText(jsonObject.has("oper") ? jsonObject.getString("oper") : "");
                row.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                cell.setText(jsonObject.has("time") ? jsonObject.getString("time") : "");
                row.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                cell.setText(jsonObject.has("type") ? jsonObject.getString("type") : "");
                row.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_left, null);
                cell.setText(jsonObject.has("info") ? jsonObject.getString("info") : "");
                row.addView(cell);

                table.addView(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 日期区间快捷键
    public void selectDateRange(int buttonId) {
        // Every preset starts from today's calendar, writes the start picker (host) and the end
        // picker (secondary), and returns; an unknown id changes nothing.
        Calendar calendar = Calendar.getInstance();
        DatePicker datePicker2 = (DatePicker) secondary;
        DatePicker datePicker = (DatePicker) host;

        switch (buttonId) {
            case R.id.btnYesterday:
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePicker2.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                return;

            case R.id.btnThisWeek:
                // With Monday as the first day of the week, setting DAY_OF_WEEK to it moves the
                // calendar back to this week's Monday; the end date is that Monday plus six days,
                // which is Sunday.
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePicker2.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH) + 6);
                return;

            case R.id.btnLastWeek:
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                // Last week is derived from this week's Monday: minus seven days gives the
                // previous Monday, and minus one gives the previous Sunday.
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH) - 7);
                datePicker2.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH) - 1);
                return;

            case R.id.btnLastMonth:
                // In January, month minus one is -1, and the lenient Calendar normalises it to
                // December of the previous year, so the year and month are read back from the
                // calendar.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                // roll changes only the day field and wraps within the month, so rolling day 1
                // back by one gives the month's last day, for example 30 in a 30-day month,
                // without moving to the previous month.
                calendar.roll(Calendar.DAY_OF_MONTH, -1);
                datePicker2.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                return;

            case R.id.btnThisYear:
                // Month arguments are zero-based, so 0, 1 is the first of January and 11, 31 is
                // the last of December.
                datePicker.updateDate(calendar.get(Calendar.YEAR), 0, 1);
                datePicker2.updateDate(calendar.get(Calendar.YEAR), 11, 31);
                return;

            case R.id.btnLastYear:
                datePicker.updateDate(calendar.get(Calendar.YEAR) - 1, 0, 1);
                datePicker2.updateDate(calendar.get(Calendar.YEAR) - 1, 11, 31);
                return;

            case R.id.btnThisNonth:
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                // This uses the same day-1 roll as last month, here giving the last day of the
                // current month.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                calendar.roll(Calendar.DAY_OF_MONTH, -1);
                datePicker2.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                return;

            case R.id.btnToday:
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePicker2.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                return;

            default:
                return;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Although listed first, this branch is reached only for modes other than 0 and 1; a
            // tap that isDuplicateClick flags is ignored, and only btn1 closes the dialog.
            default: // mode=2: 操作日志 — 关闭按钮
                int viewId = view.getId();
                if (!AppUtils.isDuplicateClick(viewId)) {
                    if (viewId == R.id.btn1)
                        AppUtils.dismissTopDialog();
                }
                return;

            case 0: // 地块选择
                // btn2 confirms the choice, and the other registered button, btn1, just closes the
                // dialog.
                if (view.getId() == R.id.btn2) {
                    SpinnerEx spinnerEx = (SpinnerEx) content;
                    int sel = spinnerEx.getSelected();
                    if (sel < 0) {
                        AppUtils.shakeWithMessage((BaseActivity) host, spinnerEx, "请选择");
                    } else {
                        try {
                            JSONObject jsonObject = ((JSONArray) data).getJSONObject(sel);
                            // The dialog closes before uploadCrop runs; a row lacking "name" or
                            // "code" is then logged and skipped with the dialog already gone.
                            AppUtils.dismissTopDialog();
                            ((Dispatcher) secondary).uploadCrop(jsonObject.getString("name"), jsonObject.getString("code"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    AppUtils.dismissTopDialog();
                return;

            case 1: // 日期范围对话框
                int buttonId = view.getId();
                ResultListener dataListener = (ResultListener) content;

                if (buttonId == R.id.btnOK) {
                    AppUtils.dismissTopDialog();
                    Locale china = Locale.CHINA;
                    DatePicker d1 = (DatePicker) host;
                    // Pickers report a zero-based month, so one is added back and each part is
                    // zero-padded: getMonth() 0 with day 3 becomes -01-03.
                    String v1 = String.format(china, "%04d-%02d-%02d", d1.getYear(), d1.getMonth() + 1, d1.getDayOfMonth());
                    DatePicker d2 = (DatePicker) secondary;
                    String v2 = String.format(china, "%04d-%02d-%02d", d2.getYear(), d2.getMonth() + 1, d2.getDayOfMonth());
                    dataListener.onResult(v1, v2); // 回传日期对
                    return;
                }
                if (buttonId == R.id.btnClear) {
                    AppUtils.dismissTopDialog();
                    dataListener.onResult("", ""); // 回传空字符串 — 清空筛选
                    return;
                }
                if (buttonId == R.id.btnCancel) {
                    AppUtils.dismissTopDialog();
                    return;
                }
                // Any other button is one of the eight presets, which only moves the pickers and
                // leaves the dialog open.
                selectDateRange(buttonId);
        }
    }
}
