/*
 * Maps the Mempl_vacation table onto RecordCmp0 with its name and display title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Mempl_vacation extends RecordCmp0 {
	public Mempl_vacation(){
		super("Mempl_vacation", "Mempl_vacation Table");
	}
}
