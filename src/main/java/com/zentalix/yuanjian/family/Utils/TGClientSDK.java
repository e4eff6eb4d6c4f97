/*
 * Java binding for the native NetClientSDK library: one instance is created on first use, and its
 * native methods send login, device, alarm, snapshot, PTZ, meeting and live or recorded playback
 * requests. The enums turn options into the int codes those methods take, and the nested
 * interfaces are what the library calls back with messages, notifications and frames;
 * PlayNotifyListener, EmptyDecCallback and YuvFrameCallback in this package implement them. The
 * static block loads the library when the class is initialized and ends the process if loading
 * fails. Most native methods take an int pClient first and return an int.
 */
package com.zentalix.yuanjian.family.Utils;

public class TGClientSDK
{
  /**
   * Set by getInstance and never reset in this class; both accessors read it while holding the
   * class lock.
   */
  public static TGClientSDK instance = null;

  private TGClientSDK()
  {
  }

  /**
   * Creates the instance on the first call while holding the class-wide lock, so concurrent first
   * calls get the same object, and later calls return it unchanged. Calling this static method
   * initializes the class first, so the native library is already loaded when it returns.
   */
  public static TGClientSDK getInstance()
  {
    synchronized (TGClientSDK.class)
    {
      if (null == instance)
      {
        instance = new TGClientSDK();
      }
    }
    return instance;
  }

  /**
   * Returns the current instance without creating one, so it yields null until getInstance has
   * been called.
   */
  public static TGClientSDK getExistingInstance()
  {
    synchronized (TGClientSDK.class)
    {
      return instance;
    }
  }

  /**
   * Four login kinds with codes 0 to 3, which here match their ordinals; getType still returns the
   * code each one was declared with.
   */
  public enum TGLoginType
  {
    TGLOGIN_Person(0),
    TGLOGIN_Company(1),
    TGLOGIN_ES(2),
    TGLOGIN_TV(3);

    private int type;

    TGLoginType(int type)
    {
      this.type = type;
    }

    public final int getType()
    {
      return type;
    }
  }

  /**
   * Recording types 1 to 5 are small counters, while each sensor type is one high bit, so sensor
   * types can be OR-ed into one int without clashing with each other or with the values 1 to 5.
   */
  public enum VideoType
  {
    VIDEO_TYPE_FORMAT(1),
    VIDEO_TYPE_EXTRACT(2),
    VIDEO_TYPE_ALARM(3),
    VIDEO_TYPE_RMOTE(4),
    VIDEO_TYPE_INTELLIGENCE(5),
    VIDEO_SENSOR_TYPE_DOOR(0x10000000),
    VIDEO_SENSOR_TYPE_INFRARED(0x20000000),
    VIDEO_SENSOR_TYPE_GAS(0x40000000),
    /**
     * 0x80000000 is the int sign bit, so getType returns -2147483648 for smoke; test it with a bit
     * mask, not with a comparison against 0.
     */
    VIDEO_SENSOR_TYPE_SMOKE(0x80000000),
    /**
     * These three use bits 25 to 27, below the door bit 28, so all seven sensor flags are
     * distinct.
     */
    VIDEO_SENSOR_TYPE_TELECONTROL(0x02000000),
    VIDEO_SENSOR_TYPE_HARDDISK(0x04000000),
    VIDEO_SENSOR_TYPE_vibrator(0x08000000);

    private int type;

    VideoType(int type)
    {
      this.type = type;
    }

    public final int getType()
    {
      return type;
    }
  }

  /**
   * ON is declared first but maps to 1 and OFF to 0, so ordinal() gives the reverse and cannot
   * replace getType.
   */
  public enum CloudSwitcher
  {
    ON(1), OFF(0);

    private int type;

    CloudSwitcher(int type)
    {
      this.type = type;
    }

    public final int getType()
    {
      return type;
    }
  }

  /**
   * Pan and tilt directions carry codes 21 to 29; ordinal() starts at 0 (TILT_UP has ordinal 0 but
   * code 21), so the code must come from getType.
   */
  public enum PTZcmd
  {

    TILT_UP(21),
    TILT_DOWN(22),
    PAN_LEFT(23),
    PAN_RIGHT(24),
    UP_LEFT(25),
    UP_RIGHT(26),
    DOWN_LEFT(27),
    DOWN_RIGHT(28),
    PAN_AUTO(29);

    private int type;

    PTZcmd(int type)
    {
      this.type = type;
    }

    public final int getType()
    {
      return type;
    }
  }

  /**
   * Runs once when the class is initialized, before getInstance or any native method can run.
   */
  static
  {
    try
    {
      System.loadLibrary("NetClientSDK");
    } catch (UnsatisfiedLinkError e)
    {
      // A missing library ends the process with status 1 instead of throwing, so no caller ever
      // catches the UnsatisfiedLinkError.
      System.exit(1);
    }
  }

