/*
 * Builds and runs the main screen shown after login. It has a tab bar whose tabs and hidden tiles
 * come from the server menu in AppUtils.menus, a set of panels switched by tab key, and many fixed
 * tiles that open other activities. onCreate inflates the layout, wires the fixed tiles to
 * onClick, registers eventReceiver for local broadcasts, binds WebSocketService and starts the
 * first network requests. onClick dispatches on the view id; generated tiles share their panel's
 * id and carry their target title in the view tag. selectTab shows one panel and builds the tags,
 * xczf, twda and zdbg grids on first use from their JSON arrays, asking AppUtils.requestConfig for
 * an array that is still missing. Badge and statistics requests go through refreshBadges, which
 * two timestamps throttle, and their replies go to MainStatsCallback.
 */
package com.dradevex.cims;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.activity.result.contract.ActivityResultContracts;

import cn.jpush.android.api.JPushInterface;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.huawei.hms.hmsscankit.ScanKitActivity;

import app.ui.ActionReceiver;
import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.ui2.ServerConfig;
import app.ui2.AppUtils;
import app.ui2.ActionDispatcher;
import app.ui2.AttendanceStatusMenu;
import app.ui2.BackupClickListener;
import app.ui2.BaseActivity;
import app.ui2.BoundServiceConnection;
import app.ui2.CallbackDispatcher3;
import app.ui2.ChatUser;
import app.ui2.ChangeResidentDialog;
import app.ui2.ClickListener;
import app.ui2.DialogClickListener;
import app.ui2.JsonRequestTask;
import app.ui2.MainMenuClickListener;
import app.ui2.MainResponseHandler;
import app.ui2.MainStatsCallback;
import app.ui2.MenuPopulator;
import app.ui2.MenuPopup;
import app.ui2.SectionState;
import common.SessionTracker;
import app.ui2.StaffListAdapter;
import app.ui2.TabItem;
import app.ui2.TempPasswordDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.StringBuilderFactory;

import app.core.ActionHandler;
import app.core.CallbackRouter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callback.ResponseHandler;

import permission.PermissionUtil;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

public class ActivityMain extends BaseActivity implements View.OnClickListener {
    public static final int INIT_FLAG = 0;
    /**
     * Key of the tab last passed to selectTab. refreshBadges fetches the hourly totals only while
     * this is "home".
     */
    public String currentTab;
    /**
     * Fixed set of nine tabs in display order. onCreate overwrites titles and visibility from the
     * server menu, and only visible entries get a view, so code that touches view checks visible
     * first.
     */
    public final TabItem[] tabItems;
    public ViewGroup tabBar;
    public ViewGroup panelContainer;
    /**
     * True means the matching panel still has to be built. Each build method clears its flag
     * before building, so a panel is built at most once for as long as the flag stays cleared.
     */
    public boolean tagsBuilt, inspectsBuilt, archiveBuilt, tablesBuilt;
    /**
     * 8 columns when serverConfig.wideLayout is set, otherwise 6. It is fixed at construction,
     * because the constructor reads serverConfig.
     */
    public final int gridColumns;
    /**
     * Popup menus created on their first click and reused on every later click.
     */
    public MenuPopup mainMenu, communityMenu, setWorkMenu, notifyMenu;
    public LayoutInflater inflater;
    /**
     * These badge views are looked up only when their feature is enabled in serverConfig, so each
     * stays null while its feature is off.
     */
    public TextView residentBadge, reportBadge, appointmentBadge;
    public TextView leaveBadge;
    public DrawerLayout drawer;
    public FloatingActionButton floatingButton;
    public View chatButton;
    /**
     * Passed to bindService in onCreate and to unbindService in onDestroy.
     */
    public final BoundServiceConnection serviceConnection;
    public final ActionReceiver eventReceiver;
    /**
     * Epoch-millisecond times before which refreshBadges skips its two groups of requests. The
     * starting value of 0 makes the first call fetch both groups.
     */
    public long nextBadgeRefresh;
    public long nextLogRefresh;
    /**
     * Eight counter slots. selectTab adds slots 2, 3 and 4 to decide whether the home tab gets its
     * badge background.
     */
    public final int[] badgeCounts;
    public ContentLoadingProgressBar loadingBar;
    public int progressValue, progressMax;
    public JSONArray cachedMenu;
    public boolean serviceBound;
    public ColorStateList tabTextColor;
    public ColorStateList tabTextColorDefault;
    public ColorStateList tabTextColorSelected;
    public int colorText, colorBlack, colorBorder;
    /**
     * Holds the last result of AppUtils.startLocation, so location is started again only while
     * that call has not yet reported success.
     */
    public boolean locationGranted;
    public int pendingTotal;
    public int taskTotal;
    public int residentTotal;
    public int reportTotal;
    public int appointmentTotal;
    /**
     * Launches ScanKitActivity. The CallbackDispatcher3 given at registration receives the scan
     * result.
     */
    public final ActivityResultLauncher scanLauncher;

