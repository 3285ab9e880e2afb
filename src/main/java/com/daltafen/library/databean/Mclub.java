package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mclub table, with its display title.
 */
public class Mclub extends RecordCmp {

	public Mclub() {
		super("Mclub", "Mclub Table");
	}
}
