// Stand-in for JPush's cn.jpush.android.api.NotificationMessage (a notification push); no
// registry serves the JPush SDK.
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
    public String notificationChannelId;
    public int notificationBuilderId;

    @Override
    public String toString() {
        return "NotificationMessage{notificationId=" + notificationId + ", msgId='" + msgId
                + "', notificationTitle='" + notificationTitle + "', notificationContent='" + notificationContent
                + "', notificationExtras='" + notificationExtras + "', notificationChannelId='"
                + notificationChannelId + "'}";
    }
}
