/*
 * Binds a bean to table Tperiod_approve0 and adds no behaviour of its own beyond RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/////////////////////////////////////////////////////////////////
/**
* Table Name Tperiod_approve0<br>
*/
public class Tperiod_approve0 extends RecordCmp
{
	// Constructor 
	public Tperiod_approve0()
	{
		super("Tperiod_approve0","Tperiod_approve0 Table");
	}
}// end of class
////////////////////////////////////////////////////////////////
