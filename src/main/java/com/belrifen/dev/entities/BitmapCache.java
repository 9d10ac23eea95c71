/*
 * Wraps an LruCache measured in kilobytes and keyed by pixel size and url together, so the same
 * url can be held at several sizes.
 */
package com.belrifen.dev.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache, one entry per url and pixel size (maxCache). It holds up to an eighth of
 * the heap; the least recently used bitmaps go first.
 */
public class BitmapCache
{
	private final LruCache<String, Bitmap> cache;

	public BitmapCache()
	{
		// A 256 MB heap limit gives 262144 KB / 8 = 32768 KB of budget.
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// At least 1, so bitmaps under 1 KB still count against the budget.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * Caches the bitmap unless the url is already cached at that size (remove it first to replace
	 * it).
	 *
	 * @return the cached bitmap
	 */
	public Bitmap add(Context context, String url, int maxCache, Bitmap bitmap)
	{
		if (url == null || bitmap == null)
			return bitmap;
		String key = key(url, maxCache);
		// An existing entry wins and is returned, so callers should use the return value rather
		// than the bitmap they passed in.
		Bitmap cached = cache.get(key);
		if (cached != null)
			return cached;
		cache.put(key, bitmap);
		return bitmap;
	}

	public Bitmap get(Context context, String url, int maxCache)
	{
		return (url != null) ? cache.get(key(url, maxCache)) : null;
	}

	public void remove(Context context, String url, int maxCache)
	{
		if (url != null)
			cache.remove(key(url, maxCache));
	}

	public void clear()
	{
		cache.evictAll();
	}

	private static String key(String url, int maxCache)
	{
		// Size 200 and url u give the key 200|u.
		return maxCache + "|" + url;
	}
}
