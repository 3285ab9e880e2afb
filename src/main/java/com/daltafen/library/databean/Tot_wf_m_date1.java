/*
 * Plain Tot_wf_m_date1 table record; its behaviour all comes from RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tot_wf_m_date1 extends RecordCmp {
	
	private static final long serialVersionUID = 1L;
	
	public Tot_wf_m_date1() {
		super("Tot_wf_m_date1", "Tot_wf_m_date1 Table");
	}

}
