/*
 * Record bean for Mempl_cardtemp1, which holds the per-day rows that Mempl_cardtemp writes and
 * deletes.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Mempl_cardtemp1 extends RecordCmp implements DbRecord
{
	public Mempl_cardtemp1()
	{
		super("Mempl_cardtemp1", "Mempl_cardtemp1 Table");
	}
}
