/*
 * Shows the rows of one server table as a paged list, with search, add, edit and remove. When a
 * user session exists, onCreate sets up the action bar, a disabled type spinner, the search box
 * and the TableView pager, then posts the table name to "table.gsp?a=table". A search runs
 * applyFilter, which builds queryParams and calls reload; reload resets the pager and counters and
 * calls requestPage, which posts queryParams to "table.gsp?a=list" for currentPage. Add and edit
 * pass the row object and tableFields to ActivityTableEdit through the static fields
 * AppUtils.settingsJson and AppUtils.dataArray, then start it with editLauncher.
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

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher;
import app.ui2.CallbackDispatcher2;
import app.ui2.CallbackDispatcher3;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.TableDataHandler;
import app.ui2.TableView;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表格详细内容
 */
public class ActivityTable extends BaseActivity implements View.OnClickListener {
    public static final int INITIAL_TYPE = 0;
    public String tableName;
    public JSONArray tableFields;
    /**
     * reload only runs while canReload is true, and requestPage sets it to false before each list
     * request, so a second reload during a request does nothing.
     */
    public boolean pending = false, canReload = true;
    public MenuPopup mainMenu, rowMenu;
    /**
     * Both counts are zeroed by reload and shown by updateResultText.
     */
    public int loadedCount = 0, totalCount = 0;
    public int itemCount, selectedIndex = -1;
    /**
     * An empty keyword means no search: applyFilter then sends no name or type, and
     * updateResultText leaves out the search prefix.
     */
    public String searchKeyword = "";
    /**
     * The edit and remove actions take the row id from selectedRow; selectedName is shown in the
     * remove confirmation.
     */
    public JSONObject selectedRow;
    public String selectedName;
    public EditText nameInput;
    public SpinnerEx typeSpinner;
    public TextView resultText;
    public LinearLayout loadingView;
    public JSONObject queryParams;
    public int currentPage = 1;
    /**
     * typeLabels fills the spinner, and applyFilter reads typeValues at the spinner's selected
     * index, so the two lists must match index by index.
     */
    public final ArrayList typeValues = new ArrayList();
    public final ArrayList typeLabels = new ArrayList();
    public final ArrayList filterList = new ArrayList();
    public final ArrayList sortList = new ArrayList();
    public final ArrayList historyList = new ArrayList();
    public final ArrayList cacheList = new ArrayList();
    public final TableView pager = new TableView();
    public final ArrayList selectedItems = new ArrayList();
    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the activity is started; editor results go to CallbackDispatcher3 with code 7.
     */
    public final ActivityResultLauncher editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher3(7, this));
    public final JSONArray emptyArray = new JSONArray();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a positive session user id no layout is set, so every view field stays null and
        // no request is made.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_table);
            CommonUtils.getInstance().addOverlay(this);
            Intent intent = getIntent();
            tableName = intent.getStringExtra("table");
            //标题
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                View view = StringUtils.setCustomView(ab, 0, false, R.layout.action_bar_with_btn);
                if (view != null) {
                    ((TextView) view.findViewById(R.id.title)).setText(tableName);
                    TextView subtitle = view.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subtitle);
                    view.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                    view.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }
            //禁用类型下拉列表
            typeSpinner = findViewById(R.id.type);
            // The spinner stays disabled, so the user cannot change the type sent with a search.
            typeSpinner.setEnabled(false);
            typeSpinner.setupFromList(this, typeLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            nameInput = findViewById(R.id.name);
            findViewById(R.id.btnSearch).setOnClickListener(this);
            resultText = findViewById(R.id.result);
            //列表绑定视图
            pager.bindViews(this);
            pager.bindLockViews(this, true);
            pager.setListener(new CellDispatcher(this, 7));
            loadingView = findViewById(R.id.loading);
            // The first request only names the table; the progress dialog is shown before it
            // starts, and its reply goes to CallbackDispatcher code 10.
            JSONObject json = new JSONObject();
            try {
                json.put("table", tableName);
                String jsonString = json.toString();
                AppUtils.showProgress(this);
                new JsonRequestTask("table.gsp?a=table", jsonString, new CallbackDispatcher(10, this)).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        pager.release();
    }

    /**
     * Builds the status line from the counts. For example, 40 of 120 rows with no keyword gives
     * "加载 40 共 120 条"; with keyword "abc" it gives "搜索：abc，加载 40 共 120 条". The numbers use the
     * default locale.
     */
    public static void updateResultText(ActivityTable page) {
        if (page.searchKeyword.isEmpty()) {
            page.resultText.setText(String.format(Locale.getDefault(), "加载 %d 共 %d 条", page.loadedCount, page.totalCount));
        } else {
            page.resultText.setText(String.format(Locale.getDefault(), "搜索：%s，加载 %d 共 %d 条", page.searchKeyword, page.loadedCount, page.totalCount));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated clicks on the same view id are dropped before any action runs.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        Intent intent;
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            // A new row starts with id 0 and an empty settingsJson, so the editor opens with every
            // field blank.
            case R.id.menuAdd:
                mainMenu.dismiss();
                intent = new Intent(ActivityTable.this, ActivityTableEdit.class);
                intent.putExtra("add", true);
                intent.putExtra("id", 0);
                intent.putExtra("table", tableName);
                AppUtils.settingsJson = new JSONObject();
                AppUtils.dataArray = tableFields;
                editLauncher.launch(intent);
                break;
            case R.id.menuRefresh:
                mainMenu.dismiss();
                reload();
                break;
            case R.id.btnMainMenu:
                // The main menu is built on its first use and kept for later clicks.
                if (null == mainMenu) {
                    mainMenu = new MenuPopup();
                    mainMenu.init(this, R.layout.pop_menu_table, false, new MenuBinder(this, 9));
                }
                mainMenu.show(v, false, 0, 0, 2, 2);
                break;
            case R.id.menuEdit:
                rowMenu.dismiss();
                openEditor();
                break;
            case R.id.menuRemove:
                rowMenu.dismiss();
                // The confirmation passes tag 1, so its OK button (btn2) sends the remove request
                // below.
                AppUtils.showDualButtonMixed(this, R.string.alert_delete_title,
                        getResources().getString(R.string.alert_tag_remove_user, tableName, selectedName),
                        R.string.alert_btn_cancel, R.string.alert_btn_ok, 1, this);
                break;
            case R.id.btnSearch:
                searchKeyword = nameInput.getText().toString();
                applyFilter();
                AppUtils.hideKeyboard(this, v);
                break;
            // The btn2 tag chooses the action: 0 opens the editor, and 1 posts the selected row id
            // and table name to "table.gsp?a=remove", with the reply going to CallbackDispatcher2
            // code 8.
            case R.id.btn2: {
                AppUtils.dismissTopDialog();
                int tag = (Integer) v.getTag();
                switch (tag) {
                    case 0:
                        openEditor();
                        break;
                    case 1:
                        JSONObject json = new JSONObject();
                        try {
                            json.put("id", selectedRow.getInt("id"));
                            json.put("table", tableName);
                            new JsonRequestTask("table.gsp?a=remove", json.toString(), new CallbackDispatcher2(8, this)).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToastRes(rootActivity, R.string.error);
                        }
                        break;
                }
                break;
            }
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                // Only a btn1 with tag 2 closes the screen; any other tag only dismisses the
                // dialog.
                if ((Integer) v.getTag() == 2) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * settingsJson is set to selectedRow itself, and the editor writes collected values into that
     * object, so edits change this row's object in place. If the row has no "id", the
     * JSONException is logged and the editor is not opened.
     */
    public final void openEditor() {
        try {
            Intent intent = new Intent(ActivityTable.this, ActivityTableEdit.class);
            intent.putExtra("add", false);
            intent.putExtra("id", selectedRow.getInt("id"));
            intent.putExtra("table", tableName);
            AppUtils.settingsJson = selectedRow;
            AppUtils.dataArray = tableFields;
            editLauncher.launch(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds new query parameters each time, always page 1 and 40 rows. For example, an empty
     * keyword gives {"page":1,"rows":40,"table":name}; a keyword adds "name" and the "type" value
     * for the spinner's selection.
     */
    public final void applyFilter() {
        queryParams = new JSONObject();
        try {
            queryParams.put("page", 1);
            queryParams.put("rows", 40);
            queryParams.put("table", tableName);
            if (!searchKeyword.isEmpty()) {
                queryParams.put("name", searchKeyword);
                queryParams.put("type", typeValues.get(typeSpinner.getSelected()));
            }
        } catch (JSONException e) {
            Log.e(e.toString(), e.getMessage());
        }
        reload();
    }

    /**
     * Resets the paging state to page 1 with zero counts and clears the shown rows before the
     * first page is requested.
     */
    public final void reload() {
        if (canReload) {
            pager.reset();
            currentPage = 1;
            loadedCount = 0;
            totalCount = 0;
            resultText.setText(R.string.loading);
            pager.clearRows();
            AppUtils.showProgress(this);
            requestPage();
        }
    }

    public final void requestPage() {
        try {
            // Writing currentPage into the shared queryParams lets the same filter be reused for
            // each later page.
            queryParams.put("page", currentPage);
            String jsonString = queryParams.toString();
            canReload = false;
            loadingView.setVisibility(View.VISIBLE);
            // TableDataHandler receives the list response for this activity.
            new JsonRequestTask("table.gsp?a=list", jsonString, new TableDataHandler(ActivityTable.this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
