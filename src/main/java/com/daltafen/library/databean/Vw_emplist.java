/*
 * Binds a RecordCmp to the Vw_emplist table with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vw_emplist extends RecordCmp {
	
	public Vw_emplist(){
		super("Vw_emplist", "Vw_emplist Table");
	}

}
