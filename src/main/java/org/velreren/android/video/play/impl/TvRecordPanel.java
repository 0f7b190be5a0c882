/*
 * Shows a full-screen popup listing the user's local play records in a horizontal gallery over the
 * player activity, and hands the record the user picks back to the activity to play. One shared
 * instance is created through getInstance. onCreate shows the popup through onDraw only when the
 * activity has a user, and onDestroy dismisses it and clears the shared instance. The hasShown
 * flag keeps onDraw from showing the popup twice, but the gallery and its adapter are rebuilt on
 * every onDraw call. Tapping an item tears down the current player, sets a new album on the
 * activity and calls its init.
 */
package org.velreren.android.video.play.impl;

import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import hessian.ViewObject;
import hessian._A;

import java.util.List;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.model.UserInfo;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.UIUtils;
import org.velreren.android.coreplayer.AbstractControlDetailPanel;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.kdb.PingBackTask;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.adapter.phone.PlayChannelListAdapter;
import org.velreren.android.video.adapter.phone.TvRecordListAlbumAdapter;
import org.velreren.android.video.play.PlayTools;
import org.velreren.android.video.view.Hori.AnimatedHoriGallery;
import org.velreren.android.video.view.Hori.HoriAdapterView;

public class TvRecordPanel extends AbstractControlDetailPanel {

	protected final String TAG = getClass().getSimpleName();
	protected AbstractPlayActivity mActivity;
	protected Category mCategory;
	protected String categoryId;
	protected TextView mPlayListClose;
	protected RelativeLayout mPopContentView;
	protected WindowManager windowManager;
	protected View mParent, mPreView;
	protected boolean hasShown = false;
	protected ViewObject mViewObject;

	protected TvRecordListAlbumAdapter mPlayListAlbumAdapter;
	protected AnimatedHoriGallery mHoriGallery;

	protected PopupWindow mPopupWindow;

	protected Display display;

	public TextView mPlayControlBacker;

	/**
	 * mParent is only set for a non-null activity, and onDraw anchors the popup to it. The window
	 * manager, display, popup and back button are only set up when inflation returned a view;
	 * otherwise mPopupWindow stays null and onDraw skips showing.
	 */
	public TvRecordPanel(AbstractPlayActivity activity) {
		mActivity = activity;
		if (null != activity) {
			mParent = activity.getPlayRootLayout();
		}
		mPopContentView = (RelativeLayout) UIUtils.inflateView(mActivity, R.layout.tv_record_list, null);
		if (null != mPopContentView) {
			windowManager = mActivity.getWindowManager();
			display = windowManager.getDefaultDisplay();
			mPopupWindow = new PopupWindow(mPopContentView);

			findView();
		}
	}

	/**
	 * Once created, later getInstance calls return this same panel even for a different activity,
	 * until onDestroy sets it back to null.
	 */
	protected static TvRecordPanel _instance;

	public static TvRecordPanel getInstance(AbstractPlayActivity activity) {
		if (null == _instance) {
			_instance = new TvRecordPanel(activity);
		}
		return _instance;
	}

	protected RelativeLayout mPlayListLayout;

	/**
	 * Wires the back button to playControlBackerClickListener; the result is always false.
	 */
	public boolean findView() {
		if (null != mPopContentView) {
			mPlayListLayout = (RelativeLayout) mPopContentView.findViewById(R.id.horiGalleryParent);
			mPlayControlBacker = (TextView) mPopContentView.findViewById(R.id.back_btn);
			mPlayControlBacker.setOnClickListener(playControlBackerClickListener);
		}
		return false;
	}

	@Override
	public boolean onCreate(Object... objs) {
		// The popup is drawn only when PlayTools reports a user for the activity.
		if (!PlayTools.ifNullUser(mActivity)) {
			onDraw();
		}
		return false;
	}

	@Override
	public boolean onResume(Object... objs) {
		return false;
	}

	@Override
	public boolean onPause(Object... objs) {
		return false;
	}

	@Override
	public boolean onDestroy(Object... objs) {
		// The popup is dismissed when it was shown; the instance is always cleared, so the next
		// getInstance builds a fresh panel for the current activity.
		if (isHasShown() && null != mPopupWindow) {
			mPopupWindow.dismiss();
			setHasShown(false);
		}
		_instance = null;
		return false;
	}

