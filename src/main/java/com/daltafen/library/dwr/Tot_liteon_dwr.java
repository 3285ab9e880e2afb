/*
 * Computes overtime for several employees against a weekly limit. getDWRData builds a TOT0_LITEON
 * parent from the range and cost center, adds one TOT1_LITEON child per employee, and reads back
 * each employee's requested hours as "LV". calcOT then widens the range to whole weeks, sums AC_OT
 * from the current and history time tables, and caps the result at the limit. The limit is held in
 * a field that getDWRData sets first and calcOT reads later, so the two must run in that order on
 * one instance.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Tot0_liteon;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;
import java.util.Iterator;

public class Tot_liteon_dwr extends DWR_base {
	private DbTable dbTot1_liteon;
	private float limitOTWeek = 0;
	DecimalFormat df = new DecimalFormat("#0.00");
	
	/**
	 * Lets a caller supply the profile directly, so getDWRData skips setUProfile when up is
	 * already set.
	 */
	public void writeUProfile(UProfile up) {
		this.up = up;
	}
	
	public String getDWRData(String[] params) {
		if(up==null) {
			setUProfile();
		}
		String data = "";
		
		// This parse runs outside the try below, so a non-numeric limit throws to the caller
		// instead of being logged.
		setLimitOTWeek(Float.parseFloat(chkEmptyData(params, 0)));
		CscCalendar startDate = new CscCalendar(chkEmptyData(params, 1));
		CscCalendar endDate = new CscCalendar(chkEmptyData(params, 2));
		String startTime = chkEmptyData(params, 3);
		String endTime = chkEmptyData(params, 4);
		String cc = chkEmptyData(params, 5);
		String emp = chkEmptyData(params, 6);
		// The list splits on ',' and the loop skips element 0; each remaining element is
		// "minorKey@employeeid", so ",1@E01,2@E02" adds two rows.
		String[] empList = emp.split(",");
		try {
			Tot0_liteon rec = (Tot0_liteon) new InitialRecord(up).getDbRecord("TOT0_LITEON");
			rec.set("OTID", "0");
			rec.set("COMPANYID", up.get("companyid"));
			rec.set("START_DATE", startDate.getYYYYMMDD());
			rec.set("START_TIME", startTime);
			rec.set("END_DATE", endDate.getYYYYMMDD());
			rec.set("END_TIME", endTime);
			rec.set("COSTCENTER",cc);
			DbTable dt = new InitialTable(up).getDbTable("TOT1_LITEON");
			for(int i=1; i<empList.length; i++) {
				String [] value = empList[i].split("@");
				DbRecord recTot1 = dt.getNewRecord();
				recTot1.set(dt.getMinorKey(),value[0]);
				recTot1.set("EMPLOYEEID",value[1]);
				dt.putNewRecord(recTot1);
			}
			rec.putChild(dt);
			MyTreeMap hm = rec.getDWRData();
			MyLog.debug(this, "===="+hm);
			Iterator it = hm.keySet().iterator();
			while(it.hasNext()) {
				String key = (String) it.next();
				MyHashMap hmEmp = (MyHashMap) hm.get(key);
				// Each employee adds "#id$acOT$total$allowed", for example "#E01$6.00$9.00$3.00".
				data += "#"+hmEmp.getString("EMPLOYEEID")+"$"+calcOT(hmEmp.getString("EMPLOYEEID"),hmEmp.getFloat("LV"),startDate,endDate);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return data;
	}
	
	// doubles single quotes so the value can sit inside a quoted SQL literal
	protected String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns "acOT$total$allowed" for one employee; if an inquiry fails, it returns whatever was
	 * built so far, possibly "".
	 */
	private String calcOT(String empCode,float lv,CscCalendar startdate,CscCalendar enddate) {
		String acOtAndOtTotal = "";
		CscTime otTotal = new CscTime();
		CscTime sumAcOT = new CscTime();
		CscTime newLv = new CscTime();
		// Working copies are built from the formatted dates, so moving them does not change the
		// caller's calendars.
		CscCalendar c1 = new CscCalendar(startdate.getYYYYMMDD());
		CscCalendar c2 = new CscCalendar(enddate.getYYYYMMDD());
		// lead back to the date that is start of the week 
		c1.decDate(c1.getDOW());
		// move forward to the date that is end of the week
		c2.incDate(7-c2.getDOW());
		try {
			// query for current AC
			DbInquiry inqTime = new InitialInquiry(up).getDbInquiry();
			inqTime.setSchemaName(up.getSchemaName());
			inqTime.initMyTable("Ttime_current1", "", "");
			// The date range is inclusive at both ends, and the employee code is escaped before it
			// is placed in the quoted literal.
			inqTime.setFilter("employeeid = '"+escapeSql(empCode)+"' and dateid between '"+c1.getYYYYMMDD()+"' and '"+c2.getYYYYMMDD()+"'");
			inqTime.setColumn("employeeid,companyid,dateid,ac_ot");
			inqTime.refresh();
			while(inqTime.next()) {
				DbRecord rec = inqTime.getCurrentDbRecord();
				sumAcOT.add(rec.getFloat("AC_OT"));
			}
			
			// query for history AC
			DbInquiry inqHis = new InitialInquiry(up).getDbInquiry();
			inqHis.setSchemaName(up.getSchemaName());
			inqHis.initMyTable("Ttime_history1", "", "");
			inqHis.setFilter("employeeid = '"+escapeSql(empCode)+"' and dateid between '"+c1.getYYYYMMDD()+"' and '"+c2.getYYYYMMDD()+"'");
			inqHis.setColumn("employeeid,companyid,dateid,ac_ot");
			inqHis.refresh();
			while(inqHis.next()) {
				DbRecord rec = inqHis.getCurrentDbRecord();
				sumAcOT.add(rec.getFloat("AC_OT"));
			}
			
			// The total is the accumulated OT plus the requested hours.
			otTotal.add(sumAcOT);
			otTotal.add(lv);
			acOtAndOtTotal += df.format(sumAcOT.getFloat())+"$";
			// At or under the limit, all values pass through; with limit 10, AC 6 and lv 3 the
			// result is "6.00$9.00$3.00".
			if(otTotal.getFloat()<=getLimitOTWeek()) {
				acOtAndOtTotal +=df.format(otTotal.getFloat())+"$"+df.format(lv);
			} else {
				// weekly limit minus accumulated OT
				newLv.add(getLimitOTWeek());
				newLv.sub(sumAcOT.getFloat());
				// Over the limit, the limit itself is reported as the total. For example, AC 6 and
				// lv 5 make newLv 10-6 = 4, which gives "6.00$10.00$4.00".
				if(newLv.getFloat()>=0) {
					acOtAndOtTotal +=df.format(getLimitOTWeek())+"$"+df.format(newLv.getFloat());
				} else {
					// When AC alone already exceeds the limit, allowed hours are "0", written
					// without decimals; AC 12 with limit 10 gives "12.00$10.00$0".
					acOtAndOtTotal +=df.format(getLimitOTWeek())+"$"+"0";
				}
			}
			MyLog.debug(this,"OT VALUE >>> " +acOtAndOtTotal);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return acOtAndOtTotal;
	}
	
	public float getLimitOTWeek() {
		return limitOTWeek;
	}
	
	public void setLimitOTWeek(float limitOTWeek) {
		this.limitOTWeek = limitOTWeek;
	}
}
