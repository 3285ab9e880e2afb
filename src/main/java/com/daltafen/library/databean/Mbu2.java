package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mbu2 table, with its display title.
 */
public class Mbu2 extends RecordCmp {

	public Mbu2() {
		super("Mbu2", "Mbu2 Table");
	}
}
