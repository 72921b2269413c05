// Stand-in for JPush's cn.jpush.android.api.BasicPushNotificationBuilder (the style of the
// notifications the SDK shows); no registry serves the JPush SDK.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class BasicPushNotificationBuilder {
    public final Context context;
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }

    Notification build(String channelId, String title, String content) {
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(statusBarDrawable)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(notificationDefaults)
                .build();
        notification.flags |= notificationFlags;
        return notification;
    }
}
