package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mdocument1 table, with its display title.
 */
public class Mdocument1 extends RecordCmp {

	public Mdocument1() {
		super("Mdocument1", "Mdocument1 Table");
	}
}
