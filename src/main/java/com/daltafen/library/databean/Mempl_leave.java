/*
 * Record bean for the Mempl_leave table, built on RecordCmp0 rather than RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Mempl_leave extends RecordCmp0
{
	public Mempl_leave()
	{
		super("Mempl_leave", "Mempl_leave Table");
	}
}
