/*
 * Static helpers for the player screens. One looks up a video's playable address asynchronously;
 * the other fills the detail rows of a player view. touchRealMp4 passes tObj.url to the shared
 * mp4AddrTask and wraps the caller's callback, so a network failure is logged through the shared
 * ifaceExceptionLogTask before it is relayed. setDetailInfo branches on aObj._cid. For each of the
 * rows playControlDetail1st to playControlDetail4th, it either writes a resource string filled
 * with aObj fields through setText or hides the row with View.GONE.
 */
package org.velreren.android.video.play;

import android.app.Activity;
import android.view.View;

import com.prisafen.xvideo.R;

import hessian._A;
import hessian._T;

import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.thread.impl.IfaceExceptionLogTask;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.AbstractPlayTools;
import org.velreren.android.play.task.MP4RealAddrTask;

public class PlayTools extends AbstractPlayTools {

	/**
	 * Created once when the class loads and reused by every touchRealMp4 call, so all address
	 * requests go through this one instance.
	 */
	public static MP4RealAddrTask mp4AddrTask = new MP4RealAddrTask();
	/**
	 * Shared the same way as mp4AddrTask, and used here only on the network-exception path to
	 * report the failing request.
	 */
	public static IfaceExceptionLogTask ifaceExceptionLogTask = new IfaceExceptionLogTask();
	
	/**
	 * Looks up the playable address for tObj.url through the shared mp4AddrTask. Results and
	 * network errors are relayed to callBack.
	 */
	public static void touchRealMp4(final Activity activity, final _A aObj,
			final _T tObj, final String notifyRequestKey, final IDataTask.AbsOnAnyTimeCallBack callBack) {
		// With no activity or tObj, nothing is requested and callBack is never called, not even
		// with an exception.
		if (activity == null || tObj == null)
			return;
		// Results are forwarded to callBack only when the caller gave one. A null callBack still
		// lets the request and the exception logging run.
		mp4AddrTask.todo(activity, notifyRequestKey, new IDataTask.AbsOnAnyTimeCallBack() {
			@Override
			public void onPostExecuteCallBack(Object... objects) {
				if (callBack != null) {
					callBack.onPostExecuteCallBack(objects);
				}
			}
			
			@Override
			public void onNetWorkException(Object... objects) {
				// Logging runs before the caller's callback and happens even when callBack is
				// null. It receives TAG, a null argument, tObj.url, tObj._id, aObj._id (or 0 when
				// aObj is null) and the address AbstractPlayTools.getAddr derives from the same
				// url.
				ifaceExceptionLogTask.todo(activity, 
						TAG,
						null, 
						tObj.url, 
						tObj == null ? 0 : tObj._id, 
						aObj != null ? aObj._id : 0,
						AbstractPlayTools.getAddr(tObj.url));
				if (callBack != null) {
					callBack.onNetWorkException(objects);
				}
			}
		},tObj.url);
	}
	
