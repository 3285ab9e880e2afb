/*
 * Record bean that binds RecordCmp to the Mbus_station table.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbus_station extends RecordCmp
{
	public Mbus_station()
	{
		super("Mbus_station", "Mbus_station");
	}
}
