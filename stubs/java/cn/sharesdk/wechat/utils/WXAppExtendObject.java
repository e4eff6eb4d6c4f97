// Stand-in for the ShareSDK WeChat library: the app-extend media of a WeChat message, carrying
// the app's own extInfo text.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

	public String extInfo;
}