  public native int TGClient_AddCapturePicFile(int pClient, long UserID, int eSID, String PictureFile);

  public native int TGClient_AddCapturePicTask(int pClient, long UserID, int eSID, String szCapturePicTaskName, String szRuleBegin,
      String szRuleEnd);

  /**
   * Takes both a long UserID and an int nUserId, so the two user id arguments differ in width.
   */
  public native int TGClient_AddUserDevice(int pClient, long UserID, int eSID, String szDeviceName, String szSn, int nDeviceType,
      int nUserId);

  /**
   * The port is a short, so ports above 32767 must be passed as their negative two's-complement
   * value, e.g. 40000 becomes 40000 - 65536 = -25536. The callBack argument is the MsgCallBack
   * declared below, which receives message text and an error code.
   */
  public native int TGClient_AsyncLogin(String szServerIP, short wServerPort, String szUserAccount, String szPassword,
      long lLoginUserID, MsgCallBack callBack, int nTGLoginType);

  public native int TGClient_ConfirmAlarmNotify(int pClient, int AS_NID);

  public native int TGClient_DelCapturePicTask(int pClient, int ES_SID);

  public native int TGClient_DelUserDevice(int pClient, long UserID, int DeviceID);

  /**
   * Returns a boolean, unlike the int-returning request methods, and the instance field is not
   * cleared, so getInstance keeps returning the same object afterwards.
   */
  public native boolean TGClient_Destroy();


  public native int TGClient_FeedBack(int pClient, String strContentBuf, String strAppPackageBuf, String strMobilePhoneModelBuf,
      String strMobilePhoneVersionBuf);

  public native int TGClient_GetAlarmNotify(int pClient, int PageCount, int PageIndex, String StartTime, String EndTime);

  /**
   * 获取摄像机参数
   */
  public native int TGClient_GetCamerInfo(int pClient, int TCS_ID, int es_SID, String szCamerInfoBuf);

  public native int TGClient_GetCapturePicFileList(int pClient, long lUserID, int deviceId, String startTime, String endTime,
      int nPageIndex);

  public native int TGClient_GetCapturePicTaskList(int pClient, long lUserID, int devideID);

  public native int TGClient_GetDeviceList(int pClient);

  public native int TGClient_GetGpsList(int pClient, long UserID, int DeviceID, String StartTime, String EndTime);

  public native int TGClient_GetHeatPicUrl(int pClient, long UserID, int DeviceID, int ChannelID);

  public native int TGClient_GetTreeNodes(int pClient, int TCS_ID, int tgLogin_type, int eSNode);

  public native int TGClient_GetVodPeriod(int pClient, long UserID, int eDeviceID, String StartTime, String EndTime, int ChannelID,
      int Period);

  /** SDK 入口 */
  public native boolean TGClient_Init();

  /**
   * 登出服务器
   */
  public native int TGClient_Logout(int pClient);

  public native int TGClient_ModifyCapturePicTask(int pClient, int ES_SID, String TaskName, String RuleBegin, String RuleEnd);

  /**
   * 修改用户侧设备
   */
  public native int TGClient_ModifyUserDevice(int pClient, long UserID, int DeviceID, String RCId);

  public native int TGClient_PlayBackByFileId(int pClient, long UserID, int pPlayInfo, int nFileType, DecCallBack eDecCallBack,
      YuvCallBack eYuvCallBack, TGNotify eTgNotify, int eResult);

  public native int TGClient_SeekVodStream(int pClient, int NID, String cPlayInfo, int speed, int nDropList, int ResultChChU16);

  /** 发送会议响应 */
  public native int TGClient_SendMeetingResponse(int pClient, String szMeetingId, int nAnswerRespond, long lUserId, int eSID,
      int nChannelId);

  /**
   * 透传音视频数据
   *
   * @param frame_buffer 数据内容
   * @param frame_length 内容长度
   * @param tg_magic 内容类型 音频/视频
   * @param type 数据格式
   * @param timestamp 时间戳
   */
  public native int TGClient_SendRealStream(int pClient, byte[] frame_buffer, int frame_length, int tg_magic, int ResultChChU16,
      int type, long timestamp);

  public native int TGClient_SendVideoList(int pClient, long lUserID, int iSID, String szVideoListBuf, String szSNList, int iPageSize);

  public native int TGClient_SetCloud(int pClient, long UserID, int DeviceID, int Switch);

  public native int TGClient_SetIPCDeviceConfig(int pClient, int eSID, String szIpcDeviceConfigBuf, int devideID);

  public native int TGClient_SetOnlineNum(int pClient, int onlineNum);

