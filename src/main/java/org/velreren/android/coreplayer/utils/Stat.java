package org.velreren.android.coreplayer.utils;

import android.content.Context;

import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;

/**
 * VV (view) statistics record of one play, filled across the play lifecycle: VV2 when the play
 * starts, isVideo2 and the load time on prepare, isVideo3 and the play duration at the end.
 * toString gives the record text that VVStatTask uploads.
 */
public class Stat {
	protected static final String TAB = "\t";
	protected static final String PLATFORM_GHONE = "GPhone";

	private String mKey;
	private String mUid = "";
	private int mType;
	private int mTvId;
	private int mResType;
	private int mIsVV2;
	private int mIsVideo2;
	private int mIsVideo3;
	/** ms played; -1000 while nothing was played */
	private int mPlayDuration;
	/** epoch ms of the first prepare */
	private long mLoadTime;
	private Object[] mExtra;

	/** epoch ms at which the play was asked for (VV2) */
	public long vv2ListenTimsStamp;

	private String mDeviceID;
	private String mOSVersion;
	private String mClientVersion;
	private String mNetworkType;
	private String mPlatform;
	private String mUserAgent;

	public Stat(Context context, int type) {
		mType = type;
		// 客户端机身ID
		mDeviceID = StringUtils.encoding(Utility.getIMEI(context));
		// 操作系统版本
		mOSVersion = Utility.getOSVersionInfo();
		// 客户端版本
		mClientVersion = Utility.getVersionName(context);
		// 客户端网络类型
		mNetworkType = NetWorkTypeUtils.getNetWorkType(context);
		// 客户端类型
		mPlatform = PLATFORM_GHONE;
		// 手机UA
		mUserAgent = Utility.getMobileModel();
	}

	/** The statistics of the entrance: [0] source code, [2] category id. */
	public void setExtra(Object[] extra) {
		mExtra = extra;
	}

	public void setMkey(String mkey) {
		mKey = mkey;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setTvId(int tvId) {
		mTvId = tvId;
	}

	public void setResType(int resType) {
		mResType = resType;
	}

	public void setIsVV2(int isVV2) {
		mIsVV2 = isVV2;
	}

	public void setIsVideo2(int isVideo2) {
		mIsVideo2 = isVideo2;
	}

	public void setIsVideo3(int isVideo3) {
		mIsVideo3 = isVideo3;
	}

	public void setPlayDuration(int ms) {
		mPlayDuration = ms;
	}

	public void setLoad_time(long time) {
		mLoadTime = time;
	}

	/**
	 * ms from the play request (vv2ListenTimsStamp) to the first prepare, or 0 when either is
	 * missing.
	 */
	private long getLoadDuration() {
		if (mLoadTime > 0 && vv2ListenTimsStamp > 0 && mLoadTime >= vv2ListenTimsStamp) {
			return mLoadTime - vv2ListenTimsStamp;
		}
		return 0;
	}

	/**
	 * Seconds played, truncated; a negative duration (nothing played) gives 0.
	 */
	private int getPlaySeconds() {
		return mPlayDuration > 0 ? mPlayDuration / 1000 : 0;
	}

	/** The extra values joined with ",", null values as "". */
	private String formatExtra() {
		if (mExtra == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mExtra.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			if (mExtra[i] != null) {
				sb.append(mExtra[i]);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// The append order fixes the record layout: fields are tab-separated, and mKey comes last
		// with no tab after it.
		StringBuffer content = new StringBuffer();

		// 生成时间
		content.append(Utility.formatDate("yyyy-MM-dd HH:mm:ss.S") + TAB);
		// 客户端机身ID
		content.append(mDeviceID + TAB);
		// 客户端类型
		content.append(mPlatform + TAB);
		// 操作系统版本号
		content.append(mOSVersion + TAB);
		// 手机UA
		content.append(mUserAgent + TAB);
		// 网络类型
		content.append(mNetworkType + TAB);
		// UID
		content.append(StringUtils.maskNull(mUid) + TAB);
		// 客户端版本
		content.append(mClientVersion + TAB);
		// 播放类型
		content.append(mType + TAB);
		// 视频实际ID
		content.append(mTvId + TAB);
		// 码流类型
		content.append(mResType + TAB);
		// 发起播放
		content.append(mIsVV2 + TAB);
		// 开始播放
		content.append(mIsVideo2 + TAB);
		// 播放结束
		content.append(mIsVideo3 + TAB);
		// 播放时长（秒）
		content.append(getPlaySeconds() + TAB);
		// 起播耗时（毫秒）
		content.append(getLoadDuration() + TAB);
		// 入口统计
		content.append(formatExtra() + TAB);
		// 客户端数据分析
		content.append(StringUtils.maskNull(mKey));

		return content.toString();
	}
}
