/*
 * Screen for searching QR code records either by code value or by the building field, showing
 * paged results in a table and letting the user add a code that was typed or scanned. A search
 * starts in startSearch, which builds queryParams from the spinner choice and the matching input.
 * resetAndSearch then zeroes the counters, clears the table and calls fetchPage, which sends the
 * current page to the qrcode search endpoint. firstLoad is the gate between these steps.
 * updateResultText turns loadedCount, totalCount and searchKeyword into the summary line and
 * toggles the add button.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.huawei.hms.hmsscankit.ScanKitActivity;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.ActionDispatcher;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher;
import app.ui2.CallbackDispatcher3;
import app.ui2.DialogHandler;
import app.ui2.EmployeeOrQrcodeListener;
import app.ui2.JsonRequestTask;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.CallbackDispatcher2;
import app.ui2.TableView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQrcode extends BaseActivity implements View.OnClickListener {
    public static final int INITIAL_CODE = 0;

    public EditTextEx codeInput;
    public AddressEditView buildingInput;

    public SpinnerEx typeSpinner;
    public View emptyView;

    public View scanButton;

    public MenuPopup menuPopup;
    public MenuPopup secondaryPopup;
    public int pendingMode;
    public boolean featureEnabled = false;

    /**
     * queryParams is rebuilt by each startSearch, and fetchPage only rewrites its page entry, so
     * later pages reuse the same filter.
     */
    public JSONObject queryParams, lastParams;
    public final TableView tableHelper = new TableView();

    public TextView resultText;
    public LinearLayout loadingLayout;

    /**
     * Indexed by the type spinner position, so its order must match typeLabels: index 0 sends type
     * "code" taken from codeInput, and index 1 sends "building" taken from buildingInput.
     */
    public final String[] searchFields = {"code", "building"};

    /**
     * The column lists below are parallel, because addColumn appends one entry to each of them, so
     * one index describes one column across all six.
     */
    public final ArrayList typeLabels = new ArrayList();
    public final ArrayList columnKeys = new ArrayList();
    public final ArrayList columnTitles = new ArrayList();
    public final ArrayList columnWidths = new ArrayList();
    public final ArrayList columnLayouts = new ArrayList();
    public final ArrayList columnWrapFlags = new ArrayList();
    public final ArrayList columnHiddenFlags = new ArrayList();

    /**
     * Records which path launched the shared scanLauncher: 0 for the scan button, and 1 for the
     * add dialog, which is handed the same launcher.
     */
    public int inputMode = 0;
    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as
     * AndroidX requires for registerForActivityResult.
     */
    public final ActivityResultLauncher scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActionDispatcher(3, this));
    /**
     * Set only for a non-empty code search, and read by updateResultText to decide whether the add
     * button is shown.
     */
    public boolean searchByCode = false;
    public String searchKeyword = "";
    /**
     * Acts as an idle gate: searches run only while it is true, and fetchPage clears it before
     * sending, so a search issued before it is set true again is dropped.
     */
    public boolean firstLoad = true;

    public int loadedCount = 0;
    public int totalCount = 0;
    /**
     * currentPage starts at 1 and is sent as "page"; the two counts are zeroed on every new search
     * and are otherwise only read by updateResultText.
     */
    public int currentPage = 1;

    public ActivityQrcode() {
    }

    /**
     * Every column added here starts visible, because the hidden flag is always false.
     */
    public final void addColumn(String title, String key, int width, int layout, boolean wrap) {
        this.columnTitles.add(title);
        this.columnKeys.add(key);
        this.columnWidths.add(width);
        this.columnLayouts.add(layout);
        this.columnWrapFlags.add(wrap);
        this.columnHiddenFlags.add(false);
    }

    public final void addCode(String code) {
        try {
            this.inputMode = 1;
            // The dialog receives the code, which may be empty, together with scanLauncher; a
            // JSONException raised while building it only produces a generic error toast.
            new DialogHandler(this, code, this.scanLauncher, new CallbackDispatcher3(4, this));
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(this, R.string.error);
        }

    }

    public final void fetchPage() {
        try {
            // Only the page number changes between requests; the filter keys set by startSearch
            // stay as they were.
            this.queryParams.put("page", this.currentPage);
            this.firstLoad = false;
            this.loadingLayout.setVisibility(View.VISIBLE);
            (new JsonRequestTask("qrcode.gsp?a=search", this.queryParams.toString(), new CallbackDispatcher2(5, this))).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only when firstLoad is true. It resets the table helper, returns to page 1 and shows
     * loading text and progress before fetching.
     */
    public final void resetAndSearch() {
        if (this.firstLoad) {
            this.tableHelper.reset();
            this.currentPage = 1;
            this.loadedCount = 0;
            this.totalCount = 0;
            this.resultText.setText(R.string.loading);
            this.tableHelper.clearRows();
            AppUtils.showProgress(this);
            this.fetchPage();
        }
    }

    public final void startSearch() {
        this.queryParams = new JSONObject();

        try {
            this.queryParams.put("page", 1);
            // Pages hold 40 rows each; the value 1 written here is replaced by currentPage in
            // fetchPage.
            this.queryParams.put("rows", 40);
            int selectedType = this.typeSpinner.getSelected();
            this.queryParams.put("type", this.searchFields[selectedType]);
            this.searchByCode = false;
            this.searchKeyword = "";
            String searchValue;
            // For example, with spinner index 1 and building text "B2", the query gets type
            // "building" and search "B2", and searchKeyword becomes the second label while
            // searchByCode stays false. An empty input still sends an empty search value but
            // leaves the keyword blank.
            switch (selectedType) {
                case 0:
                    searchValue = this.codeInput.getText().toString();
                    this.queryParams.put("search", searchValue);
                    if (!searchValue.isEmpty()) {
                        this.searchByCode = true;
                        this.searchKeyword = (String) this.typeLabels.get(selectedType);
                    }
                    break;
                case 1:
                    searchValue = this.buildingInput.getText().toString();
                    this.queryParams.put("search", searchValue);
                    if (!searchValue.isEmpty()) {
                        this.searchKeyword = (String) this.typeLabels.get(selectedType);
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException above is only logged, so the search still runs with whatever keys were
        // already put.
        this.resetAndSearch();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks rejected by AppUtils.isDuplicateClick for the same id do nothing at all.
        if (!AppUtils.isDuplicateClick(id)) {
            switch (id) {
                // btn1 and btn2 only close the topmost dialog shown through AppUtils.
                case R.id.btn1:
                case R.id.btn2:
                    AppUtils.dismissTopDialog();
                    break;
                case R.id.btnAdd:
                    this.addCode(this.codeInput.getText().toString());
                    break;
                case R.id.btnBack:
                    this.finish();
                    break;
                case R.id.btnMainMenu:
                    // The popup is built once on first use and then reused for later clicks.
                    if (this.menuPopup == null) {
                        this.menuPopup = new MenuPopup();
                        this.menuPopup.init(this, R.layout.pop_menu_qrcode, false, new MenuBinder(this, 6));
                    }

                    this.menuPopup.show(v, false, 0, 0, 2, 2);
                    break;
                case R.id.btnScan:
                    Intent intent = new Intent(this, ScanKitActivity.class);
                    // Marks the scan as started from the main screen before the launcher returns
                    // its result.
                    this.inputMode = 0;
                    this.scanLauncher.launch(intent);
                    break;
                case R.id.btnSearch:
                    this.startSearch();
                    AppUtils.hideKeyboard(this, v);
                    break;
                case R.id.menuAdd:
                    this.menuPopup.dismiss();
                    // Opens the add dialog with no preset code, unlike btnAdd, which passes the
                    // text currently in codeInput.
                    this.addCode("");
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View viewActionbar;
        super.onCreate(savedInstanceState);
        // All setup runs only when the session user id is above zero; otherwise no layout is set
        // and no view field is assigned.
        if (AppUtils.sessionUserId > 0) {
            this.setContentView(R.layout.activity_qrcode);
            this.featureEnabled = AppUtils.hasPermission(1073742336L);
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null && (viewActionbar = StringUtils.setCustomView(actionBar, 0.0F, false, R.layout.action_bar_with_btn)) != null) {
                TextView textTitle = viewActionbar.findViewById(R.id.title);
                textTitle.setText(R.string.titleQrcodeManage);
                TextView textSubTitle = viewActionbar.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textSubTitle);
                viewActionbar.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                viewActionbar.findViewById(R.id.btnBack).setOnClickListener(this);
            }

            Resources res = this.getResources();
            // The order of these labels must match searchFields, since both are looked up by the
            // spinner index.
            this.typeLabels.add("二维码值");
            this.typeLabels.add("网格位置");
            this.typeSpinner = findViewById(R.id.type);
            this.typeSpinner.setupFromList(this, this.typeLabels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            // Index 0 is selected first, so the initial startSearch below is a code search with
            // whatever codeInput holds.
            this.typeSpinner.selectItem(0, (String) typeLabels.get(0));
            this.typeSpinner.setCallback(new CallbackDispatcher(7, this));
            this.codeInput = findViewById(R.id.code);
            this.scanButton = findViewById(R.id.btnScan);
            this.scanButton.setOnClickListener(this);
            this.buildingInput = findViewById(R.id.building);
            this.buildingInput.showKeyboard = true;
            this.buildingInput.percentMode = true;
            // emptyView is the add button; updateResultText shows it only after a code search
            // finds nothing.
            this.emptyView = findViewById(R.id.btnAdd);
            this.emptyView.setOnClickListener(this);
            findViewById(R.id.btnSearch).setOnClickListener(this);
            this.resultText = findViewById(R.id.result);
            this.tableHelper.bindViews(this);
            this.tableHelper.bindLockViews(this, true);
            this.tableHelper.setListener(new EmployeeOrQrcodeListener(this, 1));
            this.loadingLayout = findViewById(R.id.loading);
            float density = AppUtils.getDensity(this);
            // Widths are given in density-independent units and converted to pixels, so at density
            // 2.0 the id column is 100 px wide.
            this.addColumn(res.getString(R.string.id), "id", (int)(density * 50F), R.layout.table_text_right, false);
            this.addColumn("二维码", "code", (int)(density * 200F), R.layout.table_text_left, true);
            this.addColumn("网格位置", "building", (int)(density * 250F), R.layout.table_text_left, true);
            this.addColumn(res.getString(R.string.unit), "unit", (int)(density * 100F), R.layout.table_text_left, false);

            this.tableHelper.setHeaders(this.columnTitles.size(), "id", this.columnKeys, this.columnTitles, this.columnWidths, this.columnLayouts, this.columnWrapFlags, this.columnHiddenFlags);
            // Runs the first search as soon as the table is ready, while firstLoad is still true.
            this.startSearch();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.tableHelper.release();
    }

    /**
     * With an empty keyword and counts 40 of 95, this shows the first format with 40 and 95; a
     * keyword selects the second format, which puts the search label first.
     */
    public static void updateResultText(ActivityQrcode act) {
        if (act.searchKeyword.isEmpty()) {
            act.resultText.setText(String.format(Locale.getDefault(), "加载 %d 共 %d 条", act.loadedCount, act.totalCount));
        } else {
            act.resultText.setText(String.format(Locale.getDefault(), "搜索：%s，加载 %d 共 %d 条", act.searchKeyword, act.loadedCount, act.totalCount));
        }

        // Example: a code search for "X1" that returns totalCount 0 makes the add button visible
        // so that code can be added; any other case hides it but keeps its space.
        if (act.searchByCode && act.totalCount == 0) {
            act.emptyView.setVisibility(View.VISIBLE);
        } else {
            act.emptyView.setVisibility(View.INVISIBLE);
        }

    }
}
