/*
 * Record component bound to the Mbus_employee table and its display title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbus_employee extends RecordCmp  {
	
	public Mbus_employee(){
		super("Mbus_employee", "Mbus_employee Table");
	}
}
