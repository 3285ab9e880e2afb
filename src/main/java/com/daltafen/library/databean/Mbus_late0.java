/*
 * Record component bound to the Mbus_late0 table and its display title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbus_late0 extends RecordCmp{
	
	public Mbus_late0(){
		super("Mbus_late0", "Mbus_late0 Table");
	}
}
