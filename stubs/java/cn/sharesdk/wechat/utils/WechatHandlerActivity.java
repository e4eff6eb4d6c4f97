// Stand-in for the ShareSDK WeChat library: the activity WeChat starts to hand a message to the
// app. onCreate reads the message from the starting intent, passes it to one of the two
// callbacks, and finishes. Intent format (extras):
//   "extInfo" (String, optional): when present, the message's mediaObject is a WXAppExtendObject
//       with this extInfo; otherwise the message has no media object.
//   "show" (boolean, default false): true passes the message to onShowMessageFromWXReq
//       (WeChat asks the app to show it), false to onGetMessageFromWXReq (WeChat asks for one).
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	public static final String EXTRA_EXT_INFO = "extInfo";
	public static final String EXTRA_SHOW = "show";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		WXMediaMessage msg = new WXMediaMessage();
		if (intent.hasExtra(EXTRA_EXT_INFO)) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
			msg.mediaObject = obj;
		}
		if (intent.getBooleanExtra(EXTRA_SHOW, false)) {
			onShowMessageFromWXReq(msg);
		} else {
			onGetMessageFromWXReq(msg);
		}
		finish();
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
