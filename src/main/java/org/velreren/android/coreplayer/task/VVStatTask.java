package org.velreren.android.coreplayer.task;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.thread.HttpHelper;

/**
 * Uploads a VV (play) record. execute(String statText, String filesDir, Boolean force):
 * <ul>
 * <li>force: the record is only appended to &lt;filesDir&gt;/vv_cache.txt, to be sent later;</li>
 * <li>otherwise the cached records and this one are POSTed, one per line, to
 * URLConstants.getVV_URI(). On success the cache is deleted; on failure this record joins it.</li>
 * </ul>
 * The result is true when the record was sent or cached.
 */
public class VVStatTask extends AsyncTask<Object, Void, Boolean> {

	protected static final String TAG = "VVStatTask";
	public static final String CACHE_FILE_NAME = "vv_cache.txt";
	private static final Object LOCK = new Object();

	public VVStatTask() {
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		String text = params.length > 0 && params[0] != null ? oneLine(String.valueOf(params[0])) : "";
		String dir = params.length > 1 && params[1] != null ? String.valueOf(params[1]) : null;
		boolean force = params.length > 2 && Boolean.TRUE.equals(params[2]);
		File cache = dir == null ? null : new File(dir, CACHE_FILE_NAME);
		synchronized (LOCK) {
			if (force) {
				return text.length() > 0 && append(cache, text);
			}
			String cached = read(cache);
			StringBuilder body = new StringBuilder(cached);
			if (text.length() > 0) {
				body.append(text).append('\n');
			}
			if (body.length() == 0) {
				return false;
			}
			try {
				HttpHelper.post(URLConstants.getVV_URI(), body.toString(), null);
				if (cache != null && cached.length() > 0) {
					cache.delete();
				}
				return true;
			} catch (IOException e) {
				DebugLog.log(TAG, "upload failed, caching: " + e);
				return text.length() > 0 && append(cache, text);
			}
		}
	}

	/** The record on one line, so the cache holds one record per line. */
	private static String oneLine(String text) {
		return text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ').trim();
	}

	/** Appends one record line; false when there is no cache file or the write fails. */
	private static boolean append(File cache, String line) {
		if (cache == null) {
			return false;
		}
		Writer w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(cache, true), "UTF-8");
			w.write(line);
			w.write('\n');
			return true;
		} catch (IOException e) {
			DebugLog.log(TAG, "cannot write " + cache + ": " + e);
			return false;
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The non-empty lines of the cache, each ending with "\n"; "" when there is none. */
	private static String read(File cache) {
		StringBuilder sb = new StringBuilder();
		if (cache == null || !cache.exists()) {
			return "";
		}
		BufferedReader r = null;
		try {
			r = new BufferedReader(new InputStreamReader(new FileInputStream(cache), "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().length() > 0) {
					sb.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			DebugLog.log(TAG, "cannot read " + cache + ": " + e);
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}
}
