/*
 * A map that lets readers go without locking by publishing whole snapshots. Each write copies the
 * current map, changes the copy and swaps it into the volatile field. Writes are synchronized with
 * each other, so concurrent updates cannot lose one another's changes. Subclasses choose the map
 * type by overriding getNewMap.
 */
package tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * read lock free (write lock if too concurrent)
 * 
 *
 */
public class ReadWriteMap implements Map {

	/**
	 * Volatile, so a reader that sees a newly swapped-in map also sees its fully built contents.
	 */
	protected volatile Map mapToRead = getNewMap();
	
	protected Map getNewMap(){
		return new HashMap();
	}

	/**
	 * Every write pays a full copy, so its cost grows linearly with the map's size.
	 */
	protected Map copy() {
		Map newMap = getNewMap();
		newMap.putAll(mapToRead);
		return newMap;
	}

	@Override
	public int size() {
		return mapToRead.size();
	}

	@Override
	public boolean isEmpty() {
		return mapToRead.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return mapToRead.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return mapToRead.containsValue(value);
	}

	/**
	 * These views belong to the snapshot current at the time of the call and do not show later
	 * writes.
	 */
	@Override
	public Collection values() {
		return mapToRead.values();
	}

	@Override
	public Set entrySet() {
		return mapToRead.entrySet();
	}

	@Override
	public Set keySet() {
		return mapToRead.keySet();
	}

	@Override
	public Object get(Object key) {
		return mapToRead.get(key);
	}

	@Override
	public synchronized void clear() {
		// Swaps in a fresh map rather than clearing in place, so readers still holding the old
		// snapshot are unaffected.
		mapToRead = getNewMap();
	}

	@Override
	public synchronized Object remove(Object key) {
		Map map = copy();
		Object o = map.remove(key);
		mapToRead = map;
		return o;
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		Map map = copy();
		Object o = map.put(key, value);
		mapToRead = map;
		return o;
	}

	@Override
	public synchronized void putAll(Map t) {
		Map map = copy();
		map.putAll(t);
		mapToRead = map;
	}
}
