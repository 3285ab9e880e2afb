package com.daltafen.library.database;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of one field (name to text value, names ignoring case), such as "initvalue",
 * "encrypt", "dir" or the TYPE/WIDTH/DECIMAL of a layout. An absent property reads as "".
 */
public class PropertyField implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public PropertyField() {
	}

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

	/** The property names (lower case) with their values. */
	public Map<String, String> getAll() {
		return values;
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
