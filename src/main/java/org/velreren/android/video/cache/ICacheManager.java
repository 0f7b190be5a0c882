package org.velreren.android.video.cache;

/**
 * A keyed cache. The image cache (LogicVar.mImageCacheManager) is keyed by image URL.
 */
public interface ICacheManager<T> {

	/** The cached value, or null on a miss or a null key. */
	T getCache(String key);

	/** Stores the value; a null key or value is ignored. */
	void putCache(String key, T value);
}
