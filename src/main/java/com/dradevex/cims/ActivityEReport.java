/*
 * Shows one report, lets the user record how it was handled, and attaches photos to that result.
 * onCreate runs only with a logged-in session. It binds the report fields from the shared
 * reportInfo JSON into views and then posts an "e.gsp?a=load" request to ReportEventHandler. The
 * static helpers addRecordView and addEditPanel take the activity as an argument and rely on
 * bindReportData having already set inflater, infosLayout and linesLayout. Saving posts
 * "e.gsp?a=result"; uploadNextImage then sends the photo at uploadIndex, or shows success and
 * finishes once uploadIndex reaches the size of imagePaths.
 */
package com.dradevex.cims;

import androidx.appcompat.app.ActionBar;
import app.core.MultiCallback;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.EReportCallback;
import app.ui2.ImagePickContract;
import app.ui2.JsonRequestTask;
import app.ui2.PlaybackCompletionListener;
import app.ui2.PlayerPreparedListener;
import app.ui2.ReportEventHandler;
import app.ui2.ReportResponseHandler;
import app.ui2.ReportResultCallback;
import app.ui2.ResidentQueryDialog;
import core.UnitInfo;
import app.ui2.UploadTask;
import app.asset.Dispatcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui2.MenuClickListener;

import util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionUtil;

public class ActivityEReport extends BaseActivity implements View.OnClickListener {
	public static final int DEFAULT_VALUE = 0;
	public Intent intent;
	/**
	 * This is the AppUtils.settingsJson object itself, not a copy, so every read here sees
	 * whatever the app last stored there.
	 */
	public final JSONObject reportInfo = AppUtils.settingsJson;
	/**
	 * Set from reportInfo "id" in bindReportData and used in every request and in each image,
	 * audio and upload path built for this report.
	 */
	public int reportId = 0;
	public MediaPlayer mediaPlayer;
	public LayoutInflater inflater;

	public SpinnerEx stateSpinner;
	public SpinnerEx uidSpinner;
	public ArrayList typeList;
	public boolean showRate = false;
	public SpinnerEx typeSpinner;
	public TextView nameView;
	public TextView phoneView;
	public TextView addressView;
	public TextView remarkView;
	public TextView timeView;
	public TextView stateView;
	public View playButton;
	public View stopButton;
	public TextView labelTo;
	public View spaceView;
	public EditTextEx remarkEdit;
	public final String[] stateNames = {"","处理中","转办","办结","无效删除"};