	/**
	 * Each _cid branch decides, row by row, between a labelled value and hiding the row. A field
	 * counts as present only when StringUtils.isEmpty rejects it, so optional fields hide their
	 * row rather than showing an empty label.
	 */
	public static void setDetailInfo(AbstractPlayActivity activity, View convertView, _A aObj, _T tObj) {
		// If any argument is missing, the view is left exactly as it was.
		if (activity == null || convertView == null || aObj == null || tObj == null)
			return;

		// Row 4 is hidden outright in every case except 1 and 102, where it depends on a field,
		// and 2 and 4, where it always shows an episode count.
		switch (aObj._cid) {
		case 1: {
			// 电影
			if (!StringUtils.isEmpty(aObj.year))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_year,
						StringUtils.maskNull(aObj.year));
			else {
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj._ma))
				setText(activity, convertView, R.id.playControlDetail3rd, R.string.phone_detail_main_actor, aObj._ma);
			else {
				setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj._da))
				setText(activity, convertView, R.id.playControlDetail4th, R.string.phone_detail_director, aObj._da);
			else {
				setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			}
			break;
		}
		// There is no break here, so case 2 falls through into the case 4 block. The two are told
		// apart only by the _cid check on row 3.
		case 2: {
			// 电视剧
		}
		case 4: {
			// 动漫
			if (!StringUtils.isEmpty(aObj.year))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_year,
						StringUtils.maskNull(aObj.year));
			else {
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}

			// The row uses the same _ma field with a different label: phone_detail_main_actor for
			// _cid 2 and phone_detail_main_actor_for_comic for 4.
			if (aObj._cid == 2) {
				if (!StringUtils.isEmpty(aObj._ma))
					setText(activity, convertView, R.id.playControlDetail3rd, R.string.phone_detail_main_actor,
							aObj._ma);
				else {
					setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
				}
			} else {
				if (!StringUtils.isEmpty(aObj._ma))
					setText(activity, convertView, R.id.playControlDetail3rd, R.string.phone_detail_main_actor_for_comic,
							aObj._ma);
				else {
					setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
				}
			}
			
			// The two-value label is used only when p_s lies strictly between 0 and _tvs. For
			// example, _tvs 40 and p_s 12 give phone_detail_episode with "40" and "12", while p_s
			// 0 or 40 falls back to phone_detail_episode_noupdate with "40" alone.
			if (aObj.p_s > 0 && aObj.p_s < aObj._tvs) {
				setText(activity, convertView, R.id.playControlDetail4th, R.string.phone_detail_episode, String.valueOf(aObj._tvs), String.valueOf(aObj.p_s));
			} else {
				setText(activity, convertView, R.id.playControlDetail4th, R.string.phone_detail_episode_noupdate, String.valueOf(aObj._tvs));	
			}
			break;
		}
		case 3: {
			// 综艺
			if (!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj.clm))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_source, aObj.clm);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}
			// Row 3 is filled from _tvs with no presence check, so it shows even when the count is
			// zero. Row 4 is always hidden in this case.
			setText(activity, convertView, R.id.playControlDetail3rd, R.string.phone_detail_episode_noupdate,
					aObj._tvs);
			setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			break;
		}
		case 5: {
			// 杂志
			String cnYear = StringUtils.maskNull(aObj.cn_year);
			// The length check guards substring(5), and the character at index 4 is dropped. For
			// example, "2013-05" becomes "2013" plus the year string plus "05" plus the month
			// string.
			if (!StringUtils.isEmpty(cnYear) && cnYear.length() > 5) {
				cnYear = cnYear.substring(0, 4) + activity.getString(R.string.year)
						+ cnYear.substring(5) + activity.getString(R.string.month);
				setText(activity, convertView, R.id.playControlDetail1st,
						R.string.phone_detail_issue_time, cnYear);
			} else {
				// This branch is also reached by a non-empty cn_year of five characters or fewer,
				// such as "2013", which is hidden rather than shown unformatted.
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}
			setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
			setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			break;
		}
		// _ct is passed through StringUtils.getDate before display, and _ma and _as fill rows 2
		// and 3 under their own labels.
		case 6: {
			// 资讯
			if (!StringUtils.isEmpty(aObj._ct))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_up_time,
						StringUtils.getDate(aObj._ct));
			else {
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj._ma))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_preside, aObj._ma);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj._as))
				setText(activity, convertView, R.id.playControlDetail3rd, R.string.phone_detail_guest, aObj._as);
			else {
				setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
			}
			setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			break;
		}
		// Row 1 shows fst_time as given, with no reformatting, and rows 3 and 4 are always hidden.
		case 7: {
			// 微电影
			if (!StringUtils.isEmpty(aObj.fst_time))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_up_time,
						StringUtils.maskNull(aObj.fst_time));
			else {
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}
			setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
			setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			break;
		}
		// Along with case 1, this is one of the two cases where every row depends on an optional
		// field, here fst_time, tag, _ma and _as in that order.
		case 102: {
			// 公开课
			// 需要显示主持和嘉宾
			if (!StringUtils.isEmpty(aObj.fst_time))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_up_time,
						StringUtils.maskNull(aObj.fst_time));
			else {
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}

			if (!StringUtils.isEmpty(aObj._ma))
				setText(activity, convertView, R.id.playControlDetail3rd, R.string.phone_detail_preside, aObj._ma);
			else {
				setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj._as))
				setText(activity, convertView, R.id.playControlDetail4th, R.string.phone_detail_guest, aObj._as);
			else {
				setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			}
			break;
		}
		case 9: {
			// 原创
			if(!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			// Row 2 always shows _tvs, with no presence check, and rows 3 and 4 are always hidden.
			setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_episode_noupdate, aObj._tvs);
			setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
			setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			break;
		}
		// The row logic is identical to case 3: tag, then clm, then _tvs always in row 3, with row
		// 4 hidden.
		case 11: {
			// 音乐
			if (!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj.clm))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_source, aObj.clm);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}
			setText(activity, convertView, R.id.playControlDetail3rd, R.string.phone_detail_episode_noupdate,
					aObj._tvs);
			setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			break;
		}
		// Row 1 takes the first of year, cn_year and qiyi_year that is neither empty nor "0". For
		// example, year "0" with cn_year "2012" shows "2012" under phone_detail_show, and
		// qiyi_year is not checked.
		case 10: {
			// 娱乐
			if (!StringUtils.isEmpty(aObj.year) && !"0".equals(aObj.year))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_show, StringUtils.maskNull(aObj.year));
			else if (!StringUtils.isEmpty(aObj.cn_year) && !"0".equals(aObj.cn_year))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_show, StringUtils.maskNull(aObj.cn_year));
			else if(!StringUtils.isEmpty(aObj.qiyi_year) && !"0".equals(aObj.qiyi_year))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_show, StringUtils.maskNull(aObj.qiyi_year));
			else {
				// The row is hidden only when all three year fields are empty or "0".
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj._ma))
				setText(activity, convertView, R.id.playControlDetail3rd, R.string.phone_detail_main_actor, aObj._ma);
			else {
				setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
			}
			setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			break;
		}
		// Any other _cid gets year, tag and _ma as in case 1, but row 4 is hidden instead of
		// showing _da.
		default: {
			if (!StringUtils.isEmpty(aObj.year))
				setText(activity, convertView, R.id.playControlDetail1st, R.string.phone_detail_year,
						StringUtils.maskNull(aObj.year));
			else {
				setVisibility(convertView, R.id.playControlDetail1st, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj.tag))
				setText(activity, convertView, R.id.playControlDetail2nd, R.string.phone_detail_tag, aObj.tag);
			else {
				setVisibility(convertView, R.id.playControlDetail2nd, View.GONE);
			}
			if (!StringUtils.isEmpty(aObj._ma))
				setText(activity, convertView, R.id.playControlDetail3rd, R.string.phone_detail_main_actor,
						aObj._ma);
			else {
				setVisibility(convertView, R.id.playControlDetail3rd, View.GONE);
			}
			setVisibility(convertView, R.id.playControlDetail4th, View.GONE);
			break;
		}
		}
	
	}
	
}
