/*
 * A bound Android service that keeps one OkHttp websocket open to the server's connect path, sends
 * text to it and turns JSON replies into local broadcasts, notifications, sound and vibration.
 * Binding reads the session user and run key from AppUtils and opens the socket through reconnect
 * and connect; unbinding or destruction closes it through disconnect. Text that cannot be sent yet
 * is appended to pendingMessages and sent after handleLoginReply sees a successful login. The
 * fields state and webSocket are shared by every path, and reconnect and disconnect lock on
 * ServiceLock.class while changing them. The handlers keep the per-user and per-section counts in
 * AppUtils.chatUsers and AppUtils.sectionById current and tell listeners through "users"
 * broadcasts whose act values are 0 to 3.
 */
package com.dradevex.cims;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.ui2.AppUtils;
import app.ui2.CallbackDispatcher2;
import app.ui2.ChatUser;
import app.ui2.SectionState;
import app.ui2.ServiceEventReceiver;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.ws.RealWebSocket;

import app.socket.ServiceLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketService extends Service {
    /**
     * Copied from AppUtils on bind and on each reconnect with a positive session user, then
     * written into the join payload by handleLoginReply.
     */
    public int userId = 0;
    public int roomId = 0;
    /**
     * 0 means no socket, 1 is set as soon as connect starts one, sendMessage writes directly only
     * in 2, and connect also accepts 4.
     */
    public int state = INITIAL_STATE;
    public String serverUrl;
    public LocalBroadcastManager broadcaster;
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so they live
     * exactly as long as the service.
     */
    public final ServiceEventReceiver sendReceiver = new ServiceEventReceiver(this, 1);
    public final ServiceEventReceiver commandReceiver = new ServiceEventReceiver(this, 0);
    public SoundPool soundPool;
    public final Binder binder = new Binder();
    /**
     * Assigned in the static block, which runs before any instance field initialiser, so state
     * always starts at 0.
     */
    public static final int INITIAL_STATE;
    /**
     * 0 means no sound is loaded; onDestroy resets it to 0 and vibrateAndPlaySound skips playback
     * in that case.
     */
    public int soundId = 0;
    public RealWebSocket webSocket;
    public final CallbackDispatcher2 socketListener = new CallbackDispatcher2(20, this);
    public NotificationManager notificationManager;
    public NotificationChannel chatChannel;
    public NotificationChannel scheduleChannel;
    /**
     * Messages written while not connected are concatenated here, e.g. "a\r\n" then "b\r\n" gives
     * "a\r\nb\r\n", and later sent as one frame.
     */
    public String pendingMessages = "";

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        userId = AppUtils.sessionUserId;
        roomId = AppUtils.runKey;
        // reconnect does nothing when the session user id is not positive, but the binder is still
        // returned.
        reconnect();
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        // Guards against rebuilding the pool if it already exists; onDestroy sets it back to null.
        if (soundPool == null) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(16)
                    .setAudioAttributes(attrs)
                    .build();
            try {
                // If the asset cannot be opened, soundId stays 0 and the message sound is never
                // played.
                AssetFileDescriptor afd = getAssets().openFd("msg.wav");
                soundId = soundPool.load(afd, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        serverUrl = AppUtils.baseUrl + "/cims/connect.gsp";
        String upperResult;
        if (serverUrl.startsWith("http://")) {
            upperResult = serverUrl.replaceFirst("http://", "ws://");
        } else {
            upperResult = serverUrl.replaceFirst("https://", "wss://");
        }
        serverUrl = upperResult;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // Creating a channel that already exists with the same id only updates it, so repeated
        // service creation is harmless here.
        if (chatChannel == null) {
            chatChannel = new NotificationChannel("chat", "聊天", NotificationManager.IMPORTANCE_DEFAULT);
            chatChannel.enableLights(true);
            chatChannel.enableVibration(true);
            chatChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(chatChannel);
        }
        if (scheduleChannel == null) {
            scheduleChannel = new NotificationChannel("schedule", "日程提醒", NotificationManager.IMPORTANCE_DEFAULT);
            scheduleChannel.enableLights(true);
            scheduleChannel.enableVibration(true);
            scheduleChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(scheduleChannel);
        }
        // "send" broadcasts go to sendReceiver, while the four command actions below share
        // commandReceiver.
        IntentFilter intent_filter = new IntentFilter("send");
        broadcaster.registerReceiver(sendReceiver, intent_filter);
        IntentFilter command_filter = new IntentFilter("schedule");
        command_filter.addAction("sound");
        command_filter.addAction("token");
        command_filter.addAction("connect");
        broadcaster.registerReceiver(commandReceiver, command_filter);
        Log.d("创建", getApplicationInfo().uid + "");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Playback is paused and the sample unloaded before release, and soundId is reset so
        // nothing plays through the released pool.
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(soundId);
            soundPool.release();
            soundPool = null;
            soundId = 0;
        }
        // The socket is closed before the receivers are removed, so no "send" broadcast can arrive
        // after this point.
        disconnect();
        broadcaster.unregisterReceiver(sendReceiver);
        broadcaster.unregisterReceiver(commandReceiver);
        Log.d("销毁", "WebSocketService");
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        // Closing on unbind means a later bind goes through onBind and reconnect again to open a
        // fresh socket.
        disconnect();
        return super.onUnbind(intent);
    }

    public final void reconnect() {
        // Shares the lock with disconnect, so the close-then-open pair cannot interleave with
        // another close.
        synchronized (ServiceLock.class) {
            int sessionUserId = AppUtils.sessionUserId;
            if (sessionUserId > 0) {
                userId = sessionUserId;
                roomId = AppUtils.runKey;
                if (webSocket == null) {
                    connect();
                } else {
                    // disconnect resets state to 0, which is what lets connect's guard pass for
                    // the new socket.
                    disconnect();
                    connect();
                }
            }
        }
    }

    /**
     * A call while connecting (1) or open (2) returns silently, so repeated calls do not open a
     * second socket.
     */
    public final void connect() {
        // Only start a new connection when idle (0) or closed (4)
        if (state != 0 &&
                state != 4) {
            return;
        }
        // Create a client builder
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Set builder fields
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        // Connect and write wait at most 5 seconds and reads 10 seconds before the client fails
        // the call.
        builder.writeTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);

        // Create a client from the builder
        OkHttpClient client = new OkHttpClient(builder);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(serverUrl);
        Request request = requestBuilder.build();
        // The socket is built directly with the shared task runner, and its events go to
        // socketListener; ping interval and compression threshold come from the client.
        RealWebSocket webSocket = new RealWebSocket(TaskRunner.INSTANCE, request, socketListener, new Random(), client.pingIntervalMillis(), null, client.minWebSocketMessageToCompress());
        if (request.headers().get("Sec-WebSocket-Extensions") != null) {
            webSocket.failWebSocket(new ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'"), null);
        } else {
            // The upgrade request (Upgrade, Connection, Sec-WebSocket-Key, version 13 and
            // permessage-deflate) goes out over HTTP/1.1 on a copy of the client.
            webSocket.connect(client);
        }
        // The field and state 1 are set in both branches, so a failed start still counts as a
        // socket to close.
        this.webSocket = webSocket;
        state = 1;
    }

    /**
     * Every code is broadcast under action "error" with extra "error"; only codes 1 and 4 also
     * close the socket.
     */
    public final void broadcastError(int error) {
        Intent intent = new Intent("error");
        intent.putExtra("error", error);
        broadcaster.sendBroadcast(intent);
        if (error == 1 || error == 4) {
            disconnect();
        }
    }

    public final void vibrateAndPlaySound() {
        if (AppUtils.vibrator == null) {
            AppUtils.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        // A single 150 ms pulse at the default strength, created on first use and kept in
        // AppUtils.
        AppUtils.vibrator.vibrate(VibrationEffect.createOneShot(150L, VibrationEffect.DEFAULT_AMPLITUDE));
        if (soundId != 0) {
            // Full volume on both sides, priority 16, no loop and normal rate.
            soundPool.play(soundId, 1.0F, 1.0F, 16, 0, 1.0F);
        }
    }

    public final void disconnect() {
        synchronized (ServiceLock.class) {
            if (webSocket != null) {
                // 1000 is the normal closure code; state drops to 0 only when a socket existed, so
                // a state left at 4 with a null socket stays 4.
                webSocket.close(1000, null);
                webSocket = null;
                state = 0;
            }
        }
    }

    public final void sendMessage(String message) {
        Log.d("发送", message);
        // Anything not sent now is queued, and reconnect then closes any existing socket and opens
        // a new one, so each queued call restarts the connection.
        if (webSocket != null && state == 2) {
            webSocket.send(message);
        } else {
            pendingMessages = pendingMessages + message;
            reconnect();
        }
    }

    /**
     * Three outcomes: a nonzero ret is an error, an "SP" value asks for a join, and otherwise the
     * login succeeded.
     */
    public final void handleLoginReply(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        int result = message.getInt("ret");
        if (result != 0) {
            if (result == 1) {
                // Code 1 is mapped to 4; both make broadcastError close the socket, but listeners
                // only ever see 4 from here.
                result = 4;
            }
            broadcastError(result);
        } else if (message.has("SP")) {
            // Builds a JSON-like array, e.g. userId 7, roomId 3 and SP "x" give [7, 3, "x"], which
            // is encrypted and sent after "join:".
            String logon = String.format(Locale.CHINA, "[%d, %d, \"%s\"]", userId, roomId, message.getString("SP"));
            try {
                Log.d("服务", String.format(Locale.CHINA, "[%d, %d]", userId, roomId));
                sendMessage("join:" + AppUtils.rsaEncrypt(logon) + "\r\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // After login, GUI:0 is requested, plus the current community when its id is positive,
            // before the queued text.
            if (AppUtils.serverConfig.chatEnabled) {
                sendMessage("GUI:0\r\n");
                if (AppUtils.currentCommunityId > 0) {
                    sendMessage("GUI:" + AppUtils.currentCommunityId + "\r\n");
                }
            }
            // The queue is sent as one frame and then cleared.
            if (!pendingMessages.isEmpty()) {
                sendMessage(pendingMessages);
                pendingMessages = "";
            }
        }
    }


    /**
     * 显示通知
     */
    public final void showAlarmNotification(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        // Only messages whose cmd is "alarm" produce a notification; anything else returns without
        // effect.
        if (!message.has("cmd") || !message.getString("cmd").equals("alarm")) {
            return;
        }
        int id = message.getInt("id");
        String title = message.getString("title");
        String msg = message.getString("content");
        Intent intent = new Intent(this, ActivityNotification.class);
        intent.putExtra("id", id);
        intent.putExtra("channel", "schedule");
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // Request code 1 with FLAG_UPDATE_CURRENT makes all alarms share one PendingIntent whose
        // extras are replaced by the latest alarm.
        PendingIntent pi = PendingIntent.getActivity(this, 1, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "schedule");
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.ic_cims);
        builder.setContentIntent(pi);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cims);
        // Older platforms need the large icon scaled down to the allowed size
        if (bitmap != null && Build.VERSION.SDK_INT < 27) {
            Resources resources = builder.mContext.getResources();
            int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                // Keeps the aspect ratio, e.g. 200x100 with a 128x128 limit gives scale min(0.64,
                // 1.28) = 0.64 and a 128x64 icon; Math.max(1, ...) avoids division by zero.
                double scale = Math.min((double) maxWidth / Math.max(1, bitmap.getWidth()),
                        (double) maxHeight / Math.max(1, bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale),
                        (int) Math.ceil(bitmap.getHeight() * scale), true);
            }
        }
        builder.setLargeIcon(bitmap);
        builder.setAutoCancel(true);
        Notification result = builder.build();
        // The alarm id is the notification id, so an alarm with an id already shown replaces that
        // notification.
        notificationManager.notify(id, result);
    }

    public final void handleChatMessage(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        // Messages with neither "say" nor "uid" are ignored; otherwise the raw JSON is always
        // rebroadcast as "chat" at the end.
        if (message.has("say") || message.has("uid")) {
            int count = 0;
            if (message.has("new")) {
                count = message.getInt("new");
                // Sound and vibration happen only for a positive "new" count, even when the user
                // is not in chatUsers.
                if (count > 0) {
                    vibrateAndPlaySound();
                }
            }
            ChatUser user = message.has("uid") ? AppUtils.chatUsers.get(message.getInt("uid")) : null;
            if (user != null) {
                SectionState section = AppUtils.sectionById.get(user.cid);
                // Act 2 is sent only when the user's unread count crosses zero, e.g. 0 to 3
                // broadcasts but 3 to 5 only stores the value.
                if (count > 0 != user.newCount > 0) {
                    user.newCount = count;
                    Intent intent = new Intent("users");
                    intent.putExtra("act", 2);
                    intent.putExtra("obj", user);
                    broadcaster.sendBroadcast(intent);
                } else {
                    user.newCount = count;
                }
                if (section != null) {
                    // newCount is recounted as the number of children with unread > 0, e.g. [0, 3, 0]
                    // gives 1. Act 1 is broadcast only when the old and new totals differ in being
                    // zero.
                    int total = section.newCount;
                    ArrayList children = section.children;
                    int size = children.size();
                    section.newCount = 0;
                    for (int i = 0; i < size; i++) {
                        ChatUser temp = (ChatUser) children.get(i);
                        if (temp.newCount > 0) {
                            section.newCount++;
                        }
                    }
                    if (total > 0 != section.newCount > 0) {
                        Intent intent = new Intent("users");
                        intent.putExtra("act", 1);
                        intent.putExtra("obj", section);
                        broadcaster.sendBroadcast(intent);
                    }
                }
            }
            Intent intent = new Intent("chat");
            intent.putExtra("cmd", json);
            broadcaster.sendBroadcast(intent);
        }
    }

    public final void handleUserUpdate(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        int errNo = 0;
        if (message.has("ret")) {
            errNo = message.getInt("ret");
        }
        // Unlike handleLoginReply, ret is passed on unchanged, so 1 and 4 close the socket and
        // other codes are only reported.
        if (errNo != 0) {
            broadcastError(errNo);
        } else {
            if (message.has("users")) {
                if (message.has("cids")) {
                    JSONArray new_detail = message.getJSONArray("cids");
                    // Each id in "cids" is requested with its own GUI message.
                    for (int i = 0, cnt = new_detail.length(); i < cnt; i++) {
                        sendMessage("GUI:" + new_detail.getInt(i) + "\r\n");
                    }
                    // Section 0 must exist in sectionById; a missing entry makes section null and
                    // throws here.
                    SectionState section = AppUtils.sectionById.get(0);
                    if (section.visible) {
                        Intent intent = new Intent("users");
                        intent.putExtra("act", 0);
                        broadcaster.sendBroadcast(intent);
                    }
                }
                // When "users" is present, "cid" is required; getInt throws JSONException if it is
                // missing.
                int id = message.getInt("cid");
                SectionState section = AppUtils.sectionById.get(id);
                // A section's users are loaded only while visible is true, and visible is then set
                // false. Users already in chatUsers are skipped, so a repeated list adds no
                // duplicates.
                if (section != null && section.visible) {
                    section.visible = false;
                    JSONArray users = message.getJSONArray("users");
                    for (int i = 0, cnt = users.length(); i < cnt; i++) {
                        JSONObject user = users.getJSONObject(i);
                        int uid = user.getInt("uid");
                        if (!AppUtils.chatUsers.containsKey(uid)) {
                            String name = user.getString("name");
                            int online = user.getInt("online");
                            int chats = user.getInt("new");
                            ChatUser entry = new ChatUser();
                            entry.cid = id;
                            entry.uid = uid;
                            entry.text = name;
                            entry.online = online;
                            entry.newCount = chats;
                            AppUtils.chatUsers.put(uid, entry);
                            section.children.add(entry);
                            // onlineCount counts children with online > 0, the "online" value,
                            // and newCount counts those with newCount > 0, the "new" value.
                            if (entry.online > 0) section.onlineCount++;
                            if (entry.newCount > 0) section.newCount++;
                        }
                    }
                    // Act 3 carries the section after its users and counts are loaded.
                    Intent intent = new Intent("users");
                    intent.putExtra("act", 3);
                    intent.putExtra("obj", section);
                    broadcaster.sendBroadcast(intent);
                }
            } else if (message.has("uid")) {
                // An online update for a uid not in chatUsers is ignored.
                int uid = message.getInt("uid");
                ChatUser user = AppUtils.chatUsers.get(uid);
                if (user != null) {
                    user.online = message.getInt("online");
                    SectionState section = AppUtils.sectionById.get(user.cid);
                    if (section != null) {
                        // onlineCount is rebuilt from all children instead of adjusted by one,
                        // so repeated online updates for the same user cannot drift it.
                        section.onlineCount = 0;
                        ArrayList children = section.children;
                        int size = children.size();
                        for (int i = 0; i < size; i++) {
                            ChatUser temp = (ChatUser) children.get(i);
                            if (temp.online > 0) section.onlineCount++;
                        }
                        Intent intent = new Intent("users");
                        intent.putExtra("act", 1);
                        intent.putExtra("obj", section);
                        broadcaster.sendBroadcast(intent);
                    }
                    // The user is rebroadcast under act 2 on every online update, after the
                    // section's act 1 when the section exists.
                    Intent intent = new Intent("users");
                    intent.putExtra("act", 2);
                    intent.putExtra("obj", user);
                    broadcaster.sendBroadcast(intent);
                }
            }
        }
    }

}
