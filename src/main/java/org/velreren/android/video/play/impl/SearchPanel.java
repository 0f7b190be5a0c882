/*
 * Runs a search panel inside the video player: the constructor finds the search root view, wires
 * its widgets and listeners, shows an empty result gallery and sends a synthetic tap. Typing fires
 * a suggestion request whose result goes through mSuggestHandler to onDrawSuggestList. Submitting
 * by button, IME action or suggestion pick runs the search task, and a non-empty result rebuilds
 * the activity's popAlbumIdList and redraws the gallery through onDraw(result). Picking a gallery
 * item stops current playback, records statistics, hands the chosen album to the activity,
 * re-inits it and then closes the panel through onDestroy. The field mTextWatcher is shared by
 * setOnClickListener, setKeyWords and onDestroy, with ifAddWatcher guarding against a second
 * attach.
 */
package org.velreren.android.video.play.impl;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisafen.xvideo.R;

import hessian.ViewObject;
import hessian._A;

import java.util.ArrayList;

import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.model.SearchResult;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.UIUtils;
import org.velreren.android.coreplayer.AbstractControlDetailPanel;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.kdb.PingBackTask;
import org.velreren.android.video.adapter.AbstractBaseAdapter;
import org.velreren.android.video.adapter.phone.PlayChannelListAdapter;
import org.velreren.android.video.adapter.phone.SearchResultAdapter;
import org.velreren.android.video.adapter.phone.SearchSuggestApdater;
import org.velreren.android.video.factory.IfaceDataTaskFactory;
import org.velreren.android.video.play.PlayTools;
import org.velreren.android.video.util.UIs;
import org.velreren.android.video.view.Hori.AnimatedHoriGallery;
import org.velreren.android.video.view.Hori.HoriAdapterView;
import org.velreren.android.video.view.HorizontalListView;

/**
 * Serves as the click listener for the submit and clear buttons only; the back button has its own
 * listener in playControlBackerClickListener.
 */
