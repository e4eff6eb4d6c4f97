/*
 * Carries one timed snapshot task of a camera: node id, camera id, time and repeat strings, a name
 * and a task id. All are read through getters, and nothing here sets or checks them.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * A timed snapshot task of a camera.
 */
public class SnapshotTaskRequest extends BaseRequest {
    private long nodeId;
    private int cid;
    private String time;
    private String repeat;
    private String name;
    private int taskId;

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public long getNodeId() {
        return nodeId;
    }

    public String getRepeat() {
        return repeat;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTime() {
        return time;
    }
}
