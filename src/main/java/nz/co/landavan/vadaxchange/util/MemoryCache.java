package nz.co.landavan.vadaxchange.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache, safe to use from several threads. Values are returned exactly as stored; a
 * missing key gives null. A null key or value is not accepted.
 */
public class MemoryCache<K, V> implements ICache<K, V> {

	private final Map<K, V> map = new ConcurrentHashMap<K, V>();

	@Override
	public V get(K key) {
		return map.get(key);
	}

	@Override
	public void put(K key, V value) {
		map.put(key, value);
	}

	@Override
	public void remove(K key) {
		map.remove(key);
	}

	@Override
	public void clear() {
		map.clear();
	}
}
