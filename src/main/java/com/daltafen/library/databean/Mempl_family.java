package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to the Mempl_family table, with its display title.
 */
public class Mempl_family extends RecordCmp {

	public Mempl_family() {
		super("Mempl_family", "Mempl_family Table");
	}
}
