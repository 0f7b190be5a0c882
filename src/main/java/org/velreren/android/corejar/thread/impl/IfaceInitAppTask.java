package org.velreren.android.corejar.thread.impl;

import android.content.Context;

import org.json.JSONObject;
import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.model.InitApp;

/**
 * The init interface (iface/initApp). paras copies the reply into QYVedioLib.mInitApp: device id,
 * device type, TS types, P2P support and the newest app version with its download address.
 */
public class IfaceInitAppTask extends BaseIfaceDataTask {

	public IfaceInitAppTask() {
		super();
	}

	/** params[0], the init type, is not part of the request. */
	@Override
	protected String getUrl(Context context, Object... params) {
		return getIfaceUrl(context, "initApp");
	}

	/**
	 * Fills QYVedioLib.mInitApp from a good reply and returns it; returns null, changing nothing,
	 * for a failed or unreadable reply. Fields the reply lacks keep their values. The device type
	 * is also stored so the next start reads it.
	 */
	@Override
	public Object paras(Context context, Object raw) {
		JSONObject result = readResult(raw);
		if (result == null) {
			return null;
		}
		InitApp initApp = QYVedioLib.mInitApp;
		initApp.did = readString(result, "did", initApp.did);
		initApp.device_type = readString(result, "device_type", initApp.device_type);
		initApp.tsType = readString(result, "tsType", initApp.tsType);
		initApp.isSuportP2P = readInt(result, "isSuportP2P", initApp.isSuportP2P);
		initApp.upVersion = readString(result, "version", initApp.upVersion);
		initApp.upUrl = readString(result, "url", initApp.upUrl);
		if (context != null && initApp.device_type != null) {
			SharedPreferencesFactory.setDeviceType(context, initApp.device_type);
		}
		Log("init: did=" + initApp.did + " tsType=" + initApp.tsType + " version=" + initApp.upVersion);
		return initApp;
	}
}
