/*
 * Record bean bound to the Tot_cause table, using only RecordCmp behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tot_cause   extends RecordCmp
{
	public Tot_cause()	{ super("Tot_cause","Tot_cause Table");	}
}
