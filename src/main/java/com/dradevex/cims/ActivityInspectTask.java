/*
 * Searches and pages through inspection tasks from the server, with a type spinner and a building
 * field as filters, a result table and two popup menus. onCreate builds the screen and starts one
 * JsonRequestTask for "a=inspects&class=1", whose reply goes to a CallbackDispatcher holding this
 * activity. A search builds requestParams, reloadTasks clears the table and paging counters, and
 * requestTaskPage posts the current page to inspect.gsp, with the reply going to a CallbackRouter.
 * The loadAllowed flag keeps a second reload from starting while a page request is out. The row
 * menu items open resident, family or log screens from selectedRow, so it must be set before
 * itemMenu is shown.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.ActionBar;

import app.ui.cell.CellDispatcher;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.TableView;
import app.ui2.TaskMenuBinder;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.CallbackRouter;


public class ActivityInspectTask extends BaseActivity implements
        View.OnClickListener{

    public static final int DEFAULT_INDEX = 0;

    public SpinnerEx type;
    public AddressEditView building;

    public LinearLayout loading;
    public TextView result;

    public MenuPopup mainMenu;
    public MenuPopup itemMenu;

    /**
     * The six task lists are parallel: index i of each list describes the same task. They should
     * only grow through addTask so their lengths stay equal.
     */
    public final ArrayList<String> taskTitles = new ArrayList<>();
    public final ArrayList<String> taskSubtitles = new ArrayList<>();
    public final ArrayList<Integer> taskStartValues = new ArrayList<>();
    public final ArrayList<Integer> taskEndValues = new ArrayList<>();
    public final ArrayList<Boolean> taskFlagsA = new ArrayList<>();
    public final ArrayList<Boolean> taskFlagsB = new ArrayList<>();

    public final String[] periodOptions = {"一次", "按周", "按月", "按季", "半年", "按年"};
    /**
     * Built by searchTasks and read by requestTaskPage, which writes "page" into it. It must be
     * non-null before any page request, including one started from the refresh menu item.
     */
    public JSONObject requestParams;

    public final TableView listLoader = new TableView();

    public final ArrayList<String> spinnerItems = new ArrayList<>();

    public final ActivityResultLauncher activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> { }); // the log screen sends nothing back

    /**
     * While false, reloadTasks does nothing. requestTaskPage clears it when a request goes out.
     */
    public boolean loadAllowed = true;
    /**
     * Paging state that reloadTasks resets to 0, 0 and page 1 before a fresh load.
     */
    public int loadedCount = 0;
    public int pendingCount = 0;
    public int currentPage = 1;
    public JSONObject selectedRow;

    // Appends one task's values to the parallel lists.
    public static void addTask(ActivityInspectTask task, String title, String subtitle,
                               int startValue, int endValue, boolean flagA, boolean flagB) {
        task.taskTitles.add(title);
        task.taskSubtitles.add(subtitle);
        task.taskStartValues.add(Integer.valueOf(startValue));
        task.taskEndValues.add(Integer.valueOf(endValue));
        task.taskFlagsA.add(Boolean.valueOf(flagA));
        task.taskFlagsB.add(Boolean.valueOf(flagB));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a positive session user id nothing is inflated and no request is sent, so the
        // activity stays blank.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_inspect_task);

            CommonUtils.getInstance().addOverlay(this);

            getIntent();

            ActionBar action = getSupportActionBar();
            if (action != null) {
                // The custom bar comes from a helper, and the title, subtitle and buttons are only
                // wired if it returned a view.
                View actionBar = StringUtils.setCustomView(
                        action, 0f, false, R.layout.action_bar_with_btn);

                if (actionBar != null) {
                    TextView textView = actionBar.findViewById(R.id.title);
                    textView.setText("定期走访任务");

                    textView = actionBar.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@",
                            AppUtils.currentCommunityName, textView);

                    actionBar.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                    actionBar.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }

            type = this.findViewById(R.id.type);
            // The spinner list gets one blank entry before setupFromList binds the list to the
            // spinner.
            spinnerItems.add("");
            type.setupFromList(this, spinnerItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);

            building = this.findViewById(R.id.building);
            building.showKeyboard = true;
            building.percentMode = false;

            View button = this.findViewById(R.id.btnSearch);
            button.setOnClickListener(this);

            result = this.findViewById(R.id.result);

            // The table binds its views and lock views to this activity and sends cell events to a
            // CellDispatcher. onDestroy calls release on it after the base teardown.
            listLoader.bindViews(this);
            listLoader.bindLockViews(this, true);
            listLoader.setListener(new CellDispatcher(this, 5));

            loading = this.findViewById(R.id.loading);

            AppUtils.showProgress(this);

            new JsonRequestTask("json.gsp", "a=inspects&class=1",
                    new CallbackDispatcher(1, this), true).execute();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        listLoader.release();
    }

    /**
     * Restarts paging from page 1: it resets the table, counters and result text, shows progress,
     * then requests the first page. The whole method is skipped while loadAllowed is false, so a
     * search or refresh tapped during a load is dropped.
     */
    public final void reloadTasks() {
        if (loadAllowed) {
            TableView table = listLoader;
            table.reset();

            currentPage = 1;
            loadedCount = 0;
            pendingCount = 0;

            result.setText(R.string.loading);
            table.clearRows();

            AppUtils.showProgress(this);

            requestTaskPage();
        }
    }

    public final void requestTaskPage() {
        try {
            // The page number is written on every request and overwrites the 1 that searchTasks
            // stored, so later pages are fetched by advancing currentPage before calling this.
            // Example: with currentPage at 3, the body becomes {"page":3,"rows":40,...}.
            requestParams.put("page", currentPage);

            // If the put above throws, execution jumps to the catch, so the flag, the loading view
            // and the request are all skipped.
            loadAllowed = false;
            loading.setVisibility(View.VISIBLE);
            new JsonRequestTask("inspect.gsp?a=tasks", requestParams.toString(), new CallbackRouter(25, this))
                    .execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new query from the spinner text and the building text, asking for 40 rows per page.
     * A fresh JSONObject replaces the old parameters, so earlier filters do not carry over. If a
     * put fails, the reload still runs with the keys added so far.
     */
    public final void searchTasks() {
        requestParams = new JSONObject();
        try {
            requestParams.put("page", 1);
            requestParams.put("rows", 40);
            requestParams.put("type", type.getText());
            requestParams.put("building", building.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reloadTasks();
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        // A repeated tap on the same view id is dropped when the helper reports it as a duplicate,
        // so one press cannot open two screens or send two searches.
        if (AppUtils.isDuplicateClick(id))
            return;

        switch (id) {

            case R.id.btnMainMenu:
                // The main menu is built on first use and reused afterward.
                if (mainMenu == null) {
                    mainMenu = new MenuPopup();
                    mainMenu.init(this, R.layout.pop_menu_table, false,
                            new TaskMenuBinder(this, 0));
                }

                mainMenu.show(v, false, 0, 0, 2, 2);
                break;

            case R.id.btnBack:
                finish();
                break;

            case R.id.btnSearch:
                searchTasks();
                AppUtils.hideKeyboard(this, v);
                break;

            case R.id.menuPerson: {
                itemMenu.dismiss();
                JSONObject row = selectedRow;
                // Opens the resident screen for the selected row, passing its "rid" as id together
                // with fid and name. A missing key shows the error toast instead of starting the
                // activity.
                Intent intent = new Intent(this, ActivityResidenter.class);
                try {
                    intent.putExtra("load", true);
                    intent.putExtra("id", row.getInt("rid"));
                    intent.putExtra("fid", row.getInt("fid"));
                    intent.putExtra("name", row.getString("name"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(this, R.string.error);
                }
                break;
            }

            case R.id.menuFamily: {
                itemMenu.dismiss();
                JSONObject row = selectedRow;
                // The family screen takes only fid and name from the same row.
                Intent intent = new Intent(this, ActivityMember.class);
                try {
                    intent.putExtra("fid", row.getInt("fid"));
                    intent.putExtra("name", row.getString("name"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(this, R.string.error);
                }
                break;
            }

            case R.id.menuLog: {
                itemMenu.dismiss();
                Intent intent = new Intent(this, ActivityInspectLog.class);
                // The log screen reads the selected row from this shared field.
                AppUtils.settingsJson = selectedRow;
                activityLauncher.launch(intent);
                break;
            }

            // Refresh reruns the parameters of the last search from page 1.
            case R.id.menuRefresh:
                mainMenu.dismiss();
                reloadTasks();
                break;

            // The add item only closes the menu.
            case R.id.menuAdd:
                mainMenu.dismiss();
                break;
        }
    }
}
