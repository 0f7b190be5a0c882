/*
 * Base player activity that reads playback extras from its launching Intent and forwards
 * lifecycle, key and touch events to an AbstractUser. It holds the state the player shares: the
 * current extras object, statistics objects, the P2P status and the registered broadcast
 * receivers. Most getters and setters read or write fields of the PlayExtraObject, and they do
 * nothing or return null when it is absent. setPlayAddr rewrites HTTP addresses and decides
 * whether playback goes through the local P2P kernel; onPause and onDestroy later pause or stop
 * that kernel based on the flag it set. Receivers added through registerBroadCast are unregistered
 * in onStop and registered again in onResume.
 */
package org.velreren.android.coreplayer;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.media.ffmpeg.FFMpegPlayer;

import hessian._A;
import hessian._T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.model.DownloadObject;
import org.velreren.android.corejar.model.InitApp;
import org.velreren.android.corejar.thread.LoadMarkor;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.coreplayer.control.ControlData;
import org.velreren.android.coreplayer.kdb.BufferStatistics;
import org.velreren.android.coreplayer.kdb.PingBackTask;
import org.velreren.android.coreplayer.task.VVStatTask;
import org.velreren.android.coreplayer.utils.AbstractInitLocalData;
import org.velreren.android.coreplayer.utils.Base64;
import org.velreren.android.coreplayer.utils.Stat;

public class AbstractPlayActivity extends Activity{
	protected final static String N = "\n";
	protected final String TAG = getClass().getSimpleName();
	/**
	 * Static, so it is filled from getFilesDir only on the first onCreate in the process and is
	 * then reused as the second argument given to VVStatTask.
	 */
	private static String mVVFilePath;
	
	protected View mPlayRootLayout = null;
	protected AbstractUser mUser;
	protected Stat mStatObj;
	protected PlayExtraObject eObj;
	public boolean mRuningOnScreen = true;
	/**
	 * Set by setCurTSType from the first entry of a comma-separated TS type list, or to 0 when
	 * that list is empty.
	 */
	public static int sCurTSType = 0;
	public static boolean supportTs = false;
	public static int supportP2P=0;
	/**
	 * Set by setPlayAddr; when it is true, onPause pauses the P2P kernel and onDestroy stops it.
	 */
	public static boolean mCurrentP2PStatus = false;
	public static String ts_type;
	public static long currentTime=0 ;
	
