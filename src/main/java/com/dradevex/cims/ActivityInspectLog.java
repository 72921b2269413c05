/*
 * Shows one resident's visit records of one type in a paged table and opens ActivityInspectEdit to
 * add a record or edit one. onCreate reads the resident from AppUtils.settingsJson, builds five
 * columns and a query on rid and type, and reload posts page 1 to inspect.gsp?a=list with
 * Dispatcher(28, this). showRecordDialog fills recordDialog with a row and makes that row
 * editRecord. Both editor paths read formConfig; while it is null they call fetchTypeInfo instead,
 * which posts the type to inspect.gsp?a=type with InspectTypeCallback. Editor results come back
 * through MultiCallback(25, this).
 */
package com.dradevex.cims;

import app.asset.Dispatcher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.InspectTypeCallback;
import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.ActivityActionHandler;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.TableView;
import app.ui2.UnitInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.MultiCallback;

public class ActivityInspectLog extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;

    //控件
    public TextView resultView;
    public MenuPopup actionMenu;
    public int selectedIndex;
    public LinearLayout loadingView;
    public JSONObject selectedRow;

    //业务相关
    public int recordRid = 0;
    public String recordName = "", recordType = "";

    //表格相关
    public final ArrayList<String> columnKeys = new ArrayList<>(), columnTitles = new ArrayList<>();
    public final ArrayList<Integer> columnWidths = new ArrayList<>(), columnLayouts = new ArrayList<>();
    public final ArrayList<Boolean> columnSortable = new ArrayList<>(), columnVisible = new ArrayList<>();
    public boolean isCidMode = false;

    public final TableView listController = new TableView();

    /**
     * Appends one column to all six lists; every call must come before setHeaders, which receives
     * the lists and their size.
     */
    public final void addColumn(String key, String title, int width, int layout, boolean sortable, boolean visible) {
        columnKeys.add(key);
        columnTitles.add(title);
        columnWidths.add(width);
        columnLayouts.add(layout);
        columnSortable.add(sortable);
        columnVisible.add(visible);
    }

    /**
     * Example: 40 loaded of 95 gives "加载 40 共 95 条"; unlike ActivityInspect, no search text is
     * shown.
     */
    public static void updateCountText(ActivityInspectLog activity) {
        activity.resultView.setText(String.format(Locale.getDefault(), "加载 %d 共 %d 条", activity.loadedCount, activity.totalCount));
    }

    /**
     * 0 != 0 is false, so this starts false; it is passed to the editor as the "power" extra.
     */
    public boolean canManage = DEFAULT_VALUE != 0;
    public final ActivityResultLauncher editLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new MultiCallback(25, this)
    );

    /**
     * A null formConfig makes the add and edit handlers call fetchTypeInfo instead of launching;
     * editRecord is the row last shown in the record dialog and is the row startEditActivity
     * edits.
     */
    public JSONObject formConfig, editRecord;


    public final void startEditActivity() {
        Intent intent = new Intent(this, ActivityInspectEdit.class);
        try {
            //当前权限
            intent.putExtra("power", canManage);
            intent.putExtra("add", false);

            // The id, and the cid in cid mode, come from editRecord rather than selectedRow; a
            // missing key here or in formConfig throws JSONException, which only prints and skips
            // the launch.
            intent.putExtra("id", editRecord.getInt("id"));
            //cid模式需要传入cid
            if (isCidMode)
                intent.putExtra("cid", editRecord.getInt("cid"));

            intent.putExtra("type", recordType);
            // The class is fixed at 1, the resident value of ActivityInspect's classIndex.
            intent.putExtra("class", 1);

            intent.putExtra("image", formConfig.getInt("image"));
            intent.putExtra("image2", formConfig.getInt("image2"));
            intent.putExtra("sign", formConfig.getBoolean("sign"));
            intent.putExtra("sign2", formConfig.getBoolean("sign2"));
            intent.putExtra("gps", formConfig.getBoolean("gps"));
            intent.putExtra("unit", formConfig.getBoolean("unit"));
            // The editor's item list comes from formConfig's "items" array.
            AppUtils.dataArray = formConfig.getJSONArray("items");

            editLauncher.launch(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A cTypeFilter of 100 turns on cid mode, in which the editor also receives editRecord's
        // "cid".
        isCidMode = AppUtils.cTypeFilter == 100;

        //Section验证
        if (AppUtils.sessionUserId <= 0) return;
        setContentView(R.layout.activity_inspect_log);

        CommonUtils.getInstance().addOverlay(this);

        //获取传入参数
        Intent intent = this.getIntent();
        try {
            //读取当前记录
            selectedRow = AppUtils.settingsJson;
            recordName = selectedRow.getString("name");
            recordType = selectedRow.getString("type2");
            recordRid = selectedRow.getInt("rid");

            TextView label = findViewById(R.id.remark);
            label.setText(selectedRow.getString("remark"));

        } catch (JSONException e) {
            Log.e("Err", e.toString());
        }

        //标题栏
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            View actionBar = StringUtils.setCustomView(supportActionBar, 0.0f, false, R.layout.action_bar_with_btn);

            if (actionBar != null) {
                TextView label = actionBar.findViewById(R.id.title);
                // Example: name X and type2 Y give the title "X的Y记录".
                label.setText(String.format(Locale.CHINA, "%s的%s记录", recordName, recordType));

                label = actionBar.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, label);

                actionBar.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                actionBar.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }


        //结果提示
        resultView = findViewById(R.id.result);

        listController.bindViews(this);
        listController.bindLockViews(this, true);
        listController.setListener(new ActivityActionHandler(this, 1));

        // Widths are given in dp and scaled by density; at a density of 2.0 the 90 dp date column
        // is 180 pixels wide.
        float oneParam = AppUtils.getDensity(this.currentActivity);
        addColumn("time", "走访日期", (int) (oneParam * 90.0f), R.layout.table_text_center, true, false);
        addColumn("name", "走访人", (int) (oneParam * 80.0f), R.layout.table_text_center, true, false);
        addColumn("record", "走访记录", (int) (oneParam * 200.0f), R.layout.table_text_left, false, false);
        addColumn("oper", "操作员", (int) (oneParam * 80.0f), R.layout.table_text_center, false, false);
        // Only the operation-time column is flagged visible, so it is the only value
        // showRecordDialog formats through the table listener.
        addColumn("timer", "操作时间", (int) (oneParam * 160.0f), R.layout.table_text_center, true, true);

        //表头
        listController.setHeaders(columnKeys.size(), "time", columnKeys, columnTitles, columnWidths, columnLayouts, columnSortable, columnVisible);

        loadingView = findViewById(R.id.loading);

        //设定初始默认参数
        queryParams = new JSONObject();
        try {
            queryParams.put("page", 1);
            queryParams.put("rows", 40);
            queryParams.put("type", recordType);
            queryParams.put("rid", recordRid);//查询当前住户
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //启动加载
        reload();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        listController.release();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //点击过滤
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }

        //对话框按钮，仅使用btn1, btn2
        if (id == R.id.btn1) {
            AppUtils.dismissTopDialog();
            // btn1 with tag 2 also closes the activity; btn2 with tag 0 edits editRecord, or
            // fetches the type settings first while formConfig is still null.
            if ((int) v.getTag() == 2) this.finish();
            return;
        }

        if (id == R.id.btn2) {
            AppUtils.dismissTopDialog();
            if ((int) v.getTag() == 0) {
                if (formConfig != null) {
                    startEditActivity();
                } else {
                    fetchTypeInfo(false);
                }

            }
            return;
        }

        if (id == R.id.btnBack) {
            this.finish();
            return;
        }

        if (id == R.id.btnMainMenu) {
            if (actionMenu == null) {
                actionMenu = new MenuPopup();
                actionMenu.init(this, R.layout.pop_menu_table, false, new MenuBinder(this, 4));
            }
            actionMenu.show(v, false, 0, 0, 2, 2);
            return;
        }

        //总弹出式菜单
        if (id == R.id.menuRefresh) {
            actionMenu.dismiss();
            reload();
            return;
        }


        if (id == R.id.menuAdd) {
            actionMenu.dismiss();
            if (formConfig != null) {
                startAddActivity();
            } else {
                // fetchTypeInfo(true) marks the add path; the flag is handed to its callback.
                fetchTypeInfo(true);
            }
            return;
        }

        //单行菜单
        if (id == R.id.menuEdit) {
            throw new NullPointerException();
        }
    }

    /** The dialog of the double-clicked row; null until the first double click. */
    public android.app.Dialog recordDialog;

    /**
     * Makes the record dialog (btn1 closes, btn2 with tag 0 edits the record) and shows
     * selectedRow in it; with edit the record opens in the editor at once.
     */
    public final void createRecordDialog(boolean edit) {
        AppUtils.showDualButtonMixed(this, R.string.titleInspect, "", R.string.btn_cancel, R.string.btn_edit, 0, this);
        // AppUtils.currentDialog is read right after showDualButtonMixed to keep the new dialog,
        // which showRecordDialog then fills; later calls reuse it through this field.
        recordDialog = AppUtils.currentDialog;
        showRecordDialog();
        if (edit) {
            // With edit set, the dialog is closed at once, and the same formConfig check as in the
            // btn2 handler chooses between editing and fetching.
            AppUtils.dismissTopDialog();
            if (formConfig != null) startEditActivity();
            else fetchTypeInfo(false);
        }
    }

    /**
     * Refreshes the record dialog with selectedRow's columns, titles and values, those with the
     * format flag as the table shows them (the time as a date and time), and shows it again.
     */
    public final void showRecordDialog() {
        // Copying selectedRow into editRecord here ties the dialog's edit button to the row being
        // shown.
        editRecord = selectedRow;
        StringBuilder text = new StringBuilder();
        UnitInfo cell = new UnitInfo();
        for (int i = 0; i < columnKeys.size(); i++) {
            // Keys the row lacks are skipped, so the dialog lists only the fields the row has; the
            // single UnitInfo is reused, and its text is reset for each column.
            if (!selectedRow.has(columnKeys.get(i))) continue;
            cell.text = selectedRow.optString(columnKeys.get(i));
            if (columnVisible.get(i)) listController.listener.setItemText(selectedRow, columnKeys.get(i), cell);
            // Each line reads "title：value", for example "走访人：X".
            text.append(columnTitles.get(i)).append("：").append(cell.text).append('\n');
        }
        ((TextView) recordDialog.findViewById(R.id.message)).setText(text);
        // If the dialog is already showing, only its text is replaced; otherwise it is shown again
        // and passed to AppUtils.trackDialog.
        if (!recordDialog.isShowing()) {
            recordDialog.show();
            AppUtils.trackDialog(recordDialog);
        }
    }

    /**
     * canLoad gates reload: requestList sets it to false as a page request goes out, and reload
     * does nothing until it is true again.
     */
    public boolean canLoad = true;
    public int loadedCount = 0, totalCount = 0, page = 1;


    public JSONObject queryParams;

    public final void requestList() {
        try {
            // Only the page changes between requests; the rest of queryParams is set once in
            // onCreate.
            queryParams.put("page", page);
            canLoad = false;
            loadingView.setVisibility(View.VISIBLE);

            //请求数据
            new JsonRequestTask("inspect.gsp?a=list", queryParams.toString()
                    , new Dispatcher(28, this)).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void reload() {
        if (canLoad) {
            // The table, counters and rows are cleared first, so the count line shows the loading
            // text until data arrives.
            listController.reset();

            //清除内容
            page = 1;
            loadedCount = 0;
            totalCount = 0;
            resultView.setText(R.string.loading);

            //重置数据源
            listController.clearRows();

            //显示进度条
            AppUtils.showProgress(this);

            //提交
            requestList();

        }
    }


    public final void startAddActivity() {
        Intent intent = new Intent(this, ActivityInspectEdit.class);
        try {
            //当前权限
            intent.putExtra("power", canManage);
            intent.putExtra("add", true);
            intent.putExtra("id", 0);

            intent.putExtra("type", recordType);
            intent.putExtra("class", 1);

            intent.putExtra("image", formConfig.getInt("image"));
            intent.putExtra("image2", formConfig.getInt("image2"));
            intent.putExtra("sign", formConfig.getBoolean("sign"));
            intent.putExtra("sign2", formConfig.getBoolean("sign2"));
            intent.putExtra("gps", formConfig.getBoolean("gps"));
            intent.putExtra("unit", formConfig.getBoolean("unit"));
            // rid, qrcode and clock are optional in formConfig and default to false when absent;
            // the six keys above are required, and any missing one throws and skips the launch.
            boolean ridEnabled = formConfig.has("rid") && formConfig.getBoolean("rid");
            boolean qrEnabled = formConfig.has("qrcode") && formConfig.getBoolean("qrcode");
            boolean clockEnabled = formConfig.has("clock") && formConfig.getBoolean("clock");
            intent.putExtra("rid", ridEnabled);
            intent.putExtra("qrcode", qrEnabled);
            intent.putExtra("clock", clockEnabled);

            //初始化数据
            JSONObject initJson = new JSONObject();
            if (selectedRow.has("rid"))
                initJson.put("rid", selectedRow.getInt("rid"));
            if (selectedRow.has("name"))
                initJson.put("name2", selectedRow.getString("name"));
            if (selectedRow.has("building"))
                initJson.put("building", selectedRow.getString("building"));
            if (selectedRow.has("unit"))
                initJson.put("unit", selectedRow.getString("unit"));
            //补充备注内容
            if (selectedRow.has("remark"))
                initJson.put("remark", selectedRow.getString("remark"));

            intent.putExtra("data", initJson.toString());
            AppUtils.dataArray = formConfig.getJSONArray("items");

            editLauncher.launch(intent);
        } catch (JSONException e) {
            Log.e("Err", e.toString());
        }
    }

    /**
     * The start flag is passed on to InspectTypeCallback: true from the add menu, false from the dialog's
     * edit button. If putting the type fails, the request is still sent with an empty parameter
     * object.
     */
    public final void fetchTypeInfo(final boolean start) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", recordType);
        } catch (JSONException e) {
            Log.e("Err", e.toString());
        }
        // The progress indicator is shown before the type request is sent.
        AppUtils.showProgress(currentActivity);
        new JsonRequestTask("inspect.gsp?a=type", param.toString(), new InspectTypeCallback(start, this)).execute();
    }
}
