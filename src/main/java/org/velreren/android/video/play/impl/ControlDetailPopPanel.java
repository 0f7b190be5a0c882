/*
 * Builds and runs a pop-up detail panel over the player for the single _A value passed to
 * onCreate. It finds the panel's widgets in the given content view and sets up a two-tab switcher
 * between an episode grid and a detail page. It loads the image, composes a description and up to
 * five detail rows, and binds an EpisodeAdapter to the grid. Which tab and rows appear depends on
 * aObj._cid and on whether aObj._id equals mPlayActivity.getA()._id. Clicking the image makes the
 * activity play aObj and restart through init. Both close controls call onDestroy, which notifies
 * mAdapterinterface and clears hasShown.
 */
package org.velreren.android.video.play.impl;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisafen.xvideo.R;

import hessian._A;

import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.coreplayer.AbstractControlDetailPanel;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.kdb.PingBackTask;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.adapter.phone.PlayListAlbumAdapter;
import org.velreren.android.video.play.PlayTools;
import org.velreren.android.video.play.adapter.EpisodeAdapter;
import org.velreren.android.video.thread.ImageDataAsyncTask;

/**
 * Holds the widgets, the shown _A and the owning activity. onCreate must run before any listener
 * fires, because findView fills the widget fields there.
 */
public class ControlDetailPopPanel extends AbstractControlDetailPanel{
	protected TextView mPopCloseBg;
	protected ImageView mPopClose;
	protected ImageView mPhoneAlbumAvator;
	protected ImageView mPhoneAlbumDefaultRect;
	protected TextView mPlayControlDetailDesc;
	protected TextView mPlayEpisodeSelector;
	protected TextView mPlayDetailSelector;
	protected ViewFlipper mPlayPopViewFlipper;
	protected GridView mPlayControlEpisodeGridView;

	private static final String TAG = "ControlDetailPopPanel";
	protected static final String N = "\n";
	/**
	 * Created in onCreate only when the grid exists and PlayTools.ifNullAObject reports false;
	 * otherwise it stays null.
	 */
	protected EpisodeAdapter mEpisodeAdapter;
	/**
	 * Set from the first onCreate argument. Every later step and each click listener reads it.
	 */
	protected _A aObj;
	/**
	 * Set to true in onCreate when v2_img is empty and _img is used instead. The image click then
	 * writes 4 rather than 3 into the first slot of the statistics array.
	 */
	protected boolean isFromSearch;
	/**
	 * Reported by isHasShown. It becomes true once onCreate binds the episode grid and false again
	 * in onDestroy.
	 */
	protected boolean hasShown = false;
	protected AbstractPlayActivity mPlayActivity;
	/**
	 * Receives clickClosePopEvent whenever the panel is closed through onDestroy.
	 */
	protected PlayListAlbumAdapter.Adapterinterface mAdapterinterface;
	/**
	 * Root view that findView and setAlbumListedText search. It is supplied by the caller, not
	 * inflated here.
	 */
	protected View mPopContentView;
	
	/**
	 * Only stores the collaborators; no view lookup happens until onCreate.
	 */
	public ControlDetailPopPanel(AbstractPlayActivity playActivity,
			PlayListAlbumAdapter.Adapterinterface adapterInterface,View contentView){
		mPlayActivity = playActivity;
		mAdapterinterface = adapterInterface;
		mPopContentView = contentView;
	}
	
	/**
	 * Looks up each widget under mPopContentView by id. Later code checks the image, description
	 * and grid fields for null, but it uses the selectors, flipper and close views directly, so
	 * the layout is expected to contain them.
	 */
	private void findView(){

		mPopCloseBg = (TextView) mPopContentView.findViewById(R.id.playPopCloseBg);
		mPopClose = (ImageView) mPopContentView.findViewById(R.id.playPopClose);
		mPhoneAlbumAvator = (ImageView) mPopContentView.findViewById(R.id.playDetailAlbumAvator);
		mPhoneAlbumDefaultRect = (ImageView) mPopContentView.findViewById(R.id.playDetailImgAlbumDefaultRect); 
		mPlayControlDetailDesc = (TextView) mPopContentView.findViewById(R.id.playControlDetailDesc);
		mPlayEpisodeSelector = (TextView) mPopContentView.findViewById(R.id.playEpisodeSelector);
		mPlayDetailSelector = (TextView) mPopContentView.findViewById(R.id.playDetailSelector);
		mPlayPopViewFlipper = (ViewFlipper) mPopContentView.findViewById(R.id.playPopViewFlipper);
		mPlayControlEpisodeGridView = (GridView) mPopContentView.findViewById(R.id.playControlEpisodeGridView);
	}
	
