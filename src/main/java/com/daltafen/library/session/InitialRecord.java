package com.daltafen.library.session;

import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;

/**
 * Makes records: getDbRecord(name) gives the databean com.daltafen.library.databean.&lt;Name&gt;
 * whose name matches ignoring case ("TadjTime0" gives a Tadjtime0, "MEMPLOYEE_TA" a
 * Memployee_ta), set up with the profile (and the parameters), or a plain RecordCmp of the table
 * when no bean has that name.
 */
public class InitialRecord {

	static final String BEANS = "com.daltafen.library.databean";

	private final UProfile up;
	private final HashMap param;

	public InitialRecord(UProfile up) {
		this(up, null);
	}

	/** @param param the request parameters handed to the record (shared, not copied) */
	public InitialRecord(UProfile up, HashMap param) {
		this.up = up;
		this.param = param;
	}

	public DbRecord getDbRecord(String name) {
		String table = name == null ? "" : name.trim();
		if (table.indexOf('.') > 0) {
			table = table.substring(table.lastIndexOf('.') + 1);
		}
		DbRecord rec = null;
		Class<?> c = ClassIndex.find(BEANS, table);
		if (c != null && DbRecord.class.isAssignableFrom(c)) {
			rec = newBean(c);
		}
		if (rec == null) {
			rec = new RecordCmp(table, table);
		}
		try {
			if (param != null) {
				rec.setParam(param);
			}
			rec.setUProfile(up);
		} catch (java.rmi.RemoteException e) {
			MyLog.error(this, e);
		}
		return rec;
	}

	/** The same record; the flag (false in every caller) changes nothing. */
	public DbRecord getDbRecord(String name, boolean flag) {
		return getDbRecord(name);
	}

	/** A bean made with its no-argument constructor; null when it has none. */
	private DbRecord newBean(Class<?> c) {
		try {
			return (DbRecord) c.getConstructor().newInstance();
		} catch (Exception e) {
			MyLog.error(this, "cannot make the bean " + c.getName() + ": " + e);
			return null;
		}
	}
}
