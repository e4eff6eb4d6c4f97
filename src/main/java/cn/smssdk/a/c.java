/*
 * Handler callback that turns a String[] of phone numbers from the message into a friend list and
 * a new-friend list. It caches the friend list, replaces the cached new friends with an empty
 * list, and then puts isnew=true on friends whose phone appears among the new entries. The wrapped
 * callback receives what=1 with the whole friend list, or what=0 with the thrown error.
 */
package cn.smssdk.a;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.utils.SMSLog;

import java.util.ArrayList;
import java.util.HashMap;

final class c implements Handler.Callback{
	final a b;
	final Handler.Callback a_3;
	
	c(a manager, Handler.Callback callback) {
		this.b = manager;
		this.a_3 = callback;
	}
	
	public final boolean handleMessage(Message msg) {
		Message newMessage = new Message();
		try {
			String[] phones = (String[]) msg.obj;
			ArrayList<HashMap<String, Object>> friends = b.b.a(phones);
			ArrayList<HashMap<String, Object>> newFriens = b.a(friends);
			
			// 设置缓存中的好友列表
			try {
				b.c.setBufferedFriends(friends);
				// 清空缓存的新朋友列表
				b.c.setBufferedNewFriends(new ArrayList<HashMap<String, Object>>());
			} catch (Throwable t) {
				SMSLog.getInstance().w(t);
			}
			
			HashMap<String, Object> c;
			HashMap<String, Object> c2;
			// 标识新增好友
			for (int j = 0; j < newFriens.size(); j++) {
				c = newFriens.get(j);
				Object newPhone = c.get("phone");
				if (newPhone == null)  {
					continue;
				}
				// 在好友列表中标识同号码的联系人
				for (int i = 0; i < friends.size(); i++) {
					c2 = friends.get(i);
					// equals is called on the new entry's phone, so friends with a null phone
					// never match, and only the first friend with that number is flagged.
					if(newPhone.equals(c2.get("phone"))){
						c2.put("isnew", true);
						break;
					}
				}
			}
			newMessage.what = 1;
			newMessage.obj = friends;
		} catch (Throwable t) {
			newMessage.what = 0;
			newMessage.obj = t;
		}
		
		// 触发Callback
		a_3.handleMessage(newMessage);
		return false;
	}
}
