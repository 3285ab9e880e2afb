/*
 * Computes overtime hours per employee and day from stored time stamps, and writes approved and
 * actual OT into the time tables. getProcessList picks the employee ids. For each employee,
 * process builds a per-day map of stamp keys from TTIME_CURRENT1 (work begin/end) and
 * TOT_AF_PROCESS (OT start/end plus a running approved total). It reduces each day's stamps to
 * hours with getOT and processCase, then stores the result with saveOT. processCase leaves its
 * last matched interval in cs_in and cs_out, which saveOT reads when it must insert a new row, so
 * getOT has to run before saveOT for each day.
 */
package com.daltafen.library.process;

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

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

public class ProcessOTAfterTransfer extends ProcessTimeBase {
	
	/**
	 * Formats a time with two integer and two fraction digits, e.g. 8.5 becomes "08.50", giving
	 * the fixed five-character time part that processCase parses back out of each key.
	 */
	DecimalFormat df = new DecimalFormat("00.00");
	/**
	 * Child table handed to the TTIME_CURRENT inquiry in saveOT; created on first use and reused
	 * for every later save.
	 */
	DbTable dbOT = null;

	/**
	 * Begin and end of the last interval matched by processCase; process clears both before each
	 * day, and saveOT reads them on its insert path.
	 */
	CscCalendar cs_in = null;
	CscCalendar cs_out = null;

	public ProcessOTAfterTransfer() {
		super();
	}

