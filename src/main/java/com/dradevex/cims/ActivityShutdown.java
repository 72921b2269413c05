/*
 * Asks for a password and a reason and posts a shutdown or reboot request. The radio group's
 * change handler is bound to this activity, shutdownType starts as "r" with the reboot button
 * checked, and OK sends the type, an MD5 hex digest of the password and the reason to
 * setup.gsp?a=shutdown, with the reply going to CallbackDispatcher.
 */
package com.dradevex.cims;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.nio.charset.Charset;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher;
import app.ui2.CheckedChangeHandler;
import app.ui2.JsonRequestTask;

import org.json.JSONObject;

public class ActivityShutdown extends BaseActivity implements View.OnClickListener {
    public EditText password;
    public EditText reason;
    /**
     * Sent as "t"; starts as "r" while the reboot button is checked at start-up.
     */
    public String shutdownType = "r";

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnBack:
                finish();
                return;
            case R.id.btnOK:
                String p = password.getText().toString();
                // The password is checked first, then the reason; an empty field shakes with a
                // prompt and nothing is sent.
                if (p.length() == 0) {
                    AppUtils.shakeWithMessage(currentActivity, password, "请输入密码");
                    return;
                }
                if (reason.getText().length() == 0) {
                    AppUtils.shakeWithMessage(currentActivity, reason, "请输入原因");
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("t", shutdownType);
                    // Only the MD5 hex digest of the password's default-charset bytes is sent, not
                    // the typed text.
                    json.put("p", AppUtils.md5Hex(p.getBytes(Charset.defaultCharset())));
                    json.put("w", reason.getText());
                    AppUtils.showProgress(rootActivity);
                    JsonRequestTask jsonTask = new JsonRequestTask("setup.gsp?a=shutdown", json.toString(), new CallbackDispatcher(9, this));
                    jsonTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shutdown);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View view = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar);
            if (view != null) {
                TextView textView = view.findViewById(R.id.title);
                textView.setText(R.string.titleShutdown);
                textView = view.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);
                view.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }
        RadioGroup group = findViewById(R.id.type);
        // The listener is attached before the reboot button is checked, so that first check is
        // reported through it as well.
        group.setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));
        RadioButton button = findViewById(R.id.close);
        button = findViewById(R.id.reboot);
        button.setChecked(true);
        password = findViewById(R.id.password);
        password.requestFocus();
        reason = findViewById(R.id.why);
        findViewById(R.id.btnOK).setOnClickListener(this);
    }
}
