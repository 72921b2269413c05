/*
 * Push receiver that logs registration, custom-message and command callbacks, sends a local sound
 * broadcast when a notification arrives, and when a notification is tapped turns its JSON extras
 * into a launch of ActivityNotification carrying id, channel, title and msg.
 */
package com.dradevex.cims;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/** =============================================================
*	增强型推送消息接收器。
*   =============================================================
*/
public class JPushMessageReceiverEx extends JPushMessageReceiver
{
	@Override
	public final void onRegister(final Context context, final String registrationId)
	{
	  super.onRegister(context, registrationId);
	  Log.d("极光onRegister",registrationId);
	}

	@Override
	public final void onMessage(final Context context, final CustomMessage customMessage)
	{
	  super.onMessage(context, customMessage);
	  Log.d("极光onMessage", customMessage.toString());
	}

	@Override
	public final void onCommandResult(final Context context, final CmdMessage cmdMessage)
	{
	  super.onCommandResult(context, cmdMessage);
	  Log.d("极光onCommandResult", cmdMessage.toString());
	}

	@Override
	public final void onNotifyMessageArrived(final Context context, final NotificationMessage nMessage)
	{
	  super.onNotifyMessageArrived(context, nMessage);
	  Log.d("极光onNotifyMessageArrived", nMessage.toString());
	  //通知到达时广播 sound 意图
	  final LocalBroadcastManager bukmgr = LocalBroadcastManager.getInstance(context);
	  // LocalBroadcastManager delivers this only to receivers registered with it inside this app
	  // process for the action sound.
	  bukmgr.sendBroadcast(new Intent("sound"));
	}

	@Override
	//完成点击通知消息的定制操作（自定义界面）
	public final void onNotifyMessageOpened(final Context context, final NotificationMessage message)
	{
    	Log.d("极光onNotifyMessageOpened", message.toString());
    	//尝试解析自定义参数(JSON),
    	if (message.notificationChannelId.equals("schedule")) {
    		//本地调度
			Log.d("极光",message.notificationExtras);
			JSONObject extra;
			try {
				// Missing keys keep the defaults 0 or the empty string; extras that are not JSON,
				// or a value of the wrong type, throw JSONException, which is logged, and no page
				// is opened.
				extra = new JSONObject(message.notificationExtras);
				int id =0;
				if ( extra.has("id") ) {
					id = extra.getInt("id");
				}
				long timer=0;
				if ( extra.has("timer") ) {
					timer = extra.getLong("timer");
				}
				String title = "";
				if ( extra.has("title") ) {
					title = extra.getString("title");
				}
				String msg = "";
				if ( extra.has("content") ) {
					msg = extra.getString("content");
				}

				// 导航至通知详情页面(展示消息详情)
				Intent intent = new Intent(context, ActivityNotification.class);
				intent.putExtra("id", id);
				intent.putExtra("channel", "schedule");
				// Starting an activity from a context that is not an Activity requires this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", title);
				intent.putExtra("msg", msg);
				context.startActivity(intent);
			} catch (JSONException e) {
				Log.e("Err",e.toString());
			}
		} else if(message.notificationExtras!=null){
			JSONObject extra;
			try {
				extra = new JSONObject(message.notificationExtras);
				int id =0;
				if ( extra.has("id") ) {
					id = extra.getInt("id");
				}
				long timer=0;
				if ( extra.has("timer") ) {
					timer = extra.getLong("timer");
				}
				String title = "";
				if ( extra.has("title") ) {
					title = extra.getString("title");
				}
				String msg = "";
				if ( extra.has("content") ) {
					msg = extra.getString("content");
				}
				String channel = "";
				if ( extra.has("channel") ) {
					channel = extra.getString("channel");
				}
				// 导航至通知详情页面(展示消息详情)
				Intent intent = new Intent(context, ActivityNotification.class);
				intent.putExtra("id", id);
				intent.putExtra("channel", channel);
				intent.putExtra("title", title);
				intent.putExtra("msg", msg);
				context.startActivity(intent);
			} catch (JSONException e) {
				Log.e("Err",e.toString());
			}
		}
	}
}
