/*
 * Before an update, copies begin_year, mid_year and end_year from pRemote for each of the
 * beginEmp, midEmp and endEmp params whose filter part is not NONE. After the update, runs that
 * same filter against memployee and writes the param's value part into the matching year column of
 * each employee's TAPSCONFIG_EMP row, keyed by employee, profile company and the __apsid param.
 * Any failure while writing those rows surfaces as a RuntimeException.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;

import java.rmi.RemoteException;

public class Mapsconfig extends RecordCmp {
    public Mapsconfig() {
        super("Mapsconfig","Mapsconfig Table");        
    }

    
    
	@Override
	protected boolean preUpdateTrigger() throws Exception {
		setStatus();
		return super.preUpdateTrigger();
	}



	@Override
	protected void postUpdateTrigger() throws Exception {
		conSaveTapsconfigEmp();
		super.postUpdateTrigger();
	}


	// Params have the form "<value>@<employee filter>"; "NONE" as filter means not set
	private void setStatus() throws RemoteException {
		// Example: "X@bu2='A'" splits into X and bu2='A'; a param with no @ makes index 1 throw
		// ArrayIndexOutOfBoundsException.
		if (!getParam("beginEmp").split("@")[1].equals("NONE"))
			set("begin_year", pRemote.getString("begin_year"));
		if (!getParam("midEmp").split("@")[1].equals("NONE"))
			set("mid_year", pRemote.getString("mid_year"));
		if (!getParam("endEmp").split("@")[1].equals("NONE"))
			set("end_year", pRemote.getString("end_year"));
	}
	
	/**
	 * Type 1, 2 or 3 tells saveTapsconfigEmp which of the three year columns to write.
	 */
	private void conSaveTapsconfigEmp() {
		
		if (!getParam("beginEmp").split("@")[1].equals("NONE"))
			saveTapsconfigEmp(getParam("beginEmp").split("@")[1], 1);
		if (!getParam("midEmp").split("@")[1].equals("NONE"))
			saveTapsconfigEmp(getParam("midEmp").split("@")[1], 2);
		if (!getParam("endEmp").split("@")[1].equals("NONE"))
			saveTapsconfigEmp(getParam("endEmp").split("@")[1], 3);
	}
	private void saveTapsconfigEmp(String con, int type) {
		try {
			DbInquiry emp = new InitialInquiry(getUProfile()).getDbInquiry("memployee");
			emp.setColumn("employeeid");
			emp.clearOldCondition();
			// The filter text is used as written, so it must already be a valid condition on
			// memployee.
			emp.setFilter(con);
			emp.refresh();

			while (emp.next()) {
				try {
					DbRecord mpc = new InitialRecord(getUProfile()).getDbRecord("TAPSCONFIG_EMP");
					mpc.setColumn("*");
					mpc.set("employeeid", emp.getString("employeeid"));
					mpc.set("companyid", getUProfile().get("companyid"));
					mpc.set("apsid", getParam("__apsid"));
					// Both branches write the same column, so the value set does not depend on
					// whether search returned 1.
					if (mpc.search() == 1) {
						switch (type) {
						case 1:
							mpc.set("begin_year", getParam("beginEmp").split("@")[0]);
							break;
						case 2:
							mpc.set("mid_year", getParam("midEmp").split("@")[0]);
							break;
						case 3:
							mpc.set("end_year", getParam("endEmp").split("@")[0]);
							break;
						}
					} else {
						switch (type) {
						case 1:
							mpc.set("begin_year", getParam("beginEmp").split("@")[0]);
							break;
						case 2:
							mpc.set("mid_year", getParam("midEmp").split("@")[0]);
							break;
						case 3:
							mpc.set("end_year", getParam("endEmp").split("@")[0]);
							break;
						}
					}
					// A negative save stops the loop at that employee; the outer catch wraps it in
					// a RuntimeException.
					if (mpc.save() < 0) throw new RuntimeException("TAPSCONFIG_EMP of " + emp.getString("employeeid") + " not saved");
				} catch (Exception e) {
					throw e;
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}
}
