package org.velreren.android.corejar.thread;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.SerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests shared by the data tasks (java.net.HttpURLConnection). Call only off the
 * main thread. Any status other than 2xx is reported as an IOException.
 */
public class HttpHelper {

	public static final int CONNECT_TIMEOUT = 10 * 1000;
	public static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * Hessian DTOs are resolved with the loader that loaded this class, not the thread's context
	 * loader, so worker threads find the app's classes.
	 */
	private static SerializerFactory mSerializerFactory;

	/** GETs the url and returns the whole body. */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			checkStatus(conn);
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** GETs the url and returns the body as UTF-8 text. */
	public static String getString(String url) throws IOException {
		return new String(get(url), "UTF-8");
	}

	/**
	 * GETs the url and reads the single Hessian 2 object the body holds; null when the server
	 * wrote a null object.
	 */
	public static Object getHessian(String url) throws IOException {
		byte[] body = get(url);
		if (body.length == 0) {
			throw new IOException("empty hessian reply: " + url);
		}
		Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(body));
		in.setSerializerFactory(getSerializerFactory());
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * POSTs text as UTF-8 with the given content type (text/plain when null). Returns normally
	 * only on a 2xx reply.
	 */
	public static void post(String url, String body, String contentType) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			byte[] data = (body == null ? "" : body).getBytes("UTF-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Type", contentType == null ? "text/plain; charset=UTF-8" : contentType);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			checkStatus(conn);
			readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static synchronized SerializerFactory getSerializerFactory() {
		if (mSerializerFactory == null) {
			mSerializerFactory = new SerializerFactory(HttpHelper.class.getClassLoader());
		}
		return mSerializerFactory;
	}

	private static HttpURLConnection open(String url) throws IOException {
		if (url == null) {
			throw new IOException("no url");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " for " + conn.getURL());
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
