package org.velreren.android.corejar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Builds, shows and returns simple alert dialogs. Showing does not block; a null listener only
 * dismisses the dialog.
 */
public class QyBuilder {
	private static final String TAG = "QyBuilder";

	/**
	 * Two buttons: text1 with l1 is the positive button, text2 with l2 the negative one.
	 */
	public static AlertDialog call(Context ctx, String title, String text1, String text2, String message,
			DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton(text1, orDismiss(l1))
				.setNegativeButton(text2, orDismiss(l2));
		return show(builder);
	}

	/**
	 * One OK button (android.R.string.ok) that runs l.
	 */
	public static AlertDialog call(Context ctx, String title, String message, DialogInterface.OnClickListener l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, orDismiss(l));
		return show(builder);
	}

	private static DialogInterface.OnClickListener orDismiss(DialogInterface.OnClickListener l) {
		if (l != null)
			return l;
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	}

	/** A window that is already gone (finished activity) leaves the dialog unshown. */
	private static AlertDialog show(AlertDialog.Builder builder) {
		AlertDialog dialog = builder.create();
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			DebugLog.log(TAG, "dialog not shown: " + e.getMessage());
		}
		return dialog;
	}
}
