/*
 * Record bean for the Vw_ot view, taking all behavior from RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Vw_ot extends RecordCmp implements DbRecord {
	public Vw_ot(){
		super("Vw_ot","Vw_ot View");
	}
}
