package org.velreren.android.coreplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.video.factory.ViewObjectFactory;

/**
 * Static helpers of the player. Every ifNull check is null-safe on the activity: a null activity
 * counts as "missing".
 */
public abstract class AbstractPlayTools {
	protected static final String TAG = "PlayTools";

	/** True when there is no activity or it has no extra object. */
	public static boolean ifNullExtraObject(AbstractPlayActivity activity) {
		return activity == null || activity.getE() == null;
	}

	/** True when there is no activity or it has no user. */
	public static boolean ifNullUser(AbstractPlayActivity activity) {
		return activity == null || activity.getPlayUser() == null;
	}

	/** True when there is no activity or it has no current episode. */
	public static boolean ifNullTObject(AbstractPlayActivity activity) {
		return activity == null || activity.getT() == null;
	}

	/** True when there is no activity or it has no album. */
	public static boolean ifNullAObject(AbstractPlayActivity activity) {
		return activity == null || activity.getA() == null;
	}

	/** True when there is no activity or it has no next episode. */
	public static boolean ifNullTNextObject(AbstractPlayActivity activity) {
		return activity == null || activity.getNextT() == null;
	}

	/** True when there is no activity or it has no download object. */
	public static boolean ifNullDObject(AbstractPlayActivity activity) {
		return activity == null || activity.getD() == null;
	}

	/** True when there is no activity or its play address is empty. */
	public static boolean ifNullPlayAddr(AbstractPlayActivity activity) {
		return activity == null || StringUtils.isEmpty(activity.getPlayAddr());
	}

	/** True when there is no activity or its next play address is empty. */
	public static boolean ifNullNextPlayAddr(AbstractPlayActivity activity) {
		return activity == null || StringUtils.isEmpty(activity.getNextPlayAddr());
	}

	/** True when there is no activity or it has no statistics record. */
	public static boolean ifNullStatObject(AbstractPlayActivity activity) {
		return activity == null || activity.getStat() == null;
	}

	/**
	 * Finishes the activity, when there is one, and returns false; callers go on afterwards.
	 */
	public static boolean finishPlayActivity(AbstractPlayActivity activity) {
		if (activity != null) {
			activity.finish();
		}
		return false;
	}

	/**
	 * The server part of an address: "http://host:8080/a/b?c" gives "host:8080". An address
	 * without a scheme, such as a local file path, or null gives "".
	 */
	public static String getAddr(String url) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return "";
		}
		start += 3;
		int end = url.length();
		for (int i = start; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		String authority = url.substring(start, end);
		// drop any user info
		int at = authority.lastIndexOf('@');
		return at > -1 ? authority.substring(at + 1) : authority;
	}

	/**
	 * Formats ms as "HH:mm:ss": 3725000 gives "01:02:05".
	 */
	public static String stringForTime(int timeMs) {
		StringBuilder formatBuilder = new StringBuilder();
		Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}

	/** Sets the visibility of a view; a null view is skipped. */
	public static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/** Sets the visibility of the child viewId of parent; a missing parent or child is skipped. */
	public static void setVisibility(View parent, int viewId, int visibility) {
		if (parent != null && parent.findViewById(viewId) != null) {
			parent.findViewById(viewId).setVisibility(visibility);
		}
	}

	/**
	 * Sets the text of the TextView viewId under parent. With resId 0 the first argument is
	 * shown as is; otherwise the string resource is formatted with all arguments. Nothing happens
	 * without arguments, or when the view is missing.
	 */
	public static void setText(Context context, View parent, int viewId, int resId,
			Object... args) {
		if (parent == null || StringUtils.isEmptyArray(args)) {
			return;
		}
		View v = parent.findViewById(viewId);
		if (!(v instanceof TextView)) {
			return;
		}
		if (resId == 0) {
			((TextView) v).setText(StringUtils.maskNull(String.valueOf(args[0])));
		} else if (context != null) {
			((TextView) v).setText(context.getString(resId, args));
		}
	}

	/** The 1-based position of the episode tvId among tv.get("other"), as ViewObjectFactory.whichTv gives it. */
	public static int whichTv(Map<String, Object> tv, int tvId) {
		return ViewObjectFactory.whichTv(tv, tvId);
	}

	/**
	 * Shows a one-button dialog with the message msgRes and returns it. The button (okRes) runs
	 * ok and closes the dialog. Returns null when the activity is missing or finishing.
	 */
	public static AlertDialog alertDialog(Activity activity, int msgRes, int okRes,
			DialogInterface.OnClickListener ok) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(msgRes)
				.setPositiveButton(okRes, ok)
				.setCancelable(false)
				.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a two-button dialog with the message msgRes and returns it: okRes runs ok, cancelRes
	 * runs cancel, and either closes the dialog. Returns null when the activity is missing or
	 * finishing.
	 */
	public static AlertDialog alertDialog(Activity activity, int msgRes, int okRes,
			int cancelRes, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(msgRes)
				.setPositiveButton(okRes, ok)
				.setNegativeButton(cancelRes, cancel)
				.setCancelable(false)
				.create();
		dialog.show();
		return dialog;
	}
}
