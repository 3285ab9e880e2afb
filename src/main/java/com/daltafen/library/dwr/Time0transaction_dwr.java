/*
 * Saves or deletes a Mempl_time0trans row linking an employee to a time code over a date range.
 * Both methods read the same five positional values: employee id, company id, start date, end date
 * and time code. Each returns the record's status, or 0 when an exception is logged.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Time0transaction_dwr extends DWR_base {

	public int saveRow(String[] data){
		int status = 0;
		try{
			setUProfile();
			DbRecord db = new InitialRecord(this.up).getDbRecord("Mempl_time0trans");
			db.setColumn("*");
			db.set("employeeid", data[0]);
			db.set("companyid", data[1]);
			// Dates are wrapped in CscCalendar here, while delRow passes the raw strings.
			db.set("start_date", new CscCalendar(data[2]));
			db.set("end_date", new CscCalendar(data[3]));
			db.set("time0id", data[4]);

			// status stays 0 if any earlier step throws.
			status = db.save();
		}catch(Exception e){
			MyLog.error(this,e);
		}
		return status;
	}


	
	public int delRow(String[] data){
		int status = 0;
		try{
			setUProfile();
			DbRecord db = new InitialRecord(this.up).getDbRecord("Mempl_time0trans");
			db.setColumn("*");
			db.set("employeeid", data[0]);
			db.set("companyid", data[1]);
			db.set("start_date", data[2]);
			db.set("end_date", data[3]);
			db.set("time0id", data[4]);

			// delete only when exactly one matching row was found
			if(db.search()==1){
				status = db.delete();
			}
		}catch(Exception e){
			MyLog.error(this,e);
		}
		return status;
	}

}
