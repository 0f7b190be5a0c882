/*
 * Shows a small video preview in its own window over the activity, positioned and sized from
 * DeviceScreen. The first findView call inflates the layout and adds it to the window manager;
 * later calls reuse it and restart the preview at viewTime. updateView moves the window
 * horizontally, updates the time label, and restarts the preview when the time has changed enough.
 * onStopMoveSeekBar schedules a dismissal one second later through a handler. The static viewTime,
 * viewX and viewY carry time and position across instances.
 */
package org.velreren.android.video.miniplayer;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import java.util.Formatter;
import java.util.Locale;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.coreplayer.TSVideoPreview;

public class VideoViewMiniView extends AbstractMiniView {

	public View mainView;
	public WindowManager.LayoutParams videoparams;
	private TSVideoPreview mVideoView;
	private RelativeLayout mVideoViewLayout;
	public RelativeLayout mVideoViewRootLayout;
	public ProgressBar mProgressBar;
	private RelativeLayout mVideoViewBg;
	public TextView mPlayTime;
	public RelativeLayout mplayControlRootLayout;
	private int mCurrentPlayTime;
	private int mDurationTime;
	/**
	 * Static, so the last preview time survives when the manager builds a new view.
	 */
	public static int viewTime = 0;
	public static int viewX = 0;
    public static int viewY = 0;
	private boolean isPause = false;
	public String statistics[] = new String[3];
	private int mRetryOnError = 0;
	private boolean isFromBasePlayer = false;
	
	protected static final int DISMISS_MINI = 1;
	
	public VideoViewMiniView(Activity context, WindowManager windowManager) {
		super(context, windowManager);
	}