	public String selectedType = "";
	public SpinnerEx cidSpinner;
	/**
	 * Parallel to the user spinner entries: position 0 holds 0 for the blank entry, and each later
	 * position holds the id of the person shown at that position.
	 */
	public final ArrayList uidValues = new ArrayList<>();
	/**
	 * Parallel to the transfer spinner entries in the same way: position 0 holds 0 for the blank
	 * entry, then the ids of the units that are offered.
	 */
	public final ArrayList cidValues = new ArrayList<>();
	public GridLayout imagesLayout;
	/**
	 * Local file paths of photos picked for the result; their order gives the upload index and the
	 * position used by the delete buttons.
	 */
	public final ArrayList imagePaths = new ArrayList<>();
	public final ActivityResultLauncher albumLauncher = registerForActivityResult(
		new ActivityResultContracts.GetContent(), new ReportResultCallback(this, 0));
	public final ActivityResultLauncher cameraLauncher = registerForActivityResult(
		new ImagePickContract(), new ReportResultCallback(this, 1));
	public int uploadCount = 0;
	public int uploadIndex = 0;
	public long timestamp = 0;
	public ViewGroup infosLayout;
	public ViewGroup linesLayout;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session user the activity sets no content and sends no request.
		if (AppUtils.sessionUserId > 0) {
			setContentView(R.layout.activity_e_report);
			CommonUtils.getInstance().getClass();
			CommonUtils.addOverlay(this);
			intent = getIntent();
			showRate = AppUtils.hasPermission(1073741824L);
			// Common Toolbar ...
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				final View actionBarView = StringUtils.setCustomView(actionBar, 0F, false, R.layout.action_bar);
				if (actionBarView != null) {
					((TextView)actionBarView.findViewById(R.id.title)).setText(R.string.titleEReport2);
					StringUtils.setJoinedText(
						AppUtils.userFullName, "@", AppUtils.currentCommunityName, (TextView)actionBarView.findViewById(R.id.subTitle) );
					actionBarView.findViewById(R.id.btnBack).setOnClickListener(this);
				}
			}
			// bindReportData reads typeList for the type spinner, so this must be set before it is
			// called.
			typeList = (ArrayList) AppUtils.optionListMap.get("eReport");
			// If bindReportData throws (for example when "id" is missing), the error is only
			// logged, the remaining views stay unbound, and the load request below is still sent
			// with the current reportId.
			try {
				bindReportData();
			} catch (JSONException e) {
				Log.e("jsonErr",e.toString());
			}
			final JSONObject reportInfo = this.reportInfo;
			try {
				final JSONObject postJson = new JSONObject();
				postJson.put("id", reportId);
				postJson.put("eType", 4);
				if (reportInfo.has("cid")) {
					final int tmpValue = reportInfo.getInt("cid");
					// cid is sent only when it differs from AppUtils.currentCommunityId and cTypeFilter
					// is 100.
					if (tmpValue != AppUtils.currentCommunityId && AppUtils.cTypeFilter == 100) {
						postJson.put("cid", tmpValue);
					}
				}
				AppUtils.showProgress(this);
				new JsonRequestTask(
						"e.gsp?a=load", postJson.toString(), new ReportEventHandler(this)).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
						  String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AppUtils.dismissTopDialog();
		// Request code 4 opens the camera contract and 7 opens the gallery picker; both only
		// launch if PermissionUtil reports the permissions as granted.
		if (requestCode == 4) {
			if (PermissionUtil.checkGranted(currentActivity, permissions, grantResults)) cameraLauncher.launch("image/*");
		} else if (requestCode == 7) {
			if (PermissionUtil.checkGranted(currentActivity, permissions, grantResults)) albumLauncher.launch("image/*");
		}
	}

