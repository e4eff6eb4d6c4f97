package com.tg.chainstore.adapter;

/**
 * Implementations receive the index of the item whose data was updated.
 */
public interface CallBackInterface {
	/**
	 * 数据更新后的回调
	 * 
	 * @param position
	 *            : 对应item条目的index
	 */
	public void callBack(int position);
}
