/*
 * Binds a RecordCmp to the Vw_empwork_rslt view with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vw_empwork_rslt extends RecordCmp {
	
	public Vw_empwork_rslt(){
		super("Vw_empwork_rslt", "Vw_empwork_rslt View");
	}

}
