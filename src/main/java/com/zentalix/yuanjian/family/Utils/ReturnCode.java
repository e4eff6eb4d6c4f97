/*
 * Defines the integer result codes the client compares against: 0 means success, most failures are
 * negative, and the positive codes are 2, 891 and 893. Each is a compile-time constant, so classes
 * that use these values hold copies and must be rebuilt when a value changes.
 */
package com.zentalix.yuanjian.family.Utils;

public class ReturnCode {
  ///////////////////////////////////////////////////////
  //////////////////////核心服务器返回码//////////////////
  public static final int SUCCESS                             = 0;    //成功
  /**
   * This positive code lands on the same side as SUCCESS, so a result < 0 test alone cannot tell
   * an empty recording from success.
   */
  public static final int EMPTY_VOD_FILE                      = 2;    //录像文件为空
  public static final int UNKNOW_ERROR                        = -1;   //未知错误
  public static final int LOGIN_FAIL                          = -3;   //用户名或密码错误
  public static final int TCS_LOAD                            = -4;   //服务器负载饱满(tcs)
  public static final int USER_EXPIRE                         = -5;   //用户到期
  public static final int CAMERA_OFFLINE                      = -7;   //摄像头掉线
  public static final int SAME_USENAME                        = -8;   //相同用户名已登录
  public static final int LOGIN_OTHER_PLACE                   = -9;   //其他地方登录
  public static final int SERVER_BUSY                         = -12;  //服务器忙
  public static final int USER_NOT_LOGIN                      = -13;  //用户未登录
  public static final int DEVICE_ILLEGAL                      = -14;  //非法设备
  public static final int DEVICE_EXISTED                      = -15;  //设备已被绑定
  public static final int ACCOUNT_DISABLE                     = -16;  //账号被禁用
  /**
   * The codes are not in numeric order (-219 comes before -122), so check the whole class before
   * adding a value to avoid reusing one.
   */
  public static final int LOGIN_USER_NUMBER_LIMIT             = -219; //登录用户数量超限
  public static final int DEVICE_CLOSED                       = -122; //设备被注销
  public static final int ALARM_SERVER_OFFLINE                = -231; //报警服务器异常 未连接
  //成员授权经过核心返回
  public static final int ES_NOT_AUTHORIZE                    = -99;  //未被授权
  public static final int VOD_SERVER_OFFLINE                  = -1224;//录像回放服务器无回应

  //返回给上层的错误
  public static final int WRONG_JSON_FORMAT                   = -118; //包内头部异常
  public static final int DATA_OVERFLOW                       = -112; //数据校验长度不符
  public static final int DECRYPT_FAIL                        = -116; //解密失败
  public static final int NODE_OFFLINE                        = -234; //节点不在线 或掉线
  public static final int VS_SERVER_OFFLINE                   = -235; //流服务器异常 未连接
  public static final int NETWORK_ERROR                       = -233; //联网失败

  /**
   * At -1228 this is the lowest value in the class, near VOD_SERVER_OFFLINE at -1224.
   */
  public static final int RECONNECT                        = -1228; //重连




  /**
   * Like EMPTY_VOD_FILE, 891 and 893 are positive, so a sign test treats them the same as success.
   */
  public static final int FEE_ACCOUNT = 891;// feed back fee account
  public static final int VERSION_UPDATE = 893;// feed back version update

  /**
   * The IPC identify codes run from -301 to -307, with -304 and -306 not assigned.
   */
  public static final int IPC_IDENTIFY_USER_EXISTS = -301; //用户已经存在
  public static final int IPC_IDENTIFY_ILLEGAL_DEV = -302; //非法设备ID
  public static final int IPC_IDENTIFY_DEV_NOT_ACTIVATED = -303; //设备未激活
  public static final int IPC_IDENTIFY_BINDCAM_ALREADY = -305; //摄像头已经绑定用户
  public static final int IPC_IDENTIFY_BINDCAM_ERROR = -307; //绑定摄像头失败

}
