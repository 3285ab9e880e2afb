/*
 * Binds a RecordCmp to the Vw_bossfdreport table with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vw_bossfdreport extends RecordCmp {
	
	public Vw_bossfdreport(){
		super("Vw_bossfdreport", "Vw_bossfdreport Table");
	}

}
