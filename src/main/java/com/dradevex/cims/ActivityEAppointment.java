/*
 * Shows one appointment record and lets the user submit feedback on it. The record comes from the
 * shared AppUtils.settingsJson object; onCreate sets up the action bar, then bindDetails copies
 * each present field into its view and wires the buttons. onClick closes the screen, posts the
 * feedback text with the record id to the feedback endpoint, opens the call menu for the phone
 * number, or opens a resident query dialog with the shown name and phone.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import app.ui2.ResidentQueryDialog;
import app.ui2.JsonRequestTask;
import app.ui2.AppUtils;
import app.ui2.CommonUtils;
import app.ui2.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.CallbackRouter;

public class ActivityEAppointment extends BaseActivity implements View.OnClickListener {
	/**
	 * Captured when the activity is constructed, so it holds whatever object AppUtils.settingsJson
	 * references at that moment.
	 */
	public final JSONObject data = AppUtils.settingsJson;
	public TextView timeView;
	public TextView typeView;
	public TextView stateView;
	public TextView nameView;
	public TextView phoneView;
	public TextView addressView;
	public TextView remarkView;
	public TextView attachmentView;
	public TextView operView;
	public TextView opTimeView;
	public EditTextEx resultInput;
	public Intent intent;
	public int recordId = 0;
	/**
	 * Indexed by the record's numeric state: state 0 shows an empty label and state 1 the second
	 * label; any other value leaves the state view unchanged.
	 */
	public final String[] stateLabels = {
		"",
		"已反馈",
	};
	public final void bindDetails() throws JSONException {
		// getInt throws if id is missing, which stops binding before any view is filled; onCreate
		// catches that exception and only prints it.
		recordId = data.getInt("id");
		timeView = (TextView) findViewById(R.id.time);
		// Each field below is copied only when its key exists, so absent keys keep the layout's
		// text; aname alone gets a fallback label.
		if (data.has("time")) {
			timeView.setText(data.getString("time"));
		}
		typeView = (TextView) findViewById(R.id.type);
		if(data.has("type")){
			typeView.setText(data.getString("type"));
		}
		stateView = (TextView) findViewById(R.id.state);
		if (data.has("state")) {
			final int state = data.getInt("state");
			if (state >= 0 && state < stateLabels.length) {
				stateView.setText(stateLabels[state]);
			}
		}
		nameView = (TextView) findViewById(R.id.name);
		if (data.has("name")) {
			nameView.setText(data.getString("name"));
		}
		findViewById(R.id.btnQuery).setOnClickListener(this);
		phoneView = (TextView) findViewById(R.id.phone);
		if (data.has("phone")) {
			phoneView.setText(data.getString("phone"));
		}
		findViewById(R.id.btnPhone).setOnClickListener(this);
		addressView = (TextView) findViewById(R.id.address);
		if(data.has("address")){
			addressView.setText(data.getString("address"));
		}
		remarkView = (TextView) findViewById(R.id.remark);
		if(data.has("remark")){
			remarkView.setText(data.getString("remark"));
		}
		attachmentView = (TextView) findViewById(R.id.aname);
		if (data.has("aname")) {
			attachmentView.setText(data.getString("aname"));
		} else {
			attachmentView.setText("无");
		}
		operView = (TextView) findViewById(R.id.oper);
		if (data.has("oper")) {
			operView.setText(data.getString("oper"));
		}
		opTimeView = (TextView) findViewById(R.id.opTime);
		if(data.has("timer")){
			// timer is treated as seconds and scaled to milliseconds, e.g. 1700 becomes 1700000;
			// the long literal keeps the product in long arithmetic.
			opTimeView.setText(AppUtils.formatDateTime(data.getLong("timer") * 1000L));
		}
		resultInput = (EditTextEx) findViewById(R.id.editResult);
		if(data.has("result") ){
			resultInput.setText(data.getString("result"));
		}
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnResult).setOnClickListener(this);
		
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, action bar and bindDetails run only when the session user id is positive.
		if (AppUtils.sessionUserId > 0) {
			setContentView(R.layout.activity_e_appointment);
			CommonUtils.getInstance().addOverlay(this);
			intent = getIntent();
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				final View actionBarView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar);
				if (actionBarView != null) {
					((TextView) actionBarView.findViewById(R.id.title)).setText(R.string.titleEAppointment);
					final TextView tvSubTitle = (TextView) actionBarView.findViewById(R.id.subTitle);
					StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, tvSubTitle);
					actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
				}
			}
			try {
				bindDetails();
			} catch (JSONException e) {
			 	e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (!AppUtils.isDuplicateClick(viewId)) {
			switch (viewId) {
			case R.id.btnBack:
			case R.id.btnCancel:
				finish();
				break;
			case R.id.btnResult:
				// An empty feedback field shakes the input with a message and returns without
				// sending a request.
				if(resultInput.length() == 0){
					AppUtils.shakeWithMessage(this, resultInput, "请填写反馈信息");
					return;
				}
				JSONObject params = new JSONObject();
				try {
					// The body carries the record id read in bindDetails and the typed feedback;
					// recordId stays 0 if reading id failed.
					params.put("id", recordId);
					params.put("result", resultInput.getText());
					// Progress is shown before the asynchronous request starts; the CallbackRouter
					// receives the reply.
					AppUtils.showProgress(this);
					new JsonRequestTask("e.gsp?a=feedback", params.toString(), new CallbackRouter(19,this)).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				break;
			case R.id.btnPhone:
				AppUtils.showCallMenu(currentActivity, phoneView, phoneView.getText().toString(),true);
				break;
			case R.id.btnQuery:
				// Uses the displayed name and phone text, so the query sees whatever bindDetails
				// put on screen, including empty text.
				new ResidentQueryDialog(currentActivity, nameView.getText().toString(),"",phoneView.getText().toString(),null,null);                                
				break;
			
			}
		}
	}
}
