// Stand-in for JPush's cn.jpush.android.api.JPushInterface; no registry serves the JPush SDK.
// There is no push server here: a run or test hands a message to deliverMessage or
// deliverNotification, and the stand-in passes it, as the SDK does, to the JPushMessageReceiver
// the app declares in its manifest (a notification is shown first with the registered builder).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();
    private static boolean debugMode;
    private static int nextNotificationId = 1;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Empty here; the SDK's call stops the crash handler it installs to collect app crashes.
     */
    public static void stopCrashHandler(Context context) {
    }

    /** Assigns this install its registration id (kept across runs) and tells the receiver. */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debugMode) {
            Log.d(TAG, "init, registration id " + id);
        }
        // Here onRegister runs synchronously on every init, whereas the SDK registers with its
        // server in the background and calls onRegister once that succeeds.
        for (JPushMessageReceiver receiver : receivers(context)) {
            receiver.onRegister(context, id);
        }
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    public static int isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }

    public static void goToAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Empty here; the SDK sets the launcher badge count on devices that support it.
     */
    public static void setBadgeNumber(Context context, int number) {
    }

    public static void clearAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /** Hands a custom (pass-through) message to the app's receiver. */
    public static void deliverMessage(Context context, CustomMessage message) {
        for (JPushMessageReceiver receiver : receivers(context)) {
            receiver.onMessage(context, message);
        }
    }

    /** Shows a notification with the builder registered under its builder id, then tells the receiver. */
    public static void deliverNotification(Context context, NotificationMessage message) {
        BasicPushNotificationBuilder builder = builders.get(message.notificationBuilderId);
        if (builder == null) {
            builder = builders.get(1);
        }
        if (builder == null) {
            builder = new BasicPushNotificationBuilder(context);
            builder.statusBarDrawable = context.getApplicationInfo().icon;
        }
        String channelId = message.notificationChannelId == null ? "JPush" : message.notificationChannelId;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (message.notificationId == 0) {
            message.notificationId = nextNotificationId++;
        }
        Notification notification = builder.build(channelId, message.notificationTitle, message.notificationContent);
        manager.notify(message.notificationId, notification);
        for (JPushMessageReceiver receiver : receivers(context)) {
            receiver.onNotifyMessageArrived(context, message);
        }
    }

    /** Tells the receiver that the user opened the notification. */
    public static void openNotification(Context context, NotificationMessage message) {
        for (JPushMessageReceiver receiver : receivers(context)) {
            receiver.onNotifyMessageOpened(context, message);
        }
    }

    /** The JPushMessageReceiver subclasses the app declares in its manifest. */
    private static List<JPushMessageReceiver> receivers(Context context) {
        List<JPushMessageReceiver> list = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers == null) {
                return list;
            }
            for (ActivityInfo receiver : info.receivers) {
                Class<?> cls;
                try {
                    cls = Class.forName(receiver.name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (JPushMessageReceiver.class.isAssignableFrom(cls)) {
                    list.add((JPushMessageReceiver) cls.getDeclaredConstructor().newInstance());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "no receiver", e);
        }
        return list;
    }
}
