package com.daltafen.library.database;

import java.util.LinkedHashMap;

/**
 * The properties of one field (name to text value, names ignoring case), such as "initvalue",
 * "encrypt", "dir" or the TYPE/WIDTH/DECIMAL of a layout. An absent property reads as "".
 */
public class PropertyField implements Cloneable {

	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/** The value of a property, "" when it is not set. */
	public String get(String name) {
		String value = values.get(name == null ? "" : name.toLowerCase());
		return value == null ? "" : value;
	}

	public void set(String name, String value) {
		values.put(name == null ? "" : name.toLowerCase(), value);
	}

	public boolean contains(String name) {
		return values.containsKey(name == null ? "" : name.toLowerCase());
	}

	@Override
	public Object clone() {
		try {
			PropertyField copy = (PropertyField) super.clone();
			copy.values = new LinkedHashMap<String, String>(values);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
