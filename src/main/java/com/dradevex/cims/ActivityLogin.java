/*
 * Runs the login screen. onCreate resets session state, restores the encrypted server history,
 * account, password and login type from the "cims" preferences, applies the newest saved server
 * and registers a local-broadcast receiver for setup data actions. A chosen server goes through
 * applyServerUrl to connectServer, which sets AppUtils.baseUrl and requests setup.gsp. The login
 * button validates the input, may ask to confirm plain http, then doLogin saves history and
 * credentials and starts LoginTask. proceedToMain posts message 1 to the handler after one second
 * while AppUtils.pendingCount is nonzero, then opens ActivityMain, or on relogin broadcasts and
 * closes.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.ActionBar;
import app.ui.ActionReceiver;
import app.ui.ItemActionListener;

import app.ui2.DismissListener;

import java.util.ArrayList;

import app.ui2.ListItemClickListener;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CheckedChangeHandler;
import app.ui2.DialogController;
import app.ui2.JsonRequestTask;
import app.ui2.LoginHandlerCallback;
import app.ui2.LoginTask;
import app.ui2.MultiListAdapter;
import app.ui2.TabItem;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.MultiCallback;

import androidx.core.content.ContextCompat;
import util.Helpers;

public class ActivityLogin extends BaseActivity implements View.OnClickListener {
    public ApplicationEx app;
    public ImageView iconView;//服务器http/https指示
    public EditTextEx serverEdit;
    public ImageView serverArrow;//服务器记录菜单
    public EditTextEx accountEdit;
    public EditPassword passwordEdit;
    public Button loginButton;
    public RadioGroup typeGroup;
    public RadioButton type0Button;
    public RadioButton type1Button;
    public CheckBox rememberCheck;
    public PopupWindow serverPopup;
    public ListView serverList;
    public MultiListAdapter serverAdapter;
    /**
     * Position of the server entry whose delete button was tapped.
     */
    public int clickedIndex;
    /**
     * Read from the "relogin" intent extra; it locks the server, account and type inputs, keeps
     * cached data, skips JPush setup in onCreate, changes how proceedToMain exits and stops the
     * back key from closing the screen.
     */
    public boolean relogin = false;
    /**
     * Set by applyServerUrl from the URL prefix; connectServer uses it for bare hosts and
     * saveServerHistory to rebuild the stored URL.
     */
    public String scheme = "http";
    /**
     * A tap on the server row while this is true dismisses the popup instead of showing it.
     */
    public boolean serverPopupShown = false;
    /**
     * Decrypted server history; entry 0 is applied when the screen starts.
     */
    public final ArrayList<String> savedServers = new ArrayList<>();
    /**
     * Last stored credentials; doLogin rewrites preferences only when the typed values differ from
     * these.
     */
    public String savedAccount = "";
    public String savedPassword = "";
    public int loginType = 0;
    /**
     * Registered in onCreate for the setup data actions and unregistered in onDestroy.
     */
    public final ActionReceiver receiverId = new ActionReceiver(8, this);
    public final Handler handler = new Handler(new LoginHandlerCallback(this));
    /**
     * One-shot guard, so proceedToMain navigates at most once.
     */
    public boolean canNavigate = true;
    public static final int DEFAULT_CODE = 0;


    public final void proceedToMain() {
        // For example, with pendingCount at 2 this retries after 1000 ms instead of navigating.
        if (AppUtils.pendingCount != 0) {
            handler.sendEmptyMessageDelayed(1, 1000);
            return;
        }
        if (!canNavigate) return;
        canNavigate = false;
        if (relogin) {
            LocalBroadcastManager.getInstance(rootActivity).sendBroadcast(new Intent("login"));
        }
        // 全局前缀-----------
        AppUtils.prefixKey = accountEdit.getText().toString().trim();

        if (relogin) {
            // The "token" broadcast goes out only when a push registration id exists.
            if (AppUtils.pushRegistrationId != null) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("token"));
            }
            finish();
        } else {
            startActivity(new Intent(this, ActivityMain.class));
            finish();
            AppUtils.hiddenItems.clear();
        }
    }

    public final void applyServerUrl(String url) {
        if (url.startsWith("http://")) {
            iconView.setImageResource(R.drawable.ic_shield_exclamation);
            iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(rootActivity, R.color.btn_red_normal)));
            scheme = "http";
            connectServer(url.substring(7));
        } else if (url.startsWith("https://")) {
            iconView.setImageResource(R.drawable.ic_shield_check);
            iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(rootActivity, R.color.btn_green_normal)));
            scheme = "https";
            connectServer(url.substring(8));
        } else {
            iconView.setImageResource(R.drawable.ic_shield_exclamation);
            iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(rootActivity, R.color.btn_red_normal)));
            scheme = "http";
            connectServer(url);
        }
    }

    /**
     * The custom layout is set only when showCustomer is true; otherwise the existing title views
     * are reused. The subtitle shows a fixed placeholder while versionName is empty, or "v" plus
     * the version.
     */
    public final void updateTitle(boolean showCustomer) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            if (showCustomer) actionBar.setCustomView(R.layout.action_bar_main);
            TextView textView = findViewById(R.id.title);
            textView.setText(AppUtils.serverConfig.appName);
            textView = findViewById(R.id.subTitle);
            if (AppUtils.serverConfig.versionName.isEmpty())
                textView.setText("未连接服务器");
            else
                textView.setText("v" + AppUtils.serverConfig.versionName);
        }
    }

    public final void doLogin() {
        final String server = serverEdit.getText().toString().trim();
        final String name = accountEdit.getText().toString().trim();
        final String pass = passwordEdit.getText().toString().trim();
        // Any slash after the first character, as in "host:7788/app", is rejected before anything
        // is saved.
        if (server.indexOf("/") > 0) {
            AppUtils.showTextAlert(this, "错误", "服务器地址格式错误，正确格式为：\n域名(或IP):端口号，如：\nserver.example:7788", R.string.btn_ok, 0, this);
            return;
        }
        saveServerHistory(server);
        // With "remember" checked, the encrypted pair and the login type are stored only when the
        // name or password changed.
        if (rememberCheck.isChecked()) {
            if (!name.equals(savedAccount) || !pass.equals(savedPassword)) {
                TabItem item = new TabItem();
                final String userEnc = item.encrypt(name);
                final String passEnc = item.encrypt(pass);
                Helpers.putString(app.preferences, "account", userEnc);
                Helpers.putString(app.preferences, "passwd", passEnc);
                app.preferences.edit().putInt("type", loginType).apply();
            }
        } else {
            // With "remember" unchecked, the stored account and password are blanked, and so is
            // the pair they are compared with above.
            Helpers.putString(app.preferences, "account", "");
            Helpers.putString(app.preferences, "passwd", "");
            savedAccount = savedPassword = "";
        }
        // The button stays disabled and shows its logging-in text so a second tap cannot start
        // another LoginTask.
        final String[] mCredentials = {name, pass};
        new LoginTask(this).execute(mCredentials);
        AppUtils.showProgress(rootActivity);
        loginButton.setText(R.string.logining);
        loginButton.setEnabled(false);
    }

    public final void connectServer(String host) {
        String text = host.toLowerCase();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            AppUtils.baseUrl = text;
        } else {
            AppUtils.baseUrl = scheme + "://" + text;
        }
        serverEdit.setText(text);
        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppUtils.versionCode = packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // If the package lookup fails, AppUtils.versionCode keeps its earlier value for the
            // request.
            Log.e("Err", e.toString());
        }
        AppUtils.showProgress(this);
        new JsonRequestTask("setup.gsp", "a=load&k=a&b=" + AppUtils.versionCode, new MultiCallback(28, this), false).execute();
    }

    /**
     * Writes history only after the address was edited: the current URL goes first, then the older
     * entries without it, so [a, b] with b chosen becomes [b, a]; an empty server adds nothing
     * new. The list is stored encrypted.
     */
    public final void saveServerHistory(final String server) {
        if (serverEdit.edited) {
            JSONArray serverArray = new JSONArray();
            String url = "";
            if (!server.isEmpty()) {
                url = scheme + "://" + server;
                serverArray.put(url);
            }
            for (int i = 0; i < savedServers.size(); ++i) {
                if (!savedServers.get(i).equals(url)) serverArray.put(savedServers.get(i));
            }
            final String json = serverArray.toString();
            final String base64 = new TabItem().encrypt(json);
            Helpers.putString(app.preferences, "server", base64);
            serverEdit.edited = false;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) return;
        if (id == R.id.btnDelete) {
            // The delete button's tag is the list position; the dialog reports back through
            // ItemActionListener with code 4.
            int position = ((int) v.getTag());
            clickedIndex = position;
            new DialogController(currentActivity, savedServers.get(position), new ItemActionListener(position, 4, this));
        } else if (id == R.id.link) {
            Intent intent = new Intent();
            // The link view's tag holds the URL string opened with ACTION_VIEW.
            intent.setData(Uri.parse((String) v.getTag()));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (id == R.id.lineServer || id == R.id.btnMoreServer || id == R.id.editServer) {
            if (serverPopupShown) {
                serverPopup.dismiss();
            } else {
                serverPopupShown = true;
                serverArrow.setImageResource(R.drawable.icon_arrow_drop_up_24);
                // The popup is built once, sized to the server row's width, and DismissListener
                // code 1 handles its closing.
                if (serverPopup == null) {
                    serverAdapter = new MultiListAdapter(this, this);
                    serverList = new ListView(this);
                    serverList.setAdapter(serverAdapter);
                    serverList.setOnItemClickListener(new ListItemClickListener(2, this));
                    serverPopup = new PopupWindow(serverList, findViewById(R.id.lineServer).getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    serverPopup.setOutsideTouchable(true);
                    serverPopup.setBackgroundDrawable(getDrawable(R.drawable.bg_pop));
                    serverPopup.setElevation(AppUtils.dpToPx(this, 10));
                    serverPopup.setAnimationStyle(R.style.popup_menu_bottom);
                    serverPopup.setOnDismissListener(new DismissListener(1, this));
                }
                setWindowAlpha(0.9f);
                serverPopup.showAsDropDown(findViewById(R.id.lineServer), 0, AppUtils.dpToPx(this, 3));
            }
        } else if (id == R.id.btnLogin) {
            // Server, then account, must be filled; the password is not checked here.
            if (serverEdit.length() == 0) {
                AppUtils.shakeWithMessage(rootActivity, serverEdit, getResources().getString(R.string.please, serverEdit.getHint()));
                return;
            }
            if (accountEdit.length() == 0) {
                AppUtils.shakeWithMessage(rootActivity, accountEdit, getResources().getString(R.string.please, accountEdit.getHint()));
                return;
            }
            // Addresses containing "192.168" skip the plain-http confirmation; confirming it
            // returns through btn2 with tag 2, which calls doLogin.
            if (!serverEdit.getText().toString().contains("192.168") && !scheme.equals("https")) {
                AppUtils.showDualButtonMixed(this, R.string.confirm_title, "您确定要使用未经加密的http(不安全)连接吗？", R.string.btn_cancel, R.string.btn_ok, 2, this);
                return;
            }
            doLogin();
        } else if (id == R.id.btnRegister) {
            AppUtils.showSimpleAlert(this, R.string.titleAboutRegister, R.string.msgAccountRegister, R.string.alert_btn_i_know, 0, this);
        } else if (id == R.id.btnPassword) {
            AppUtils.showSimpleAlert(this, R.string.titleAboutPassword, R.string.msgAccountPassword, R.string.alert_btn_i_know, 0, this);
        } else if (id == R.id.btnDestroy) {
            AppUtils.showSimpleAlert(this, R.string.titleAboutDestroy, R.string.msgAccountDestroy, R.string.alert_btn_i_know, 0, this);
        } else if (id == R.id.btn1) {
            AppUtils.dismissTopDialog();
            // Tag 4 is the privacy-policy dialog, so declining it closes the screen.
            if ((int) v.getTag() == 4) finish();
        } else if (id == R.id.btn2) {
            AppUtils.dismissTopDialog();
            switch ((int) v.getTag()) {
                case 2:
                    doLogin();
                    break;
                case 4:
                    // Agreeing stores private_policy 1, so later starts skip the dialog and set up
                    // JPush directly.
                    app.preferences.edit().putInt("private_policy", 1).apply();
                    JPushInterface.setDebugMode(true);
                    JPushInterface.stopCrashHandler(this);
                    JPushInterface.init(this);
                    AppUtils.pushRegistrationId = JPushInterface.getRegistrationID(this);
                    Log.d("令牌2", AppUtils.pushRegistrationId);
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationEx) getApplication();
        Intent intent = getIntent();
        relogin = intent.getBooleanExtra("relogin", false);
        app.preferences = getSharedPreferences("cims", MODE_PRIVATE);
        DisplayMetrics metrics = new DisplayMetrics();
        PackageManager pm = getPackageManager();
        // Milliseconds modulo 100000000, so runKey lies between 0 and 99999999.
        AppUtils.runKey = (int) (System.currentTimeMillis() % 100000000);
        String appName = getResources().getString(R.string.app_name);
        AppUtils.serverConfig.appName = appName;
        AppUtils.sessionUserId = 0;
        // A first login clears every cached list and map; a relogin keeps them.
        if (!relogin) {//首次登录
            AppUtils.dataCache.clear();
            AppUtils.communityUsers = null;
            AppUtils.meshers = null;
            AppUtils.optionListMap.clear();
            AppUtils.groupedOptions.clear();
            AppUtils.keywordMap.clear();
            AppUtils.communitySections.clear();
            AppUtils.sectionById.clear();
            AppUtils.chatUsers.clear();
        }
        setTheme(R.style.Theme_Cims);
        setContentView(R.layout.activity_login);
        setFullScreenUi(true, true);
        updateTitle(true);
        iconView = findViewById(R.id.icon);
        serverArrow = findViewById(R.id.btnMoreServer);
        serverEdit = findViewById(R.id.editServer);
        // The server field is not typed into; it opens the history popup when tapped.
        AppUtils.disableEditing(serverEdit);

        accountEdit = findViewById(R.id.editAccount);
        passwordEdit = findViewById(R.id.editPasswd);
        passwordEdit.toggleId = R.id.btnVP;
        passwordEdit.eyeIcon = findViewById(R.id.btnVP);
        passwordEdit.eyeIcon.setOnClickListener(passwordEdit);
        typeGroup = findViewById(R.id.type);
        type0Button = findViewById(R.id.type0);
        type1Button = findViewById(R.id.type1);
        if (relogin) {
            serverEdit.setEnabled(false);
            accountEdit.setEnabled(false);
            type0Button.setEnabled(false);
            type1Button.setEnabled(false);
            serverArrow.setVisibility(View.GONE);
        }
        typeGroup.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
        rememberCheck = findViewById(R.id.btnRemember);
        rememberCheck.setChecked(true);
        findViewById(R.id.lineServer).setOnClickListener(this);
        serverEdit.setOnClickListener(this);
        serverArrow.setOnClickListener(this);
        serverArrow.setFocusable(false);
        loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        // 服务器地址
        final String serverEnc = app.preferences.getString("server", "");
        TabItem tab = new TabItem();
        final String servers = tab.decrypt(serverEnc);
        if (!servers.isEmpty()) {
            try {
                JSONArray serverArray = new JSONArray(servers);
                for (int i = 0; i < serverArray.length(); ++i) {
                    // Applying entry 0 already calls connectServer, so startup sends a setup
                    // request whenever history exists.
                    if (i == 0) applyServerUrl(serverArray.getString(0));
                    savedServers.add(serverArray.getString(i));
                }
            } catch (final JSONException e) {
                Log.e("Err", e.toString());
            }
        }
        // Cleared after restoring, so saveServerHistory rewrites history only if the address
        // changes later.
        serverEdit.edited = false;//不能记录服务器地址
        // 帐号
        final String accountEnc = app.preferences.getString("account", "");
        // The password and login type are read only when an account is stored.
        if (!accountEnc.isEmpty()) {
            savedAccount = tab.decrypt(accountEnc);
            accountEdit.setText(savedAccount);
            // 密码
            final String passwordEnc = app.preferences.getString("passwd", "");
            if (!passwordEnc.isEmpty()) {
                savedPassword = tab.decrypt(passwordEnc);
                passwordEdit.setText(savedPassword);
            }
            // 类型
            loginType = app.preferences.getInt("type", 0);
        }
        // Any stored type other than 1 selects the first radio button.
        if (loginType != 1) type0Button.setChecked(true);
        else type1Button.setChecked(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("community");
        intentFilter.addAction("setup");
        intentFilter.addAction("relation");
        intentFilter.addAction("menu");
        intentFilter.addAction("group");
        intentFilter.addAction("building");
        intentFilter.addAction("marital");
        intentFilter.addAction("nation");
        intentFilter.addAction("type");
        intentFilter.addAction("edu");
        intentFilter.addAction("tags");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverId, intentFilter);
        View view = findViewById(R.id.inputPanel);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.login_in);
        view.startAnimation(animation);
        view = findViewById(R.id.logo);
        animation = AnimationUtils.loadAnimation(this, R.anim.logo_in);
        view.startAnimation(animation);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.btnPassword).setOnClickListener(this);
        findViewById(R.id.btnDestroy).setOnClickListener(this);

        // Until private_policy reaches 1 the policy dialog (tag 4) is shown and JPush setup waits
        // for agreement; otherwise JPush is set up on a first login only.
        if (app.preferences.getInt("private_policy", 0) < 1) {
            WebView webView = AppUtils.showIconTextDialog(this, R.layout.dialog_private_policy, R.drawable.ic_cims, "请阅读并同意《隐私政策协议》", 4, this).findViewById(R.id.webView);
            webView.loadUrl("https://www.vendor.example/private_policy/app.html");
        } else if (!relogin) {
            JPushInterface.setDebugMode(true);
            JPushInterface.stopCrashHandler(this);
            JPushInterface.init(this);
            AppUtils.pushRegistrationId = JPushInterface.getRegistrationID(this);
            Log.d("令牌2", AppUtils.pushRegistrationId);
        }
    }//onCreate

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverId);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen only on a first login; during relogin it is consumed, so
        // the user stays here until the new login finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!relogin) finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
