package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mbranch table, with its display title.
 */
public class Mbranch extends RecordCmp {

	public Mbranch() {
		super("Mbranch", "Mbranch Table");
	}
}
