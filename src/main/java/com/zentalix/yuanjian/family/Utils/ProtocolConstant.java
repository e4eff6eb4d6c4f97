/*
 * Holds the constants the client code shares: broadcast action and extra names, message and
 * protocol command codes for requests and responses, the notification keys the native player
 * reports through TGNotify, and four codes for kinds of played stream. Every member is a public
 * static final String or int with a constant initializer, so Java copies each value into the
 * classes that use it, and those classes must be recompiled when a value here changes. The class
 * keeps no state.
 */
package com.zentalix.yuanjian.family.Utils;

public class ProtocolConstant{
    public static final String ACTION_ACCOUNT_LOGIN_IN_OTHER_PLACE = "action_account_login_in_other_place";
    public static final String ACTION_RECEIVE_CALL_REQUEST = "action_receive_call_request";
    public static final String EXTRA_PACKAGE_NAME = "package_name";

    /**
     * Reuses the action string as the extra key, so both names hold "action_receive_call_request"
     * and editing the action also changes this key.
     */
    public static final String EXTRA_CALL_REQUEST = ACTION_RECEIVE_CALL_REQUEST;
    /**
     * These two message codes are decimal and consecutive, unlike the hexadecimal protocol codes
     * below: the start code 8224 is the stop code 8223 plus one.
     */
    public static final int MSG_CS_ES_STOP_LIVE = 8223;
    public static final int MSG_CS_ES_START_REALVOD = 8224;
    /**
     * Request and response codes follow no fixed rule: login request 0x0001 pairs with response
     * 0xea06, while device status request 0x2061 pairs with 0x2062, so each response code has to
     * be looked up here rather than computed from its request.
     */
    public static final int PROTOCOL_LOGIN_REQ = 0x0001;
    public static final int PROTOCOL_AS_RES = 0x87;
    public static final int PROTOCOL_LOGIN_RES = 0xea06;
    public static final int PROTOCOL_LOGOUT_REQ = 0x0002;
    public static final int PROTOCOL_CHECK_CONNECTION = 0x3;
    public static final int PROTOCOL_ADDDEVICE_REQ = 0x1000;
    public static final int PROTOCOL_MODIFYDEVICE_REQ = 0x1001;
    public static final int PROTOCOL_DELDEVICE_REQ = 0x1002;
    public static final int PROTOCOL_RECONNECT_RES = 0xea17;
    public static final int PROTOCOL_SETCLOUD_RES = 0x1020;
    public static final int PROTOCOL_ALARM_NOTIFY_REQ = 0x2054;

    public static final int PROTOCOL_ALARM_NOTIFY_RES = 0x2055;
    public static final int PROTOCOL_ALARMPROCESS_REQ = 0x2056;
    public static final int PROTOCOL_DEVICE_LOGIN_REQ = 0xeb01;
    public static final int PROTOCOL_DEVICE_LOGOUT_REQ = 0xeb02;

    public static final int PROTOCOL_DEVICE_START_REAL_STREAM_REQ = 0xeb03;//开始实时监控
    public static final int PROTOCOL_DEVICE_STOP_REAL_STREAM_REQ = 0xeb04;//停止实时监控
    public static final int PROTOCOL_DEVICE_SEARCH_REQ = 0xeb05;

    public static final int PROTOCOL_GET_DEVICE_STATUS_REQ = 0x2061;
    public static final int PROTOCOL_GET_DEVICE_STATUS_RES = 0x2062;

    public static final int PROTOCOL_GET_DEVICE_LIST_REQ = 0x2063;
    public static final int PROTOCOL_GET_DEVICE_LIST_RES = 0x2064;
    public static final int PROTOCOL_DEVICE_TREE_NODE_RES = 0x2041;
    public static final int PROTOCOL_GETDEVICETREE_REQ = 0x2040;

    public static final int PROTOCOL_GET_PICTURELIST_REQ = 0x20a7;

    /**
     * Order in this group does not follow code order: the task-list response 0x20a0 sits below its
     * request 0x20a2, and the picture-list response 0x20a1 is far from its request 0x20a7.
     */
    public static final int PROTOCOL_GET_SNAPSHOTTASKLIST_RES = 0x20a0;
    public static final int PROTOCOL_GET_SNAPSHOTTASKLIST_REQ = 0x20a2;
    public static final int PROTOCOL_GET_PICTURELIST_RES = 0x20a1;
    public static final int PROTOCOL_ADD_SNAPSHOTTASK_REQ = 0x20a3;
    public static final int PROTOCOL_DELETE_SNAPSHOTTASK_REQ = 0x20a4;
    public static final int PROTOCOL_MODIFY_SNAPSHOTTASK_REQ = 0x20a5;
    public static final int PROTOCOL_UPLOADPICTRUE_REQ = 0x20a6;

