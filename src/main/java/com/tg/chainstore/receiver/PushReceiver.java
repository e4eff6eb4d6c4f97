/*
 * Handles the push service's broadcasts for notifications that arrive and notifications that are
 * tapped. When a notification arrives, it stores a MessageEntity in DatabaseStore under the last
 * logged-in account and sends broadcasts so the message screens refresh. When a notification is
 * tapped, it clears it and reports the open. If LoginActivity.isLoginSuccess is set, it then marks
 * the record read and opens a detail screen; if not, it opens LoginActivity. The JSON extra is
 * parsed before the action is checked, so a malformed extra ends handling in the catch block and
 * nothing is stored.
 */
package com.tg.chainstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.tg.chainstore.activity.LoginActivity;
import com.tg.chainstore.activity.find.EventDetailActivity;
import com.tg.chainstore.activity.find.MessageListActivity;
import com.tg.chainstore.activity.more.ProtocolActivity;
import com.tg.chainstore.db.DatabaseStore;
import com.tg.chainstore.entity.MessageEntity;
import com.tg.chainstore.entity.VisitEvent;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.ToolUtils;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	
	/**
	 * Compared with the "msgType" number in the JSON extra; any other value takes the default
	 * branch.
	 */
	public static final int MSG_EVENT = 4;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			Bundle bundle = intent.getExtras();
			// Bundle.getInt returns 0 when the key is absent, so such notifications would all
			// share id 0 for storage, clearing and markRead.
			int id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			PreferencesHelper helper = new PreferencesHelper(context);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			JSONObject json = new JSONObject(extra);
			// optInt gives 0 when "msgType" is missing or not numeric, which lands in the default
			// branch.
			int msgType = json.optInt("msgType");
			if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
				//通知 
				String topActivity = ToolUtils.getTopActivity(context);
				MessageEntity messageInfo = new MessageEntity();
				messageInfo.account = helper.getString("lately_account");
				messageInfo.title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				messageInfo.content = bundle.getString(JPushInterface.EXTRA_ALERT);
				// The arrival time on this device in milliseconds, not a time taken from the
				// payload.
				messageInfo.time = String.valueOf(System.currentTimeMillis());
				// The notification id is stored as msgId. The tap branch passes the same id to
				// markRead.
				messageInfo.msgId = id;
				switch (msgType) {
				case MSG_EVENT:
					VisitEvent visitEvent = new VisitEvent();
					visitEvent.id = json.optInt("eventId");
					// Only the id is set; the other VisitEvent fields keep their defaults.
					messageInfo.msgObject = visitEvent;
					break;

				default:
					break;
				}
				//添加数据库存储
				DatabaseStore.getInstance(context).addMessage(messageInfo);
				// Compared by simple class name, and getTopActivity may return null, which is
				// checked first.
				if(topActivity!=null && topActivity.equals(MessageListActivity.class.getSimpleName())){
					context.sendBroadcast(new Intent("com.tg.chainstore.NOTIFI_MESSAGE"));
				}
				// Sent for every received notification, whatever screen is on top.
				context.sendBroadcast(new Intent("com.tg.chainstore.NOTIFI_MESSAGE_READ"));
			}else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
				String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				String content = bundle.getString(JPushInterface.EXTRA_ALERT);
				String userName = helper.getString("lately_account");
				String topActivity = ToolUtils.getTopActivity(context);
				//清楚但前消息
				JPushInterface.clearNotificationById(context, id);
				// This string id from the push service is separate from the int notification id
				// used for clearing and markRead.
				String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
				//上报打开消息
				JPushInterface.reportNotificationOpened(context, msgId);
				// Until this static flag is true, the tap opens only the login screen and the
				// message stays unread.
				if(LoginActivity.isLoginSuccess){
					switch (msgType) {
					case MSG_EVENT:
						//更新状态
						DatabaseStore.getInstance(context).markRead(userName, id);
						context.sendBroadcast(new Intent("com.tg.chainstore.NOTIFI_MESSAGE_READ"));
						Intent visitIntent = new Intent(context,EventDetailActivity.class);
						VisitEvent visitEvent = new VisitEvent();
						// The event id is read again from this tap's JSON, because the record
						// stored on arrival is not loaded here.
						visitEvent.id = json.optInt("eventId");
						visitIntent.putExtra("EXTRA_VISIT_EVENT", visitEvent);
						// NEW_TASK is required because this is a receiver context, not an
						// Activity.
						visitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(visitIntent);
						break;

					default:
						Intent messageIntent = new Intent(context,ProtocolActivity.class);
						// Every msgType other than MSG_EVENT, including 0 from a missing type,
						// shows the title and alert text here.
						messageIntent.putExtra("EXTRA_TYPE_ACTIVITY", ProtocolActivity.TYPE_NOTIFY_MESSAGE);
						messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						messageIntent.putExtra("EXTRA_MESSAGE_TITLE", title);
						messageIntent.putExtra("EXTRA_MESSAGE_CONTENT", content);
						context.startActivity(messageIntent);
						//更新状态
						DatabaseStore.getInstance(context).markRead(userName, id);
						context.sendBroadcast(new Intent("com.tg.chainstore.NOTIFI_MESSAGE_READ"));
						break;
					}
				}else{
					// Avoids starting a second login screen when one is already on top; a null top
					// activity counts as not the login screen.
					if(topActivity==null || !topActivity.equals(LoginActivity.class.getSimpleName())){
						Intent loginIntent = new Intent(context,LoginActivity.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(loginIntent);
					}
				}
			}
		}catch(Exception e){
			// Any failure, such as a JSONException, is only printed and the broadcast is dropped.
			e.printStackTrace();
		}
	}
}
