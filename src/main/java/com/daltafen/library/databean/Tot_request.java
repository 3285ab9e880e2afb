/*
 * Plain Tot_request table record with no triggers of its own.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tot_request extends RecordCmp {

	public Tot_request() {
		super("Tot_request", "Tot_request Table");
	}
	
}
