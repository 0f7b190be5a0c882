/*
 * Plays one video in the play activity through a MediaContorl view, as the activity's
 * AbstractUser. onCreate checks that there is a play address or download object, prepares the
 * ControlPanel and calls findView, which picks the view type by whether the address is an .m3u8
 * stream. It then wires Mp4Listener and Mp4Handler and posts message 2 with the saved start time.
 * play registers mControlListener for every player callback, so onPrepared, onError and
 * onCompletion run here, while progressChanged and changeTSBufferedPercents keep the panel
 * current. currentPlayPosition carries the position across onPause and onResume, with -1000
 * marking a finished video, and completeMethod moves on to the next episode or album.
 */
package org.velreren.android.video.play.impl.mp4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisafen.xvideo.R;
import com.prisafen.xvideo.TurningService;

import hessian._A;

import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.utils.QyBuilder;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.UIUtils;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.AbstractUser;
import org.velreren.android.coreplayer.MediaContorl;
import org.velreren.android.coreplayer.VideoViewBuilder;
import org.velreren.android.coreplayer.kdb.BufferStatistics;
import org.velreren.android.coreplayer.kdb.PingBackTask;
import org.velreren.android.video.IQiyiKey;
import org.velreren.android.video.miniplayer.MiniFloatWindowManager;
import org.velreren.android.video.miniplayer.VideoViewMiniView;
import org.velreren.android.video.play.PlayTools;
import org.velreren.android.video.play.impl.ControlPanel;
import org.velreren.android.video.play.impl.FeekBackPanel;
import org.velreren.android.video.play.impl.SearchPanel;
import org.velreren.android.video.play.impl.TvRecordPanel;
import org.velreren.android.video.util.Constants;
import org.velreren.android.video.util.DialogInface;
import org.velreren.android.video.util.UIs;

public class Mp4User extends AbstractUser {
	
	/**
	 * Static, so every instance shares it; onCompletion sets it before the optional dialog and
	 * completeMethod clears it first thing.
	 */
	public static boolean invokeCompleteMethod = false;
	
	protected TextView mMainPlayLoadingTxt;
	protected View mProgressView;
	protected RelativeLayout mVideoLinearLayout;
	protected MediaContorl mVideoView;
	/**
	 * 1 after onResume, 0 after onPrepared and 2 while a stream shows a buffering percentage below
	 * 100; onPauseForces stops playback in state 1 and pauses in state 2.
	 */
	private int videoPlayStatus=0;
	int DELAY_MILLIS_CONTROLLER_VIEW = 5000;
	
	private boolean playFlag=false;
	
	/**
	 * Reset in onPrepared and set once a buffer report reaches 100; until then
	 * changeTSBufferedPercents counts no stalls, so initial loading is left out of
	 * BufferStatistics.
	 */
	private boolean isFristPlay=false;
	
	private LinearLayout mTsBufferedLayout;
	private TextView mTsBufferedPercents;
	private TextView mTrunSreenControlPlay;
	
	/**
	 * Set in findView from the play address. It chooses the view implementation, the seek bar
	 * touch listener, the mini float preview window, buffer statistics and the buffering overlay.
	 */
	boolean isTsAddr = false;
	
	/**
	 * Set after a stream seek so that the next buffer report is not counted as a stall.
	 */
	private boolean isSeekToBuffer;
	private boolean isBufferedShow;
	
	
	private View mVolumeBrightnessLayout;
	private ImageView mOperationBg;
	private AudioManager mAudioManager;
	private int mMaxVolume;
	/**
	 * -1 means no volume gesture is in progress; the first slide reads the current level as the
	 * base, and dismissPic puts it back to -1.
	 */
	private int mVolume = -1;
	private float mBrightness = -1f;
	/**
	 * Preview time in ms under the finger on the seek bar, handed to VideoViewMiniView.viewTime.
	 */
	public int mTime; 
	private TextView mTextView;
	private TextView mPercentText;
	/**
	 * Display size read in onCreate; onScroll divides swipe distances by these to get fractions of
	 * the screen.
	 */
	float windowWidth;
	float windowHeight;
	public int seekBarX;
	public int seekBarY;
	/**
	 * Screen coordinates passed to the mini float window so the preview follows the finger.
	 */
	public int seekBarRawX;
	public int seekBarRawY;

	public Mp4User(AbstractPlayActivity playActivity) {
		super(playActivity);
	}