	@Override
	public boolean onDraw(Object... objs) {
		// hasShown keeps a second onDraw from calling showAtLocation again; update then stretches
		// the popup to the full display width and height.
		if (!isHasShown() && null != mPopupWindow) {
			if (null != mPopupWindow) {
				DebugLog.log(TAG, "show popupWindow in onCreate");
				mPopupWindow.showAtLocation(mParent, Gravity.CENTER_VERTICAL, 0, 0);
				mPopupWindow.update(0, 0, display.getWidth(), display.getHeight());
			}
			setHasShown(true);
		}

		// The gallery, adapter and click listener below are set on every call, not only the first,
		// so each onDraw reloads the record list.
		mHoriGallery = (AnimatedHoriGallery) mPopContentView.findViewById(R.id.phoneIndexHoriGallery);
		if (null != mHoriGallery) {
			mHoriGallery.setmParent(mActivity.getPlayRootLayout());
			mHoriGallery.setmActivity(mActivity);
			// 分割宽度
			mHoriGallery.setSpacing(10);

			// Records are read for the logged-in uid, or for an empty uid when nobody is logged
			// in.
			List<RC> list = LogicVar.mRCOp.getLocalRc(UserInfo.isLogin(null) ? QYVedioLib.mUserInfo.mLoginResponse.uid
					: "");

			mPlayListAlbumAdapter = new TvRecordListAlbumAdapter(mActivity, list);
			mHoriGallery.setAdapter(mPlayListAlbumAdapter);

			mHoriGallery.setOnItemClickListener(new HoriAdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(HoriAdapterView<?> parent, View view, int position, long id) {
					DebugLog.log(TAG, "mPhoneAlbumAvator clicked!");
					// Each item view carries its RC as its tag; nothing happens for an untagged
					// view, or when the activity lacks its extra object or user.
					RC record = (RC) view.getTag();
					if (null != record && !PlayTools.ifNullExtraObject(mActivity) && !PlayTools.ifNullUser(mActivity)) {

						// The activity's record panel is closed first, which also clears the
						// shared instance.
						mActivity.mTvRecordPanel.onDestroy();

						if (mActivity.getStat() != null) {
							mActivity.getStat().setIsVideo3(1);
							mActivity.getStat().setPlayDuration(mActivity.getPlayUser().currentPlayPosition);
						}

						if (mActivity.getPlayUser() != null) {
							// before onDestroy
							mActivity.uploadLocalCacheVV();

							if (mActivity.getBufferStatistics() != null) {
								mActivity.getBufferStatistics().setPlayDuration(
										mActivity.getPlayUser().currentPlayPosition);
								// The buffer statistics go out as a POST ping-back task, which is
								// set on the activity before uploadKDB runs.
								mActivity.setPingBackTask(new PingBackTask(mActivity, URLConstants.getKDB_LOG_URI(),
										PingBackTask.REQ_POST, mActivity.getBufferStatistics().toString()));

								mActivity.uploadKDB();
							}

							// The current player is paused, its progress drawn at 0, hidden and
							// destroyed before the new album is loaded.
							mActivity.getPlayUser().panelOnPause();
							mActivity.getPlayUser().onProgressDrawing(0);
							mActivity.getPlayUser().onClickPause(true);
							mActivity.getPlayUser().setCanShowing(false);
							mActivity.getPlayUser().onDestroy(true);
						}
						// The play address and episode are cleared and a fresh album holding only
						// id and channel is set, so init starts from the chosen record; an albumId
						// that does not parse as an int becomes -1.
						mActivity.setPlayAddr(null);
						mActivity.setT(null);
						_A aObj = new _A();
						aObj._id = StringUtils.toInt(record.albumId, -1);
						aObj._cid = record.channelId;
						mActivity.setA(aObj);
						if (mActivity.getE() != null)
							mActivity.getE().mForStatistics = getForStatistics(5);

						// The category is looked up from the record's channel id.
						mActivity.popCategory = PlayChannelListAdapter.getCategoryById(aObj._cid);
						mActivity.playFromType = 2;

						// init is told whether the activity has its D object.
						mActivity.init(!PlayTools.ifNullDObject(mActivity));
					}
				}
			});
		}
		return false;
	}

	/**
	 * Builds a four-slot array with statisticsNum as an Integer in slot 0 and null elsewhere; for
	 * example, 5 gives [5, null, null, null].
	 */
	protected Object[] getForStatistics(int statisticsNum) {
		Object[] tmpForStatistics = new Object[4];
		tmpForStatistics[0] = Integer.valueOf(statisticsNum);
		return tmpForStatistics;
	}

	/**
	 * The back button sends KEYCODE_BACK with a null event to the activity's onKeyDown, so the
	 * activity's own back handling decides how the panel closes.
	 */
	private View.OnClickListener playControlBackerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	};

	@Override
	public boolean isHasShown() {
		return hasShown;
	}

	public void setHasShown(boolean hasShown) {
		this.hasShown = hasShown;
	}
}
