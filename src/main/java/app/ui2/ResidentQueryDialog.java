/*
 * Shows resident search results in a table and lets the user act on one selected row: open the
 * member list, open the record for editing, or, when a UnitCallback is given, hand the row to that
 * callback. The constructor builds a request from whichever of name, ID card and phone are
 * non-empty and sends it with a CallbackDispatcher tagged 16, and populateRows renders rows into
 * the table. selectedIndex ties these together: populateRows resets it to -1, and the button
 * handlers read rows at that index.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradevex.cims.ActivityInspect;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 居民检索对话框 — btn2=查成员 btn3=编辑 btn4=带过去(巡查,仅 callback 非 null 时显示)
public final class ResidentQueryDialog implements View.OnClickListener {
    public final BaseActivity activity;
    public final TableLayout table;
    public final TextView title;
    public final UnitCallback resultListener; // 非 null → 巡查流程; null → 居民列表
    public JSONArray rows; // 最近一次查询结果(0..n)
    public final Button detailButton;
    public final Button editButton;
    public final Button inspectButton;
    public final LayoutInflater inflater;
    public int selectedIndex; // 当前选中行(-1 表示无)
    public final JSONArray columns;
    public EditTextEx nameInput;

    public ResidentQueryDialog(BaseActivity callback, String name, String idCard, String phone, JSONArray columns, UnitCallback resultListener) {
        selectedIndex = -1;
        // rowClickListener is created first, and every rendered row shares this one instance.
        rowClickListener = new ActionClickListener(4, this);
        activity = callback;
        this.columns = columns;
        this.resultListener = resultListener;
        inflater = callback.getLayoutInflater();

        Window dialogWindow = AppUtils.showIconDialog(callback, R.layout.dialog_query, R.drawable.ic_search, R.string.search, this);
        title = (TextView) dialogWindow.findViewById(R.id.title);
        detailButton = (Button) dialogWindow.findViewById(R.id.btn2);
        detailButton.setOnClickListener(this);
        // The action buttons start disabled because no row is selected yet.
        detailButton.setEnabled(false);
        editButton = (Button) dialogWindow.findViewById(R.id.btn3);
        editButton.setOnClickListener(this);
        editButton.setEnabled(false);
        inspectButton = (Button) dialogWindow.findViewById(R.id.btn4);
        // The search box, the search button and btn4 are wired only when a callback is given, so
        // nameInput is set exactly when btnSearch can fire.
        if (resultListener != null) {
            nameInput = (EditTextEx) dialogWindow.findViewById(R.id.name);
            ((Button) dialogWindow.findViewById(R.id.btnSearch)).setOnClickListener(this);
            inspectButton.setOnClickListener(this);
            inspectButton.setEnabled(false);
        } else {
            // GONE, not INVISIBLE, so the hidden views take no layout space.
            inspectButton.setVisibility(View.GONE); // 居民列表视图隐藏"带过去"操作 + 输入框
            dialogWindow.findViewById(R.id.queryLine).setVisibility(View.GONE);
        }
        table = (TableLayout) dialogWindow.findViewById(R.id.list);

        try {
            JSONObject jsonObject = new JSONObject();
            boolean hasAny = false;
            if (!name.isEmpty()) {
                jsonObject.put("name", name);
                hasAny = true;
            }
            if (!idCard.isEmpty()) {
                jsonObject.put("idCard", idCard);
                hasAny = true;
            }
            if (!phone.isEmpty()) {
                jsonObject.put("phone", phone);
                hasAny = true;
            }
            // With all three filters empty, no request is sent and the table stays empty until
            // btnSearch is used, which only the callback flow offers.
            if (hasAny) { // 至少一个筛选条件 — 填了就发起查询
                // cols, when given, is sent unchanged along with the filters.
                if (columns != null) {
                    jsonObject.put("cols", columns);
                }
                AppUtils.showProgress(callback);
                new JsonRequestTask("resident.gsp?a=queryName", jsonObject.toString(), new CallbackDispatcher(16, this)).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 用本地 rows 填充结果行
    public static void populateRows(ResidentQueryDialog dialog) {
        LayoutInflater layoutInflater = dialog.inflater;
        TableLayout table = dialog.table;
        // Child 0, the header row, is kept and the rest are cleared; the selection resets to -1
        // because row indexes from an earlier result no longer apply.
        table.removeViews(1, table.getChildCount() - 1);
        dialog.selectedIndex = -1;
        int count = dialog.rows.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = dialog.rows.getJSONObject(i);
                TableRow row = new TableRow(dialog.activity);
                row.setBackgroundResource(R.drawable.bg_row);

                TextView cell;
                cell = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                AppUtils.setRidText(jsonObject, cell);
                row.addView(cell);
                cell = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                // Every key except birthday is read with getString or getInt, which throw when the
                // key is missing; the catch then skips the whole row, even after some of its cells
                // were built.
                cell.setText(AppUtils.communityName(jsonObject.getInt("cid")));
                row.addView(cell);
                cell = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                cell.setText(jsonObject.getString("householder"));
                row.addView(cell);
                cell = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                cell.setText(jsonObject.getString("relation"));
                row.addView(cell);
                cell = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                cell.setText(jsonObject.getString("name"));
                row.addView(cell);
                cell = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                cell.setText(jsonObject.getString("gender"));
                row.addView(cell);
                cell = (TextView) layoutInflater.inflate(R.layout.table_text_center, null);
                // birthday is optional: without it the cell stays blank, but the row still gets
                // all eight cells.
                if (jsonObject.has("birthday")) {
                    cell.setText(jsonObject.getString("birthday"));
                }
                row.addView(cell);
                cell = (TextView) layoutInflater.inflate(R.layout.table_text_left, null);
                cell.setText(jsonObject.getString("address"));
                row.addView(cell);

                // The id is the loop index even when earlier entries were skipped, so it always
                // indexes into rows; the tag carries the entry itself for the shared row listener.
                row.setId(i);
                row.setTag(jsonObject);
                row.setOnClickListener(dialog.rowClickListener);
                table.addView(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        // A tap that isDuplicateClick flags for this id is dropped before any action runs.
        if (AppUtils.isDuplicateClick(viewId))
            return;
        Activity hostActivity = activity;
        switch (viewId) {
            case R.id.btn1: // 关闭
                AppUtils.dismissTopDialog();
                return;

            case R.id.btn2: // 查成员 — 打开 ActivityMember, 带 fid
                try {
                    // If selectedIndex is still -1, getJSONObject throws JSONException, which
                    // shows the JSON error toast instead of starting an activity.
                    JSONObject jsonObject = rows.getJSONObject(selectedIndex);
                    Intent intent = new Intent(hostActivity, ActivityMember.class);
                    intent.putExtra("fid", jsonObject.getInt("fid"));
                    intent.putExtra("name", jsonObject.getString("name"));
                    hostActivity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(hostActivity, R.string.jsonError);
                }
                return;

            case R.id.btn3: // 编辑记录 — 打开 ActivityResidenter(编辑模式, 带 id+fid+name)
                Intent intent = new Intent(hostActivity, ActivityResidenter.class);
                try {
                    // Passes load=true with the entry's id, fid and name; a missing key or a
                    // missing selection lands in the catch and shows the generic error toast.
                    JSONObject jsonObject = rows.getJSONObject(selectedIndex);
                    intent.putExtra("load", true);
                    intent.putExtra("id", jsonObject.getInt("id"));
                    intent.putExtra("fid", jsonObject.getInt("fid"));
                    intent.putExtra("name", jsonObject.getString("name"));
                    hostActivity.startActivity(intent);
                } catch (JSONException e) {
                    Log.e("Err", e.toString());
                    AppUtils.showToastRes(hostActivity, R.string.error);
                }
                return;

            case R.id.btn4: // 从选中行"带过去"到巡查
                try {
                    JSONObject jsonObject = rows.getJSONObject(selectedIndex);
                    UnitCallback callback = resultListener;
                    int method = ActivityInspect.DEFAULT_VALUE;
                    // The callback runs before the dialog is dismissed; btn4 is wired only when
                    // resultListener is non-null, so it is set here.
                    callback.onResult(jsonObject);
                    AppUtils.dismissTopDialog();
                } catch (JSONException ex) {
                    Log.e("Err", ex.toString());
                }
                return;

            case R.id.btnSearch: // 用输入框重新查询
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Repeat searches filter by name only; the ID-card and phone filters of the
                    // first query are not carried over.
                    jsonObject.put("name", nameInput.getText());
                    if (columns != null) {
                        jsonObject.put("cols", columns);
                    }
                    AppUtils.showProgress(hostActivity);
                    // This uses the same endpoint and dispatcher code as the constructor, so the
                    // reply is handled like the first query.
                    new JsonRequestTask("resident.gsp?a=queryName", jsonObject.toString(), new CallbackDispatcher(16, this)).execute();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
        }
    }

    public final ActionClickListener rowClickListener;
}
