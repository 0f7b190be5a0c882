package org.velreren.android.video.database.adapter;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.thread.HttpHelper;

/**
 * App usage statistics. statistics records an event line in memory ("UPTIME\t&lt;time ms&gt;" or
 * "TAB_CLICK\t&lt;view id&gt;"); builder appends the pending lines to statistics.txt in the app's
 * files dir; send POSTs the stored and pending lines to URLConstants.getSTAT_URI() and drops them
 * once the server accepted them. The files dir comes from QYVedioLib.s_globalContext; without it
 * lines stay in memory.
 */
public class StatisticsUtil {

	protected static final String TAG = "StatisticsUtil";
	public static final String FILE_NAME = "statistics.txt";

	/** The kinds of event recorded. */
	public enum Type {
		/** The app started; the value recorded is the time. */
		UPTIME,
		/** A button was clicked; the value recorded is its id. */
		TAB_CLICK
	}

	private static final Object LOCK = new Object();
	private static final List<String> mPending = new ArrayList<String>();

	/** Records one event in memory. value is the clicked id for TAB_CLICK and unused for UPTIME. */
	public static void statistics(Type type, int value) {
		if (type == null) {
			return;
		}
		String line = type == Type.UPTIME ? type.name() + "\t" + System.currentTimeMillis()
				: type.name() + "\t" + value;
		synchronized (LOCK) {
			mPending.add(line);
		}
	}

	/**
	 * Appends the pending events to the statistics file and clears them from memory. Without a
	 * files dir, or when the write fails, they stay pending.
	 */
	public static void builder() {
		synchronized (LOCK) {
			File file = getFile();
			if (file == null || mPending.isEmpty()) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (String line : mPending) {
				sb.append(line).append('\n');
			}
			OutputStream out = null;
			try {
				out = new FileOutputStream(file, true);
				out.write(sb.toString().getBytes("UTF-8"));
				mPending.clear();
			} catch (IOException e) {
				DebugLog.log(TAG, "cannot write " + file + ": " + e);
			} finally {
				close(out);
			}
		}
	}

	/**
	 * Uploads the stored and pending events in one POST, blocking; run it off the main thread.
	 * Pending events are first moved to the file (builder). On success exactly the lines sent are
	 * removed, so events recorded meanwhile are kept. Returns true when something was sent.
	 */
	public static boolean send() {
		File file;
		byte[] stored;
		List<String> pending;
		synchronized (LOCK) {
			builder();
			file = getFile();
			stored = read(file);
			// Without a files dir the events never left memory.
			pending = file == null ? new ArrayList<String>(mPending) : new ArrayList<String>();
		}
		StringBuilder body = new StringBuilder(bytesToString(stored));
		if (body.length() > 0 && body.charAt(body.length() - 1) != '\n') {
			body.append('\n');
		}
		for (String line : pending) {
			body.append(line).append('\n');
		}
		if (body.length() == 0) {
			return false;
		}
		try {
			HttpHelper.post(URLConstants.getSTAT_URI(), body.toString(), null);
		} catch (IOException e) {
			DebugLog.log(TAG, "upload failed: " + e);
			return false;
		}
		synchronized (LOCK) {
			if (file != null) {
				dropHead(file, stored.length);
			} else {
				// Events are only appended while there is no file, so the sent ones are the head.
				mPending.subList(0, Math.min(pending.size(), mPending.size())).clear();
			}
		}
		return true;
	}

	/** The statistics file in the app's files dir, or null without a context. */
	private static File getFile() {
		Context context = QYVedioLib.s_globalContext;
		if (context == null) {
			return null;
		}
		File dir = context.getFilesDir();
		return dir == null ? null : new File(dir, FILE_NAME);
	}

	/** Removes the first n bytes (those sent) from the file, deleting it when nothing remains. */
	private static void dropHead(File file, int n) {
		if (n <= 0) {
			return;
		}
		byte[] now = read(file);
		if (now.length <= n) {
			file.delete();
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			out.write(now, n, now.length - n);
		} catch (IOException e) {
			DebugLog.log(TAG, "cannot rewrite " + file + ": " + e);
		} finally {
			close(out);
		}
	}

	private static byte[] read(File file) {
		if (file == null || !file.exists()) {
			return new byte[0];
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			DebugLog.log(TAG, "cannot read " + file + ": " + e);
			return new byte[0];
		} finally {
			close(in);
		}
	}

	private static String bytesToString(byte[] data) {
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
