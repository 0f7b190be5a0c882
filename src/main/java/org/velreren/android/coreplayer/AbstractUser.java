/*
 * Base control-panel behaviour for the player screen. It turns touches into integer messages on
 * mControlHandler, keeps panel and playback flags, and saves a playback record built from the
 * activity's objects in onDestroy. The constructor builds a GestureDetector whose listener filters
 * scrolls and taps using getTopPicH/getBottomPicH, and onTouch feeds events to it. Most hooks here
 * are empty or return constants for subclasses to override. mControlPanel and mControlHandler must
 * be set before onPrepared or panelOnCreate with a timer runs, and onDestroy with empty args
 * clears them.
 */
package org.velreren.android.coreplayer;

import android.app.AlertDialog;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import hessian._R;

import java.util.List;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.factory.TerminalFactory;
import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.control.ControlData;

/**
 * 功能 control面板的行为
 */
public abstract class AbstractUser implements IQiyiPlay, IControl,
		View.OnClickListener {
	/**
	 * getClass() gives the runtime class, so each subclass logs under its own simple name.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected AlertDialog networkDialog;
	protected AbstractPlayActivity mActivity;
	protected String toast;
	protected GestureDetector mGestureDetector;
	protected GestureDetector.SimpleOnGestureListener mGestureListener;
	protected ControlData mControlData;
	protected int mCurrentCodeRating = 0;
	protected int mCurrentVolume = 0; // 控制上下滑动

	/**
	 * Epoch seconds set in onPrepared; 0 means onDestroy stamps the record with the current time
	 * instead.
	 */
	protected long addTime = 0;
	protected int previousPosition; // 记录上次滑动亮度或音量时的进度条位置
	/**
	 * Milliseconds; onDestroy turns it into whole seconds for the record.
	 */
	public int currentPlayPosition = -1000; // 记录播放的进度条位置,初始值是-1000，表示没有播放
	protected int tempPlayPosition; // 记录播放的进度条位置,onProgressChanged使用
	public long mEndTimeForT; // 记录播放的结束时间
	protected int mRetryOnError = 0; // 错误重试次数
	public RC rcObj; // 保存观看记录的对象
	public List<_R> rObjList;

	protected boolean isShowing = false; // control是否正在显示中
	public boolean isCanShowing = false; // control是否可以显示
	/**
	 * Read once here; the scroll filter uses it as the lower bound of the active band.
	 */
	protected int screenHeight; // 设备的高度 (但是布局还隐藏着导航栏，真实高度大于这个值)
	protected boolean isSilence = false; // 是否处于静音模式
	protected boolean isError = false; // 进入错误界面的时候设置为true，出来的时候设置为false;
	protected boolean isPause = false; // 是否处于暂停状态
	protected boolean hasNext = false; // 是否有下一集
	protected boolean hasPlay = false; // 是否开始播放了
	protected boolean hasOnCreate = false; // 是否已经调用过onCreate
	protected boolean isForcePause = false;

	/**
	 * Receives codes 4, 5, 6 and 18 from this class; onDestroy with empty args sets it to null,
	 * and the null checks in the gesture and touch paths then skip sending.
	 */
	public AbstractControlHandler mControlHandler;

	protected AbstractControlListener mControlListener;

	public AbstractControlPanel mControlPanel; // controlPanelholder

	public abstract void changeTSBufferedPercents(int percent);

	public AbstractUser(AbstractPlayActivity activity) {
		mActivity = activity;
		mControlData = mActivity.getControlData();

		screenHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();

		if (mGestureListener == null) {
			mGestureListener = new GestureDetector.SimpleOnGestureListener() {
				// With the panel visible, a scroll passes only if e2's view Y lies in
				// [getTopPicH(), screenHeight - 2 * getBottomPicH()]; e.g. height 1280, top 100,
				// bottom 80 gives 100..1120. With the panel hidden, every scroll passes once a
				// handler exists.
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					// 控制面板显示时，只响应顶部和底部图片之间的滑动
					if (mControlHandler != null
							&& (!isShowing || getTopPicH() <= (int) e2.getY()
									&& screenHeight - getBottomPicH() * 2 >= (int) e2
											.getY())) {
						AbstractUser.this.onScroll(e1, e2, distanceX, distanceY);
					}
					// AbstractUser.onScroll's result is ignored; SimpleOnGestureListener returns
					// false, so onTouch does not treat a scroll as consumed.
					return super.onScroll(e1, e2, distanceX, distanceY);
				}

				@Override
				public void onLongPress(MotionEvent e) {
					super.onLongPress(e);
				}

				/**
				 * 这里控制单双击冲突问题
				 */
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					Log.e("tapdebug", "onSingleTapConfirmed");
					// Uses raw screen Y, unlike onScroll's view Y; with the default top height 0,
					// any tap below the screen's top edge toggles the panel.
					if (mControlHandler != null
							&& getTopPicH() < (int) e.getRawY()) {// 当大于顶部位置时才可以
						// 显示时发送隐藏(5)，否则发送显示(4)
						mControlHandler.sendEmptyMessage(isShowing ? 5 : 4);
					}
					return super.onSingleTapConfirmed(e);
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					return super.onDoubleTap(e);
				}
			};

		}

		if (mGestureDetector == null) {
			// SimpleOnGestureListener also implements OnDoubleTapListener, so the detector runs
			// double-tap detection and single taps arrive through onSingleTapConfirmed only after
			// the double-tap timeout.
			mGestureDetector = new GestureDetector(mGestureListener);
		}
	}

	/**
	 * 根据滑动状态（快进、快退、滚动音量条）等处理对应业务逻辑
	 * 
	 * @param e1
	 * @param e2
	 * @param XDistance
	 * @param YDistance
	 * @return
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float XDistance,
			float YDistance) {
		// Default consumes nothing; subclasses put seek, volume and brightness handling here.
		return true;
	}

	/**
	 * 滚动调节音量
	 * 
	 * @param YDistance
	 *            手指滑动的y轴坐标
	 */
	public void onVolumeSlide(float YDistance) {

	}

	/**
	 * 滚动调节亮度
	 * 
	 * @param YDistance
	 *            手指滑动的y轴坐标
	 */
	public void onBrightnessSlide(float YDistance) {

	}

	/**
	 * 根据手势（滑动进度条）滑动播放进度条，此为移动播放画面小窗时传递坐标调用
	 * 
	 * @param YOrXDistance
	 */
	public void onSeekForBarSlide(float YOrXDistance) {

	}

	/**
	 * 根据手势（滑动进度条）滑动播放进度条，平板需要透传给小窗
	 * 
	 * @param YOrXDistance
	 */
	public void onSeekBakBarSlide(float YOrXDistance) {

	}

	/*************** 生命周期回调接口 *****************/
	@Override
	public boolean onCreate(Object... args) {
		/* 判断是否已经调用过onCreate() */
		hasOnCreate = false;

		rcObj = new RC();

		if (AbstractPlayTools.ifNullExtraObject(mActivity)) {
			AbstractPlayTools.finishPlayActivity(mActivity);
		}

		if (!AbstractPlayTools.ifNullTObject(mActivity)) {
			rObjList = mActivity.getT().res;
			if (mActivity.getStat() != null) {
				mActivity.getStat().setIsVideo3(0);
				mActivity.getStat().setPlayDuration(0);
				mActivity.getStat().setTvId(mActivity.getT()._id);
				// The resource type is set only when the lowercased play address lacks ".m3u8", so
				// "a.M3U8" is skipped; getPlayAddr must be non-null here.
				if (mActivity.getPlayAddr().toLowerCase().indexOf(".m3u8") < 0) {
					mActivity.getStat().setResType(mActivity.getT()._res);
				}

			}
		}
		// Reset at the start and set only here, so an exception part-way leaves the flag false.
		hasOnCreate = true;
		return false;
	}

	@Override
	public boolean onResume(Object... args) {
		// Only a first argument equal to Integer 13 dismisses and drops the dialog; any other code
		// or empty args leaves it in place.
		if (args != null && args.length > 0
				&& args[0] instanceof Integer) {
			int what = (Integer) args[0];
			// 13: 网络状态变化
			if (what == 13) {
				if (networkDialog != null && networkDialog.isShowing()) {
					networkDialog.dismiss();
					networkDialog = null;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onDraw(Object... args) {
		return false;
	}

	@Override
	public boolean onPause(Object... args) {
		return false;
	}

	public boolean onTouch(MotionEvent event) {
		if (mGestureDetector != null) {
			// A consumed event returns at once, skipping the ACTION_UP work below.
			if (mGestureDetector.onTouchEvent(event)) { // 解决滑动和双击之间的冲突
				return true;
			}
			// ACTION_MASK strips the pointer index, so the switch matches any pointer's up action.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				/* 微调触屏事件与onStopTrackingTouch()的调用顺序 */
				if (mControlHandler != null)
					mControlHandler.sendEmptyMessageDelayed(18, 100);
				cleanLastJ();
				break;
			}
		}
		return false;
	}

	@Override
	public boolean onDestroy(Object... args) {
		/* 保存播放记录 */
		if (!AbstractPlayTools.ifNullTObject(mActivity)
				&& !AbstractPlayTools.ifNullAObject(mActivity)) {
			if (rcObj == null)
				rcObj = new RC();
			// Stored in epoch seconds, the same unit as addTime.
			rcObj.addtime = addTime == 0 ? System.currentTimeMillis() / 1000
					: addTime;
			rcObj.tvId = mActivity.getT()._id;
			rcObj.videoName = mActivity.getT()._n;
			rcObj.videoDuration = StringUtils.toLong(mActivity.getT()._dn, 0);
			rcObj.albumId = mActivity.getA()._id;
			rcObj.albumName = mActivity.getA()._t;
			rcObj.terminalId = TerminalFactory.IPHONE_CLIENT.id;
			rcObj.channelId = mActivity.getA()._cid;
			rcObj.userId = mControlData.getUserID();
			rcObj.nextVideoUrl = mActivity.getPlayAddr();

			// 65432 ms gives 65 s, 0 gives 0, and any other value up to 1000 (including the
			// initial -1000) gives 1.
			rcObj.videoPlayTime = (currentPlayPosition > 1000 ? currentPlayPosition * 1l / 1000l
					: (currentPlayPosition == 0 ? 0 : 1));
			// 混合流补全字段
			rcObj._img = mActivity.getA()._img;
			rcObj._sc = mActivity.getA()._sc;
			rcObj.tvfcs = mActivity.getA().tvfcs;
			/* 如果当前视频在某一片认为播放完毕，则置标识，在重新播放时推荐下一片 */
			if (!"-1".equals(mActivity.getT().e_t)
					&& rcObj.videoPlayTime >= StringUtils.toInt(
							mActivity.getT().e_t, 0)) {
				// If the episode's e_t is not "-1" and playback reached it, the time resets to 0;
				// e.g. e_t "1200" with 1250 s played.
				rcObj.videoPlayTime = 0;
			} else if (rcObj.videoPlayTime + 1 >= rcObj.videoDuration) {
				// Otherwise a time within one second of the end resets too; duration 1800 with
				// 1799 played gives 0.
				rcObj.videoPlayTime = 0;
			}

			if (!AbstractPlayTools.ifNullTNextObject(mActivity)) {
				rcObj.nextTvid = mActivity.getNextT()._id;
			}
			boolean isAlbumType = false;
			// Channels 2 and 4 are passed to saveOrUpdateRc as album type; all others are not.
			switch (mActivity.getA()._cid) {
			case 2:
			case 4:
				isAlbumType = true;
				break;
			default:
				break;
			}

			// Records with a null or empty video name are not saved.
			if (rcObj.videoName != null && !rcObj.videoName.equals("")) {
				mControlData.saveOrUpdateRc(mActivity, rcObj, isAlbumType);
			}

		}
		// Empty args mean full teardown; non-empty args only save the record and keep the panel
		// and handler alive.
		if (StringUtils.isEmptyArray(args)) {
			if (mActivity.getStat() != null) {
				mActivity.getStat().setIsVideo3(1);
				mActivity.getStat().setPlayDuration(currentPlayPosition);
			}
			if (this.mControlPanel != null) {
				this.mControlPanel.onDestroy();
				this.mControlPanel = null;
			}
			mControlHandler = null;
			DebugLog.log("OnDestory", "auser");
		}
		return false;
	}

	public boolean onError(Object mp, int what, int extra) {
		return false;
	}

	public void onCompletion(Object mp) {

	}

	public void progressChanged(Object... args) {
		// 这里是设置progress_bar
	}

	public void onProgressDrawing(int currentPosition) {

	}

	/**
	 * Passes the pause state returned by onClickPause(false) to the panel; the constructor's
	 * gesture listener does not route long presses here, and mControlPanel must be non-null.
	 */
	public void onLongPress(MotionEvent e) {
		mControlPanel.onResume(onClickPause(false));
	}

	public boolean onDoubleTap(MotionEvent e) {
		onClickScreen();
		return false;
	}

	public void onPrepared(Object mp) {
		addTime = System.currentTimeMillis() / 1000;
		// mControlHandler must already be set, since it is used without a null check.
		mControlPanel.setProgressMax(1000);

		mControlHandler.sendEmptyMessage(6);
	}

	/**
	 * 显示控制面板
	 * 
	 * @param timerMillis
	 *            大于0时，面板在延时后自动隐藏
	 */
	public void panelOnCreate(int timerMillis) {
		if (mControlPanel != null && isCanShowing) {
			mControlPanel.onCreate();
			setShowing(true);
			if (timerMillis > 0) {
				// Removing the pending 5 before resending restarts the hide timer; two calls 1 s
				// apart with 3000 hide the panel 3 s after the second.
				Message msg = mControlHandler.obtainMessage(5);
				mControlHandler.removeMessages(5);
				mControlHandler.sendMessageDelayed(msg, timerMillis);
			}
		}
	}

	public void panelOnPause() {
		if (mControlPanel != null) {
			// The flag is cleared before the panel pauses, so the gesture filter stops using the
			// picture band at once.
			setShowing(false);
			// 这里是onPause小方法
			mControlPanel.onPause();
		}
	}


	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean findView() {
		return false;
	}

	// 播放到第几秒
	public void play(int msec) {

	}

	public boolean onClickPause(boolean isKeyBack) {
		// The default only reports the current flag and toggles nothing.
		return this.isPause;
	}

	public boolean onClickScreen() {
		return false;
	}

	/**
	 * Toggles a favourite and returns true only when saveOrUpdateFavor reports more than 0.
	 * Removal returns false. Channel 6 keys favourites by album and episode, other channels by
	 * album only.
	 */
	public boolean onClickFavor() {
		if (!AbstractPlayTools.ifNullAObject(mActivity)) {
			if (mActivity.getA()._cid == 6) {
				if (StringUtils.isEmptyList(mControlData.getFavors(
						mActivity.getA()._id, mActivity.getT()._id))) {
					if (mControlData.saveOrUpdateFavor(mActivity.getA(),
							mActivity.getT()) > 0) {
						return true;
					} else {
						return false;
					}
				} else {
					mControlData.deleteFavorByAlbumId(mActivity.getA()._id,
							mActivity.getT()._id);
				}
			} else {
				if (StringUtils.isEmptyList(mControlData.getFavors(mActivity
						.getA()._id))) {
					if (mControlData.saveOrUpdateFavor(mActivity.getA(),
							mActivity.getT()) > 0) {
						return true;
					} else {
						return false;
					}
				} else {
					mControlData.deleteFavorByAlbumId(mActivity.getA()._id);
				}
			}
		}
		return false;
	}

	/**
	 * 强制暂停
	 * 
	 * @param forcePause
	 */
	public void setForcePause(boolean forcePause) {
		// XOR is true only on a change, so repeated calls with the same value do nothing; the new
		// value goes to onClickPause as its isKeyBack argument.
		if (this.isForcePause ^ forcePause) {
			this.isForcePause = forcePause;
			onClickPause(forcePause);
		}
	}

	/**
	 * 获取设置showing属性
	 **/
	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	public void setCanShowing(boolean isCanShowing) {
		this.isCanShowing = isCanShowing;
	}

	public void setSilence(boolean isSilence) {
		this.isSilence = isSilence;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public boolean isPause() {
		return this.isPause;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public AbstractControlDetailPanel mSearchPanel; // 搜索窗口
	public AbstractControlDetailPanel mFeedbackPanel;

	public AbstractControlDetailPanel getSearchPanel() {
		return mSearchPanel;
	}

	public void setSearchPanel(AbstractControlDetailPanel searchPanel) {
		this.mSearchPanel = searchPanel;
	}

	public void createSearchPanel() {

	}

	public AbstractControlDetailPanel getFeekBackPanel() {
		return mFeedbackPanel;
	}

	public void setFeekBackPanel(AbstractControlDetailPanel feekBackPanel) {
		this.mFeedbackPanel = feekBackPanel;
	}

	public void createFeedBackPanel() {

	}

	public void setHasPlay(boolean hasPlay) {
		this.hasPlay = hasPlay;
	}

	/**
	 * 平板横屏实现,隐藏已显示的大图
	 */
	public void dismissPic() {
	}

	/**
	 * 获取屏幕顶部图片的底部坐标位置
	 * 
	 * @return 没有则为0
	 */
	public int getTopPicH() {
		// The default 0 makes the scroll band start at the top and lets any tap with raw Y above 0
		// toggle the panel.
		return 0;
	}

	/**
	 * 获取屏幕底部图片的顶部坐标位置
	 * 
	 * @return 默认为0
	 */
	public int getBottomPicH() {
		return 0;
	}

	/**
	 * Called by onTouch on each up action the detector did not consume.
	 */
	public void cleanLastJ() {

	}
}
