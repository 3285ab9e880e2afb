package com.daltafen.library.utilities;

import java.util.TreeMap;

/** A sorted map that also carries the profile of the user it was built for. */
public class MyTreeMap extends TreeMap {

	private static final long serialVersionUID = 1L;

	private UProfile uprofile;

	public MyTreeMap() {
	}

	/** The value of key as a number: a Number, or text holding one; else 0. */
	public double getDouble(String key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return CheckNull.getInstance().chkNullStringToDouble(value == null ? null : value.toString());
	}

	public UProfile getUprofile() {
		return uprofile;
	}

	public void setUprofile(UProfile uprofile) {
		this.uprofile = uprofile;
	}
}
