/*
 * Binds a RecordCmp to the Vw_empwork_year view with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vw_empwork_year extends RecordCmp {
	
	public Vw_empwork_year(){
		super("Vw_empwork_year", "Vw_empwork_year View");
	}

}
