/*
 * Plain Totadjust1 table record with no triggers of its own.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Totadjust1 extends RecordCmp{

	public Totadjust1() {
		super("Totadjust1", "Totadjust1 table");
	}

}
