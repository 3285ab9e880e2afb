/*
 * After each insert or update, pushes this row's SUBDATA and APSGROUP onto the MASTYPEBU0 record
 * of every MEMPLOYEE row whose bu2 equals this row's bu2. Both triggers delegate to postSave,
 * which walks the matching employees and, for each one, sets the key, searches, overwrites the two
 * fields and saves.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;

import java.rmi.RemoteException;

public class M360config extends RecordCmp {

    public M360config() {
        super("M360config","M360config table");
    }

	/**
	 * Insert and update share one propagation step, so a new row and a changed row reach the
	 * employees the same way.
	 */
	@Override
	protected void postInsertTrigger() throws Exception {
		postSave();
	}

	@Override
	protected void postUpdateTrigger() throws Exception {
		postSave();
	}

	// Copies SUBDATA and APSGROUP to the MASTYPEBU0 record of every employee in this bu2
	private void postSave() throws RemoteException {
        // One record object serves every employee; each pass resets EMPLOYEEID and COMPANYID
        // before searching.
        DbRecord rec = new InitialRecord(getUProfile()).getDbRecord("MASTYPEBU0");
        

        DbInquiry inqemp = new InitialInquiry(getUProfile()).getDbInquiry("MEMPLOYEE");
        inqemp.setColumn("*");
        // String.valueOf turns a null bu2 into the text null, and doubling quotes keeps A'B inside
        // the literal as 'A''B'.
        inqemp.setFilter(" bu2 = '"+String.valueOf(this.getString("bu2")).replace("'", "''")+"' ");
        inqemp.refresh();
        while(inqemp.next()){
        	rec.set("EMPLOYEEID", inqemp.getString("EMPLOYEEID"));
        	rec.set("COMPANYID", inqemp.getString("COMPANYID"));
        	// The search result is not checked, so the save below runs whether or not a matching
        	// row was found.
        	rec.search();
        	
        	rec.set("SUBDATA", this.getString("SUBDATA"));
        	rec.set("APSGROUP", this.getString("APSGROUP"));
        	rec.save();
        }
		
	}
	
}
