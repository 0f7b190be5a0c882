package org.velreren.android.corejar;

import android.content.Context;

import org.velreren.android.corejar.databaseAgent.AlbumRecordAgent;
import org.velreren.android.corejar.databaseAgent.TvRecordAgent;
import org.velreren.android.corejar.model.InitApp;
import org.velreren.android.corejar.model.UserInfo;

/**
 * Process-wide library state: the database agents handed over at startup plus the global values
 * the app shares (request key, init reply, login, copyright and P2P flags). mInitApp and mUserInfo
 * exist as soon as the class loads.
 */
public class QYVedioLib {
	public static String param_mkey_phone = "";
	public static Context s_globalContext;
	public static InitApp mInitApp = new InitApp();
	public static UserInfo mUserInfo = new UserInfo();
	public static int mPassCopyright = 0;
	public static boolean isCPUSupportForP2P = false;

	private static QYVedioLib _instance;

	private Object mAlbumIdListAgent;
	private AlbumRecordAgent mAlbumAgent;
	private Object mObjectAgent;
	private TvRecordAgent mTvAgent;
	private Object mOtherAgent;
	private Object mRcAgent;

	private QYVedioLib() {
	}

	public static synchronized QYVedioLib getInstance() {
		if (_instance == null) {
			_instance = new QYVedioLib();
		}
		return _instance;
	}

	/**
	 * Stores the agents. A later call replaces all of them.
	 */
	public void initAgent(Object albumIdListAgent, AlbumRecordAgent albumAgent, Object objectAgent,
			TvRecordAgent tvAgent, Object otherAgent, Object rcAgent) {
		mAlbumIdListAgent = albumIdListAgent;
		mAlbumAgent = albumAgent;
		mObjectAgent = objectAgent;
		mTvAgent = tvAgent;
		mOtherAgent = otherAgent;
		mRcAgent = rcAgent;
	}

	/** The 2nd argument of initAgent, or null before it ran. */
	public AlbumRecordAgent getAlbumRecordAgent() {
		return mAlbumAgent;
	}

	/** The 4th argument of initAgent, or null before it ran. */
	public TvRecordAgent getTvRecordAgent() {
		return mTvAgent;
	}
}
