/*
 * Record bean that binds RecordCmp to the Mempl_annualleave_his table.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mempl_annualleave_his extends RecordCmp
{
	public Mempl_annualleave_his()
	{
		super("Mempl_annualleave_his", "Mempl_annualleave_his Table");
	}
}
