/*
 * Routes Android broadcasts to one owner object chosen at construction: type picks a branch of
 * onReceive, and object is cast to the class that branch expects, such as ConnectivityMonitor, one
 * of the activities, a dialog handler or a Scheduler. Most branches then switch on the intent's
 * action string and either call into the owner or fill its views from shared AppUtils data. Any
 * type outside 1 to 13 falls to the Wi-Fi branch, which treats object as a Scheduler. If type and
 * object don't match, the first broadcast fails with ClassCastException.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevex.cims.ActivityArchive;
import com.dradevex.cims.ActivityAsk4LeaveSubmit;
import com.dradevex.cims.ActivityBuilding;
import com.dradevex.cims.ActivityChat;
import com.dradevex.cims.ActivityEAppointments;
import com.dradevex.cims.ActivityEReports;
import com.dradevex.cims.ActivityLogin;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.ActionClickListener;
import app.ui2.AppUtils;
import app.ui2.BackupClickListener;
import app.ui2.BaseActivity;
import app.ui2.ChatUser;
import app.ui2.DialogHandler;
import app.ui2.SectionState;

import app.location.LocationWorker;
import app.location.Logger;
import app.location.Scheduler;
import app.location.WifiScanner;

import app.core.ConnectivityListener;
import app.core.DispatchTask;

import app.monitor.ConnectivityMonitor;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionReceiver extends BroadcastReceiver {
	public ActionReceiver(int type, Object object) {
		this.type = type;
		this.object = object;
	}

	// type selects which owner this receiver serves; object is that owner
	public final int type;
	public final Object object;

	@Override
	public final void onReceive(Context context, Intent intent) {
		// In every branch that reads intent.getAction() directly, a broadcast without an action
		// throws NullPointerException, because switching on a null String or calling equals on it
		// does; only the default branch checks the action first.
		switch (type) {
		case 1:
			// The previous flag is kept so that only a change in connectivity is acted on;
			// repeated broadcasts with the same state do nothing.
			boolean prevConnected = ((ConnectivityMonitor) object).connected;
			((ConnectivityMonitor) object).connected = ConnectivityMonitor.isConnected(context);
			if (prevConnected != ((ConnectivityMonitor) object).connected) {
				if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
					Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + ((ConnectivityMonitor) object).connected);
				}
				ConnectivityListener listener = ((ConnectivityMonitor) object).listener;
				// Only a change to connected restarts requests, and a drop is just logged; the
				// restart holds the requestManager monitor, so it can't interleave with any other
				// block synchronized on that object.
				if (((ConnectivityMonitor) object).connected) {
					synchronized (listener.requestManager) {
						listener.requestTracker.restartRequests();
					}
				}
			}
			break;
		case 2:
			switch (intent.getAction()) {
			case "image":
				((ActivityArchive) object).images.put(AppUtils.settingsJson);
				break;
			}
			break;
		case 3:
			// Only a users broadcast with no act extra (read as -1) reloads approvers; any
			// explicit act value is ignored here.
			if (intent.getAction().equals("users"))
				if (intent.getIntExtra("act", -1) == -1) {
					((ActivityAsk4LeaveSubmit) object).loadApprovers();
				}
			break;
		case 4:
			Log.d("广播", intent.getAction());
			switch (intent.getAction()) {
			case "short":
				((ActivityBuilding) object).buildingAdapter.notifyDataSetChanged();
				break;
			}
			break;
		case 5:
			Log.d("广播", intent.getAction());
			switch (intent.getAction()) {
			case "chat":
				try {
					// The cmd extra is handed to the chat activity as a server message; a JSON
					// failure is printed and the broadcast is otherwise dropped.
					ActivityChat.handleServerMessage((ActivityChat) object, intent.getStringExtra("cmd"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case "error":
				AppUtils.decrementProgress();
				((ActivityChat) object).finish();
				break;
			}
			break;
		case 6:
			Log.d("广播", intent.getAction());
			switch (intent.getAction()) {
			case "eAppointment":
				// Each option is appended after whatever typeNames already holds, and the spinner
				// is rebuilt from the whole list; with no eAppointment entry nothing changes.
				if (AppUtils.optionListMap.containsKey("eAppointment")) {
					ArrayList<String> actions = AppUtils.optionListMap.get("eAppointment");
					for (int i = 0; i < actions.size(); i++)
						((ActivityEAppointments) object).typeNames.add(actions.get(i));
					((ActivityEAppointments) object).typeSpinner.setupFromList(((ActivityEAppointments) object).currentActivity, ((ActivityEAppointments) object).typeNames, SpinnerEx.DISPLAY_MODE_SINGLE, true);
				}
				break;
			}
			break;
		case 7:
			Log.d("广播", intent.getAction());
			switch (intent.getAction()) {
			case "eReport":
				// Options go in at index 1, so typeNames must already hold at least one entry,
				// which stays first; on an empty list addAll throws IndexOutOfBoundsException.
				if (!AppUtils.groupedOptions.containsKey("eReport") && AppUtils.optionListMap.get("eReport") != null) {
					((ActivityEReports) object).typeNames.addAll(1, AppUtils.optionListMap.get("eReport"));
					((ActivityEReports) object).typeSpinner.setupFromList(((ActivityEReports) object).currentActivity, ((ActivityEReports) object).typeNames, SpinnerEx.DISPLAY_MODE_SINGLE, false);
				}
				break;
			}
			break;
		case 8:
			((ActivityLogin) object).proceedToMain();
			break;
		case 9:
			Log.d("广播", intent.getAction());
			switch (intent.getAction()) {
			case "setup":
				((ActivityMain) object).setupActionBar(false);
				break;
			// Each building or group broadcast advances the bar one step and hides it once
			// progressValue reaches progressMax: with progressMax 2, the first sets progress 1 and
			// the second sets 2 and hides it.
			case "building":
			case "group":
				((ActivityMain) object).loadingBar.setProgress(++((ActivityMain) object).progressValue);
				if (((ActivityMain) object).progressValue >= ((ActivityMain) object).progressMax)
					((ActivityMain) object).loadingBar.hide();
				break;
			case "pwdDay":
				// The day extra is concatenated as is, so a missing extra shows as null in the
				// text.
				AppUtils.showTextAlert(((ActivityMain) object).currentActivity, "提示", "为了增加安全性，每" + intent.getStringExtra("day") + "天必须修改一次密码", R.string.btn_ok, 3, (ActivityMain) object);
				break;
			case "token":
				((ActivityMain) object).registerPushToken();
				break;
			case "inspects":
				((ActivityMain) object).buildInspectMenu();
				break;
			case "tables":
				((ActivityMain) object).buildTablesMenu();
				break;
			case "tags":
				((ActivityMain) object).buildTagsMenu();
				break;
			case "archive":
				((ActivityMain) object).buildArchiveMenu();
				break;
			case "appointment":
				((ActivityMain) object).fetchPending(2);
				break;
			case "resident":
				((ActivityMain) object).fetchPending(3);
				break;
			case "report":
				((ActivityMain) object).fetchPending(4);
				break;
			case "menu":
				((ActivityMain) object).applyMenuTitles();
				break;
			case "users":
				// The act extra chooses the update: 0 builds the section skeleton, 1 refreshes one
				// section header, 2 restyles one user row, 3 fills one section's rows; other
				// values, including a missing extra, do nothing.
				switch (intent.getIntExtra("act", -1)) {
				// Colours and tints are cached on the activity because acts 2 and 3 read them, so
				// those acts rely on act 0 having run.
				case 0:
					((ActivityMain) object).colorText = ((ActivityMain) object).getColor(R.color.text);
					((ActivityMain) object).colorBlack = ((ActivityMain) object).getColor(R.color.black);
					((ActivityMain) object).colorBorder = ((ActivityMain) object).getColor(R.color.border);
					((ActivityMain) object).tabTextColor = ColorStateList.valueOf(((ActivityMain) object).colorText);
					((ActivityMain) object).tabTextColorSelected = ColorStateList.valueOf(((ActivityMain) object).colorBlack);
					((ActivityMain) object).tabTextColorDefault = ColorStateList.valueOf(((ActivityMain) object).colorBorder);
					((ActivityMain) object).chatButton.setEnabled(true);
					((ActivityMain) object).floatingButton.setVisibility(View.VISIBLE);
					ViewGroup parent = (ViewGroup) ((ActivityMain) object).findViewById(R.id.userlist);
					LayoutInflater inflater = LayoutInflater.from(((ActivityMain) object).currentActivity);
					// Clearing first makes a repeated act 0 rebuild the list instead of adding a
					// second copy; each section then gets a caption and an empty container, both
					// stored on its SectionState for later acts.
					parent.removeAllViews();
					for (SectionState st : AppUtils.communitySections) {
						View caption = inflater.inflate(R.layout.item_userlist_caption, null);
						st.rootView = caption;
						((TextView) caption.findViewById(R.id.name)).setText(st.title);
						((ImageView) caption.findViewById(R.id.newMsg)).setVisibility(st.newCount > 0 ? View.VISIBLE : View.INVISIBLE);
						parent.addView(caption);
						caption.setTag(st);
						caption.setOnClickListener(((ActivityMain) object));
						LinearLayout container = (LinearLayout) inflater.inflate(R.layout.item_userlist, null);
						parent.addView(container);
						st.container = container;
						// Only the section whose cid equals loginCommunityId starts expanded; the
						// rest stay hidden.
						if (st.cid != AppUtils.loginCommunityId)
							container.setVisibility(View.GONE);
						else st.expanded = true;
					}
					break;
				case 1:
					SectionState st = (SectionState) intent.getSerializableExtra("obj");
					View root = st.rootView;
					// Header text is online over total children, so 3 online of 10 reads 3/10; if
					// act 0 never set rootView nothing is updated.
					if (root != null) {
						((TextView) root.findViewById(R.id.online)).setText(String.format(Locale.CHINA, "%d/%d", st.onlineCount, st.children.size()));
						((ImageView) root.findViewById(R.id.newMsg)).setVisibility(st.newCount > 0 ? View.VISIBLE : View.INVISIBLE);
					}
					break;
				case 2:
					ChatUser info = (ChatUser) intent.getSerializableExtra("obj");
					// A row not yet inflated by act 3 has a null view and is skipped. online is
					// read as bit flags: bit 1 shows the pc icon and bit 2 the mobile icon, so 3
					// shows both, 2 only mobile, 0 neither.
					if (info.view != null) {
						TextView textView = info.view.findViewById(R.id.name);
						ImageView imageView = info.view.findViewById(R.id.icon);
						// Other users are coloured by presence, black when online is nonzero and
						// border colour when zero; the session user's own row always gets the
						// plain text colour and tint.
						if (info.uid != AppUtils.sessionUserId) {
							textView.setTextColor(info.online > 0 ? ((ActivityMain) object).colorBlack : ((ActivityMain) object).colorBorder);
							imageView.setImageTintList(info.online > 0 ? ((ActivityMain) object).tabTextColorSelected : ((ActivityMain) object).tabTextColorDefault);
						} else {
							textView.setTextColor(((ActivityMain) object).colorText);
							imageView.setImageTintList(((ActivityMain) object).tabTextColor);
						}
						((ImageView) info.view.findViewById(R.id.pc)).setVisibility((info.online & 1) > 0 ? View.VISIBLE : View.GONE);
						((ImageView) info.view.findViewById(R.id.mobile)).setVisibility((info.online & 2) > 0 ? View.VISIBLE : View.GONE);
						((ImageView) info.view.findViewById(R.id.newMsg)).setVisibility(info.newCount > 0 ? View.VISIBLE : View.INVISIBLE);
					}
					break;
				case 3:
					// Needs rootView and container from act 0; without them container.addView or
					// root.findViewById throws NullPointerException.
					st = (SectionState) intent.getSerializableExtra("obj");
					root = st.rootView;
					inflater = LayoutInflater.from(((ActivityMain) object).currentActivity);
					int count = st.children.size();
					for (int i = 0; i < count; i++) {
						info = (ChatUser) st.children.get(i);
						// Each child gets a fresh row stored on its ChatUser, which is what act 2
						// later restyles.
						View userlist = inflater.inflate(R.layout.item_userlist_user, null);
						info.view = userlist;
						TextView textView = userlist.findViewById(R.id.name);
						textView.setText(info.text);
						ImageView imageView = userlist.findViewById(R.id.icon);
						if (info.uid != AppUtils.sessionUserId) {
							textView.setTextColor(info.online > 0 ? ((ActivityMain) object).colorBlack : ((ActivityMain) object).colorBorder);
							imageView.setImageTintList(info.online > 0 ? ((ActivityMain) object).tabTextColorSelected : ((ActivityMain) object).tabTextColorDefault);
							// Only other users' rows take clicks; the session user's own row gets
							// no listener.
							userlist.setOnClickListener(((ActivityMain) object));
						} else {
							textView.setTextColor(((ActivityMain) object).colorText);
							imageView.setImageTintList(((ActivityMain) object).tabTextColor);
						}
						((ImageView) userlist.findViewById(R.id.pc)).setVisibility((info.online & 1) > 0 ? View.VISIBLE : View.GONE);
						((ImageView) userlist.findViewById(R.id.mobile)).setVisibility((info.online & 2) > 0 ? View.VISIBLE : View.GONE);
						// The marker is only switched on here; with newCount 0 the icon keeps the
						// layout's own visibility.
						if (info.newCount > 0)
							((ImageView) userlist.findViewById(R.id.newMsg)).setVisibility(View.VISIBLE);
						// Rows are appended without clearing the container, and the tag links each
						// row back to its ChatUser.
						st.container.addView(userlist);
						userlist.setTag(info);
					}
					((TextView) root.findViewById(R.id.online)).setText(String.format(Locale.CHINA, "%d/%d", st.onlineCount, count));
					((ImageView) root.findViewById(R.id.newMsg)).setVisibility(st.newCount > 0 ? View.VISIBLE : View.INVISIBLE);
					break;
				}
				break;
			case "exit":
				Intent intent1 = new Intent(((ActivityMain) object).currentActivity, ActivityLogin.class);
				intent1.putExtra("relogin", true);
				((ActivityMain) object).startActivity(intent1);
				break;
			// All four menus are marked built and the cached community menu is dropped before the
			// update check.
			case "login":
				((ActivityMain) object).tablesBuilt = ((ActivityMain) object).inspectsBuilt = ((ActivityMain) object).tagsBuilt = ((ActivityMain) object).archiveBuilt = true;
				((ActivityMain) object).communityMenu = null;
				((ActivityMain) object).checkUpdate();
				break;
			}
			break;
		case 10:
			Log.d("广播", intent.getAction());
			switch (intent.getAction()) {
			case "class":
				// The spinner is enabled only once it has class options; function and license
				// actions are accepted and ignored.
				if (AppUtils.optionListMap.containsKey("class")) {
					ArrayList<String> actions = AppUtils.optionListMap.get("class");
					((ActivityShops) object).shopClassSpinner.setupFromList(((ActivityShops) object).currentActivity, actions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
					((ActivityShops) object).shopClassSpinner.setEnabled(true);
				}
				break;
			case "function":
				break;
			case "license":
				break;
			}
			break;
		case 11:
			Log.d("广播", intent.getAction());
			switch (intent.getAction()) {
			case "error":
				BaseActivity activity = (BaseActivity) object;
				// The dialog appears only while the activity is resumed, otherwise the broadcast
				// is dropped; a missing error extra is passed as 0.
				if (activity.resumed)
					AppUtils.showErrorDialog(activity.currentActivity, intent.getIntExtra("error", 0), new JSONObject(), null);
				break;
			}
			break;
		case 12:
			switch (intent.getAction()) {
			case "backup":
				try {
					// Here object is an ActionClickListener whose target must be a
					// BackupClickListener.
					BackupClickListener.handleBackupResult((BackupClickListener) ((ActionClickListener) object).target);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		case 13:
			switch (intent.getAction()) {
			case "qrcode":
				((DialogHandler) object).code.setText(intent.getStringExtra("code"));
				break;
			}
			break;
		default:
			if (context == null || intent == null)
				break;

			try {
				final String action = intent.getAction();
				if (TextUtils.isEmpty(action))
					break;

				if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					if (((Scheduler) object).wifiScanner != null) {
						// lastScanTime moves forward only when more than 4900 ms (5000 minus 100)
						// have passed: with lastScanTime 10000, now 14950 gives a gap of 4950 and
						// updates it, now 14850 doesn't. Either way the code goes on to dispatch
						// below.
						if (((Scheduler) object).wifiScanner.wifiManager != null && SystemClock.elapsedRealtime() - WifiScanner.lastScanTime > 5000 - 100L)
							WifiScanner.lastScanTime = SystemClock.elapsedRealtime();
					}
				} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					// A Wi-Fi state change only raises wifiStateChanged and stops, as does any
					// other action; neither reaches the dispatch step.
					if (((Scheduler) object).wifiScanner != null && ((Scheduler) object).wifiScanner.wifiManager != null)
						((Scheduler) object).wifiScanner.wifiStateChanged = true;
					break;
				} else break;

				try {
					// Results count as updated when extras exist and EXTRA_RESULTS_UPDATED is true
					// or absent; an intent with no extras dispatches nothing.
					if (intent.getExtras() != null && intent.getExtras().getBoolean(WifiManager.EXTRA_RESULTS_UPDATED, true)) {
						WifiScanner scanner = ((Scheduler) object).wifiScanner;
						if (scanner != null) {
							WifiScanner.lastResultsTime = System.currentTimeMillis();
							LocationWorker worker = scanner.worker;
							if (worker != null) {
								try {
									// The work is posted as DispatchTask 13 onto the worker's
									// handler, so onReceive returns without running it.
									Handler handler = worker.handler;
									if (handler != null)
										handler.post(new DispatchTask(13, worker));
								} catch (Throwable ex) {
									Logger.log("cl", "upw", ex);
								}
							}
						}
					}
				} catch (Throwable ex) {
				}
			} catch (Throwable ex) {
				// Errors while posting are logged under cl; other errors in the dispatch step are
				// discarded by the middle catch, so only errors before it reach this log.
				Logger.log("Aps", "onReceive", ex);
			}
			break;
		}
	}
}
