/*
 * Handler callback that takes a String[] of phone numbers from the message and turns it into a
 * list through b.b.a and then b.a. It caches that list with setBufferedNewFriends and stamps the
 * request time. It then reports what=1 with the list size, or what=0 with the thrown error, to the
 * wrapped callback.
 */
package cn.smssdk.a;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.utils.SMSLog;

import java.util.ArrayList;
import java.util.HashMap;

final class b implements Handler.Callback{
	final a b;
	final Handler.Callback a_3;
	
	b(a manager, Handler.Callback callback) {
		this.b = manager;
		this.a_3 = callback;
	}

	public final boolean handleMessage(Message msg) {
		Message newMessage = new Message();
		try {
			String[] phones = (String[]) msg.obj;
			ArrayList<HashMap<String, Object>> friends = b.b.a(phones);
			ArrayList<HashMap<String, Object>> newFriens = b.a(friends);
			
			// 设置缓存中的新朋友
			try {
				b.c.setBufferedNewFriends(newFriens);
				// 设置请求新朋友的时间
				b.c.setRequestNewFriendsTime();
			} catch (Throwable t) {
				// A caching failure is only logged, so the count is still reported as a success.
				SMSLog.getInstance().w(t);
			}
			
			newMessage.what = 1;
			newMessage.obj = newFriens.size();
		} catch (Throwable t) {
			newMessage.what = 0;
			newMessage.obj = t;
		}
		
		// 触发Callback
		a_3.handleMessage(newMessage);
		
		// The wrapped callback has already run synchronously before false is returned.
		return false;
	}

}
