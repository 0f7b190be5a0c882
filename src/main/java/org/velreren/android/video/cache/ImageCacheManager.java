package org.velreren.android.video.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * In-memory LRU cache of Drawables keyed by image URL, sized to an eighth of the heap. It is safe
 * to use from any thread.
 */
public class ImageCacheManager implements ICacheManager<Drawable> {

	private final LruCache<String, Drawable> mCache;

	public ImageCacheManager() {
		int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Drawable>(Math.max(maxKb, 1024)) {
			/** A bitmap counts its bytes in KB (at least 1); any other drawable counts 1. */
			@Override
			protected int sizeOf(String key, Drawable value) {
				if (value instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
					if (bitmap != null) {
						return Math.max(1, bitmap.getByteCount() / 1024);
					}
				}
				return 1;
			}
		};
	}

	/**
	 * Returns a new Drawable over the cached one's shared state (the same bitmap), so that two
	 * views showing one image do not share bounds or callbacks.
	 */
	@Override
	public Drawable getCache(String key) {
		if (key == null) {
			return null;
		}
		Drawable drawable = mCache.get(key);
		if (drawable != null && drawable.getConstantState() != null) {
			return drawable.getConstantState().newDrawable();
		}
		return drawable;
	}

	@Override
	public void putCache(String key, Drawable value) {
		if (key == null || value == null) {
			return;
		}
		mCache.put(key, value);
	}
}
