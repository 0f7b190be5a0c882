/*
 * Base for a player control panel that shows and hides a view found by ID in the activity, and
 * hides a configurable list of child views each time it is shown. The panel view is static, so
 * every panel instance shares the view of the most recently constructed one. onResume does not
 * show the view itself; it posts message 4 to the user's control handler, which drives panel
 * creation through the user.
 */
package org.velreren.android.coreplayer;

import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.utils.StringUtils;

public abstract class AbstractControlPanel implements IQiyiPlay, IControl {
	protected final String TAG = getClass().getSimpleName();
	protected AbstractPlayActivity mActivity;
	protected static View mControlView;
	protected boolean isDisplayed;
	public static int mDefaultHeight, mDefaultTopHeight;
	private List<Integer> mHiddingList;
	public AbstractControlDetailPanel mDetailPanel;
	abstract public String getAdapterXML();
	
	abstract public int getAnimStyle();
	
	abstract public int getLayout();
	
	public AbstractControlPanel(AbstractPlayActivity activity, int panelid) {
		mActivity = activity;
		if(mHiddingList == null)
			mHiddingList = new ArrayList<Integer>();
		
		// If the ID is missing, mControlView stays null, and onCreate and onPause then do nothing.
		mControlView = activity.findViewById(panelid);
	}
	
	public void setEpisodeTitle(String title) {}
	
	public void progressChanged(Object... args) {}
	
	public boolean onSound(KeyEvent event) {
		return false;
	}
	
	public void detailOnCreate(){}

	public void setProgressMax(int max) {}
	
	public void setPlaySeekBarCtrlListening(SeekBar.OnSeekBarChangeListener listener){}
	
	protected boolean hiddingWhat() {
		//hidding what should hidden by children
		List<Integer> ids = getHiddenUiList();
		if(StringUtils.isEmptyList(ids) || mControlView == null)
			return false;
		
		// IDs with no matching child under the panel view are skipped, and the method returns
		// false in every case.
		for(int hViewID : ids)
			if(mControlView.findViewById(hViewID) != null)
				mControlView.findViewById(hViewID).setVisibility(View.GONE);
		
		return false;
	}
	
	public List<Integer> getHiddenUiList() {
		return mHiddingList;
	}
	public void setHiddingArr(List<Integer> hiddenArr) {
		mHiddingList = hiddenArr;
	}

	public void hiddingDetail() {}

	@Override
	public boolean onCreate(Object... args) {
		if(mControlView != null) {
			hiddingWhat();
			// Hiding runs every time the panel is shown, so a list given to setHiddingArr takes
			// effect the next time onCreate runs.
			mControlView.setVisibility(View.VISIBLE);
			isDisplayed = true;
		}
		return false;
	}

	@Override
	public boolean onPause(Object... args) {
		if(mControlView != null) {
			mControlView.setVisibility(View.GONE);
			isDisplayed = false;
		}
		return false;
	}

	@Override
	public boolean onResume(Object... args) {
		if(!AbstractPlayTools.ifNullUser(mActivity)) {
			if(mActivity.getPlayUser().mControlHandler != null) {
				// A pending message 5 is cancelled first, so a queued pause cannot hide the panel
				// after this resume asks for it to be shown.
				mActivity.getPlayUser().mControlHandler.removeMessages(5);
				mActivity.getPlayUser().mControlHandler.sendEmptyMessage(4);
			}
		}
			
		return false;
	}

	@Override
	public boolean onDestroy(Object... args) {
		// onPause runs before the references are cleared, so the view is hidden while it can still
		// be reached. Clearing the static view also affects every other panel instance.
		onPause();
		mActivity = null;
		mControlView = null;
		isDisplayed = false;
		return false;
	}
	
	public void dismissPanel(Object... args){}
	
	public void setShowProgress(boolean isShow){}
	
	public void updatePanel(){}
	
	public void refreshBattery(int level, int scale){}
	
	public void setPlayControlStatus(boolean isNormal) {}
	
	public int getTopPicHigh(){
		return mDefaultTopHeight;
	}
	public int getBottomPicHigh(){
		return mDefaultHeight;
	}
	
	public void setPlaySeekBarOnTouchListening(View.OnTouchListener l){}
	
	
	@Override
	abstract public boolean onDraw(Object... args);
	
	@Override
	public boolean findView() {
		return false;
	}

}
