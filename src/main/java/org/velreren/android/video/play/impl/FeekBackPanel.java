/*
 * Runs a feedback form shown over the playback screen, with the constructor, findView and
 * setOnClickListener working as one setup chain. The constructor finds the form inside the
 * activity layout, binds its views and registers this object as click listener for the form
 * buttons and for seven problem-type rows in a dialog inflated from a separate layout. Picking a
 * row records a type code 1–7 and the row's label. Submitting requires a network, a chosen label
 * and non-empty content, then passes the fields to a shared feedback task. onDestroy either closes
 * a nested detail panel first, or resets the form, resumes paused playback, hides the form and
 * detaches it from the play user.
 */
package org.velreren.android.video.play.impl;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisafen.xvideo.R;

import hessian.ViewObject;

import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.UIUtils;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.coreplayer.AbstractControlDetailPanel;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.video.adapter.AbstractBaseAdapter;
import org.velreren.android.video.adapter.phone.SearchResultAdapter;
import org.velreren.android.video.factory.IfaceDataTaskFactory;
import org.velreren.android.video.view.Hori.AnimatedHoriGallery;
import org.velreren.android.video.view.HorizontalListView;

public class FeekBackPanel extends AbstractControlDetailPanel implements View.OnClickListener {

	/**
	 * Uses the runtime class name, so a subclass passes its own tag to the feedback task.
	 */
	protected final String TAG = getClass().getSimpleName();

	protected boolean hasShown = false;
	protected Display display;

	protected AnimatedHoriGallery mHoriGallery;
	protected RelativeLayout mPlayListLayout;

	protected TextView mPlayControlBacker;
	protected View mParent;

	protected View mPopContentView;

	protected ImageView mSearchImageView;
	protected HorizontalListView mPhoneSearchResultFilterListView;
	protected ListView mPhoneSearchResultListView;
	protected View mPreView;
	protected ViewObject mViewObject;
	protected View mPhoneSearchFilterLayout;

	protected View mPhoneSearchNoResult;
	protected TextWatcher mTextWatcher;
	public String mKeyword;
	public int mPageNo = 1;
	protected boolean ifResetSelected;
	private static final int MAX_SEARCH_TEXT_LENGTH = 20;
	/**
	 * A final instance field, so the constructor must assign it, which it does with 1.
	 */
	protected final int MSG_FRESH_SUGGEST_ADAPTER;

	protected AbstractBaseAdapter mSearchSuggestAdapter;
	protected AbstractBaseAdapter mSearchResultAdapter;
	protected SearchResultAdapter mPlayListAlbumAdapter;

	protected boolean ifRefreshList;
	protected boolean ifRefreshFilterList = true;
	protected String categoryId;
	protected Category mCategory;

	protected TextView mFeedbackChoice;

	protected TextView mFeedbackContentEdit;

	protected TextView mFeedbackEmailEdit;

	protected TextView mFeedbackSubmit;

	protected AbstractPlayActivity mActivity;

	protected WindowManager windowManager;

	protected ImageView mPhoneTopQiyiImg;

	private Dialog dialog;

	protected int mDefaultHeight;

	/** 反馈类型，1播放无法观看，2播放画质差，3下载无法使用 4vip无法使用 5闪退 6录制异常 7其它需求 */
	protected int mFeedbackType = 1;
	protected boolean ifAddWatcher = true;

	private View mView;
	protected TextView question1;
	protected TextView question2;
	protected TextView question3;
	protected TextView question4;
	protected TextView question5;
	protected TextView question6;
	protected TextView question7;
	protected TextView questionCurrent;
	private Drawable currentImage;

	/**
	 * Label of the chosen problem type, read from its string resource; it stays null until a row
	 * is picked, and sendFeedback refuses to submit while it is null.
	 */
	private String channelType = null;

	/**
	 * 一个构造函数
	 * 
	 * @param activity 所属的Activity
	 */
	public FeekBackPanel(AbstractPlayActivity activity) {
		super();
		MSG_FRESH_SUGGEST_ADAPTER = 1;
		/* 当前活动实例 */
		mActivity = activity;
		if (null != activity) {
			mParent = activity.getPlayRootLayout();
		}
		/* 当前活动播放界面加载到对应的视图 */
		mPopContentView = mActivity.findViewById(R.id.playFeekBackRootLayout);

		// If the activity layout lacks the form root, no views are bound and no listeners are set,
		// so the panel stays inert.
		if (null != mPopContentView) {
			/* 获取到对应的 显示的一个实例 */
			windowManager = mActivity.getWindowManager();
			display = windowManager.getDefaultDisplay();
			findView();
			setOnClickListener();
			mPopContentView.setVisibility(View.VISIBLE);
			/* 开始绘制,显示 */
			onDraw((Object[]) null);
		}
	}

