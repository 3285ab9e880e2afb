/*
 * Binds a RecordCmp to the VACATION_PROFILE table with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vacation_profile extends RecordCmp {
	
	public Vacation_profile(){
		super("VACATION_PROFILE", "VACATION_PROFILE Table");
	}
}