    public ActivityMain() {
        this.pendingTotal = 0;
        this.taskTotal = 0;
        this.currentTab = "home";
        // Key and default title of each tab, in the order they appear in the tab bar. A tab keeps
        // the title given here only if the server menu has no entry with its key.
        this.tabItems = new TabItem[]{new TabItem("home", "\u5f85\u529e\u4e8b\u52a1"), new TabItem("rkgl", "\u4eba\u53e3\u7ba1\u7406"), new TabItem("xqgl", "\u8f96\u533a\u7ba1\u7406"), new TabItem("xczf", "\u5de1\u67e5\u8d70\u8bbf"), new TabItem("tags", "\u5206\u7c7b\u6807\u7b7e"), new TabItem("twda", "\u56fe\u6587\u6863\u6848"), new TabItem("zdbg", "\u81ea\u5b9a\u8868\u683c"), new TabItem("xtgl", "\u7cfb\u7edf\u7ba1\u7406"), new TabItem("my", "\u6211\u7684\u76f8\u5173")};
        this.tagsBuilt = true;
        this.inspectsBuilt = true;
        this.archiveBuilt = true;
        this.tablesBuilt = true;
        this.nextBadgeRefresh = 0;
        this.nextLogRefresh = 0;
        this.badgeCounts = new int[8];
        this.serviceBound = false;
        this.locationGranted = false;
        this.residentTotal = 0;
        this.reportTotal = 0;
        this.appointmentTotal = 0;
        // Reads the static serverConfig during construction, so it must already be loaded before
        // this activity is created.
        this.gridColumns = AppUtils.serverConfig.wideLayout ? 8 : 6;
        this.serviceConnection = new BoundServiceConnection(0, this);
        this.eventReceiver = new ActionReceiver(9, this);
        // registerForActivityResult has to run before the activity reaches STARTED. The launcher
        // is therefore registered during construction, and onRequestPermissionsResult only calls
        // launch on it.
        this.scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher3(0, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        IntentFilter filter;

        super.onCreate(savedInstanceState);
        // Without a logged-in user id nothing below runs: no layout, no receiver, no service
        // binding and no requests.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_main);
            // Installs the custom action bar with the plus button, which onClick handles as
            // btnMainMenu.
            setupActionBar(true);
            this.loadingBar = (ContentLoadingProgressBar) findViewById(R.id.progress);
            // Tints the spinner green by multiplying the colors of its indeterminate drawable.
            this.loadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green_500), PorterDuff.Mode.MULTIPLY);
            this.tabBar = (ViewGroup) findViewById(R.id.tabs);
            // Every tab is generated from tabItems below, so any children placed in the layout are
            // removed first.
            this.tabBar.removeAllViews();
            this.panelContainer = (ViewGroup) findViewById(R.id.panels);
            this.inflater = getLayoutInflater();
            // Each server category whose key matches a tab sets that tab's title and makes it
            // visible. A true "hidden" flag then turns visibility back off. For example
            // {"key":"tags","title":"T","hidden":true} retitles the tags tab but keeps it out of
            // the tab bar.
            if (AppUtils.menus.containsKey("menu")) {
                JSONArray menuData = (JSONArray) AppUtils.menus.get("menu");
                int buttonCount = menuData.length();
                for (int categoryIndex = 0; categoryIndex < buttonCount; categoryIndex++) {
                    try {
                        JSONObject category = menuData.getJSONObject(categoryIndex);
                        for (int itemIndex = 0; itemIndex < this.tabItems.length; itemIndex++) {
                            if (this.tabItems[itemIndex].key.equals(category.getString("key"))) {
                                this.tabItems[itemIndex].title = category.getString("title");
                                this.tabItems[itemIndex].visible = Boolean.TRUE;
                                if (category.has("hidden") && category.getBoolean("hidden")) {
                                    this.tabItems[itemIndex].visible = Boolean.FALSE;
                                }
                            }
                        }

                        // "hiddens" names are added to hiddenItems. The house, place, lease, car
                        // and qrcode checks below then hide the matching tiles instead of wiring
                        // them.
                        if (category.has("hiddens")) {
                            JSONArray subItems = category.getJSONArray("hiddens");
                            for (int subIndex = 0; subIndex < subItems.length(); subIndex++) {
                                AppUtils.hiddenItems.add(subItems.getString(subIndex));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed category is logged and skipped, and the loop goes on with
                        // the next one.
                        Log.e("jsonErr", e.toString());
                    }
                }
            }
            // Every tab view gets the shared id R.id.tab and its key as tag, so onClick routes
            // each tab to selectTab with that key.
            for (int k = 0; k < this.tabItems.length; k++) {
                if ((Boolean) this.tabItems[k].visible) {
                    TextView tabView = (TextView) inflater.inflate(R.layout.tab, null);
                    tabView.setId(R.id.tab);
                    tabView.setTag(tabItems[k].key);
                    tabView.setText((String) tabItems[k].title);
                    tabView.setOnClickListener(this);
                    this.tabItems[k].view = tabView;
                    this.tabBar.addView(tabView);

                }
            }
            // Styles the tabs, shows the home panel and starts the first badge refresh.
            this.selectTab("home");
            findViewById(R.id.family).setOnClickListener(this);
            findViewById(R.id.personal).setOnClickListener(this);
            findViewById(R.id.unit).setOnClickListener(this);
            findViewById(R.id.unit2).setOnClickListener(this);
            findViewById(R.id.change).setOnClickListener(this);
            findViewById(R.id.inout).setOnClickListener(this);
            findViewById(R.id.total).setOnClickListener(this);
            findViewById(R.id.analyse).setOnClickListener(this);
            findViewById(R.id.report).setOnClickListener(this);
            ServerConfig cfg = AppUtils.serverConfig;
            // When an optional feature is off, hideView is called with true, which hides the
            // tile's parent view rather than only the tile.
            if (cfg.residentEnabled) {
                findViewById(R.id.resident).setOnClickListener(this);
                residentBadge = findViewById(R.id.eResidentBadge);
            } else {
                hideView(R.id.resident, true);
            }
            if (AppUtils.hiddenItems.contains("house")) {
                hideView(R.id.house, false);
            } else {
                findViewById(R.id.house).setOnClickListener(this);
            }
            if (AppUtils.hiddenItems.contains("place")) {
                hideView(R.id.shop, false);
            } else {
                findViewById(R.id.shop).setOnClickListener(this);
            }

            if (AppUtils.hiddenItems.contains("lease")) {
                hideView(R.id.lease, false);
                hideView(R.id.leaseTeam, true);
            } else {
                findViewById(R.id.lease).setOnClickListener(this);
                findViewById(R.id.leaseTeam).setOnClickListener(this);
            }
            if (AppUtils.hiddenItems.contains("car")) {
                hideView(R.id.car, false);
            } else {
                findViewById(R.id.car).setOnClickListener(this);
            }
            findViewById(R.id.building).setOnClickListener(this);
            // A cTypeFilter below 1 hides the block, farmland and crop tiles. A value of 1 or more
            // wires all three to onClick.
            if (AppUtils.cTypeFilter < 1) {
                hideView(R.id.block, false);
                hideView(R.id.farmland, false);
                hideView(R.id.crop, false);
            } else {
                findViewById(R.id.block).setOnClickListener(this);
                findViewById(R.id.farmland).setOnClickListener(this);
                findViewById(R.id.crop).setOnClickListener(this);
            }
            // The mesh_report tile is always hidden, while meshor is always wired.
            hideView(R.id.mesh_report, false);
            findViewById(R.id.meshor).setOnClickListener(this);
            // The qrcode tile needs both the config flag and no "qrcode" entry in hiddenItems.
            if (cfg.qrcodeEnabled && !AppUtils.hiddenItems.contains("qrcode")) {
                findViewById(R.id.qrcode).setOnClickListener(this);
            } else {
                hideView(R.id.qrcode, false);
            }
            if (cfg.reportEnabled) {
                findViewById(R.id.eReport).setOnClickListener(this);
                reportBadge = findViewById(R.id.eReportBadge);
            } else {
                hideView(R.id.eReport, true);
            }
            if (cfg.appointmentEnabled) {
                findViewById(R.id.eAppointment).setOnClickListener(this);
                appointmentBadge = findViewById(R.id.eAppointmentBadge);
            } else {
                hideView(R.id.eAppointment, true);
            }
            // When resident, report and appointment are all disabled, the section title and its
            // container are hidden as well.
            if (!cfg.reportEnabled && !cfg.appointmentEnabled && !cfg.residentEnabled) {
                findViewById(R.id.hdTitle).setVisibility(View.GONE);
                findViewById(R.id.hds).setVisibility(View.GONE);
            }
            findViewById(R.id.inspectTask).setOnClickListener(this);
            findViewById(R.id.schedule2).setOnClickListener(this);
            findViewById(R.id.ask4leave).setOnClickListener(this);
            leaveBadge = findViewById(R.id.ask4leaveBadge);
            findViewById(R.id.schedule).setOnClickListener(this);
            findViewById(R.id.myNote).setOnClickListener(this);
            findViewById(R.id.usersMonitor).setOnClickListener(this);
            findViewById(R.id.shutdown).setOnClickListener(this);
            findViewById(R.id.community).setOnClickListener(this);
            findViewById(R.id.password).setOnClickListener(this);
            findViewById(R.id.users).setOnClickListener(this);
            findViewById(R.id.power).setOnClickListener(this);
            findViewById(R.id.backup).setOnClickListener(this);
            findViewById(R.id.policy).setOnClickListener(this);
            findViewById(R.id.about).setOnClickListener(this);
            // The chat button starts disabled. When chat is turned off, the view is hidden
            // instead.
            if (cfg.chatEnabled) {
                chatButton = findViewById(R.id.chat);
                chatButton.setEnabled(false);
                chatButton.setOnClickListener(this);
            } else {
                findViewById(R.id.chat).setVisibility(View.GONE);
            }
            findViewById(R.id.contacts).setOnClickListener(this);

            if (cfg.workEnabled) {
                findViewById(R.id.work).setOnClickListener(this);
                findViewById(R.id.setWork).setOnClickListener(this);
            } else {
                findViewById(R.id.workTitle).setVisibility(View.GONE);
                findViewById(R.id.work).setVisibility(View.GONE);
                findViewById(R.id.setWork).setVisibility(View.GONE);
            }
            findViewById(R.id.ask4leaveSubmit).setOnClickListener(this);
            findViewById(R.id.tempPwd).setOnClickListener(this);
            findViewById(R.id.exitPC).setOnClickListener(this);

            // The floating button starts hidden. Its click opens the end drawer, the same as the
            // chat button.
            floatingButton = (FloatingActionButton) findViewById(R.id.fab);
            floatingButton.setVisibility(View.GONE);
            floatingButton.setOnClickListener(this);
            // Runs after the listeners are wired, so the permission rules can leave a tile visible
            // but disabled.
            updateMenuVisibility();
            drawer = (DrawerLayout) findViewById(R.id.drawer);
            drawer.setScrimColor(getColor(R.color.border));
            // Copies server titles onto some tabs and selects home again. Because refreshBadges is
            // throttled, this second selection does not repeat the badge and total requests made
            // by the first one.
            applyMenuTitles();
            // Actions that eventReceiver listens for while this activity exists.
            filter = new IntentFilter();
            filter.addAction("setup");
            filter.addAction("tags");
            filter.addAction("group");
            filter.addAction("building");
            filter.addAction("archive");
            filter.addAction("tables");
            filter.addAction("users");
            filter.addAction("token");
            filter.addAction("menu");
            filter.addAction("login");
            filter.addAction("resident");
            filter.addAction("report");
            filter.addAction("inspects");
            filter.addAction("pwdDay");
            filter.addAction("exit");
            // These actions are delivered to eventReceiver until onDestroy unregisters it with the
            // same LocalBroadcastManager instance.
            LocalBroadcastManager.getInstance(this).registerReceiver(this.eventReceiver, filter);
            Log.d("\u4e3b\u9875", "\u521b\u5efa");
            // BIND_AUTO_CREATE starts WebSocketService if it is not already running, and
            // serviceConnection receives the binding.
            Intent service = new Intent(this, WebSocketService.class);
            bindService(service, this.serviceConnection, BIND_AUTO_CREATE);
            // The push token is registered only when a registration id is already known at this
            // point.
            if (AppUtils.pushRegistrationId != null)
                registerPushToken();
            // When isNotificationEnabled returns 0, the user is sent to the app's notification
            // settings.
            if (JPushInterface.isNotificationEnabled(this) == 0)
                JPushInterface.goToAppNotificationSettings(this);
            checkUpdate();
            // Requests home data, and ResponseHandler 13 handles the reply.
            new JsonRequestTask("archive.gsp?a=homes", "{}", new ResponseHandler(13, this)).execute();
        }
    }