	private Handler handler;
	/**
	 * Resumes the user when the device is unlocked, because onResume skips that step while the
	 * keyguard is up.
	 */
	protected BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_USER_PRESENT)) {
				if (mUser != null) {
					mUser.onResume();
				}
			}
		}
	};
	/*
	 * Objects
	 */
	public AbstractInitLocalData mInitLocalData;

	/*
	 * History objects
	 */
	public List<String> albumIdList;// historys album instance
	private PingBackTask mPingBackTask;// KDB statistic 
	private VVStatTask vvStatTask;
	protected Intent mIntent;
	public List<String> popAlbumIdList;// pop win album instance will changed when be clicked
	public Category playingCategory;// history songslist category
	public Category popCategory;// pop temp category
	public int playFromType;// indicate play entrance id
	public AbstractControlDetailPanel mListPanel;
	public AbstractControlDetailPanel mTvRecordPanel;
	protected ControlData controlData;
	
	private BufferStatistics mBufferStatistics;
	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if(StringUtils.isEmpty(mVVFilePath))
			mVVFilePath = getFilesDir().getAbsolutePath();
		
		Intent intent = getIntent();

		if (intent != null) {
			eObj = (PlayExtraObject) intent.getSerializableExtra("EXTRA_NAME_FORSTATISTICS");
			if(eObj != null)
				DebugLog.log("seekkkkk====", Integer.valueOf(eObj.playTime));
			
			// Without this extra the activity finishes, but finish only schedules the close, so
			// the rest of onCreate still runs with eObj null.
			if(eObj != null) {
				controlData = PreparePlayer.getControlData();
			} else
				finish();
			
			if(intent.hasExtra("INIT_VIEW_OBJECT")){
				mInitLocalData = (AbstractInitLocalData)intent.getSerializableExtra("INIT_VIEW_OBJECT");
			
				if(mInitLocalData != null) 
					albumIdList = mInitLocalData.albumIdList;	
			}
		} else {
			finish();
		}
	}
	
	
	@Override
	protected void onResume() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
		// mRuningOnScreen becomes false only in onStop, which unregistered the receivers, so they
		// are registered again only in that case.
		if(!mRuningOnScreen)
			reRegisterBroadCast();
		
		mRuningOnScreen = true;
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
		// While the lock screen is shown the user is not resumed here; unlockReceiver does that on
		// ACTION_USER_PRESENT if it was registered.
		if(!locked && mUser != null) {
			mUser.onResume();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(mUser != null && mUser.mControlPanel != null)
				mUser.mControlPanel.onSound(event);
			break;
		default:
			break;
		}
		
		// Every key is reported as handled, so keys other than back and volume get no default
		// handling from the superclass.
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event,boolean needSuper) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Only volume keys are routed. With needSuper false they go to the single-argument
			// onKeyDown, which passes them to the control panel; any other key returns true with
			// no handling.
			if ((needSuper)) 
				result = super.onKeyDown(keyCode, event);
			else
				onKeyDown(keyCode,event);
		}

		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(mUser != null)
			mUser.onTouch(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(mUser != null) {
			// The kernel is paused only when setPlayAddr routed the current address through it.
			if(mCurrentP2PStatus){
				FFMpegPlayer.p2p_kernel_pause();
			}
			mUser.onPause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mRuningOnScreen = false;
		unRegisterBroadCast();
	}
	
	@Override
	protected void onDestroy() {
		// The user is destroyed first, then cached statistics are uploaded, and the P2P kernel is
		// stopped if it was in use.
		super.onDestroy();
		if(mUser != null)
			mUser.onDestroy();
		LoadMarkor.getInstance(this).onPause();

		uploadLocalCacheVV();
		if(mCurrentP2PStatus)
			FFMpegPlayer.p2p_kernel_stop();
	}
	


	public void init(Object... args) {
	}

	public void initByCheckNetwork(Object... args) {
	}

	public void initStat() {
	}
	protected void playOffMp4(Object... args) {}
	
	
	public void uploadLocalCacheVV() {
		uploadLocalCacheVV(false);
	}
	
	public void uploadKDB() {
		if(mBufferStatistics != null){
			// Precondition: setPingBackTask must have been called whenever buffer statistics are
			// set, because only mBufferStatistics is checked here.
			getPingBackTask().process();
		}
	}
	private PingBackTask getPingBackTask() {
		return mPingBackTask;
	}
	public void setPingBackTask(PingBackTask pingBackTask) {
		this.mPingBackTask = pingBackTask;
	}

	public BufferStatistics getBufferStatistics() {
		return mBufferStatistics;
	}

	public void setBufferStatistics(BufferStatistics b) {
		this.mBufferStatistics = b;
	}


	/**
	 * Note cache VV upload it in here.
	 */
	public void uploadLocalCacheVV(final boolean isForceWriteFile) {
		// Does nothing until setStat supplies a Stat. The task receives the Stat's string form,
		// the files directory and the force-write flag.
		if(mStatObj != null)
			getVVStatTask().execute(mStatObj.toString(), mVVFilePath, isForceWriteFile);
	}
	
	private VVStatTask getVVStatTask() {
		// An AsyncTask can be executed only once, so a new task is returned unless the cached one
		// reports FINISHED. The cached task starts PENDING, so the first call also gets a separate
		// new task.
		if(vvStatTask == null) {
			vvStatTask = new VVStatTask();
		}
		return vvStatTask.getStatus() == AsyncTask.Status.FINISHED ? vvStatTask : new VVStatTask();
	}

	protected AbstractPlayActivity getThis() {
		return this;
	}
	
	public AbstractUser getPlayUser() {
		return mUser;
	}
	
	public PlayExtraObject getE() {
		return eObj;
	}
	
	public _A getA() {
		return eObj == null ? null : eObj.aObj;
	}

	public void setA(_A a) {
		if (eObj != null)
			eObj.aObj = a;
	}

	public _T getT() {
		return eObj == null ? null : eObj.tObj;
	}

	public void setT(_T t) {
		if (eObj != null)
			eObj.tObj = t;
	}

	public String getPlayAddr() {
		return eObj == null ? null : eObj.mPlayAddr;
	}

	public void setPlayAddr(String playAddr) {
		// An empty address or a missing extras object leaves the stored address unchanged.
		if(eObj != null && !StringUtils.isEmpty(playAddr)){
			if(!StringUtils.isEmpty(playAddr) && playAddr.toLowerCase().startsWith("http")){
				// An HTTP address without a query gains ?msessionid= followed by the encoded IMEI;
				// one that already holds a ? gains &msessionid= instead.
				if(playAddr.indexOf("?")>-1){
					playAddr += "&";
				}else{
					playAddr += "?";
				}
				// Base64 flag DEFAULT inserts line breaks, so they are stripped before the value goes
				// into the URL.
				playAddr += "msessionid="+Base64.encodeToString(Utility.getIMEI(this).getBytes(),android.util.Base64.DEFAULT).replace("\n","").trim();
			}
			// route m3u playlists through the local p2p kernel when it is available
			if(QYVedioLib.isCPUSupportForP2P && supportP2P==1 && playAddr.toLowerCase().indexOf(".m3u")>-1 && FFMpegPlayer.p2p_kernel_getPort()!=-1 && isSupportForTSType8()){
				// The playlist host is replaced by the loopback address and the port reported by
				// the P2P kernel, which the condition above has shown is not -1.
				playAddr = playAddr.replace("playlist.host.example", "127.0.0.1:"+FFMpegPlayer.p2p_kernel_getPort());
				mCurrentP2PStatus = true;
				Log.e("TEST", "mPlayAddr :  "+playAddr);
			}else{
				// Any call whose address does not meet all five conditions resets the flag, so P2P
				// use is decided again for each address.
				mCurrentP2PStatus = false;
			}
			
			eObj.mPlayAddr = playAddr;
		}
	}
	public boolean isSupportForTSType8(){
		boolean isSupprot =false;
		// Whole comma-separated tokens are matched exactly. A tsType of "4,8" gives true, while
		// "4" or "4, 8" with a space gives false, and a null tsType gives false.
		if(QYVedioLib.mInitApp.tsType==null){
			return isSupprot;
		}
		String tsTypes[] = QYVedioLib.mInitApp.tsType.split(",");
		if(tsTypes.length>0){
			for(String tstype :tsTypes){
				if("8".equals(tstype))
					return true;
			}
		}
		return isSupprot;
	}
	public void setDownloadAddr(String downAddr) {
		if(eObj !=null)
			eObj.mDownAddr = downAddr;
	}

	public String getDownloadAddr() {
		return eObj == null ? null : eObj.mDownAddr;
	}
	public View getPlayRootLayout() {
		return mPlayRootLayout;
	}

	public Stat getStat() {
		return mStatObj;
	}

	public void setStat(Stat stat) {
		mStatObj = stat;
	}

	
	public _T getNextT() {
		return eObj == null ? null : eObj.tNextObj;
	}

	public void setNextT(_T t) {
		if (eObj != null)
			eObj.tNextObj = t;
	}
	
	public String getNextPlayAddr() {
		return eObj == null ? null : eObj.mNextPlayAddr;
	}

	public void setNextPlayAddr(String playAddr) {
		if (eObj != null)
			eObj.mNextPlayAddr = playAddr;
	}
	
	public void setHandler(Handler h) {
		handler =  h;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	
	public DownloadObject getNextD() {
		return eObj == null ? null : eObj.dNextObj;
	}

	public void setNextD(DownloadObject d) {
		if (eObj != null)
			eObj.dNextObj = d;
	}
	
	public DownloadObject getD() {
		return eObj == null ? null : eObj.dObj;
	}

	public void setD(DownloadObject d) {
		if (eObj != null)
			eObj.dObj = d;
	}

	public ControlData getControlData() {
		return controlData;
	}
	
	/**
	 * 设置播放视频的清晰度
	 * @param ts_type
	 */
	public static void setCurTSType(String ts_type){
		// Only the part before the first comma is kept: "4,8" yields 4 and "128" yields 128, while
		// an empty value yields 0.
		if(StringUtils.isEmpty(ts_type)) {
			sCurTSType=0;
			return;
		}
		
		if(ts_type.indexOf(",")>-1)
		sCurTSType =StringUtils.toInt(ts_type.subSequence(0, ts_type.indexOf(",")), 0);
		else sCurTSType =StringUtils.toInt(ts_type, 0);
	}
	
	public void destoryAll() {
		// The receivers are dropped without being unregistered, so unRegisterBroadCast and
		// reRegisterBroadCast do nothing afterwards.
		if(receiverMap != null)
			receiverMap = null;
		
		if(getE() != null)
			eObj = null;
	}
	public void updateAlbumIdList() {
		albumIdList = popAlbumIdList;
	}
	public void updatePlayingCategory() {
		playingCategory = popCategory;
	}
	
	//broadcast receiver map
	private Map<String, BroadcastReceiver> receiverMap;
	public void registerBroadCast(BroadcastReceiver br, String action) {
		// The map is keyed by action, so a second receiver for the same action replaces the
		// earlier one in the map. A null receiver fails the instanceof check and is ignored.
		if(receiverMap == null)
			receiverMap = new HashMap<String, BroadcastReceiver>();
		
		if(br instanceof BroadcastReceiver) {
			DebugLog.log("broadcast add", action);
			receiverMap.put(action, br);
			registerReceiver(br, new IntentFilter(action));
		}
	}
	
	public void unRegisterBroadCast() {
		if(receiverMap == null || receiverMap.size() == 0)
			return;
		
		// Entries stay in the map after they are unregistered, so reRegisterBroadCast can restore
		// them.
		Set<String> set = receiverMap.keySet();
		for(String action : set) {
			DebugLog.log("broadcast", action);
			unregisterReceiver(receiverMap.get(action));
		}
	}
	
	public void reRegisterBroadCast() {
		if(receiverMap == null || receiverMap.size() == 0)
			return;
		
		Set<String> set = receiverMap.keySet();
		// Each receiver is put back under its own key, so the map keeps its size while its
		// registration with the system is renewed.
		for(String action : set) {
			DebugLog.log("broadcast::re", action);
			registerBroadCast(receiverMap.get(action), action);
		}
	}
}
