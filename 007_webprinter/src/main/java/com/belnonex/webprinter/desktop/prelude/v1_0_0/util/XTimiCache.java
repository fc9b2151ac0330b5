/*
 * Keeps key-value pairs that expire a set time after their last put. Each value is stored with the
 * time of its put. get and remove treat an entry older than the TTL as absent, and get also
 * deletes it. Each new cache registers itself in a static list. One shared timer sweeps every
 * registered cache each minute and removes expired entries, even ones nobody reads.
 */
package com.belnonex.webprinter.desktop.prelude.v1_0_0.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class XTimiCache<K, V> {
    /**
     * ConcurrentHashMap lets callers and the timer thread use the map at the same time; it rejects
     * null keys and values with NullPointerException.
     */
    private Map<K, ObjectWithTime<V>> map = new ConcurrentHashMap<K, ObjectWithTime<V>>();
    private long cacheTTL = 60000L;

    public XTimiCache() {
        cacheInstances.add(this);
    }

    public long getCacheTTL() {
        return cacheTTL;
    }

    /**
     * isExpired reads the TTL at check time, so a new TTL also applies to entries already stored.
     */
    public XTimiCache<K, V> setCacheTTL(long cacheTTL) {
        this.cacheTTL = cacheTTL;
        return this;
    }

    public void clear() {
        this.map.clear();
    }

    public V get(K key) {
        ObjectWithTime<V> item = this.map.get(key);
        if (item == null) {
            return null;
        }
        if (isExpired(item)) {
            // The two-argument remove deletes only while the key still maps to this expired item,
            // so a value that another thread put in the meantime is kept.
            map.remove(key, item);
            return null;
        }
        return item.getObject();
    }

    public void put(K key, V value) {
        ObjectWithTime<V> item = new ObjectWithTime<V>(value);
        this.map.put(key, item);
    }

    public V remove(K key) {
        ObjectWithTime<V> item = this.map.remove(key);
        if (item == null) {
            return null;
        }
        if (isExpired(item)) {
            return null;
        }
        return item.getObject();
    }

    private boolean isExpired(ObjectWithTime<?> item) {
        // The test is strictly greater than: with a TTL of 60000 and a put at time 1000, the entry
        // is still valid at 61000 and expires from 61001.
        if (System.currentTimeMillis() - item.getTime() > this.cacheTTL) {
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
            return this.object;
        }

        public long getTime() {
            return this.time;
        }
    }

    private static Timer evictTimer = new Timer();
    private static List<XTimiCache<?, ?>> cacheInstances =
            Collections.synchronizedList(new ArrayList<XTimiCache<?, ?>>());
    // periodically evicts expired entries from every cache instance
    static {
        // The first sweep runs one minute after class load and then every minute, whatever each
        // cache's TTL, so an expired entry that nobody reads can stay in memory for up to about a
        // minute.
        long interval = 60000L;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                List<XTimiCache<?, ?>> list = new ArrayList<XTimiCache<?, ?>>(cacheInstances);
                for (XTimiCache<?, ?> cache : list) {
                    Map<?, ?> innerMap = new HashMap<Object, Object>(cache.map);
                    for (Map.Entry<?, ?> entry : innerMap.entrySet()) {
                        Object value = entry.getValue();
                        ObjectWithTime<?> item = (ObjectWithTime<?>) value;
                        if (cache.isExpired(item)) {
                            cache.map.remove(entry.getKey(), value);
                        }
                    }
                }
            }
        };
        evictTimer.schedule(timerTask, interval, interval);
    }

}
