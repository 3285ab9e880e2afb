/*
 * Record bean named Vw_sumlate, with all behavior inherited from RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vw_sumlate extends RecordCmp {
	public Vw_sumlate(){
		super("Vw_sumlate","Vw_sumlate Table");
	}
}
