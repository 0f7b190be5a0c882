/*
 * Handles connectivity broadcasts during playback by comparing the new network status with the
 * last remembered one. When the device moves from Wi-Fi or no connection onto mobile data, it
 * pauses playback and asks whether to continue. Going offline is reported to the player as an
 * error, and the remembered status is then updated.
 */
package org.velreren.android.video.play.impl;

import android.content.Context;
import android.content.DialogInterface;

import com.media.ffmpeg.FFMpegPlayer;
import com.prisafen.xvideo.R;

import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.NetWorkTypeUtils.NetworkStatus;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.AbstractUser;
import org.velreren.android.coreplayer.NetWorkReciever;
import org.velreren.android.video.play.PlayTools;

/**
 * 网络状态广播接收
 */
public class PlayNetWorkReciever extends NetWorkReciever {

	public PlayNetWorkReciever(AbstractPlayActivity activity, AbstractUser user) {
		super(activity,user);
	}

	/**
	 * 网络状态改变进行的处理
	 * @param context
	 */
	@Override
	public void playHandle(Context context) {
		
		NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(context);
		
		// 从WiFi或断网切换到手机网络时的提示框
		if( (NetworkStatus.MOBILE_3G.equals(status) || NetworkStatus.MOBILE_2G.equals(status)) 
				&& (currentStatus == NetworkStatus.WIFI||currentStatus==NetworkStatus.OFF)){
		   if(AbstractPlayActivity.mCurrentP2PStatus){
				FFMpegPlayer.p2p_kernel_pause();
		   }
		   if(mUser!=null){
			  mUser.onPause();
		   }
			PlayTools.alertDialog(mActivity, R.string.dialog_2g3g,
						R.string.dialog_2g3g_ok, R.string.dialog_2g3g_cancelplay, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(mUser!=null){
									mUser.onResume();
								}
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mActivity.finish();
							}
						});
		}
		if(status==NetworkStatus.OFF){
			if(mUser!=null){
				mUser.onError(null, 12, 0);
			}
		}else{
			if(mUser!=null){
			}
		}
		// OFF and OTHER are never remembered, so a Wi-Fi → off → 3G sequence still leaves
		// currentStatus at WIFI and triggers the mobile-data prompt.
		if(status!=NetworkStatus.OFF&&status!=NetworkStatus.OTHER){
			currentStatus=status;
		}
	}
}
