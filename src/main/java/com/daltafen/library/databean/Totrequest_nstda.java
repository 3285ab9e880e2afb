/*
 * Binds a bean to table Totrequest_nstda and adds no triggers or behaviour of its own beyond
 * RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/////////////////////////////////////////////////////////////////
/**
* Table Name Totrequest_nstda<br>
*เกินเวลา<br>
*/
public class Totrequest_nstda extends RecordCmp
{
	// Constructor 
	public Totrequest_nstda()
	{
		super("Totrequest_nstda","Totrequest_nstda Table");
	}
}// end of class
////////////////////////////////////////////////////////////////
