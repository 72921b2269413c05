/*
 * Shows one leave request and lets either its requester revoke it or its current approver record a
 * decision. onCreate reads the request id and timer from the launching intent and posts them to
 * ask4leave.gsp?a=load. bindLeaveDetail is the static entry that fills the screen from a detail
 * object p: header fields, photo buttons, approval history and, only when the session user is the
 * request's uid2, the decision form. onClick validates that form and posts the decision to
 * ask4leave.gsp?a=result. typeSpinner, uidSpinner, contentEdit and the uids/names lists are set
 * only in bindLeaveDetail, and the save button gets its listener there too.
 */
package com.dradevex.cims;

import app.asset.Dispatcher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui2.MenuClickListener;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.CallbackRouter;
import app.core.MultiCallback;

public class ActivityAsk4Leave extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept in step with uids: index i of uidSpinner shows names.get(i) and submits uids.get(i).
	 * bindLeaveDetail puts an empty placeholder at index 0.
	 */
	public final ArrayList<String> names = new ArrayList<>();
	/**
	 * Index 0 holds uid 0, which the save check treats as "no leader chosen".
	 */
	public final ArrayList<Integer> uids = new ArrayList<>();
	/**
	 * Indexed by approval type code, so index 0 is blank and a selected type of 0 means nothing
	 * was picked. The same array labels history entries by their numeric "type".
	 */
	public final String[] typeNames = {"", "审核", "审查", "审批", "拒绝"};

	public Intent intent;
	public SpinnerEx typeSpinner;
	public SpinnerEx uidSpinner;
	public EditTextEx contentEdit;
	public LayoutInflater inflater;
	public TextView toLabel;
	public ViewGroup infoContainer;

	/**
	 * Status code from the loaded request. bindLeaveDetail disables type options 0..status, so
	 * with status 2 only types 3 and 4 stay selectable.
	 */
	public int status = 0;

	public int leaveId;
	public long leaveTimer;

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		// Repeated taps on the same view id are dropped before any branch runs.
		if (AppUtils.isDuplicateClick(btnId)) return;

		if (btnId == R.id.btnBack) {
			finish();
		} else if (btnId == R.id.btnRevoke) {
			// The confirmed choice is handled by MenuClickListener with code 9.
			AppUtils.showDualButtonMixed(this, R.string.confirm_title, "没审核前可以撤销申请，确定撤销请假吗？",
					R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
					new MenuClickListener(9, this));
		} else if (btnId == R.id.btnImage) {
			Intent intent = new Intent(this, ActivityPhoto.class);
			// The tag holds the image URL that bindLeaveDetail built for this button.
			intent.putExtra("url", (String) v.getTag());
			intent.putExtra("title", ((Button) v).getText());
			startActivity(intent);
		} else if (btnId == R.id.btnSave) {
			int approvalType = typeSpinner.getSelected();
			// Spinner index 0 maps to the placeholder uid 0.
			int uid = uids.get(uidSpinner.getSelected());
			if (contentEdit.length() == 0) {
				AppUtils.shakeWithMessage(this, contentEdit, "请填写批复结果");
				return;
			}
			if (approvalType == 0) {
				AppUtils.shakeWithMessage(this, typeSpinner, "请选择批复类型");
				return;
			}
			// Types 1 and 2 forward the request, so they need a real target user. Types 3 and 4
			// pass without one.
			if (approvalType < 3 && uid == 0) {
				AppUtils.shakeWithMessage(this, uidSpinner, "请选择转给哪个领导");
				return;
			}

			try {
				JSONObject data = new JSONObject();
				JSONObject p = new JSONObject();
				data.put("id", leaveId);
				data.put("timer", leaveTimer);
				p.put("type", approvalType);
				// uid2 is sent for types 1 to 3, so type 3 may send 0. Type 4 omits it.
				if (approvalType < 4)
					p.put("uid2", uid);
				p.put("content", contentEdit.getText());
				data.put("p", p);

				AppUtils.showProgress(this);
				new JsonRequestTask("ask4leave.gsp?a=result", data.toString(),
						new Dispatcher(15, this)).execute();
			} catch (JSONException e) {
				Log.e(getLocalClassName(), e.toString());
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user (id 0 or less), no layout is set and no load request is sent.
		if (AppUtils.sessionUserId > 0) {
			setContentView(R.layout.activity_ask4leave);
			CommonUtils.getInstance().addOverlay(this);
			intent = getIntent();
			// A missing extra yields 0. The id and timer pair identifies the request in both the
			// load and the result calls.
			leaveId = intent.getIntExtra("id", 0);
			leaveTimer = intent.getLongExtra("timer", 0L);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				View titleView = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar);
				if (titleView != null) {
					((TextView) titleView.findViewById(R.id.title)).setText("请假条查看与审核(查、批)");
					TextView subTitle = titleView.findViewById(R.id.subTitle);
					StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitle);
					titleView.findViewById(R.id.btnBack).setOnClickListener(this);
				}
			}
			try {
				JSONObject data = new JSONObject();
				data.put("id", leaveId);
				data.put("timer", leaveTimer);
				AppUtils.showProgress(this);
				new JsonRequestTask("ask4leave.gsp?a=load", data.toString(),
						new CallbackRouter(15, this)).execute();
			} catch (JSONException e) {
				Log.e(getLocalClassName(), e.toString());
			}
		}
	}

	public static void bindLeaveDetail(ActivityAsk4Leave activity, JSONObject p) throws JSONException {
		activity.inflater = activity.getLayoutInflater();
		GridLayout gridPhotos;
		Button btnPhoto;
		JSONArray photos = null, approvals = null;
		ViewGroup linesLay = activity.findViewById(R.id.lines);
		activity.infoContainer = activity.findViewById(R.id.infos);

		if (p.has("name"))
			((TextView) activity.findViewById(R.id.name)).setText(p.getString("name"));
		if (p.has("timer"))
			((TextView) activity.findViewById(R.id.timer)).setText(AppUtils.formatDateTime(p.getLong("timer")));
		if (p.has("type"))
			((TextView) activity.findViewById(R.id.type)).setText(p.getString("type"));
		if (p.has("days"))
			((TextView) activity.findViewById(R.id.days)).setText(p.getString("days"));
		if (p.has("start"))
			((TextView) activity.findViewById(R.id.start)).setText(p.getString("start"));
		if (p.has("stop"))
			((TextView) activity.findViewById(R.id.stop)).setText(p.getString("stop"));
		if (p.has("content"))
			((TextView) activity.findViewById(R.id.content)).setText(p.getString("content"));
		if (p.has("status") && p.has("uid")) {
			activity.status = p.getInt("status");
			// The revoke row stays visible only when the session user owns the request and status
			// is not 3. It is also hidden when status or uid is absent.
			if (activity.status == 3 || p.getInt("uid") != AppUtils.sessionUserId) {
				activity.findViewById(R.id.revokeLine).setVisibility(View.GONE);
			} else {
				// Below status 4 the current approver's name2 is shown. Otherwise the name1 and
				// name3 views are hidden.
				if (activity.status < 4) {
					if (p.has("name2"))
						((TextView) activity.findViewById(R.id.name2)).setText(p.getString("name2"));
				} else {
					activity.findViewById(R.id.name1).setVisibility(View.GONE);
					activity.findViewById(R.id.name3).setVisibility(View.GONE);
				}
				activity.findViewById(R.id.btnRevoke).setOnClickListener(activity);
			}
		} else {
			activity.findViewById(R.id.revokeLine).setVisibility(View.GONE);
		}

		gridPhotos = activity.findViewById(R.id.images);
		if (p.has("images")) photos = p.getJSONArray("images");
		if (photos != null && photos.length() > 0) {
			for (int i = 0, k = photos.length(); i < k; i++) {
				try {
					JSONObject photo = photos.getJSONObject(i);
					btnPhoto = (Button) activity.inflater.inflate(R.layout.item_e_report_image, null);
					// The URL combines baseUrl, leaveId, the photo's id and ts. Locale.CHINA
					// formats the numbers with plain digits.
					String url = String.format(Locale.CHINA, "%s/cims/image.gsp?fid=%d&id=%d&ts=%d&t=ask4leave",
							AppUtils.baseUrl, activity.leaveId, photo.getInt("id"), photo.getInt("ts"));
					btnPhoto.setTag(url);
					// Labels are numbered from 1 by array position, even if an earlier entry
					// failed to parse.
					btnPhoto.setText(String.format(Locale.CHINA, "图片%d", i + 1));
					btnPhoto.setOnClickListener(activity);
					gridPhotos.addView(btnPhoto);
				} catch (JSONException e) {
					Log.e(activity.getLocalClassName(), e.toString());
				}
			}
		} else {
			activity.findViewById(R.id.photoLine).setVisibility(View.GONE);
		}

		if (p.has("p")) approvals = p.getJSONArray("p");
		if (approvals != null) {
			for (int i = 0, k = approvals.length(); i < k; i++) {
				JSONObject data = approvals.getJSONObject(i);
				ViewGroup itemLay = (ViewGroup) activity.inflater.inflate(R.layout.item_ask4leave, null);
				// A present "type" must be within 0–4 to index typeNames. Without it the generic
				// label is used.
				String action = data.has("type") ? activity.typeNames[data.getInt("type")] : "批复";
				if (data.has("timer")) {
					((TextView) itemLay.findViewById(R.id.labTime)).setText(String.format(Locale.CHINA, "%s时间", action));
					((TextView) itemLay.findViewById(R.id.timer)).setText(AppUtils.formatDateTime(data.getLong("timer") * 1000));
				}
				if (data.has("name")) {
					((TextView) itemLay.findViewById(R.id.labOp)).setText(String.format(Locale.CHINA, "%s人", action));
					((TextView) itemLay.findViewById(R.id.name)).setText(data.getString("name"));
				}
				if (data.has("content"))
					((TextView) itemLay.findViewById(R.id.content)).setText(data.getString("content"));
				activity.infoContainer.addView(itemLay);
			}
		}
		// 添加批复结果录入框
		ViewGroup resultLine;
		View space;
		// Only the user named in uid2 gets the decision form. Everyone else sees a read-only view.
		if (p.has("uid2") && p.getInt("uid2") == AppUtils.sessionUserId) {
			resultLine = (ViewGroup) activity.inflater.inflate(R.layout.item_ask4leave_edit, null);
			space = resultLine.findViewById(R.id.space);
			activity.contentEdit = resultLine.findViewById(R.id.content);
			activity.toLabel = resultLine.findViewById(R.id.labTo);
			activity.typeSpinner = resultLine.findViewById(R.id.type);
			activity.typeSpinner.setupFromArray(activity.currentActivity, activity.typeNames, SpinnerEx.DISPLAY_MODE_SINGLE, true);
			// Disables every type up to and including the current status, placeholder 0 included.
			for (int i = 0; i <= activity.status; i++) {
				activity.typeSpinner.setItemEnabled(i, false);
			}
			// Type selections go to MultiCallback with code 15, and uidSpinner starts hidden.
			activity.typeSpinner.setCallback(new MultiCallback(15, activity));
			activity.uidSpinner = resultLine.findViewById(R.id.uids);
			activity.uidSpinner.setVisibility(View.GONE);
			// The placeholder entry that keeps spinner index 0 mapped to uid 0.
			activity.uids.add(0);
			activity.names.add("");
			// If no community user list is loaded, the spinner holds only the placeholder.
			JSONArray list = AppUtils.communityUsers;
			if (list != null) {
				for (int i = 0, k = list.length(); i < k; i++) {
					JSONObject user = list.getJSONObject(i);
					activity.uids.add(user.getInt("uid"));
					activity.names.add(String.format(Locale.CHINA, "%s（%s）", user.getString("name"), user.getString("phone")));
				}
			}
			activity.uidSpinner.setupFromList(activity.currentActivity, activity.names, SpinnerEx.DISPLAY_MODE_SINGLE, false);
			resultLine.findViewById(R.id.btnSave).setOnClickListener(activity);
			activity.infoContainer.addView(resultLine);
		}
	}
}
