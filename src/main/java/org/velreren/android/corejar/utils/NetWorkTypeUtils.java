package org.velreren.android.corejar.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state helpers over ConnectivityManager's active network.
 */
public class NetWorkTypeUtils {

	/**
	 * The kind of the active network. MOBILE_2G is slow cellular data, MOBILE_3G any faster cellular
	 * data (3G and newer), OTHER a connection that is neither Wi-Fi nor cellular (e.g. Ethernet).
	 */
	public enum NetworkStatus {
		OFF, WIFI, MOBILE_2G, MOBILE_3G, OTHER
	}

	/**
	 * The active network when it is connected, otherwise null (also for a null context or when the
	 * state cannot be read).
	 */
	public static NetworkInfo getAvailableNetWorkInfo(Context ctx) {
		if (ctx == null)
			return null;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return null;
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected() ? info : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * OFF without a connected network, WIFI for Wi-Fi, MOBILE_2G / MOBILE_3G for cellular by
	 * generation, OTHER otherwise.
	 */
	public static NetworkStatus getNetworkStatus(Context ctx) {
		NetworkInfo info = getAvailableNetWorkInfo(ctx);
		if (info == null)
			return NetworkStatus.OFF;
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetworkStatus.WIFI;
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			return is2G(info.getSubtype()) ? NetworkStatus.MOBILE_2G : NetworkStatus.MOBILE_3G;
		default:
			return NetworkStatus.OTHER;
		}
	}

	/**
	 * The network kind as URL-safe text: "off", "wifi", "2g", "3g", "4g", "5g" or "other". A null
	 * context gives "off".
	 */
	public static String getNetWorkType(Context ctx) {
		NetworkStatus status = getNetworkStatus(ctx);
		switch (status) {
		case WIFI:
			return "wifi";
		case MOBILE_2G:
			return "2g";
		case MOBILE_3G: {
			NetworkInfo info = getAvailableNetWorkInfo(ctx);
			int subtype = info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype();
			if (subtype == TelephonyManager.NETWORK_TYPE_LTE)
				return "4g";
			if (subtype == TelephonyManager.NETWORK_TYPE_NR)
				return "5g";
			return "3g";
		}
		case OTHER:
			return "other";
		default:
			return "off";
		}
	}

	private static boolean is2G(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return true;
		default:
			return false;
		}
	}
}