	/**
	 * 更新面板
	 */
	@Override
	public void updatePanel() {
		if (null != mActivity) {
			onDraw();
		}
	}

	/**
	 * 设置需要处理事件的view
	 */
	public boolean findView() {

		// The question layout is inflated once here, and the dialog built later reuses this same
		// mView, so the seven row references stay valid each time the dialog is shown.
		mFeedbackChoice = (TextView) mPopContentView
				.findViewById(R.id.phoneMyFeedbackChoiceLayout);

		mFeedbackContentEdit = (TextView) mPopContentView
				.findViewById(R.id.phoneMyFeedbackContentEdit);

		mFeedbackEmailEdit = (TextView) mPopContentView
				.findViewById(R.id.phoneMyFeedbackEmailEdit);

		mFeedbackSubmit = (TextView) mPopContentView
				.findViewById(R.id.phoneMyFeedbackSubmit);

		// 反馈类型的弹出框
		mView = (LinearLayout) UIUtils.inflateView(mActivity,
				R.layout.feekback_question, null);

		question1 = (TextView) mView
				.findViewById(R.id.feedback_str_can_not_play);
		question2 = (TextView) mView
				.findViewById(R.id.feedback_str_smooth_not_play);
		question3 = (TextView) mView.findViewById(R.id.feedback_str_offline_play);
		question4 = (TextView) mView.findViewById(R.id.feedback_str_vip);
		question5 = (TextView) mView.findViewById(R.id.feedback_str_fc);
		question6 = (TextView) mView
				.findViewById(R.id.feedback_str_execption_play);
		question7 = (TextView) mView
				.findViewById(R.id.feedback_str_execption_other);

		mPlayControlBacker = (TextView) mPopContentView
				.findViewById(R.id.back_btn);
		return false;
	}

	@Override
	public boolean onResume(Object... params) {
		return false;
	}

	@Override
	public boolean onPause(Object... params) {
		return false;
	}

