/*
 * Runs a one-to-one chat with the user chatUid over local broadcasts. onCreate sends a "get"
 * request, shows progress and registers a receiver for "chat" and "error" actions. onResume
 * broadcasts "connect", and onDestroy unregisters the receiver. handleServerMessage parses a JSON
 * string and handles one of three shapes: an "id" notice, answered with a get for that id; a
 * single "say" message, appended; or a "chats" batch of history, prepended. It then redraws the
 * list and scrolls it. The messages list, oldestId, previousSize and the flags are state on the
 * activity that handleServerMessage reads and updates.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.ActionReceiver;
import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import widget.ScrollHandler;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ChatHandler;
import app.ui2.ChatMessage;
import app.ui2.CommonUtils;
import app.ui2.MultiListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.StringBuilderFactory;

/**
 * Chat with one user, chatUid. Every request goes out through LocalBroadcastManager as "chat:" plus JSON
 * plus CRLF.
 */
public class ActivityChat extends BaseActivity implements View.OnClickListener {

    public Intent intent;
    /**
     * -1 when the "uid" extra is missing.
     */
    public int chatUid;
    /**
     * oldestId is the id of the last entry taken from a chats batch, which is the first row after
     * prepending; a value above 0 means history is already shown. previousSize is the message
     * count before the latest batch and is used to keep the viewed row in place.
     */
    public int oldestId, previousSize;
    public LocalBroadcastManager broadcastManager;
    public ListView messageList;
    /**
     * Hidden when the "online" extra is above 0, visible otherwise.
     */
    public View offlineBadge;
    public MultiListAdapter messageAdapter;
    public EditText inputField;

    public final ActionReceiver receiver = new ActionReceiver(5, this);

    /**
     * hasMore follows the server's "no" count; initialLoad is cleared after the first handled
     * message; handleServerMessage sets autoScroll back to true.
     */
    public boolean autoScroll = true, hasMore = false, initialLoad = true;
    public final ChatHandler handler = new ChatHandler(this);
    /**
     * ChatMessage objects, oldest first.
     */
    public final ArrayList messages = new ArrayList();

    /**
     * Static handler for one server message aimed at the given activity; any message whose uid
     * differs from the activity's chatUid is ignored.
     */
    public static void handleServerMessage(ActivityChat activity, String backup) throws JSONException {

        Log.d("聊天", backup);

        JSONObject jo = new JSONObject(backup);

        // A missing uid counts as 0, so such a message passes only when chatUid is 0.
        int uid = jo.has("uid") ? jo.getInt("uid") : 0;
        if (uid != activity.chatUid) {
            return;
        }

        int sel = -1;

        // An "id" notice carries no body, so the message itself is requested with a get naming
        // that uid and id; the list is still redrawn below.
        if (jo.has("id")) {
            String msg = String.format(Locale.CHINA, "chat:{\"cmd\": \"get\", \"uid\": %d, \"id\": %d}\r\n", jo.getInt("uid"), jo.getInt("id"));
            Intent intent = new Intent("send");
            intent.putExtra("cmd", msg);
            activity.broadcastManager.sendBroadcast(intent);
        } else if (jo.has("say")) {

            JSONObject say = jo.getJSONObject("say");

            ChatMessage cm = new ChatMessage();
            cm.id = say.getInt("id");
            cm.senderId = say.getInt("U");
            // "T" is in seconds; for example, 120 becomes 120000 ms.
            cm.time = say.getLong("T") * 1000L;

            // the "F" value is not used, but it must be present
            say.getInt("F");

            cm.content = say.getString("B");
            cm.timeText = AppUtils.formatDateTime(cm.time);

            activity.messages.add(cm);

            // A message not sent by chatUid clears the input, which onClick leaves filled after
            // sending, and turns auto-scroll back on.
            if (cm.senderId != activity.chatUid) {
                activity.inputField.setText("");
                activity.autoScroll = true;
            }
        } else if (jo.has("chats")) {

            // Counterpart of the AppUtils.showProgress call made when the get request was sent.
            AppUtils.decrementProgress();

            // hasMore becomes true only for a "no" above 0 and keeps its value when "no" is
            // absent.
            if (jo.has("no")) {
                int no = jo.getInt("no");
                activity.hasMore = no > 0;
            }

            // When history is already shown, the first visible row and the current count are saved
            // so the view can stay on the same message after prepending.
            if (activity.oldestId > 0) {
                sel = activity.messageList.getFirstVisiblePosition();
                activity.previousSize = activity.messages.size();
            }

            final JSONArray chats = jo.getJSONArray("chats");
            final int sizeOfChats = chats.length();

            for (int i = 0; i < sizeOfChats; i++) {

                JSONObject chat = chats.getJSONObject(i);

                ChatMessage cm = new ChatMessage();
                cm.id = chat.getInt("id");
                cm.senderId = chat.getInt("U");
                cm.time = chat.getLong("T") * 1000L;
                cm.content = chat.getString("B");

                // the "F" value is not used, but it must be present
                chat.getInt("F");

                // Each entry is inserted at index 0. For a batch of [id 9, id 8], the list begins
                // 8, 9 and oldestId ends as 8.
                activity.messages.add(0, cm);

                activity.oldestId = cm.id;
            }

            long prevTime = 0;
            ChatMessage cm;

            // show a time label only when at least a minute passed since the last shown one
            for (int n = activity.messages.size(), i = 0; i < n; i++) {
                cm = (ChatMessage) activity.messages.get(i);

                // Zero marks a label that was already hidden, so the scan stops at the first zero.
                // For times of 100000, 130000 and 200000 ms, the first is shown, the second is
                // zeroed (30 s gap) and the third is shown (100 s after the first).
                if (cm.time == 0L) break;

                if (cm.time - prevTime < 60000L) {
                    cm.time = 0L;
                } else {
                    cm.timeText = AppUtils.formatDateTime(cm.time);
                    prevTime = cm.time;
                }
            }
        }

        activity.messageAdapter.notifyDataSetChanged();

        // Without saved history state, the list jumps to the end. Otherwise the old top row is
        // kept: 10 rows prepended to 20 with sel 3 give 30 - 20 + 3 = 13.
        if (sel < 0) {
            activity.autoScroll = true;
            activity.messageList.setSelection(activity.messages.size());
        } else {
            activity.messageList.setSelection(activity.messages.size() - activity.previousSize + sel);
        }

        activity.handler.removeMessages(-100);

        activity.initialLoad = false;
    }

