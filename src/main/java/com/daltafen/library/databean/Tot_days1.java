/*
 * Record bean bound to the Tot_days1 table, using only RecordCmp behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tot_days1 extends RecordCmp
{
	public Tot_days1()	{ super("Tot_days1","Tot_days1 Table");	}

}
