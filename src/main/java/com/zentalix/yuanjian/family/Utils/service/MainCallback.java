/*
 * Extends BaseCallback with one handler per kind of server reply. Each handler receives that
 * reply's JSON data, except onStopSendStream, which receives an int. MsgCallbackImpl calls each of
 * these methods.
 */
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

public interface MainCallback extends BaseCallback{

    void onGetGPSPathTask(JSONObject data);
    void onGetSnapshotFileList(JSONObject data);
    void onGetHeatPictureUrl(JSONObject data);
    void onGetOrganize(JSONObject data);
    void onGetMeetingResponse(JSONObject data);
    void onStopMeetingRequest(JSONObject data);
    void onGetAlarmList(JSONObject data);
    void onGetDeviceStatus(JSONObject data);
    void onGetDeviceList(JSONObject data);
    void onCloudStorageQuery(JSONObject data);
    void onGetASQuery(JSONObject data);
    void onStartSendStream(JSONObject playParams);
    void onStopSendStream(int retSN);
}
