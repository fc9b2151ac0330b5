/*
 * Generic key-value cache contract: lookup, store, removal and clearing all entries.
 */
package com.belnonex.webprinter.cache;

public interface Cache<K, V> {

	V get(K key);

	void put(K key, V value);

	V remove(K key);

	void clear();

}
