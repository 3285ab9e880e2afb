/*
 * Records one overtime date and time range for a list of employees, attaches the rows as children
 * of a TOT0 parent record, and reads the computed results back through the parent's getDWRData.
 * The String[] form of getDWROT builds its own TOT1 table on each call, sums each line's "LV" and
 * answers whether the total exceeds 4. The two String[][] forms fill the cached dtTot1 field
 * instead and return the employee ids in result order. chkDtTot1 must run before dtTot1 is used.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Tot0;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.util.Iterator;

public class Tot0_dwr extends DWR_base {
	/**
	 * Cached table handles, created on first use by chkDtTot0 and chkDtTot1 and kept for the life
	 * of this object.
	 */
	private DbTable dtTot0 = null;
	private DbTable dtTot1 = null;
	
	/**
	 * Creates the Tot0 handle only once and selects every column; if creation fails, the error is
	 * logged and the field stays null.
	 */
	public void chkDtTot0() {
		try {
			if(dtTot0==null) {
				dtTot0 = new InitialTable(up).getDbTable("Tot0");
				dtTot0.setColumn("*");
			}
		} catch(Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Same lazy setup as chkDtTot0, for table "TOT1".
	 */
	public void chkDtTot1() {
		try {
			if(dtTot1==null) {
				dtTot1 = new InitialTable(up).getDbTable("TOT1");
				dtTot1.setColumn("*");
			}
		} catch(Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * params[0..3] are start date, end date, start time and end time, and params[4] holds employee
	 * ids joined by '#'.
	 */
	public String getDWROT(String[] params) {
		setUProfile();
		String data = "";
		String startdate = chkEmptyData(params, 0);
		String enddate = chkEmptyData(params, 1);
		String starttime = chkEmptyData(params, 2);
		String endtime = chkEmptyData(params, 3);
		
		MyTreeMap tr = new MyTreeMap();
		// "E01#E02" splits into two ids, which become LINE_NO 1 and 2 below.
		String[] empList = chkEmptyData(params, 4).split("#");
		
		for(int i = 0; i < empList.length; i++) {
			MyHashMap hm = new MyHashMap();
			hm.put("employeeid", chkEmptyData(empList, i));
			// Each id is keyed by its zero-based position in the input.
			tr.put(Integer.valueOf(String.valueOf(i)), hm);
		}
		
		// LINE_NO counts from 1 and advances even when a row fails, so line numbers stay aligned
		// with input positions.
		int loop = 1;
		MyHashMap hmValue = new MyHashMap();
		DbTable dbOT = new InitialTable(up).getDbTable("TOT1");
		Iterator it = tr.keySet().iterator();
		while(it.hasNext()) {
			hmValue.clear();
			Integer key = (Integer) it.next();
			hmValue = (MyHashMap) tr.get(key);
			
			try {
				// A failing row is logged and skipped; the other employees are still added.
				DbRecord recOT = dbOT.getNewRecord();
				recOT.set("OTID", "0");
				recOT.set("COMPANYID", up.get("companyid"));
				recOT.set("LINE_NO", loop);
				recOT.set("EMPLOYEEID", hmValue.getString("employeeid"));
				recOT.set("START_DATE", startdate);
				recOT.set("END_DATE", enddate);
				recOT.set("START_TIME", starttime);
				recOT.set("END_TIME", endtime);
				dbOT.putNewRecord(recOT);
			} catch(Exception e) {
				MyLog.error(this, e);
			}
			loop++;
		}
		
		Tot0 rec = (Tot0)new InitialRecord(up).getDbRecord("TOT0");
		rec.set("OTID", "0");
		rec.set("COMPANYID", up.get("companyid"));
		// Attaching the rows lets the parent compute one result entry per line.
		rec.putChild(dbOT);
		MyHashMap hm = rec.getDWRData();
		MyLog.debug(this, "===="+hm);
		Iterator it_ot = hm.keySet().iterator();
		CscTime cs_ot = new CscTime();
		while(it_ot.hasNext()) {
			String key = (String) it_ot.next();
			MyHashMap hmOT = (MyHashMap) hm.get(key);
			float ot_date = hmOT.getFloat("LV");
			cs_ot.add(ot_date);
		}
		// The threshold is strict: lines of 2.5 and 2.0 total 4.5 and give "true", while a total
		// of exactly 4 gives "false".
		if(cs_ot.getFloat() > 4) {
			data = "true";
		} else {
			data = "false";
		}
		MyLog.debug("===== TOTAL OT : "+cs_ot.getFloat());
		return data;
	}
	

	/**
	 * params[0] holds the four date and time values shared by every row, and params[1] holds the
	 * employee ids.
	 */
	public String[] getDWROT(String[][] params) {
		setUProfile();
		
		String startdate = chkEmptyData(params[0], 0);
		String enddate = chkEmptyData(params[0], 1);
		String starttime = chkEmptyData(params[0], 2);
		String endtime = chkEmptyData(params[0], 3);
		
		chkDtTot1();
		// A failure stops the loop, so the rows already added are kept and later ids are dropped.
		try {
			for(int i=0; i<params[1].length; i++) {
				DbRecord rec = dtTot1.getNewRecord();
				rec.set("EMPLOYEEID", params[1][i]);
				rec.set("COMPANYID", up.get("companyid"));
				
				rec.set("START_DATE", startdate);
				rec.set("END_DATE", enddate);
				rec.set("START_TIME", starttime);
				rec.set("END_TIME", endtime);
				dtTot1.putNewRecord(rec);
			}
		} catch(Exception e) {
			MyLog.error(this, e);
		}
		
		Tot0 rec = (Tot0)new InitialRecord(up).getDbRecord("Tot0");
		rec.set("OTID", "0");
		rec.set("COMPANYID", up.get("companyid"));
		rec.putChild(dtTot1);
		MyHashMap hm = rec.getDWRData();
		String[] empReturn = new String[hm.size()];
		Iterator it = hm.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next().toString();
			MyHashMap hmOt = (MyHashMap) hm.get(key);
			// Result keys are read as 1-based line numbers, so key "1" fills index 0; the array is
			// sized by entry count, so the keys must run from "1" to size.
			empReturn[Integer.parseInt(key)-1] = hmOt.getString("EMPLOYEEID");
		}
		return empReturn;
	}
	
	/**
	 * Each params[i] is one employee row in the form [employeeid, startdate, enddate, starttime,
	 * endtime], so rows may carry different ranges.
	 */
	public String[] getDWROTData(String[][] params) {
		setUProfile();
		chkDtTot1();
		
		try {
			for(int i=0; i<params.length; i++) {
				DbRecord rec = dtTot1.getNewRecord();
				String startdate = chkEmptyData(params[i], 1);
				String enddate = chkEmptyData(params[i], 2);
				String starttime = chkEmptyData(params[i], 3);
				String endtime = chkEmptyData(params[i], 4);
				
				// The employee id is read straight from index 0, without going through
				// chkEmptyData.
				rec.set("EMPLOYEEID", params[i][0]);
				rec.set("COMPANYID", up.get("companyid"));
				rec.set("START_DATE", startdate);
				rec.set("END_DATE", enddate);
				rec.set("START_TIME", starttime);
				rec.set("END_TIME", endtime);
				dtTot1.putNewRecord(rec);
			}
		} catch(Exception e) {
			MyLog.error(this, e);
		}
		
		Tot0 rec = (Tot0)new InitialRecord(up).getDbRecord("Tot0");
		rec.set("OTID", "0");
		rec.set("COMPANYID", up.get("companyid"));
		rec.putChild(dtTot1);
		MyHashMap hm = rec.getDWRData();
		String[] empReturn = new String[hm.size()];
		Iterator it = hm.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next().toString();
			MyHashMap hmOt = (MyHashMap) hm.get(key);
			empReturn[Integer.parseInt(key)-1] = hmOt.getString("EMPLOYEEID");
		}
		return empReturn;
	}
	
}
