/*
 * Record bean for the Ttimetemp_history table that adds nothing to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Ttimetemp_history extends RecordCmp implements DbRecord {

	public Ttimetemp_history() {		
		super("Ttimetemp_history", "Ttimetemp_history Table");
	}
}
