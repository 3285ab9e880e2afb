/*
 * Binds a RecordCmp to the Vw_emv_super_kkb table with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vw_emv_super_kkb extends RecordCmp {
	
	public Vw_emv_super_kkb(){
		super("Vw_emv_super_kkb", "Vw_emv_super_kkb Table");
	}

}
