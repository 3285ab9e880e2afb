/*
 * Binds a bean with no custom behaviour to table Totapprove_nstda1, whose rows Totapprove_nstda0
 * uses as its child lines.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/////////////////////////////////////////////////////////////////
/**
* Table Name Totapprove_nstda1<br>
*/
public class Totapprove_nstda1 extends RecordCmp
{
	// Constructor 
	public Totapprove_nstda1()
	{
		super("Totapprove_nstda1","Totapprove_nstda1 Table");
	}
}// end of class
////////////////////////////////////////////////////////////////
