/*
 * Keeps values in a concurrent map, each wrapped with the time it was stored or renewed, and
 * treats an entry as gone once its age exceeds the instance TTL. Reads check the age lazily and
 * drop stale entries. Every constructed cache also registers in a static list, and one shared
 * timer walks that list each minute to remove expired entries from all caches.
 */
package com.belnonex.webprinter.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCache<K, V> implements Cache<K, V> {

	/**
	 * Values are wrapped with their timestamp so the age check needs no second map; removals
	 * elsewhere pass the wrapper so only an unchanged entry is dropped.
	 */
	private Map<K, ObjectWithTime<V>> map = new ConcurrentHashMap<K, ObjectWithTime<V>>();

	/**
	 * Default lifetime in milliseconds: 60,000, i.e. one minute.
	 */
	private long cacheTTL = 1 * 60 * 1000L;

	public SimpleCache() {
		// Registration is what lets the static sweeper reach this instance's map.
		cacheInstances.add(this);
	}

	public long getCacheTTL() {
		return cacheTTL;
	}

	public SimpleCache<K, V> setCacheTTL(long cacheTTL) {
		this.cacheTTL = cacheTTL;
		return this;
	}

	/**
	 * The int overload widens to long, so setTimeToLive(5000) means a 5-second TTL.
	 */
	public SimpleCache<K, V> setTimeToLive(int cacheTTL) {
		return setCacheTTL(cacheTTL);
	}

	public SimpleCache<K, V> setTimeToLive(long cacheTTL) {
		return setCacheTTL(cacheTTL);
	}

	/**
	 * Reports presence without removing a stale entry, unlike get.
	 */
	public boolean hasKey(String key) {
		ObjectWithTime<V> ot = map.get(key);
		if (ot == null) {
			return false;
		}
		if (isExpired(ot)) {
			return false;
		}
		return true;
	}

	public void clear() {
		this.map.clear();
	}

	public V get(K key) {
		ObjectWithTime<V> ot = map.get(key);
		if (ot == null) {
			return null;
		}
		if (isExpired(ot)) {
			// The two-argument remove deletes only if the key still maps to this wrapper, so a
			// fresh put racing with this read survives.
			map.remove(key, ot);
			return null;
		}

		return ot.getObject();
	}

	public Map<K, V> snapshot() {
		Map<K, V> snapshot = new HashMap<K, V>();
		// Copying first gives a stable view to iterate; expired entries are skipped but left in
		// the live map.
		Map<K, ObjectWithTime<V>> clone = new HashMap<K, ObjectWithTime<V>>();
		clone.putAll(map);
		Iterator<Map.Entry<K, ObjectWithTime<V>>> iter = clone.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<K, ObjectWithTime<V>> entry = iter.next();
			K key = entry.getKey();
			ObjectWithTime<V> ot = entry.getValue();
			if (ot == null || isExpired(ot)){
				continue;
			}
			snapshot.put(key, ot.getObject());
		}
		return snapshot;
	}

	public void put(K key, V value) {
		// A new wrapper restarts the clock, so overwriting a key also extends its life.
		ObjectWithTime<V> ot = new ObjectWithTime<V>(value);
		map.put(key, ot);
	}

	public V remove(K key) {
		ObjectWithTime<V> ot = map.remove(key);
		if (ot == null) {
			return null;
		}
		// The entry is removed either way, but a stale value is reported as null.
		if (isExpired(ot)) {
			return null;
		}
		return ot.getObject();
	}

	public void renew(K key) {
		ObjectWithTime<V> ot = map.get(key);
		if (ot == null) {
			return;
		}
		// Resets the age even for an entry already past its TTL, reviving it if no read or sweep
		// removed it first.
		ot.time = System.currentTimeMillis();
	}

	private boolean isExpired(ObjectWithTime<?> ot) {
		// Strictly greater: with TTL 60000 and a put at t=0, the entry is still valid at t=60000
		// and expired at t=60001.
		if (System.currentTimeMillis() - ot.getTime() > cacheTTL) {
			return true;
		}
		return false;
	}

	private static class ObjectWithTime<V> {

		private V object;

		private long time;

		public ObjectWithTime(V object) {
			this.object = object;
			this.time = System.currentTimeMillis();
		}

		public V getObject() {
			return object;
		}

		public long getTime() {
			return time;
		}

	}

	private static Timer evictTimer = new Timer();

	private static List<SimpleCache<?, ?>> cacheInstances = Collections.synchronizedList(new ArrayList<SimpleCache<?, ?>>());

	static {
		// The sweep runs every minute after a one-minute delay regardless of each cache's TTL, so
		// an unread stale entry can linger up to about one extra interval.
		long interval = 60 * 1000L;
		evictTimer.schedule(new TimerTask() {

			public void run() {
				// Copy the registered caches so the synchronized list is not held while sweeping.
				List<SimpleCache<?, ?>> list = new ArrayList<SimpleCache<?, ?>>(cacheInstances);
				for (SimpleCache<?, ?> cache : list) {
					Map<?, ?> innerMap = new HashMap<Object, Object>(cache.map);
					for (Map.Entry<?, ?> entry : innerMap.entrySet()) {
						Object value = entry.getValue();
						ObjectWithTime<?> ot = (ObjectWithTime<?>) value;

						if (cache.isExpired(ot)) {
							// Conditional removal keeps an entry that was replaced after the copy
							// was taken.
							cache.map.remove(entry.getKey(), value);
						}
					}
				}
			}

		}, interval, interval);

	}

}
