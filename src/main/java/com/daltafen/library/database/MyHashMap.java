package com.daltafen.library.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A HashMap of mixed values with typed getters. An absent key reads as "" (getString) or 0 (the
 * number getters); a number kept as text is parsed. new MyHashMap(true) makes String keys match
 * whatever their case (the key keeps the case it was first put with).
 */
public class MyHashMap extends HashMap {

	private static final long serialVersionUID = 1L;

	/** Lower-case form of each String key to the key as stored; null when keys keep their case. */
	private HashMap<String, Object> caseIndex;

	public MyHashMap() {
	}

	/**
	 * @param ignoreCase true: String keys match whatever their case
	 */
	public MyHashMap(boolean ignoreCase) {
		if (ignoreCase) {
			caseIndex = new HashMap<String, Object>();
		}
	}

	private Object storedKey(Object key) {
		if (caseIndex != null && key instanceof String) {
			Object stored = caseIndex.get(((String) key).toLowerCase());
			if (stored != null) {
				return stored;
			}
		}
		return key;
	}

	@Override
	public Object get(Object key) {
		return super.get(storedKey(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(storedKey(key));
	}

	@Override
	public Object put(Object key, Object value) {
		Object stored = storedKey(key);
		if (caseIndex != null && stored instanceof String) {
			caseIndex.put(((String) stored).toLowerCase(), stored);
		}
		return super.put(stored, value);
	}

	@Override
	public void putAll(Map m) {
		for (Object o : m.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public Object remove(Object key) {
		Object stored = storedKey(key);
		if (caseIndex != null && stored instanceof String) {
			caseIndex.remove(((String) stored).toLowerCase());
		}
		return super.remove(stored);
	}

	@Override
	public void clear() {
		super.clear();
		if (caseIndex != null) {
			caseIndex.clear();
		}
	}

	@Override
	public Object clone() {
		MyHashMap copy = (MyHashMap) super.clone();
		if (caseIndex != null) {
			copy.caseIndex = new HashMap<String, Object>(caseIndex);
		}
		return copy;
	}

	/** The value as text; "" when absent or null. */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? "" : value.toString();
	}

	public double getDouble(String key) {
		return toDouble(get(key));
	}

	public float getFloat(String key) {
		return (float) toDouble(get(key));
	}

	/** The value as a whole number (a fraction is cut off). */
	public int getInt(String key) {
		return (int) toDouble(get(key));
	}

	/** Adds a number to the one kept under key (an absent key counts as 0); the sum is a Double. */
	public void putToSum(String key, double value) {
		put(key, Double.valueOf(getDouble(key) + value));
	}

	/** Adds a whole number to the one kept under key (an absent key counts as 0); the sum is an Integer. */
	public void putToSum(String key, int value) {
		put(key, Integer.valueOf(getInt(key) + value));
	}

	/** The keys in ascending order (String order; keys of other types by their text). */
	public Iterator getKeySortIterator() {
		List keys = new ArrayList(keySet());
		Collections.sort(keys, new Comparator() {
			public int compare(Object a, Object b) {
				if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
					return ((Comparable) a).compareTo(b);
				}
				return String.valueOf(a).compareTo(String.valueOf(b));
			}
		});
		return keys.iterator();
	}

	/** A Number, or text holding one (commas allowed); anything else is 0. */
	static double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value == null) {
			return 0;
		}
		String text = value.toString().trim().replace(",", "");
		if (text.length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
