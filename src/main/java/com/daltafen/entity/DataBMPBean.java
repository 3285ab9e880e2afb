package com.daltafen.entity;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * A row as it is stored in the database: the record's pRemote holds the row as last read (by a
 * search or an inquiry) and, during an update, the row as it was before the update, so triggers
 * can compare old and new values. Columns are named in any case; an absent or null column
 * reads as "". getString declares RemoteException like the remote bean it stands for.
 */
public class DataBMPBean {

	private final HashMap<String, String> values = new HashMap<String, String>();

	public DataBMPBean() {
	}

	/** The stored value of a column, "" when absent or null. */
	public String getString(String column) throws RemoteException {
		String v = values.get(column == null ? "" : column.toLowerCase());
		return v == null ? "" : v;
	}

	/** Replaces the row with these column values (names in any case). */
	public void setRow(Map<String, String> row) {
		values.clear();
		for (Map.Entry<String, String> e : row.entrySet()) {
			values.put(e.getKey().toLowerCase(), e.getValue());
		}
	}

	/** Forgets the row (no row stored). */
	public void clear() {
		values.clear();
	}

	/** A copy of the row (lower-case column names). */
	public Map<String, String> getRow() {
		return new HashMap<String, String>(values);
	}
}
