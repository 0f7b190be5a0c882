package org.velreren.android.video.adapter;

/**
 * An adapter whose rows can be replaced from loosely typed data.
 */
public interface IAdapter {
	/**
	 * Sets the adapter's data, normally from data[0]. Callers follow it with
	 * notifyDataSetChanged; every implementation returns false.
	 */
	boolean setData(Object... data);
}