	@Override
	public boolean onCreate(Object... args) {
		super.onCreate(args);
		
		// Finishes only when both the play address and the download object are missing; either one
		// alone is enough to go on.
		if (PlayTools.ifNullPlayAddr(mActivity) && PlayTools.ifNullDObject(mActivity)) {
			return PlayTools.finishPlayActivity(mActivity);
		}else {
			// The panel must exist before findView, because findView installs the seek bar touch
			// listener on it.
			if (mControlPanel!=null && mControlPanel instanceof ControlPanel) {
				mControlPanel.onDraw();
			}else {
				mControlPanel = new ControlPanel(mActivity);
			}
			
			windowWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
	        windowHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
			
			findView();
	        
			// Listener and handler are built after findView, so they see the chosen video view.
			mControlListener = new Mp4Listener(mActivity,this);
			
			mControlHandler = new Mp4Handler(mActivity,this);
			mActivity.setHandler(mControlHandler);
			
			
			// arg1 carries the episode's saved play time, or -1 when it is zero or negative.
			Message msg = Message.obtain();
			msg.what = 2;
			if (mActivity.getE().playTime > 0) {
				msg.arg1 = mActivity.getE().playTime;
			}else {
				msg.arg1 = -1;
			}
			mControlHandler.sendMessage(msg);
			
			if (mProgressView!=null) {
				mProgressView.setVisibility(View.VISIBLE);
			}
			
			if (!PlayTools.ifNullTObject(mActivity)) {
				// e_t in seconds becomes ms, e.g. "1500" gives 1500000; text that cannot be parsed
				// gives 0, which turns the end-time check in progressChanged off.
				mEndTimeForT = StringUtils.toLong(mActivity.getT().e_t, 0) * 1000;
			}
			
			if (!PlayTools.ifNullStatObject(mActivity)) {
				mActivity.getStat().setType(0);
			}
			
			setCanShowing(true);
			if (mControlHandler!=null) {
			}
            
			
			
			
			// mMaxVolume must be set before onVolumeSlide, which scales by it and divides by it.
			mAudioManager= (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
			mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			// Buffer statistics are only kept for .m3u8 streams.
			if(isTsAddr){
				initBufferStatistics();
			}
			
			return false;
		}
	}
	
	/**
	 * Builds BufferStatistics from the album id, the episode id and the current TS type; the check
	 * repeats the caller's condition, so it does nothing for other addresses.
	 */
	private void initBufferStatistics() {
		if ( isTsAddr ) {
			mActivity.setBufferStatistics( new BufferStatistics( mActivity.getE().aObj._id, mActivity.getT()._id, AbstractPlayActivity.sCurTSType, mActivity ) );
			mActivity.getBufferStatistics().setMkey(IQiyiKey.PARAM_MKEY_PHONE);
		} 
		
	}

	@Override
	public boolean findView() {
		// With an empty address nothing is built and mVideoView stays null, which play, onResume,
		// onPause and onDestroy all test.
		if (!StringUtils.isEmpty(mActivity.getPlayAddr())) {
			
			// Matching is case-insensitive anywhere in the address, e.g. a path ending "Clip.M3U8"
			// counts as a stream.
			isTsAddr = mActivity.getPlayAddr().toLowerCase().indexOf(".m3u8")>-1;
			
			if (isTsAddr) {
				// Only streams get the touch listener that drives the preview window; other
				// addresses have it cleared.
				mControlPanel.setPlaySeekBarOnTouchListening(mSeekbarOntouchListener);
				
			}else {
				mControlPanel.setPlaySeekBarOnTouchListening(null);
			}
			
			if ( mActivity != null ) {
				mVideoLinearLayout = (RelativeLayout) mActivity.findViewById(R.id.video_view);
				
				mProgressView = mActivity.findViewById(R.id.progress_indicator);
				if (mActivity!=null) {
					mMainPlayLoadingTxt = (TextView) mActivity.findViewById(R.id.mainPlayLoadingTxt);
					
					mTsBufferedLayout = (LinearLayout)mActivity.findViewById(R.id.tsBufferedLayout);
					
					mTsBufferedPercents = (TextView)mActivity.findViewById(R.id.ts_buffered_percents);
					
					
					if (mMainPlayLoadingTxt!=null ) {
						// Hides the buffering overlay and clears isBufferedShow before the loading
						// text is shown.
						hiddenBufferProgress(false);
							mMainPlayLoadingTxt.setText(R.string.play_control_reading);
						
					}
					
				}
			}
			
			// The container is emptied and hidden while the new view goes in, so a view from an
			// earlier call is not left behind.
			mVideoLinearLayout.removeAllViews();
			mVideoLinearLayout.setVisibility(View.GONE);
			mVideoView = VideoViewBuilder.getInstants().getMediaContorl(isTsAddr, mActivity);
			
			
			mVideoLinearLayout.addView(mVideoView.getVideoView());
			mVideoView.getVideoView().setLayoutParams(new RelativeLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));
			
			mVideoLinearLayout.setVisibility(View.VISIBLE);
			
			mVolumeBrightnessLayout = (View)mActivity.findViewById(R.id.operation_volume_brightness);
			mOperationBg = (ImageView)mActivity.findViewById(R.id.operation_bg);
			
			mTextView = (TextView)mActivity.findViewById(R.id.seekbar_percent);
			
			mPercentText = (TextView)mActivity.findViewById(R.id.operation_percent);
			
			
			mTrunSreenControlPlay = (TextView)mActivity.findViewById(R.id.trunscreen_playcontrol);
			
			// The overlay play button appears after a MyReceiver broadcast; onClickPause(false)
			// restarts playback unless isForcePause is set.
			mTrunSreenControlPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					onClickPause(false);
					mControlPanel.setPlayControlStatus(false);
					mTrunSreenControlPlay.setVisibility(View.GONE);
				}
			});
		}
		return false;
	}

	
	@Override
	public boolean onResume(Object... args) {
		super.onResume(args);
		userPaused = false;
		setCanShowing(false);
		videoPlayStatus=1;
		if (mControlPanel!=null) {
			mControlPanel.onPause();
			mControlPanel.onResume();
		}
		hiddenBufferProgress(false);
		if (currentPlayPosition>=0) {
			if (mProgressView!=null) {
				mProgressView.setVisibility(View.VISIBLE);
			}
			if (mVideoView!=null && !StringUtils.isEmpty(mActivity.getPlayAddr())) {
				// A downloaded episode plays from its local file, e.g. directory "/sdcard/v" and
				// name "e1.mp4" give "/sdcard/v/e1.mp4".
				if (!PlayTools.ifNullDObject(mActivity)) {
					mActivity.setPlayAddr( mActivity.getD().downloadFileDir + "/" + mActivity.getD().fileName);
				}
				mVideoView.setVideoPath(mActivity.getPlayAddr());
				mVideoView.seekTo(currentPlayPosition);
			}
		}else {
			mActivity.onCreate(null);
		}
		return false;
	}
	
	@Override
	public boolean onPause(Object... args) {
		// Streams close the seek preview window so it does not outlive the pause.
		if(isTsAddr)
		{
			MiniFloatWindowManager.getInstance(mActivity).mAbstractMiniView.onStopMoveSeekBar();
			MiniFloatWindowManager.getInstance(mActivity).onDestroyFloatView();
		}
		setError(false);
		// userPaused makes the save happen once; repeated onPause calls, including the one from
		// onError, do nothing until onResume or onPrepared clear it.
		if (mVideoView!=null && !userPaused) {
			userPaused = true;
			// -1000 marks a finished video, so it is kept. Once playback has run, a reading of 0
			// means the view was reset, so previousPosition is used; -1, or 0 after an error,
			// falls back to tempPlayPosition.
			if (currentPlayPosition != -1000) {
				if (hasPlay && mVideoView.getCurrentPosition()==0) {
					currentPlayPosition = previousPosition;
				}else {
					currentPlayPosition = mVideoView.getCurrentPosition();
					if (currentPlayPosition == -1 || (isError && currentPlayPosition == 0)) {
						currentPlayPosition = tempPlayPosition;
					}
				}
			}
			
			if ( mActivity.getStat() != null ){
				mActivity.getStat().setPlayDuration(currentPlayPosition);
			}
			previousPosition = currentPlayPosition;
			mVideoView.stopPlayback();
		}
		return false;
	}

	@Override
	public boolean onDestroy(Object... args) {
		super.onDestroy(args);
		
		// Removes the preview window for streams whether or not a video view exists.
		if(isTsAddr)
		{
			MiniFloatWindowManager.getInstance(mActivity).onDestroyFloatView();
		}
		
		// Service and receiver are only released while mVideoView is set; a failure to unregister
		// is ignored and the field is cleared anyway.
		if (mVideoView!=null) {
			mVideoView.stopPlayback();
			mVideoView = null;
			
			mActivity.stopService(new Intent(mActivity, TurningService.class));
			if (receiver!=null) {
				try {
					mActivity.unregisterReceiver(receiver);
				} catch (Exception e) {}
				receiver=null;
			}
			
			hiddenBufferProgress(false);
			
			mVideoLinearLayout.removeAllViews();
			
		}
		
		
		if (mControlHandler!=null) {
			mControlHandler.onDestroy();
		}
		
		
		return false;
	}
	
	@Override
	public void play(int seek) {
		if (mVideoView!=null) {
			onProgressDrawing(View.VISIBLE);
			if (mMainPlayLoadingTxt!=null ) {
				hiddenBufferProgress(false);
				mMainPlayLoadingTxt.setText(R.string.play_control_uploading);
			}
			String playAddr = mActivity.getPlayAddr();
			if (!StringUtils.isEmpty(playAddr)) {
				
	        	if (seek<0) {
	        		mControlHandler.sendEmptyMessage(7);
				}
	        	
	        	
	        	// Stopping first lets the same view be reused with freshly bound listeners and
	        	// path.
	        	mVideoView.stopPlayback();
	        	mVideoView.setOnPreparedListener(mControlListener);
	        	mVideoView.setOnCompletionListener(mControlListener);
	        	mVideoView.setOnErrorListener(mControlListener);
	        	mVideoView.setOnSeekCompleteListener(mControlListener);
	        	mVideoView.setOnBufferingUpdateListener(mControlListener);
	        	mVideoView.setVideoPath(playAddr);
	        	mVideoView.start();
	        	
	        	mControlPanel.setShowProgress(false);
	        	
	        	if (seek>0) {
	        		// seek is in seconds. The toast shows whole minutes, at least 1: 150 s shows
	        		// 2, and 45 s shows 1.
	        		toast = mActivity.getString(R.string.toast_last_play_postion,seek>60?seek/60:1);
					mVideoView.seekTo(seek*1000);
				}else {
					
					// Unless the skip setting is "-1", playback jumps to the episode's s_t
					// seconds, e.g. "90" seeks to 90000 ms; a missing or unparsable value gives -1
					// and no seek.
					if (!"-1".equals(SharedPreferencesFactory.getSettingSkip(mActivity, "-1"))) {
						int s_t = StringUtils.toInt(mActivity.getT().s_t, -1);
						if (s_t>0) {
							s_t = s_t * 1000;
							mVideoView.seekTo(s_t);
						}
						
					}
				}
	        	
				
			}

		}
	}

	/**
	 * Called with no arguments, it takes the player position while playing and not paused. Called
	 * with arguments, as seek bar drags do, it keeps the position the caller set. For non-stream
	 * files it snaps a stalled position within 1 s of the end to the duration, e.g. 599500 of
	 * 600000 becomes 600000, so the completion test below fires.
	 */
	public void progressChanged(Object... args) {
		
		if (mVideoView!=null) {
			if (mVideoView.isPlaying() && !isPause) {
				if (StringUtils.isEmptyArray(args)) {
					currentPlayPosition = mVideoView.getCurrentPosition();
				}else {
					if (currentPlayPosition == mVideoView.getCurrentPosition() 
    						&& currentPlayPosition + (1000) >= mVideoView.getDuration()
    						&& !isTsAddr) {
						currentPlayPosition = mVideoView.getDuration();
					}
				}
			}

			// Finishes either when the episode end time is passed and skipping is on, or when the
			// position equals the duration. It detaches the seek bar listener, stops and drops
			// pending message 6 before onCompletion.
			if (((mEndTimeForT > 0 && mVideoView.getCurrentPosition() >= mEndTimeForT)
					&& !"-1".equals( SharedPreferencesFactory.getSettingSkip(mActivity, "-1")))
					|| currentPlayPosition == mVideoView.getDuration()) {
				
				mControlPanel.setPlaySeekBarCtrlListening(null);
				mVideoView.stopPlayback();
				mControlHandler.removeMessages(6);
    			onCompletion(mActivity.getPlayUser());
			} else {
				if (mControlPanel!=null) {
					mControlPanel.progressChanged(currentPlayPosition,mVideoView.getDuration(),mVideoView.getBufferPercentage(),isTsAddr);
					// mTextView is the time label shown during gesture seeks.
					mTextView.setText(PlayTools.stringForTime(mVideoView.getCurrentPosition()));
				}
			}
			
		}
	}
	
	@Override
	public void onProgressDrawing(int type) {
		PlayTools.setVisibility(mProgressView, type);
	}
	
	@Override
	public void onPrepared(Object mp) {
		
		super.onPrepared(mp);
		
		((ControlPanel)mControlPanel).setProgressEnable(true);
		
		mControlPanel.setPlaySeekBarCtrlListening(mControlPanelSeekBarChanageListener);
		
		userPaused = false;
		
		playFlag=true;
		// The resume message that play() built shows once, when that playback starts.
		UIUtils.toast(mActivity, toast);
		toast = null;
		
		
		if ( mActivity.getStat() != null ) {
			mActivity.getStat().setIsVideo2(1);
			if (!hasPlay) {
				// Load time is recorded only on the first prepare, before hasPlay is set.
				mActivity.getStat().setLoad_time( System.currentTimeMillis());
			}
			
		}
		mRetryOnError = 0;
		mVideoView.setOnSeekCompleteListener(mControlListener);
		if (mControlPanel!=null && mControlPanel.mDetailPanel!=null && !mControlPanel.mDetailPanel.isHasShown()) {
			mControlPanel.mDetailPanel.onPause();
		}
		videoPlayStatus=0;
		isFristPlay = false;
		onProgressDrawing(View.GONE);
		
		setCanShowing(true);
		
		 // When a list, search, feedback or record panel or a dialog is up, the prepared video
		 // stays paused instead of starting.
		 if (isPausePlayer()) {
	            mVideoView.pause();
	            setPause(true);
	       } else {
	          
	        	mVideoView.start();
	            
	       

			mTrunSreenControlPlay.setVisibility(View.GONE);
			
	        
	        setPause(false);
			TextView playControlPause = ((TextView)mActivity.findViewById(R.id.playControlPause));
			playControlPause.setBackgroundResource(R.drawable.play_ctrl_pause_bg);
	        
	        
	        
	       }
	       
	        // hasPlay lets onPause treat a later position of 0 as a reset rather than the start.
	        hasPlay = true;
	        
	       
	        
	        // Each prepare starts TurningService and registers a receiver for
	        // "android.intent.action.test" in place of the previous one. onDestroy stops and
	        // unregisters them only while mVideoView is set.
			mActivity.startService(new Intent(mActivity, TurningService.class));
			
			if (receiver != null)
				mActivity.unregisterReceiver(receiver);
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();  
	        filter.addAction("android.intent.action.test");  
			mActivity.registerReceiver(receiver, filter);
		
	}
	MyReceiver receiver  ;
	
	/**
	 * True when the list panel is shown, a search or feedback panel exists (shown or not), the TV
	 * record panel is shown or a UIs dialog is showing; false in every other case.
	 */
	protected boolean isPausePlayer() {
		return (mActivity.mListPanel!=null && mActivity.mListPanel.isHasShown()) ||  
				(mActivity.getPlayUser()!=null&&mActivity.getPlayUser().mSearchPanel!=null) || 
					((mActivity.getPlayUser()!=null&&mActivity.getPlayUser().mFeedbackPanel!=null)) || (mActivity.mTvRecordPanel!=null && mActivity.mTvRecordPanel.isHasShown())
						|| (UIs.mDialog!=null && UIs.mDialog.isShowing())?true:(isPause && hasPlay)?false:false;
	}
	
	
	
	/**
	 * Resumes only when paused and neither the isForcePause field nor the argument asks to force;
	 * otherwise it pauses, so onClickPause(true) always pauses. The superclass is always called
	 * with false.
	 */
	public boolean onClickPause(boolean ifForcePause) {
		if (mVideoView != null) {
			
			if (!isForcePause && isPause && !ifForcePause) {
				
				mTrunSreenControlPlay.setVisibility(View.GONE);
				
				mVideoView.start();
				setPause(false);
			} else {
				mVideoView.pause();
				setPause(true);
			}
		}
		return super.onClickPause(false);
	}
	
	public boolean onClickScreen() {
		
		
		return super.onClickScreen();
	}
	
	
	
	
	/**
	 * A missing layout throws, and that is ignored. isBufferedShow is cleared even when showing,
	 * so callers set it to true afterwards.
	 */
	private void hiddenBufferProgress(boolean show){
		try {
			mTsBufferedLayout.setVisibility(show?View.VISIBLE:View.GONE);
		}catch(Exception e) {}
		isBufferedShow=false;
	}
	
	/**
	 * On the broadcast registered in onPrepared it force-pauses, marks the panel, sends message 5
	 * and shows the overlay play button that undoes the pause.
	 */
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
				onClickPause(true);
				mControlPanel.setPlayControlStatus(true);
				mControlHandler.sendEmptyMessage(5);
				mTrunSreenControlPlay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A drop below 100 while the overlay is hidden counts one stall if playing after first full
	 * buffering, unless a seek just happened. Example: 40 then 100 counts nothing and sets
	 * isFristPlay; a later 70 while playing counts once and shows the overlay, and further reports
	 * do not count until 100 hides it.
	 */
	public void changeTSBufferedPercents(int percents){
		if (mVideoView!=null) {
			if(mTsBufferedPercents!=null && mTsBufferedLayout != null){
				if(!isBufferedShow && isTsAddr)
				{
					if(isSeekToBuffer){
						isSeekToBuffer = false;
					} else {
						if ( mVideoView.isPlaying() && isFristPlay && mActivity.getBufferStatistics() != null ) {
							mActivity.getBufferStatistics().updateBufferCount();
						}
					}
				} 
				if(percents<100&&isTsAddr){
					mTsBufferedPercents.setText("正在缓冲"+percents+"% ...");
					hiddenBufferProgress(true);
					videoPlayStatus=2;
					isBufferedShow = true;
				}else {
					isFristPlay = true;
					hiddenBufferProgress(false);
				}
			}
			
		}
		
	}
	
	

	@Override
	public boolean onError(Object mp, int what, int extra) {
		if ( mp != null ) {
			
			if (mRetryOnError < 1) {
				mRetryOnError++;
				play(currentPlayPosition / 1000);
			}else {
				if (!PlayTools.ifNullPlayAddr(mActivity)) {
					PlayTools.ifaceExceptionLogTask.todo(mActivity, TAG, new IDataTask.AbsOnAnyTimeCallBack(){
						
						@Override
						public void onPostExecuteCallBack(Object... result) {
						}
						
					}, mActivity.getPlayAddr()+"##"+what+","+extra,
						PlayTools.ifNullTObject(mActivity)?0:mActivity.getT()._id,
								PlayTools.ifNullAObject(mActivity)?0:mActivity.getA()._id,
										PlayTools.getAddr(mActivity.getPlayAddr()));
				}
				
				QyBuilder.call(mActivity, mActivity.getString(R.string.dialog_default_title), mActivity.getString(R.string.dialog_exit), mActivity.getString(R.string.dialog_default_retry), mActivity.getString(R.string.dialog_request_failure), new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						PlayTools.finishPlayActivity(mActivity);
						android.os.Process.killProcess(android.os.Process.myPid());
						
					}
				}, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						play(currentPlayPosition / 1000);
					}
				});
			}
		}else {
			
			
			if ( what == 12 ) {
				networkDialog = PlayTools.alertDialog(mActivity, R.string.dialog_network_off, R.string.dialog_2g3g_ok, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						networkDialog = null;
						
					}
				});
			}
			onPause();
		}
		return false;
	}

	@Override
	public void onCompletion(Object mp) {
		
		invokeCompleteMethod = true;
		onClickPause(true);
		if ( Constants.setCompleteFlagForDownload ){		
			if ( UIs.getQiyiVideoInfo(mActivity) ) {
				completeMethod();
			}else{
				UIs.dialog(mActivity, new DialogInface() {
					
					@Override
					public void onClickOkbtn() {
						completeMethod();
					}
					
					@Override
					public void onClickCancelbtn() {
						completeMethod();
					}
				}, 1, "complete" );
			}
		}else{
			completeMethod();
		}
		
	}
	
	
	
	/**
	 * Records statistics, destroys the panel, uploads the view and buffer logs and tears down
	 * playback. It then sets -1000, so onPause keeps the value and onResume rebuilds. Finally it
	 * starts the next episode, or else the next album.
	 */
	public void completeMethod(){
		
		invokeCompleteMethod = false;
		
		if ( mActivity.getStat() != null ){
			mActivity.getStat().setIsVideo3(1);
			mActivity.getStat().setPlayDuration(currentPlayPosition);
		}
		
		if (mControlPanel != null) {
			mControlPanel.onDestroy();
		}
		
		mActivity.uploadLocalCacheVV();
		
		if (mActivity.getBufferStatistics() != null) {
			//send KDB log
			
			mActivity.getBufferStatistics().setPlayDuration( mActivity.getPlayUser().currentPlayPosition );
			mActivity.setPingBackTask(new PingBackTask(mActivity,
					URLConstants.getKDB_LOG_URI(),
					2,mActivity.getBufferStatistics().toString()));
			
			mActivity.uploadKDB();
		}
		
		mControlPanel.setShowProgress( false );
		
		onDestroy(true);
		mActivity.setStat(null);
		
		currentPlayPosition = -1000;
		
		Object[] forStatistics = new Object[4];
		// Only the first slot is filled; the other three stay null.
		forStatistics[0] = 13;
		mActivity.getE().mForStatistics = forStatistics;
		
		if ( !PlayTools.ifNullTNextObject(mActivity) ) {
			
			// Category 6 looks up the download by episode id alone, others by album and episode
			// id.
			if ( mActivity.getA()._cid != 6 ) {
				mActivity.setNextD(mControlData.isFinishDownloadByAlbumIdAndTvId(mActivity.getA()._id, mActivity.getNextT()._id));
			}else{
				
				mActivity.setNextD(mControlData.getDownloadObjectByTvId(mActivity.getNextT()._id));
				
			}
		}
		
		if (
				(!PlayTools.ifNullTNextObject(mActivity) && !PlayTools.ifNullNextPlayAddr(mActivity))
		) { 
			
			UIUtils.toast(mActivity,R.string.play_control_auto_next);
			// When the next episode has the same id as the current one, the address is cleared so
			// init does not replay the old address.
			mActivity.setPlayAddr(mActivity.getT()._id!=mActivity.getNextT()._id?mActivity.getNextPlayAddr():null);
			mActivity.setT(mActivity.getNextT());
			mActivity.setD(null);
			mActivity.init();
		}else {
			
			// An aNextId of 0 means no next album, and nothing further happens; playFromType 2
			// opens the TV record panel instead of starting playback.
			_A aObj = new _A();
			aObj._id = mActivity.getE().aNextId;
			if (aObj._id!=0) {
				
				mActivity.setPlayAddr(null);
				mActivity.setT(null);
				mActivity.setA(aObj);
				if (mActivity.playFromType == 2) {
					mActivity.mTvRecordPanel = TvRecordPanel.getInstance(mActivity);
					mActivity.mTvRecordPanel.onCreate();
				}else {
					UIUtils.toast(mActivity,R.string.play_control_auto_next_album);
						mActivity.init();
					
				}
				
			}
			
			
		}
	}

	@Override
	public void createSearchPanel() {
		
		mActivity.getPlayUser().panelOnPause();
		
		if (mActivity.getPlayUser().getSearchPanel() == null) {
			mActivity.getPlayUser().setSearchPanel(new SearchPanel(mActivity));
		}
	}

	@Override
	public void createFeedBackPanel() {
		mActivity.getPlayUser().panelOnPause();
		if ( mActivity.getPlayUser().getFeekBackPanel() == null ) {
			mActivity.getPlayUser().setFeekBackPanel( new FeekBackPanel( mActivity ) );
		}
	}


	
	/**
	 * Acts on videoPlayStatus: state 1 stops playback, state 2 pauses it, and state 0 changes
	 * nothing.
	 */
	public void onPauseForces() {

		if ((mVideoView != null) && (videoPlayStatus == 1 )) {
			mVideoView.stopPlayback();
		}
		if (videoPlayStatus == 2) {
			mVideoView.pause();
			setPause(true);
		}
	}
	
	private boolean userPaused = false;
	
	@Override
	public void onVolumeSlide(float percent) {
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;
			// 显示
			mOperationBg.setImageResource(R.drawable.video_volumn_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}

		float level = (percent / 2 * mMaxVolume) + mVolume;
		int index = (int)level;
		if (level > mMaxVolume) {
			index = mMaxVolume;
			level = mMaxVolume;
		} else if (level < 0) {
			index = 0;
			level = 0;
		}

		mPercentText.setText((int)(level * 100 / mMaxVolume) + "%");
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		
	}

	@Override
	public void onBrightnessSlide(float percent) {
		if (mBrightness < 0) {
			mBrightness = mActivity.getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f)
				mBrightness = 0.50f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;

			// 显示
			mOperationBg.setImageResource(R.drawable.video_brightness_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		
		WindowManager.LayoutParams lpa = mActivity.getWindow().getAttributes();
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		}else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		
		mActivity.getWindow().setAttributes(lpa);
		
		mPercentText.setText((int) (lpa.screenBrightness * 100) + "%");
	}

	@Override
	public void onSeekForBarSlide(float x) { 
	}

	@Override
	public void onSeekBakBarSlide(float x) {
		int currentPosition;
		if(mVideoView != null) {
			currentPosition = mVideoView.getCurrentPosition();
		} else {
			currentPosition = currentPlayPosition;
		}
		// x is the swipe share of the screen width, scaled to one minute
		if (mVideoView != null && mVideoView.getDuration() > (int)(currentPosition + 60000f*x)) {
			mVideoView.seekTo((int)(currentPosition + 60000f*x));
			progressChanged();
			mTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void dismissPic() {
		mVolume = -1;
		mBrightness = -1f;
		mVolumeBrightnessLayout.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		 if ((e1==null || e2==null) ||
	        		(mActivity.mListPanel!=null && mActivity.mListPanel.isHasShown()) || 
	    				(mActivity.getPlayUser()!=null&&mActivity.getPlayUser().mSearchPanel!=null) || 
	    					((mActivity.getPlayUser()!=null && mActivity.getPlayUser().mFeedbackPanel!=null)) || (mActivity.mTvRecordPanel!=null && mActivity.mTvRecordPanel.isHasShown())
	    		) {
	            return false;
	        }
		 
		   float oldX = e1.getX(), oldY = e1.getY();
           float x = (int)e2.getRawX();
           float y = (int)e2.getRawY();
       	if(java.lang.Math.abs(oldY - y)<2||java.lang.Math.abs(oldX - x)<2){
   			return false;
   		}else if(oldX > windowWidth * 2.0 / 3&&
   				x > windowWidth * 2.0 / 3&&
   				java.lang.Math.abs(oldY - y)/java.lang.Math.abs(oldX - x)>java.lang.Math.tan(1.43116998663535)){
   			onVolumeSlide((oldY - y)/windowHeight);
   		}else if(oldX < windowWidth / 3.0&&
   				x < windowWidth / 3.0&&
   				java.lang.Math.abs(oldY - y)/java.lang.Math.abs(oldX - x)>java.lang.Math.tan(1.43116998663535)){
   			//亮度
   			onBrightnessSlide((oldY - y)/windowHeight);
   		}else if(java.lang.Math.abs(oldY - y)/java.lang.Math.abs(oldX - x)<java.lang.Math.tan(Math.PI*8/180)){
   			// 快进，快退视频
   			float newJ = oldX - x;
   			// Each scroll event reports the total offset from the touch-down point, so subtracting
   			// the previous total gives this step. Moving right 100 px then 150 px seeks by 100
   			// then 50 px.
   			float currentJ = lastJ - newJ;
               lastJ = oldX - x;
               onSeekBakBarSlide(currentJ/windowWidth);
   		}
               
		return false;
	}
	
	/**
	 * Total horizontal offset at the previous scroll event; cleanLastJ resets it between gestures.
	 */
	float lastJ = 0;

	@Override
	public int getTopPicH() {
		return mControlPanel.getTopPicHigh();
	}

	@Override
	public int getBottomPicH() {
		return mControlPanel.getBottomPicHigh();
	}

	@Override
	public void cleanLastJ() {
		lastJ = 0;
	}
	
	/**
	 * For streams, starting a drag force-pauses and opens the preview window at mTime; message 6
	 * is dropped during any drag.
	 */
	private SeekBar.OnSeekBarChangeListener mControlPanelSeekBarChanageListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(isTsAddr)
			{
				onClickPause(true);
				VideoViewMiniView.viewTime = mTime;
				MiniFloatWindowManager.getInstance(mActivity).onCreat();
				MiniFloatWindowManager.getInstance(mActivity).onCreatFloatView();
			}
			mControlHandler.removeMessages(6);
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(isTsAddr)
			{
				MiniFloatWindowManager.getInstance(mActivity).mAbstractMiniView.onStopMoveSeekBar();
			}
			if (mVideoView != null && seekBar != null) {
				
				long duration = mVideoView.getDuration();
				
				// Progress runs from 0 to 1000, e.g. duration 3600000 and progress 250 give
				// 900000; long arithmetic keeps the product from overflowing int.
				long newPosition = (duration * seekBar.getProgress()) / 1000L;
				
				// Marking paused first makes onClickPause(false) take its resume branch, unless
				// isForcePause is set.
				setPause(true);
				onClickPause(false);
				
				if (mControlPanel!=null) {
					mControlPanel.onResume();
				}
				
				mVideoView.seekTo((int) newPosition);
				currentPlayPosition = (int) newPosition;
				
				mControlHandler.sendEmptyMessage(6);
				// A stream dragged to the exact end completes at once; otherwise the next buffer
				// report is marked as seek buffering rather than a stall.
				if(isTsAddr && currentPlayPosition == duration){
					onCompletion(mActivity.getPlayUser());
				}
				else if(isTsAddr)
				{
					isSeekToBuffer = true;
					isBufferedShow = false;
				}
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only non-stream files follow the drag live; progressChanged(true) keeps the position
			// set here.
			if (fromUser && mVideoView!=null && !isTsAddr) {
				
				if (mControlPanel!=null) {
					mControlPanel.onResume();
				}
				
				if (mVideoView!=null) {
					long duration = mVideoView.getDuration();
					long newPosition = (duration * seekBar.getProgress()) / 1000L;
					currentPlayPosition = (int)newPosition;
					progressChanged(true);
				}
			}
		}
	};
	
	/**
	 * Installed only for streams. Touch-down records the point, removes message 5, sends 4 and
	 * computes the preview time. A move of more than 30 px recomputes it and updates the preview
	 * while it is before the end. Returning false lets the seek bar handle the touch too.
	 */
	private View.OnTouchListener mSeekbarOntouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mVideoView != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					seekBarRawX = (int)event.getRawX();
					int[] location = new int[2];
					v.getLocationInWindow(location);
					seekBarRawY = (int) event.getRawY();
					break;
				}
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN){
					mControlHandler.removeMessages(5);
					mControlHandler.sendEmptyMessage(4);
					lastX = (int) event.getRawX();
			        lastY = (int) event.getRawY();
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					
					
					// e.g. a touch at 150 px on a 600 px bar with duration 1200000 gives 300000
					// ms.
					mTime=(int) ((event.getX()/v.getWidth())*mVideoView.getDuration());
					VideoViewMiniView.viewTime = mTime;
					VideoViewMiniView.viewY = seekBarRawY;
					VideoViewMiniView.viewX = seekBarRawX;
					
					
				}else if(action == MotionEvent.ACTION_MOVE){
					
					int dx = (int) event.getRawX() - lastX;
		            
	            	int left = downX + dx;
	            	
		            seekBarRawX = left;
		            
		        	if (dx>30||dx<-30) {
		        		if (mVideoView!=null) {
		        			Log.e("seekdebug", "view.getPaddingLeft() : "+v.getPaddingLeft());
		        			Log.e("seekdebug", "event.getX() - view.getPaddingLeft() : "+(event.getX()-v.getPaddingLeft()));
		        			Log.e("seekdebug", "getDuration : "+(event.getX()-v.getPaddingLeft())/v.getWidth()*mVideoView.getDuration());
		        			if(mVideoView != null)
		        			{
		        				mTime=(int) ((event.getX()/v.getWidth())*mVideoView.getDuration());
		        			}
						}
		        		
		        		if(mTime<mVideoView.getDuration())
		        		MiniFloatWindowManager.getInstance(mActivity).mAbstractMiniView.updateView(mTime, seekBarRawX, seekBarRawY);
		        	} 
				}
			}
			return false;
		}
		private int downX, downY;
		private int lastX, lastY;
		
	};
}