  /**
   * 截图
   *
   * @param pPic 保存路径文件名
   */
  public native int TGClient_Snapshot(int pClient, int chID, String pPic, int usSize);

  public native int TGClient_StartCloudVodFileStream(int pClient, long UserID, int pPlayInfo, int nFileType,
      DecCallBack eDecCallBack, YuvCallBack eYuvCallBack, TGNotify eTgNotify, int eResult);

  /**
   * Unlike the other start methods, eResult comes before the three callbacks here and an extra
   * ResultChChU16 comes last, so the argument order has to be checked method by method.
   */
  public native int TGClient_StartCloudVodTimeStream(int pClient, long UserID, String pPlayInfo, String pQueryInfo, int eResult,
      DecCallBack eDecCallBack, YuvCallBack eYuvCallBack, TGNotify eTgNotify, int ResultChChU16);

  /**
   * Both the port and the channel are shorts, so the same negative-value rule as
   * TGClient_AsyncLogin applies to values above 32767.
   */
  public native int TGClient_StartDemoVideo(int pClient, String pServerIP, short wServerPort, long lLoginUserID, short wChannel,
      int nTGLoginType, DecCallBack eDecCallBacks, YuvCallBack eYuvCallBack, TGNotify eTgNotify, int eResult);

  /**
   * 开始会议申请
   */
  public native int TGClient_StartMeeting(int pClient, String MeetingID, int TCS_ID, long UserID, int ResultChID);

  public native int TGClient_StartPTZ(int pClient, long lUserId, int iSID, int iChID);

  /**
   * Like the other playback starts, this takes one DecCallBack, one YuvCallBack and one TGNotify.
   */
  public native int TGClient_StartRealPlay(int pClient, long lLoginUserID, int nChannelID, DecCallBack diDecCallBack,
      YuvCallBack iYuvCallBack, TGNotify ifTgNotify, int nTGLoginType);

  /**
   * 开始录像
   */
  public native int TGClient_StartRecord(int pClient, int NID, String fileName, int ChID);

  public native int TGClient_StartVodPlay(int pClient, long lUserID, int ChID, String szPlayTimeBuf, String szTypeList,
      int nTGLoginType, DecCallBack eDecCallBack, YuvCallBack eYuvCallBack, TGNotify eTgNotify, int eResult);

  public native int TGClient_StopCloudVodStream(int pClient, int NID);

  public native int TGClient_StopDemoVideo(int pClient, int pBrief);
  /**
   * 结束会议申请
   */
  public native int TGClient_StopMeeting(int pClient, String MeetingID, int TCS_ID, long UserID);

  /**
   * 结束ptz
   */
  public native int TGClient_StopPTZ(int pClient, long lUserId, int iSID, int iChID);

  /** 停止实时播放 */
  public native int TGClient_StopRealPlay(int pClient, int NID);

  /**
   * 结束录像
   */
  public native int TGClient_StopRecord(int pClient, int NID, int ChID);

  public native int TGClient_StopVodPlay(int pClient, int LinkID);

  /**
   * 摄像头切换
   */
  public native int TGClient_SwitchCamer(int pClient, int switch_type, long szDeviceIdBuf, int SID);

  /**
   * SDK 获取 TCS返回
   */
  public interface MsgCallBack
  {
    /**
     * 回调回来的数据 根据返回码判断
     */
    void onCallback(String msg, int errorcode);
  }

  /**
   * PlayNotifyListener implements this and matches msg against the ProtocolConstant NOTIFY_* keys,
   * keeping msgValue for file_time and play_file_time.
   */
  public interface TGNotify
  {
    /**
     * 播放 返回码回调
     *
     * @param handle 播放句柄
     * @param msg 消息体
     * @param msgValue 消息值
     * @param ResultChChU1 回调值
     */
    public void onCallback(int handle, java.lang.String msg, int msgValue, int ResultChChU1);
  }

  /**
   * EmptyDecCallback implements this by ignoring every call, so frames sent here are discarded.
   */
  public interface DecCallBack
  {
    void onDecCallback(int handle, byte[] data, int datasize, int datatype, int ResultChChU3, int ResultChChU4, int width,
        int height, long timestamp, int ResultChChU5);
  }

  /**
   * 实时回调 会有像素尺寸变化
   */
  public interface YuvCallBack
  {
    /**
     * YuvFrameCallback implements this: it sends data with datatype 0x65 and ResultChChU3 equal to
     * 4 to an AudioPlayer built from ResultChChU4, height and width, and it sends everything else
     * to the renderer.
     */
    void onYuvCallback(int handle, byte[] data, int datasize, int datatype, int ResultChChU3, int ResultChChU4, int width,
        int height, long timestamp, int ResultChChU5);
  }
}
