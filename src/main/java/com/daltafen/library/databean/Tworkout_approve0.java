/*
 * Bean bound to the Tworkout_approve0 table; all behaviour comes from RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tworkout_approve0 extends RecordCmp{

	public Tworkout_approve0()  {
		super("Tworkout_approve0","Tworkout_approve0 Table");
	}
}
