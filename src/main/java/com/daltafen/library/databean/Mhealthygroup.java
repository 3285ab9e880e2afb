package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mhealthygroup table, with its display title.
 */
public class Mhealthygroup extends RecordCmp {

	public Mhealthygroup() {
		super("Mhealthygroup", "Mhealthygroup Table");
	}
}
