package org.velreren.android.corejar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.model.Category;

/**
 * Static device and formatting helpers.
 */
public class Utility {
	/** The device id used when neither the IMEI nor ANDROID_ID is available. */
	private static final String DEFAULT_DEVICE_ID = "000000000000000";

	/**
	 * The device id, never null: the IMEI when it can be read, else Settings.Secure.ANDROID_ID, else
	 * "000000000000000". A null context gives the last.
	 */
	public static String getIMEI(Context ctx) {
		if (ctx == null)
			return DEFAULT_DEVICE_ID;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			if (!StringUtils.isEmpty(id) && id.trim().length() > 0)
				return id.trim();
		} catch (Throwable e) {
		}
		try {
			String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!StringUtils.isEmpty(id) && id.trim().length() > 0)
				return id.trim();
		} catch (Throwable e) {
		}
		return DEFAULT_DEVICE_ID;
	}

	/** The Android release, e.g. "15", made URL-safe; "" when unknown. */
	public static String getOSVersionInfo() {
		return urlSafe(Build.VERSION.RELEASE);
	}

	/**
	 * The app's versionName, or "" for a null context or when it cannot be read.
	 */
	public static String getVersionName(Context ctx) {
		if (ctx == null)
			return "";
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return info == null || info.versionName == null ? "" : info.versionName;
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * Build.MODEL with every character other than letters, digits, '.', '-' and '_' replaced by '_',
	 * so it is URL-safe and unchanged by encoding.
	 */
	public static String getMobileModel() {
		return urlSafe(Build.MODEL);
	}

	/** The current time in the given SimpleDateFormat pattern; "" for a bad pattern. */
	public static String formatDate(String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).format(new Date());
		} catch (Throwable e) {
			return "";
		}
	}

	/** "<model>_Android_<release>", URL-safe. */
	public static String getUserAgentInfo() {
		return getMobileModel() + "_Android_" + getOSVersionInfo();
	}

	/** The current time as "HH:mm". */
	public static String getCurrentTimeBy24Hour() {
		return formatDate("HH:mm");
	}

	/**
	 * Formats a duration as "HH:mm:ss". Accepts "h:m:s" / "m:s" text or a number of seconds; empty
	 * input gives "00:00:00" and anything else is returned as given.
	 */
	public static String getDuration(String duration) {
		if (StringUtils.isEmpty(duration) || duration.trim().length() == 0)
			return "00:00:00";
		String s = duration.trim();
		long seconds;
		if (s.indexOf(':') >= 0) {
			String[] parts = s.split(":");
			if (parts.length < 2 || parts.length > 3)
				return duration;
			seconds = 0;
			for (String part : parts) {
				long v = StringUtils.toLong(part, -1);
				if (v < 0)
					return duration;
				seconds = seconds * 60 + v;
			}
		} else {
			seconds = StringUtils.toLong(s, -1);
			if (seconds < 0)
				return duration;
		}
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * The Hessian service address with the key and device id: callers append "&op=...".
	 */
	public static String uri(Activity activity, Category category, boolean signed) {
		return URLConstants.getHESSIAN_URI() + "?key=" + StringUtils.encoding(QYVedioLib.param_mkey_phone)
				+ "&id=" + StringUtils.encoding(getIMEI(activity));
	}

	private static String urlSafe(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.'
					|| c == '-' || c == '_';
			sb.append(ok ? c : '_');
		}
		return sb.toString();
	}
}
