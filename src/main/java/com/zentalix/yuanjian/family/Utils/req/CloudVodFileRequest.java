package com.zentalix.yuanjian.family.Utils.req;

/**
 * Parameters for playing one cloud recording by file id: the same as StartVodFileRequest.
 */
public class CloudVodFileRequest extends StartVodFileRequest {
}
