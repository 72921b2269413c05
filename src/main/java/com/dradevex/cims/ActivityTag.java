/*
 * The screen sends one request in onCreate for the tag's definition. search then fixes the chosen
 * column and the text in query, and reload and loadPage send that query one page at a time, with
 * page added. hasMore works as a one-request gate: loadPage clears it before sending, and nothing
 * in this class sets it again, so the reply's handler has to. onClick serves the action bar, the
 * row menu and the remove dialog by view id. It relies on selectedItem, displayName and itemMenu
 * already holding the pressed row.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui.cell.CellDispatcher;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher3;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.MenuPopup;
import app.ui2.TableView;
import app.ui2.TagResponseHandler;
import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The residents (or, for a family tag, the families) carrying one classification tag, opened from
 * the main screen's tag menu with the tag's name in the "tag" extra. The tag's definition comes
 * first (TagResponseHandler mode 1): its columns, its fields and who may edit; then the list is
 * paged 40 rows at a time (CallbackDispatcher3 kind 9). A long press on a row opens the row menu:
 * the person, the family, the tag's values (remark) and removing the tag.
 */
public class ActivityTag extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_INT = 0;

    /**
     * The tag's name from the intent. It is the action bar title, and it is sent as "tag" in the
     * definition and list requests and as "type" in the remove request.
     */
    public String tagKey;
    /** 1 when the tag is put on families, 0 when on residents. */
    public int familyId = 0;
    public boolean canEdit = false;
    public JSONArray fields = new JSONArray();
    public JSONArray members = new JSONArray();
    public int memberMax = 0;
    public String readme = "";

    /** Row keys (".field") whose values are lists. */
    public final ArrayList arrayFields = new ArrayList();
    /**
     * Parallel lists, one entry per column at the same index. search reads columnKeys at the
     * spinner's selected index, so the spinner's items must be in the same order.
     */
    public final ArrayList columnKeys = new ArrayList();
    public final ArrayList columnLabels = new ArrayList();
    public final ArrayList columnWidths = new ArrayList();
    public final ArrayList columnLayouts = new ArrayList();
    public final ArrayList columnSortable = new ArrayList();
    public final ArrayList columnMultiple = new ArrayList();
    /** The column keys the list asks the server for. */
    public final JSONArray queryKeys = new JSONArray();

    /**
     * Bound to this screen's views in onCreate and released in onDestroy; its listener is a
     * CellDispatcher of kind 8.
     */
    public final TableView table = new TableView();
    public SpinnerEx columnSpinner;
    public EditText searchEdit;
    public TextView resultText;
    public LinearLayout loadingView;

    /**
     * Null until search runs; loadPage writes page into it, so search must come before reload or
     * loadPage.
     */
    public JSONObject query;
    /**
     * The page number loadPage sends; reload puts it back to 1.
     */
    public int page = 1;
    /** True while no page request is pending. */
    public boolean hasMore = true;
    /**
     * totalCount and loadedCount are shown by updateResultText, and reload zeroes both.
     */
    public int totalCount = 0;
    public int loadedCount = 0;

    public MenuPopup itemMenu;
    public int selectedPosition = -1;
    public JSONObject selectedItem;
    /**
     * The pressed row's name as shown; it fills the remove prompt and is passed to queryTag.
     */
    public String displayName = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session BaseActivity has already sent the user to login.
        if (AppUtils.sessionUserId <= 0) {
            return;
        }
        setContentView(R.layout.activity_tag);
        CommonUtils.getInstance().addOverlay(this);
        tagKey = getIntent().getStringExtra("tag");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View view = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar);
            if (view != null) {
                ((TextView) view.findViewById(R.id.title)).setText(tagKey);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, (TextView) view.findViewById(R.id.subTitle));
                view.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }
        columnSpinner = findViewById(R.id.type);
        // Enabled once the tag's columns are known.
        columnSpinner.setEnabled(false);
        searchEdit = findViewById(R.id.name);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        resultText = findViewById(R.id.result);
        loadingView = findViewById(R.id.loading);
        table.bindViews(this);
        table.bindLockViews(this, true);
        table.setListener(new CellDispatcher(this, 8));
        JSONObject request = new JSONObject();
        try {
            request.put("tag", tagKey);
            AppUtils.showProgress(this);
            // showProgress comes after the put, so if building the request fails nothing is sent
            // and no progress shows.
            new JsonRequestTask("tag.gsp?a=tag", request.toString(), new TagResponseHandler(this, 1)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        table.release();
    }

    /** Builds the query from the chosen column and the search text, then loads from page 1. */
    public final void search() {
        // A fresh object on each search, so an earlier search key or text never carries over into
        // a search with an empty box.
        query = new JSONObject();
        try {
            query.put("tag", tagKey);
            query.put("family", familyId);
            query.put("rows", 40);
            query.put("keys", queryKeys);
            String text = searchEdit.getText().toString();
            // Example: with column 2 chosen and text typed, key is columnKeys.get(2) and search is
            // the text. With an empty box neither is sent, and the list is not filtered.
            if (!text.isEmpty()) {
                query.put("key", columnKeys.get(columnSpinner.getSelected()));
                query.put("search", text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // query is replaced even when reload then ignores the call because a page is still
        // pending.
        reload();
    }

    /** Empties the list and asks for page 1 again; ignored while a page is pending. */
    public final void reload() {
        if (hasMore) {
            table.reset();
            table.clearRows();
            page = 1;
            loadedCount = 0;
            totalCount = 0;
            resultText.setText(R.string.loading);
            loadPage();
        }
    }

    public final void loadPage() {
        try {
            // page goes into the shared query, so every page request carries the same search
            // filters.
            query.put("page", page);
            // Cleared only after the put succeeds. If the put fails, hasMore stays true and no
            // loading view shows, so a later reload can still run.
            hasMore = false;
            loadingView.setVisibility(View.VISIBLE);
            new JsonRequestTask("tag.gsp?a=list", query.toString(), new CallbackDispatcher3(9, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void updateResultText() {
        // loadedCount fills the first placeholder and totalCount the second; for example 40 and
        // 123 after the first page of a 123-row result.
        resultText.setText(String.format(Locale.getDefault(), "加载 %d 共 %d 条", loadedCount, totalCount));
    }

    /** Double click on a resident row: the resident's record. */
    public final void showTagItem(JSONObject item) {
        try {
            Intent intent = new Intent(this, ActivityResidenter.class);
            intent.putExtra("load", true);
            // getInt throws when id or fid is missing, which ends in the JSON error toast with
            // nothing opened.
            intent.putExtra("id", item.getInt("id"));
            intent.putExtra("fid", item.getInt("fid"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(this, R.string.jsonError);
        }
    }

    /** Double click on a family row: the family's members. */
    public final void showFamilyTagItem(JSONObject item) {
        try {
            Intent intent = new Intent(this, ActivityMember.class);
            // On a family row, id is the family's own id, so it is sent as fid.
            intent.putExtra("fid", item.getInt("id"));
            intent.putExtra("name", item.getString("name"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(this, R.string.jsonError);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checked before any branch, so the guard covers the menu items and the dialog buttons
        // too.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.btnSearch) {
            AppUtils.hideKeyboard(this, v);
            search();
        } else if (id == R.id.menuPerson) {
            // Each row-menu item dismisses itemMenu first and then acts on selectedItem, which the
            // long press must already have set.
            itemMenu.dismiss();
            showTagItem(selectedItem);
        } else if (id == R.id.menuFamily) {
            itemMenu.dismiss();
            // On a family tag the row is itself the family. On a resident tag the row's fid and
            // the resident's name open the family.
            if (familyId > 0) {
                showFamilyTagItem(selectedItem);
            } else {
                try {
                    Intent intent = new Intent(this, ActivityMember.class);
                    intent.putExtra("fid", selectedItem.getInt("fid"));
                    intent.putExtra("name", selectedItem.getString("name"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(this, R.string.jsonError);
                }
            }
        } else if (id == R.id.menuRemark) {
            itemMenu.dismiss();
            try {
                // The tag's current values for this row are fetched before its edit dialog opens.
                new TagResponseHandler(this, 1).queryTag(selectedItem.getInt("id"), displayName, selectedItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.menuRemove) {
            itemMenu.dismiss();
            // Nothing is removed here: btn2 below confirms the removal and btn1 only closes the
            // dialog.
            AppUtils.showDualButtonMixed(this, R.string.alert_delete_title,
                    getResources().getString(R.string.alert_tag_remove_user, tagKey, displayName),
                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 1, this);
        } else if (id == R.id.btn2) {
            AppUtils.dismissTopDialog();
            JSONObject request = new JSONObject();
            try {
                request.put("id", selectedItem.getInt("id"));
                request.put("type", tagKey);
                // family tells the row kind, since id is a family id on family rows and a resident
                // id otherwise.
                request.put("family", familyId);
                AppUtils.showProgress(this);
                new JsonRequestTask("tag.gsp?a=remove", request.toString(), new TagResponseHandler(this, 0)).execute();
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(this, R.string.error);
            }
        } else if (id == R.id.btn1) {
            AppUtils.dismissTopDialog();
        }
    }
}
