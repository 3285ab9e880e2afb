/*
 * Gives the Mbu5 bean a derived field "costofbu". It is the summed cost of the approved, active
 * Mcomplain rows whose bu5 matches this bean's bu5id. Every other field is answered by the
 * parent's getString.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.MyLog;

public class Simmbu5wel extends Mbu5{
	
	public Simmbu5wel() {
		setActualName("Simmbu5wel");
	}
	
	public String getString(String field) {
		String data = "";
		if (field.equalsIgnoreCase("costofbu")) {
			data =getCostOfBu();
		}else{
			data = super.getString(field);
		}
		return data;
	}
	
	public String getCostOfBu() { 
		String costbu = "";
		double sumcost=0;
		CheckNull chk = new CheckNull();
		try {
		DbInquiry complain = new InitialInquiry(
				getUProfile()).getDbInquiry("Mcomplain");
			complain
					.setColumn("complainid,caseid,companyid,employeeid,cost,bu5,status,approvestatus");
			complain
					.setFilter("bu5='"+escapeLiteral(this.getString("bu5id"))+"' and status='1' and approvestatus='1'");
			complain.refresh();
			while (complain.next()) { 
				sumcost=sumcost+Double.parseDouble(chk.chkNullString(complain.getString("cost"),"0"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		costbu ="" + sumcost; 
		return costbu;
	}

	private static String escapeLiteral(String value) {
		// Escapes single quotes by doubling them, so the bu5id cannot close the filter's quoted
		// string early.
		return value == null ? null : value.replace("'", "''");
	}
	
}