	/**
	 * Returns the employee ids that match the filterProcess condition on Memployee. With an empty
	 * filter the list is empty; if the query throws, it holds whatever ids were read before the
	 * failure.
	 */
	public Vector getProcessList() {
		Vector v = new Vector();
		try{
			setParamData();
			if(!getParamValue("filterProcess").equals("")) {
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Memployee", getParamValue("filterProcess"), "employeeid");
				inq.setColumn("employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, status, startdate, resigndate");
				inq.setFatchAll(true);
				inq.refresh();
				
				while(inq.next()){	
					v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
				}				
				return v;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}

		return v;
	}
	
	public void process() throws Exception {
	
		setParamData();
		
		CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
		cs1.decDate();
		CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
		cs2.incDate();
		
		Vector vt = processList;
		for (int i = 0; (i < vt.size()) && isCancle() == false; i++) {
			String id = (String) vt.elementAt(i);

			//1.create parameter on fly
			String empID = (String) vt.elementAt(i);

			//2.load and clac
			// key = day (yyyymmdd), value = map of time stamps of that day
			MyTreeMap tr = new MyTreeMap();
			// Stamp keys are date + time + one marker char: '#' work begin and '*' work end here,
			// while loadOTData adds '+' OT start and '@' OT end. Each day map also holds "ap_ot",
			// the summed approved OT.
			loadTimeData(empID, tr);

			//3.load ot after transfer
			loadOTData(empID, tr);

			// Days are handled in the map's key order; a day found in only one of the two sources
			// still has its own map seeded with ap_ot 0.
			Iterator it = tr.keySet().iterator();
			while(it.hasNext())
			{
				String key = (String)it.next();
				// Cleared so that a day with no matched interval cannot reuse the previous day's
				// times in saveOT.
				cs_in = null;
				cs_out = null;
				MyTreeMap trDay = (MyTreeMap)tr.get(key);
				Iterator itDay = trDay.keySet().iterator();
				while(itDay.hasNext()) {
					String key1 = (String)itDay.next();
					System.out.println(key + " : " + (String)trDay.get(key1));
				}
				// getOT removes matched stamps from trDay but never the ap_ot entry, so the
				// approved total is still readable below.
				float ot = getOT(trDay);
				System.out.println("==================================");
				System.out.println("ot approve = " + trDay.getDouble("ap_ot"));
				System.out.println("ot total = " + ot);
				System.out.println();
				//4.process save
				saveOT(key, empID, trDay.getDouble("ap_ot"), ot);
			}

			// Progress message; i is zero-based here.
			alive("Process EmployeeID : " + id + " ["+ i + " of " + vt.size() + "]");
		}
		setMessage("Successful of ProcessOTAfterTransfer : " + vt.size());
		setFullMessage("Successful of ProcessOTAfterTransfer : " + vt.size() + "\n");
		
	}
	
	/**
	 * Any failure is logged and rethrown, which stops process for all remaining employees.
	 */
	private void loadTimeData(String empID, MyTreeMap tr) {
		try {
			CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
			CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
			DbInquiry inqTime =  new InitialInquiry(upf).getDbInquiry();
			inqTime.initMyTable("TTIME_CURRENT1", "employeeid='" + empID + "' " +
					"and (dateid between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"')", "");
			inqTime.setColumn("*");
			inqTime.refresh();
			while(inqTime.next()) {
				DbRecord rec = inqTime.getCurrentDbRecord();
				MyTreeMap trDay = null;
				CscCalendar csc = new CscCalendar(rec.getString("dateid"));
				// The first row for a date seeds its map with ap_ot 0, and later rows add to the
				// same map. Identical keys overwrite each other, so two stamps with the same date,
				// time and marker count once.
				if(!tr.containsKey(csc.getYYYYMMDD())) {
					trDay = new MyTreeMap();
					trDay.put("ap_ot", "0");
				}
				else
					trDay = (MyTreeMap)tr.get(csc.getYYYYMMDD());

				CscCalendar csc1 = new CscCalendar(rec.getString("c_dt_bg"));
				// The key is also its own value; only the key order and the trailing marker matter
				// to getOT.
				String key1 = csc1.getYYYYMMDD() + df.format(rec.getDouble("c_tm_bg")) + "#";
				trDay.put(key1, key1);
				CscCalendar csc2 = new CscCalendar(rec.getString("c_dt_en"));
				String key2 = csc2.getYYYYMMDD() + df.format(rec.getDouble("c_tm_en")) + "*";
				trDay.put(key2, key2);
				tr.put(csc.getYYYYMMDD(), trDay);
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Unlike loadTimeData, a failure here is only logged, so the day maps keep whatever OT rows
	 * were loaded before it.
	 */
	private void loadOTData(String empID, MyTreeMap tr) {
		try {
			CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
			CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
			DbInquiry inq =  new InitialInquiry(upf).getDbInquiry();
			inq.initMyTable("TOT_AF_PROCESS", "employeeid='" + empID + "' " +
					"and (start_date between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"')", "");
			inq.setColumn("*");
			inq.refresh();
			while(inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord();
				MyTreeMap trDay = null;
				CscCalendar csc = new CscCalendar(rec.getString("start_date"));
				if(!tr.containsKey(csc.getYYYYMMDD())) {
					trDay = new MyTreeMap();
					trDay.put("ap_ot", "0");
				}
				else
					trDay = (MyTreeMap)tr.get(csc.getYYYYMMDD());

				CscCalendar csc1 = new CscCalendar(rec.getString("start_date"));
				// Times are set on the calendars so that subForHour below measures the full span,
				// including one that crosses into the next date.
				csc1.setCSCTime(rec.getFloat("start_time"));
				String key1 = csc1.getYYYYMMDD() + df.format(rec.getDouble("start_time")) + "+";
				trDay.put(key1, key1);
				CscCalendar csc2 = new CscCalendar(rec.getString("end_date"));
				csc2.setCSCTime(rec.getFloat("end_time"));
				String key2 = csc2.getYYYYMMDD() + df.format(rec.getDouble("end_time")) + "@";
				trDay.put(key2, key2);
				// Reads the day's running approved total back from its string form, adds this
				// row's span through CscTime and stores it again, so ap_ot ends up as the sum over
				// all of that day's OT rows.
				CscTime ct = new CscTime(Float.parseFloat((String)trDay.get("ap_ot")));
				ct.add(csc2.subForHour(csc1));
				trDay.put("ap_ot", String.valueOf(ct.getFloat()));
				tr.put(csc.getYYYYMMDD(), trDay);
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
	}

	/**
	 * Returns the day's actual OT by pairing adjacent stamps in key order and summing the hours of
	 * each accepted pair.
	 */
	public float getOT(MyTreeMap trDay) {
		CscTime ct = new CscTime(0.0F);
		String rule1 = "+@";
		String rule2 = "+#";
		String rule3 = "*@";
		String ruleFalse = "#+@*";
		
		// Builds one character per key, in iteration order; the ap_ot key contributes its last
		// letter, which matches no rule.
		String seq = "";
		Iterator itDay = trDay.keySet().iterator();
		while(itDay.hasNext()) {
			String key = (String)itDay.next();
			seq += key.substring(key.length() - 1, key.length());
		}
		System.out.println("seq initial ====== " + seq);
		// A work begin directly followed by a whole OT span and then the work end means the OT
		// lies inside the shift, and the day yields 0.
		if(seq.indexOf(ruleFalse) == -1) {
			// Each pass uses the first rule that appears, trying +@ before +# and +# before *@. It
			// credits that pair through processCase and cuts the two markers out of seq, so seq
			// stays aligned with the shrinking trDay. Example: "+#*@t" has no +@, so +# is
			// credited (OT start to shift start), leaving "*@t". There *@ credits shift end to OT
			// end, and then "t" matches nothing and the loop ends.
			while(seq.length() > 0) {
				if(seq.indexOf(rule1) > -1) {
					System.out.println("rule 1 >>>> " + seq.substring(seq.indexOf(rule1), seq.indexOf(rule1) + 2));
					ct.add(processCase(trDay, rule1, seq));
					seq = seq.substring(0, seq.indexOf(rule1)) + seq.substring(seq.indexOf(rule1) + 2, seq.length());
				}
				else if(seq.indexOf(rule2) > -1) {
					System.out.println("rule 2 >>>> " + seq.substring(seq.indexOf(rule2), seq.indexOf(rule2) + 2));
					ct.add(processCase(trDay, rule2, seq));
					seq = seq.substring(0, seq.indexOf(rule2)) + seq.substring(seq.indexOf(rule2) + 2, seq.length());
				}
				else if(seq.indexOf(rule3) > -1) {
					System.out.println("rule 3 >>>> " + seq.substring(seq.indexOf(rule3), seq.indexOf(rule3) + 2));
					ct.add(processCase(trDay, rule3, seq));
					seq = seq.substring(0, seq.indexOf(rule3)) + seq.substring(seq.indexOf(rule3) + 2, seq.length());
				}
				else
					seq = "";
			}
		}
		return ct.getFloat();
	}

	/**
	 * Finds the first adjacent pair of keys where the earlier key holds the rule's first marker
	 * and the later key its second. It removes both from trDay, records them in cs_in and cs_out
	 * and returns the hours between them. If no pair matches, cs2 stays null, the resulting
	 * exception is logged and 0 is returned.
	 */
	public float processCase(MyTreeMap trDay, String rule, String seq)
	{
		float ot = 0;
		try {
			String ch1 = rule.substring(0, 1);
			String ch2 = rule.substring(1, 2);
			String key1 = "";
			String key2 = "";
			String tmpkey = "";
			CscCalendar cs1 = null;
			CscCalendar cs2 = null;
			int loop = 0;
			Iterator it = trDay.keySet().iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				// On the first key tmpkey equals key, and no key carries two markers, so the first
				// key is only remembered as the previous one.
				if(loop == 0)
					tmpkey = key;
				if((key.indexOf(ch2) > -1) && (tmpkey.indexOf(ch1) > -1)) {
					cs1 = new CscCalendar(tmpkey.substring(0, 10));
					// Characters 0 to 9 are read as the date and 10 to 14 as the five-character
					// time written by df, so the marker sits after them.
					cs1.setCSCTime(Float.parseFloat(tmpkey.substring(10, 15)));
					cs2 = new CscCalendar(key.substring(0, 10));
					cs2.setCSCTime(Float.parseFloat(key.substring(10, 15)));
					key1 = key;
					key2 = tmpkey;
					break;
				}
				else
				{
					loop++;
					tmpkey = key;
				}
			}
			trDay.remove(key1);
			trDay.remove(key2);
			ot = cs2.subForHour(cs1);
			cs_in = cs1;
			cs_out = cs2;
			System.out.println("cs1 = " + cs1);
			System.out.println("cs2 = " + cs2);
			System.out.println("ot = " + cs2.subForHour(cs1));
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return ot;
	}

	/**
	 * Writes ap_ot and ac_ot for one day. If a TTIME_CURRENT row exists for the employee and date
	 * key, its ttime_current1 child gets both values. Otherwise a new header and one child row are
	 * built from the employee's company and time0 and from the interval in cs_in and cs_out.
	 * Failures are logged and rethrown, stopping process.
	 */
	private void saveOT(String date, String empID, double ap_ot, float ac_ot)
	{
		try {
			if(dbOT == null)
				dbOT = new InitialTable(upf).getDbTable("TTIME_CURRENT1");
			dbOT.setColumn("*");
			data.put("__calulate", "");
			DbInquiry inq0 = new InitialInquiry(upf).getDbInquiry();
			inq0.setParam(data);
			inq0.initMyTable("TTIME_CURRENT", "employeeid='" + empID + "' and dateid='" + date + "'", "");
			inq0.setColumn("*");
			inq0.putChild(dbOT);
			inq0.refresh();
			if(inq0.next())
			{
				DbRecord rec = inq0.getCurrentDbRecord().cloneRecord(true);
				DbTable child = (DbTable)rec.getChild("ttime_current1");
				child.set("ap_ot", ap_ot);
				child.set("ac_ot", ac_ot);
				rec.save();
			}
			else
			{
				//find info emp
				DbInquiry inqEmp = new InitialInquiry(upf).getDbInquiry();
				inqEmp.initMyTable("MEMPLOYEE", "employeeid='" + empID + "'", "");
				inqEmp.setColumn("employeeid,companyid,time0");
				inqEmp.refresh();
				inqEmp.next();
				//find hourly work
				DbInquiry inqTime =  new InitialInquiry(upf).getDbInquiry();
				inqTime.initMyTable("MTIME0", "time0id='" + inqEmp.getString("time0") + "'", "");
				inqTime.setColumn("time0id,companyid,hour_d");
				inqTime.refresh();
				inqTime.next();
				//insert ot
				DbTable	db = new InitialTable(upf).getDbTable("TTIME_CURRENT1");
				DbRecord rec = db.getNewRecord();
				rec.setColumn("*");
				rec.set("employeeid",	inqEmp.getString("employeeid"));
				rec.set("companyid",	inqEmp.getString("companyid"));
				// Dates and begin/end times on this path come from the last pair processCase
				// matched for this day, so cs_in and cs_out must be set here.
				rec.set("dateid",	cs_in.getDDMMYYYY());
				rec.set("doctype",	"O");
				rec.set("docno",	"");
				rec.set("forget_in",	"0");
				rec.set("forget_out",	"0");
				rec.set("time0id",	inqEmp.getString("time0"));
				rec.set("old_time0",	"");
				rec.set("sequence",	"01");
				rec.set("c_dt_bg",	cs_in.getDDMMYYYY());
				rec.set("c_tm_bg",	cs_in.getCSCTime());
				rec.set("c_dt_en",	cs_out.getDDMMYYYY());
				rec.set("c_tm_en",	cs_out.getCSCTime());
				rec.set("m_dt_bg",	cs_in.getDDMMYYYY());
				rec.set("m_tm_bg",	cs_in.getCSCTime());
				rec.set("m_dt_en",	cs_out.getDDMMYYYY());
				rec.set("m_tm_en",	cs_out.getCSCTime());
				rec.set("o_dt_bg",	cs_in.getDDMMYYYY());
				rec.set("o_tm_bg",	cs_in.getCSCTime());
				rec.set("o_dt_en",	cs_out.getDDMMYYYY());
				rec.set("o_tm_en",	cs_out.getCSCTime());
				rec.set("m_lv",	"0");
				rec.set("c_lv",	"0");
				rec.set("lv_ty",	"H");
				rec.set("tr_type",	"H0");
				rec.set("ap_ot",	ap_ot);
				rec.set("ac_ot",	ac_ot);
				// hour_d carries the computed actual OT, while hour_s takes the hour_d of the
				// employee's MTIME0 schedule.
				rec.set("hour_d",	ac_ot);
				rec.set("hour_s",	inqTime.getString("hour_d"));
				rec.set("iswork",	"0");
				rec.set("eventgrp",	"H");
				rec.set("oldeventgrp",	"");
				rec.set("previousshift",	"");
				rec.set("nextshift",	"");
				rec.set("status",	"");
				rec.set("source_in",	"");
				rec.set("source_out",	"");
				rec.set("ot_workarea",	"");
				rec.set("ot_salatype",	"");
				rec.set("ot_type",	"");
				db.putNewRecord(rec);
				
				//initial time
				DbRecord recTime =	new InitialRecord(upf).getDbRecord("TTIME_CURRENT");
				recTime.setParam(data);
				recTime.set("employeeid", inqEmp.getString("employeeid"));
				recTime.set("companyid", inqEmp.getString("companyid"));
				recTime.set("time0id", inqEmp.getString("time0"));
				recTime.set("dateid",	cs_in.getDDMMYYYY());
				recTime.set("hour_d", ac_ot);
				recTime.set("hour_s", inqTime.getString("hour_d"));
				// The table holding the new child row is attached to the header, and
				// recTime.save() is the only save call on this path.
				recTime.putChild(db);
				recTime.save();
			}			
		} catch (Exception ex) {
			MyLog.error(this, ex);
			throw new RuntimeException(ex);
		}
	}
}
