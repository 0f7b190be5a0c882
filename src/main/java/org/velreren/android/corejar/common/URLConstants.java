package org.velreren.android.corejar.common;

import org.velreren.android.video.properties.QIYIConfiguration;

/**
 * Request addresses, all built on the configured server (QIYIConfiguration.getServer, which ends
 * with "/"). They are computed on each call, so a changed server setting takes effect at once.
 */
public class URLConstants {

	/** Base of the JSON interface API; callers append the interface name, e.g. "iface12?". */
	public static String getIFACE_URI() {
		return QIYIConfiguration.getServer() + "iface/";
	}

	/** Address of the kdb (buffering statistics) POST, form field "kdb". */
	public static String getKDB_LOG_URI() {
		return QIYIConfiguration.getServer() + "kdb";
	}

	/** Address of the Hessian service; callers append "?key=..&id=..&op=...". */
	public static String getHESSIAN_URI() {
		return QIYIConfiguration.getServer() + "hessian";
	}

	/** Address of the VV (play record) upload. */
	public static String getVV_URI() {
		return QIYIConfiguration.getServer() + "vv";
	}

	/** Address of the app statistics upload. */
	public static String getSTAT_URI() {
		return QIYIConfiguration.getServer() + "stat";
	}
}
