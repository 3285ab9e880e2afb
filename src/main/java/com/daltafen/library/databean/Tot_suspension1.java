/*
 * Plain Tot_suspension1 table record; Tot_suspension0 reads it as its child lines.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tot_suspension1 extends RecordCmp{

	public Tot_suspension1() {
		super("Tot_suspension1", "Tot_suspension1 Table");
	}
}
