/*
 * Record bean that binds RecordCmp to the Mdefine_holiday table.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mdefine_holiday extends RecordCmp
{
	public Mdefine_holiday()
	{
		super("Mdefine_holiday", "Mdefine_holiday Table");
	}
}
