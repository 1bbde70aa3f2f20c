/*
 * Holds one process-wide LRU cache of Drawables keyed by string, with a capacity of one eighth of
 * the VM's maximum heap measured in kilobytes. getInstance creates the single instance on first
 * call, and addToCache stores a value only when its key has no entry yet, so an existing drawable
 * is never replaced.
 */
package com.drateto.function.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

public class CacheHandler {

	private static CacheHandler instance = null;
	private LruCache<String, Drawable> cache = null;
	
	private CacheHandler() {
		int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8; //最大存快取可用空間為1/8
		cache = new LruCache<String, Drawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, Drawable value) {
				if (value instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
					if (bitmap != null) {
						// Weights are in KB to match the KB capacity, with a minimum of 1 so tiny
						// bitmaps still count; drawables without a bitmap also count as 1.
						return Math.max(1, bitmap.getByteCount() / 1024);
					}
				}
				return 1;
			}
		};
	}
	
	public static CacheHandler getInstance() {
		if(instance == null) {
			instance = new CacheHandler();
		}
		return instance;
	}
	
	public void addToCache(String key, Drawable value) {
		if(getFromCache(key) == null) {
			cache.put(key, value);
		}
	}
	
	public Drawable getFromCache(String key) {
		return cache.get(key);
	}
}
