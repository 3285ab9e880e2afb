/*
 * Binds a RecordCmp to the Tworkout_daily table and wraps its insert and update triggers. If a
 * trigger throws, the exception is logged and the trigger returns false rather than propagating. A
 * private helper copies this record's company, employee and date into the matching Mempl_unused
 * row, then fills or blanks its two un* slots according to the approve_up flag.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

public class Tworkout_daily extends RecordCmp {
	
	public Tworkout_daily(){
		super("Tworkout_daily", "Tworkout_daily Table");
	}

	/**
	 * Returns whatever the parent trigger returns; an exception is logged with the user profile
	 * and becomes false.
	 */
	@Override
	protected boolean preInsertTrigger() {
		try {
			//super action
			return super.preInsertTrigger();
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
			return false;
		}
	}
	
	/**
	 * Same wrapping as the insert trigger: the parent result passes through and any exception
	 * becomes false.
	 */
	@Override
	protected boolean preUpdateTrigger() {
		try {
			//super action
			return super.preUpdateTrigger();
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
			return false;
		}
	}

	/**
	 * save data to Mempl_unused tran table
	 */
	private void saveUnused() {
		try {
			String doctype = "Tworkout";
			//get Mempl_unused table
			DbRecord rec = new InitialRecord(getUProfile()).getDbRecord("Mempl_unused");
			rec.setColumn("*");
			rec.set("companyid", getUProfile().getCompanyid());
			rec.set("employeeid", getString("employeeid"));
			rec.set("dateid", getString("dateid"));
			// The company, employee and date keys must be set before search() so the lookup
			// targets that one row.
			rec.search();
			// Only an approve_up of exactly "1" copies direct_con and up_country into the two
			// slots; any other value clears all six columns.
			if(getString("approve_up").equals("1")){
				
				rec.set("un1_docno", "");
				rec.set("un1_doctype", doctype);
				rec.set("un1_value", getString("direct_con"));
				rec.set("un2_docno", "");
				rec.set("un2_doctype", doctype);
				rec.set("un2_value", getString("up_country"));
			}
			else {
				rec.set("un1_docno", "");
				rec.set("un1_doctype", "");
				rec.set("un1_value", "");
				rec.set("un2_docno", "");
				rec.set("un2_doctype", "");
				rec.set("un2_value", "");
			}
			rec.save();
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
	}

	
}
