package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mbu4 table, with its display title.
 */
public class Mbu4 extends RecordCmp {

	public Mbu4() {
		super("Mbu4", "Mbu4 Table");
	}
}
