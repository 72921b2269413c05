/*
 * Lets a user run population analyses for a date and view the results as charts drawn by a
 * JavaScript page inside a WebView. onCreate wires and disables the controls, loads the chart page
 * from assets and requests the saved history. Each request gets an AnalyseResultHandler tagged
 * with its request kind. updateCharts stores the latest result in currentData and passes it to the
 * page, and the checkboxes send stack and pie switches to the same page. The save action reads
 * currentData and posts it back to the server.
 */
package com.dradevex.cims;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.ui2.AnalyseAdapter;
import app.ui2.AnalyseInputWatcher;
import app.ui2.AnalyseResultHandler;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;
import app.ui2.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.MultiCallback;

public class ActivityAnalyse extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public DateEditTextEx dateInput;
    public DrawerLayout drawer;
    public CheckBoxEx stackCheck;
    public CheckBoxEx pieCheck;
    public SpinnerEx typeSpinner;
    public Button analyseButton;
    public Button saveButton;
    public AnalyseAdapter historyAdapter;
    public RecyclerView historyList;
    public WebView webView;

    public String selectedType;
    public boolean stackEnabled = true;
    public boolean pieEnabled = false;

    /**
     * These are the labels shown in the type spinner. DEFAULT_TYPE_INDEX picks the first
     * selection, so it must stay within this array's bounds.
     */
    public final String[] typeNames = new String[] {
        "按年龄分析",
        "按民族分析",
        "教育程度分析",
        "人口类型分析"
    };
    public static final int DEFAULT_TYPE_INDEX = 0;

    public final ArrayList historyItems = new ArrayList();
    /**
     * Null until the first result arrives. updateCharts uses the null case to enable the controls
     * once, and the save handler reads its date and data from this object.
     */
    public JSONObject currentData;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_analyse);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View v = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar);
            if (v != null) {
                TextView textView = v.findViewById(R.id.title);
                textView.setText(R.string.titleAnalyse);
                textView = actionBar.getCustomView().findViewById(R.id.subTitle);
                textView.setText(AppUtils.userFullName + "@" + AppUtils.currentCommunityName);

                v.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }

        selectedType = typeNames[DEFAULT_TYPE_INDEX];

        drawer = (DrawerLayout)findViewById(R.id.drawer);
        // The drawer opens from the end edge through the history button, and onKeyDown closes it.
        drawer.setScrimColor(getColor(R.color.border));

        dateInput = (DateEditTextEx)findViewById(R.id.date);
        dateInput.setCallback(new AnalyseInputWatcher(this));

        analyseButton = (Button)findViewById(R.id.btnAnalyse);
        analyseButton.setOnClickListener(this);

        findViewById(R.id.btnHistory).setOnClickListener(this);

        saveButton = (Button)findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        typeSpinner = (SpinnerEx)findViewById(R.id.types);
        typeSpinner.setupFromArray(this, typeNames, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        typeSpinner.setSelected(selectedType);
        typeSpinner.setCallback(new MultiCallback(14, this));

        stackCheck = (CheckBoxEx)findViewById(R.id.stack);
        stackCheck.setChecked(stackEnabled);
        stackCheck.setOnCheckedChangeListener(this);

        pieCheck = (CheckBoxEx)findViewById(R.id.pie);
        pieCheck.setChecked(pieEnabled);
        pieCheck.setOnCheckedChangeListener(this);

        // All inputs start disabled. updateCharts enables save, type, stack and pie on its first
        // call. Save dereferences currentData, so it should stay off until that call has happened.
        dateInput.setEnabled(false);
        analyseButton.setEnabled(false);
        saveButton.setEnabled(false);
        typeSpinner.setEnabled(false);
        stackCheck.setEnabled(false);
        pieCheck.setEnabled(false);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. For example, month index 2 and day 5 format
        // as "-03-05", giving the yyyy-MM-dd text that the analyse request sends.
        dateInput.setText(String.format(Locale.CHINA, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));

        historyList = (RecyclerView)findViewById(R.id.history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(layoutManager);
        historyAdapter = new AnalyseAdapter(this);
        historyList.setAdapter(historyAdapter);

        webView = (WebView)findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled because every chart update below is a javascript: URL
        // evaluated in this page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false); //不显示webview缩放按钮

        webView.setWebViewClient(new WebClient(0, this));
        webView.loadUrl("file:///android_asset/echarts.html");

        AppUtils.showProgress(this);
        // Kind 1 marks the history request; the button handlers use 0 for analyse and 2 for save.
        new JsonRequestTask("analyse.gsp", "{\"a\": \"history\"}", new AnalyseResultHandler(this, 1)).execute();
    }

    public final void updateCharts(JSONObject data) {
        if (currentData == null) {
            saveButton.setEnabled(true);
            typeSpinner.setEnabled(true);
            stackCheck.setEnabled(true);
            pieCheck.setEnabled(true);
        }

        currentData = data;

        // quote turns the JSON text into a JavaScript string literal, so the page receives a
        // string rather than inline code. For example, {"a":1} becomes "{\"a\":1}" inside the
        // call.
        String jsFun = "javascript:loadEcharts(" + JSONObject.quote(data.toString()) + ")";
        webView.loadUrl(jsFun);
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        String jsFun;

        switch (button.getId()) {
            case R.id.stack:
                stackEnabled = isChecked;
                // A checked box sends 'x' and an unchecked box sends an empty string.
                jsFun = "javascript:changeStack('" + (stackEnabled ? "x" : "") + "')";
                webView.loadUrl(jsFun);
                break;
            case R.id.pie:
                pieEnabled = isChecked;
                // The stack box can't be toggled while pie mode is on. Its checked state is kept
                // and becomes editable again when pie is turned off.
                stackCheck.setEnabled(!pieEnabled);
                jsFun = "javascript:changePie(" + (pieEnabled ? 1 : 0) + ")";
                webView.loadUrl(jsFun);
                break;
            default:
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, closes an open end drawer and is consumed. Otherwise the default
        // key handling runs.
        boolean isOpen = drawer.isDrawerOpen(Gravity.END);
        if (isOpen) {
            drawer.closeDrawer(Gravity.END);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks on the same view are dropped by AppUtils.isDuplicateClick before any
        // request is sent.
        if (AppUtils.isDuplicateClick(v.getId()))
            return;

        switch (v.getId()) {
            case R.id.btnHistory:
                drawer.openDrawer(Gravity.END);
                break;
            case R.id.btnAnalyse:
                // The date text is placed into the JSON string directly, between the quotes of the
                // date value.
                String content = String.format("{\"a\": \"analyse\", \"date\": \"%s\"}", dateInput.getText());

                AppUtils.showProgress(this);
                new JsonRequestTask("analyse.gsp", content, new AnalyseResultHandler(this, 0)).execute();
                break;
            case R.id.btnSave:
                JSONObject jo = new JSONObject();

                try {
                    jo.put("a", "save");
                    // If any put fails, the request is skipped. The progress indicator is shown
                    // only after the object is complete, so no indicator stays up on that error.
                    jo.put("date", currentData.getString("date"));
                    jo.put("data", currentData);

                    AppUtils.showProgress(currentActivity);
                    new JsonRequestTask("analyse.gsp", jo.toString(), new AnalyseResultHandler(this, 2)).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
