/*
 * Implements every MainCallback method, onError included, with an empty body. A subclass can
 * therefore override only the replies it needs, and any reply it does not override is dropped.
 */
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

public class MainCallbackImp implements MainCallback{
    @Override
    public void onGetOrganize(JSONObject data) {

    }

    @Override
    public void onGetSnapshotFileList(JSONObject data) {

    }

    public void onGetSnapshotTaskList(JSONObject data) {

    }

    @Override
    public void onGetHeatPictureUrl(JSONObject data) {

    }

    @Override
    public void onGetGPSPathTask(JSONObject data) {

    }

    /**
     * This is also outside MainCallback; an incoming PROTOCOL_START_MEETING_REQ reply is broadcast
     * as an Intent rather than passed to a callback.
     */
    public void onGetMeetingRequest(JSONObject data) {

    }

    @Override
    public void onGetMeetingResponse(JSONObject data) {

    }

    @Override
    public void onStopMeetingRequest(JSONObject data) {

    }

    @Override
    public void onError(int errCode) {

    }

    @Override
    public void onGetAlarmList(JSONObject data) {

    }

    @Override
    public void onGetDeviceStatus(JSONObject data) {

    }

    @Override
    public void onGetDeviceList(JSONObject data) {

    }

    @Override
    public void onCloudStorageQuery(JSONObject data) {

    }

    @Override
    public void onGetASQuery(JSONObject data) {

    }

    @Override
    public void onStartSendStream(JSONObject data) {

    }

    @Override
    public void onStopSendStream(int retSN) {

    }
}