    /**
     * Sends device details to the update server as a form-style string such as
     * "sdk=33&sn=<serial>&id=<android_id>&brand=<brand>". CallbackRouter 29 handles the reply.
     */
    public final void checkUpdate() {
        String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
        // An empty android_id is replaced by Build.ID, so the id field is filled with one of the
        // two values.
        String request = String.format(Locale.CHINA, "sdk=%d&sn=%s&id=%s&brand=%s", Build.VERSION.SDK_INT, AppUtils.serverConfig.serialNumber, androidId.isEmpty() ? Build.ID : androidId, Build.BRAND);
        new JsonRequestTask("https://updates.example/download/android.php", request, new CallbackRouter(29, this), false).execute();
    }

    @Override
    public final void onDestroy() {
        // Requests logout as the activity is destroyed, and SessionTracker 19 handles the reply.
        new JsonRequestTask("logout.gsp", "", new SessionTracker(19), true).execute();
        super.onDestroy();
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // runs only when serviceBound is set.
        if (serviceBound)
            unbindService(serviceConnection);
        // Uses the same LocalBroadcastManager instance that registered the receiver in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.eventReceiver);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the end drawer is open, any key press closes it and is consumed, so Back never
        // reaches the exit prompt in that state.
        if (!drawer.isDrawerOpen(Gravity.END)) {
            // When no end-side drawer is involved, Back is consumed
            // and an exit confirmation is shown. The 1 passed here matches the code that the btn2
            // branch checks before calling finish().
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                AppUtils.showDualButtonAlert(rootActivity, R.string.confirm_title, R.string.alert_exit, R.string.alert_btn_cancel, R.string.alert_btn_ok, 1, this);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            drawer.closeDrawer(Gravity.END);
            return true;
        }
    }

    @Override
    public final void onStart() {
        Log.d("\u4e3b\u9875", "\u5f00\u59cb");
        super.onStart();
        // Runs on every start. The timestamps in refreshBadges limit real requests to one batch
        // every five minutes, plus the hourly totals while home is shown.
        refreshBadges();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        Log.d("\u4e3b\u9875", "\u91cd\u542f");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resets the push badge count to 0 each time the screen comes back to the foreground.
        JPushInterface.setBadgeNumber(this, 0);
        if (AppUtils.dialogStack != null) {
            AppUtils.dialogStack.isEmpty();
        }
        // Sends a local "connect" broadcast on every resume.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("connect"));
    }

    @Override
    public final void onStop() {
        Log.d("\u4e3b\u9875", "\u505c\u6b62");
        super.onStop();
    }

