/*
 * Shared constants: delay numbers, preference and extra keys, folder names and suffixes,
 * connection settings, and integer codes written in hex. Every field is static final with a
 * primitive or String value, so Java inlines the value into each class that reads it. Changing a
 * value therefore needs every user recompiled. The PlayType enum repeats the PLAY* integer
 * constants, and code using either form agrees only while both sets of numbers match.
 */
package com.tg.chainstore.utils;

public class Constants {

	/**
	 * Each DELAYED_TIME name carries its own number, so editing a value makes its name wrong; the
	 * unit is not fixed by this class, so adding a new constant is safer.
	 */
	public static final int DELAYED_TIME_5 = 5;
	
	public static final int DELAYED_TIME_10 = 10; 
	
	public static final int DELAYED_TIME_40 = 40; 
	
	public static final int DELAYED_TIME_60000 = 60000; 
	
	public static final int DELAYED_TIME_300 = 300;
	
	public static final int DELAYED_TIME_500 = 500;
	
	public static final int DELAYED_TIME_100 = 100;
	
	public static final int DELAYED_TIME_1000 = 1000;
	
	public static final int DELAYED_TIME_2000 = 2000;
	
	public static final int DELAYED_TIME_3000 = 3000;

	public static final int DELAYED_TIME_5000 = 5000;
	
	/**
	 * Both sizes are the fixed number 100, not measured from the device.
	 */
	public static final int SCREEN_WIDTH = 100;  //界面宽度
	
	public static final int SCREEN_HEIGHT = 100;  //界面高度
	
	/**
	 * A compile-time true, so code that branches on it always takes the true path.
	 */
	public static final boolean SCREENLONGLIGHT = true;
	
	/**
	 * CHINESE, ENGLISH and SPANISH are plain ints 1 to 3, not an enum, so nothing limits callers
	 * to these values.
	 */
	public static final int CHINESE = 1;
	
	public static final int ENGLISH = 2;
	
	public static final int SPANISH = 3;
	
	/**
	 * Held as the int 1 rather than a boolean.
	 */
	public static final int ISNEEDSMOOTH = 1;
	                                                                                 
	/**
	 * The LOGIN_ and OTHER_LOGIN_ keys are different strings, so the two sets of saved values
	 * never overwrite each other.
	 */
	public static final String LOGIN_IP_ADDR = "login_ip_addr"; 	//上次登录成功的IP地址
	
	public static final String LOGIN_PORT = "login_port"; 				//上次登录成功的端口号
	
	public static final String LOGIN_WEB_IP_ADDR = "login_web_ip_addr"; 	//上次登录成功的IP地址
	
	public static final String OTHER_LOGIN_IP_ADDR = "other_login_ip_addr"; 	//上次登录成功的IP地址

	public static final String OTHER_LOGIN_PORT = "other_login_port"; 				//上次登录成功的端口号

	/**
	 * ROOT_PATH has a slash at both ends, while ROOT_FILEDIR is the same name without slashes.
	 */
	public static final String ROOT_PATH = "/ChainStore/";

	public static final String ROOT_FILEDIR = "ChainStore";

	// 媒体监测图片
	public static final String IMAGE_FILEDIR = "TGImage";

	// 媒体监测视频
	public static final String VIDEO_FILEDIR = "TGVideo";

	// 图片缓存地址
	public static final String CACHE_FILEDIR = "cache";

	// 用户头像
	public static final String HEAD_FILEDIR = "head";

	/**
	 * A single slash for joining names; for example ROOT_FILEDIR + OBLIQUE + IMAGE_FILEDIR gives
	 * "ChainStore/TGImage".
	 */
	public static final String OBLIQUE = "/";


	// OID
	public static final String INTENT_EXTRA_KEY_OID = "organize_id";

	// CID
	public static final String INTENT_EXTRA_KEY_CID = "channel_id";

	// 名字
	public static final String INTENT_EXTRA_KEY_NAME = "name";
	
