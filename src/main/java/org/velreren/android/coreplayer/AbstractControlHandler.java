/*
 * Dispatches player control messages on the handler's thread to an AbstractUser and its control
 * panel, keyed only by the numeric msg.what codes. Message 6 reposts itself every second for
 * progress updates, so it keeps running until onDestroy removes it or the activity starts
 * finishing. Most IQiyiPlay lifecycle methods here do nothing and return false; onDestroy is the
 * exception and clears queued messages.
 */
package org.velreren.android.coreplayer;

import android.os.Handler;
import android.os.Message;

import org.velreren.android.corejar.debug.DebugLog;

public abstract class AbstractControlHandler extends Handler implements IQiyiPlay, IControl {
	protected AbstractPlayActivity mActivity;
	protected AbstractUser mUser;

	public AbstractControlHandler(AbstractPlayActivity activityObj, AbstractUser userObj) {
		super();
		mActivity = activityObj;
		mUser = userObj;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive before the user and activity are set, or after the activity starts
		// finishing, are dropped. This also ends the self-repeating message 6 loop.
		if (null == mUser || null == mActivity || (mActivity.isFinishing())) {
			return;
		} 
		
		switch (msg.what) {
		case 6:
			// progress changed, refresh again in one second
			mUser.progressChanged();
			sendEmptyMessageDelayed(6, 1000);
			break;
		
		case 7:
		    if(null != mUser.mControlPanel) {
		    	mUser.mControlPanel.detailOnCreate();
		    }
			break;
			
		case 5:
			if (null != mUser.mControlPanel) {
				mUser.panelOnPause();
			} 
			break;

		case 4:
			if(null == mUser.mSearchPanel) {
				mUser.panelOnCreate(5000);
			}
			break;
			
		case 2:
			DebugLog.log("seekkkk00000", Integer.valueOf(msg.arg1));
			// arg1 carries the position passed to play.
			mUser.play(msg.arg1);
			break;
			
		case 9:
			if(null != mUser.mControlPanel) {
				mUser.mControlPanel.updatePanel();
			}
			break;
		case 17:
			if(null != mUser.mControlPanel) {
				// arg1 and arg2 are passed on as the battery level and scale.
				mUser.mControlPanel.refreshBattery(msg.arg1, msg.arg2);
	      	}
			break;
			
		case 10:
			mUser.setForcePause(true);
			break;
		case 11:
			mUser.setForcePause(false);
			break;
		case 3:
			mUser.changeTSBufferedPercents(msg.arg1);
			break;
		case 18:
			mUser.dismissPic();
			break;
		}
		
	}


	@Override
	public boolean onCreate(Object... args) {
		return false;
	}

	@Override
	public boolean onPause(Object... args) {
		return false;
	}

	@Override
	public boolean onResume(Object... args) {
		return false;
	}

	@Override
	public boolean onDestroy(Object... args) {
		removeMessages(3);
		removeMessages(2);
		removeMessages(4);
		removeMessages(5);
		removeMessages(6);
		removeMessages(3);
		removeMessages(7);
		removeMessages(8);
		
		return false;
	}

	@Override
	public boolean onDraw(Object... args) {
		return false;
	}

	@Override
	public boolean findView() {
		return false;
	}
}
