/*
 * Searches and lists residents page by page. onCreate builds a filter form with a group or
 * community spinner, name, ID card, phone and active state, plus a RecyclerView fed by
 * PersonalListAdapter. loadList turns either the form or the stored searchParams into a request
 * for page 1, 10 rows, with the current sort, then resets the adapter and asks it for the first
 * page. A long-pressed row becomes selectedPerson, which the popup menu cases in onClick use to
 * open the kinsfolk, family or resident screens. The scan button asks for the camera under request
 * code 1, and onRequestPermissionsResult starts ID card capture only for that code once every
 * permission is granted.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureConfig;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureFactory;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

import app.ui2.MenuPopup;
import app.ui2.AppUtils;
import app.ui2.ScrollVisibilityListener;
import app.ui2.CallbackDispatcher3;
import app.ui2.CommonUtils;
import app.ui2.ActionDispatcher;
import app.ui2.BaseActivity;
import app.ui2.SortCallback;
import app.ui2.IdCardCaptureCallback;
import app.ui2.PersonalListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionUtil;

public class ActivityPersonal extends BaseActivity implements View.OnClickListener {
    public ImageView sortButton;
    public TextView resultText;
    public EditTextEx nameEdit;
    public EditTextEx telEdit;
    public IDCardEditView idCardEdit;
    public SpinnerEx groupSpinner;
    public SpinnerEx activeSpinner;
    /**
     * Labels for activeSpinner, taken from R.array.active. onCreate selects index 1, and searches
     * send the selected index, not the label.
     */
    public String[] activeOptions;
    public View fabButton;
    public MenuPopup contextMenu;
    public JSONObject selectedPerson;
    public IdCardCaptureCallback icrCallback;

    /**
     * Display entries for groupSpinner. Index 0 is always the "all" entry added in onCreate, so
     * only a selection above 0 adds a filter.
     */
    public final ArrayList groupNames = new ArrayList();
    /**
     * Set once in onCreate. When true, the group spinner lists communities and filters by "cid",
     * and the sort menu's second field becomes "cid".
     */
    public boolean communityMode = false;

    public String sortField = "id";
    public boolean sortDescending = false;
    /**
     * Choices offered by the sort menu. In community mode slot 1 is overwritten with "cid" when
     * the menu is first built, and the change lasts for the activity's life.
     */
    public final String[] sortFields = new String[]{"id", "group", "name", "birthday", "address"};
    public MenuPopup sortMenu;
    /**
     * Registered at field initialisation because activity result launchers must be registered
     * before the activity starts. The result of the advanced search screen goes to
     * CallbackDispatcher3.
     */
    public final ActivityResultLauncher searchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher3(3, this));
    /**
     * Records whether the last loadList call used searchParams (true) or the on-screen form
     * (false).
     */
    public boolean searchMode = false;
    public RecyclerView recyclerList;
    /**
     * Advanced search criteria. onOptionsItemSelected writes the form into this same object, and
     * loadList(true) sends it as is. Keys are only added or replaced, so an earlier value stays
     * until it is overwritten.
     */
    public JSONObject searchParams = new JSONObject();
    public PersonalListAdapter personAdapter;

    /**
     * Builds a fresh first-page request and swaps it into the adapter. isSearch chooses
     * searchParams over the form fields.
     */
    public final void loadList(boolean isSearch) {
        searchMode = isSearch;
        fabButton.setVisibility(View.GONE);

        AppUtils.hideKeyboard(this, recyclerList);
        JSONObject searchObject = null;
        JSONObject requestParams = new JSONObject();
        try {
            // Every call starts over at page 1 with 10 rows per page.
            requestParams.put("page", 1);
            requestParams.put("rows", 10);
            requestParams.put("sort", AppUtils.buildOrderClause(sortField, "", sortDescending));
            if (isSearch) {
                requestParams.put("search", searchParams);
            } else {
                searchObject = new JSONObject();
                // Index 0 is the "all" entry and adds no filter. For example, selecting index 2 in
                // community mode sends communityIds.get(2) as "cid".
                if (groupSpinner.getSelected() > 0) {
                    if (communityMode) {
                        // communityIds and groupNames share indexes, both with the "all" slot at 0, so
                        // the selected index picks the matching cid.
                        searchObject.put("cid", AppUtils.communityIds.get(groupSpinner.getSelected()));
                    } else {
                        // Outside community mode the group is matched by its display text, not by
                        // its index.
                        searchObject.put("group", groupSpinner.getText());
                    }
                }
                if (nameEdit.length() > 0) {
                    searchObject.put("name", nameEdit.getText());
                }
                if (idCardEdit.length() > 0) {
                    searchObject.put("idCard", idCardEdit.getText());
                }
                if (telEdit.length() > 0) {
                    searchObject.put("phone", telEdit.getText());
                }
                // "active" is sent on every form search as the spinner index, while the text
                // fields are sent only when they are non-empty.
                searchObject.put("active", activeSpinner.getSelected());
                requestParams.put("search", searchObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Covers a call made when the field is still null, for example after onCreate returned
        // early.
        if (this.personAdapter == null) {
            this.personAdapter = new PersonalListAdapter(this);
        }
        PersonalListAdapter adapter = this.personAdapter;
        // Reset the adapter's paging state and reload from the first page
        if (adapter.canLoadMore) {
            // Captured before loadedCount is zeroed. It is the number of rows being dropped.
            int oldCount = adapter.loadedCount;
            adapter.requestParams = requestParams;
            adapter.items = new JSONArray();
            adapter.page = 1;
            adapter.totalCount = 0;
            adapter.loadedCount = 0;
            ActivityPersonal activity = adapter.activity;
            // The old range is removed before loading so the RecyclerView matches the emptied
            // JSONArray. For example, with 30 rows loaded, positions 0 to 29 are removed.
            activity.personAdapter.notifyItemRangeRemoved(0, oldCount);
            // The result line shows the loading text until the adapter reports back.
            activity.resultText.setText(R.string.loading);
            adapter.loadNextPage();
        }
    }

    /**
     * Passes "load" plus the person's id, fid and name. If any of these keys is missing or has the
     * wrong type, the JSONException shows an error toast and nothing is started.
     */
    public final void openResident(JSONObject person) {
        Intent intent = new Intent(this, ActivityResidenter.class);
        try {
            intent.putExtra("load", true);
            intent.putExtra("id", person.getInt("id"));
            intent.putExtra("fid", person.getInt("fid"));
            intent.putExtra("name", person.getString("name"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(this, R.string.error);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Repeated taps on the same view id are dropped before any action runs.
        if (AppUtils.isDuplicateClick(viewId)) {
            return;
        }

        switch (viewId) {
            // The three menu cases act on selectedPerson, which onCreateContextMenu set for the
            // row that opened the popup. Each case first dismisses the popup.
            case R.id.menuKinsfolk: {
                this.contextMenu.dismiss();
                JSONObject person = this.selectedPerson;
                Intent intent = new Intent(this, ActivityKinsfolk.class);
                try {
                    intent.putExtra("id", person.getInt("id"));
                    intent.putExtra("fid", person.getInt("fid"));
                    intent.putExtra("name", person.getString("name"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(this, R.string.error);
                }
                break;
            }
            // The family screen gets only fid and name, unlike the kinsfolk case, which also
            // passes the person id.
            case R.id.menuFamily: {
                this.contextMenu.dismiss();
                JSONObject person = this.selectedPerson;
                Intent intent = new Intent(this, ActivityMember.class);
                try {
                    intent.putExtra("fid", person.getInt("fid"));
                    intent.putExtra("name", person.getString("name"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(this, R.string.error);
                }
                break;
            }
            case R.id.menuPerson:
                this.contextMenu.dismiss();
                openResident(this.selectedPerson);
                break;
            case R.id.btnBack:
                finish();
                break;
            // Scrolls the list back to the first row. loadList hides this button.
            case R.id.fab:
                recyclerList.scrollToPosition(0);
                break;
            // Request code 1 links this to onRequestPermissionsResult, which starts ID card
            // capture.
            case R.id.btnScan:
                if (Build.VERSION.SDK_INT >= 33) {
                    AppUtils.requestPermissions(currentActivity, new String[]{"android.permission.CAMERA"}, 1);
                    break;
                }
                AppUtils.requestPermissions(currentActivity, new String[]{"android.permission.CAMERA"}, 1);
                break;
            case R.id.btnSort:
                // The popup is built once and reused, so the cid swap and SortCallback are set up
                // only on the first tap.
                if (sortMenu == null) {
                    sortMenu = new MenuPopup();
                    if (communityMode) {
                        sortFields[1] = "cid";
                    }
                    sortMenu.init(this, R.layout.pop_menu_bottom, false, new SortCallback(this));
                }
                sortMenu.show(view, false, 0, 0, 0, 2);
                break;
            case R.id.phone:
                // Passes the tapped phone view's own text to the call menu.
                AppUtils.showCallMenu(this, view, ((TextView) view).getText().toString(), true);
                break;
            case R.id.btnSearch:
                loadList(false);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user id the method returns before any layout is set, so no view
        // fields are assigned.
        if (AppUtils.sessionUserId <= 0) {
            return;
        }
        setContentView(R.layout.activity_personal);
        CommonUtils.getInstance().addOverlay(this);
        communityMode = (AppUtils.cTypeFilter == 0x64);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The custom action bar supplies the title, a "user@community" subtitle, the sort
            // button and the back button. If it is absent, none of those listeners is set.
            View customView = StringUtils.setCustomView(supportActionBar, 0, false, R.layout.action_bar_with_sort);
            if (customView != null) {
                ((TextView) customView.findViewById(R.id.title)).setText(R.string.titlePersonal);
                TextView title = customView.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, title);
                sortButton = customView.findViewById(R.id.btnSort);
                sortButton.setOnClickListener(this);
                customView.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }

        Resources resources = getResources();
        if (communityMode) {
            // Slot 0 is the "all" entry. Entries from index 1 follow communityIds, so the indexes line
            // up for loadList.
            groupNames.add(0, resources.getString(R.string.all) + resources.getString(R.string.community));
            int count = AppUtils.communityIds.size();
            // Starts at 1 because index 0 of communityIds lines up with the "all" entry. For
            // example, with 4 ids, the names for ids 1 to 3 become groupNames 1 to 3.
            for (int i = 1; i < count; i++) {
                groupNames.add(AppUtils.communityName(AppUtils.communityIds.get(i)));
            }
        } else {
            groupNames.add(0, resources.getString(R.string.all) + AppUtils.residentGroupLabel);
            // Groups come from the shared "group" option list when it exists. Otherwise only the
            // "all" entry is offered.
            if (AppUtils.optionListMap.containsKey("group")) {
                groupNames.addAll((Collection) AppUtils.optionListMap.get("group"));
            }
        }
        activeOptions = resources.getStringArray(R.array.active);

        if (communityMode) {
            ((TextView) findViewById(R.id.groupLab)).setText(R.string.community);
        }
        this.groupSpinner = findViewById(R.id.group);
        this.groupSpinner.setupFromList(this, this.groupNames, SpinnerEx.DISPLAY_MODE_SINGLE, true);
        // Index 0 is selected so the first search has no group filter.
        this.groupSpinner.selectItem(0, "");
        this.groupSpinner.setHint((CharSequence) this.groupNames.get(0));
        this.nameEdit = findViewById(R.id.name);
        idCardEdit = findViewById(R.id.idCard);
        this.telEdit = findViewById(R.id.tel);
        this.activeSpinner = findViewById(R.id.active);
        this.activeSpinner.setupFromArray(this, this.activeOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        this.activeSpinner.selectItem(1, this.activeOptions[1]);
        findViewById(R.id.btnScan).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        resultText = findViewById(R.id.result);
        recyclerList = findViewById(R.id.list);
        // Orientation 1 is vertical, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerList.setLayoutManager(layoutManager);
        // This instance is the one attached to the list. loadList creates its own only when the
        // field is null.
        this.personAdapter = new PersonalListAdapter(this);
        recyclerList.setAdapter(this.personAdapter);

        recyclerList.addOnScrollListener(new ScrollVisibilityListener(this, layoutManager, 5));
        recyclerList.setDrawingCacheEnabled(true);
        recyclerList.setDrawingCacheQuality(1048576);
        recyclerList.setHasFixedSize(true);
        fabButton = findViewById(R.id.fab);
        fabButton.setOnClickListener(this);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Each row view carries its position in adapter.items as an Integer tag. A position
        // outside the array prints a trace and leaves selectedPerson null.
        int itemIndex = (Integer) view.getTag();
        PersonalListAdapter adapter = this.personAdapter;
        JSONObject item = null;
        try {
            item = adapter.items.getJSONObject(itemIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.selectedPerson = item;
        if (this.contextMenu == null) {
            this.contextMenu = new MenuPopup();
            // Like the sort menu, this popup is built once and reused for later rows.
            this.contextMenu.init(this, R.layout.pop_menu_personal_item, false, new ActionDispatcher(2, this));
        }
        this.contextMenu.show(view, false, 0, 0, 2, 1);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.personal, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this item its own drawable state, so tinting it white leaves other
                // users of the same icon resource untouched.
                icon.mutate();
                icon.setColorFilter(getResources().getColor(R.color.white, null), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Copies the form into searchParams, serialises it into the "search" extra and opens
        // ActivitySearch through searchLauncher. Other items go only to the superclass.
        if (id == R.id.btnMoreSearch) {
            Intent intent = new Intent(this, ActivitySearch.class);
            JSONObject search = this.searchParams;
            try {
                // Unlike loadList, the group is always sent as text, including the "all" entry and
                // in community mode.
                search.put("group", this.groupSpinner.getText());
                if (this.nameEdit.length() > 0) {
                    this.searchParams.put("name", this.nameEdit.getText());
                }
                if (this.idCardEdit.length() > 0) {
                    this.searchParams.put("idCard", this.idCardEdit.getText());
                }
                if (this.telEdit.length() > 0) {
                    this.searchParams.put("phone", this.telEdit.getText());
                }
                int selected = this.activeSpinner.getSelected();
                this.searchParams.put("active", selected);
                intent.putExtra("search", this.searchParams.toString());
                this.searchLauncher.launch(intent);
            } catch (JSONException e) {
                Log.e("Err", e.toString());
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any dialog on top is closed before the result is acted on.
        AppUtils.dismissTopDialog();
        if (requestCode == 1 && PermissionUtil.allGranted(currentActivity, permissions, grantResults)) {
            // Capture is set up for the front side of the card. The callback is created once and
            // reused for later scans.
            MLCnIcrCaptureConfig config = new MLCnIcrCaptureConfig.Factory().setFront(true).create();
            MLCnIcrCapture icrCapture = MLCnIcrCaptureFactory.getInstance().getIcrCapture(config);
            if (icrCallback == null) {
                icrCallback = new IdCardCaptureCallback(this);
            }
            icrCapture.capture(icrCallback, this);
        }
    }
}
