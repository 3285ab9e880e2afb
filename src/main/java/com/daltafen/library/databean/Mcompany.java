package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mcompany table, with its display title.
 */
public class Mcompany extends RecordCmp {

	public Mcompany() {
		super("Mcompany", "Mcompany Table");
	}
}
