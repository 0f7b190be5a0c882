package org.velreren.android.corejar.model;

import java.io.Serializable;

/**
 * A play record. addtime is epoch seconds; videoPlayTime is the position in seconds, 0 meaning the
 * episode was finished; videoDuration is in seconds.
 */
public class RC implements Serializable {
	private static final long serialVersionUID = 1L;

	public long addtime;
	public int tvId;
	public String videoName;
	public long videoDuration;
	public int albumId;
	public String albumName;
	public int terminalId;
	public int channelId;
	public String userId;
	public String nextVideoUrl;
	public long videoPlayTime;
	public String _img;
	public String _sc;
	public String tvfcs;
	public int nextTvid;

	public RC() {
	}
}
