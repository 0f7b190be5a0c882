package org.velreren.android.video.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.InitApp;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.video.LogicVar;

/**
 * Offers the newer app version announced by the init reply (mInitApp.upVersion / upUrl).
 */
public class UpdateUtils {

	protected static final String TAG = "UpdateUtils";

	/**
	 * When mInitApp.upVersion is newer than this app's version name, shows a dialog whose
	 * positive button opens mInitApp.upUrl and whose negative button calls listener. The offer is
	 * made at most once per process (LogicVar.gUpdatePrompt). Returns true when the dialog was
	 * shown.
	 */
	public static boolean updateAPK(final Activity activity, final DialogInterface.OnClickListener listener) {
		InitApp initApp = QYVedioLib.mInitApp;
		if (activity == null || activity.isFinishing() || initApp == null || !LogicVar.gUpdatePrompt) {
			return false;
		}
		final String upUrl = initApp.upUrl;
		String current = Utility.getVersionName(activity);
		if (StringUtils.isEmpty(upUrl) || compareVersion(initApp.upVersion, current) <= 0) {
			return false;
		}
		DebugLog.log(TAG, "update " + current + " -> " + initApp.upVersion);
		LogicVar.gUpdatePrompt = false;
		new AlertDialog.Builder(activity)
				.setTitle("版本更新")
				.setMessage("发现新版本 " + initApp.upVersion + "（当前版本 " + current + "），是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upUrl)));
						} catch (Exception e) {
							DebugLog.log(TAG, "cannot open " + upUrl + ": " + e);
						}
					}
				})
				.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							listener.onClick(dialog, which);
						}
					}
				})
				.show();
		return true;
	}

	/**
	 * Compares dotted versions part by part as numbers ("3.10" is newer than "3.9", "3.1" equals
	 * "3.1.0"); the leading digits of a part count, other parts are 0. An empty version is the
	 * oldest.
	 */
	static int compareVersion(String a, String b) {
		if (StringUtils.isEmpty(a)) {
			return StringUtils.isEmpty(b) ? 0 : -1;
		}
		if (StringUtils.isEmpty(b)) {
			return 1;
		}
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long na = i < pa.length ? leadingNumber(pa[i]) : 0;
			long nb = i < pb.length ? leadingNumber(pb[i]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}

	private static long leadingNumber(String part) {
		long n = 0;
		String s = part.trim();
		for (int i = 0; i < s.length() && i < 18; i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				break;
			}
			n = n * 10 + (c - '0');
		}
		return n;
	}
}
