/*
 * Record component bound to the Mbus_emp1 table and its display title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbus_emp1 extends RecordCmp{
	
	public Mbus_emp1(){
		super("Mbus_emp1", "Mbus_emp1 Table");
	}
}
