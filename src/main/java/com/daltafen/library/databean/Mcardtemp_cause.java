/*
 * Record bean for the Mcardtemp_cause table; it declares nothing beyond its constructor.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Mcardtemp_cause extends RecordCmp implements DbRecord
{
	public Mcardtemp_cause()
	{
		super("Mcardtemp_cause", "Mcardtemp_cause Table");
	}
}
