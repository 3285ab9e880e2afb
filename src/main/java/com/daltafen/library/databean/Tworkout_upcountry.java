/*
 * Binds a RecordCmp to the Tworkout_upcountry table with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tworkout_upcountry extends RecordCmp {
	
	public Tworkout_upcountry(){
		super("Tworkout_upcountry", "Tworkout_upcountry Table");
	}
}