	@Override
	public boolean onDestroy(Object... params) {
		// When a nested detail panel was showing, only that panel is closed and true is returned,
		// leaving the form intact, so one back press closes just the innermost layer.
		if (closeControlDetailPop()) {
			return true;
		} else {
			mFeedbackChoice.setText(R.string.feedback_choose);
			mFeedbackContentEdit.setText(null);
			mFeedbackEmailEdit.setText(null);
			// Playback is resumed only if it was paused; the state returned by onClickPause picks
			// the pause button background, the played background when it reports true.
			if (mActivity.getPlayUser().isPause()) {
				boolean isPause = mActivity.getPlayUser().onClickPause(false);
				TextView playControlPause = (TextView) mActivity
						.findViewById(R.id.playControlPause);
				if(playControlPause != null)
					playControlPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_played_bg
								: R.drawable.play_ctrl_pause_bg);
			}
			mPopContentView.setVisibility(View.GONE);
			// Detaches the panel so the play user no longer routes events to it.
			mActivity.getPlayUser().setFeekBackPanel(null);
			return false;
		}

	}

	@Override
	public boolean onDraw(Object... params) {
		return false;
	}

	@Override
	public boolean isHasShown() {
		return hasShown;
	}

	/**
	 * @param hasShown the hasShown to set
	 */
	public void setHasShown(boolean hasShown) {
		this.hasShown = hasShown;
	}

	/**
	 * 为需要增加监听的View设置，构造时调用一次
	 */
	public boolean setOnClickListener() {
		if (null != mFeedbackChoice) {
			mFeedbackChoice.setOnClickListener(this);
		}
		if (null != mFeedbackSubmit) {
			mFeedbackSubmit.setOnClickListener(this);
		}
		if (mPlayControlBacker != null) {
			mPlayControlBacker.setOnClickListener(this);
		}
		// The question rows come from the layout inflated in findView, so unlike the form views
		// they are used without null checks.
		question1.setOnClickListener(this);
		question2.setOnClickListener(this);
		question3.setOnClickListener(this);
		question4.setOnClickListener(this);
		question5.setOnClickListener(this);
		question6.setOnClickListener(this);
		question7.setOnClickListener(this);

		return false;
	}

	@Override
	public void onClick(View v) {
		// The seven rows map to type codes 1–7 in the same order as the documented feedback types;
		// tapping the VIP row, for example, stores 4 and the VIP label.
		switch (v.getId()) {
			case R.id.feedback_str_can_not_play:
				setFeedQuestionType(R.string.feedback_cannot_play, v, 1);
				break;
			case R.id.feedback_str_smooth_not_play:
				setFeedQuestionType(R.string.feedback_play_question, v, 2);
				break;
			case R.id.feedback_str_offline_play:
				setFeedQuestionType(R.string.feedback_download_question, v, 3);
				break;
			case R.id.feedback_str_vip:
				setFeedQuestionType(R.string.feedback_vip_question, v, 4);
				break;
			case R.id.feedback_str_fc:
				setFeedQuestionType(R.string.feedback_close, v, 5);
				break;
			case R.id.feedback_str_execption_play:
				setFeedQuestionType(R.string.feedback_record_exception, v, 6);
				break;
			case R.id.feedback_str_execption_other:
				setFeedQuestionType(R.string.feedback_other_need, v, 7);
				break;
			case R.id.back_btn:
				// The back button reuses the activity's own back-key handling rather than closing
				// the panel directly.
				mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			case R.id.phoneMyFeedbackChoiceLayout:
				showFeedbackChoice();
				break;
			case R.id.phoneMyFeedbackSubmit:
				// Submitting is not attempted without an available network.
				if (NetWorkTypeUtils.getAvailableNetWorkInfo(mActivity) != null) {
					sendFeedback();
				} else {
					Toast.makeText(mActivity, R.string.dialog_network_off_submit, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Reverts the previously chosen row to grey with the empty check icon, then records the tapped
	 * row as current without highlighting it. The green highlight is applied only when
	 * showFeedbackChoice next opens the dialog. It also closes the dialog.
	 */
	private void setFeedQuestionType(int resId, View v, int type) {
		if (questionCurrent != null) {
			questionCurrent.setTextColor(mActivity.getResources().getColor(R.color.qiyi_grey));
			currentImage = mActivity.getResources().getDrawable(R.drawable.checknull);
			// setCompoundDrawables draws the drawable with whatever bounds it already has, so the
			// bounds are set to its minimum size first; otherwise the icon would not show.
			currentImage.setBounds(0, 0, currentImage.getMinimumWidth(), currentImage.getMinimumHeight());
			questionCurrent.setCompoundDrawables(currentImage, null, null, null);
		}
		questionCurrent = (TextView) v;
		mFeedbackType = type;
		mFeedbackChoice.setText(resId);
		channelType = mActivity.getResources().getString(resId);
		dialog.dismiss();
	}

	/**
	 * Marks the current selection green with a check before showing the dialog. The dialog is
	 * created once on first use and reused afterwards, always with the same inflated view.
	 */
	private void showFeedbackChoice() {
		if (questionCurrent != null) {
			questionCurrent.setTextColor(mActivity.getResources().getColor(R.color.qiyi_green));
			currentImage = mActivity.getResources().getDrawable(R.drawable.check);
			currentImage.setBounds(0, 0, currentImage.getMinimumWidth(), currentImage.getMinimumHeight());
			questionCurrent.setCompoundDrawables(currentImage, null, null, null);
		}
		if (dialog == null) {
			dialog = new Dialog(mActivity, R.style.dialog);
			dialog.setContentView(mView);
		}
		dialog.show();
	}

	private void sendFeedback() {

		// Checks run in order: type first, then content. The email is optional and may be empty.
		if (null == channelType) {
			UIUtils.toast(mActivity, R.string.toast_type_invaild);
			return;
		}
		if (null == mFeedbackContentEdit || StringUtils.isEmpty(mFeedbackContentEdit.getText().toString())) {
			UIUtils.toast(mActivity, R.string.dialog_feedback_input);
			return;
		}
		String customEmail = "";
		String content = "";
		if (mFeedbackEmailEdit != null) {
			customEmail = mFeedbackEmailEdit.getText().toString();
		}
		if (mFeedbackContentEdit != null) {
			content = mFeedbackContentEdit.getText().toString();
			// The label is prefixed in parentheses: with label L and text T, the string "(L)T" is
			// what StringUtils.encoding receives.
			content = StringUtils.encoding("(" + channelType + ")" + content);
		}
		// Arguments are positional for the shared task. Empty strings fill the unused slots, the
		// type code travels as a string beside its label, and the form is not cleared after
		// sending; the only visible result is the success toast.
		IfaceDataTaskFactory.mIfaceFeedbackTask.todo(mActivity, TAG, new IDataTask.AbsOnAnyTimeCallBack() {
			@Override
			public void onPostExecuteCallBack(Object... params) {
				UIUtils.toast(mActivity, R.string.dialog_feedback_success);
			}
		}, customEmail, "", content, "", String.valueOf(mFeedbackType),
				channelType, Utility.getUserAgentInfo());
	}

	@Override
	public boolean closeControlDetailPop() {
		boolean isSubWindowShown = false;
		if (null != mPlayListAlbumAdapter
				&& null != mPlayListAlbumAdapter.mControlDetailPopPanel
				&& mPlayListAlbumAdapter.mControlDetailPopPanel.isHasShown()) {
			mPlayListAlbumAdapter.mControlDetailPopPanel.onDestroy();
			isSubWindowShown = true;
		}
		return isSubWindowShown;
	}
}
