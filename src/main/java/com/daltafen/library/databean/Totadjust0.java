/*
 * Plain Totadjust0 table record with no triggers of its own.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Totadjust0 extends RecordCmp{

	public Totadjust0() {
		super("Totadjust0", "Totadjust0 table");
	}

}
