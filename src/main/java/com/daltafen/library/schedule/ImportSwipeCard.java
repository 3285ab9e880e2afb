/*
 * Copies time-recording rows from the access-control table into the time-temp table. An
 * access-control inquiry filtered on is_time_record='1' carries an employee child inquiry. Each
 * row's time_record text is split into a date and a numeric time, then saved through one reused
 * record with the employee, company and gate ids.
 */
package com.daltafen.library.schedule;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTimerTask;

public class ImportSwipeCard extends MyTimerTask {
	public void process(){
		try{
			DbRecord tmp = new InitialRecord(getUProfile()).getDbRecord("Ttimetemp");
			
			DbInquiry inqChild = (new InitialInquiry(getUProfile())).getDbInquiry();
			inqChild.setSchemaName(getUProfile().getSchemaName());
			inqChild.initMyTable("Memployee", "", "");
			inqChild.setColumn("employeeid, companyid, swipecardid");
			
			DbInquiry inq = (new InitialInquiry(getUProfile())).getDbInquiry();
			inq.setSchemaName(getUProfile().getSchemaName());
			inq.initMyTable("Taccess_control", "is_time_record='1'", "");
			inq.setColumn("*");
			inq.putChild(inqChild);
			
			inq.refresh();
			CscCalendar csc;
			DbRecord rec;
			
			// Any exception, such as a time_record shorter than 11 characters or a time part that
			// is not a number, ends the whole loop and is only logged, so later rows are not
			// imported.
			while(inq.next()) {
				rec = inq.getCurrentDbRecord();
				String data = rec.getString("time_record");
				
				// first 10 characters hold the date, the rest after position 11 the time
				csc = new CscCalendar(data.substring(0, 10));
				
				// Empties the reused record so values from the previous row are not carried into
				// this save.
				tmp.clearField();
				tmp.set("employeeid", rec.getChild("Memployee").getString("employeeid"));
				tmp.set("companyid", rec.getString("companyid"));
				tmp.set("swipedate",  csc.getYYYYMMDD());
				
				MyLog.debug(this, "===csc:"+csc.getYYYYMMDD()+" ===data:"+tmp.getString("swipedate"));
				
				tmp.set("swipetime",  Double.valueOf(data.substring(11, data.length())).doubleValue());
				
				tmp.set("machinno", rec.getString("gateid"));
				
				tmp.save();
				
			}			
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
}
