/*
 * Record bean bound to the Tot1_liteon table, using only RecordCmp behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tot1_liteon   extends RecordCmp
{
	public Tot1_liteon()	{ super("Tot1_liteon","Tot1_liteon Table");	}
}
