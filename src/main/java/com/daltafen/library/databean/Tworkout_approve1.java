/*
 * Bean bound to the Tworkout_approve1 table; all behaviour comes from RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tworkout_approve1 extends RecordCmp {
	
	public Tworkout_approve1()	{
		super("Tworkout_approve1","Tworkout_approve1 Table");
	}
}
