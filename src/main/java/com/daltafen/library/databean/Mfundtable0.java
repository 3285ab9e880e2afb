package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mfundtable0 table, with its display title.
 */
public class Mfundtable0 extends RecordCmp {

	public Mfundtable0() {
		super("Mfundtable0", "Mfundtable0 Table");
	}
}
