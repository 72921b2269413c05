/*
 * Form for writing a new leave request: approver, type, start date with morning or afternoon, day
 * count, reason and photos. onCreate wires the views and fills the approver spinner from
 * AppUtils.communityUsers, fetching "users" when absent and reloading through a local "users"
 * broadcast. The submit button checks each field in order, requires the day count to be a multiple
 * of 0.5 and at least 0.5, then posts to ask4leave.gsp?a=submit, with AskLeaveSubmitListener code
 * 2 handling the reply. uploadNextImage sends imagePaths[uploadIndex] with uploadId, or sets
 * RESULT_OK and finishes once the index passes the end. This class reads uploadIndex and uploadId
 * but never changes them.
 */
package com.dradevex.cims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui2.MenuClickListener;

import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.ui2.AppUtils;
import app.ui2.AskLeaveSubmitListener;
import app.ui2.BaseActivity;
import app.ui2.ImagePickContract;
import app.ui2.ImageUploadDialog;
import app.ui2.JsonRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.CallbackRouter;

import permission.PermissionUtil;

/**
 * 写请假条
 */
public class ActivityAsk4LeaveSubmit extends BaseActivity  
implements View.OnClickListener {

	/**
     * 默认下拉选项卡的选项索引，其值为0表示第一项
     */
	public static final int defaultValue = 0;

	public SpinnerEx approverSpinner;
	public SpinnerEx typeSpinner;
	public DateEditTextEx dateEdit;
	public SpinnerEx timeSpinner;
	public EditTextEx daysEdit;
	public EditTextEx contentEdit;
	public GridLayout imageGrid;
	public LayoutInflater inflater;

	/**
	 * Filled in step with names, so spinner index i submits uids.get(i). This holds only while
	 * every user entry has both a name and a uid.
	 */
	public final ArrayList<Integer> uids = new ArrayList<>();
	public final ArrayList<String> names = new ArrayList<>();
	/**
	 * 接收"users"广播后加载审批人列表
	 */
	public final BroadcastReceiver usersReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadApprovers();
		}
	};

	/**
	 * Appends to the existing uids and names lists without clearing them, then rebinds the
	 * spinner. Nothing happens while communityUsers is null.
	 */
	public final void loadApprovers() {
		String label;
		JSONArray list = AppUtils.communityUsers;
		if (list != null) {
			for (int i = 0, k = list.length(); i < k; i++) {
				try {
					JSONObject item = list.getJSONObject(i);
					if (item.has("name")) {
						label = String.format(Locale.CHINA, "%s (%s)", item.getString("name"), item.getString("phone"));
						names.add(label);
					}
					// An entry without "name" still adds its uid, which would shift the
					// name-to-uid pairing.
					if (item.has("uid")) uids.add(item.getInt("uid"));
				} catch (JSONException e) {
					Log.e("ask4leave", e.toString());
				}
			}
			// The spinner is set up once after the loop, so one bad entry logged above does not
			// stop the rest.
			approverSpinner.setupFromList(currentActivity, names, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		}
	}

	/**
	 * 获取图片的ActivityResultLauncher（请求码4授权后启动）
	 */
	public final ActivityResultLauncher<String> imageCaptureLauncher = registerForActivityResult(new ImagePickContract(), new AskLeaveSubmitListener(this, 1));

	/**
	 * 获取图片的ActivityResultLauncher（请求码7授权后启动）
	 */
	public final ActivityResultLauncher<String> imagePickLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new AskLeaveSubmitListener(this, 0));

	/**
	 * 存储图片路径的列表
	 */
	public final ArrayList<String> imagePaths = new ArrayList<>();

	/** 上传ID */
	public int uploadId = defaultValue;

	/**
	 * 索引，用于遍历图片路径列表
	 */
	public int uploadIndex = defaultValue;

	/**
	 * 刷新图像显示
	 * 清空图像布局并重新添加图像视图
	 */
	public final void refreshImageViews() {
		View vg;
		ImageView imageView;
		ImageView iBtn;
		// Rebuilds every tile so that each delete button's tag matches its current position in
		// imagePaths.
		imageGrid.removeAllViews();
		for (int i = 0, k = imagePaths.size(); i < k; i++) {
			vg = inflater.inflate(R.layout.item_e_report_upload, null);
			imageView = vg.findViewById(R.id.btnImageUpload);

			// Previews load straight from the stored file path, and the same path is the tag
			// passed to the photo viewer.
			imageView.setImageURI(Uri.fromFile(new File(imagePaths.get(i))));
			imageView.setTag(imagePaths.get(i));
			imageView.setOnClickListener(this);

			iBtn = vg.findViewById(R.id.btnDelete);
			// The position index lets the delete branch remove the matching path.
			iBtn.setTag(i);
			iBtn.setOnClickListener(this);
			imageGrid.addView(vg);
		}
	}

	/**
	 * 上传下一个图片
	 * 如果图片路径列表中的所有图片都已上传，则设置结果并完成Activity
	 */
	public final void uploadNextImage() {
		// uploadIndex walks imagePaths. Once it reaches size(), the upload sequence counts as
		// done.
		if (uploadIndex < imagePaths.size()) {
			String imgPath = imagePaths.get(uploadIndex);
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			// A file that cannot be decoded shows a toast and starts no upload, so the sequence
			// stops here.
			if (bitmap != null)
				new ImageUploadDialog(currentActivity, uploadId, "fid", "ask4leave", bitmap, "",
						1920, 1080, "", Boolean.TRUE,
						Boolean.TRUE, new CallbackRouter(16, this));
			else
				AppUtils.showToastMessage(this, "无效的图片");
		} else {
			// Returns the launching intent with RESULT_OK so the caller can tell that submission
			// finished.
			setResult(RESULT_OK, getIntent());
			AppUtils.showToastRes(rootActivity, R.string.success);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		int btnId = view.getId();
		if (AppUtils.isDuplicateClick(btnId)) return;

		if (btnId == R.id.btnBack) {
			finish();
		} else if(btnId == R.id.btn1) {
			AppUtils.showDualButtonAlert(currentActivity, R.string.alert_title_prompt,
					R.string.selectSourceType, R.string.camera, R.string.album, 0,
					new MenuClickListener(10, this));
		} else if(btnId == R.id.btnImageUpload) {
			Intent intent = new Intent(rootActivity, ActivityPhoto.class);
			intent.putExtra("url", (String) view.getTag());
			intent.putExtra("title", "查看图片");
			rootActivity.startActivity(intent);
		} else if(btnId == R.id.btnDelete) {
			// The tag is a boxed Integer, so the cast gives an int and remove(int) deletes by
			// position, not by value.
			int index = (int) view.getTag();
			imagePaths.remove(index);
			refreshImageViews();
		} else if (btnId == R.id.btn2) {
			// A negative selection means no item was chosen. Fields are checked in screen order,
			// and only the first empty one shakes.
			if (approverSpinner.getSelected() < 0)
				AppUtils.shakeWithResMessage(currentActivity, approverSpinner, R.string.inputPrompt);
			else if(typeSpinner.getSelected() < 0)
				AppUtils.shakeWithResMessage(currentActivity, typeSpinner, R.string.inputPrompt);
			else if(dateEdit.length() == 0)
				AppUtils.shakeWithResMessage(currentActivity, dateEdit, R.string.inputPrompt);
			else if(daysEdit.length() == 0)
				AppUtils.shakeWithResMessage(currentActivity, daysEdit, R.string.inputPrompt);
			else if(contentEdit.length() == 0)
				AppUtils.shakeWithResMessage(currentActivity, contentEdit, R.string.inputPrompt);
			else {
				double val = Double.parseDouble(String.valueOf(daysEdit.getText()));
				if (val < 0.5)
					AppUtils.shakeWithResMessage(currentActivity, daysEdit, R.string.inputPrompt);
				else {
					double rounded = val;
					// With 1.5, 1.5 % 0.5 is 0 and the value passes. With 1.3, floor(2.6) is 2,
					// giving 1.0, which differs from 1.3, so it is rejected.
					double remainder = val % 0.5;
					if (remainder != 0) {
						rounded = Math.floor(val / 0.5);
						rounded = rounded * 0.5;
					}
					if (rounded != val)
						AppUtils.shakeWithMessage(currentActivity, daysEdit, "天数必须为0.5的倍数");
					else {
						JSONObject data = new JSONObject();
						try {
							// The approver is sent as the uid at the selected spinner index.
							data.put("uid2", uids.get(approverSpinner.getSelected()));
							// The leave type is sent as its displayed text, not as its index.
							data.put("type", typeSpinner.getText());
							// Morning (index 0) starts at midnight and afternoon starts at noon on
							// the chosen date.
							if (timeSpinner.getSelected() == 0)
								data.put("start", String.format(Locale.CHINA, "%s 00:00:00", dateEdit.getText()));
							else
								data.put("start", String.format(Locale.CHINA, "%s 12:00:00", dateEdit.getText()));
							data.put("days", val);
							data.put("content", contentEdit.getText());
							AppUtils.showProgress(currentActivity);
							new JsonRequestTask("ask4leave.gsp?a=submit", data.toString(), new AskLeaveSubmitListener(this, 2)).execute();
						} catch (JSONException e) {
							Log.e("ask", e.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * 在Activity创建时调用
	 * 初始化界面布局并设置各控件的监听器
	 * @param savedInstanceState 保存Activity状态的Bundle对象
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask4leave_submit);

		String[] types;
		String[] time = {"上午", "下午"};

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			View titleView = StringUtils.setCustomView(
					actionBar, 0, false, R.layout.action_bar);
			if (titleView != null) {
				((TextView) titleView.findViewById(R.id.title)).setText("写请假条");
				TextView subTitle = titleView.findViewById(R.id.subTitle);
				StringUtils.setJoinedText(
						AppUtils.userFullName, "@",
						AppUtils.currentCommunityName, subTitle);
				titleView.findViewById(R.id.btnBack).setOnClickListener(this);
			}
		}

		inflater = getLayoutInflater();
		approverSpinner = findViewById(R.id.uid2);
		typeSpinner = findViewById(R.id.type);
		types = getResources().getStringArray(R.array.ask4leaveTypes);
		typeSpinner.setupFromArray(currentActivity, types, SpinnerEx.DISPLAY_MODE_SINGLE, false);

		dateEdit = findViewById(R.id.date);
		timeSpinner = findViewById(R.id.time);
		timeSpinner.setupFromArray(currentActivity, time, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		// Defaults the half-day choice to the first option, morning.
		timeSpinner.setSelected(defaultValue);
		daysEdit = findViewById(R.id.days);
		contentEdit = findViewById(R.id.content);
		imageGrid = findViewById(R.id.images);

		findViewById(R.id.btn1).setOnClickListener(this);
		findViewById(R.id.btn2).setOnClickListener(this);

		// A missing user list triggers a "users" fetch. The receiver registered below calls
		// loadApprovers when the broadcast arrives.
		if (AppUtils.communityUsers == null)
			AppUtils.fetchJsonData(currentActivity, "users");
		else
			loadApprovers();

		IntentFilter filter = new IntentFilter();
		filter.addAction("users");
		LocalBroadcastManager.getInstance(currentActivity).registerReceiver(usersReceiver, filter);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate so no broadcast reaches a destroyed
		// activity.
		LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(usersReceiver);
	}


	/**
	 * 权限请求结果回调方法
	 *
	 * @param requestCode 权限请求码
	 * @param permissions 权限名称数组
	 * @param grantResults 权限授予结果数组
	 */
	@Override
	public final void onRequestPermissionsResult(
			int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The top dialog is dismissed whatever the request code or outcome.
		AppUtils.dismissTopDialog();
		// Code 4 opens the capture contract and code 7 opens GetContent, each only when the
		// permissions were granted.
		if (requestCode == 4) {
			if (PermissionUtil.checkGranted(currentActivity, permissions, grantResults))
				imageCaptureLauncher.launch("image/*");
		} else if (requestCode == 7) {
			if (PermissionUtil.checkGranted(currentActivity, permissions, grantResults))
				imagePickLauncher.launch("image/*");
		}
	}
}