	/**
	 * Expects obj[0] to be an _A and an optional obj[1] of "true" when the panel is opened from an
	 * episode choice. It returns false both on rejection and after building the panel, so the
	 * result does not signal success.
	 */
	@Override
	public boolean onCreate(Object... obj) {
		// A null array, or a first argument that is not an _A, leaves the panel unbuilt and aObj
		// unchanged.
		if ((null != obj) && (obj[0] instanceof _A)) {
			aObj = (_A) obj[0];
		} else {
			return false;
		}
		
		// Must run before any widget field is touched below.
		findView();

		// init panel
		// for popPanel: if only one TV, no episodes, only detail
		mPlayEpisodeSelector.setVisibility(View.GONE);
		mPlayEpisodeSelector.setSelected(false);
		mPlayDetailSelector.setSelected(true);
		mPlayDetailSelector.setBackgroundResource(R.drawable.play_pop_detail_only);
		// Child 1 of the flipper is the detail page and child 0 the episode grid, as the two tab
		// listeners below show.
		mPlayPopViewFlipper.setDisplayedChild(1);
		// Each tab listener sets selection on both selectors so only one stays selected, then
		// shows the matching flipper child.
		mPlayEpisodeSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayEpisodeSelector.setSelected(true);
				mPlayDetailSelector.setSelected(false);
				mPlayPopViewFlipper.setDisplayedChild(0);
			}
		});

		mPlayDetailSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayDetailSelector.setSelected(true);
				mPlayEpisodeSelector.setSelected(false);
				mPlayPopViewFlipper.setDisplayedChild(1);
			}
		});
		
		// for album list type: 
		// 		When choose an episode in this album to play, episode and detail panels are all shown
		//		When choose an other album in this list to play, only detail panel is shown 
		switch (aObj._cid) {
			// The episode tab appears only for these _cid values, when aObj._id matches the
			// activity's getA()._id and p_s exceeds 1. For example, _cid 3 with p_s 5 and matching
			// ids shows both tabs, while p_s 1 keeps the detail-only layout.
			case 2:
			case 3:
			case 4:
			case 9:
			case 11:
				if ((mPlayActivity.getA()._id == aObj._id)&&aObj.p_s>1) { // when its' albums to show the episodes and detailPanel
					mPlayEpisodeSelector.setVisibility(View.VISIBLE);
					// Swaps the detail-only background for the two-tab one once the episode tab is
					// visible.
					mPlayDetailSelector.setBackgroundResource(R.drawable.play_pop_detail_bg);
					// The optional second argument opens the panel on the episode grid instead of
					// the detail page.
					if ((obj != null)&&(obj.length == 2)&&(obj[1] == "true")) { // from episode choice
						mPlayEpisodeSelector.setSelected(true);
						mPlayDetailSelector.setSelected(false);
						mPlayPopViewFlipper.setDisplayedChild(0);
					}
				}
				break;
			default:
				break;
		}
		// A search panel on the play user hides the episode tab again, overriding the switch
		// above. The selection and flipper child chosen there are left as they are.
		if((mPlayActivity.getPlayUser() != null)&&(mPlayActivity.getPlayUser().mSearchPanel != null))
		{
			mPlayEpisodeSelector.setVisibility(View.GONE);
		}
		
		// The background and the close icon both close the panel the same way, through onDestroy.
		mPopCloseBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.log(TAG, "mPopCloseBg is clicked!");
				onDestroy();
			}
		});
		
		mPopClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.log(TAG, "mPopClose is clicked!");
				onDestroy();
			}
		});
		
		// album image
		if (mPhoneAlbumAvator != null) {
			// v2_img is preferred. An empty one falls back to _img and also sets isFromSearch.
			if (!StringUtils.isEmpty(aObj.v2_img)) {
				// The URL is stored as the view's tag and the placeholder drawable is shown before
				// any cached or loaded image replaces it.
				mPhoneAlbumAvator.setTag(aObj.v2_img);
				mPhoneAlbumAvator.setImageResource(R.drawable.phone_default_album_local);
				// A cache hit replaces the placeholder at once. Otherwise an ImageDataAsyncTask is
				// made tag-checkable and given the URL together with the placeholder resource.
				Drawable drawable = LogicVar.mImageCacheManager.getCache(aObj.v2_img);// check if image cache available
				if (drawable != null) {
					mPhoneAlbumAvator.setImageDrawable(drawable);
				} else {
					ImageDataAsyncTask imageTask = new ImageDataAsyncTask(
							mPlayActivity, 
							null, 
							mPhoneAlbumAvator);
					imageTask.setTagCheckable(true);
					imageTask.execute(aObj.v2_img, R.drawable.phone_default_album_local);
				}
			} else {
				mPhoneAlbumAvator.setTag(aObj._img);
				mPhoneAlbumAvator.setImageResource(R.drawable.phone_default_album_local);
				Drawable drawable = LogicVar.mImageCacheManager.getCache(aObj._img);// check if image cache available
				if (drawable != null) {
					mPhoneAlbumAvator.setImageDrawable(drawable);
				} else {
					ImageDataAsyncTask imageTask = new ImageDataAsyncTask(
							mPlayActivity, 
							null, 
							mPhoneAlbumAvator);
					imageTask.setTagCheckable(true);
					imageTask.execute(aObj._img, R.drawable.phone_default_album_local);
				}
				isFromSearch = true;// properties for statistics
			}
			// One pixel of padding on each side is applied in both branches.
			mPhoneAlbumAvator.setPadding(1, 1, 1, 1);
		}
		
		// Clicking the image switches playback to aObj. It closes this panel and the control
		// panel, records and uploads statistics for the current position, and tears down the
		// current play user. It then installs aObj with setA and restarts through init. It runs
		// only when neither PlayTools.ifNullExtraObject nor PlayTools.ifNullUser reports true.
		mPhoneAlbumDefaultRect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DebugLog.log(TAG, "mPhoneAlbumAvator clicked!");
				if (!PlayTools.ifNullExtraObject(mPlayActivity)&&!PlayTools.ifNullUser(mPlayActivity)) {
					onDestroy();
					mPlayActivity.getPlayUser().mControlPanel.dismissPanel();

					// currentPlayPosition is read here, before the play user is paused and
					// destroyed further down.
					if (mPlayActivity.getStat() != null) {
						mPlayActivity.getStat().setIsVideo3(1);
						mPlayActivity.getStat().setPlayDuration(mPlayActivity.getPlayUser().currentPlayPosition);
					}
					mPlayActivity.uploadLocalCacheVV();
					if (mPlayActivity.getBufferStatistics() != null) {
						mPlayActivity.getBufferStatistics().setPlayDuration(
								mPlayActivity.getPlayUser().currentPlayPosition);
						// A PingBackTask that posts the buffer statistics string to getKDB_LOG_URI
						// is installed before uploadKDB runs.
						mPlayActivity.setPingBackTask(new PingBackTask(
								mPlayActivity, URLConstants.getKDB_LOG_URI(),
								PingBackTask.REQ_POST, mPlayActivity
										.getBufferStatistics().toString()));
	
						mPlayActivity.uploadKDB();
					}
					
					// Pauses the play user, resets its progress drawing to 0, stops it showing and
					// destroys it, all before the new entry is set.
					mPlayActivity.getPlayUser().panelOnPause();
					mPlayActivity.getPlayUser().onProgressDrawing(0);
					mPlayActivity.getPlayUser().onClickPause(true);
					mPlayActivity.getPlayUser().setCanShowing(false);
					mPlayActivity.getPlayUser().onDestroy(true);
					// The play address and the setT value are cleared before setA installs aObj.
					mPlayActivity.setPlayAddr(null);
					
					mPlayActivity.setT(null);
					mPlayActivity.setA(aObj);
					if(mPlayActivity.getE() != null)
					{
						// Slot 0 is 4 when isFromSearch is set and 3 otherwise. Only the 3 case
						// fills slot 2 with popCategory._id; slots 1 and 3 stay null.
						Object[] forStatistics = new Object[4];
						if(isFromSearch)
						{
							forStatistics[0] = 4;
						}
						else
						{
							forStatistics[0] = 3;
							forStatistics[2] = mPlayActivity.popCategory._id;
						}
						mPlayActivity.getE().mForStatistics = forStatistics;
					}
					
					// The id list and playing category are refreshed after setA, then init
					// restarts. Its argument is true only when PlayTools.ifNullDObject reports
					// false.
					mPlayActivity.updateAlbumIdList();
					mPlayActivity.updatePlayingCategory();
					mPlayActivity.init(PlayTools.ifNullDObject(mPlayActivity)?false:true);
				}
			}
		});
		
		// album description text
		if (mPlayControlDetailDesc != null) {
			// Builds the text from up to two parts, each led by N. The first is the getT()
			// description, added only when aObj._id equals getA()._id. The second is aObj.desc.
			StringBuffer descText = new StringBuffer();

			if (!PlayTools.ifNullTObject(mPlayActivity)
					&& aObj._id == mPlayActivity.getA()._id
					&& !StringUtils.isEmpty(mPlayActivity.getT().desc)) { // if album is equal, append tv
				// The tv line is added only for these _cid values of getA(). PlayTools.whichTv
				// turns getA().tv and getT()._id into the first format argument of
				// play_control_desc_t.
				switch (mPlayActivity.getA()._cid) {
					case 2:
					case 3:
					case 4:
					case 9:
					case 11:
						if (!StringUtils.isEmpty(mPlayActivity.getT().desc)) { // description needs adjustion accordingly
							descText.append(N).append(mPlayActivity.getString(R.string.play_control_desc_t, PlayTools.whichTv(mPlayActivity.getA().tv, mPlayActivity.getT()._id),
									mPlayActivity.getT().desc)).append(N);
						}
						break;
					default:
						break;
				}
			}

			// _cid values 1, 2, 4 and 10 use play_control_desc_a, and every other value uses
			// play_control_desc_a2. For example, _cid 3 with a non-empty desc takes the a2 format.
			if (!StringUtils.isEmpty(aObj.desc)) { // album description needs adjustion accordingly
				switch (aObj._cid) {
					case 1:
					case 2:
					case 4:
					case 10:
						descText.append(N).append(mPlayActivity.getString(R.string.play_control_desc_a, aObj.desc));
						break;
					default:
						descText.append(N).append(mPlayActivity.getString(R.string.play_control_desc_a2, aObj.desc));
						break;
				}
			}

			// When neither part applies, an empty string is passed to PlayTools.setText.
			PlayTools.setText(mPlayActivity, mPopContentView, R.id.playControlDetailDesc, 0, descText.toString());
		}

		// album information
		setAlbumListedText(mPopContentView, aObj, null);

		// bind episode gridView part
		if ((mPlayControlEpisodeGridView != null)
				&& (!PlayTools.ifNullAObject(mPlayActivity))) {

			// _cid 2 and 4 get a five-column grid, and 3, 9 and 11 get a single column. Any other
			// value keeps the layout's own column count.
			switch (aObj._cid) {
				case 2:
				case 4:
					mPlayControlEpisodeGridView.setNumColumns(5);
					break;
				case 3:
				case 9:
				case 11:
					mPlayControlEpisodeGridView.setNumColumns(1);
					break;
				default:
					break;
			}

			// The adapter is built from the activity and aObj._id. setSelection then moves the
			// grid to the adapter's mPlaySelectedPosition.
			mEpisodeAdapter = new EpisodeAdapter(mPlayActivity,
					false, 
					aObj._id, 
					null);
			mPlayControlEpisodeGridView.setAdapter(mEpisodeAdapter);
			mPlayControlEpisodeGridView.setSelection(mEpisodeAdapter.mPlaySelectedPosition);
			
			// hasShown becomes true only here, so a panel built without the grid or without getA()
			// reports not shown.
			setHasShown(true);
		}
		return false;
	}

	/**
	 * onResume, onDraw and onPause do nothing and return false.
	 */
	@Override
	public boolean onResume(Object... obj) {
		return false;
	}

	@Override
	public boolean onDraw(Object... obj) {
		return false;
	}

	@Override
	public boolean onPause(Object... obj) {
		return false;
	}

	/**
	 * Closing only notifies mAdapterinterface and clears hasShown. Listeners and the bound adapter
	 * are left in place.
	 */
	@Override
	public boolean onDestroy(Object... obj) {
		mAdapterinterface.clickClosePopEvent();
		setHasShown(false);
		return false;
	}

	// set the text of albumList
	protected void setAlbumListedText(View convertView, _A aObj, Category category) {
		// Fills five detail rows from aObj according to aObj._cid, and does nothing when the view
		// or aObj is null. A row with an empty source field, or one the case does not use, is set
		// to GONE. No branch sets a row back to VISIBLE, so a row hidden on one call stays hidden
		// if the same view is filled again.
		if (convertView != null && aObj != null) {
			TextView detail1st = (TextView)convertView.findViewById(R.id.playControlDetail1st);
			TextView detail2nd = (TextView)convertView.findViewById(R.id.playControlDetail2nd);
			TextView detail3rd = (TextView)convertView.findViewById(R.id.playControlDetail3rd);
			TextView detail4th = (TextView)convertView.findViewById(R.id.playControlDetail4th);
			TextView detail5th = (TextView)convertView.findViewById(R.id.playControlDetail5th);
			switch (aObj._cid) {
			case 2:
			case 4:
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.year)) {
					setText(detail2nd, R.string.phone_detail_year, StringUtils.maskNull(aObj.year));
				} else {
					setVisibility(detail2nd, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.tag)) {
					setText(detail3rd, R.string.phone_detail_tag, aObj.tag);
				} else {
					setVisibility(detail3rd, View.GONE);
				}
				// _cid 2 and 4 differ only in the format string used for _ma.
				if (aObj._cid == 2) {
					if (!StringUtils.isEmpty(aObj._ma)) {
						setText(detail4th, R.string.phone_detail_main_actor, aObj._ma);
					} else {
						setVisibility(detail4th, View.GONE);
					}
				} else {
					if (!StringUtils.isEmpty(aObj._ma)) {
						setText(detail4th, R.string.phone_detail_main_actor_for_comic, aObj._ma);
					} else {
						setVisibility(detail4th, View.GONE);
					}
				}
				// The two-number format is used only while p_s lies between 1 and _tvs minus 1.
				// With _tvs 20 and p_s 12, phone_detail_episode gets "20" and "12". With p_s 0 or
				// 20, the one-number noupdate format gets "20".
				if ((aObj.p_s > 0) &&(aObj.p_s < aObj._tvs)) {
					setText(detail5th, R.string.phone_detail_episode, String.valueOf(aObj._tvs), String.valueOf(aObj.p_s));
				} else {
					setText(detail5th, R.string.phone_detail_episode_noupdate, String.valueOf(aObj._tvs));
				}
				break;
			case 3:
			case 11:
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.tag)) {
					setText(detail2nd, R.string.phone_detail_tag, aObj.tag);
				} else {
					setVisibility(detail2nd, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.clm)) {
					setText(detail3rd, R.string.phone_detail_source, aObj.clm);
				} else {
					setVisibility(detail3rd, View.GONE);
				}
				// The episode row always shows _tvs here, even when it is 0.
				setText(detail4th, R.string.phone_detail_episode_noupdate, String.valueOf(aObj._tvs));
				setVisibility(detail5th, View.GONE);
				break;
			case 5:
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.tag)) {
					setText(detail2nd, R.string.phone_detail_tag, aObj.tag);
				} else {
					setVisibility(detail2nd, View.GONE);
				}
				// cn_year is shown only when it is longer than five characters. The first four
				// characters, the year string, everything from index 5 on and the month string are
				// joined, so "2012-05" becomes 2012, year, 05, month, and the character at index 4
				// is dropped.
				String cnYear = StringUtils.maskNull(aObj.cn_year);
				if (!StringUtils.isEmpty(cnYear)&&cnYear.length()>5) {
					cnYear = cnYear.substring(0, 4) + mPlayActivity.getString(R.string.year) + cnYear.substring(5) + mPlayActivity.getString(R.string.month);
					setText(detail3rd, R.string.phone_detail_issue_time, cnYear);
				} else {
					setVisibility(detail3rd, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj._dn)) {
					setText(detail4th, R.string.phone_detail_tag4, Utility.getDuration(aObj._dn));
				} else {
					setVisibility(detail4th, View.GONE);
				}
				setVisibility(detail5th, View.GONE);
				break;
			case 6:
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.year)) {
					setText(detail2nd, R.string.phone_detail_tag6, StringUtils.getDate(aObj.year));
				} else {
					setVisibility(detail2nd, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj._as)) {
					setText(detail3rd, R.string.phone_detail_guest, aObj._as);
					// Guest and host rows are each limited to one line.
					detail3rd.setMaxLines(1);
				} else {
					setVisibility(detail3rd, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj._ma)) {
					setText(detail4th, R.string.phone_detail_preside, aObj._ma);
					detail4th.setMaxLines(1);
				} else {
					setVisibility(detail4th, View.GONE);
				}
				setVisibility(detail5th, View.GONE);
				break;
			case 7:
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				if(!StringUtils.isEmpty(aObj.fst_time)){
					setText(detail2nd, R.string.phone_detail_up_time, StringUtils.maskNull(aObj.fst_time));
				} else {
					setVisibility(detail2nd, View.GONE);
				}
				if(!StringUtils.isEmpty(aObj._dn)){
					setText(detail3rd, R.string.phone_detail_tag4, Utility.getDuration(aObj._dn));
				} else {
					setVisibility(detail3rd, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.tag)) {
					setText(detail4th, R.string.phone_detail_tag, aObj.tag);
				} else {
					setVisibility(detail4th, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj._ma)) {
					setText(detail5th, R.string.phone_detail_star, aObj._ma);
				} else {
					setVisibility(detail5th, View.GONE);
				}
				break;
			case 9:
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.tag)) {
					setText(detail2nd, R.string.phone_detail_tag, aObj.tag);
				} else {
					setVisibility(detail2nd, View.GONE);
				}
				if ((aObj.p_s > 0) && (aObj.p_s < aObj._tvs)) {
					setText(detail3rd, R.string.phone_detail_episode, String.valueOf(aObj._tvs),String.valueOf(aObj.p_s));
				} else {
					setText(detail3rd, R.string.phone_detail_episode_noupdate, String.valueOf(aObj._tvs));
				}
				setVisibility(detail4th, View.GONE);
				setVisibility(detail5th, View.GONE);
				break;
			case 10:
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				// Shows the first value among year, cn_year and qiyi_year that is non-empty and
				// not "0". The none string marks the no-value case and is compared with equals.
				// For example, year "0" and cn_year "2010" shows "2010".
				String txt1st = mPlayActivity.getString(R.string.none);
				if (!StringUtils.isEmpty(aObj.year)&&!"0".equals(aObj.year)) {
					txt1st = aObj.year;
				} else if (!StringUtils.isEmpty(aObj.cn_year)&&!"0".equals(aObj.cn_year)) {
					txt1st = aObj.cn_year;
				} else if (!StringUtils.isEmpty(aObj.qiyi_year)&&!"0".equals(aObj.qiyi_year)) {
					txt1st = aObj.qiyi_year;
				}
				if (!txt1st.equals(mPlayActivity.getString(R.string.none))) {
					setText(detail2nd, R.string.phone_detail_show, StringUtils.maskNull(txt1st));
				} else {
					setVisibility(detail2nd, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.tag)) {
					setText(detail3rd, R.string.phone_detail_tag, aObj.tag);
				} else {
					setVisibility(detail3rd, View.GONE);
				}
				if(!StringUtils.isEmpty(aObj._ma)) {
					setText(detail4th, R.string.phone_detail_main_actor, aObj._ma);
				} else {
					setVisibility(detail4th, View.GONE);
				}
				if(!StringUtils.isEmpty(aObj._da)) {
					setText(detail5th, R.string.phone_detail_director, aObj._da);
				} else {
					setVisibility(detail5th, View.GONE);
				}
				break;
			case 13:
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.tag)) {
					setText(detail2nd, R.string.phone_detail_tag, aObj.tag);
				} else {
					setVisibility(detail2nd, View.GONE);
				}
				setVisibility(detail3rd, View.GONE);
				setVisibility(detail4th, View.GONE);
				setVisibility(detail5th, View.GONE);
				break;
			case 22:
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				if(!StringUtils.isEmpty(aObj._dn)){
					setText(detail2nd, R.string.phone_detail_tag4, Utility.getDuration(aObj._dn));
				} else {
					setVisibility(detail2nd, View.GONE);
				}
					setVisibility(detail3rd, View.GONE);
					setVisibility(detail4th, View.GONE);
					setVisibility(detail5th, View.GONE);
				
				break;
			default:
				// Any _cid not listed above uses title, year, tag, main actor and director.
				if (!StringUtils.isEmpty(aObj._t)) {
					setText(detail1st, R.string.phone_detail_title, aObj._t);
				} else {
					setVisibility(detail1st, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.year)) {
					setText(detail2nd, R.string.phone_detail_year, StringUtils.maskNull(aObj.year));
				} else {
					setVisibility(detail2nd, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj.tag)) {
					setText(detail3rd, R.string.phone_detail_tag, aObj.tag);
				} else {
					setVisibility(detail3rd, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj._ma)) {
					setText(detail4th, R.string.phone_detail_main_actor, aObj._ma);
				} else {
					setVisibility(detail4th, View.GONE);
				}
				if (!StringUtils.isEmpty(aObj._da)) {
					setText(detail5th, R.string.phone_detail_director, aObj._da);
				} else {
					setVisibility(detail5th, View.GONE);
				}
				break;
			
			}
		}
	}
	
	// set the text of albumList
	protected void setAlbumListedText(View convertView, _A aObj) {
		// Passes a null category to the three-argument form.
		setAlbumListedText(convertView, aObj, null);
	}
	
	// set text by id or object
	protected void setText(TextView textView, int valueResId, Object... formatArgs) {
		// Does nothing for a null view or when StringUtils.isEmptyArray reports formatArgs empty.
		// A resource id of 0 shows String.valueOf of only the first argument through maskNull. Any
		// other id formats all arguments with getString, for example phone_detail_episode with
		// "20" and "12".
		if (textView != null && !StringUtils.isEmptyArray(formatArgs)) {
			textView.setText(valueResId == 0 ? StringUtils.maskNull(String
					.valueOf(formatArgs[0])) : mPlayActivity.getString(
					valueResId, formatArgs));
		}
	}
	
	// set the visibility of specific view by id
	protected void setVisibility(View parent, int viewResId, int splitVisibility) {
		// Looks up the child by id under parent, not parent itself. A missing child is skipped.
		if (parent != null && parent.findViewById(viewResId) != null) {
			parent.findViewById(viewResId).setVisibility(splitVisibility);
		}
	}

	/**
	 * Each row in setAlbumListedText goes through this check, so a row id missing from the layout
	 * is skipped instead of dereferenced.
	 */
	protected void setVisibility(View view, int splitVisibility) {
		if (view != null) {
			view.setVisibility(splitVisibility);
		}
	}
	
	@Override
	public boolean isHasShown() {
		return hasShown;
	}

	/**
	 * Public so that callers outside the panel can set the flag; onCreate and onDestroy also go
	 * through it.
	 */
	public void setHasShown(boolean hasShown) {
		this.hasShown = hasShown;
	}
	
}
