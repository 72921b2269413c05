/*
 * Shows one archive record whose JSON is taken from AppUtils.settingsJson when the screen opens.
 * It fills the name, operator and time labels and renders the record's HTML content in a WebView,
 * wrapped in a fixed style sheet. loadDetail reads the record into the title and images fields.
 * onClick later turns those fields into the list handed to ActivityPhotos, together with archiveId
 * and hasPower from the launching intent. onCreate does all setup only when a session user is set,
 * and it registers the receiver for "image" broadcasts, which onDestroy unregisters.
 */
package com.dradevex.cims;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import app.ui.ActionReceiver;
import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.KeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityArchive extends BaseActivity implements View.OnClickListener{
    /**
     * Taken from the "id" extra in onCreate, 0 if absent; it is also sent as aid in every image
     * URL and as the "id" extra to the photo screen.
     */
    public int                        archiveId = 0;
    /**
     * Read from the "power" extra, false if absent, and passed on unchanged as the "power" extra
     * when the photo screen opens.
     */
    public boolean                    hasPower  = false;
    public String                     title;
    /**
     * Stays null unless the record has an "images" key; both the fab visibility check and the
     * photo list read it.
     */
    public JSONArray                  images;
    public JSONObject                 detail;
    /**
     * Built with code 2 and this activity; it is registered for the "image" action in onCreate and
     * unregistered in onDestroy.
     */
    public final ActionReceiver receiver  = new ActionReceiver( 2, this);

    /**
     * Needs detail to be non-null. A missing title, oper, timer or content key throws
     * JSONException and stops the method part way, after the fab has been wired and images set but
     * before the later views are filled, leaving title null if title itself is missing.
     */
    public final void loadDetail() throws JSONException{
        TextView tvName = findViewById(R.id.name);
        TextView tvOper = findViewById(R.id.oper);
        TextView tvTimer = findViewById(R.id.timer);
        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        // Only replaces images when the key exists, so a record without it leaves the field as it
        // was (null on first load) and the fab hidden.
        if( detail.has("images") ) images = detail.getJSONArray("images");
        fab.setVisibility((images != null && images.length() > 0) ? View.VISIBLE : View.GONE);
        title = detail.getString("title");
        tvName.setText(title);
        tvOper.setText(detail.getString("oper"));
        // timer is multiplied by 1000 in long arithmetic before formatting, so a stored 1700
        // becomes 1700000 without any int overflow.
        tvTimer.setText(AppUtils.formatDateTime(detail.getLong("timer") * 1000));
        String content = detail.getString("content");
        Log.d("内容", content);
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);

        webSettings.setDomStorageEnabled(true);//开启ls缓存
        webSettings.setBlockNetworkImage(false);//取消禁止訪問網絡圖片
        webSettings.setAllowFileAccess(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        content = "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "  <head>\n" +
                "    <meta charset=\"UTF-8\" />\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />\n" +
                "  </head>\n" +
                "<style>.w-e-text {\n" +
                "  padding: 0 10px;\n" +
                "  overflow-y: auto;\n" +
                "}\n" +
                ".w-e-text p,\n" +
                ".w-e-text h1,\n" +
                ".w-e-text h2,\n" +
                ".w-e-text h3,\n" +
                ".w-e-text h4,\n" +
                ".w-e-text h5,\n" +
                ".w-e-text table,\n" +
                ".w-e-text pre {\n" +
                "  margin: 10px 0;\n" +
                "  line-height: 1.5;\n" +
                "}\n" +
                ".w-e-text ul,\n" +
                ".w-e-text ol {\n" +
                "  margin: 10px 0 10px 20px;\n" +
                "}\n" +
                ".w-e-text blockquote {\n" +
                "  display: block;\n" +
                "  border-left: 8px solid #d0e5f2;\n" +
                "  padding: 5px 10px;\n" +
                "  margin: 10px 0;\n" +
                "  line-height: 1.4;\n" +
                "  font-size: 100%;\n" +
                "  background-color: #f1f1f1;\n" +
                "}\n" +
                ".w-e-text code {\n" +
                "  display: inline-block;\n" +
                "  background-color: #f1f1f1;\n" +
                "  border-radius: 3px;\n" +
                "  padding: 3px 5px;\n" +
                "  margin: 0 3px;\n" +
                "}\n" +
                ".w-e-text pre code {\n" +
                "  display: block;\n" +
                "}\n" +
                ".w-e-text table {\n" +
                "  border-top: 1px solid #ccc;\n" +
                "  border-left: 1px solid #ccc;\n" +
                "}\n" +
                ".w-e-text table td,\n" +
                ".w-e-text table th {\n" +
                "  border-bottom: 1px solid #ccc;\n" +
                "  border-right: 1px solid #ccc;\n" +
                "  padding: 3px 5px;\n" +
                "  min-height: 30px;\n" +
                "  height: 30px;\n" +
                "}\n" +
                ".w-e-text table th {\n" +
                "  border-bottom: 2px solid #ccc;\n" +
                "  text-align: center;\n" +
                "  background-color: #f1f1f1;\n" +
                "}\n" +
                ".w-e-text:focus {\n" +
                "  outline: none;\n" +
                "}\n" +
                ".w-e-text img {\n" +
                "  cursor: pointer;\n" +
                "}\n" +
                ".w-e-text img:hover {\n" +
                "  box-shadow: 0 0 5px #333;\n" +
                "}\n" +
                ".w-e-text .w-e-todo {\n" +
                "  margin: 0 0 0 20px;\n" +
                "}\n" +
                ".w-e-text .w-e-todo li {\n" +
                "  list-style: none;\n" +
                "  font-size: 1em;\n" +
                "}\n" +
                ".w-e-text .w-e-todo li span:nth-child(1) {\n" +
                "  position: relative;\n" +
                "  left: -18px;\n" +
                "}\n" +
                ".w-e-text .w-e-todo li span:nth-child(1) input {\n" +
                "  position: absolute;\n" +
                "  margin-right: 3px;\n" +
                "}\n" +
                ".w-e-text .w-e-todo li span:nth-child(1) input[type=checkbox] {\n" +
                "  top: 50%;\n" +
                "  margin-top: -6px;\n" +
                "}\n" +
                ".w-e-tooltip {\n" +
                "  position: absolute;\n" +
                "  display: flex;\n" +
                "  color: #f1f1f1;\n" +
                "  background-color: rgba(0, 0, 0, 0.75);\n" +
                "  box-shadow: 0 2px 8px 0 rgba(0, 0, 0, 0.15);\n" +
                "  border-radius: 4px;\n" +
                "  padding: 4px 5px 6px;\n" +
                "  justify-content: center;\n" +
                "  align-items: center;\n" +
                "}\n" +
                ".w-e-tooltip-up::after {\n" +
                "  content: \"\";\n" +
                "  position: absolute;\n" +
                "  top: 100%;\n" +
                "  left: 50%;\n" +
                "  margin-left: -5px;\n" +
                "  border: 5px solid rgba(0, 0, 0, 0);\n" +
                "  border-top-color: rgba(0, 0, 0, 0.73);\n" +
                "}\n" +
                ".w-e-tooltip-down::after {\n" +
                "  content: \"\";\n" +
                "  position: absolute;\n" +
                "  bottom: 100%;\n" +
                "  left: 50%;\n" +
                "  margin-left: -5px;\n" +
                "  border: 5px solid rgba(0, 0, 0, 0);\n" +
                "  border-bottom-color: rgba(0, 0, 0, 0.73);\n" +
                "}\n" +
                ".w-e-tooltip-item-wrapper {\n" +
                "  cursor: pointer;\n" +
                "  font-size: 14px;\n" +
                "  margin: 0 5px;\n" +
                "}\n" +
                ".w-e-tooltip-item-wrapper:hover {\n" +
                "  color: #ccc;\n" +
                "  text-decoration: underline;\n" +
                "}</style>" +
                "  <body class=\"w-e-text\" style=\"padding: 10px; margin: 0px;\" oncontextmenu=\"return false;\">\n" +
                content +
                "  </body>\n" +
                "</html>\n";
        // Loading with AppUtils.baseUrl as the base lets relative image and link paths in the
        // content resolve against that address; the empty last argument is the history URL.
        webView.loadDataWithBaseURL(AppUtils.baseUrl, content, "text/html", "utf-8", "");
    }

    @Override
    public void onClick(View view){
        int vid = view.getId();
        // Repeated taps on the same view id are dropped here before any action runs.
        if( AppUtils.isDuplicateClick(vid) ){
            return;
        }
        switch( vid ){
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.fab:
                // Builds one KeyValue per image, with the image title as key and a server image
                // URL as value, and opens ActivityPhotos with the list.
                Intent intent = new Intent(rootActivity, ActivityPhotos.class);
                ArrayList<KeyValue> alImages = new ArrayList<>();
                if( images != null ){
                    int len = images.length();
                    for( int i=0; i<len; i++ ){
                        // A bad entry is logged and skipped, so the remaining images still reach
                        // the photo screen, each one moved up by one position for every entry
                        // skipped before it.
                        try{
                            JSONObject img = images.getJSONObject(i);
                            KeyValue kv = new KeyValue();
                            int iid = img.getInt("id");
                            int iTimer = img.getInt("timer");
                            kv.key = img.getString("title");
                            // Locale.CHINA fixes number formatting regardless of the device
                            // locale. With id 5, archiveId 9 and timer 100, the query after the
                            // base path reads id=5&aid=9&ts=100.
                            kv.value = String.format(Locale.CHINA, "%s/cims/image.gsp?id=%d&aid=%d&ts=%d",
                                    AppUtils.baseUrl, iid, archiveId, iTimer);
                            alImages.add(kv);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
                // An empty list is still sent when images is null or every entry failed.
                intent.putExtra("images", alImages);
                intent.putExtra("title", title);
                intent.putExtra("id", archiveId);
                intent.putExtra("power", hasPower);
                startActivity(intent);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without a logged-in session nothing is set up: no layout is set, no extras are read and
        // no receiver is registered.
        if( AppUtils.sessionUserId > 0){
            setContentView(R.layout.activity_archive);
            CommonUtils.getInstance().addOverlay(this);
            Intent it = getIntent();
            archiveId = it.getIntExtra("id", 0);
            hasPower = it.getBooleanExtra("power", false);
            // The "type" extra becomes the header title text below.
            String at = it.getStringExtra("type");
            ActionBar actionBar = getSupportActionBar();
            if( actionBar != null ){
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
            TextView tie = findViewById(R.id.title);
            tie.setText(at);
            tie = findViewById(R.id.subTitle);
            // The subtitle joins the user's full name and the current community name with "@".
            StringUtils.setJoinedText(AppUtils.userFullName, "@",
                    AppUtils.currentCommunityName, tie);
            View iv = findViewById(R.id.btnBack);
            iv.setOnClickListener(this);
            iv = findViewById(R.id.btnMainMenu);
            // INVISIBLE rather than GONE keeps the menu button's space in the header layout.
            iv.setVisibility(View.INVISIBLE);
            // The record is not carried in the intent, so it must already be in
            // AppUtils.settingsJson before this activity starts; detail refers to that same shared
            // object.
            detail = AppUtils.settingsJson;
            try{
                loadDetail();
            }catch(JSONException e){
                // A malformed record is only logged, so the screen stays open and partly filled.
                Log.e("Err", e.toString());
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("image");
            // The receiver is registered with the local broadcast manager for the "image" action
            // only.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        // Removes the receiver registered in onCreate so it does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
