/*
 * Binds a RecordCmp to the Vw_empwork_avg view with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vw_empwork_avg extends RecordCmp {
	
	public Vw_empwork_avg(){
		super("Vw_empwork_avg", "Vw_empwork_avg View");
	}

}
