/*
 * Builds and drives the player's on-screen control panel. It looks up the panel's views and sets
 * the episode title, the seek bar, the current and total time texts and a horizontal category
 * strip, and it routes button taps to the activity's play user and to other panels. The
 * constructor measures the background heights, calls findView and then onDraw, and starts a clock
 * that a Handler refreshes until onDestroy removes its message. Most actions first pause through
 * getPlayUser().onClickPause and then set the pause button icon from the returned flag.
 * onNextMethod records statistics, tears down the current player and re-initialises the activity
 * with the next episode or album.
 */
package org.velreren.android.video.play.impl;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisafen.xvideo.R;

import hessian._A;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.factory.CategoryFactory;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.QyBuilder;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.coreplayer.AbstractControlPanel;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.kdb.PingBackTask;
import org.velreren.android.video.adapter.phone.PlayChannelListAdapter;
import org.velreren.android.video.play.PlayTools;
import org.velreren.android.video.util.Constants;
import org.velreren.android.video.util.DialogInface;
import org.velreren.android.video.util.UIs;
import org.velreren.android.video.view.HorizontalListView;

/**
 * Every view field below is filled only by findView, and only when mControlView is non-null, so
 * any of them can still be null afterwards; this is why the setters here test them first.
 */
public class ControlPanel extends AbstractControlPanel {
	public TextView mPlayControlCurrentTime;
	public TextView mPlayControlDnTime;
	/* 当前时间 */
	public TextView mplayControlTime;
	public SeekBar mPlayControlProgress;
	public TextView mPlayControlPause;
	public TextView mPlayControlNext;
	public PlayChannelListAdapter mPlayChannelListAdapter;
	public HorizontalListView mPlayChannelListView;
	public RelativeLayout mPalyCtrlBottomLayout;
	public View mPlayControlMainLayout;
	/* 视频标题 */
	public TextView mPlayControlEpisodeTitle;
	public View mPlayControlEpisodeTitleLayout;
	/* 返回按钮 */
	protected TextView mPlayControlBacker;
	/* P2P提示 */
	protected TextView mPlayModeForP2P;
	/* 搜索 */
	public TextView mTitleSearch;
	/* 播放记录 */
	public TextView mPlayRecord;
	/* 正在播放，播放列表左右浏览 */
	protected ImageView mPhoneCategoryLeftArrow;
	protected ImageView mPhoneCategoryRightArrow;
	// 当前播放短视频的分类
	protected Category mPlayingCategory = CategoryFactory.MORE;