    /**
     * Builds the tags panel from menus["tags"] in two passes. The first pass puts every top-level
     * item that has no "sub" and an "h" of 0 or none into one grid. The second pass adds, for each
     * entry with "sub", a caption with its "g" text and then a grid of its children whose "h" is 0
     * or missing. For example [{"t":"A"},{"t":"B","h":1},{"g":"G","sub":[{"t":"C"}]}] gives a grid
     * with A, a caption G and a grid with C.
     */
    public final void buildTagsMenu() {
        JSONArray tagData = (JSONArray) AppUtils.menus.get("tags");
        // With data and the flag still set, the panel is built once. With no data, the config is
        // requested instead. With data but the flag already cleared, nothing happens.
        if (tagData != null && this.tagsBuilt) {
            this.tagsBuilt = false;
            ViewGroup tagContainer = (ViewGroup) findViewById(R.id.tags);
            int tagCount = tagData.length();
            tagContainer.removeAllViews();
            GridLayout grid = (GridLayout) inflater.inflate(R.layout.main_grid, null);
            for (int i = 0; i < tagCount; i++) {
                try {
                    JSONObject tagItem = tagData.getJSONObject(i);
                    int hideFlag = 0;
                    if (tagItem.has("h")) {
                        hideFlag = tagItem.getInt("h");
                    }
                    if (!tagItem.has("sub") && hideFlag == 0) {
                        String title = tagItem.getString("t");
                        View itemView = inflater.inflate(R.layout.main_item, null);
                        ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_tags);
                        ((TextView) itemView.findViewById(R.id.text)).setText(title);
                        // Each tile carries the panel id R.id.tags and its title as tag. onClick
                        // then opens ActivityTag with that title as the "tag" extra.
                        itemView.setTag(title);
                        itemView.setId(R.id.tags);
                        itemView.setOnClickListener(this);
                        // A width of 0 with column weight 1 makes the tiles in a grid row share
                        // its width equally.
                        GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
                        params.columnSpec = columnSpec;
                        grid.addView(itemView, params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed top-level entry ends the first pass, but the grouped pass below
                    // still runs.
                    break;
                }
            }
            // An empty flat grid is not added, so a menu made only of groups shows just the
            // captions and their grids.
            if (grid.getChildCount() > 0) {
                tagContainer.addView(grid);
            }
            for (int j = 0; j < tagCount; j++) {
                try {
                    JSONObject tagGroup = tagData.getJSONObject(j);
                    if (tagGroup.has("sub")) {
                        GridLayout subGrid = (GridLayout) inflater.inflate(R.layout.main_grid, null);
                        String groupTitle = tagGroup.getString("g");
                        View captionView = inflater.inflate(R.layout.main_caption, null);
                        ((TextView) captionView.findViewById(R.id.text)).setText(groupTitle);
                        tagContainer.addView(captionView);
                        JSONArray subItems = tagGroup.getJSONArray("sub");
                        for (int k = 0; k < subItems.length(); k++) {
                            int childHide = 0;
                            if (subItems.getJSONObject(k).has("h")) {
                                childHide = subItems.getJSONObject(k).getInt("h");
                            }
                            if (childHide == 0) {
                                String childTitle = subItems.getJSONObject(k).getString("t");
                                View childView = inflater.inflate(R.layout.main_item, null);
                                ((ImageView) childView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_tags);
                                ((TextView) childView.findViewById(R.id.text)).setText(childTitle);
                                childView.setTag(childTitle);
                                childView.setId(R.id.tags);
                                childView.setOnClickListener(this);
                                GridLayout.Spec spec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                                GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
                                params.columnSpec = spec;
                                subGrid.addView(childView, params);
                            }
                        }
                        // The group grid is added even when all of its children are hidden, which
                        // leaves the caption above an empty grid.
                        tagContainer.addView(subGrid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed group stops the building of the remaining groups. Captions and
                    // grids that were already added stay in place.
                    return;
                }
            }
        } else if (tagData == null) {
            AppUtils.requestConfig(this, "tags");
        }
    }

    /**
     * Same two-pass build as buildTagsMenu, for the xczf panel from menus["inspects"], with the
     * check-circle icon. The tiles carry R.id.xczf, and onClick opens ActivityInspect only when
     * location permission is already granted.
     */
    public final void buildInspectMenu() {
        JSONArray inspectData = (JSONArray) AppUtils.menus.get("inspects");
        // The flag is cleared before building, and a missing array is requested through
        // AppUtils.requestConfig under "inspects".
        if (inspectData != null && this.inspectsBuilt) {
            this.inspectsBuilt = false;
            ViewGroup inspectContainer = (ViewGroup) findViewById(R.id.xczf);
            int inspectCount = inspectData.length();
            inspectContainer.removeAllViews();
            GridLayout grid = (GridLayout) inflater.inflate(R.layout.main_grid, null);
            for (int i = 0; i < inspectCount; i++) {
                try {
                    JSONObject inspectItem = inspectData.getJSONObject(i);
                    int hideFlag = 0;
                    if (inspectItem.has("h")) {
                        hideFlag = inspectItem.getInt("h");
                    }
                    if (!inspectItem.has("sub") && hideFlag == 0) {
                        String title = inspectItem.getString("t");
                        View itemView = inflater.inflate(R.layout.main_item, null);
                        ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_check_circle);
                        ((TextView) itemView.findViewById(R.id.text)).setText(title);
                        itemView.setTag(title);
                        // The shared panel id routes the click to the xczf case, which passes the
                        // title as the "type" extra.
                        itemView.setId(R.id.xczf);
                        itemView.setOnClickListener(this);
                        GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
                        params.columnSpec = columnSpec;
                        grid.addView(itemView, params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed flat entry ends this pass, and the grouped pass still runs.
                    break;
                }
            }
            if (grid.getChildCount() > 0) {
                inspectContainer.addView(grid);
            }
            for (int j = 0; j < inspectCount; j++) {
                try {
                    JSONObject inspectGroup = inspectData.getJSONObject(j);
                    if (inspectGroup.has("sub")) {
                        GridLayout subGrid = (GridLayout) inflater.inflate(R.layout.main_grid, null);
                        String groupTitle = inspectGroup.getString("g");
                        View captionView = inflater.inflate(R.layout.main_caption, null);
                        ((TextView) captionView.findViewById(R.id.text)).setText(groupTitle);
                        inspectContainer.addView(captionView);
                        JSONArray subItems = inspectGroup.getJSONArray("sub");
                        for (int k = 0; k < subItems.length(); k++) {
                            int childHide = 0;
                            if (subItems.getJSONObject(k).has("h")) {
                                childHide = subItems.getJSONObject(k).getInt("h");
                            }
                            if (childHide == 0) {
                                String childTitle = subItems.getJSONObject(k).getString("t");
                                View childView = inflater.inflate(R.layout.main_item, null);
                                ((ImageView) childView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_check_circle);
                                ((TextView) childView.findViewById(R.id.text)).setText(childTitle);
                                childView.setTag(childTitle);
                                childView.setId(R.id.xczf);
                                childView.setOnClickListener(this);
                                GridLayout.Spec spec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                                GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
                                params.columnSpec = spec;
                                subGrid.addView(childView, params);
                            }
                        }
                        inspectContainer.addView(subGrid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed group stops the rest of the grouped pass.
                    return;
                }
            }
        } else if (inspectData == null) {
            AppUtils.requestConfig(this, "inspects");
        }
    }

    /**
     * Same two-pass build for the twda panel from menus["archive"], with the sidebar icon. Tiles
     * open ActivityArchives with their title as "type".
     */
    public final void buildArchiveMenu() {
        JSONArray archiveData = (JSONArray) AppUtils.menus.get("archive");
        // Builds once while archiveBuilt is set. A missing array is requested under "archive".
        if (archiveData != null && this.archiveBuilt) {
            this.archiveBuilt = false;
            ViewGroup archiveContainer = (ViewGroup) findViewById(R.id.twda);
            int archiveCount = archiveData.length();
            archiveContainer.removeAllViews();
            GridLayout grid = (GridLayout) inflater.inflate(R.layout.main_grid, null);
            for (int i = 0; i < archiveCount; i++) {
                try {
                    JSONObject archiveItem = archiveData.getJSONObject(i);
                    int hideFlag = 0;
                    if (archiveItem.has("h")) {
                        hideFlag = archiveItem.getInt("h");
                    }
                    if (!archiveItem.has("sub") && hideFlag == 0) {
                        String title = archiveItem.getString("t");
                        View itemView = inflater.inflate(R.layout.main_item, null);
                        ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_layout_text_sidebar);
                        ((TextView) itemView.findViewById(R.id.text)).setText(title);
                        itemView.setTag(title);
                        // The shared panel id routes the click to the twda case in onClick.
                        itemView.setId(R.id.twda);
                        itemView.setOnClickListener(this);
                        GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
                        params.columnSpec = columnSpec;
                        grid.addView(itemView, params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
            if (grid.getChildCount() > 0) {
                archiveContainer.addView(grid);
            }
            for (int j = 0; j < archiveCount; j++) {
                try {
                    JSONObject archiveGroup = archiveData.getJSONObject(j);
                    if (archiveGroup.has("sub")) {
                        GridLayout subGrid = (GridLayout) inflater.inflate(R.layout.main_grid, null);
                        String groupTitle = archiveGroup.getString("g");
                        View captionView = inflater.inflate(R.layout.main_caption, null);
                        ((TextView) captionView.findViewById(R.id.text)).setText(groupTitle);
                        archiveContainer.addView(captionView);
                        JSONArray subItems = archiveGroup.getJSONArray("sub");
                        for (int k = 0; k < subItems.length(); k++) {
                            int childHide = 0;
                            if (subItems.getJSONObject(k).has("h")) {
                                childHide = subItems.getJSONObject(k).getInt("h");
                            }
                            if (childHide == 0) {
                                String childTitle = subItems.getJSONObject(k).getString("t");
                                View childView = inflater.inflate(R.layout.main_item, null);
                                ((ImageView) childView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_layout_text_sidebar);
                                ((TextView) childView.findViewById(R.id.text)).setText(childTitle);
                                childView.setTag(childTitle);
                                childView.setId(R.id.twda);
                                childView.setOnClickListener(this);
                                GridLayout.Spec spec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                                GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
                                params.columnSpec = spec;
                                subGrid.addView(childView, params);
                            }
                        }
                        archiveContainer.addView(subGrid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (archiveData == null) {
            AppUtils.requestConfig(this, "archive");
        }
    }

    /**
     * Same two-pass build for the zdbg panel from menus["tables"], with the clipboard icon. Tiles
     * open ActivityTable with their title as "table".
     */
    public final void buildTablesMenu() {
        JSONArray tableData = (JSONArray) AppUtils.menus.get("tables");
        // Builds once while tablesBuilt is set. A missing array is requested under "tables".
        if (tableData != null && this.tablesBuilt) {
            this.tablesBuilt = false;
            ViewGroup tableContainer = (ViewGroup) findViewById(R.id.zdbg);
            int tableCount = tableData.length();
            tableContainer.removeAllViews();
            GridLayout grid = (GridLayout) inflater.inflate(R.layout.main_grid, null);
            for (int i = 0; i < tableCount; i++) {
                try {
                    JSONObject tableItem = tableData.getJSONObject(i);
                    int hideFlag = 0;
                    if (tableItem.has("h")) {
                        hideFlag = tableItem.getInt("h");
                    }
                    if (!tableItem.has("sub") && hideFlag == 0) {
                        String title = tableItem.getString("t");
                        View itemView = inflater.inflate(R.layout.main_item, null);
                        ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_clipboard);
                        ((TextView) itemView.findViewById(R.id.text)).setText(title);
                        itemView.setTag(title);
                        // The shared panel id routes the click to the zdbg case in onClick.
                        itemView.setId(R.id.zdbg);
                        itemView.setOnClickListener(this);
                        GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
                        params.columnSpec = columnSpec;
                        grid.addView(itemView, params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
            if (grid.getChildCount() > 0) {
                tableContainer.addView(grid);
            }
            for (int j = 0; j < tableCount; j++) {
                try {
                    JSONObject tableGroup = tableData.getJSONObject(j);
                    if (tableGroup.has("sub")) {
                        GridLayout subGrid = (GridLayout) inflater.inflate(R.layout.main_grid, null);
                        String groupTitle = tableGroup.getString("g");
                        View captionView = inflater.inflate(R.layout.main_caption, null);
                        ((TextView) captionView.findViewById(R.id.text)).setText(groupTitle);
                        tableContainer.addView(captionView);
                        JSONArray subItems = tableGroup.getJSONArray("sub");
                        for (int k = 0; k < subItems.length(); k++) {
                            int childHide = 0;
                            if (subItems.getJSONObject(k).has("h")) {
                                childHide = subItems.getJSONObject(k).getInt("h");
                            }
                            if (childHide == 0) {
                                String childTitle = subItems.getJSONObject(k).getString("t");
                                View childView = inflater.inflate(R.layout.main_item, null);
                                ((ImageView) childView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_clipboard);
                                ((TextView) childView.findViewById(R.id.text)).setText(childTitle);
                                childView.setTag(childTitle);
                                childView.setId(R.id.zdbg);
                                childView.setOnClickListener(this);
                                GridLayout.Spec spec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                                GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
                                params.columnSpec = spec;
                                subGrid.addView(childView, params);
                            }
                        }
                        tableContainer.addView(subGrid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (tableData == null) {
            AppUtils.requestConfig(this, "tables");
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks on the same id, as judged by AppUtils.isDuplicateClick, are dropped
        // before any dispatch.
        if (AppUtils.isDuplicateClick(v.getId())) {
            return;
        }
        // Dispatch is by view id. Generated tiles share their panel's id and differ only by tag,
        // so the tag carries what they open.
        switch (v.getId()) {
            case R.id.about: {
                StringUtils.launch(this, ActivityAbout.class);
                break;
            }
            case R.id.btnMainMenu: {
                // The main popup is built on its first click with MenuPopulator 8 and reused after
                // that.
                if (mainMenu == null) {
                    mainMenu = new MenuPopup();
                    MenuPopulator populator = new MenuPopulator(this, 8);
                    mainMenu.init(this, R.layout.pop_menu_main, false, populator);
                }
                mainMenu.show(v, false, 0, 0, 2, 2);
                break;
            }
            case R.id.fab:
            case R.id.chat: {
                drawer.openDrawer(Gravity.END);
                break;
            }
            case R.id.contacts: {
                StringUtils.launch(this, ActivityContacts.class);
                break;
            }
            // Opens the worker dialog. Its grid is filled by a StaffListAdapter that shares the
            // MainMenuClickListener, and the list comes from users.gsp?a=work, with
            // ActionDispatcher 14 reporting to that listener. A progress indicator is shown before
            // the request goes out.
            case R.id.work: {
                MainMenuClickListener dialogCallback = new MainMenuClickListener();
                dialogCallback.unitList = new JSONArray();
                dialogCallback.activity = this;
                Window dialog = AppUtils.showIconDialog(this, R.layout.dialog_worker, R.drawable.ic_people, R.string.titleWorker, dialogCallback);
                GridViewEx grid = (GridViewEx) dialog.findViewById(R.id.work);
                StaffListAdapter adapter = new StaffListAdapter(dialogCallback, this);
                dialogCallback.listener = adapter;
                grid.setAdapter(adapter);
                AppUtils.showProgress(this);
                new JsonRequestTask("users.gsp?a=work", "{}", new ActionDispatcher(14, dialogCallback)).execute();
                View cancelButton = dialog.findViewById(R.id.btn1);
                cancelButton.setOnClickListener(dialogCallback);
                break;
            }
            case R.id.notify: {
                // The notify popup is created once with MenuPopulator 9, and the setWork and
                // community popups below follow the same build-once pattern.
                if (notifyMenu == null) {
                    notifyMenu = new MenuPopup();
                    MenuPopulator populator = new MenuPopulator(this, 9);
                    notifyMenu.init(this, R.layout.pop_menu_tags, false, populator);
                }
                notifyMenu.show(v, false, 0, 0, 0, 2);
                break;
            }
            case R.id.setWork: {
                if (setWorkMenu == null) {
                    setWorkMenu = new MenuPopup();
                    AttendanceStatusMenu action = new AttendanceStatusMenu(this);
                    setWorkMenu.init(this, R.layout.pop_menu_tags, false, action);
                }
                setWorkMenu.show(v, true, 0, 0, 0, 2);
                break;
            }
            case R.id.community: {
                if (communityMenu == null) {
                    communityMenu = new MenuPopup();
                    ActionHandler action = new ActionHandler(this);
                    communityMenu.init(this, R.layout.pop_menu_tags, false, action);
                }
                communityMenu.show(v, false, 0, 0, 0, 2);
                break;
            }
            // Location-gated tiles do nothing on this click when permission is missing.
            // checkLocationPermission has already requested it, and the user must tap again after
            // granting it.
            case R.id.family: {
                if (checkLocationPermission()) {
                    startActivity(new Intent(getApplicationContext(), ActivityFamily.class));
                    break;
                } else {
                    return;
                }
            }
            case R.id.personal: {
                if (!checkLocationPermission()) {
                    break;
                }
                Intent intent = new Intent(getApplicationContext(), ActivityPersonal.class);
                startActivity(intent);
                break;
            }
            case R.id.unit:
            case R.id.unit2: {
                startActivity(new Intent(getApplicationContext(), ActivityUnits.class));
                break;
            }
            // Building ChangeResidentDialog with currentActivity is all this branch does, and the
            // instance is not kept.
            case R.id.change: {
                if (!checkLocationPermission()) {
                    break;
                }
                ChangeResidentDialog dialog = new ChangeResidentDialog(currentActivity);
                break;
            }
            case R.id.leaseTeam: {
                if (!checkLocationPermission()) {
                    break;
                }
                Intent intent = new Intent(this, ActivityLeases.class);
                intent.putExtra("term", true);
                startActivity(intent);
                break;
            }
            case R.id.inout: {
                if (!checkLocationPermission()) {
                    break;
                }
                startActivity(new Intent(getApplicationContext(), ActivityInOuts.class));
                break;
            }
            // Statistic tiles carry an int type in their tag. openReport sends that type together
            // with the day count 7, 1 or 0.
            case R.id.total7: {
                openReport(7, (int) v.getTag());
                break;
            }
            case R.id.total1: {
                openReport(1, (int) v.getTag());
                break;
            }
            case R.id.total0: {
                openReport(0, (int) v.getTag());
                break;
            }
            case R.id.total: {
                startActivity(new Intent(getApplicationContext(), ActivityTotal.class));
                break;
            }
            case R.id.analyse: {
                StringUtils.launch(this, ActivityAnalyse.class);
                break;
            }
            case R.id.report: {
                StringUtils.launch(this, ActivityReport.class);
                break;
            }
            case R.id.resident: {
                if (!checkLocationPermission()) {
                    break;
                }
                StringUtils.launch(this, ActivityEResident.class);
                break;
            }
            case R.id.house: {
                if (!checkLocationPermission()) {
                    break;
                }
                StringUtils.launch(this, ActivityHouses.class);
                break;
            }
            case R.id.eReport: {
                StringUtils.launch(this, ActivityEReports.class);
                break;
            }
            case R.id.shop: {
                if (!checkLocationPermission()) {
                    break;
                }
                StringUtils.launch(this, ActivityShops.class);
                break;
            }
            case R.id.lease: {
                if (!checkLocationPermission()) {
                    break;
                }
                StringUtils.launch(this, ActivityLeases.class);
                break;
            }
            case R.id.car: {
                StringUtils.launch(this, ActivityCar.class);
                break;
            }
            case R.id.building: {
                StringUtils.launch(this, ActivityBuilding.class);
                break;
            }
            case R.id.block: {
                StringUtils.launch(this, ActivityBlocks.class);
                break;
            }
            case R.id.qrcode: {
                StringUtils.launch(this, ActivityQrcode.class);
                break;
            }
            case R.id.farmland: {
                StringUtils.launch(this, ActivityLands.class);
                break;
            }
            case R.id.crop: {
                StringUtils.launch(this, ActivityCrops.class);
                break;
            }
            case R.id.meshor: {
                StringUtils.launch(this, ActivityMeshor.class);
                break;
            }
            case R.id.eAppointment: {
                StringUtils.launch(this, ActivityEAppointments.class);
                break;
            }
            case R.id.inspectTask: {
                if (!checkLocationPermission()) {
                    break;
                }
                StringUtils.launch(this, ActivityInspectTask.class);
                break;
            }
            // The tile and the submit button both open the leave list screen.
            case R.id.ask4leave:
            case R.id.ask4leaveSubmit: {
                StringUtils.launch(this, ActivityAsk4Leaves.class);
                break;
            }
            case R.id.usersMonitor: {
                StringUtils.launch(this, ActivityUsersMonitor.class);
                break;
            }
            case R.id.myNote: {
                StringUtils.launch(this, ActivityMyNote.class);
                break;
            }
            case R.id.schedule:
            case R.id.schedule2: {
                StringUtils.launch(this, ActivitySchedule.class);
                break;
            }
            // The exit confirmation is handled by ClickListener 8, which is given this activity.
            case R.id.exitPC: {
                AppUtils.showDualButtonMixed(this, R.string.titleExitPC, "确定要退出电脑端吗？", R.string.btn_cancel, R.string.btn_ok, 0, new ClickListener(8, this));
                break;
            }
            case R.id.shutdown: {
                StringUtils.launch(this, ActivityShutdown.class);
                break;
            }
            case R.id.password: {
                StringUtils.launch(this, ActivityPassword.class);
                break;
            }
            case R.id.tempPwd: {
                TempPasswordDialog dialog = new TempPasswordDialog(this);
                break;
            }
            // Reuses the icon dialog with only btn1, relabelled as an acknowledgement, and loads
            // the policy page into the dialog's WebView.
            case R.id.policy: {
                Window dialog = AppUtils.showIconTextDialog(this, R.layout.dialog_private_policy, R.drawable.ic_cims, getString(R.string.titlePolicy), 0, this);
                dialog.findViewById(R.id.btn2).setVisibility(View.GONE);
                Button confirmButton = (Button) dialog.findViewById(R.id.btn1);
                confirmButton.setText(R.string.alert_btn_i_know);
                WebView webView = (WebView) dialog.findViewById(R.id.webView);
                webView.loadUrl("https://policy.example/private_policy/app.html");
                break;
            }
            case R.id.users: {
                StringUtils.launch(this, ActivityUser.class);
                break;
            }
            // Hands the dialog's progress bar and both buttons to BackupClickListener. Only btn2
            // gets that listener here, and the key listener of AppUtils.currentDialog is cleared.
            case R.id.backup: {
                BackupClickListener dialogCallback = new BackupClickListener();
                dialogCallback.activity = this;
                LayoutInflater inflater = getLayoutInflater();
                Window dialog = AppUtils.showIconDialog(this, R.layout.dialog_backup, R.drawable.ic_save, R.string.titleBackup, dialogCallback);
                dialogCallback.progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
                dialogCallback.primaryButton = (Button) dialog.findViewById(R.id.btn1);
                dialogCallback.secondaryButton = (Button) dialog.findViewById(R.id.btn2);
                dialogCallback.secondaryButton.setOnClickListener(dialogCallback);
                AppUtils.currentDialog.setOnKeyListener(null);
                break;
            }
            // Shows the account, name, current community, group and all community names, then one
            // cell for each permission from AppUtils.fillPermissions. DialogClickListener 2 closes
            // the dialog through btn1.
            case R.id.power: {
                DialogClickListener dialogCallback = new DialogClickListener(2);
                Window dialog = AppUtils.showIconDialog(this, R.layout.dialog_power, R.drawable.ic_shield_check, R.string.titlePower, dialogCallback);
                TextView account = (TextView) dialog.findViewById(R.id.account);
                account.setText(AppUtils.prefixKey);
                TextView name = (TextView) dialog.findViewById(R.id.name);
                name.setText(AppUtils.userFullName);
                TextView community = (TextView) dialog.findViewById(R.id.community);
                community.setText(AppUtils.currentCommunityName);
                TextView group = (TextView) dialog.findViewById(R.id.group);
                // When userGroup is empty, the group shows a fixed prefix followed by
                // residentGroupLabel.
                group.setText(AppUtils.userGroup.length() > 0 ? AppUtils.userGroup : "所有" + AppUtils.residentGroupLabel);
                int communities = AppUtils.communityIds.size();
                String communityNames = "";
                // Names are joined with "、" between entries. For example, three communities give
                // "A、B、C", and an empty communityIds gives "".
                for (int i = 0; i < communities; i++) {
                    if (i > 0) {
                        communityNames = StringUtils.concat(communityNames, "、");
                    }
                    communityNames = StringBuilderFactory.builder(communityNames).append(AppUtils.communityName(AppUtils.communityIds.get(i))).toString();
                }
                TextView cids = (TextView) dialog.findViewById(R.id.cids);
                cids.setText(communityNames);
                GridLayout grid = (GridLayout) dialog.findViewById(R.id.power);
                ArrayList<String> menuItems = new ArrayList<>();
                ArrayList<Long> menuValues = new ArrayList<>();
                // The loop reads both lists at the same index, so every item name is paired with
                // the bit value at that position.
                AppUtils.fillPermissions(menuItems, menuValues);
                LayoutInflater buttonInflater = getLayoutInflater();
                int buttonCount = menuItems.size();
                int i = 0;
                while (i < buttonCount) {
                    TextView button;
                    // A bit shared with permissionMask picks the granted layout. For example,
                    // value 4 with mask 6 gives 4, so dialog_power_item is used; value 1 with mask
                    // 6 gives 0, so dialog_power_item_no is used.
                    if ((menuValues.get(i) & AppUtils.permissionMask) != 0) {
                        button = (TextView) buttonInflater.inflate(R.layout.dialog_power_item, null);
                    } else {
                        button = (TextView) buttonInflater.inflate(R.layout.dialog_power_item_no, null);
                    }
                    button.setText(menuItems.get(i));
                    grid.addView(button);
                    i++;
                }
                View closeButton = dialog.findViewById(R.id.btn1);
                closeButton.setOnClickListener(dialogCallback);
                break;
            }
            // Tab views carry their key as tag, as set in onCreate.
            case R.id.tab: {
                selectTab((String) v.getTag());
                break;
            }
            // For generated tiles the tag is the item title from the server menu, and it is passed
            // on as the extra.
            case R.id.twda: {
                String tableName = (String) v.getTag();
                Intent intent = new Intent(rootActivity, ActivityArchives.class);
                intent.putExtra("type", tableName);
                startActivity(intent);
                break;
            }
            case R.id.tags: {
                String tableName = (String) v.getTag();
                Intent intent = new Intent(rootActivity, ActivityTag.class);
                intent.putExtra("tag", tableName);
                startActivity(intent);
                break;
            }
            case R.id.xczf: {
                if (!checkLocationPermission()) {
                    break;
                }
                String tableName = (String) v.getTag();
                Intent intent = new Intent(rootActivity, ActivityInspect.class);
                intent.putExtra("type", tableName);
                startActivity(intent);
                break;
            }
            // The tag is a ChatUser whose fields become the chat extras: uid, text as the name,
            // cid, and the online state.
            case R.id.user4chat: {
                ChatUser info = (ChatUser) v.getTag();
                Intent intent = new Intent(currentActivity, ActivityChat.class);
                intent.putExtra("uid", info.uid);
                intent.putExtra("name", info.text);
                intent.putExtra("cid", info.cid);
                intent.putExtra("online", info.online);
                startActivity(intent);
            }
            break;
            case R.id.community4chat: {
                SectionState sectionState = (SectionState) v.getTag();
                ImageView caret = (ImageView) v.findViewById(R.id.icon);
                // Toggles a community section in the chat list. Expanding a section marked visible
                // broadcasts a "send" command. For example, cid 3 gives "GUI:3\r\n".
                if (sectionState.expanded) {
                    caret.setImageResource(R.drawable.ic_caret_right_fill);
                    sectionState.expanded = false;
                    sectionState.container.setVisibility(View.GONE);
                } else {
                    caret.setImageResource(R.drawable.ic_caret_down_fill);
                    sectionState.expanded = true;
                    sectionState.container.setVisibility(View.VISIBLE);
                    if (sectionState.visible) {
                        Intent sendIntent = new Intent("send");
                        sendIntent.putExtra("cmd", "GUI:" + sectionState.cid + "\r\n");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
                    }
                }
            }
            break;
            case R.id.zdbg: {
                String tableName = (String) v.getTag();
                Intent intent = new Intent(rootActivity, ActivityTable.class);
                intent.putExtra("table", tableName);
                startActivity(intent);
                break;
            }
            // Dialog buttons bring their code in the tag. btn1 with code 3 opens the password
            // screen, and the top dialog is dismissed whatever the code.
            case R.id.btn1: {
                AppUtils.dismissTopDialog();
                int code = (int) v.getTag();
                if (code == 3) {
                    StringUtils.launch(this, ActivityPassword.class);
                }
                break;
            }
            // btn2 with code 1, the code that the exit prompt in onKeyDown passes, finishes the
            // activity. Any other code only dismisses the dialog.
            case R.id.btn2: {
                AppUtils.dismissTopDialog();
                int code = (int) v.getTag();
                if (code == 1) {
                    finish();
                }
                break;
            }
            // Any id without a case shows a prompt with the unrealized message, using this
            // activity as the listener.
            default: {
                AppUtils.showAlert(this, R.string.alert_title_prompt, R.string.unrealized, R.string.alert_btn_i_know, 0, this);
            }
        }
    }

    /**
     * Opens ActivityReport with "date" set to the day count (0, 1 or 7 from the total tiles) and
     * "type" set to the tile's tag.
     */
    public final void openReport(int days, int type) {
        Intent intent = new Intent(this, ActivityReport.class);
        intent.putExtra("date", days);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Shows the custom view only when showRightButton is true; with false the bar keeps whatever
     * custom view it already has. The title comes from serverConfig, and the subtitle joins
     * userFullName and currentCommunityName with "@", as in "name@community".
     */
    public final void setupActionBar(boolean showRightButton) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            // The plus icon is wired to onClick, where btnMainMenu opens the cached main popup.
            if (showRightButton) {
                actionBar.setCustomView(R.layout.action_bar_main_with_btn);
            }
            View actionBarView = actionBar.getCustomView();
            if (actionBarView != null) {
                TextView mainTitle = (TextView) actionBarView.findViewById(R.id.title);
                mainTitle.setText(AppUtils.serverConfig.title);
                TextView subTitle = (TextView) actionBarView.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitle);
                ImageView menuButton = (ImageView) actionBarView.findViewById(R.id.btnMainMenu);
                menuButton.setImageResource(R.drawable.ic_plus_circle);
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Builds the body by string concatenation, which gives {"token": "<id>", "type": "A"}.
     * MainResponseHandler 1 handles the reply.
     */
    public final void registerPushToken() {
        String requestData = StringUtils.concat("{\"token\": \"", AppUtils.pushRegistrationId, "\", \"type\": \"A\"}");
        new JsonRequestTask("/token.gsp", requestData, new MainResponseHandler(this, 1)).execute();
    }

    /**
     * Requests log totals for one period. Type 0 sends today's date, 1 sends the date one day
     * earlier, and 7 sends today's date plus "day7": true. Any other type sends an empty object.
     * MainStatsCallback receives the type with a last argument of 0.
     */
    public final void fetchTotals(int type) {
        try {
            JSONObject params = new JSONObject();
            switch (type) {
                case 0: {
                    params.put("date", AppUtils.formatDate(System.currentTimeMillis()));
                    break;
                }
                case 1: {
                    // Subtracts 86,400,000 ms, which is 24 × 3600 × 1000, so the date is the
                    // previous calendar day for the same clock time.
                    params.put("date", AppUtils.formatDate(System.currentTimeMillis() - 86400000));
                    break;
                }
                // The last case, so it needs no break. Errors while building the JSON are logged
                // and no request is sent.
                case 7: {
                    params.put("date", AppUtils.formatDate(System.currentTimeMillis()));
                    params.put("day7", true);
                }
            }
            new JsonRequestTask("log.gsp?a=total", params.toString(), new MainStatsCallback(this, type, 0)).execute();
        } catch (Exception e) {
            Log.e("Err", e.toString());
        }
    }

    /**
     * The path is built from level0, so "lease" requests lease.gsp?a=task. The code, a badge view
     * id, goes to MainStatsCallback with a last argument of 2.
     */
    public final void fetchTasks(int code, String level0) {
        new JsonRequestTask(level0.concat(".gsp?a=task"), "{}", new MainStatsCallback(this, code, 2)).execute();
    }

    /**
     * Posts {"t": code}, for example {"t":2}, to pending.gsp?a=home. The same code goes to
     * MainStatsCallback with a last argument of 1.
     */
    public final void fetchPending(int code) {
        try {
            JSONObject params = new JSONObject();
            params.put("t", code);
            new JsonRequestTask("pending.gsp?a=home", params.toString(), new MainStatsCallback(this, code, 1)).execute();
        } catch (Exception e) {
            Log.e(getLocalClassName(), e.toString());
        }
    }

    /**
     * Restyles every visible tab, shows only the panels tagged with tabName, then refreshes or
     * builds that tab's content.
     */
    public final void selectTab(String tabName) {
        int i, j;
        TextView tabView;
        // the home tab shows a badge while any of these counters is pending
        int badgeSum = badgeCounts[2] + badgeCounts[3] + badgeCounts[4];
        currentTab = tabName;
        for (i = 0; i < tabItems.length; i++) {
            if ((Boolean) tabItems[i].visible) {
                if (tabItems[i].key.equals(tabName)) {
                    // The selected tab gets the active background and bold purple text. While
                    // badgeSum is above 0, the home tab uses the badge version of its background
                    // whether or not it is selected. For example, counts 0, 2 and 1 give 3, so
                    // home shows the badge background.
                    if (tabItems[i].key.equals("home") && badgeSum > 0) {
                        ((TextView) tabItems[i].view).setBackgroundResource(R.drawable.bg_tab_a_bagde);
                    } else {
                        ((TextView) tabItems[i].view).setBackgroundResource(R.drawable.bg_tab_a);
                    }
                    tabView = (TextView) tabItems[i].view;
                    int color_main = getColor(R.color.purple_500);
                    tabView.setTextColor(color_main);
                    ((TextView) tabItems[i].view).getPaint().setFakeBoldText(true);
                } else {
                    // Tabs that are not selected lose their background, unless home has a badge,
                    // and get plain black text.
                    if (tabItems[i].key.equals("home") && badgeSum > 0) {
                        ((TextView) tabItems[i].view).setBackgroundResource(R.drawable.bg_tab_bagde);
                    } else {
                        ((TextView) tabItems[i].view).setBackgroundResource(0);
                    }
                    ((TextView) tabItems[i].view).setTextColor(getColor(R.color.black));
                    ((TextView) tabItems[i].view).getPaint().setFakeBoldText(false);
                }
            }
        }
        // Only children with a tag take part. A tagged panel is shown exactly when its tag equals
        // tabName, and untagged children keep their current visibility.
        for (j = 0; j < panelContainer.getChildCount(); j++) {
            View panel = panelContainer.getChildAt(j);
            if (panel.getTag() != null) {
                if (tabName.equals(panel.getTag())) {
                    panel.setVisibility(View.VISIBLE);
                } else {
                    panel.setVisibility(View.GONE);
                }
            }
        }
        // Tabs without a case here, such as rkgl or my, only switch panels.
        switch (tabName) {
            case "home":
                refreshBadges();
                break;
            case "tags":
                buildTagsMenu();
                break;
            case "xczf":
                buildInspectMenu();
                break;
            case "twda":
                buildArchiveMenu();
                break;
            case "zdbg":
                buildTablesMenu();
                break;
        }
    }

    /**
     * Uses two throttles. The badge batch runs once nextBadgeRefresh has passed and then waits
     * 300,000 ms. The totals run only on the home tab and then wait 3,600,000 ms. For example, a
     * batch at time 1,000,000 sets the next one to 1,300,000, so a call at 1,200,000 fetches
     * nothing.
     */
    public final void refreshBadges() {
        long nowMillis = System.currentTimeMillis();
        if (nextBadgeRefresh < nowMillis) {
            // Pending counts are fetched only for features enabled in serverConfig. Code 7 is
            // always fetched.
            if (AppUtils.serverConfig.appointmentEnabled) {
                fetchPending(2);
            }
            if (AppUtils.serverConfig.residentEnabled) {
                fetchPending(3);
            }
            if (AppUtils.serverConfig.reportEnabled) {
                fetchPending(4);
            }
            fetchPending(7);
            // Lease tasks are skipped when lease is in hiddenItems, the same condition that hides
            // the lease tiles in onCreate.
            if (!AppUtils.hiddenItems.contains("lease")) {
                fetchTasks(R.id.leaseBadge, "lease");
            }
            fetchTasks(R.id.scheduleBadge, "schedule");
            fetchTasks(R.id.inspectBadge, "inspect");
            // The next time is set as soon as the requests are queued, not when replies arrive, so
            // a failed batch also waits the full five minutes.
            nextBadgeRefresh =  300 * 1000 + nowMillis;
        }
        // Totals for code 0, 1 and 7 are fetched together and share one hourly timestamp.
        if (currentTab.equals("home")) {
            if (nextLogRefresh < nowMillis) {
                fetchTotals(0);
                fetchTotals(1);
                fetchTotals(7);
                nextLogRefresh = nowMillis + 3600 * 1000;
            }
        }
    }

    // each entry is enabled by its permission bits and the user's level
    public final void updateMenuVisibility() {
        // Most tiles need cTypeFilter below 2. family, personal, total, analyse and report also
        // accept exactly 100, so cTypeFilter 100 enables family but not unit. analyse and report
        // also need scopeLevel below 1. Disabling a tile leaves it visible.
        setViewEnabled(R.id.resident, AppUtils.hasPermission(1073872896L) && AppUtils.cTypeFilter < 2);
        setViewEnabled(R.id.family, AppUtils.hasPermission(1073807360L) && (AppUtils.cTypeFilter < 2 || AppUtils.cTypeFilter == 100));
        setViewEnabled(R.id.personal, AppUtils.hasPermission(1073807360L) && (AppUtils.cTypeFilter < 2 || AppUtils.cTypeFilter == 100));
        setViewEnabled(R.id.unit, AppUtils.hasPermission(1073807360L) && AppUtils.cTypeFilter < 2);
        setViewEnabled(R.id.unit2, AppUtils.hasPermission(1073807360L) && AppUtils.cTypeFilter < 2);
        setViewEnabled(R.id.change, AppUtils.hasPermission(1073872896L) && AppUtils.cTypeFilter < 2);
        setViewEnabled(R.id.inout, AppUtils.hasPermission(1073807360L) && AppUtils.cTypeFilter < 2);
        setViewEnabled(R.id.total, AppUtils.hasPermission(1073807360L) && (AppUtils.cTypeFilter < 2 || AppUtils.cTypeFilter == 100));
        setViewEnabled(R.id.analyse, AppUtils.hasPermission(1073807360L) && (AppUtils.cTypeFilter < 2 || AppUtils.cTypeFilter == 100) && AppUtils.scopeLevel < 1);
        setViewEnabled(R.id.report, AppUtils.hasPermission(1073807360L) && (AppUtils.cTypeFilter < 2 || AppUtils.cTypeFilter == 100) && AppUtils.scopeLevel < 1);
        setViewEnabled(R.id.house, AppUtils.hasPermission(1073745920L) && AppUtils.cTypeFilter < 2);
        setViewEnabled(R.id.shop, AppUtils.hasPermission(1073758208L) && AppUtils.cTypeFilter < 2);
        setViewEnabled(R.id.lease, AppUtils.hasPermission(1073750016L) && AppUtils.cTypeFilter < 2);
        setViewEnabled(R.id.leaseTeam, AppUtils.hasPermission(1073750016L) && AppUtils.cTypeFilter < 2);
        setViewEnabled(R.id.car, AppUtils.hasPermission(1073872896L));
        setViewEnabled(R.id.building, AppUtils.hasPermission(1082130432L) && AppUtils.cTypeFilter < 2);
        // eReport and eAppointment are always enabled; whether they show at all is decided in
        // onCreate.
        setViewEnabled(R.id.eReport, true);
        setViewEnabled(R.id.eAppointment, true);
        // usersMonitor and users share the same permission constant.
        setViewEnabled(R.id.usersMonitor, AppUtils.hasPermission(3221225472L));
        setViewEnabled(R.id.shutdown, AppUtils.hasPermission(134217728L));
        // The community menu is enabled only when communityIds has at least one entry.
        setViewEnabled(R.id.community, !AppUtils.communityIds.isEmpty());
        setViewEnabled(R.id.users, AppUtils.hasPermission(3221225472L));
        setViewEnabled(R.id.backup, AppUtils.hasPermission(268435456L));
    }

    /**
     * Ids that are missing from the inflated layout are skipped.
     */
    public final void setViewEnabled(int viewId, boolean enabled) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * With hideParent the tile's parent is hidden instead of the tile, which removes the whole
     * container. A missing id is ignored.
     */
    public final void hideView(int viewId, boolean hideParent) {
        View view = findViewById(viewId);
        if (view != null) {
            if (hideParent) {
                view = (View) view.getParent();
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Copies server titles onto the tabs with keys zdbg, twda, tags and xczf, which map to indexes
     * 2 to 5. glzs and zzjs map to 0 and 1, and unknown keys map to -1; none of these are copied.
     * A JSON error stops the loop, and home is selected again only when a menu exists.
     */
    public final void applyMenuTitles() {
        HashMap menuData = AppUtils.menus;
        if (menuData.containsKey("menu")) {
            JSONArray menu = (JSONArray) menuData.get("menu");
            int itemCount = menu.length();
            for (int i = 0; i < itemCount; i++) {
                try {
                    JSONObject menuItem = menu.getJSONObject(i);
                    String key = menuItem.getString("key");
                    int menuIndex;
                    switch (key) {
                        case "glzs":
                            menuIndex = 0;
                            break;
                        case "zzjs":
                            menuIndex = 1;
                            break;
                        case "zdbg":
                            menuIndex = 2;
                            break;
                        case "twda":
                            menuIndex = 3;
                            break;
                        case "tags":
                            menuIndex = 4;
                            break;
                        case "xczf":
                            menuIndex = 5;
                            break;
                        default: {
                            menuIndex = -1;
                            break;
                        }
                    }
                    // only these tabs take their title from the server menu
                    if (menuIndex == 2 || menuIndex == 3 || menuIndex == 4 || menuIndex == 5) {
                        String title = menuItem.getString("title");
                        for (int j = 0; j < tabItems.length; j++) {
                            if (tabItems[j].key.equals(key)) {
                                tabItems[j].title = title;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
            selectTab("home");
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it shows the explanation,
     * requests the permission with code 5 and returns false, so the caller drops the click.
     */
    public final boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // locationGranted stays false when startLocation returns false, so the next check
            // tries to start location again.
            if (!locationGranted)
                locationGranted = AppUtils.startLocation(this);
            return true;
        } else {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            AppUtils.explainPermissions(currentActivity, permissions);
            // onRequestPermissionsResult matches request code 5 to start location once the
            // permission is granted. It does not repeat the click that asked for it.
            ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
            return false;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.dismissTopDialog();
        // Code 4 launches the scanner through scanLauncher, and only when every requested
        // permission was granted.
        if (requestCode == 4) {
            if (PermissionUtil.allGranted(currentActivity, permissions, grantResults)) {


                Intent rawIntent = new Intent(this, ScanKitActivity.class);

                scanLauncher.launch(rawIntent);
            }
        } else if (requestCode == 5) {
            // Passes currentActivity to startLocation and stores the result, so
            // checkLocationPermission skips the restart once this succeeds.
            if (PermissionUtil.allGranted(currentActivity, permissions, grantResults)) {
                locationGranted = AppUtils.startLocation(currentActivity);
            }
        }
    }
}
