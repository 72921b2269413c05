/*
 * Shows the inflow and outflow entries for the rid passed in the intent, in a TableView, and lets
 * permitted users add, edit and delete them. onCreate reads rid and state from the intent,
 * declares the columns through addColumn and passes them to table.setHeaders; loadRecord then
 * requests the rows from InOut.gsp?a=load. The edit menu opens InOutDialog for add and edit, and a
 * confirmation dialog whose OK button posts InOut.gsp?a=del for selectedRecord. Leaving the screen
 * returns the original intent as the result, carrying whether anything changed.
 */
package com.dradevex.cims;

import app.asset.CallbackHandler;
import app.asset.Dispatcher;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import util.StringUtils;

import java.util.ArrayList;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.InOutDataHandler;
import app.ui2.InOutDialog;
import app.ui2.InOutMenuBinder;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.TableView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInOut extends BaseActivity implements View.OnClickListener {
    /**
     * changed and isOut are returned to the caller on leaving; canEdit only gates the menu button.
     */
    public boolean canEdit = false, changed = false, active = false, isOut;
    public int selectedRow = -1, totalCount = 0, rid;
    public MenuPopup editMenu;
    public JSONObject selectedRecord;
    public TextViewEx isOutView;
    public Intent intent;
    public final TableView table = new TableView();
    /**
     * The five column lists are parallel: index i of each describes column i.
     */
    public final ArrayList<String> columnKeys = new ArrayList<>(), columnTitles = new ArrayList<>();
    public final ArrayList<Integer> columnWidths = new ArrayList<>(), columnLayouts = new ArrayList<>();
    public final ArrayList<Boolean> columnFlags = new ArrayList<>();

    /**
     * Appends to all five lists together so they stay the same length. width is already in pixels;
     * for example, 100 dp at density 2.0 is 200.
     */
    public final void addColumn(String title, String key, int width, int layout, boolean flag) {
        columnTitles.add(title);
        columnKeys.add(key);
        columnWidths.add(width);
        columnLayouts.add(layout);
        columnFlags.add(flag);
    }

    /**
     * Requests the entries for the intent's "rid" (0 when absent) and hands the reply to
     * InOutDataHandler, the same class used as the table's listener.
     */
    public final void loadRecord() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rid", intent.getIntExtra("rid", 0));
            AppUtils.showProgress(this);
            new JsonRequestTask("InOut.gsp?a=load",
                    jsonObject.toString(),
                    new InOutDataHandler(this)
            ).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (AppUtils.isDuplicateClick(viewId)) return;
        switch (viewId) {
            case R.id.btnBack:
                intent.putExtra("changed", changed);
                // This path returns "changed" only, while the back key
                // also returns "out" when changed is true.
                setResult(RESULT_OK, intent);
                finish();
                return;
            case R.id.btn1:
                // The first dialog button only closes the dialog.
                AppUtils.dismissTopDialog();
                return;
            case R.id.btn2:
                AppUtils.dismissTopDialog();
                // Tag 3 marks the delete confirmation
                if ((Integer) view.getTag() != 3) return;
                // The delete request sends both rid and the selected entry's id, and its reply
                // goes to a Dispatcher.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("rid", intent.getIntExtra("rid", 0));
                    jsonObject.put("id", selectedRecord.getInt("id"));
                    AppUtils.showProgress(this);
                    new JsonRequestTask("InOut.gsp?a=del",
                            jsonObject.toString(),
                            new Dispatcher(26, this)
                    ).execute();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.btnMainMenu:
                // The edit menu is built on first use and reused after that.
                if (editMenu == null) {
                    editMenu = new MenuPopup();
                    editMenu.init(this, R.layout.pop_menu_edit, false, new InOutMenuBinder(this));
                }
                editMenu.show(view, false, 0, 0, 2, 2);
                return;
            case R.id.menuDel:
                editMenu.dismiss();
                // The 3 passed here is the value the btn2 branch requires as the tag before it
                // deletes.
                AppUtils.showDualButtonMixed(this,
                        R.string.confirm_title,
                        "确定删除选择的行吗？",
                        R.string.alert_btn_cancel,
                        R.string.alert_btn_ok,
                        3,
                        this);
                return;
            case R.id.menuEdit:
                editMenu.dismiss();
                try {
                    // Prefills the dialog from selectedRecord's id, io, type, dest, work and time.
                    // Any missing key throws, and the dialog is not opened.
                    new InOutDialog(
                            currentActivity,
                            new InOutMenuBinder(this),
                            rid,
                            selectedRecord.getInt("id"),
                            selectedRecord.getInt("io"),
                            selectedRecord.getString("type"),
                            selectedRecord.getString("dest"),
                            selectedRecord.getString("work"),
                            selectedRecord.getString("time")
                    );
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.menuAdd:
                editMenu.dismiss();
                // Id 0 and empty fields open the dialog for a new record; its result goes to a
                // CallbackHandler rather than the menu binder.
                new InOutDialog(
                        currentActivity,
                        new CallbackHandler(28, this),
                        rid,
                        0,
                        0,
                        "",
                        "",
                        "",
                        ""
                );
                return;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the result before super.onKeyDown handles the key, so the caller
        // receives changed and, when it is true, the current isOut.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intent.putExtra("changed", changed);
            if (changed) intent.putExtra("out", isOut);
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inout);
        intent = getIntent();
        active = intent.getBooleanExtra("active", false);
        isOut = intent.getBooleanExtra("isOut", false);
        // The permission check decides canEdit, which only enables or disables the menu button
        // below.
        canEdit = AppUtils.hasPermission(0x40020000L);
        rid = intent.getIntExtra("rid", 0);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.action_bar_with_btn);
            View actionBarView = actionBar.getCustomView();
            if (actionBarView != null) {
                TextView title = actionBarView.findViewById(R.id.title);
                title.setText(intent.getStringExtra("name") + "的流入流出信息");
                TextView subTitle = actionBar.getCustomView().findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitle);
                actionBarView.findViewById(R.id.btnMainMenu).setOnClickListener(this);
                // The listener is attached either way, but the button is disabled without edit
                // permission.
                actionBarView.findViewById(R.id.btnMainMenu).setEnabled(canEdit);
                actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }
        Resources resources = getResources();
        isOutView = (TextViewEx) findViewById(R.id.isOut);
        // The flag shows a fixed label only when isOut is true; otherwise the view is blank.
        isOutView.setText(isOut ? "已流出" : "");
        table.bindViews(this);
        table.bindLockViews(this, true);
        table.setListener(new InOutDataHandler(this));
        float density = AppUtils.getDensity(this);
        // Widths are scaled by screen density, and dest and work share one 200 dp width.
        addColumn(resources.getString(R.string.time), "time", (int) (density * 100), R.layout.table_text_center, false);
        addColumn("类型", "io", (int) (density * 50), R.layout.table_text_center, true);
        int width = (int) (density * 200);
        addColumn("流出(入)地", "dest", width, R.layout.table_text_left, false);
        addColumn("流动原因", "type", (int) (density * 70), R.layout.table_text_center, false);
        addColumn("工作单位", "work", width, R.layout.table_text_left, false);
        // The column count comes from columnTitles.size(), so every addColumn call must come
        // before this one.
        table.setHeaders(
                columnTitles.size(),
                "time",
                columnKeys,
                columnTitles,
                columnWidths,
                columnLayouts,
                null,
                columnFlags
        );
        // Loading starts only after the headers are set, so the reply fills an already configured
        // table.
        loadRecord();
    }
}
