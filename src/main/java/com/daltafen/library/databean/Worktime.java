package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Worktime table, with its display title.
 */
public class Worktime extends RecordCmp {

	public Worktime() {
		super("Worktime", "Worktime Table");
	}
}
