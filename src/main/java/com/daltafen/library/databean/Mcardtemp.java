/*
 * Record bean for the Mcardtemp table; it declares nothing beyond its constructor.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Mcardtemp extends RecordCmp implements DbRecord
{
	public Mcardtemp()
	{
		super("Mcardtemp", "Mcardtemp Table");
	}
}
