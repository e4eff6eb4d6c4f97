package com.zentalix.yuanjian.family.Utils.req;

/**
 * A snapshot file to upload for a camera.
 */
public class UploadPictureRequest extends BaseRequest {
    private long nodeId;
    private int cid;
    /**
     * filename names the local snapshot file. It is stored as given and not opened here.
     */
    private String filename;

    public int getCid() {
        return cid;
    }

    public String getFilename() {
        return filename;
    }

    public long getNodeId() {
        return nodeId;
    }
}