    //云台相关命令
    public static final int PROTOCOL_START_PTZ_REQ = 0x1010;
    public static final int PROTOCOL_STOP_PTZ_REQ = 0x1011;
    public static final int PROTOCOL_SWITCHCAM_REQ = 0x1030;

    public static final int PROTOCOL_GET_GPS_PATH_REQ = 0x4001;
    /**
     * The GPS path response 0x0082 lies in a different range from its request 0x4001, another case
     * where the response cannot be derived from the request.
     */
    public static final int PROTOCOL_GET_GPS_PATH_RES = 0x0082;

    public static final int PROTOCOL_START_REALSTREAM_REQ = 0xA000;//开始实时监控
    public static final int PROTOCOL_STOP_REALSTREAM_REQ = 0xA001;//停止实时监控
    public static final int PROTOCOL_START_VODPLAY_REQ = 0xA010;//开始远程录像播放
    public static final int PROTOCOL_STOP_VODPLAY_REQ = 0xA011;//停止远程录像播放
    public static final int PROTOCOL_START_VODFILE_REQ = 0xA012;
    public static final int PROTOCOL_CLOUDVODFILE_REQ = 0xA020;//开始远程录像播放
    public static final int PROTOCOL_CLOUDVODTIME_REQ = 0xA021;//开始远程录像播放
    public static final int PROTOCOL_SEEKVOD_REQ = 0xA023;//远程回放 seek定位
    public static final int PROTOCOL_STOPCLOUDVOD_REQ = 0xA022;//远程停止云端录像回放

    public static final int PROTOCOL_STARTDEMOVOD_REQ = 0xA030;
    public static final int PROTOCOL_STOPDEMOVOD_REQ = 0xA031;

    public static final int PROTOCOL_SNAPSHOT_REQ = 0xa0a0;//实时预览抓图
    public static final int PROTOCOL_START_RECORD_REQ = 0xa0a1;//实时预览录像开始
    public static final int PROTOCOL_STOP_RECORD_REQ = 0xa0a2;//实时预览录像结束

    public static final int PROTOCOL_START_MEETING_REQ = 0x3001;//开始直播申请
    public static final int PROTOCOL_START_MEETING_RESP = 0x3002;//开始直播响应
    public static final int PROTOCOL_STOP_MEETING_REQ = 0x3003;//停止直播

    public static final int PROTOCOL_SEND_VIDEO_LIST_REQ = 0x3010;//获取录像通道列表

    public static final int PROTOCOL_GET_HEAT_PICTURE_URL_REQ = 0x0115;//获取实时预览热点图url
    public static final int PROTOCOL_GET_HEAT_PICTURE_URL_RES = 0x0116;//获取实时预览热点图url回应

    public static final int PROTOCOL_FEEDBACK_REQ           = 0xF000;
    public static final int PROTOCOL_SETONLINENUM_REQ       = 0xF001;

    /**
     * A notification key string among the numeric codes; it is not one of the keys
     * PlayNotifyListener checks for.
     */
    public static final String NOTIFY_REQUEST_DESTROY_STREAM   = "request_destroy_stream";
    public static final int PROTOCOL_SET_IPC_DEVICE_CONFIG_REQ = 0x300d;

    public static final int PROTOCOL_CLOUDS_REQ = 0x208c;
    public static final int PROTOCOL_CLOUDS_RES = 0x208d;


    /**
     * PlayNotifyListener compares the key passed to TGNotify.onCallback with these strings using
     * equals, so each value has to match the native client's spelling exactly; only file_time and
     * play_file_time lead to a stored field there.
     */
    public static final String NOTIFY_FILE_TIME                = "file_time";
    public static final String NOTIFY_FILE_SIZE                = "file_size";
    public static final String NOTIFY_PLAY_FINISHED            = "play_finished";
    public static final String NOTIFY_PLAY_TIME                = "play_time";
    public static final String NOTIFY_PLAY_FILE_TIME           = "play_file_time";
    public static final String NOTIFY_PLAY_FILE_POS            = "play_file_pos";
    /**
     * No branch in PlayNotifyListener handles the receive-stream keys, but they still reach the
     * util callback's callBackProgress along with every other key.
     */
    public static final String NOTIFY_RECVSTREAM_BPS           = "recvstream_bps";
    public static final String NOTIFY_RECVSTREAM_FPS           = "recvstream_fps";
    public static final String NOTIFY_RECVSTREAM_TRAFFIC       = "recvstream_traffic";

    /**
     * Four distinct codes, 0 through 3; any switch on them depends on each value being unique.
     */
    public static final int PLAYREALSTRENM      = 0x00;
    public static final int PLAYVODSTRENM       = 0x01;
    public static final int PLAYCLOUDSTREAM       = 0x02;
    public static final int PLAYVODFILESTRENM   = 0x03;
}
