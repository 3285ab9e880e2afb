/*
 * Record component bound to the Ttime_history table, passing its table name and label to
 * RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Ttime_history extends RecordCmp {
		
	/**
	 * Default constructor.
	 */
	public Ttime_history() {
		super("Ttime_history", "Ttime_history  Table");
	}


}
