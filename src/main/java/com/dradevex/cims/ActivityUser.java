/*
 * Shows a paged, searchable table of user accounts and opens dialogs to add, edit and enable or
 * disable them. onCreate fills six parallel column lists through addColumn and hands them to the
 * TableView. It then calls search, which builds requestParams and goes through reload to
 * requestPage, which posts the list request. requestPage clears canLoad before each request, and
 * reload does nothing while it is false. keyword, currentPage, loadedCount and totalCount are
 * shared between these steps and the result line.
 */
package com.dradevex.cims;

import app.dispatch.ActionHandler;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui.cell.CellDispatcher;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.ActionDispatcher;
import app.ui2.AppUtils;
import app.ui2.CallbackDispatcher3;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.TableView;
import app.ui2.UserActiveClickListener;
import app.ui2.UserCallback;
import app.ui2.UserEditDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUser extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAG = 0;
    /**
     * mainMenu is built on the first main-menu click and reused after that.
     */
    public MenuPopup mainMenu, subMenu;
    public EditText searchEdit;
    public TextView resultText;
    public LinearLayout loadingView;
    public final TableView tableHelper = new TableView();
    /**
     * These six lists are parallel: index i in each one describes the same column. addColumn
     * appends to all six together, so they must never be changed one at a time.
     */
    public final ArrayList fieldNames = new ArrayList();
    public final ArrayList headerTitles = new ArrayList();
    public final ArrayList columnWidths = new ArrayList();
    public final ArrayList columnLayouts = new ArrayList();
    public final ArrayList columnFixed = new ArrayList();
    public final ArrayList columnVisible = new ArrayList();
    /**
     * search replaces requestParams and requestPage overwrites its page. It is null until the
     * first search, so requestPage called before search throws a NullPointerException.
     */
    public JSONObject requestParams, extraParams;
    public JSONArray extraArray = new JSONArray();
    /**
     * Holds the text box of an input dialog. The btn2 branch reads it when the tag is 4, and both
     * dialog buttons set it back to null.
     */
    public EditTextEx inputEdit;
    /**
     * Both flags are set once in onCreate from permission checks. isAllGroups decides how the
     * new-user template is filled.
     */
    public boolean isAllGroups = false, flagPower = false;
    public String keyword = "";
    public long requestTime = 0;
    /**
     * Asks for confirmation, putting 启用 (enable) or 禁用 (disable) into the confirm_active text. The
     * button clicks go to a UserActiveClickListener that holds the user id and the target state.
     */
    public static void confirmToggle(final ActivityUser activityUser, final int id, final boolean active) {
        AppUtils.showDualButtonMixed(activityUser, R.string.confirm_title, activityUser.getResources().getString(R.string.confirm_active, active ? "启用" : "禁用"), R.string.alert_btn_cancel, R.string.alert_btn_ok, 0, new UserActiveClickListener(activityUser, id, active));
    }

    public boolean canLoad = true;
    /**
     * currentPage is sent as "page" with each request and reset to 1 by reload. loadedCount and
     * totalCount feed the result line.
     */
    public int loadedCount = 0, totalCount = 0, pendingFlag, pendingCount, currentPage = 1;

    /**
     * Picks one of two formats. With an empty keyword, 40 loaded of 95 gives "加载 40 共 95 条". With
     * the keyword "abc" it gives "搜索：abc，加载 40 共 95 条".
     */
    public static void updateResultText(final ActivityUser result) {
        if (result.keyword.isEmpty())
            result.resultText.setText(String.format(Locale.getDefault(), "加载 %d 共 %d 条", result.loadedCount, result.totalCount));
        else
            result.resultText.setText(String.format(Locale.getDefault(), "搜索：%s，加载 %d 共 %d 条", result.keyword, result.loadedCount, result.totalCount));
    }

    /**
     * width is already in pixels, cls is the layout used for the column's cells, locked goes to
     * columnFixed and onShow goes to columnVisible.
     */
    public final void addColumn(final String header, final String fieldName, final int width, final int cls, final boolean locked, final boolean onShow) {
        headerTitles.add(header);
        fieldNames.add(fieldName);
        columnWidths.add(width);
        columnLayouts.add(cls);
        columnFixed.add(locked);
        columnVisible.add(onShow);
    }

    // 请求数据
    public final void requestPage() {
        try {
            // Only the page changes here, so each page is requested with the same rows count and
            // search term that search put in.
            requestParams.put("page", currentPage);
            // canLoad is cleared before the request starts, so reload ignores refreshes and
            // searches until it is set true again.
            canLoad = false;
            loadingView.setVisibility(View.VISIBLE);
            // The request runs asynchronously, and its reply goes to an ActionDispatcher built
            // with this activity.
            new JsonRequestTask("users.gsp?a=list", requestParams.toString(), new ActionDispatcher(8, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void reload() {
        // While a page is loading, a search still replaces requestParams, but no request is sent
        // from here.
        if (canLoad) {
            final TableView tableView = this.tableHelper;
            // The table, page and counters are all reset, so the next reply fills an empty table
            // starting from page 1.
            tableView.reset();
            currentPage = 1;
            loadedCount = totalCount = 0;
            resultText.setText(R.string.loading);
            tableView.clearRows();
            AppUtils.showProgress(this);
            requestPage();
        }
    }

    public final void search() {
        // A fresh object stops an old search term from lingering. For example, searching "abc" and
        // then an empty keyword sends {"page":1,"rows":40} with no "search".
        requestParams = new JSONObject();
        try {
            requestParams.put("page", 1);
            // 40 rows are requested per page.
            requestParams.put("rows", 40);
            if (!keyword.isEmpty())
                requestParams.put("search", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reload();
    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Repeated clicks on the same id are dropped by AppUtils.isDuplicateClick.
        if (AppUtils.isDuplicateClick(id))
            return;
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnMainMenu:
                if (mainMenu == null) {
                    mainMenu = new MenuPopup();
                    mainMenu.init(this, R.layout.pop_menu_user, false, new MenuBinder(this, 11));
                }
                mainMenu.show(view, false, 0, 0, 2, 2);
                break;
            case R.id.btnSearch:
                // keyword must be set before search, because search reads it to build the filter.
                keyword = searchEdit.getText().toString();
                search();
                AppUtils.hideKeyboard(this, view);
                break;
            case R.id.menuRefresh:
                mainMenu.dismiss();
                reload();
                break;
            case R.id.menuAdd:
                mainMenu.dismiss();
                try {
                    // Template for a new user, with uid 0 and blank fields. With the all-groups
                    // permission cid is -1 and there is no group. Otherwise cid comes from
                    // AppUtils.currentCommunityId and group is blank.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", 0);
                    jsonObject.put("account", "");
                    jsonObject.put("name", "");
                    if (isAllGroups)
                        jsonObject.put("cid", -1);
                    else {
                        jsonObject.put("cid", AppUtils.currentCommunityId);
                        jsonObject.put("group", "");
                    }
                    jsonObject.put("address", "");
                    jsonObject.put("phone", "");
                    jsonObject.put("remark", "");
                    jsonObject.put("power", 0);
                    // The same jsonObject instance is given to both the dialog and the
                    // ActionHandler.
                    new UserEditDialog(this, jsonObject, requestTime, extraArray, new ActionHandler(this, jsonObject, 18, false));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(this, R.string.error);
                }
                break;
            // btn1 closes the top dialog and discards inputEdit without reading it.
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                inputEdit = null;
                break;
            case R.id.btn2:
                AppUtils.dismissTopDialog();
                // The tag must be an Integer, and only tag 4 runs a search. In that case inputEdit
                // must be non-null, or the getText call throws.
                if (((Integer) view.getTag()) == 4) {
                    keyword = inputEdit.getText().toString();
                    search();
                }
                inputEdit = null;
                break;
        }
    }

    /**
     * Opens the edit dialog on an existing user's JSON, with a CallbackDispatcher3 receiving the
     * outcome. A JSONException shows the error toast.
     */
    public static void saveUser(final ActivityUser user, final JSONObject jsonObject) {
        try {
            new UserEditDialog(user, jsonObject, user.requestTime, user.extraArray, new CallbackDispatcher3(11, user));
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(user, R.string.error);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session user id above zero, it returns before the layout is set, so no views,
        // columns or requests are set up.
        if (AppUtils.sessionUserId <= 0)
            return;
        setContentView(R.layout.activity_user);
        // Permissions are read once at creation. The same mask as isAllGroups later decides
        // between the cids column and the group column.
        isAllGroups = AppUtils.hasPermission(2147483648L);
        flagPower = AppUtils.hasPermission(1073741824L);

        // 初始化标题栏
        ActionBar ab = getSupportActionBar();
        View customView;
        // The title, subtitle and button listeners are wired only when both the action bar and its
        // custom view exist.
        if (ab != null && (customView = StringUtils.setCustomView(ab, 0, false, R.layout.action_bar_with_btn)) != null) {
            ((TextView) customView.findViewById(R.id.title)).setText(R.string.titleUsers);
            TextView label = customView.findViewById(R.id.subTitle);
            StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, label);
            customView.findViewById(R.id.btnMainMenu).setOnClickListener(this);
            customView.findViewById(R.id.btnBack).setOnClickListener(this);
        }

        final Resources resources = this.getResources();

        searchEdit = findViewById(R.id.name);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        resultText = findViewById(R.id.result);

        final TableView tableView = this.tableHelper;
        tableView.bindViews(this);
        tableView.bindLockViews(this, true);
        tableView.setListener(new CellDispatcher(this, 9));
        loadingView = findViewById(R.id.loading);

        // 添加字段
        {
            // Widths are given in dp and scaled to pixels, with the cast truncating. For example,
            // at density 1.5, 84 becomes 126, and at 1.75, 70 becomes 122.
            final float cellWidthUnit = AppUtils.getDensity(this);
            addColumn(resources.getString(R.string.id), "uid", (int) (50 * cellWidthUnit), R.layout.table_text_right, false, false);
            addColumn("启用", "active", (int) (50 * cellWidthUnit), R.layout.table_text_center, false, true);
            addColumn("公示", "show", (int) (50 * cellWidthUnit), R.layout.table_text_center, false, true);
            addColumn("通讯", "chat", (int) (50 * cellWidthUnit), R.layout.table_text_center, false, true);
            addColumn(resources.getString(R.string.account), "account", (int) (120 * cellWidthUnit), R.layout.table_text_left, true, false);
            addColumn(resources.getString(R.string.name), "name", (int) (70 * cellWidthUnit), R.layout.table_text_center, true, false);
            addColumn("所属社区或部门", "cid", (int) (160 * cellWidthUnit), R.layout.table_text_left, true, true);
            if (AppUtils.hasPermission(2147483648L))
                addColumn(resources.getString(R.string.cids), "cids", (int) (160 * cellWidthUnit), R.layout.table_text_left, false, false);
            else
                addColumn(AppUtils.residentGroupLabel, "group", (int) (160 * cellWidthUnit), R.layout.table_text_left, false, false);
            addColumn("权限角色", "role", (int) (100 * cellWidthUnit), R.layout.table_text_left, false, false);
            addColumn("附加权限", "power", (int) (84 * cellWidthUnit), R.layout.table_text_right, false, true);
            addColumn("职责公示", "work", (int) (200 * cellWidthUnit), R.layout.table_text_left, false, false);
            addColumn(resources.getString(R.string.remark), "remark", (int) (200 * cellWidthUnit), R.layout.table_text_left, false, false);
            addColumn("登录时间", "timer", (int) (160 * cellWidthUnit), R.layout.table_text_left, false, true);
            addColumn("登录IP", "ip", (int) (160 * cellWidthUnit), R.layout.table_text_left, false, false);
        }
        {
            final ArrayList headerTitles = this.headerTitles;
            final int fieldCount = headerTitles.size();
            final ArrayList fieldNames = this.fieldNames;
            final ArrayList columnWidths = this.columnWidths;
            final ArrayList columnLayouts = this.columnLayouts;
            final ArrayList columnFixed = this.columnFixed;
            final ArrayList columnOnShow = this.columnVisible;
            // fieldCount comes from headerTitles, which addColumn keeps the same length as the
            // other five lists.
            tableView.setHeaders(fieldCount, "name", fieldNames, headerTitles, columnWidths, columnLayouts, columnFixed, columnOnShow);
        }
        // Starts loading the first page with an empty keyword.
        search();
        {
            // The two lookups run alongside the page load. Each shows progress, and their replies
            // go to UserCallback instances told apart by 0 and 1.
            AppUtils.showProgress(this);
            new JsonRequestTask("community.gsp?a=getPower", "{}", new UserCallback(this, 0)).execute();
            AppUtils.showProgress(this);
            new JsonRequestTask("users.gsp?a=userRole", "{}", new UserCallback(this, 1)).execute();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Table resources are released after the base teardown.
        tableHelper.release();
    }
}
