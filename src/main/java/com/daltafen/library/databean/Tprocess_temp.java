package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Tprocess_temp table, with its display title.
 */
public class Tprocess_temp extends RecordCmp {

	public Tprocess_temp() {
		super("Tprocess_temp", "Tprocess_temp Table");
	}
}
