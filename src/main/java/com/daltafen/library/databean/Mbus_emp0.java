/*
 * Record component bound to the Mbus_emp0 table and its display title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbus_emp0 extends RecordCmp{
	
	public Mbus_emp0(){
		super("Mbus_emp0", "Mbus_emp0 Table");
	}
}
