package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mdatasource table, with its display title.
 */
public class Mdatasource extends RecordCmp {

	public Mdatasource() {
		super("Mdatasource", "Mdatasource Table");
	}
}
