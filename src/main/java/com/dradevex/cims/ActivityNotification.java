/*
 * Handles a tapped push notification. It reads the schedule id, channel, title and message from
 * the launching intent, logs any URI or JMessageExtra payload and clears all JPush notifications.
 * If the app's process is found but not in the foreground, it moves this task to the front. For a
 * positive schedule id on the "schedule" channel, it shrinks its own window to one pixel and shows
 * an alarm dialog whose buttons come back to onClick; otherwise it finishes at once. Button 2
 * sends the schedule id to Schedule.gsp?a=alarm, and button 1 closes both the dialog and the
 * activity.
 */
package com.dradevex.cims;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui2.AppUtils;
import app.ui2.JsonRequestTask;
import app.ui2.CallbackDispatcher2;

import cn.jpush.android.api.JPushInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ActivityNotification extends AppCompatActivity implements View.OnClickListener {
  public ActivityManager activityManager;
  public ActivityNotification notifier;
  public int scheduleId = 0;
  public String title;
  public String message;
  public String channel;

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (AppUtils.isDuplicateClick(viewId))
      return;

    switch (viewId)
      { case R.id.btn1:
          AppUtils.dismissTopDialog();
          finish();
        break;

        case R.id.btn2:
          notifier = this;
          // Builds the request body by hand; for example, scheduleId 42 gives {"id": 42}.
          String json = String.format(Locale.CHINA, "{\"id\": %d}", scheduleId);
          AppUtils.showProgress(this);
          new JsonRequestTask("Schedule.gsp?a=alarm", json
                , new CallbackDispatcher2(3, this)).execute();
        break;
      }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE); //no title bar

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  //full screen
    activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

    Intent intent = getIntent();
    scheduleId = intent.getIntExtra("id", 0);
    channel = intent.getStringExtra("channel");
    title = intent.getStringExtra("title");
    message = intent.getStringExtra("msg");

// Rich push and ordinary push processing
    String uri = null;
    Uri data = intent.getData();
// opened by an URL
    if (null != data) {
      uri = getIntent().getData().toString();
      Log.d("推送处理", uri);
    }
// opened from the notification bar
    if (null == uri) {
      if (null != intent.getExtras()) {
        String message = getIntent().getExtras().getString("JMessageExtra");
        if (null != message) {
          Log.d("推送处理2", message);
        }
      }
    }

    JPushInterface.clearAllNotifications(this);
// Check the APP current state
    ActivityManager.RunningAppProcessInfo process = null;
    String packageName = getPackageName();
    // Searches the running processes for one named after this package and stops at the first
    // match. A null list or no match leaves process null, which takes the last log branch below.
    List processes = activityManager.getRunningAppProcesses();
    if (null != processes) {
      for (Iterator i = processes.iterator(); i.hasNext();) {
        ActivityManager.RunningAppProcessInfo candidate = (ActivityManager.RunningAppProcessInfo) i.next();
        if (candidate.processName.equals(packageName)) {
          process = candidate;
          break;
        }
      }
    }
    if (process != null) {
      if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        Log.d("推送处理", "在前台");
      }
      else {
        Log.d("推送处理", "在后台");
        // Reached only when the process exists but is not in the foreground.
        activityManager.moveTaskToFront(getTaskId(), 0);     //Bring the task to the foreground
      }
    }
    else Log.d("推送处理", "重新启动App");

// a schedule id for schedule notices, 0 for other information
    if (scheduleId > 0 && channel.equals("schedule")) {
      Window window = getWindow();
      // Anchors the window at the top-left corner and sizes it 1 × 1 px, so the activity itself is
      // practically invisible and only the dialog is seen.
      window.setGravity(Gravity.LEFT | Gravity.TOP);
      WindowManager.LayoutParams wmParams = window.getAttributes();
      wmParams.x = 0;
      wmParams.y = 0;
      wmParams.height = 1;
      wmParams.width = 1;
      window.setAttributes(wmParams);
// prepare the dialog layout
      String title = getString(R.string.titleScheduleAlarm);
      window = AppUtils.showIconTextDialog(this, R.layout.dialog_schedule_nofity, R.drawable.ic_calendar3
                                        , title, 0, this);
      TextView textView = window.findViewById(R.id.message);
      textView.setText(message);
      textView = window.findViewById(R.id.title2);
      // this.title is the title from the intent, while the local title above is the dialog heading
      // taken from resources.
      textView.setText(this.title);
    }
    else
      finish();
  }
}
