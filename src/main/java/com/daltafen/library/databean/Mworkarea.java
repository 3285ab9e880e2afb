package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mworkarea table, with its display title.
 */
public class Mworkarea extends RecordCmp {

	public Mworkarea() {
		super("Mworkarea", "Mworkarea Table");
	}
}