	@Override
	public void onCreat(Object... o) {
		// The arguments are dropped. mProgressBar is assigned only in findView, which
		// super.onCreat runs, so this line must stay after that call.
		super.onCreat();
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Created with no Looper argument, so its messages run on the thread that constructs the view.
	 */
	private Handler mMiniVideoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case DISMISS_MINI:
				onDissmidMini();
				break;
			}
		}
	};
	
	@Override
	public void onStopMoveSeekBar() {
		// Removing the pending message first means repeated calls push the dismissal back, so only
		// the last call's one-second timer fires.
		mMiniVideoHandler.removeMessages(DISMISS_MINI);
		mMiniVideoHandler.sendEmptyMessageDelayed(DISMISS_MINI, 1000);
		
	}
	
	@Override
	public void onDissmidMini() {
		DebugLog.log("video preview", " ==== onDissmidMini =====  ");
		// After onDestroy mVideoView is null, so a late dismissal does nothing.
		if(mVideoView != null) {
			mVideoView.stopPreviewMode();
			mainView.setVisibility(View.INVISIBLE);	
			mProgressBar.setVisibility(View.VISIBLE);
			mVideoViewBg.setVisibility(View.VISIBLE);
		}
	}

	public void initByCheckNetwork(Object... o) {
		
	}

	public void init(Object... o) {
		
	}

	@Override
	public void findView() {                                        
		// Cancels any pending dismissal, so a timer left from the previous showing cannot hide the
		// view again.
		mMiniVideoHandler.removeMessages(DISMISS_MINI);
		
		if(mainView == null) {
			mainView = LayoutInflater.from(mContext).inflate(R.layout.mini_play_layout, null);
			DebugLog.log("videopreview", " ==== before new  TSVideoPreview=====  ");
		    mVideoView = new TSVideoPreview(mContext);
		    DebugLog.log("videopreview", " ==== VideoViewMiniView setOnPreparedListener  =====  ");
		    mVideoView.setOnPreparedListener(mOnPreparedListener);
		    DebugLog.log("videopreview", " ==== VideoViewMiniView after setOnPreparedListener  =====  ");
		    mVideoView.startPreviewMode(viewTime, 10000);
			mVideoViewRootLayout = (RelativeLayout)mainView.findViewById(R.id.mini_videoView1);
			mProgressBar = (ProgressBar)mainView.findViewById(R.id.mini_paly_progress);
			mVideoViewBg =(RelativeLayout) mainView.findViewById(R.id.mini_play_bg);
			mPlayTime =(TextView) mainView.findViewById(R.id.mini_paly_time);
			mVideoViewRootLayout.addView(mVideoView);
            mainView.setOnTouchListener(miniMainViewOnTouchListener);
            mPlayTime.setText(stringForTime(viewTime));
           
			// Needs the videoparams that initParams builds; onCreat runs initParams first.
			mWindowManager.addView(mainView, videoparams);
		} else {
			DebugLog.log("videopreview", " ==== no new  TSVideoPreview===== ???? ");
			mPlayTime.setText(stringForTime(viewTime));
			mainView.setVisibility(View.VISIBLE);	
			  mVideoView.startPreviewMode(viewTime, 10000);
			mWindowManager.updateViewLayout(mainView, videoparams);
		}
		DebugLog.log("video preview", " ==== findView End=====  ");
	}
	
	@Override
	public void initParams()
	{
		videoparams = new WindowManager.LayoutParams();
		videoparams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		videoparams.format = PixelFormat.RGBA_8888;
		videoparams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Each side is one third of the screen, read from the static DeviceScreen fields, which
		// stay 0 until a DeviceScreen is built: 1080x1920 gives 360x640.
		videoparams.width = DeviceScreen.width/3;
		videoparams.height = DeviceScreen.height/3; 
		// The stored coordinates are shifted by half the screen size, and y by a further fifth of
		// the height: viewX 900 on width 1080 gives 360, and viewY 1500 on height 1920 gives 1500
		// - 960 - 384 = 156.
		videoparams.x = VideoViewMiniView.viewX - DeviceScreen.width/2;
		videoparams.y = VideoViewMiniView.viewY - DeviceScreen.height/2 - ((DeviceScreen.height * 1)/5); // 屏幕高度的1/5
	}

	@Override
	public void onAddView() {
		
	}

	public void addVideoView(View view)
	{
		
	}
	
	@Override
	public void playMp4Video(Object... o)
	{
		
	}
	
	@Override
	public void progressChanged(Object... o)
	{
		
	}
	
	@Override
	public void setStatForPlayButton()
	{
		
	}

	@Override
	public void doInitData(Message msg) {
		
	}

	MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(final MediaPlayer mp) {
			DebugLog.log("video preview", " ==== mini mOnPreparedListener =====  ");
			Log.e("zhaolu", "mOnPreparedListener onPrepared");
			// The loading indicators stay visible until the player reports that it is prepared.
			mProgressBar.setVisibility(View.GONE);
			mVideoViewBg.setVisibility(View.GONE);
		}
	};
	
	MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer p) {
		}
	};
	
	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mVideoView.stopPlayback();
		}
	};
	
	private OnTouchListener miniMainViewOnTouchListener = new OnTouchListener() {
		int lastX, lastY;
		int paramX, paramY;

		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();

			// When the finger lifts, the preview pauses and the window content is hidden;
			// returning false leaves the event unconsumed.
			if(videoparams != null && action == MotionEvent.ACTION_UP && mVideoView != null){
				mVideoView.pause();
				mainView.setVisibility(View.INVISIBLE);
			}
		
			return false;
		}
	};
	

	@Override
	public void screenOff() {
		super.screenOff();
	}
	
	@Override
	public void usePresent() {
		super.usePresent();
	}
	
	@Override
	public void screenOn() {
		super.screenOn();
	}
	
	@Override
	public void updateView(int time, int x, int y) {
		// Does nothing before initParams or for times of zero or less. Only x is taken from the
		// arguments, so y keeps its last value.
		if(videoparams != null){
			if(time > 0){
				videoparams.x = x - DeviceScreen.width/2;
				
				mPlayTime.setText(stringForTime(time));
					
				// The preview restarts only when the time moved more than 100 ms either way.
				if(mVideoView != null && Math.abs(viewTime-time) > 100) {
					DebugLog.log("videopreview", " ==== VideoViewMiniView updateView  =====  " + mVideoView);
					Log.e("zhaolu", " ==== VideoViewMiniView updateView  =====");
					mVideoView.startPreviewMode(time, 10000);
					// viewTime changes only on a restart, so drift is measured from the last
					// restart: from 5000, a call with 5080 keeps the current preview and a call
					// with 5150 restarts it.
					viewTime = time;
				}
				mWindowManager.updateViewLayout(mainView, videoparams);
			}
		}
	}
	
	/**
	 * Hours are not wrapped: 3725000 ms is 3725 s, which gives "01:02:05".
	 */
	public String stringForTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
	
	@Override
	public void onDestroy() {
		DebugLog.log("videopreview", " ==== mWindowManager.removeView(mainView) start =====  ");

		// Removal is tried even when the view was never added or is null; any exception is printed
		// and ignored so that playback still stops. Nulling mainView makes the next findView
		// inflate and add a fresh view.
		try {
			mWindowManager.removeView(mainView);
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(mVideoView != null) {
			mVideoView.stopPlayback();
		}
		mVideoView = null;
		mainView = null;

		DebugLog.log("videopreview", " ==== mWindowManager.removeView(mainView)  end==  ");
	}
	
}
