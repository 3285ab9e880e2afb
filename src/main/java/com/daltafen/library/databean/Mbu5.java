package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mbu5 table, with its display title.
 */
public class Mbu5 extends RecordCmp {

	public Mbu5() {
		super("Mbu5", "Mbu5 Table");
	}
}
