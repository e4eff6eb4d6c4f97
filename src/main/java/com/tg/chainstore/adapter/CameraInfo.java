package com.tg.chainstore.adapter;

/**
 * Storage switches of one camera, shown by the camera settings page.
 */
public class CameraInfo {

	/** 摄像机本地存储是否开启 */
	boolean open;
	/** 云存储是否开启 */
	boolean cloudStorageOpen;

	/**
	 * The fields are package-private and set within this package; only the getters are public.
	 */
	public boolean isOpen() {
		return open;
	}

	public boolean isCloudStorageOpen() {
		return cloudStorageOpen;
	}
}
