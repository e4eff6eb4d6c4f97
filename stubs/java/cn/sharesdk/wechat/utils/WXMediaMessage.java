// Stand-in for the ShareSDK WeChat library: a message from WeChat; its media object (e.g. a
// WXAppExtendObject) or null.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public Object mediaObject;
}
