/*
 * Keeps a process-wide map of strings that is shared through static methods. getCached reads while
 * holding the map's lock, and putCached adds only keys not yet present, so the first value stored
 * for a key stays.
 */
package app.core;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public abstract class StringCache {
	public static byte[] data;

	public static boolean ready;

	public static boolean enabled;

	public static volatile ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>(8);

	public static final Integer TYPE_ONE = Integer.valueOf(1);

	public static final Integer TYPE_TWO = Integer.valueOf(2);

	public static final Integer TYPE_THREE = Integer.valueOf(3);

	public static final Integer TYPE_FOUR = Integer.valueOf(4);

	public static final Integer TYPE_FIVE = Integer.valueOf(5);

	/**
	 * Returns an empty string when the key is missing or the lookup throws, e.g. for a null key;
	 * putCached never stores empty values.
	 */
	public static String getCached(String key) {
		String result = "";
		try {
			synchronized (StringCache.cache) {
				if (StringCache.cache != null) {
					if (StringCache.cache.containsKey(key)) {
						result = StringCache.cache.get(key);
					}
				}
			}
		} catch (Throwable e) {
		}
		return result;
	}

	public static void putCached(String key, String value) {
		try {
			// Empty or null keys and values are ignored.
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				return;
			}
			synchronized (StringCache.cache) {
				if (StringCache.cache == null) {
					StringCache.cache = new ConcurrentHashMap<String, String>(8);
				}
				// An existing entry is never replaced; later puts for the same key are dropped.
				if (!StringCache.cache.containsKey(key)) {
					StringCache.cache.put(key, value);
				}
			}
		} catch (Throwable e) {
		}
	}
}
