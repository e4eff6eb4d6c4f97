/*
 * Wraps the camera list; recordList is null until filled, so check it before iterating.
 */
package com.tg.chainstore.json.devicelist;

import java.util.List;

/**
 * The camera list reply: {"recordList":[DeviceInfo...]}.
 */
public class GsonDeviceRoot {
    private List<DeviceInfo> recordList;

    public List<DeviceInfo> getRecordList() {
        return recordList;
    }
}
