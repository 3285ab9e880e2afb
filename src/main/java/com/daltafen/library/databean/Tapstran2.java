/*
 * Record bean for the Tapstran2 table, with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tapstran2 extends RecordCmp {

	public Tapstran2() {
		super("Tapstran2", "Tapstran2 table");
	}

}
