/*
 * Routes clicks from many dialogs, tables and popups through one listener. The integer action
 * picks a branch, and target is cast to the object that branch expects, so the pair passed to the
 * constructor must match. Most branches close the topmost dialog and act only when the tapped view
 * is the btn2 confirm button. Row branches keep a selected index on the target, move the selected
 * state between table rows and enable buttons from the row's JSON. Other branches broadcast a
 * backup command, post delete or denial requests, fill time and spinner values, or start an update
 * download or store page, and unknown actions reopen login.
 */
package app.ui2;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import app.callback.ResponseHandler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.ActionReceiver;

import com.dradevex.cims.ActivityLogin;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;
import com.dradevex.cims.TimeEditTextEx;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
	/**
	 * Branch selector: each value from 0 to 15 has its own case, and any other value reaches the
	 * relogin default.
	 */
	public final int action;
	/**
	 * Object the chosen branch casts to its own type; a mismatch with action throws
	 * ClassCastException only when the click happens.
	 */
	public final Object target;

	public ActionClickListener(int action, Object target) {
		this.action = action;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			case 0: {
				AppUtils.dismissTopDialog();
				if (v.getId() == R.id.btn2) {
					final IntentFilter filter = new IntentFilter();
					filter.addAction("backup");

					BackupClickListener cntx = (BackupClickListener)target;
					// The receiver is created once per BackupClickListener and then reused, and it
					// is registered for the backup action before the command is sent so that
					// replies on that action reach it.
					if (cntx.taskHandle == null) {
						cntx.taskHandle = new ActionReceiver(12, this);
					}
					final LocalBroadcastManager backMan = LocalBroadcastManager.getInstance(cntx.activity);
					backMan.registerReceiver(cntx.taskHandle, filter);

					final Intent intent = new Intent("send");
					intent.putExtra("cmd", "backup:{\"cmd\": \"backup\"}\r\n");
					backMan.sendBroadcast(intent);

					// Both buttons are disabled and progress restarts at zero while the backup
					// runs; nothing in this branch re-enables them.
					cntx.primaryButton.setEnabled(false);
					cntx.secondaryButton.setEnabled(false);
					cntx.progressBar.setProgress(0);
				}
				break;
			}
			case 2: {
				if (v.getId() == R.id.btn2) {
					DialogHandler cntx = (DialogHandler)target;
					AppUtils.dismissTopDialog();

					AppUtils.showProgress(cntx.activity);
					try {
						// The fixed locale keeps the id formatting independent of the device
						// locale; a row without an id raises JSONException and shows a toast
						// instead of sending.
						String data = String.format(java.util.Locale.CHINA, "{\"id\": %d}",
								((JSONObject)cntx.data).getInt("id"));
						new JsonRequestTask("crop.gsp?a=del", data,
								new ResponseHandler(26, this)).execute();
					} catch (JSONException e) {
						AppUtils.showToastRes(cntx.activity, R.string.jsonError);
					}
				}
				break;
			}
			case 3: {
				DialogController cntx = (DialogController)target;

				// Toggles the row's id in the shared selection list: a first tap adds it and shows
				// a check mark, and a second tap removes it.
				final int id = v.getId();
				final TableRow tr = (TableRow)v;
				final ArrayList<Integer> items = ((ArrayList<Integer>)cntx.selection);
				// indexOf takes the boxed id while remove(pos) takes an int, so the removal is by
				// position, not by value.
				final int pos = items.indexOf(id);
				final TextView tv = (TextView)tr.getChildAt(0);
				if (pos < 0) {
					items.add(id);
					tr.setSelected(true);
					tv.setText("✔️");
				} else {
					items.remove(pos);
					tr.setSelected(false);
					tv.setText("");
				}
				// The confirm button is enabled only while at least one row is checked; for
				// example, checking and then unchecking the same row leaves it disabled.
				boolean enabled = !items.isEmpty();
				((Button)cntx.owner).setEnabled(enabled);
				break;
			}
			case 4: {
				ResidentQueryDialog cntx = (ResidentQueryDialog)target;
				final int index = v.getId();
				// Row views sit one child after their data index, so index 0 maps to child 1; a
				// selectedIndex of -1 means nothing was selected yet.
				if (cntx.selectedIndex != index) {
					final ViewGroup vg = cntx.table;

					if (cntx.selectedIndex > -1) {
						vg.getChildAt(cntx.selectedIndex + 1).setSelected(false);
					}
					cntx.selectedIndex = index;
					vg.getChildAt(cntx.selectedIndex + 1).setSelected(true);

					// Detail is enabled only when the row has active above zero and cid equal to
					// the current community; for example, active 1 with another community's cid
					// leaves it disabled, and missing keys do too.
					boolean enabled = false;
					try {
						JSONObject json = cntx.rows.getJSONObject(cntx.selectedIndex);
						if (json.has("active") && json.has("cid")) {
							enabled = json.getInt("active") > 0 &&
									json.getInt("cid") == AppUtils.currentCommunityId;
						}

						// Edit and inspect need only a selection; if reading the row fails, none
						// of the three buttons change.
						cntx.detailButton.setEnabled(enabled);
						cntx.editButton.setEnabled(true);
						cntx.inspectButton.setEnabled(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The keyboard is hidden on every tap, including a repeat tap on the row that is
				// already selected.
				AppUtils.hideKeyboard(cntx.activity, v);
				break;
			}
			case 5: {
				final int id = v.getId();
				if (id == R.id.btn1) {
					AppUtils.dismissTopDialog();
				} else if (id == R.id.btn2) {
					ResidentInfoDialog cntx = (ResidentInfoDialog)target;

					try {
						// Denial payload is the record id, eType 3 and the typed reason; the same
						// object goes to the reply handler together with the dialog.
						final JSONObject json = new JSONObject();
						json.put("id", cntx.data.getInt("id"));
						json.put("eType", 3);
						json.put("result", cntx.reasonInput.getText());

						AppUtils.showProgress(cntx.activity);
						new JsonRequestTask("e.gsp?a=denied", json.toString(),
								new RequestReplyHandler(cntx, 14, json)).execute();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 13: {
				// The tag must be an Integer row position; selectRow updates selectedRow, which is
				// then read back to fetch the row JSON passed to the listener.
				final int pos = (int)v.getTag();
				TableView cntx = (TableView)target;
				cntx.selectRow(pos);
				try {
					JSONObject rowJson = cntx.rows.getJSONObject(cntx.selectedRow);
					cntx.listener.onRowAction(cntx.selectedRow, rowJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case 8: {
				MemberTablePage cntx = (MemberTablePage)target;
				final int index = v.getId();
				// Same single-selection pattern as the resident query, but any selection enables
				// search without looking at the row data.
				if (cntx.selectedRow != index) {
					final ViewGroup vg = cntx.table;

					if (cntx.selectedRow > -1) {
						vg.getChildAt(cntx.selectedRow + 1).setSelected(false);
					}
					cntx.selectedRow = index;
					vg.getChildAt(cntx.selectedRow + 1).setSelected(true);
					cntx.searchButton.setEnabled(true);
				}
				AppUtils.hideKeyboard(cntx.activity, v);
				break;
			}
			case 7: {
				TableListController cntx = (TableListController)target;
				final int index = v.getId();
				if (cntx.selectedIndex != index) {
					final ViewGroup vg = cntx.table;

					if (cntx.selectedIndex > -1) {
						vg.getChildAt(cntx.selectedIndex + 1).setSelected(false);
					}
					cntx.selectedIndex = index;
					vg.getChildAt(cntx.selectedIndex + 1).setSelected(true);
					cntx.searchButton.setEnabled(true);
				}
				AppUtils.hideKeyboard(cntx.activity, v);
				break;
			}
			case 1: {
				ChangeResidentDialog cntx = (ChangeResidentDialog)target;

				final int index = v.getId();
				// Next is enabled under the same active and community test that the resident query
				// applies to its detail button.
				if (cntx.selectedIndex != index) {
					final ViewGroup vg = cntx.tableLayout;

					if (cntx.selectedIndex > -1) {
						vg.getChildAt(cntx.selectedIndex + 1).setSelected(false); // 取消已选中行
					}
					cntx.selectedIndex = index;
					vg.getChildAt(cntx.selectedIndex + 1).setSelected(true); // 设置新的选中行

					boolean enabled = false;
					try {
						JSONObject json = cntx.residents.getJSONObject(cntx.selectedIndex);
						if (json.has("active") && json.has("cid")) {
							enabled = json.getInt("active") > 0 &&
									json.getInt("cid") == AppUtils.currentCommunityId;
						}
						cntx.nextButton.setEnabled(enabled);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				AppUtils.hideKeyboard(cntx.activity, v);
				break;
			}
			case 6: {
				AppUtils.dismissTopDialog();
				// Only the confirm button notifies the owner; cancel just closes this alert.
				if (v.getId() == R.id.btn2) {
					DialogController cntx = (DialogController)target;
					((StringResultListener)cntx.owner).onDismiss();
					// The deleted server's edit dialog beneath is closed as well.
					AppUtils.dismissTopDialog();
				}
				break;
			}
			case 9:
				AppUtils.dismissTopDialog();
				if (v.getId() == R.id.btn2) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

					// Opens the system app details settings screen for this package; target must
					// be an Activity.
					final Activity activity = (Activity)target;
					Log.d("l", "getPackageName(): " + activity.getPackageName());

					Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
					intent.setData(uri);
					activity.startActivity(intent);
				}
				break;
			// Closes the popup menu target whichever view was tapped.
			case 10: {
				((MenuPopup)target).dismiss();
				break;
			}
			case 14: {
				TimeEditTextEx cntx = (TimeEditTextEx)target;
				cntx.dialog.dismiss();
				final int id = v.getId();
				// OK writes the picker time as HH:mm:00, so hour 9 and minute 5 give 09:05:00;
				// Clear empties the field; any other button only closes the picker and leaves
				// dialogShown unchanged.
				if (id == R.id.btnOK) {
					Locale locale = java.util.Locale.CHINA;
					String str = java.lang.String.format(locale, "%02d:%02d:00",
							cntx.timePicker.getHour(), cntx.timePicker.getMinute());
					cntx.setText(str);
					cntx.dialogShown = true;
				} else if (id == R.id.btnClear) {
					cntx.setText("");
					cntx.dialogShown = true;
				}
				break;
			}
			case 11:
				AppUtils.dismissTopDialog();
				if (v.getId() == R.id.btn2) {
					SpinnerClickListener cntx = (SpinnerClickListener)target;
					String text = cntx.inputBox.getText().toString().trim();
					// Blank input after trimming does nothing. Text already in the list reselects
					// its existing view. New text is appended with an id equal to its position
					// (two items make the new one index 2) and is then clicked so the spinner's
					// own listener handles it. This relies on the container's children lining up
					// with items.
					if (!text.isEmpty()) {
						SpinnerEx spinner = cntx.spinner;
						int index = spinner.items.indexOf(text);
						if (index < 0) {
							index = spinner.items.size();
							final TextView tv = (TextView)LayoutInflater.from(spinner.getContext())
									.inflate(R.layout.spinner_item_custom, null);
							tv.setText(text);
							tv.setId(index);
							tv.setOnClickListener(spinner.clickListener);
							spinner.items.add(text);
							spinner.enabledFlags.add(true);
							spinner.container.addView(tv, index);
							tv.callOnClick();
						} else {
							spinner.container.getChildAt(index).callOnClick();
						}
					}
				}
				break;
			case 12:
				AppUtils.dismissTopDialog();
				if (v.getId() == R.id.btn2) {
					SpinnerClickListener cntx = (SpinnerClickListener)target;
					String text = cntx.inputBox.getText().toString().trim();
					if (!text.isEmpty()) {
						SpinnerEx spinner = cntx.spinner;
						int index = spinner.items.indexOf(text);
						// Same as the previous case but for a multi-select spinner: the new item
						// uses the multi-select layout and gets the unchecked icon before the
						// simulated click.
						if (index < 0) {
							index = spinner.items.size();
							final TextView tv = (TextView)LayoutInflater.from(spinner.getContext())
									.inflate(R.layout.spinner_item_mulit, null);
							tv.setText(text);
							tv.setId(index);
							tv.setOnClickListener(spinner.clickListener);
							tv.setCompoundDrawables(spinner.uncheckedIcon, null, null, null);
							spinner.items.add(text);
							spinner.enabledFlags.add(true);
							spinner.container.addView(tv, index);
							tv.callOnClick();
						} else {
							spinner.container.getChildAt(index).callOnClick();
						}
					}
				}
				break;
			case 15: // 升级对话框回调
				final int id = v.getId();
				UpgradeDialog cntx = (UpgradeDialog)target;
				// Confirm either downloads the package or opens a store page; any other button
				// closes the dialog and cancels a download already started.
				if (id == R.id.btn2) {
					boolean download = true;
					String channel = "";

					/* 获取渠道信息
					获取手机厂商信息，用于选择不同的应用市场
					判断：小米手机为MI，华为为HUAWEI
					*/
					String manufacturer = Build.FINGERPRINT;

					// The build fingerprint is scanned for a vendor token. A match sets the
					// channel key and the store package to open, while an unmatched fingerprint
					// becomes the channel key itself with no store package. Without upgradeInfo,
					// the download path is always taken.
					if (UpgradeDialog.upgradeInfo != null) {
						/* 在升级配置中找到相应的渠道时，再检查版本代码；
						否则，表明未配置相应的渠道信息，此时下载apk。
						*/
						if (manufacturer.contains("HUAWEI")) {
							channel = "HUAWEI";
							manufacturer = "com.huawei.appmarket";
						} else if (manufacturer.contains("HONOR")) {
							channel = "HONOR";
							manufacturer = "com.hihonor.appmarket";
						} else if (manufacturer.contains("MI") || manufacturer.contains("XIAOMI")) {
							channel = "MI";
							manufacturer = "com.xiaomi.market";
						} else if (manufacturer.contains("OPPO")) {
							channel = "OPPO";
							manufacturer = "com.heytap.market";
						} else if (manufacturer.contains("VIVO")) {
							channel = "VIVO";
							manufacturer = "com.bbk.appstore";
						} else {
							// 未识别的厂商：以设备指纹查找配置，不指定应用市场
							channel = manufacturer;
							manufacturer = "";
						}

						// A configured channel downloads only when versionCode is greater than the
						// configured number, so 42 against 41 downloads and 41 against 41 opens
						// the store; an unconfigured channel downloads, and a value that is not an
						// int is rethrown unchecked.
						if (UpgradeDialog.upgradeInfo.has(channel)) {
							try {
								download = UpgradeDialog.versionCode > UpgradeDialog.upgradeInfo.getInt(channel);
							} catch (JSONException e) {
								throw new RuntimeException(e);
							}
						}
					}

					/*
              升级版本号大于配置数，或未配置相应的渠道时，显示下载进度条，并更新应用程序；
              其它情况，在应用市场里显示应用程序。
             */
					final BaseActivity activity = cntx.activity;
					if (download) {
						// 开始下载
						cntx.progressBar.setVisibility(View.VISIBLE);
						cntx.confirmButton.setEnabled(false);

						// The file is saved as update.apk in the app-specific external Downloads
						// directory, and the returned download id drives both the progress query
						// and cancellation.
						cntx.downloadRequest = new DownloadManager.Request(Uri.parse(UpgradeDialog.downloadUrl));
						cntx.downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
						cntx.downloadRequest.setTitle(activity.getResources().getString(R.string.app_name));
						cntx.downloadRequest.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS,
								"update.apk");

						cntx.downloadManager = (DownloadManager)activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
						cntx.downloadId = cntx.downloadManager.enqueue(cntx.downloadRequest);

						cntx.downloadQuery = new DownloadManager.Query();
						cntx.downloadQuery.setFilterById(cntx.downloadId);

						// 执行下载进度轮询
						cntx.pollTimer = new Timer();
						DownloadProgressTask progressTask = new DownloadProgressTask(cntx);
						// The first poll runs after 1000 ms and then every 1000 ms;
						// DownloadProgressTask cancels pollTimer itself once the download succeeds
						// or fails.
						cntx.pollTimer.schedule(progressTask, 1000, 1000);
					} else {
						// 在应用市场中查看
						AppUtils.dismissTopDialog();
						Uri uri = Uri.parse("market://details?id=com.dradevex.cims");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// Without a matched store package, the system picks any handler of the
						// market URI; the new-task flag is set on the view intent.
						if (!manufacturer.isEmpty()) {
							intent.setPackage(manufacturer);
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}

				} else {
					AppUtils.dismissTopDialog();

					// 取消下载
					if (cntx.downloadManager != null) {
						// downloadManager is set only after a download was enqueued, so closing
						// before confirming skips this; removal drops the queued or partial
						// download, and cancelling the timer stops polling.
						cntx.downloadManager.remove(cntx.downloadId);
						cntx.pollTimer.cancel();
					}
				}

				break;
			default:
				// Any unhandled action closes the top dialog and starts the login screen with
				// relogin set; target must be a Context.
				AppUtils.dismissTopDialog();
				final Context context = (Context)target;
				Intent intent2 = new Intent(context, ActivityLogin.class);
				intent2.putExtra("relogin", true);
				context.startActivity(intent2);
		}
	}
}
