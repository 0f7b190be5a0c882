/*
 * Collects stall statistics for one playback session and renders them as a single tab-separated
 * record. The constructor reads device, OS, client version, network and model details from the
 * Context. Each call to updateBufferCount counts one stall and stamps its time. toString then
 * writes every field in a fixed order, ending with the key set through setMkey. The key, play
 * duration and UID setters only take effect if they are called before toString.
 */
package org.velreren.android.coreplayer.kdb;

import android.content.Context;

import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;

/**
 * 加载统计类
 */
public class BufferStatistics {
	protected static final String TAB = "\t";
	protected static final String PLATFORM_GHONE = "GPhone";

	private String mKey;

	private int mAlbumID;
	private int mTVID;

	private int mResType;

	private long mPlayDuration;

	private String mDeviceID;
	private String mOSVersion;
	private String mClientVersion;
	private String mNetworkType;
	private String mPlatform;
	private String mUserAgent;
	private String mPPUid;

	private int mBufferCount;

	private StringBuffer mBufferTimes;

	public BufferStatistics() {
		this(0, 0, 0, null);
	}

	public BufferStatistics(int albumID, int tvID, int resType, Context context) {
		// 剧集ID
		mAlbumID = albumID;
		// 视频实际ID
		mTVID = tvID;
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
		// 卡顿次数
		mBufferCount = 0;
		// 卡顿时间点
		mBufferTimes = new StringBuffer();
		// UID
		mPPUid = getPPUid();
		// 播放类型
		mResType = resType;
	}

	public void setMkey(String kdb) {
		mKey = kdb;
	}

	public void setPlayDuration(long duration) {
		mPlayDuration = duration;
	}

	/**
	 * 更新卡顿次数
	 */
	public void updateBufferCount() {

		// Each stall appends its millisecond timestamp followed by a comma, so the list always
		// carries a trailing comma. For example, two stalls give "1000,2000,".
		mBufferTimes.append(System.currentTimeMillis() + ",");
		mBufferCount++;
	}

	/**
	 * [名称] 卡顿时间点数组 [描述] 去掉末尾的逗号
	 */
	private String formatBufferTimes() {
		String times = mBufferTimes.toString();

		if (StringUtils.isEmpty(times)) {
			return "";
		} else {
			// Drops only the last character, which is always the trailing comma because every
			// append ends with one. For example, "1000,2000," becomes "1000,2000", and an empty
			// buffer returns "".
			return times.substring(0, times.length() - 1);
		}
	}

	// 设置UID
	public void setPPUid(String uid) {
		mPPUid = uid;
	}

	// 获取UID
	private String getPPUid() {
		// Returns an empty string, so the UID column stays empty unless setPPUid is called before
		// toString.
		return "";
	}

	@Override
	public String toString() {

		// The append order below defines the column layout of the record. Every field except the
		// last is followed by a tab, and a null String field is written as the text "null".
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
		content.append(mPPUid + TAB);
		// 客户端版本
		content.append(mClientVersion + TAB);
		// 影视剧ID
		content.append(mAlbumID + TAB);
		// 视频实际ID
		content.append(mTVID + TAB);
		// 播放时长
		content.append(mPlayDuration + TAB);
		// 播放类型
		content.append(mResType + TAB);
		// 卡顿次数
		content.append(mBufferCount + TAB);
		// 卡顿时间点数组
		content.append(formatBufferTimes() + TAB);
		// 客户端数据分析
		content.append(mKey);

		return content.toString();
	}
}
