package org.velreren.android.video.properties;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * App configuration read from the classpath resource
 * org/velreren/android/video/properties/xvideo.properties. The file is loaded lazily on first use,
 * so the static getters work even before getInstance has run. The system property "xvideo.server"
 * overrides the file's server and is read on every call.
 */
public class QIYIConfiguration {

	private static final String PROPERTIES_PATH = "org/velreren/android/video/properties/xvideo.properties";
	private static final String KEY_SERVER = "server";
	private static final String KEY_EXPORT_KEY = "export_key";
	private static final String SYSTEM_PROPERTY_SERVER = "xvideo.server";
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8765/";

	private static QIYIConfiguration _instance;
	private static Properties mProperties;

	protected Context mContext;

	private QIYIConfiguration(Context context) {
		mContext = context;
	}

	/**
	 * Returns the single instance, loading the settings if they are not loaded yet.
	 */
	public static synchronized QIYIConfiguration getInstance(Context context) {
		if (_instance == null) {
			_instance = new QIYIConfiguration(context == null ? null : context.getApplicationContext());
		}
		getProperties();
		return _instance;
	}

	/**
	 * Loads the settings file once. A missing or unreadable file gives empty settings, so the
	 * getters fall back to their defaults.
	 */
	private static synchronized Properties getProperties() {
		if (mProperties == null) {
			Properties p = new Properties();
			InputStream in = null;
			try {
				ClassLoader loader = QIYIConfiguration.class.getClassLoader();
				in = loader == null ? ClassLoader.getSystemResourceAsStream(PROPERTIES_PATH)
						: loader.getResourceAsStream(PROPERTIES_PATH);
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			mProperties = p;
		}
		return mProperties;
	}

	/**
	 * The value of a setting, trimmed, or def when it is absent or empty.
	 */
	private static String get(String key, String def) {
		String value = getProperties().getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		return value.trim();
	}

	/** The app key sent as the "key" request parameter; "" when none is configured. */
	public static String getExportKey() {
		return get(KEY_EXPORT_KEY, "");
	}

	/**
	 * The server base address, always ending with "/". The system property "xvideo.server" wins
	 * over the file.
	 */
	public static String getServer() {
		String server = System.getProperty(SYSTEM_PROPERTY_SERVER);
		if (server == null || server.trim().length() == 0) {
			server = get(KEY_SERVER, DEFAULT_SERVER);
		}
		server = server.trim();
		if (!server.endsWith("/")) {
			server = server + "/";
		}
		return server;
	}
}
