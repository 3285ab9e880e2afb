package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Twelfare_reg table, with its display title.
 */
public class Twelfare_reg extends RecordCmp {

	public Twelfare_reg() {
		super("Twelfare_reg", "Twelfare_reg Table");
	}
}
