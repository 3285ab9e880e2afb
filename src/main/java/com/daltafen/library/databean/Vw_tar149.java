/*
 * Record bean named Vw_tar149, with all behavior inherited from RecordCmp0.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Vw_tar149 extends RecordCmp0{
	public Vw_tar149(){
		super("Vw_tar149","Vw_tar149 VIEW");
	}
}
