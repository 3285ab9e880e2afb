package com.daltafen.library.session;

import com.daltafen.library.utilities.UProfile;

/** Makes DbTables: the rows of a table (through its bean) that belong to a parent record. */
public class InitialTable {

	private final UProfile up;

	public InitialTable(UProfile up) {
		this.up = up;
	}

	/** An empty table of rows of the named table; putChild on a record links and reads it. */
	public DbTable getDbTable(String name) {
		return new MyTable(up, name);
	}
}
