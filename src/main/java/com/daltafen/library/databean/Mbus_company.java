/*
 * Record component bound to the Mbus_company table and its display title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbus_company extends RecordCmp{
	
	public Mbus_company(){
		super("Mbus_company", "Mbus_company Table");
	}
}
