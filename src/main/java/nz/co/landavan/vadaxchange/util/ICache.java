package nz.co.landavan.vadaxchange.util;

/**
 * A simple interface for a cache.
 * 
 * @param <Key>
 * @param <Value>
 */
public interface ICache<Key, Value> {
	/**
	 * FileSystemCache returns null when no readable value exists for the key.
	 */
	public Value get(Key key);

	public void put(Key key, Value value);

	public void remove(Key key);

	public void clear();
}
