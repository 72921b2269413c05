/*
 * Lists inspection records of one type, taken from the intent's "type" extra, in a paged table,
 * and starts ActivityInspectEdit to add a record or edit one. onCreate builds the screen and then
 * posts the type to inspect.gsp?a=type with MultiCallback(24, this). The list comes from
 * inspect.gsp?a=list, answered through InspectCallback. buildQueryAndReload builds queryParams,
 * and reloadIfFirst clears the table and counters before requestList sends the current page. Both
 * editor launchers copy the type settings fields into extras and set AppUtils.dataArray to items,
 * and editor results come back through CallbackRouter(24, this).
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.ActionBar;

import app.ui.cell.CellDispatcher;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher;
import app.ui2.CommonUtils;
import app.ui2.InspectCallback;
import app.ui2.JsonRequestTask;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.ResidentQueryDialog;
import app.ui2.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.CallbackRouter;
import app.core.MultiCallback;

public class ActivityInspect extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;

    //控件
    public LinearLayout loadingView;
    public SpinnerEx typeSpinner;
    public EditText searchEdit;
    public TextView resultView;
    public JSONObject selectedRow;
    public int selectedIndex;
    public MenuPopup mainMenu, editMenu;

    /**
     * 0 != 0 is false, so this starts false; it is passed to the editor as the "power" extra.
     */
    public boolean canManage = DEFAULT_VALUE != 0;
    public int classIndex = 0;//0 设备,1 住户
    public String type, searchKeyword = "";

    //表格相关
    public final ArrayList<String> typeKeys = new ArrayList<>(), typeNames = new ArrayList<>();
    public final ArrayList<Integer> typeWidths = new ArrayList<>(), typeLayouts = new ArrayList<>();
    public final ArrayList<Boolean> typeSortable = new ArrayList<>(), typeVisible = new ArrayList<>();
    public boolean isCidMode = false;

    public final TableView listController = new TableView();

    /**
     * Example: with no keyword, 40 loaded of 95 gives "加载 40 共 95 条"; with a keyword, the same
     * counts follow the search text.
     */
    public static void updateCountText(ActivityInspect activity) {
        if (activity.searchKeyword.isEmpty())
            activity.resultView.setText(String.format(Locale.getDefault(), "加载 %d 共 %d 条", activity.loadedCount, activity.totalCount));
        else
            activity.resultView.setText(String.format(Locale.getDefault(),
                    "搜索：%s，加载 %d 共 %d 条",
                    activity.searchKeyword, activity.loadedCount, activity.totalCount));
    }

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as the
     * result API requires; startEditActivity and startAddActivity both launch through it.
     */
    public final ActivityResultLauncher editLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new CallbackRouter(24, this)
    );

    //检测项目
    public int imageMode = 0, image2Mode = 0;            //0 要求拍照，1 可选拍照，2 不需要拍照
    public Boolean signEnabled = false, sign2Enabled = false, gpsEnabled = false, unitEnabled = true;//拍照,签字，定位，楼栋单元
    public boolean ridEnabled = false, qrcodeEnabled = false, closeEnabled = false;//关联住户，读取二维码，需要闭环

    /**
     * Appends one column to all six lists in one call, which keeps their indexes aligned.
     */
    public static void addTypeColumn(ActivityInspect activity, String key, String name, int width, int layout, boolean sortable, boolean visible) {
        activity.typeKeys.add(key);
        activity.typeNames.add(name);
        activity.typeWidths.add(width);
        activity.typeLayouts.add(layout);
        activity.typeSortable.add(sortable);
        activity.typeVisible.add(visible);
    }

    public final ArrayList extraList = new ArrayList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A cTypeFilter of 100 turns on cid mode, in which the editor also receives the selected
        // row's "cid".
        isCidMode = AppUtils.cTypeFilter == 100;

        //Section验证
        if (AppUtils.sessionUserId <= 0) return;
        setContentView(R.layout.activity_inspect);

        CommonUtils.getInstance().addOverlay(this);


        //获取传入参数
        Intent intent = this.getIntent();
        type = intent.getStringExtra("type");

        //标题栏
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            View actionBar = StringUtils.setCustomView(supportActionBar, 0.0f, false, R.layout.action_bar_with_btn);

            if (actionBar != null) {
                TextView label = actionBar.findViewById(R.id.title);
                label.setText(type);

                label = actionBar.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, label);

                actionBar.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                actionBar.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }


        //类型不可更改
        //绑定下拉框
        typeSpinner = findViewById(R.id.type);
        // The type comes from the intent and cannot be changed here; the spinner only chooses
        // which key, through typeKeys, the search text is matched against.
        typeSpinner.setEnabled(false);
        typeSpinner.setupFromList(this, typeNames, SpinnerEx.DISPLAY_MODE_SINGLE, false);


        //搜索框
        searchEdit = findViewById(R.id.search);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        //结果提示
        resultView = findViewById(R.id.result);

        listController.bindViews(this);
        listController.bindLockViews(this, true);
        listController.setupTable(new CellDispatcher(this, 4), "i.");

        loadingView = findViewById(R.id.loading);

        JSONObject inputParam = new JSONObject();
        try {
            inputParam.put("type", type);
            AppUtils.showProgress(this);
            // onCreate sends only the type request; it does not request the list itself.
            new JsonRequestTask("inspect.gsp?a=type", inputParam.toString(), new MultiCallback(24, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

        if (id == R.id.btnBack) {
            this.finish();
            return;
        }

        if (id == R.id.btnMainMenu) {
            if (mainMenu == null) {
                mainMenu = new MenuPopup();
                mainMenu.init(this, R.layout.pop_menu_table, false, new MenuBinder(this, 3));
            }
            mainMenu.show(v, false, 0, 0, 2, 2);
            return;
        }

        //对话框按钮，仅使用btn1, btn2
        if (id == R.id.btn1) {
            AppUtils.dismissTopDialog();
            // Dialog buttons carry an int tag: btn1 with tag 2 also closes the activity, and btn2
            // with tag 0 opens the selected row in the editor.
            if ((int) v.getTag() == 2) this.finish();
            return;
        }

        if (id == R.id.btn2) {
            AppUtils.dismissTopDialog();
            if ((int) v.getTag() == 0) startEditActivity();
        }

        if (id == R.id.btnSearch) {
            // An empty box clears the search, so buildQueryAndReload then sends no name or key
            // filter.
            searchKeyword = searchEdit.getText().toString();
            buildQueryAndReload();
            AppUtils.hideKeyboard(this, v);
            return;
        }

        //总弹出式菜单
        if (id == R.id.menuRefresh) {
            mainMenu.dismiss();
            // Refresh reuses the current queryParams and reloads only while firstLoad is true.
            reloadIfFirst();
            return;
        }


        if (id == R.id.menuAdd) {
            mainMenu.dismiss();
            //住户，特殊处理
            if (classIndex == 1 && ridEnabled) {
                //输入参数
                JSONArray required = new JSONArray();
                required.put("building");
                required.put("unit");

                ResidentQueryDialog residentQueryDialog = new ResidentQueryDialog(currentActivity, "", "", "", required, new CallbackDispatcher(0, this));
            } else {
                startAddActivity(null);
            }

            return;
        }

        //单行菜单
        if (id == R.id.menuEdit) {
            // editMenu is dismissed without a null check, so this branch expects the row menu to
            // exist.
            editMenu.dismiss();
            startEditActivity();
            return;
        }
    }

    /**
     * firstLoad gates reloadIfFirst: reloads run only while it is true, and requestList sets it to
     * false as each page request goes out.
     */
    public boolean firstLoad = true;
    public int loadedCount = 0, totalCount = 0, page = 1;
    public JSONArray items;
    public JSONObject queryParams;

    public final void requestList() {
        try {
            // Only the page is rewritten on each request; the other query fields stay as
            // buildQueryAndReload left them.
            queryParams.put("page", page);
            firstLoad = false;
            loadingView.setVisibility(View.VISIBLE);

            //请求数据
            new JsonRequestTask("inspect.gsp?a=list", queryParams.toString()
                    , new InspectCallback(this)).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void buildQueryAndReload() {
        queryParams = new JSONObject();
        try {
            queryParams.put("page", 1);
            // Each request asks for 40 rows.
            queryParams.put("rows", 40);
            queryParams.put("type", type);

            //搜索条件
            if (!searchKeyword.isEmpty()) {
                queryParams.put("name", searchKeyword);
                // The spinner's selected index picks the search key from typeKeys, so typeKeys
                // must already hold that index.
                queryParams.put("key", typeKeys.get(typeSpinner.getSelected()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        reloadIfFirst();
    }

    public final void reloadIfFirst() {
        if (firstLoad) {
            // The table, counters and rows are cleared before the request, so the count line shows
            // the loading text until data arrives.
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

    public final void startEditActivity() {
        Intent intent = new Intent(this, ActivityInspectEdit.class);
        try {
            //当前权限
            intent.putExtra("power", canManage);
            intent.putExtra("add", false);

            // getInt throws if selectedRow has no id, and the catch then skips the launch;
            // selectedRow must be set before this runs.
            intent.putExtra("id", selectedRow.getInt("id"));
            //cid模式需要传入cid
            if (isCidMode)
                intent.putExtra("cid", selectedRow.getInt("cid"));

            intent.putExtra("type", type);
            intent.putExtra("class", classIndex);

            intent.putExtra("image", imageMode);
            intent.putExtra("image2", image2Mode);
            intent.putExtra("sign", signEnabled);
            intent.putExtra("sign2", sign2Enabled);
            intent.putExtra("gps", gpsEnabled);
            intent.putExtra("unit", unitEnabled);
            intent.putExtra("rid", ridEnabled);
            intent.putExtra("qrcode", qrcodeEnabled);
            intent.putExtra("clock", closeEnabled);

            // Both launchers set the shared AppUtils.dataArray to items just before launching.
            AppUtils.dataArray = items;
            editLauncher.launch(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void startAddActivity(JSONObject obj) {
        Intent intent = new Intent(this, ActivityInspectEdit.class);
        //当前权限
        intent.putExtra("power", canManage);
        intent.putExtra("add", true);
        // An add always sends id 0 with add set to true.
        intent.putExtra("id", 0);

        intent.putExtra("type", type);
        intent.putExtra("class", classIndex);

        intent.putExtra("image", imageMode);
        intent.putExtra("image2", image2Mode);
        intent.putExtra("sign", signEnabled);
        intent.putExtra("sign2", sign2Enabled);
        intent.putExtra("gps", gpsEnabled);
        intent.putExtra("unit", unitEnabled);
        intent.putExtra("rid", ridEnabled);
        intent.putExtra("qrcode", qrcodeEnabled);
        intent.putExtra("close", closeEnabled);

        //传入住户数据
        if (obj != null) {
            try {
                JSONObject newObj = new JSONObject();
                //id=>rid
                if (obj.has("id")) newObj.put("rid", obj.getInt("id"));
                if (obj.has("name")) newObj.put("name2", obj.getString("name"));
                if (obj.has("building")) newObj.put("building", obj.getString("building"));
                if (obj.has("unit")) newObj.put("unit", obj.getString("unit"));

                intent.putExtra("data", newObj.toString());
            } catch (JSONException e) {
                Log.e("Err", e.toString());
            }
        }
        AppUtils.dataArray = items;
        editLauncher.launch(intent);
    }

}
