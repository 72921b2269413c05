/*
 * A started, unbound service that turns each incoming intent into a status-bar notification.
 * onStartCommand reads the id, title and msg extras and creates the NotificationManager and the
 * "schedule" channel on first use. It then posts a notification whose tap opens
 * ActivityNotification with the same extras. Every notification uses notification id 1 and
 * PendingIntent request code 1, so each new one replaces the previous one rather than adding to
 * it.
 */
package com.dradevex.cims;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

// 通知服务
public class AlarmService extends Service {
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;

    @Override
    public final IBinder onBind(final Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public final void onCreate() {
        Log.d("服务", "创建");
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        Log.d("服务", "销毁");
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Android may pass a null intent when it restarts a killed service. That case posts
        // nothing and asks not to be restarted again.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        Log.d("服务", "收到：" + action + "，标题：" + intent.getStringExtra("title") + "，内容：" + intent.getStringExtra("msg"));
        // id defaults to 0 when the extra is missing, and title and msg may be null.
        final int id = intent.getIntExtra("id", 0);
        final String title = intent.getStringExtra("title"), msg = intent.getStringExtra("msg");
        // The manager and channel are set up once per service instance. Once a channel with this
        // id exists, Android keeps its original sound and vibration settings even if they are
        // passed again.
        if (notificationManager == null) {
            // The sound is an android.resource URI inside this app's own package.
            final String soundUri = "android.resource://" + this.getPackageName() + "/2131886080";
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // 通知通道
            NotificationChannel channel = new NotificationChannel("schedule", "日程提醒", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false); // 灯光
            channel.enableVibration(true); // 震动
            channel.setVibrationPattern(new long[]{100L, 200L, 300L});
            channel.setSound(Uri.parse(soundUri), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // A new builder for each command stops settings from an earlier notification from carrying
        // over.
        notificationBuilder = new NotificationCompat.Builder(this, "schedule");
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(msg);
        notificationBuilder.setShowWhen(true);

        final Intent badge = new Intent(this, ActivityNotification.class);
        badge.putExtra("id", id);
        badge.putExtra("title", title);
        badge.putExtra("msg", msg);
        // With the fixed request code 1 and FLAG_UPDATE_CURRENT, the existing pending intent has
        // its extras replaced by the latest id, title and msg.
        PendingIntent intentPendingIntent = PendingIntent.getActivity(this, 1, badge, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(intentPendingIntent);
        // 通知栏滚动的文字
        notificationBuilder.setTicker(this.getString(R.string.alarm_notification));
        //设置通知时间
        notificationBuilder.setWhen(System.currentTimeMillis());
        // FLAG_AUTO_CANCEL: tapping the notification removes it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        // 通知属性：声音，LED，和震动
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL); // DEFAULT_LIGHTS also sets FLAG_SHOW_LIGHTS (LED)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // The fixed id 1 means a new notification replaces the one still shown.
        notificationManager.notify(1, notificationBuilder.build()); // 1是通知id
        // Returns the Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