public class SearchPanel extends AbstractControlDetailPanel implements
		View.OnClickListener {
	protected final String TAG = getClass().getSimpleName();
	/**
	 * Reported by isHasShown; in the shown code only setHasShown changes it.
	 */
	protected boolean hasShown = false;

	protected ViewObject mViewObject;
	protected ImageView mSearchImageView;

	protected Category mCategory;
	protected String categoryId;

	protected AnimatedHoriGallery mHoriGallery;
	protected SearchResultAdapter mPlayListAlbumAdapter;

	protected boolean ifRefreshList;
	protected boolean ifResetSelected;
	protected View mPreView;

	protected RelativeLayout mPlayListLayout;

	protected View mPopContentView;

	protected View mParent;

	protected TextView mPhoneSearchSubmit;

	protected ListView mPhoneSearchSuggest;

	protected ListView mPhoneSearchResultListView;

	protected View mPhoneSearchFilterLayout;

	protected HorizontalListView mPhoneSearchResultFilterListView;

	protected View mPhoneSearchNoResult;

	protected EditText mPhoneSearchKeyword;

	/**
	 * getSearchResult rejects longer keywords with a toast: a 21-character keyword is refused, a
	 * 20-character one is searched.
	 */
	private static final int MAX_SEARCH_TEXT_LENGTH = 20;

	public String mKeyword;

	protected AbstractBaseAdapter mSearchResultAdapter;

	protected AbstractBaseAdapter mSearchSuggestAdapter;

	/**
	 * 顶部Logo
	 */
	protected ImageView mPhoneTopQiyiImg;

	protected View mPhoneSearchInputLayout;

	protected View mPhoneSearchFlush;

	protected TextView mPlayControlBacker;

	/**
	 * 刷新Suggest列表的消息
	 */
	protected final int MSG_FRESH_SUGGEST_ADAPTER = 1;

	/**
	 * 当前页码
	 */
	public int mPageNo = 1;

	/**
	 * Set to false each time a search result is drawn; nothing in this class sets it back to true.
	 */
	protected boolean ifRefreshFilterList = true;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the panel; suggestion results are posted here so the list is drawn on that thread.
	 */
	protected Handler mSuggestHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * 填充Suggest列表
			 */
			case MSG_FRESH_SUGGEST_ADAPTER:
				onDrawSuggestList((String) msg.obj);
				break;

			default:
				break;
			}
		}
	};
	protected Display display;
	protected WindowManager windowManager;
	protected AbstractPlayActivity mActivity;

	/**
	 * Setup happens only when the activity has a playSearchRootLayout view; findView must run
	 * first because the listener setup below uses the views it finds.
	 */
	public SearchPanel(final AbstractPlayActivity activity) {
		super();
		mActivity = activity;
		if (activity != null) {
			mParent = activity.getPlayRootLayout();
		}
		mPopContentView = mActivity.findViewById(R.id.playSearchRootLayout);
		if (mPopContentView != null) {
			windowManager = mActivity.getWindowManager();
			display = windowManager.getDefaultDisplay();
			findView();
			setOnClickListener();
			setSearchEditorActionListener();
			if (mSearchImageView != null)
				mSearchImageView.setOnClickListener(this);
			mPopContentView.setVisibility(View.VISIBLE);
			// A null argument takes onDraw's empty branch, so the gallery starts with an adapter
			// holding no SearchResult.
			onDraw((Object[]) null);
			showKeyBoard();
		}
	}

	@Override
	public void updatePanel() {
		if (mActivity != null) {
			// Called with no arguments, so onDraw receives a zero-length array rather than null.
			onDraw();
		}
	}

	/**
	 * Always returns false; the clear button is looked up on the whole activity, while the other
	 * views are looked up under the panel root.
	 */
	public boolean findView() {
		if (null != mPopContentView) {
			mPlayListLayout = (RelativeLayout) mPopContentView
					.findViewById(R.id.horiGalleryParent);
		}

		mPhoneSearchInputLayout = mPopContentView
				.findViewById(R.id.phoneSearchInputLayout);

		mPhoneSearchKeyword = (EditText) mPopContentView
				.findViewById(R.id.phoneSearchKeyword);

		// Focus is given to the keyword field so the keyboard and the editor action listener act
		// on it.
		mPhoneSearchKeyword.requestFocus();
		mPhoneSearchSubmit = (TextView) mPopContentView
				.findViewById(R.id.phoneSearchSubmit);

		mPhoneSearchSuggest = (ListView) mPopContentView
				.findViewById(R.id.phoneSearchSuggest);

		mPhoneSearchFlush = mActivity
				.findViewById(R.id.phoneSearchFlush);

		mPhoneSearchNoResult = mPopContentView
				.findViewById(R.id.phoneSearchNoResult);

		mPhoneSearchResultListView = (ListView) mPopContentView
				.findViewById(R.id.phoneSearchResultListView);

		mPlayControlBacker = (TextView) mPopContentView
				.findViewById(R.id.back_btn1);

		return false;
	}

	@Override
	public boolean onResume(Object... obj) {
		return false;
	}

	@Override
	public boolean onPause(Object... obj) {
		return false;
	}

	@Override
	public boolean onDestroy(Object... obj) {
		// If the adapter's nested popup was open, closing it uses up this call: the method returns
		// true and the panel stays visible.
		boolean ifClosed = closeControlDetailPop();
		if (ifClosed)
			return true;
		else {
			// If playback is paused, onClickPause(false) is called, and its return value picks the
			// pause button's background.
			if (mActivity.getPlayUser().isPause()) {
				boolean isPause = mActivity.getPlayUser()
						.onClickPause(false);
				TextView playControlPause = (TextView) mActivity
						.findViewById(R.id.playControlPause);
				if (playControlPause != null)
					playControlPause
							.setBackgroundResource((isPause == true) ? R.drawable.play_ctrl_played_bg
									: R.drawable.play_ctrl_pause_bg);
			}

			mPopContentView.setVisibility(View.GONE);
			// The watcher is still attached here, so clearing the text runs afterTextChanged with
			// empty text, which only hides the suggestions and sends no request.
			clearKeyWords();
			// Unregisters this panel from the play user before the watcher is removed.
			mActivity.getPlayUser().setSearchPanel(null);

			if (mPhoneSearchKeyword != null)
				mPhoneSearchKeyword.removeTextChangedListener(mTextWatcher);

			return false;
		}
	}

	@Override
	public boolean onDraw(final Object... obj) {
		// The keyboard is hidden on every redraw, including after a search result arrives.
		hideEditSoftkeyboard(mActivity);
		// A non-empty argument array means obj[0] is a SearchResult to show; a cast error follows
		// for any other type.
		if (obj != null && !StringUtils.isEmptyArray(obj)) {
			mHoriGallery = (AnimatedHoriGallery) mPopContentView
					.findViewById(R.id.phoneIndexHoriGallery);
			mHoriGallery.trackMotionScroll(Integer.MAX_VALUE);
			if (mHoriGallery != null) {
				mHoriGallery.setmParent(mActivity.getPlayRootLayout());
				mHoriGallery.setmActivity(mActivity);
				mHoriGallery.setSpacing(10);
				SearchResult searchResult = (SearchResult) obj[0];
				mPlayListAlbumAdapter = new SearchResultAdapter(mActivity,
						searchResult);
				mPlayListAlbumAdapter.setInterface(mHoriGallery);
				mHoriGallery.setAdapter(mPlayListAlbumAdapter);

				// The listener is attached only in this branch, so the empty gallery built at
				// construction has no item click handling.
				mHoriGallery
						.setOnItemClickListener(new HoriAdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									HoriAdapterView<?> parent, View view,
									int position, long id) {
								// Each item view's tag holds its _A object; the click is ignored
								// when the tag is null or the PlayTools checks report missing
								// data.
								_A aObj = (_A) view.getTag();
								if (aObj != null
										&& !PlayTools.ifNullExtraObject(mActivity)
										&& !PlayTools.ifNullUser(mActivity)) {

									// 分类-播放统计
									if (mActivity.getStat() != null) {
										// The statistics take the current play position as the
										// play duration before playback is torn down below.
										mActivity.getStat().setIsVideo3(1);
										mActivity.getStat()
												.setPlayDuration(
														mActivity
																.getPlayUser().currentPlayPosition);
									}
									mActivity.uploadLocalCacheVV();
									// KDBIP-播放统计
									if (mActivity.getBufferStatistics() != null) {
										mActivity
												.getBufferStatistics()
												.setPlayDuration(
														mActivity
																.getPlayUser().currentPlayPosition);

										// Posts the buffer statistics as a string to the KDB log
										// URI before uploadKDB sends it.
										mActivity
												.setPingBackTask(new PingBackTask(
														mActivity,
														URLConstants
																.getKDB_LOG_URI(),
														PingBackTask.REQ_POST,
														mActivity
																.getBufferStatistics()
																.toString()));
										mActivity.uploadKDB();
									}

									// Order matters: the old playback is paused, its progress
									// reset to 0, paused again, hidden and destroyed before the
									// new album is set.
									mActivity.getPlayUser().panelOnPause();

									mActivity.getPlayUser().onProgressDrawing(0);

									mActivity.getPlayUser().onClickPause(true);
									mActivity.getPlayUser().setCanShowing(false);
									mActivity.getPlayUser().onDestroy(true);

									// Clears the old play address and T object so init starts from
									// the picked album alone.
									mActivity.setPlayAddr(null);
									mActivity.setT(null);
									mActivity.setA(aObj);

									if (mActivity.getE() != null) {
										// Tags the statistics with source type 4; see
										// getForStatistics.
										mActivity.getE().mForStatistics = getForStatistics(4);
									}

									mActivity.updateAlbumIdList();

									// The popup category is resolved from the album's _cid before
									// updatePlayingCategory reads it.
									mActivity.popCategory = PlayChannelListAdapter
											.getCategoryById(aObj._cid);

									mActivity.updatePlayingCategory();

									mActivity.playFromType = 1;

									// Re-initialises playback, passing whether the D object is
									// present.
									mActivity
											.init(!PlayTools.ifNullDObject(mActivity));
									// Closes the panel once the new album is loaded; onDestroy
									// first checks for an open nested popup.
									onDestroy();
								}
							}
						});

				// 如果是推荐内容
				if (searchResult.isCommendatory) {
					LayoutInflater inflater = LayoutInflater.from(mActivity);
					View layout = inflater.inflate(R.layout.my_toast,
							(ViewGroup) mActivity
									.findViewById(R.id.toast_layout_root));
					TextView title = (TextView) layout
							.findViewById(R.id.text);
					title.setText(R.string.phone_search_none);
					Toast toast = new Toast(mActivity);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.setGravity(Gravity.CENTER, 0, 100);
					toast.setMargin(0f, 0.1f);
					toast.show();
				}
			}
		} else {
			// Empty case: an adapter with a null SearchResult clears the gallery; no spacing or
			// click listener is set.
			mHoriGallery = (AnimatedHoriGallery) mPopContentView
					.findViewById(R.id.phoneIndexHoriGallery);
			if (mHoriGallery != null) {
				mHoriGallery.setmParent(mActivity.getPlayRootLayout());
				mHoriGallery.setmActivity(mActivity);
				mPlayListAlbumAdapter = new SearchResultAdapter(mActivity,
						(SearchResult) null);
				mPlayListAlbumAdapter.setInterface(mHoriGallery);
				mHoriGallery.setAdapter(mPlayListAlbumAdapter);

			}
		}

		return false;
	}

	@Override
	public boolean isHasShown() {
		return hasShown;
	}

	public void setHasShown(boolean hasShown) {
		this.hasShown = hasShown;
	}

	/**
	 * forStatistics参数
	 * 
	 * @param type
	 * @return
	 */
	protected Object[] getForStatistics(int type) {
		// Only slot 0 is filled, so getForStatistics(4) yields {4, null, null, null}.
		Object[] forStatistics = new Object[4];
		forStatistics[0] = type;
		return forStatistics;
	}

	/**
	 * The text watcher is created and attached only while ifAddWatcher is true, so repeat calls
	 * add no second watcher; always returns false.
	 */
	public boolean setOnClickListener() {
		if (mPhoneSearchSubmit != null)
			mPhoneSearchSubmit.setOnClickListener(this);
		if (mPhoneSearchFlush != null)
			mPhoneSearchFlush.setOnClickListener(this);
		if (mPlayControlBacker != null)
			mPlayControlBacker.setOnClickListener(playControlBackerClickListener);
		if (ifAddWatcher) {
			mTextWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Pins the maximum width to the current width so the field does not grow as
					// text is added.
					mPhoneSearchKeyword.setMaxWidth(mPhoneSearchKeyword
							.getWidth());
					// Empty text hides the suggestions and sends no request.
					if (StringUtils.isEmpty(s.toString())) {
						showSearchSuggest(false);
					} else
						IfaceDataTaskFactory.mIfaceSearchSuggestTask.todo(
								mActivity,
								TAG,
								new IDataTask.AbsOnAnyTimeCallBack() {
									@Override
									public void onPostExecuteCallBack(
											Object... obj) {
										if (!StringUtils.isEmptyArray(obj)) {
											Object paras = IfaceDataTaskFactory.mIfaceSearchSuggestTask
													.paras(mActivity, obj[0]);
											if (paras != null) {
												// The field is reread when the reply arrives; if it
												// was cleared meanwhile, the stale suggestions are
												// dropped.
												String keyWord = mPhoneSearchKeyword
														.getEditableText()
														.toString();
												if (!StringUtils
														.isEmpty(keyWord)) {
													Message msg = new Message();
													msg.what = MSG_FRESH_SUGGEST_ADAPTER;
													msg.obj = paras;
													mSuggestHandler
															.sendMessage(msg);
												}
											}
										}
									}
								}, s.toString(), 10);
				}
			};
			if (mPhoneSearchKeyword != null)
				mPhoneSearchKeyword.addTextChangedListener(mTextWatcher);
			ifAddWatcher = false;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.phoneSearchSubmit: {
			hideEditSoftkeyboard(mActivity);
			getSearchResult();
			break;
		}
		case R.id.phoneSearchFlush: {
			// setKeyWords detaches the watcher while clearing, so clearing sends no suggestion
			// request; the list is then hidden directly.
			setKeyWords("");
			showSearchSuggest(false);
			break;
		}
		default:
			break;
		}
	}

	private void setSearchEditorActionListener() {
		mPhoneSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL is the action id for an Enter key press; returning false lets default
				// handling go on.
				if (actionId == EditorInfo.IME_NULL) {
					getSearchResult();
				}
				return false;
			}
		});

	}

	/**
	 * Does nothing when the field is null or empty; otherwise it either toasts the length limit or
	 * sends the keyword with arguments 0 and 1.
	 */
	private void getSearchResult() {
		if (mPhoneSearchKeyword != null
				&& !StringUtils.isEmpty(mPhoneSearchKeyword.getText()
						.toString())) {
			if (mPhoneSearchKeyword.getText().toString().length() > MAX_SEARCH_TEXT_LENGTH) {
				UIUtils.toast(mActivity, mActivity.getString(
						R.string.phone_sarch_text_out_range,
						MAX_SEARCH_TEXT_LENGTH));
			} else {
				IfaceDataTaskFactory.mIfaceSearchTaskSolo
						.todo(mActivity,
								TAG,
								new IDataTask.AbsOnAnyTimeCallBack() {
									@Override
									public void onPostExecuteCallBack(
											Object... obj) {
										if (!StringUtils.isEmptyArray(obj)) {
											SearchResult searchResult = (SearchResult) IfaceDataTaskFactory.mIfaceSearchTaskSolo
													.paras(mActivity, obj[0]);
											if (!StringUtils.isEmptyArray(obj)) {
												SearchResult result = (SearchResult) IfaceDataTaskFactory.mIfaceSearchTaskSolo
														.paras(mActivity,
																obj[0]);
												// A null or empty result returns before any
												// showSearchSuggest call, so the suggestion list
												// stays as it was.
												if (result == null
														|| StringUtils
																.isEmptyList(result.aObjList))
													return;
												// Resets paging to 1 and rebuilds the activity's
												// album id list from each item's _id as a string, in
												// result order.
												mPageNo = 1;
												ifRefreshFilterList = false;
												mActivity.popAlbumIdList = new ArrayList<String>();
												for (_A aObj : result.aObjList) {
													mActivity.popAlbumIdList
															.add(aObj._id + "");
												}
												onDraw(result);
												showSearchSuggest(false);
											}
											showSearchSuggest(false);
										}
									}
								},
								mPhoneSearchKeyword.getText(), 0, 1);
			}
		}
	}

	/**
	 * 切换顶部Logo图片的显示，ifVisible 为 true 时隐藏
	 */
	public void setQiyiLogImgVisible(boolean ifVisible) {
		if (mPhoneTopQiyiImg != null)
			mPhoneTopQiyiImg.setVisibility(ifVisible == true ? View.GONE
					: View.VISIBLE);
	}

	/**
	 * 填充联想列表
	 * 
	 * @param suggestStr
	 * @return
	 */
	protected boolean onDrawSuggestList(final String suggestStr) {
		// The adapter is created on the first non-empty call and then refilled with setData; the
		// item click listener is attached only at creation, yet setAdapter runs every time.
		if (!StringUtils.isEmpty(suggestStr) && mPhoneSearchSuggest != null) {
			if (mSearchSuggestAdapter != null) {
				mSearchSuggestAdapter.setData(suggestStr);
				mSearchSuggestAdapter.notifyDataSetChanged();
				showSearchSuggest(true);
			} else {
				mSearchSuggestAdapter = new SearchSuggestApdater(mActivity,
						suggestStr);
				showSearchSuggest(true);
				mPhoneSearchSuggest
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Each suggestion row's tag holds its suggestion text.
								if (view.getTag() != null) {
									final String pickedStr = (String) (view
											.getTag());
									if (!StringUtils.isEmpty(pickedStr)) {
										hideEditSoftkeyboard(mActivity);
										// Runs the same search as getSearchResult, but for the
										// picked text.
										IfaceDataTaskFactory.mIfaceSearchTaskSolo
												.todo(mActivity,
														TAG,
														new IDataTask.AbsOnAnyTimeCallBack() {
															@Override
															public void onPostExecuteCallBack(
																	Object... obj) {
																if (!StringUtils
																		.isEmptyArray(obj)) {
																	SearchResult result = (SearchResult) IfaceDataTaskFactory.mIfaceSearchTaskSolo
																			.paras(mActivity,
																					obj[0]);
																	if (result == null
																			|| StringUtils
																					.isEmptyList(result.aObjList))
																		return;
																	mPageNo = 1;
																	ifRefreshFilterList = false;
																	mActivity.popAlbumIdList = new ArrayList<String>();
																	for (_A aObj : result.aObjList) {
																		mActivity.popAlbumIdList
																				.add(aObj._id
																						+ "");
																	}
																	onDraw(result);
																	// Fills the field only after the result is drawn;
																	// setKeyWords detaches the watcher so this does not
																	// fire another suggestion request.
																	setKeyWords(pickedStr);
																	showSearchSuggest(false);
																}
															}
														}, pickedStr, 0,
														1);
									}
								}
							}
						});
			}
			mPhoneSearchSuggest.setAdapter(mSearchSuggestAdapter);
		}
		return false;
	}

	/**
	 * 显示或隐藏搜索框
	 * 
	 * @param ifShown
	 */
	public void showSearchBar(boolean ifShown) {
		if (mPhoneSearchInputLayout != null)
			mPhoneSearchInputLayout.setVisibility(ifShown == true ? View.VISIBLE
					: View.GONE);
	}

	/**
	 * 仅仅显示或隐藏遮罩层
	 * 
	 * @param ifShown
	 */
	public void showSearchSuggest(boolean ifShown) {
		if (mPhoneSearchSuggest != null)
			mPhoneSearchSuggest
					.setVisibility(ifShown == true ? View.VISIBLE : View.GONE);
	}

	/**
	 * Unlike setKeyWords, the watcher stays attached, so afterTextChanged sees the empty text and
	 * hides the suggestions.
	 */
	public void clearKeyWords() {
		if (mPhoneSearchKeyword != null)
			mPhoneSearchKeyword.setText("");
	}

	public void setKeyWords(String keyWords) {
		if (mPhoneSearchKeyword != null && keyWords != null) {
			// The watcher is detached while the text is set and re-attached afterwards; the cursor
			// is moved to the end, e.g. position 4 for a four-character keyword.
			mPhoneSearchKeyword.removeTextChangedListener(mTextWatcher);
			mPhoneSearchKeyword.setText(keyWords);
			mPhoneSearchKeyword.setSelection(keyWords.length());
			mPhoneSearchKeyword.addTextChangedListener(mTextWatcher);
			// Keeps setOnClickListener from attaching the watcher a second time.
			ifAddWatcher = false;
		}
	}

	/**
	 * 显示键盘
	 * 
	 * @param activity
	 */
	public void showSoftKeyboard(Activity activity) {
		// Forces the keyboard onto the focused view if there is one, then calls toggleSoftInput,
		// which flips the keyboard's current state.
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null)
			imm.showSoftInput(activity.getCurrentFocus(),
					InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideEditSoftkeyboard(Activity activity) {
		// Does nothing if the activity or the keyword field is null; uses the field's window token
		// to close the keyboard.
		if (activity != null && mPhoneSearchKeyword != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
				inputMethodManager.hideSoftInputFromWindow(
						mPhoneSearchKeyword.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 关闭控制面板弹出的面板
	 */
	@Override
	public boolean closeControlDetailPop() {
		// Only the result adapter's popup is checked; returns true only when that popup was
		// showing and was destroyed.
		boolean ifClosed = false;
		if (mPlayListAlbumAdapter != null
				&& mPlayListAlbumAdapter.mControlDetailPopPanel != null
				&& mPlayListAlbumAdapter.mControlDetailPopPanel.isHasShown()) {
			mPlayListAlbumAdapter.mControlDetailPopPanel.onDestroy();
			ifClosed = true;
		}
		return ifClosed;
	}

	protected int mDefaultHeight;
	protected TextWatcher mTextWatcher;
	/**
	 * True until the first watcher is attached; setKeyWords also sets it to false.
	 */
	protected boolean ifAddWatcher = true;

	/**
	 * Taps the screen 100 px from the left at half the height of the top background bitmap. If
	 * that bitmap is 120 px high, the DOWN and UP events land at (100, 60).
	 */
	public void showKeyBoard() {
		// The bitmap is decoded on the calling thread; with integer division a height of 121 px
		// gives a tap y of 60.
		Bitmap topBg = UIs.resource2Bitmap(mActivity,
				R.drawable.play_main_top_bg);
		int topHeight = topBg.getHeight();
		DebugLog.log("SearchPanel", "mDefaultHeight = " + topHeight);
		// Instrumentation.sendPointerSync cannot be called from the main thread, so the DOWN and
		// UP events are sent from a new thread.
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendPointerSync(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, 100f, topHeight / 2,
							0));
					inst.sendPointerSync(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							100f, topHeight / 2, 0));
				} catch (Exception e) {
					DebugLog.log("SearchPanel", e.toString());
				}
			}
		}.start();
	}

	/**
	 * Handles the panel's back button by sending the activity a back key press.
	 */
	private android.view.View.OnClickListener playControlBackerClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			long time = System.currentTimeMillis();
			// Acts only when more than 2000 ms have passed since AbstractPlayActivity.currentTime:
			// with currentTime 10,000, a click at 11,500 is ignored and one at 12,100 goes
			// through.
			if (time - AbstractPlayActivity.currentTime > 2000) {
				hideEditSoftkeyboard(mActivity);
				// Passes a null KeyEvent, so the activity's onKeyDown gets only the key code.
				mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		}
	};
}
