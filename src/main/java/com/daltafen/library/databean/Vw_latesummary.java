/*
 * Binds a RecordCmp to the Vw_latesummary table with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vw_latesummary extends RecordCmp {
	
	public Vw_latesummary(){
		super("Vw_latesummary", "Vw_latesummary Table");
	}

}