    @Override
    public void onClick(View v) {

        int vid = v.getId();

        if (AppUtils.isDuplicateClick(vid)) {
            return;
        }

        switch (vid) {
            case R.id.btnBack:
                finish();
                break;

            // The button's Integer tag decides what happens after the dialog closes; tag 1 also
            // ends the activity.
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                vid = (Integer) v.getTag();
                if (vid == 1) {
                    finish();
                }
                break;

            case R.id.btnSend:
                // Empty input sends nothing; the text is not cleared here but when the message
                // comes back through handleServerMessage.
                if (inputField.length() > 0) {

                    JSONObject jo = new JSONObject();

                    try {
                        jo.put("cmd", "say");
                        jo.put("uid", chatUid);
                        jo.put("say", inputField.getText());

                        final String msg = "chat:" + jo.toString() + "\r\n";
                        final Intent intent = new Intent("send");
                        intent.putExtra("cmd", msg);
                        broadcastManager.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (AppUtils.sessionUserId <= 0) {
            return;
        }

        setContentView(R.layout.activity_chat);
        CommonUtils.getInstance().addOverlay(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        intent = getIntent();
        chatUid = intent.getIntExtra("uid", -1);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            final View vv = StringUtils.setCustomView(ab, 0.0F, false, R.layout.action_bar_chat);
            if (vv != null) {
                ((TextView) vv.findViewById(R.id.title)).setText(StringBuilderFactory.create(StringUtils.nullToDefault(intent.getStringExtra("name"), "@")).append(AppUtils.communityName(intent.getIntExtra("cid", -1))).toString());
                StringUtils.setJoinedText(AppUtils.userName, "@", AppUtils.unitName, (TextView) ab.getCustomView().findViewById(R.id.subTitle));
                offlineBadge = vv.findViewById(R.id.offline);
                if (intent.getIntExtra("online", 0) > 0) {
                    offlineBadge.setVisibility(View.GONE);
                } else {
                    offlineBadge.setVisibility(View.VISIBLE);
                }
                vv.findViewById(R.id.btnBack).setOnClickListener(this);

            }
        }

        messageList = findViewById(R.id.list);
        messageAdapter = new MultiListAdapter(this, this);
        messageList.setAdapter(messageAdapter);
        messageList.setOnScrollListener(new ScrollHandler(1, this));
        inputField = findViewById(R.id.input);
        ((Button) findViewById(R.id.btnSend)).setOnClickListener(this);

        // The first history request; its "chats" reply ends the progress shown here.
        JSONObject jo = new JSONObject();
        try {
            jo.put("cmd", "get");
            jo.put("uid", chatUid);
            final String msg = "chat:" + jo.toString() + "\r\n";
            final Intent intent = new Intent("send");
            intent.putExtra("cmd", msg);
            broadcastManager.sendBroadcast(intent);
            AppUtils.showProgress(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("chat");
        filter.addAction("error");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early for lack of a session, so there is no receiver to
        // unregister.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Skipped when no session set up the broadcast manager in onCreate.
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(new Intent("connect"));
        }
    }
}