	// 云回放时间
	public static final String INTENT_EXTRA_KEY_TIME = "time";

	// NID
	public static final String INTENT_EXTRA_KEY_NID = "node_id";

	// FID
	public static final String INTENT_EXTRA_KEY_FID = "file_id";
	
	/**
	 * Like the other INTENT_EXTRA_KEY values, the sender and receiver must use the same string, or
	 * the lookup finds nothing.
	 */
	public static final String INTENT_EXTRA_KEY_DEVICEINFO = "device_info";

	/**
	 * Its value is one above PROTOCOL_GETDEVICETREE_REQ.
	 */
	public static final int PROTOCOL_DEVICE_TREE_NODE_RES = 0x2041;

	public static final int PROTOCOL_START_REALSTREAM_REQ = 0xA000;

	public static final int PROTOCOL_STOP_REALSTREAM_REQ = 0xA001;

	/**
	 * Both folders start with a slash and sit under a different top folder from ROOT_PATH.
	 */
	public static final String SAVE_PIC_FOLDER = "/zentalix/TGScreenshot";

	public static final String SAVE_VIDEO_FOLDER = "/zentalix/TGRecord";

	/**
	 * IMAGE_PATH and VIDEO_PATH both equal ROOT_PATH, so images and videos share one folder unless
	 * a subfolder is added.
	 */
	public static final String IMAGE_PATH = "/ChainStore/";

	public static final String VIDEO_PATH = "/ChainStore/";

	public static final String IMAGE_BMP_SUFFIX = ".bmp";

	public static final String IMAGE_JPG_SUFFIX = ".jpg";

	/**
	 * IMAGE_SUFFIX has the same value as IMAGE_BMP_SUFFIX, not the jpg one.
	 */
	public static final String IMAGE_SUFFIX = ".bmp";

	/**
	 * Each suffix includes its leading dot, so it can be added straight to a base name.
	 */
	public static final String H264_SUFFIX = ".h264";

	public static final String VIDEO_SUFFIX = ".mp4";

	public static final String AUDIO_SUFFIX = ".aac";

	// 每60秒更新一次
	public static final int SENCOD_60 = 60;

	public static final int PROTOCOL_GET_CAMRERA_INFO_REQ = 0x2061;

	public static final int PROTOCOL_GET_CAMRERA_INFO_RES = 0x2064;

	/**
	 * The NOTIFY_ values are lowercase strings that are all different from one another, so no two
	 * of them collide.
	 */
	public static final String NOTIFY_PLAY_TIME = "play_time";

	public static final String NOTIFY_PLAY_FILE_POS = "play_file_pos";

	public static final String NOTIFY_RECVSTREAM_BPS = "recvstream_bps";

	public static final String NOTIFY_RECVSTREAM_FPS = "recvstream_fps";

	public static final String NOTIFY_RECVSTREAM_TRAFFIC = "recvstream_traffic";

	public static final String NOTIFY_PLAYBACK_TIME = "playback_time";

	public static final String NOTIFY_PLAY_BACK_STOP = "playback_stop";

	public static final String NOTIFY_PLAY_FINISHED = "play_finished";

	public static final String NOTIFY_PLAY_FILE_TIME = "play_file_time";

	public static final String NOTIFY_FILE_SIZE = "file_size";

	public static final String NOTIFY_FILE_TIME = "file_time";

	public static final String NOTIFY_REQUEST_DESTROY_STREAM = "request_destroy_stream";

	public static final int PROTOCOL_ALARMPROCESS_REQ = 0x2056;

	public static final int PROTOCOL_MODIFY_SNAPSHOTTASK_REQ = 0x20A5;

	public static final int PROTOCOL_DELETE_SNAPSHOTTASK_REQ = 0x20A4;

	public static final int PROTOCOL_GET_SNAPSHOTTASKLIST_REQ = 0x20A2;