	/**
	 * Copies each optional key of reportInfo into its view and hides the rows whose key is
	 * missing. Only "id" is required; without it getInt throws before any view is bound.
	 */
	public final void bindReportData() throws JSONException {
		linesLayout = findViewById(R.id.lines);
		infosLayout = findViewById(R.id.infos);
		final JSONObject reportInfo = this.reportInfo;
		reportId = reportInfo.getInt("id");
		timeView = findViewById(R.id.time);
		if (reportInfo.has("time")) timeView.setText(reportInfo.getString("time"));
		if (showRate) {
			final TextView rateView = findViewById(R.id.rate);
			if (reportInfo.has("rate")) {
				final int count = reportInfo.getInt("rate");
				// The rating is shown as a row of stars, one per point; 3 gives "⭐⭐⭐" and 0 gives
				// an empty text.
				rateView.setText(count == 0 ? "" : count == 1 ? "⭐" : "⭐".repeat(count));
			}
			if (reportInfo.has("rateT")) ((TextView)findViewById(R.id.rateT)).setText(reportInfo.getString("rateT"));
		} else {
			findViewById(R.id.rate).setVisibility(View.GONE);
			findViewById(R.id.rateLine).setVisibility(View.GONE);
		}
		typeSpinner = findViewById(R.id.type);
		typeSpinner.setupFromList(this, typeList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		if (reportInfo.has("type")) {
			selectedType = reportInfo.getString("type");
			typeSpinner.setSelected(selectedType);
		}
		typeSpinner.setCallback(new ReportEventHandler(this));
		stateView = findViewById(R.id.state);
		if (reportInfo.has("state")) {
			final int stateID = reportInfo.getInt("state");
			// Only states 0 to 4 have names; any other value leaves the state view as the layout
			// defines it.
			if (stateID >= 0 && stateID < stateNames.length) {
				stateView.setText(stateNames[stateID]);
			}
		}
		nameView = findViewById(R.id.name);
		if (reportInfo.has("name")) nameView.setText(reportInfo.getString("name"));
		findViewById(R.id.btnQuery).setOnClickListener(this);
		phoneView = findViewById(R.id.phone);
		if (reportInfo.has("phone")) phoneView.setText(reportInfo.getString("phone"));
		findViewById(R.id.btnPhone).setOnClickListener(this);
		addressView = findViewById(R.id.address);
		if (reportInfo.has("address")) addressView.setText(reportInfo.getString("address"));
		remarkView = findViewById(R.id.remark);
		if (reportInfo.has("remark")) remarkView.setText(reportInfo.getString("remark"));
		inflater = getLayoutInflater();
		if (!reportInfo.has("image")) {
			findViewById(R.id.photoLine).setVisibility(View.GONE);
		} else {
			imagesLayout = findViewById(R.id.images);
			final int photos = reportInfo.getInt("image");
			// A count of zero or less hides the photo row, just as a missing "image" key does.
			if (photos > 0) { // Add photo buttons...
				// With reportId 12 the pattern is "<baseUrl>upload/e-12", which addImageButtons
				// extends to "…e-12-0.jpg", "…e-12-1.jpg" and so on.
				final String filePattern = String.format(Locale.CHINA,
						"%supload/e-%d", AppUtils.serverConfig.baseUrl, reportId);
				addImageButtons(imagesLayout, filePattern, photos);
			} else {
				findViewById(R.id.photoLine).setVisibility(View.GONE);
			}
		}
		if (!reportInfo.has("rec")) {
			findViewById(R.id.recLine).setVisibility(View.GONE);
		} else {
			playButton = findViewById(R.id.btnPlay);
			stopButton = findViewById(R.id.btnStop);
			playButton.setOnClickListener(this);
			stopButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		// Repeated taps on the same view id are dropped before any action runs.
		if ( AppUtils.isDuplicateClick(id) ) return;
		JSONObject postJson;
		switch (id) {
			case R.id.btnQuery:
				new ResidentQueryDialog(currentActivity,nameView.getText().toString(),
						"", phoneView.getText().toString(), null, null);
				break;
			case R.id.btnStop:
				// Releasing the player and dropping the reference means the next Play builds a
				// fresh MediaPlayer.
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				playButton.setEnabled(true);
				playButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.GONE);
				break;
			case R.id.btnPlay:
				// The recording URL has the form "<baseUrl>upload/s-<reportId>-0.mp3". The Play
				// button stays disabled until the prepared and completion listeners act.
				mediaPlayer = new MediaPlayer();
				final String url = String.format(Locale.CHINA,
						"%supload/s-%d-0.mp3", AppUtils.serverConfig.baseUrl, reportId);
				try {
					playButton.setEnabled(false);
					mediaPlayer.setDataSource(url);
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(
							new PlayerPreparedListener(this));
					mediaPlayer.setOnCompletionListener(
							new PlaybackCompletionListener(this));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnImage: // Start ActivityPhoto to preview photo ...
				Intent photoActivity = new Intent(rootActivity, ActivityPhoto.class);
				photoActivity.putExtra("url", (String) view.getTag());
				photoActivity.putExtra("title", ((Button)view).getText());
				rootActivity.startActivity(photoActivity);
               	break;
			case R.id.btnImageUpload: // Start ActivityPhoto to preview photo ...
				Intent photoUpload = new Intent(rootActivity, ActivityPhoto.class);
				photoUpload.putExtra("url", (String) view.getTag());
				photoUpload.putExtra("title", "查看图片");
				rootActivity.startActivity(photoUpload);
				break;
			case R.id.btnDelete: // Remove selected photo ...
				// The int cast selects List.remove(int index), so the photo at that position is
				// removed rather than a matching object. refreshUploadList then re-tags every
				// delete button, so the positions stay in step with the list.
				imagePaths.remove((int) view.getTag());
				refreshUploadList();
				break;
			case R.id.btnSave: // Save result, transfer cid, assign uid ...
				// The selected position indexes both stateNames and the cid/uid value lists, so
				// position 0 means nothing was chosen.
				final int actionState = stateSpinner.getSelected();
				final int cid = (Integer) cidValues.get(cidSpinner.getSelected());
				final int uid = (Integer) uidValues.get(uidSpinner.getSelected());
				if (remarkEdit.length() == 0) {
					AppUtils.shakeWithMessage(this,
							remarkEdit, "请填写处理结果");
				} else if (actionState == 0) {
					AppUtils.shakeWithMessage(this,
							stateSpinner, "请选择处置状态");
				} else if (actionState == 2 && cid == 0) {
					AppUtils.shakeWithMessage(this,
							cidSpinner, "请选择转办单位");
				} else {
					try {
						postJson = new JSONObject();
						postJson.put("id", reportId);
						postJson.put("eType", 4);
						postJson.put("result", remarkEdit.getText());
						postJson.put("state", actionState);
						// State 1 sends the chosen user id, which is 0 if the blank entry is left
						// selected. State 2 sends the unit id. Any other state sends neither.
						if (actionState == 1) {
							postJson.put("uid", uid);
						} else if (actionState == 2) {
							postJson.put("cid", cid);
						}
						// Only the number of photos goes with the result; the files themselves are
						// sent one by one by uploadNextImage.
						postJson.put("image", imagePaths.size());
						AppUtils.showProgress(this);
						new JsonRequestTask("e.gsp?a=result", postJson.toString(),
							new ReportResponseHandler(this, actionState, uid, postJson)).execute();
					} catch (JSONException e) { e.printStackTrace(); }
				}
				break;
			case R.id.btnUpload: // Upload result, start to take photo or select image ...
				AppUtils.showDualButtonAlert(this, R.string.alert_title_prompt, R.string.selectSourceType,
						R.string.camera, R.string.album, 0, new MenuClickListener(18, this));
				break;
			case R.id.btnPhone:
				AppUtils.showCallMenu(currentActivity, phoneView, phoneView.getText().toString(), true);
				break;
			case R.id.btnBack: // Go back(return) from current activity window...
				finish();
		}
	}

	/**
	 * Adds one button per photo to the grid. Each button is tagged with its URL
	 * "<template>-<index>.jpg" and labelled from 1; for 2 photos the labels are 图片1 and 图片2. A tap
	 * opens ActivityPhoto through onClick.
	 */
	public final void addImageButtons(GridLayout group, final String template, final int photos) {
		for (int index = 0; index < photos; index++) {
			final Button imageBtn = (Button) inflater.inflate(
					R.layout.item_e_report_image, null);
			imageBtn.setTag(String.format( Locale.CHINA,
					"%s-%d.jpg", template, index ));
			imageBtn.setText(String.format(Locale.CHINA,
					"图片%d", index + 1));
			imageBtn.setOnClickListener(this);
			group.addView(imageBtn);
		}
	}

	/**
	 * Rebuilds the upload grid from imagePaths. Each entry gets a thumbnail tagged with its file
	 * path and a delete button tagged with its current position.
	 */
	public final void refreshUploadList() {
		imagesLayout.removeAllViews();
		for (int index = 0; index < imagePaths.size(); index++) {
			final View uploadView = inflater.inflate(R.layout.item_e_report_upload, null);
			final ImageView imageView = uploadView.findViewById(R.id.btnImageUpload);
			imageView.setImageURI(Uri.fromFile(new File((String) imagePaths.get(index))));
			imageView.setTag(imagePaths.get(index));
			imageView.setOnClickListener(this);
			final View deleteBtn = uploadView.findViewById(R.id.btnDelete);
			deleteBtn.setTag(index);
			deleteBtn.setOnClickListener(this);
			imagesLayout.addView(uploadView);
		}
	}

	/**
	 * Appends one history record to infosLayout, followed by a spacer layout.
	 */
	public static void addRecordView(ActivityEReport that, JSONObject record) throws JSONException {
		final ViewGroup recordView = (ViewGroup) that.inflater.inflate(R.layout.item_e_report, null);
		// "timer" is given in seconds and is converted to milliseconds for formatting.
		if (record.has("timer")) ((TextView)recordView.findViewById(R.id.time)).setText(AppUtils.formatTime(record.getLong("timer") * 1000L));
		if (record.has("oper")) ((TextView)recordView.findViewById(R.id.oper)).setText(record.getString("oper"));
		if (record.has("result")) ((TextView)recordView.findViewById(R.id.result)).setText(record.getString("result"));
		if (record.has("image")) {
			final int photos = record.getInt("image");
			if (photos > 0) {
				final int recordId = record.getInt("id");
				// Record photos use both ids; report 12 with record 5 gives
				// "<baseUrl>upload/e-12-5-0.jpg" for the first photo.
				final String filePattern = String.format(Locale.CHINA,
						"%supload/e-%d-%d", AppUtils.serverConfig.baseUrl, that.reportId, recordId);
				that.addImageButtons((GridLayout) recordView.findViewById(R.id.images), filePattern, photos);
			} else {
				recordView.findViewById(R.id.photoLine).setVisibility(View.GONE);
			}
		} else {
			// Without an "image" key the whole image grid is hidden, while a count of zero hides
			// the photo row instead.
			recordView.findViewById(R.id.images).setVisibility(View.GONE);
		}
		that.infosLayout.addView(recordView);
		that.infosLayout.addView(that.inflater.inflate(R.layout.space5dp, null));
	}

	/**
	 * Builds the result form and appends it to linesLayout. It also fills the spinners and the
	 * parallel id lists that onClick reads when saving.
	 */
	public static void addEditPanel(ActivityEReport that) throws JSONException {
		// Only reports that are not yet finished (state < 3) can be processed
		if (that.reportInfo.getInt("state") < 3) {
			final ArrayList names = new ArrayList<>();
			final ViewGroup editView = (ViewGroup) that.inflater.inflate(R.layout.item_e_report_edit, null);
			that.labelTo = editView.findViewById(R.id.labTo);
			that.spaceView = editView.findViewById(R.id.space);
			that.remarkEdit = editView.findViewById(R.id.remark);
			that.stateSpinner = editView.findViewById(R.id.state);
			// The state spinner uses the same stateNames as the display, so its positions are the
			// state codes sent in "state".
			that.stateSpinner.setupFromArray(that.currentActivity, that.stateNames, SpinnerEx.DISPLAY_MODE_SINGLE, false);
			that.stateSpinner.setCallback(new EReportCallback(that));
			that.labelTo.setText("");
			that.uidSpinner = editView.findViewById(R.id.uids);
			that.uidSpinner.setVisibility(View.GONE);
			// The blank first entry keeps uidValues and names at the same positions for the
			// spinner.
			that.uidValues.add(0);
			names.add("");
			final JSONArray users = AppUtils.communityUsers;
			if (users != null) {
				final int length = users.length();
				// Community users go first, using their "uid", followed by the mesh workers using
				// their "id". In both cases the label shows the name and phone number.
				for (int index = 0; index < length; index++) {
					final JSONObject user = AppUtils.communityUsers.getJSONObject(index);
					that.uidValues.add(user.getInt("uid"));
					names.add(user.getString("name") + "（联系电话：" + user.getString("phone") + "）");
				}
			}
			final JSONArray workers = AppUtils.meshers;
			if (workers != null) {
				final int length = workers.length();
				for (int index = 0; index < length; index++) {
					final JSONObject worker = AppUtils.meshers.getJSONObject(index);
					that.uidValues.add(worker.getInt("id"));
					names.add(worker.getString("name") + "（联系电话：" + worker.getString("phone") + "）");
				}
			}
			that.uidSpinner.setupFromList(that.currentActivity, names, SpinnerEx.DISPLAY_MODE_SINGLE, false);
			that.uidSpinner.setCallback(new MultiCallback(20, that));
			// The same names list is cleared and reused to build the transfer unit entries.
			names.clear();
			that.cidSpinner = editView.findViewById(R.id.cids);
			that.cidSpinner.setVisibility(View.GONE);
			// A blank first entry with id 0 here is what makes the "cid == 0" check in onClick
			// reject a transfer with no unit chosen.
			that.cidValues.add(0);
			names.add("");
			for (UnitInfo unit : (ArrayList<UnitInfo>) AppUtils.unitList) {
				final int unitId = unit.id;
				// Units with id 0 or less, and the one equal to AppUtils.currentCommunityId, are left
				// out. A transfer to those is never offered.
				if (unitId > 0 && unitId != AppUtils.currentCommunityId) {
					names.add(unit.name);
					that.cidValues.add(unit.id);
				}
			}
			// The transfer option is only enabled when other units exist
			that.stateSpinner.setItemEnabled(2, that.cidValues.size() > 1);
			that.cidSpinner.setupFromList(that.currentActivity, names, SpinnerEx.DISPLAY_MODE_SINGLE, false);
			that.cidSpinner.setCallback(new Dispatcher(20, that));
			// imagesLayout now points at the form's grid, so refreshUploadList draws picked photos
			// there and not in the report's photo grid.
			that.imagesLayout = editView.findViewById(R.id.images);
			editView.findViewById(R.id.btnUpload).setOnClickListener(that);
			editView.findViewById(R.id.btnSave).setOnClickListener(that);
			that.linesLayout.addView(editView);
		}
	}

	/**
	 * Sends the photo at uploadIndex through an UploadTask that reports to EReportCallback. Once
	 * uploadIndex is no longer below the number of photos, it shows success and finishes the
	 * activity.
	 */
	public static void uploadNextImage(ActivityEReport that) {
		if (that.uploadIndex < that.imagePaths.size()) {
			Bitmap bitmap = BitmapFactory.decodeFile((String) that.imagePaths.get(that.uploadIndex));
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			// Landscape photos are capped at 1920×1080 and portrait ones at 1080×1920, keeping the
			// aspect ratio with integer maths. For example, 4000×3000 becomes 1920×1440, 1600×1200
			// becomes 1440×1080, and a 1500×2000 portrait becomes 1080×1440. Only one side is
			// checked per image.
			if (width > height) { // Landscape images ...
				if (width > 1920) { // Scale X = 1920 ...
					bitmap = AppUtils.scaleBitmap(bitmap, 1920, 1920 * height / width, width, height);
				} else if (height > 1080) { // Scale Y = 1080 ...
					bitmap = AppUtils.scaleBitmap(bitmap,  1080 * width / height, 1080, width, height);
				}
			} else { // Portrait images ...
				if (width > 1080) { // Scale X = 1080 ...
					bitmap = AppUtils.scaleBitmap(bitmap, 1080, 1080 * height / width, width, height);
				} else if (height > 1920) { // Scale Y = 1920 ...
					bitmap = AppUtils.scaleBitmap(bitmap, 1920 * width / height, 1920, width, height);
				}
			}
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The bitmap is encoded as JPEG at quality 50 into memory, and those bytes are the
			// upload body.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
			Log.d("大小", bitmap.getWidth()+" * "+bitmap.getHeight() + " = " + os.size());
			final byte[] bytes = os.toByteArray();
			final String postUrl = AppUtils.serverConfig.baseUrl + "api/upload.php";
			// The page parameter "e-<reportId>" ties the file to this report. The count, index and
			// timestamp are sent as decimal strings.
			final String mainPage = String.format(Locale.CHINA, "e-%d", that.reportId);
			final String uploads = String.format(Locale.CHINA, "%d", that.uploadCount);
			final String indexX = String.format(Locale.CHINA, "%d", that.uploadIndex);
			final String timerX = String.format(Locale.CHINA, "%d", that.timestamp);
			EReportCallback callback = new EReportCallback(that);
			UploadTask uploadTask = new UploadTask();
			uploadTask.url = postUrl;
			uploadTask.file = bytes;
			uploadTask.pageParam = mainPage;
			uploadTask.recordId = uploads;
			uploadTask.index = indexX;
			uploadTask.timerValue = timerX;
			uploadTask.callback = callback;
			uploadTask.execute();
		} else {
			// This branch also runs right away when there are no photos, so the success toast and
			// finish happen without any upload.
			AppUtils.showToastRes(that.rootActivity, R.string.success);
			that.finish(); // close/exit current activity
		}
	}

}
