/*
 * Record component for the Tchholiday1 table, with no fields or triggers of its own.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tchholiday1 extends RecordCmp {

	public Tchholiday1() {
		super("Tchholiday1", "Tchholiday1 Table");
	}
}
