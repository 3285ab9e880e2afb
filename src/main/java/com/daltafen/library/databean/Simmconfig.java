package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean bound to a settings table named by the subclass (Mconfigta: TA_CONFIG).
 */
public class Simmconfig extends RecordCmp {

	/** @param perCompany the settings are kept per company (the table has companyid) */
	public Simmconfig(String tableName, boolean perCompany) {
		super(tableName, tableName + " Table");
	}
}