	/**
	 * This response code sits below its request code, so responses are not always request plus
	 * one.
	 */
	public static final int PROTOCOL_GET_SNAPSHOTTASKLIST_RES = 0x20A0;

	public static final int PROTOCOL_GET_PICTURELIST_REQ = 0x20A7;

	public static final int PROTOCOL_GET_PICTURELIST_RES = 0x20A1;

	public static final int PROTOCOL_UPLOADPICTRUE_REQ = 0x20A6;

	public static final int PROTOCOL_SWITCHCAM_REQ = 0x1030;

	public static final int PROTOCOL_DELDEVICE_REQ = 0x1002;

	public static final int PROTOCOL_SETONLINENUM_REQ = 0xF001;
	
	/**
	 * Stop is one below start in this pair.
	 */
	public static final int MSG_CS_ES_START_REALVOD  =	0x2020;
	public static final int MSG_CS_ES_STOP_LIVE		 =	0x201f;

	public static final String WSIP = "openapi.example";	//WebServer上线地址

	public static final String IPADDR = "enterprise.example";  //服务器地址
	
	public static final String OTHER_IPADDR = "203.0.113.12";  //服务器IP

	/**
	 * IP_PORT and OTHER_IP_PORT hold the same value, so choosing the other setting changes only
	 * the host.
	 */
	public static final int IP_PORT = 13000;

	public static final int OTHER_IP_PORT = 13000;

	public static final String UPDATE_VERSION_URL = "http://download.example/software/update.apk";

	public static final String CASULLYSEE_USERNAME = "demo_admin";

	public static final String CASULLYSEE_PASSWORD = "<password>";
	
	public static final String IDENTIFY_SERVICE_IP = "192.168.1.176"; // 测试
	
	public static final int IDENTIFY_SERVICE_PORT = 21858;

	public static final String IPC_SERVICE_IP = "192.168.1.1";
	
	public static final int IPC_SERVICE_PORT = 11609;
	
	/**
	 * Each constant's type number equals its PLAY* counterpart below and also its ordinal.
	 * Reordering the constants changes the ordinals but not getType.
	 */
	public enum PlayType {
		REALPLAY(0), VODPLAY(1), CLOUDPLAY(2), DEMOPLAY(3);
		private int type;

		private PlayType(int type){
			this.type = type;
		}
		
		/**
		 * Returns the number passed to the constructor, not the ordinal.
		 */
		public final int getType(){
			return type;
		}
	}
	
	/**
	 * These four ints repeat the PlayType numbers 0 to 3; change both sets together.
	 */
	public static final int PLAYREALSTRENM = 0;

	public static final int PLAYVODSTRENM = 1;

	public static final int PLAYCLOUDSTREAM = 2;

	public static final int PLAYDEMOSTREAM = 3;
	
	//请求强制注销
	public static final String MSG_LOGIN_IN_OTHER_PLACE = "account_login_in_other_place";
	
	/**
	 * Equals the platform's network connectivity change broadcast action string.
	 */
	public static final String NetChangeNotice = "android.net.conn.CONNECTIVITY_CHANGE";	
	
	public static final int PROTOCOL_AS_RES = 0x0087; //用于call replay 应答
	
	public static final int PROTOCOL_CHECK_CONNECTION = 0x3;//	检测连接

	public static final int PROTOCOL_LOGIN_REQ = 0x0001;//	登录服务器请求
	public static final int PROTOCOL_LOGIN_RES = 0xEA06;
	public static final int PROTOCOL_RECONNECT_RES = 0xEA17;
	public static final int PROTOCOL_LOGOUT_REQ = 0x0002;//	注销登录服务器请求
	public static final int PROTOCOL_ADDDEVICE_REQ = 0x1000;//	注册设备上线
	public static final int PROTOCOL_MODIFYDEVICE_REQ = 0x1001;//	修改设备在线信息
	public static final int PROTOCOL_FEEDBACK_REQ = 0xf000;//	智能设备回应云网服务器的消息（可选）
	
