/*
 * Lets the user change a password and switch a token-only setting. onCreate wires three
 * EditPassword fields to their eye buttons, fills the account with AppUtils.prefixKey, hands the
 * checkbox to PasswordCheckListener and calls setTokenOnly(-1). On OK, onClick requires a
 * non-empty account and a new password of 8–32 characters that matches the strength pattern and
 * equals the confirmation. It then sends account, old and new password, plus cid when loginType is
 * 1, through AppUtils.rsaEncrypt to Password.gsp, and the reply goes to CallbackDispatcher.
 */
package com.dradevex.cims;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher;
import app.ui2.JsonRequestTask;
import app.ui2.PasswordCheckListener;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ui.TokenCallback;

import util.StringUtils;

public class ActivityPassword extends BaseActivity implements View.OnClickListener {
  public boolean tokenOnly = false;
  public EditText accountInput;
  public CheckBox tokenOnlyBox;
  public EditPassword oldPasswordInput;
  public EditPassword newPasswordInput;
  public EditPassword confirmPasswordInput;

// Sends the token-only setting to the server
  public final void setTokenOnly(int skip) {
// create json for the request
    JSONObject json = new JSONObject();
    try {
      // The skip value is sent as "set" and is also handed to TokenCallback together with the code
      // 5.
      json.put("set", skip);
      String jsonString = json.toString();
// send the request in background thread and handle its result on server reply
      AppUtils.showProgress(rootActivity);
      new JsonRequestTask("setup.gsp?a=token_only", jsonString
            , new TokenCallback(skip, 5, this))
        .execute();
    }
    catch (JSONException e) {
      Log.e("Err", e.toString());
    }
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (AppUtils.isDuplicateClick(viewId))
      return;
    switch (viewId)
      { case R.id.btnBack:
          finish();
        break;

        case R.id.btnOK:
          String account = accountInput.getText().toString();
          String oldPassword = oldPasswordInput.getText().toString();
          String newPassword = newPasswordInput.getText().toString();
          String confirmPassword = confirmPasswordInput.getText().toString();

          // The checks run in order and only the first failing one shows its toast.
          if (account.isEmpty())
            AppUtils.showToastRes(rootActivity, R.string.account_length);
          else if (newPassword.length() < 8 || newPassword.length() > 32)
            AppUtils.showToastRes(rootActivity, R.string.password_length);
          else {
// Valid password regular expression
            Pattern pattern = Pattern.compile("^(?=.{8,})(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*\\W).*$");
            java.util.regex.Matcher matcher = pattern.matcher(newPassword);
            if (!matcher.matches())
              AppUtils.showToastRes(rootActivity, R.string.password_rule);
            else if (!newPassword.equals(confirmPassword))
              AppUtils.showToastRes(rootActivity, R.string.password_matching);
            else
              try {
// create json for the request
                JSONObject json = new JSONObject();
                json.put("account", account);
                json.put("old", oldPassword);
                json.put("new", newPassword);
// pass in additional cid in this state
                if (AppUtils.loginType == 1)
                  json.put("cid", AppUtils.loginCommunityId);
                AppUtils.showProgress(rootActivity);
                // The JSON text goes through AppUtils.rsaEncrypt before it is sent. Any exception
                // from building or encrypting it is only printed, and no request is made.
                new JsonRequestTask("Password.gsp", AppUtils.rsaEncrypt(json.toString())
                    , new CallbackDispatcher(6, this)).execute();
              }
              catch (Exception e)
                { e.printStackTrace();
                }
          }
        break;
      }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_password);
// customize the action bar
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      View view = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar);
      if (null != view) {
        TextView view2 = view.findViewById(R.id.title);
        view2.setText(R.string.titlePassword);
        view2 = view.findViewById(R.id.subTitle);
        StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, view2);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
      }
    }

    accountInput = findViewById(R.id.account);
    oldPasswordInput = findViewById(R.id.oldPassword);
    oldPasswordInput.requestFocus();
// each password field toggles its visibility by its eye button
    ImageView toggle = findViewById(R.id.btnVP);
    // Each field is given its toggle id and eye icon and is itself that icon's click listener, so
    // each eye button acts on its own field.
    oldPasswordInput.toggleId = R.id.btnVP;
    oldPasswordInput.eyeIcon = toggle;
    toggle.setOnClickListener(oldPasswordInput);
    newPasswordInput = findViewById(R.id.newPassword);
    toggle = findViewById(R.id.btnVPN);
    newPasswordInput.toggleId = R.id.btnVPN;
    newPasswordInput.eyeIcon = toggle;
    toggle.setOnClickListener(newPasswordInput);
    confirmPasswordInput = findViewById(R.id.confirmPassword);
    toggle = findViewById(R.id.btnVPC);
    confirmPasswordInput.toggleId = R.id.btnVPC;
    confirmPasswordInput.eyeIcon = toggle;
    toggle.setOnClickListener(confirmPasswordInput);
// fill in the current account
    accountInput.setText(AppUtils.prefixKey);
// set submit button's click event handler
    findViewById(R.id.btnOK).setOnClickListener(this);

    tokenOnlyBox = findViewById(R.id.token_only);
    tokenOnlyBox.setOnCheckedChangeListener(new PasswordCheckListener(this));
    // Called with -1 at startup, which sends {"set": -1} and shows progress until TokenCallback
    // handles the reply.
    setTokenOnly(-1);
  }
}
