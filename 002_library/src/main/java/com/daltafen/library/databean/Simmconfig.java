package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Record bean of a settings table. When the settings are per company, a row saved without a
 * companyid gets the profile's company.
 */
public class Simmconfig extends RecordCmp {

	private final boolean perCompany;

	public Simmconfig(String tableName, boolean perCompany) {
		super(tableName, tableName + " Table");
		this.perCompany = perCompany;
	}

	protected boolean preInsertTrigger() throws Exception {
		fillCompany();
		return super.preInsertTrigger();
	}

	protected boolean preUpdateTrigger() throws Exception {
		fillCompany();
		return super.preUpdateTrigger();
	}

	private void fillCompany() {
		String company = getString("companyid");
		if (perCompany && getUProfile() != null && (company == null || company.trim().length() == 0)) {
			set("companyid", getUProfile().getCompanyid());
		}
	}
}
