/*
 * Plain Tot_wf0 table record that adds nothing to RecordCmp behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tot_wf0 extends RecordCmp{

	private static final long serialVersionUID = 1L;

	public Tot_wf0() {
		super("Tot_wf0", "Tot_wf0 Table");
	}



}
