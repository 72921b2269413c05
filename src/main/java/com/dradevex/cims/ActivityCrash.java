/*
 * Builds the crash screen: an action bar with a title and back button, the trace text, and restart
 * and close buttons. All of them are routed to one click handler. Every click ends this screen,
 * and restart first launches the main screen.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui2.BaseActivity;
import util.StringUtils;

/**
 * Opened by CrashHandler in a fresh task after an uncaught exception, with the stack trace in the
 * "crash" extra. It shows the trace and lets the user start the app again or close it. It needs
 * no session, so BaseActivity does not send it to login.
 */
public class ActivityCrash extends BaseActivity implements View.OnClickListener {
    public TextView crashText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View view = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar);
            if (view != null) {
                ((TextView) view.findViewById(R.id.title)).setText("程序异常");
                view.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }
        crashText = findViewById(R.id.crash);
        String crash = getIntent().getStringExtra("crash");
        // A missing extra leaves the text empty.
        crashText.setText(crash != null ? crash : "");
        findViewById(R.id.btnRestart).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnRestart) {
            // The app starts over at its main screen, which sends the user to login.
            Intent intent = new Intent(this, ActivityMain.class);
            // CLEAR_TASK together with NEW_TASK drops the activities of the task before the main
            // screen starts, so no screen from before the crash is left to return to.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