	public ControlPanel(AbstractPlayActivity activity) {
		super(activity, R.id.playControlRootLayout);
		// The two heights are measured only while mDefaultHeight is still 0, by decoding the
		// bottom and top background drawables. findView, which runs next, sizes the channel strip
		// with mDefaultHeight, so this step must come first.
		if (mDefaultHeight == 0) {
			mDefaultHeight = UIs.resource2Bitmap(activity, R.drawable.play_main_bottom_bg).getHeight();
			mDefaultTopHeight = UIs.resource2Bitmap(activity, R.drawable.play_main_top_bg).getHeight();
		}
		DebugLog.log("ControlPanel", "ControlPanel Constructor");
		// findView must run before onDraw, because onDraw reads the seek bar, the channel list
		// view and the title view that findView looks up.
		findView();
		onDraw();
		// 另开线程启动时间刷新
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The Handler was created by a field initializer on the thread building this
				// panel, so a message sent from this worker thread still runs handleMessage on
				// that thread's looper, where the clock view is updated.
				myUpdateTimeHandler.sendEmptyMessage(HANDLER_TIME);
			}
		}).start();

	}

	@Override
	public boolean onResume(Object... objects) {
		// With no arguments and a pause view present, only the pause icon is reset and false is
		// returned without calling the superclass. Otherwise a Boolean first argument picks the
		// icon, for example onResume(true) shows played_bg, and the call is then passed on to
		// super.onResume.
		if (null != mPlayControlPause && StringUtils.isEmptyArray(objects)) {
			mPlayControlPause.setBackgroundResource(R.drawable.play_ctrl_pause_bg);
		} else {
			if (!StringUtils.isEmptyArray(objects)) {
				if (objects[0] instanceof Boolean) {
					boolean isPause = (Boolean) objects[0];
					mPlayControlPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_played_bg
							: R.drawable.play_ctrl_pause_bg);
				}
			}
			return super.onResume(objects);
		}
		return false;
	}

	/*
	 * 实时计时
	 */
	private final int HANDLER_TIME = 0X0110;

	/*
	 * 实时计时
	 */
	Handler myUpdateTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// HANDLER_TIME is a constant variable, so it can serve as a case label here, and
			// onDestroy removes pending messages by the same what value.
			switch (msg.what) {
			case HANDLER_TIME:
				mplayControlTime.setText(Utility.getCurrentTimeBy24Hour());
				// The message re-posts itself every 50,000 ms (50 s), so the clock refreshes at
				// least once a minute. onDestroy removes it and ends the loop.
				sendEmptyMessageDelayed(HANDLER_TIME, 50000);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public boolean onCreate(Object... objects) {
		// 如果详细信息面板没初始化，先初始化
		if (null != mDetailPanel && !mDetailPanel.isHasShown()) {
			mDetailPanel.onResume();
		}
		return super.onCreate(objects);
	}

	@Override
	public boolean onPause(Object... objects) {
		if (null != mDetailPanel) {
			mDetailPanel.onPause();
		}
		return super.onPause(objects);
	}

	@Override
	public boolean onDestroy(Object... objects) {
		if (null != mDetailPanel) {
			// The detail panel is destroyed with the same arguments before the clock message is
			// removed and the superclass is torn down.
			mDetailPanel.onDestroy(objects);
		}
		myUpdateTimeHandler.removeMessages(HANDLER_TIME);
		return super.onDestroy(objects);
	}

	@Override
	public void updatePanel() {
		// Only the detail panel is refreshed; this panel's own views are redrawn by onDraw and
		// progressChanged instead.
		if (null != mDetailPanel) {
			mDetailPanel.updatePanel();
		}
	}

	/*
	 * dismiss
	 */
	@Override
	public void dismissPanel(Object... objects) {
		// The arguments are ignored. Each open child panel (list, record, search) is destroyed,
		// but the activity keeps its references to them.
		if (mActivity.mListPanel != null) {
			mActivity.mListPanel.onDestroy();
		}
		if (mActivity.mTvRecordPanel != null) {
			mActivity.mTvRecordPanel.onDestroy();
		}
		if (mActivity.getPlayUser() != null && mActivity.getPlayUser().mSearchPanel != null) {
			mActivity.getPlayUser().mSearchPanel.onDestroy();
		}
	}

	@Override
	public boolean findView() {
		// With no control view nothing is looked up, every view field stays null, and the method
		// still returns false.
		if (mControlView != null) {
			mPlayControlEpisodeTitleLayout = mControlView.findViewById(R.id.playControlEpisodeTitleLayout);
			mPlayControlEpisodeTitleLayout.setVisibility(View.VISIBLE);
			mPlayControlEpisodeTitle = (TextView) mControlView.findViewById(R.id.playControlEpisodeTitle);
			mPlayControlMainLayout = mControlView.findViewById(R.id.playControlMainLayout);
			mPlayControlMainLayout.setVisibility(View.VISIBLE);
			mPlayControlProgress = (SeekBar) mControlView.findViewById(R.id.playControlProgress);
			// The seek bar starts disabled; setProgressEnable(true) has to be called before the
			// user can drag it.
			setProgressEnable(false);
			mPlayControlCurrentTime = (TextView) mControlView.findViewById(R.id.playControlCurrentTime);
			mPlayControlDnTime = (TextView) mControlView.findViewById(R.id.playControlDnTime);
			mPlayControlPause = (TextView) mControlView.findViewById(R.id.playControlPause);
			mPlayControlNext = (TextView) mControlView.findViewById(R.id.playControlNext);
			mPlayRecord = (TextView) mControlView.findViewById(R.id.playRecord);
			mplayControlTime = (TextView) mControlView.findViewById(R.id.playControlTime);
			mPalyCtrlBottomLayout = (RelativeLayout) mControlView.findViewById(R.id.palyCtrlBottomLayout);
			mPlayChannelListView = (HorizontalListView) mControlView.findViewById(R.id.playChannelList);
			mPhoneCategoryLeftArrow = (ImageView) mControlView.findViewById(R.id.phoneCategoryLeftArrow);
			mPhoneCategoryRightArrow = (ImageView) mControlView.findViewById(R.id.phoneCategoryRightArrow);
			
			//监听控制面板显示隐藏
			mTrunSreenControlPlay = (TextView) mActivity.findViewById(R.id.trunscreen_playcontrol);
			
			// 设置播放集数名及歌曲名
			mPlayControlEpisodeTitle.setOnClickListener(playControlEpisodeTitleClickListener);
			// 设置暂停或播放按钮
			mPlayControlPause.setOnClickListener(playControlPauseClickListener);
			// 设置下一集或下一首按钮
			mPlayControlNext.setOnClickListener(playControlNextClickListener);
			// 设置播放记录
			mPlayRecord.setOnClickListener(playRecordClickListener);
			// 设置搜索
			mTitleSearch = (TextView) mControlView.findViewById(R.id.titleSearch);
			mTitleSearch.setOnClickListener(titleSearchClickListener);

			if (mPlayChannelListView != null) {
				// The height is the bottom background bitmap's height.
				mPlayChannelListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mDefaultHeight));
				// The strip and the bottom bar get the same measured height. The bottom bar is
				// made visible only when the strip exists, but its background is set either way.
				mPalyCtrlBottomLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mDefaultHeight));
				mPalyCtrlBottomLayout.setVisibility(View.VISIBLE);
			}
			mPalyCtrlBottomLayout.setBackgroundResource(R.drawable.play_main_bottom_bg);

			// 设置返回按钮
			mPlayControlBacker = (TextView) mControlView.findViewById(R.id.back_btn);
			mPlayControlBacker.setOnClickListener(playControlBackerClickListener);
			// 测试模式下显示P2P模式
			mPlayModeForP2P = (TextView) mControlView.findViewById(R.id.playmodeforP2P);
			// The P2P label is shown only in test mode, and its text is set only when the CPU
			// supports P2P.
			if (Constants.TestMode) {
				mPlayModeForP2P.setVisibility(View.VISIBLE);
				if (QYVedioLib.isCPUSupportForP2P)
					mPlayModeForP2P.setText("P2P Mode");
			}
		}
		return false;
	}

	@Override
	public boolean onDraw(Object... objects) {
		// Without the activity's extra object nothing is drawn and the channel strip is not built.
		if (PlayTools.ifNullExtraObject(mActivity))
			return false;
		// The category comes from the current album's _cid and is kept in mPlayingCategory for the
		// title and for the list panel that the title opens.
		mPlayingCategory = PlayChannelListAdapter.getCategoryById(mActivity.getA()._cid);
		// Without a D object the title is the category name and the T name joined by a colon, so a
		// category named Films and a T name Ep 3 give Films:Ep 3. With a D object the title is D's
		// text followed by the title_off string in parentheses.
		if (PlayTools.ifNullDObject(mActivity)) {
			if (!PlayTools.ifNullTObject(mActivity) && !StringUtils.isEmpty(mActivity.getT()._n)) {
				setEpisodeTitle(mPlayingCategory.mCategoryName + ":" + mActivity.getT()._n);
			}
		} else {
			setEpisodeTitle(mActivity.getD().text + "(" + mActivity.getString(R.string.title_off) + ")");
		}
		if (mPlayControlProgress != null) {
			mPlayControlProgress.setThumbOffset(0);
		}
		onDrawPlayChannelList();
		return false;
	}

	protected boolean onDrawPlayChannelList(Object... objects) {
		DebugLog.log("ControlPanel", "onDrawPlayChannelList");
		if (mPlayChannelListView != null) {
			// The activity's playingCategory is seeded only when it is null, so a category picked
			// earlier survives a redraw and is the one the new adapter is built with.
			if (mActivity.playingCategory == null) {
				mActivity.playingCategory = mPlayingCategory;
			}
			mPlayChannelListAdapter = new PlayChannelListAdapter(mActivity, mPlayChannelListView,
					mActivity.mInitLocalData.navList, mActivity.playingCategory);
			mPlayChannelListView.setAdapter(mPlayChannelListAdapter);
			mPalyCtrlBottomLayout.setVisibility(View.VISIBLE);
			mPlayChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Any tap on the strip first pauses playback and syncs the pause icon before
					// the chosen action opens over the video.
					boolean isPause = mActivity.getPlayUser().onClickPause(true);
					if (mPlayControlPause != null) {
						mPlayControlPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_played_bg
								: R.drawable.play_ctrl_pause_bg);
					}
					// Category id 4999 shows dialog type 2 tagged more, and id 5000 opens the
					// feedback panel. Any other id marks the tapped item in the adapter and opens
					// the list panel for that category, fetched with false as its second argument.
					if (PlayChannelListAdapter.mCategories[position]._id == 4999) {
						UIs.dialog(mActivity, new DialogInface() {

							@Override
							public void onClickOkbtn() {
							}

							@Override
							public void onClickCancelbtn() {
							}

						}, 2, "more");
					} else if (PlayChannelListAdapter.mCategories[position]._id == 5000) {
						startFeedBack();// 给客户反馈意见
					} else {
						mPlayChannelListAdapter.onItemClick(view);
						mActivity.mListPanel = ControlListPanel.getInstance(mActivity, false);
						mActivity.mListPanel.onCreate(PlayChannelListAdapter.mCategories[position]);
					}

				}
			});
			mPlayChannelListView.setOnHoriScroll(new HorizontalListView.OnHoriScroll() {

				@Override
				public void onScorll(boolean onStart, boolean onEnd) {
					// Each arrow is hidden once the strip is scrolled fully to its side, so the
					// left arrow disappears at the start and the right one at the end.
					if (mPhoneCategoryLeftArrow != null)
						mPhoneCategoryLeftArrow.setVisibility(onStart ? View.GONE : View.VISIBLE);
					if (mPhoneCategoryRightArrow != null)
						mPhoneCategoryRightArrow.setVisibility(onEnd ? View.GONE : View.VISIBLE);
				}

			});
		}
		return false;
	}

	public void startFeedBack() {
		// Pauses and syncs the icon the same way as a strip tap before the play user builds the
		// feedback panel.
		boolean isPause = mActivity.getPlayUser().onClickPause(true);
		if (mPlayControlPause != null) {
			mPlayControlPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_played_bg
					: R.drawable.play_ctrl_pause_bg);
		}
		mActivity.getPlayUser().createFeedBackPanel();
	}

	@Override
	public void setEpisodeTitle(String title) {
		// A null or empty title leaves the previous text in place.
		if (null != mPlayControlEpisodeTitle && !StringUtils.isEmpty(title)) {
			mPlayControlEpisodeTitle.setText(title);
		}

	}

	@Override
	public void detailOnCreate() {
		if (null != mDetailPanel) {
			mDetailPanel.onResume();
		}
	}

	@Override
	public void setProgressMax(int max) {
		if (null != mPlayControlProgress) {
			mPlayControlProgress.setMax(max);
		}
	}

	@Override
	public void setPlaySeekBarCtrlListening(SeekBar.OnSeekBarChangeListener listener) {
		if (null != mPlayControlProgress) {
			mPlayControlProgress.setOnSeekBarChangeListener(listener);
		}
	}

	@Override
	public void progressChanged(Object... objects) {
		// objects must hold position, duration and buffered percent as Integers in that order; any
		// other type fails the casts below.
		if (!StringUtils.isEmptyArray(objects, 3)) {
			int position = (Integer) objects[0];
			int duration = (Integer) objects[1];
			int percent = (Integer) objects[2];
			if (null != mPlayControlProgress) {
				// A zero duration skips the main progress, but the buffer bar and both time texts
				// are still updated. Main progress is in thousandths: position 30000 of duration
				// 120000 gives 1000L*30000/120000 = 250. In int arithmetic, any position above
				// 2147483 would overflow when multiplied by 1000.
				if (duration > 0) {
					// use long to avoid overflow
					long pos = 1000L * position / duration;
					mPlayControlProgress.setProgress((int) pos);
				}
				// The buffered percent is scaled to the same thousandths, so 40 becomes 400.
				mPlayControlProgress.setSecondaryProgress(percent * 10);
			}
			if (null != mPlayControlCurrentTime) {
				mPlayControlCurrentTime.setText(PlayTools.stringForTime(position));
			}
			if (null != mPlayControlDnTime) {
				// The total time gets a leading slash so the two texts read as current/total.
				mPlayControlDnTime.setText("/" + PlayTools.stringForTime(duration));
			}
		}

	}

	@Override
	public int getLayout() {
		return R.layout.main_play_control;
	}

	@Override
	public int getAnimStyle() {
		return R.style.PopupAnimation;
	}

	@Override
	public String getAdapterXML() {
		return "main_play_control";
	}

	public void onNextMethodBefor() {
		// Runs the same checks, statistics and teardown as onNextMethod but loads nothing
		// afterwards. A missing network returns silently, with no toast.
		if (NetWorkTypeUtils.getAvailableNetWorkInfo(mActivity) == null) {
			return;
		}
		if (PlayTools.ifNullExtraObject(mActivity))
			return;
		if (PlayTools.ifNullUser(mActivity))
			return;
		// An aNextId of 0 means there is nothing to play next, so no statistics are sent and the
		// player is left running.
		if (mActivity.getE().aNextId == 0)
			return;
		// Both the stat object and the buffer statistics take their play duration from the play
		// user's current position, recorded before the player is destroyed below.
		if (mActivity.getStat() != null) {
			mActivity.getStat().setIsVideo3(1);
			mActivity.getStat().setPlayDuration(mActivity.getPlayUser().currentPlayPosition);
		}
		// 设置本地存储统计
		mActivity.uploadLocalCacheVV();
		// 设置KDB统计数据
		if (mActivity.getBufferStatistics() != null) {
			mActivity.getBufferStatistics().setPlayDuration(mActivity.getPlayUser().currentPlayPosition);
			// The buffer statistics are serialised with toString into a POST ping-back task, which
			// is set on the activity before uploadKDB is called.
			mActivity
					.setPingBackTask(new PingBackTask(mActivity, URLConstants.getKDB_LOG_URI(), PingBackTask.REQ_POST, mActivity
							.getBufferStatistics().toString()));
			mActivity.uploadKDB();
		}
		// 初始化播放器与面板之间的关系
		mActivity.getPlayUser().panelOnPause();
		// The teardown resets the drawn progress to 0, pauses, stops the panel from showing and
		// destroys the player, in that order.
		mActivity.getPlayUser().onProgressDrawing(0);
		mActivity.getPlayUser().onClickPause(true);
		mActivity.getPlayUser().setCanShowing(false);
		mActivity.getPlayUser().onDestroy(true);

	}

	public void onNextMethod() {
		if (NetWorkTypeUtils.getAvailableNetWorkInfo(mActivity) == null) {
			Toast.makeText(mActivity, R.string.phone_download_net_not_available_msg, Toast.LENGTH_LONG).show();
			return;
		}
		if (PlayTools.ifNullExtraObject(mActivity))
			return;
		if (PlayTools.ifNullUser(mActivity))
			return;
		// The next album id is wrapped in a fresh _A so it can replace the activity's album when
		// there is no next T.
		_A aObj = new _A();
		aObj._id = mActivity.getE().aNextId;
		// An id of 0 returns here, after the network and null checks but before any statistics are
		// recorded.
		if (aObj._id == 0)
			return;
		if (mActivity.getStat() != null) {
			mActivity.getStat().setIsVideo3(1);
			mActivity.getStat().setPlayDuration(mActivity.getPlayUser().currentPlayPosition);
		}
		// 设置本地存储统计
		mActivity.uploadLocalCacheVV();
		// 设置KDB统计数据
		if (mActivity.getBufferStatistics() != null) {
			mActivity.getBufferStatistics().setPlayDuration(mActivity.getPlayUser().currentPlayPosition);
			mActivity
					.setPingBackTask(new PingBackTask(mActivity, URLConstants.getKDB_LOG_URI(), PingBackTask.REQ_POST, mActivity
							.getBufferStatistics().toString()));
			mActivity.uploadKDB();
		}
		// 初始化播放器与面板之间的关系
		mActivity.getPlayUser().panelOnPause();
		mActivity.getPlayUser().onProgressDrawing(0);
		mActivity.getPlayUser().onClickPause(true);
		mActivity.getPlayUser().setCanShowing(false);
		mActivity.getPlayUser().onDestroy(true);
		// When either the next T or its play address is missing, the activity is reset to the next
		// album with no T or address. Otherwise the next T is played directly.
		if (PlayTools.ifNullTNextObject(mActivity) || PlayTools.ifNullNextPlayAddr(mActivity)) {
			mActivity.setPlayAddr(null);
			mActivity.setT(null);
			mActivity.setA(aObj);
			if (null != mActivity.getE()) {
				// 统计
				mActivity.getE().mForStatistics = new Object[] { 18, null, null, null };
			}
			mActivity.playFromType = 0;
			// init(true) is used only when the activity has a D object.
			mActivity.init(PlayTools.ifNullDObject(mActivity) ? false : true);
		} else {
			// The prepared next address is reused only when the next T's _id differs from the
			// current one. When both are 12, for example, the address is set to null.
			mActivity.setPlayAddr(mActivity.getT()._id != mActivity.getNextT()._id ? mActivity.getNextPlayAddr()
					: null);
			mActivity.setT(mActivity.getNextT());
			// D is cleared so the next onDraw builds the title from the category and the T name
			// rather than from D's text.
			mActivity.setD(null);
			if (null != mActivity.getE()) {
				// Both branches set the same four-element statistics marker and reset playFromType
				// to 0 before init.
				mActivity.getE().mForStatistics = new Object[] { 18, null, null, null };
			}
			mActivity.playFromType = 0;
			mActivity.init();
		}
	}

	@Override
	public void setPlayControlStatus(boolean isPause) {
		// true shows played_bg and false shows pause_bg, the same mapping every listener here
		// applies to the value returned by onClickPause.
		if (null != mPlayControlPause) {
			mPlayControlPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_played_bg
					: R.drawable.play_ctrl_pause_bg);
		}
	}

	private void startMore() {
		// 判断是否安装了客户端
		PackageInfo info = null;
		try {
			info = mActivity.getPackageManager().getPackageInfo("com.qiyi.video", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info == null) {
			System.out.println("not installed");
			// 下载客户端
			QyBuilder.call(mActivity, "提示", "立即下载", "稍后再说", "下载星影客户端，悦享更多高清视频",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String downloadURL = "http://ota.vendor.example/getPackage2.jsp?";
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							String params = "id=" + StringUtils.encoding(Utility.getIMEI(mActivity)) + "&os="
									+ Utility.getOSVersionInfo() + "&key="
									+ QYVedioLib.param_mkey_phone + "&version="
									+ Utility.getVersionName(mActivity) + "&ua="
									+ StringUtils.encoding(Utility.getMobileModel()) + "&mkey=YOUR_MKEY";
							Uri content_url = Uri.parse(downloadURL + params);
							intent.setData(content_url);
							mActivity.startActivity(intent);
						}

					}, null);

		} else {
			System.out.println("is installed");
			Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
			mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName comp = new ComponentName("com.qiyi.video", "com.qiyi.video.WelcomeActivity");
			mainActivityIntent.setComponent(comp);
			mActivity.startActivity(mainActivityIntent);
		}

	}

	@Override
	public int getTopPicHigh() {
		// Both heights were measured in the constructor from the background drawables.
		return mDefaultTopHeight;
	}

	@Override
	public int getBottomPicHigh() {
		return mDefaultHeight;
	}

	// 控制面板显示隐藏监听事件
	private TextView mTrunSreenControlPlay;

	@Override
	public void setPlaySeekBarOnTouchListening(View.OnTouchListener listener) {
		if (null != mPlayControlProgress) {
			Log.e("devuser", "setPlaySeekBarOntouchListening");
			mPlayControlProgress.setOnTouchListener(listener);
		}
	}

	public void setProgressEnable(boolean enable) {
		if (null != mPlayControlProgress) {
			// findView disables the seek bar as soon as it is found.
			mPlayControlProgress.setEnabled(enable);
		}
	}

	/*
	 * 暂停或播放
	 */
	private View.OnClickListener playControlPauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This path passes false, whereas the other pause calls here pass true; the returned
			// flag still picks the icon.
			boolean isPause = mActivity.getPlayUser().onClickPause(false);
			if (mPlayControlPause != null) {
				mPlayControlPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_played_bg
						: R.drawable.play_ctrl_pause_bg);
				// mTrunSreenControlPlay was looked up from the activity's layout rather than the
				// control view, and every pause-button tap hides it.
				mTrunSreenControlPlay.setVisibility(View.GONE);
				// The download prompt, dialog type 1 tagged pause, appears only when playback is
				// now paused, the pause download flag is set and the UIs client-install check
				// returns false.
				if (isPause) {
					if (Constants.setPauseFlagForDownload) { // 判断使用暂停时，下载标志是否为true
						if (!UIs.getQiyiVideoInfo(mActivity)) { // 判断是否安装了客户端
							UIs.dialog(mActivity, new DialogInface() {

								@Override
								public void onClickOkbtn() {

								}

								@Override
								public void onClickCancelbtn() {

								}
							}, 1, "pause");
						}
					}
				}
			}
		}
	};

	/*
	 * 播放下一个视频
	 */
	private View.OnClickListener playControlNextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every branch ends in onNextMethod. When the complete download flag is set and the
			// install check fails, dialog type 1 tagged next is shown first, and either button
			// then continues.
			if (Constants.setCompleteFlagForDownload) { // 判断全屏播放时，下载标志是否为true
				if (UIs.getQiyiVideoInfo(mActivity)) { // 判断是否安装了客户端
					onNextMethod();
				} else {
					UIs.dialog(mActivity, new DialogInface() {

						@Override
						public void onClickOkbtn() {
							onNextMethod();
						}

						@Override
						public void onClickCancelbtn() {
							onNextMethod();
						}

					}, 1, "next");
				}
			} else {
				onNextMethod();
			}
		}
	};

	/*
	 * 列表页方法
	 */
	private View.OnClickListener playControlEpisodeTitleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no network only a toast is shown, and playback is not paused.
			if (NetWorkTypeUtils.getAvailableNetWorkInfo(mActivity) == null) {
				Toast.makeText(mActivity, R.string.phone_download_net_not_available_msg, Toast.LENGTH_LONG).show();
			} else {
				boolean isPause = mActivity.getPlayUser().onClickPause(true);
				if (mPlayControlPause != null) {
					mPlayControlPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_played_bg
							: R.drawable.play_ctrl_pause_bg);
				}
				// The list panel is fetched with true as its second argument. It is created with
				// the playing category and the string true only if it is not already shown; a
				// panel already shown is left as it is.
				mActivity.mListPanel = ControlListPanel.getInstance(mActivity, true);
				if (!mActivity.mListPanel.isHasShown()) {
					mActivity.mListPanel.onCreate(mPlayingCategory, "true");
				}
			}

		}
	};

	/*
	 * 剧集当中的搜索方法
	 */
	private View.OnClickListener titleSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetWorkTypeUtils.getAvailableNetWorkInfo(mActivity) == null) {
				Toast.makeText(mActivity, R.string.phone_download_net_not_available_msg, Toast.LENGTH_LONG).show();
			} else {
				// 先暂停播放
				mActivity.getPlayUser().setPause(true);
				// After setPause(true), onClickPause(true) returns the flag that picks the icon,
				// and the tap time is stored in the static AbstractPlayActivity.currentTime before
				// the search panel is created.
				boolean isPause = mActivity.getPlayUser().onClickPause(true);
				if (mPlayControlPause != null) {
					mPlayControlPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_played_bg
							: R.drawable.play_ctrl_pause_bg);
				}
				// 设置全景搜索面板点击的当前时间
				AbstractPlayActivity.currentTime = System.currentTimeMillis();

				mActivity.getPlayUser().createSearchPanel();
			}
		}
	};

	/*
	 * 播放记录
	 */
	private View.OnClickListener playRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pauses and syncs the icon, then keeps the panel from TvRecordPanel.getInstance on
			// the activity, so dismissPanel can destroy it later.
			boolean isPause = mActivity.getPlayUser().onClickPause(true);
			if (mPlayControlPause != null) {
				mPlayControlPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_played_bg
						: R.drawable.play_ctrl_pause_bg);
			}
			mActivity.mTvRecordPanel = TvRecordPanel.getInstance(mActivity);
			mActivity.mTvRecordPanel.onCreate();
		}
	};

	/*
	 * 返回键方法
	 */
	private View.OnClickListener playControlBackerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back button follows the hardware back key path. The event is null, so that
			// handler must not read it.
			mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	};

}
