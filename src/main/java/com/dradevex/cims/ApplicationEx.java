/*
 * Sets up process-wide behaviour at application start. Uncaught exceptions are routed to the
 * shared CrashHandler, which keeps the previous handler, and a push notification style is
 * registered under builder id 1.
 */
package com.dradevex.cims;

import android.app.Application;
import android.app.Notification;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import app.ui2.CrashHandler;

public class ApplicationEx extends Application {
    public SharedPreferences preferences;

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d("应用", "创建");
        CrashHandler crash = CrashHandler.instance;
        crash.application = this;
        // The previous default handler is stored before it is replaced, so CrashHandler keeps a
        // reference to it.
        crash.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crash);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.ic_cims;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        // Push notifications that ask for builder id 1 use this icon, auto-cancel, sound and
        // vibration.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }
}
