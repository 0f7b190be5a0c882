/*
 * Launches a play activity, carrying one static PlayExtraObject as an intent extra. Each public
 * play overload first calls initData, which creates eObj on first use, stores the ControlData and,
 * for online play, reads the TS type. prepareLocalPlayData then uses that ControlData to look up a
 * saved record for playTime and a finished download for dObj, so initData must come first. Fields
 * on eObj persist between launches unless a call overwrites them, and prepareLocalPlayData changes
 * them only when aObj is non-null.
 */
package org.velreren.android.coreplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import hessian._A;
import hessian._T;

import java.io.Serializable;

import org.velreren.android.corejar.model.DownloadObject;
import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.control.ControlData;
import org.velreren.android.coreplayer.utils.AbstractInitLocalData;

/**
 * Static launcher state. eObj is shared across calls; each online launch sets its dObj and
 * playTime anew.
 */
public class PreparePlayer {
	
	protected final String TAG = getClass().getSimpleName();	
	/**
	 * Replaced by each initData call; prepareLocalPlayData reads it without a null check.
	 */
	private static ControlData controlData;
	public static PlayExtraObject eObj;
	
	public static String ts_type;
	
	
	/**
	 * Parsed from the first comma-separated item of ts_type.
	 */
	public static int sCurTSType = 0;		/*0表示不支持*/
	public static boolean supportTs = false;
	

	/**
	 * 为外部调用提供的方法,prepare 缓存数据
	 * 
	 * @param activity
	 * @param playActivity
	 * @param aObj
	 * @param tObj
	 * @param playAddr
	 * @param forStatistics
	 * @param controlDataImpl
	 * @param initObj
	 */
	public static void play(Activity activity, Class<?> playActivity,
			_A aObj, _T tObj, String playAddr, Object[] forStatistics,
			ControlData controlDataImpl, AbstractInitLocalData initObj) {
		initData(controlDataImpl, false);
		play(activity, playActivity, aObj, tObj, playAddr, forStatistics,
				initObj);
	}

	/**
	 * 功能播放视频
	 * 
	 * @param activity
	 *            拉起播放界面的Activity
	 * @param playActivity
	 *            视频播放界面
	 * @param aObj
	 *            专辑对象
	 * @param tObj
	 *            剧集对象
	 * @param playAddr
	 *            视频播放地址
	 * @param forStatistics
	 * @param initObj
	 */
	private static void play(Activity activity, Class<?> playActivity,
			_A aObj, _T tObj, String playAddr, Object[] forStatistics,
			AbstractInitLocalData initObj) {
		// This route ignores any download found and always launches online with the init object
		// attached.
		prepareLocalPlayData(aObj, tObj);
		// When tObj is non-null it is the same object prepareLocalPlayData may have given the
		// record's tvId.
		eObj.aObj = aObj;
		eObj.tObj = tObj;
		eObj.mPlayAddr = playAddr;
		eObj.mForStatistics = forStatistics;
		startPlayActivity(activity, playActivity, eObj, initObj);
	}

	public static void play(Activity activity, Class<?> playActivity,
			_A aObj, _T tObj, String playAddr, Object[] forStatistics,
			ControlData controlDataImpl) {
		initData(controlDataImpl, false);
		prepareLocalPlayData(aObj, tObj);
		// A finished download switches to the download overload, which reruns initData with
		// downloadPlay true.
		if (eObj.dObj != null) {
			play(activity, playActivity, eObj.dObj, forStatistics,
					controlDataImpl);
		} else {
			eObj.aObj = aObj;
			eObj.tObj = tObj;
			eObj.mPlayAddr = playAddr;
			eObj.mForStatistics = forStatistics;
			startPlayActivity(activity, playActivity, eObj);
		}
	}

	/**
	 * 功能 下载内容播放
	 * 
	 * @param context
	 *            拉起播放界面的Context
	 * @param playActivity
	 *            视频播放界面
	 * @param dObj
	 *            下载对象，用于获取拉起播放器所需要的参数
	 * @param forStatistics
	 * @param controlDataImpl
	 */
	public static void play(Context context, Class<?> playActivity,
			DownloadObject dObj, Object[] forStatistics,
			ControlData controlDataImpl) {
		// Null context or dObj returns before eObj is touched.
		if (context == null || dObj == null) {
			return;
		}
		initData(controlDataImpl, true);
		eObj.dObj = dObj;
		eObj.mForStatistics = forStatistics;
		startPlayActivity(context, playActivity, eObj);
	}

	private static void startPlayActivity(Context context,
			Class<?> playActivity, PlayExtraObject eObj) {
		Intent it = new Intent(context, playActivity);
		it.putExtra("EXTRA_NAME_FORSTATISTICS", eObj);
		context.startActivity(it);
	}

	private static void startPlayActivity(Context context,
			Class<?> playActivity, PlayExtraObject eObj, Serializable initObj) {
		Intent it = new Intent(context, playActivity);

		it.putExtra("EXTRA_NAME_FORSTATISTICS", eObj);
		it.putExtra("INIT_VIEW_OBJECT", initObj);
		context.startActivity(it);
	}

	public static void initData(ControlData controlDataImpl,
			boolean downloadPlay) {
		if (eObj == null) {
			eObj = new PlayExtraObject();
		}
		controlData = controlDataImpl;
		// Download play skips the TS lookup, so ts_type, supportTs and sCurTSType keep their last
		// values.
		if (!downloadPlay) {
			ts_type = controlData.getTsType();
			if (StringUtils.isEmpty(ts_type)) {
				supportTs = false;
			} else {
				setCurTSType(ts_type);
				supportTs = true;
			}
		}
	}

	private static void prepareLocalPlayData(_A aObj, _T tObj) {
		if (aObj != null) {
			RC rcObj;
			// 从播放记录里找对象 rcObj
			if (tObj != null)
				rcObj = controlData.getLocalRcByTvID(tObj._id);
			else if (aObj._cid == 6) {
				rcObj = controlData.getLocalRCByAlbumIDAndAlbumTitle(aObj._id,
						aObj._t);
			} else
				rcObj = controlData.getLocalRCByAlbumID(aObj._id);
			if (rcObj != null) {
				// The stored seconds value, which AbstractUser.onDestroy sets to 0 for a finished
				// video, so playback then starts from the beginning.
				eObj.playTime = (int) rcObj.videoPlayTime;
				if (tObj == null)
					tObj = new _T();
				tObj._id = rcObj.tvId;
			} else
				eObj.playTime = 0;

			DownloadObject dObj;

			if (rcObj != null)
				dObj = controlData.isFinishDownloadByAlbumIdAndTvId(
						rcObj.albumId, rcObj.tvId);
			else
				dObj = controlData.isFinishDownloadByAlbumIdAndEpisode(aObj._id,
						1);

			eObj.dObj = dObj;
			eObj.tObj = tObj;
		}
	}

	public static ControlData getControlData() {
		return controlData;
	}
	
	
	public static void setCurTSType( String ts_type){
		if( StringUtils.isEmpty(ts_type)){
			sCurTSType = 0;
			return;
		}
		// "3,5" gives 3, "7" gives 7, and a value that does not parse gives 0.
		if( ts_type.indexOf(",") > -1){
			sCurTSType = StringUtils.toInt(ts_type.subSequence(0, ts_type.indexOf(",")) , 0) ;
		}else{
			sCurTSType = StringUtils.toInt(ts_type, 0);
		}
	}
	
	
}
