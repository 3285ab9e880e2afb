/*
 * Record component bound to the Mbus table and its display title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbus extends RecordCmp{
	
	public Mbus(){
		super("Mbus", "Mbus Table");
	}
}
