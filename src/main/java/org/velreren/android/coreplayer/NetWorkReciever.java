package org.velreren.android.coreplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.velreren.android.corejar.utils.NetWorkTypeUtils;

/**
 * Receives connectivity changes for the player and hands each one to playHandle.
 */
public abstract class NetWorkReciever extends BroadcastReceiver {
	protected AbstractPlayActivity mActivity;
	protected AbstractUser mUser;
	/**
	 * The last network status the subclass stored. It starts as the status at construction
	 * (null without an activity).
	 */
	protected NetWorkTypeUtils.NetworkStatus currentStatus;

	public NetWorkReciever(AbstractPlayActivity activity, AbstractUser user) {
		mActivity = activity;
		mUser = user;
		if (activity != null) {
			currentStatus = NetWorkTypeUtils.getNetworkStatus(activity);
		}
	}

	public void setUser(AbstractUser user) {
		mUser = user;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		playHandle(context);
	}

	/**
	 * Handles a change of the network status.
	 */
	public abstract void playHandle(Context context);
}
