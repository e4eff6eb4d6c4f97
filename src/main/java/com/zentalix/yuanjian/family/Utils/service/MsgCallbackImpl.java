/*
 * Receives message strings from TGClientSDK, parses each one as JSON and routes it by its errCode
 * and msgType fields. When errCode is 0, the "data" part goes to the matching MainCallback method
 * of the service's callback holder; an incoming meeting request is instead broadcast as an Intent.
 * Non-zero codes either get special handling for network errors, logins elsewhere and reconnects,
 * or are reported through the holder's onError. Reconnect status is posted to the service's
 * handler so that the toast runs on the thread the service was created on. Parse failures are
 * printed and the message is dropped.
 */
package com.zentalix.yuanjian.family.Utils.service;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.zentalix.yuanjian.family.Utils.ProtocolConstant;
import com.zentalix.yuanjian.family.Utils.ReturnCode;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MsgCallbackImpl implements TGClientSDK.MsgCallBack {

    /**
     * Gives access to the service's callback holder, handler and loggedIn flag, and to the Context
     * methods used for broadcasts.
     */
    final MsgService service;

    MsgCallbackImpl(MsgService service) {
        this.service = service;
    }

    @Override
    public final void onCallback(String str, int userData) {
        try {
            // Null or empty strings are ignored without any callback.
            if (!TextUtils.isEmpty(str)) {
                JSONObject jsonObject = new JSONObject(str);
                // getInt throws JSONException when errCode or msgType is absent, so the message is
                // skipped through the catch below.
                int errCode = jsonObject.getInt("errCode");
                int resMsgType = jsonObject.getInt("msgType");
                // Each success case checks getMainCallback for null before calling it, because no
                // screen may be registered, or the registered one may not be a MainCallback.
                if (errCode == 0) {
                    switch (resMsgType) {
                        case ProtocolConstant.PROTOCOL_GET_PICTURELIST_RES: {
                            // getJSONObject throws if "data" is missing or is not an object, and
                            // the callback is then skipped.
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null) service.callbackHolder.getMainCallback().onGetSnapshotFileList(data);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_GET_GPS_PATH_RES: {//获取轨迹回校任务编码
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null) service.callbackHolder.getMainCallback().onGetGPSPathTask(data);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_AS_RES: {//IPC配置查询上屏
                            JSONObject deviceInfo = jsonObject.getJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null)service.callbackHolder.getMainCallback().onGetASQuery(deviceInfo);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_GET_HEAT_PICTURE_URL_RES: {//获取热力图地址
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null) service.callbackHolder.getMainCallback().onGetHeatPictureUrl(data);
                            break;
                        }
                        case ProtocolConstant.MSG_CS_ES_START_REALVOD: {//后台返回播放
                            // optJSONObject returns null instead of throwing, so onStartSendStream
                            // may receive null when "data" is absent.
                            JSONObject playParams = jsonObject.optJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null) service.callbackHolder.getMainCallback().onStartSendStream(playParams);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_DEVICE_TREE_NODE_RES: {//请求组织机构
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null) service.callbackHolder.getMainCallback().onGetOrganize(data);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_ALARM_NOTIFY_RES: {//摄像头报警上屏
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null)service.callbackHolder.getMainCallback().onGetAlarmList(data);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_GET_DEVICE_STATUS_RES: {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Only the nested jsonstr object is passed on, not the whole data
                            // object.
                            JSONObject deviceStatus = data.getJSONObject("jsonstr");
                            if (service.callbackHolder.getMainCallback() != null)
                                service.callbackHolder.getMainCallback().onGetDeviceStatus(deviceStatus);//摄像头状态
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_GET_DEVICE_LIST_RES: {
                            // Here "data" is an array and only the first element's "JSON" object
                            // is passed on; an empty array throws JSONException and the reply is
                            // dropped.
                            JSONArray devInfo = jsonObject.getJSONArray("data");
                            JSONObject devData = devInfo.getJSONObject(0);
                            JSONObject devJSON = devData.getJSONObject("JSON");
                            if (service.callbackHolder.getMainCallback() != null)service.callbackHolder.getMainCallback().onGetDeviceList(devJSON);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_CLOUDS_RES: {
                            JSONObject policyInfo = jsonObject.getJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null) service.callbackHolder.getMainCallback().onCloudStorageQuery(policyInfo);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_START_MEETING_REQ: {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // This uses the same action as the login-elsewhere broadcast below,
                            // and only this one carries the action_receive_call_request extra.
                            Intent intent = new Intent("action_account_login_in_other_place");
                            intent.putExtra("action_receive_call_request", data.toString());
                            intent.putExtra("package_name", service.getPackageName());
                            service.sendBroadcast(intent);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_START_MEETING_RESP: {//添加会议
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null) service.callbackHolder.getMainCallback().onGetMeetingResponse(data);
                            break;
                        }
                        case ProtocolConstant.PROTOCOL_STOP_MEETING_REQ: {//会议结束
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (service.callbackHolder.getMainCallback() != null) service.callbackHolder.getMainCallback().onStopMeetingRequest(data);
                            break;
                        }
                        // Success replies with any other message type are ignored.
                        default:
                            break;
                    }

                } else {
                    // RECONNECT and NETWORK_ERROR break out of the switch and reach the reconnect
                    // check after it, while LOGIN_OTHER_PLACE and all other codes return early.
                    switch (errCode) {
                        case ReturnCode.RECONNECT:
                            break;

                        case ReturnCode.NETWORK_ERROR:
                            // Only a network error on a stop-live message is reported, and the
                            // message type itself is passed as retSN.
                            if (resMsgType == ProtocolConstant.MSG_CS_ES_STOP_LIVE && service.callbackHolder.getMainCallback() != null) {
                                service.callbackHolder.getMainCallback().onStopSendStream(resMsgType);
                            }
                            break;

                        case ReturnCode.LOGIN_OTHER_PLACE:
                            // The broadcast fires only after doLogin has set loggedIn, and only
                            // for a login reply; this code on any other message is dropped.
                            if (service.loggedIn && resMsgType == ProtocolConstant.PROTOCOL_LOGIN_RES) {
                                // 其他地方登录账号
                                Intent intent = new Intent("action_account_login_in_other_place");
                                intent.putExtra("package_name", service.getPackageName());
                                service.sendBroadcast(intent);
                            }
                            return;

                        default:
                            // Any other code goes to reportError, which calls onError only when a
                            // callback is set.
                            if (service.callbackHolder != null) {
                                service.callbackHolder.reportError(errCode);
                            }
                            return;
                    }

                    // 摄像头连接状态变化，交给主线程提示
                    if (resMsgType == ProtocolConstant.PROTOCOL_RECONNECT_RES) {
                        // The first array element's ConnectStates becomes arg1 of a message with
                        // what 1, which ReconnectHandler shows as a toast.
                        JSONArray devInfo = jsonObject.getJSONArray("data");
                        JSONObject devData = devInfo.getJSONObject(0);
                        int connectStates = devData.getInt("ConnectStates");
                        Message msg = service.handler.obtainMessage(1, connectStates, 0);
                        msg.sendToTarget();
                    }
                }
            }
        } catch (JSONException jsonerr) {
            // A malformed reply is only printed; it produces no callback and no error report.
            jsonerr.printStackTrace();
        }
    }
}