	public static final int PROTOCOL_GETDEVICETREE_REQ = 0x2040;//	发送设备组织树所有节点请求消息
	public static final int PROTOCOL_ALARM_NOTIFY_REQ = 0x2054;	//		告警通知请求消息
	public static final int PROTOCOL_ALARM_NOTIFY_RES = 0x2055;	//		服务器端告警通知回应消息
	public static final int PROTOCOL_START_VODPLAY_REQ = 0xA010;	//开始文件回放请求
	public static final int PROTOCOL_STOP_VODPLAY_REQ = 0xA011;		//停止文件回放请求
	public static final int PROTOCOL_CLOUDVODFILE_REQ = 0xA020;	//		 获取云端录像文件名和时间信息请求
	public static final int PROTOCOL_CLOUDVODTIME_REQ = 0xA021;	//		 定位云端录像文件的播放时间请求（只适用于回放模式） 
	public static final int PROTOCOL_SEEKVOD_REQ	= 0xA023;
	public static final int PROTOCOL_STOPCLOUDVOD_REQ = 0xA022;	//		停止云回放请求 
	/**
	 * Stop is one above start in this pair, the reverse of most REQ pairs.
	 */
	public static final int PROTOCOL_STOP_PTZ_REQ	= 0x1011;	//		 PTZ控制请求 
	public static final int PROTOCOL_START_PTZ_REQ	= 0x1010;	//		 PTZ控制请求 
	
	public static final int PROTOCOL_SETCLOUD_RES	= 0x1020;	//		设置云盘功能回应
	public static final int PROTOCOL_CLOUDS_REQ	= 0x208C;	//		获取云盘信息
	public static final int PROTOCOL_CLOUDS_RES	= 0x208D;	//		获取云盘信息
	
	public static final int PROTOCOL_STARTDEMOVOD_REQ = 0xA030; //演示云回放
	public static final int PROTOCOL_STOPDEMOVOD_REQ  = 0xA031; //停止演示云回放
	
	public static final int PROTOCOL_SEND_VIDEO_LIST_REQ	= 0x3010;		 //会议设置视频流

	public static final int PROTOCOL_START_MEETING_REQ = 0x3001; //开始会议
	public static final int PROTOCOL_START_MEETING_RESP = 0x3002; //开始会议回应
	public static final int PROTOCOL_STOP_MEETING_REQ = 0x3003; //停止会议

	/**
	 * The device codes run in order, from 0xEB01 to 0xEB05.
	 */
	public static final int PROTOCOL_DEVICE_LOGIN_REQ = 0xEB01;		//登录请求
	public static final int PROTOCOL_DEVICE_LOGOUT_REQ = 0xEB02;	//登出
	public static final int PROTOCOL_DEVICE_START_REAL_STREAM_REQ = 0xEB03;		//开启实时视频流传输
	public static final int PROTOCOL_DEVICE_STOP_REAL_STREAM_REQ = 0xEB04;		//停止实时视频流传输
	public static final int PROTOCOL_DEVICE_SEARCH_REQ = 0xEB05;	//查询在线设备信息列表(广播)
	
	/**
	 * Lowercase hex gives the same numbers; these three fill 0xa0a0 to 0xa0a2.
	 */
	public static final int PROTOCOL_START_RECORD_REQ= 0xa0a1;	//录像请求--开始录像命令
	public static final int PROTOCOL_STOP_RECORD_REQ   = 0xa0a2;	//停止请求--停止录像命令
	public static final int PROTOCOL_SNAPSHOT_REQ= 0xa0a0;	//抓拍请求
	
	/**
	 * With this code, 0x20A0 through 0x20A7 are all taken by the snapshot and picture constants,
	 * so a new code there would clash.
	 */
	public static final int PROTOCOL_ADD_SNAPSHOTTASK_REQ = 0x20A3;	//添加抓拍任务

}
