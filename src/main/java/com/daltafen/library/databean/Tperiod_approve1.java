/*
 * Binds a bean to table Tperiod_approve1 and adds no behaviour of its own beyond RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/////////////////////////////////////////////////////////////////
/**
* Table Name Tperiod_approve1<br>
*/
public class Tperiod_approve1 extends RecordCmp
{
	// Constructor 
	public Tperiod_approve1()
	{
		super("Tperiod_approve1","Tperiod_approve1 Table");
	}
}// end of class
////////////////////////////////////////////////////////////////
