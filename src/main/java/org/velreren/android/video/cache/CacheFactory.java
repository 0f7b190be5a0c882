package org.velreren.android.video.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Creates the app's caches.
 */
public class CacheFactory {

	/** The in-memory Drawable cache of images, keyed by URL. */
	public static final byte TYPE_IMAGE = 2;

	/**
	 * Returns a new image cache for TYPE_IMAGE and null for any other type. The context is not
	 * needed by the memory cache.
	 */
	public static ICacheManager<Drawable> creator(byte type, Context context) {
		switch (type) {
		case TYPE_IMAGE:
			return new ImageCacheManager();
		default:
			return null;
		}
	}
}
