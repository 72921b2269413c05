/*
 * Shows a dialog that lists the images of one folder in a table, with close, view and delete
 * buttons. The constructor opens the dialog, disables view and delete, and posts a JSON request
 * for page 1 with 10 rows to baseUrl plus ".gsp?a=image"; CallbackDispatcher 14 handles the reply.
 * renderRows rebuilds the table from rows. Tapping a row stores its index in selectedIndex,
 * enables view, and enables delete only when loaded is true. onClick reads the selected record
 * from rows either to open ActivityPhoto with an image URL or to ask for confirmation before
 * deleting.
 */
package app.ui2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradevex.cims.ActivityPhoto;
import com.dradevex.cims.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageListDialog implements View.OnClickListener {

    public final LayoutInflater inflater;

    public final BaseActivity activity;

    public final int folderId;

    public final TableLayout table;

    public final Button viewButton;

    public final Button deleteButton;

    public final String baseUrl;

    /**
     * JSON array of image records with optional title, oper and timer fields and an id. renderRows
     * and onClick both read it, so it must be set before either runs.
     */
    public JSONArray rows;

    /**
     * -1 means no row is chosen; renderRows resets it because old indexes do not match the rebuilt
     * rows.
     */
    public int selectedIndex = -1;

    /**
     * Holds the result of the permission check and gates only the delete button, not viewing.
     */
    public boolean loaded = false;

    /**
     * 多图查看对话框，默认状态不能删除
     * @param folderId 图片组编号
     * @param baseUrl 业务控制页
     * @param activity 宿主活动
     */
    public ImageListDialog(int folderId, String baseUrl, BaseActivity activity) {
        this.folderId = folderId;
        this.baseUrl = baseUrl;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        Window window = AppUtils.showIconDialog(activity, R.layout.dialog_residenter_image,
                R.drawable.ic_list_task, R.string.titleViewImage, this);
        table = window.findViewById(R.id.list);
        viewButton = window.findViewById(R.id.btn2);
        // Both buttons stay disabled until a row tap in renderRows sets selectedIndex and enables
        // them.
        viewButton.setEnabled(false);
        viewButton.setOnClickListener(this);
        deleteButton = window.findViewById(R.id.btn3);
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(this);
        loaded = AppUtils.hasPermission(1073741824L);
        // Example: folderId 7 gives {"fid": 7, "page": 1, "rows": 10}. The fixed locale keeps %d
        // output as plain ASCII digits.
        String strInput = String.format(Locale.CHINA, "{\"fid\": %d, \"page\": 1, \"rows\": 10}", folderId);
        AppUtils.showProgress(activity);
        new JsonRequestTask(baseUrl.concat(".gsp?a=image"), strInput,
                new CallbackDispatcher(14, this)).execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A repeated click on the same view id is dropped, as AppUtils.isDuplicateClick decides.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        final BaseActivity activity = this.activity;
        switch (id) {
            // 按钮1 - 关闭
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                break;
            // 按钮2 - 查看
            case R.id.btn2:
                try {
                    // selectedIndex equals the tapped row's view id, which renderRows set to the
                    // row's index in rows.
                    JSONObject obj = rows.getJSONObject(selectedIndex);
                    int imgId = obj.getInt("id");
                    int timer = obj.getInt("timer");
                    String title = obj.getString("title");
                    Intent intent = new Intent(activity, ActivityPhoto.class);
                    // Example: id 5, folderId 7 and timer 100 give AppUtils.baseUrl +
                    // "/cims/image.gsp?id=5&fid=7&ts=100&t=" followed by this dialog's baseUrl.
                    // The timer is passed as ts.
                    intent.putExtra("url", String.format(Locale.CHINA, "%s/cims/image.gsp?id=%d&fid=%d&ts=%d&t=%s",
                            AppUtils.baseUrl, imgId, folderId, timer, baseUrl));
                    intent.putExtra("title", title);
                    activity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 按钮3 - 删除
            case R.id.btn3:
                try {
                    JSONObject obj = rows.getJSONObject(selectedIndex);
                    int imgId = obj.getInt("id");
                    // Deletion happens only after confirmation; ActionClickListener4 gets this
                    // dialog and the image id to act on OK.
                    AppUtils.showDualButtonMixed(activity, R.string.confirm_title,
                            activity.getResources().getString(R.string.alert_delete, obj.getString("title")),
                            R.string.alert_btn_cancel,
                            R.string.alert_btn_ok,
                            0, new ActionClickListener4(this, imgId, 3));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 列表渲染
     * @param host 宿主
     */
    public static void renderRows(ImageListDialog host) {
        // The method is static and works on the host passed in, so the callback that receives the
        // list response can call it directly.
        final LayoutInflater inflater = host.inflater;
        final TableLayout table = host.table;
        // Child 0 is kept, and every later row is removed before the rows are rebuilt; removing
        // getChildCount() - 1 views from index 1 clears all but the first child.
        table.removeViews(1, table.getChildCount() - 1);
        host.selectedIndex = -1;
        // A record that throws JSONException is logged and skipped, so the table can have fewer
        // rows than rows.length().
        for (int i = 0, len = host.rows.length(); i < len; i++) {
            try {
                JSONObject obj = host.rows.getJSONObject(i);
                TableRow tr = new TableRow(host.activity);
                tr.setBackgroundResource(R.drawable.bg_row);

                TextView tv = (TextView) inflater.inflate(R.layout.table_text_left, null);
                tv.setText(obj.has("title")? obj.getString("title") : "");
                tr.addView(tv);

                tv = (TextView) inflater.inflate(R.layout.table_text_center, null);
                tv.setText(obj.has("oper")? obj.getString("oper") : "");
                tr.addView(tv);

                tv = (TextView) inflater.inflate(R.layout.table_text_left, null);
                // The timer value is in seconds and is multiplied by 1000 to get milliseconds for
                // formatDateTime.
                tv.setText(obj.has("timer") ?
                        AppUtils.formatDateTime(obj.getLong("timer") * 1000) : "");
                tr.addView(tv);

                // The view id is set to the record index; the tap handler copies it into
                // selectedIndex.
                tr.setId(i);
                tr.setTag(obj);
                tr.setOnClickListener(v -> {
                    // Each touchable's text1 is made single-line except the tapped row's, so only
                    // the selected title can wrap in full.
                    for (View tr1 : table.getTouchables()) {
                        int id = tr1.getId();
                        ((TextView)tr1.findViewById(R.id.text1)).setSingleLine(id != v.getId());
                    }
                    host.selectedIndex = v.getId();
                    host.viewButton.setEnabled(true);
                    host.deleteButton.setEnabled(host.loaded);
                });
                table.addView(tr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
