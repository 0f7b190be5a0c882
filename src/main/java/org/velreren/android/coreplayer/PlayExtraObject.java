package org.velreren.android.coreplayer;

import hessian._A;
import hessian._T;

import java.io.Serializable;

import org.velreren.android.corejar.model.DownloadObject;

/**
 * What the player activity is started with, passed as the extra "EXTRA_NAME_FORSTATISTICS".
 * Every value it holds must be Serializable.
 */
public class PlayExtraObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/** saved play position in seconds; above 0 the player seeks there */
	public int playTime = 0;
	public _A aObj;
	public _T tObj;
	public _T tNextObj;
	public String mPlayAddr;
	public String mNextPlayAddr;
	/** download address, as returned by the address lookup */
	public String mDownAddr;
	/** statistics: [0] source code, [2] category id */
	public Object[] mForStatistics;
	/** finished download of the current and of the next episode */
	public DownloadObject dObj;
	public DownloadObject dNextObj;
	/** id of the album to play next; 0 means none */
	public int aNextId = 0;
}
