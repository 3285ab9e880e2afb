/*
 * Adds or removes an Mdefine_holiday record for one employee and date within the current user's
 * company, depending on the mode letter.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;

public class UserChangeShift extends DWR_base {

	/**
	 * Mode "D" deletes and "A" adds; any other mode does nothing. The result is the save result
	 * after an add, and "0" after a delete, after an unknown mode or when an exception is caught.
	 * setUProfile runs first because both helpers read up.
	 */
	public String changeShiftByUser(String emp,String sdate,String mode){
		int rst=0;
		try
		{
			this.setUProfile();
			if(mode.equals("D")){
				deleteOldChShit(emp,sdate);
			}else if(mode.equals("A")){
				rst = createChShift(emp,sdate);
			}
		} 
		catch(Exception e){
			MyLog.error(this, up, e);
		}
		return String.valueOf(rst);
		
	}

	/**
	 * Returns db.save()'s result, or 0 if anything throws. Here dateid is set to the CscCalendar
	 * object, while the delete sets a YYYYMMDD string.
	 */
	private int createChShift(String emp, String sdate) {
		int rst=0;
		try {
			DbRecord db=new InitialRecord(up).getDbRecord("Mdefine_holiday");		
			db.setColumn("*");
			db.set("employeeid", emp);
			db.set("companyid", up.getCompanyid());
			db.set("dateid", new CscCalendar(sdate));
			rst=db.save();
		} 
		catch(Exception e){
			MyLog.error(this, up, e);
		}
		return rst;
	}

	private void deleteOldChShit(String emp,String sdate) {
		DbRecord db = new InitialRecord(up).getDbRecord("Mdefine_holiday");	
		try {
			db.setColumn("*");
			db.set("employeeid", emp);
			db.set("companyid", up.getCompanyid());
			db.set("dateid", new CscCalendar(sdate).getYYYYMMDD());
			// The delete runs only when the search reports exactly one match; zero or several
			// matches leave the table unchanged.
			if(db.search()==1){
				db.delete();
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}		
	}
	
}
