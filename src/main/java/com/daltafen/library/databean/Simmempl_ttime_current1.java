/*
 * Builds one employee's monthly time-attendance figures for a report and keeps them in hm_data
 * under data1 to data12, monthfull, dataWorkDay and colH1 to colH4, which getString serves ahead
 * of the inherited fields. For each record with an employee id, assignField first zeroes data1 to
 * data12. On its first call it also loads the language, hours per day and the leave-column setup.
 * It then counts the month's scheduled shift days into data12. Next it walks the month's
 * Ttime_current1 rows, adding leave hours into data2 to data6, late counts into data7 and data8
 * and overtime into data9 to data11. Finally it derives data1 as planned hours less leave.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Iterator;

public class Simmempl_ttime_current1 extends Memployee {

	/**
	 * Shared by every record this bean assigns: data1 to data12 are reset per employee, monthfull
	 * and dataWorkDay are rewritten per employee, while colH1 to colH4 are written only on the
	 * first call and persist.
	 */
	MyHashMap hm_data = new MyHashMap();
	/**
	 * Maps col_id01 to col_id04 to the MLEAVE_REPORT leave codes, and each code to its event-group
	 * description; built once, while flag is false.
	 */
	private MyHashMap hm_dataL = null;
	private String lang = "ENG";
	/**
	 * Set after the first employee record, so the parameter and leave-column lookups run only once
	 * per instance.
	 */
	private boolean flag = false;
	/**
	 * Hours in one working day, 8 unless the HOUR_D parameter overrides it; used to turn scheduled
	 * days into planned hours and back.
	 */
	private double hour_d = 8;

    @Override
    public int assignField(DataSet rs) {
        // Rows with an empty employee id get no computed figures and fall through to the inherited
        // values.
        int temp = super.assignField(rs);
		if (!this.getString("employeeid").equals("")) {
			setHashData();
			// The first employee record fixes lang, hour_d and the leave headers for every later
			// record; getDataML picks descriptions by lang, so setLang must run before it.
			if(!flag){
				hm_dataL = new MyHashMap();
				setLang();
				setHour_D();
				getDataML();
				flag = true;
			}
			// setMonth supplies data12, the scheduled day count, and setData the leave, late and
			// overtime totals; both must finish before the combination below.
			setMonth();
			setData();
			MyLog.debug(this, "Work Total -->> " + hm_data.getDouble("data1"));
			MyLog.debug(this, "Leave 1 -->> " + hm_data.getDouble("data2"));
			MyLog.debug(this, "Leave 2 -->> " + hm_data.getDouble("data3"));
			MyLog.debug(this, "Leave 3 -->> " + hm_data.getDouble("data4"));
			MyLog.debug(this, "Leave 4 -->> " + hm_data.getDouble("data5"));
			MyLog.debug(this, "Leave 5 -->> " + hm_data.getDouble("data6"));
			// Sums the five leave buckets data2 to data6 through CscTime arithmetic.
			CscTime leave = new CscTime();
			leave.add(hm_data.getFloat("data2"));
			leave.add(hm_data.getFloat("data3"));
			leave.add(hm_data.getFloat("data4"));
			leave.add(hm_data.getFloat("data5"));
			leave.add(hm_data.getFloat("data6"));
			// Planned hours are scheduled days times hour_d, e.g. 22 days at 8 hours gives 176.0.
			float work_plan = (float)(hm_data.getInt("data12")*hour_d);
			CscTime work_total = new CscTime(work_plan);
			work_total.sub(leave);
			// When leave covers the whole plan, data1 stays 0 and data12 is replaced by leave
			// turned back into whole days; with 20.0 leave hours and hour_d 8 it becomes (int) 2.5
			// = 2.
			if(work_total.getFloat() > 0)
				hm_data.put("data1",work_total.getFloat());
			else
				hm_data.put("data12",(int)(leave.getFloat()/hour_d));
			MyLog.debug(this, "Working Total -->> " + hm_data.getDouble("data1"));
			MyLog.debug(this, "hm_dataL -->> " + hm_dataL);
			MyLog.debug(this, "hm_data -->> " + hm_data);
		}
        return temp;
    }
    
    private void setWorkingDay(){
    }
    
    /**
     * A non-numeric HOUR_D makes parseDouble throw NumberFormatException, which is not caught here
     * and propagates out of assignField.
     */
    private void setHour_D(){
    	if(param.containsKey("HOUR_D"))
    		hour_d = Double.parseDouble((String) param.get("HOUR_D"));
    }
	
	private void setLang(){
		if(param.containsKey("LANGUAGE"))
			lang = (String) param.get("LANGUAGE");
	}
	
	/**
	 * สร้าง field ใน data1 to data12
	 */
	private void setHashData() {
		// Zeroing before each employee keeps totals from the previous record out of this one's
		// sums.
		for (int i = 1; i <= 12; i++) {
			hm_data.put("data" + i, 0);
		}
	}
	
	/**
	 * Rounds a leave duration up to the next 2-hour step, capped at 8: 1.5 gives 2, 3 gives 4, 6
	 * stays 6 and 6.5 gives 8; zero or negative values pass through unchanged.
	 */
	private float getLeave(float time){
		float result = time;
		if(time > 0 && time <= 2)
			result = 2;
		else if(time > 2 && time <= 4)
			result = 4;
		else if(time > 4 && time <= 6)
			result = 6;
		
		if(time > 6)
			result = 8;
		
		return result;
	}
	
	/**
	 * Reads the month's Ttime_current1 rows and routes each row's leave, late and overtime amounts
	 * to their hm_data buckets; an exception is logged and keeps whatever totals were gathered
	 * before it.
	 */
	private void setData() {
		try {
			CscCalendar csc = new CscCalendar();
			String year = String.valueOf(csc.getYear());
			String month = csc.getMM();
			String days = String.valueOf(csc.getEndDateOfMonth());
			// The filter spans day 01 to the month's last day, both ends included by SQL BETWEEN.
			String sql = "dateid between '" + year + "-" + month + "-01' and '" + year + "-" + month + "-" + days + "'";
			String monthFull = "";
			if(this.lang.equals("ENG"))
				monthFull = csc.getEngLongMonth()+" "+csc.getYear();
			else
				monthFull = csc.getThaiLongMonth()+" "+csc.getYear();
			// A DATE parameter replaces the current month for both the filter and the monthfull
			// label.
			if (param.containsKey("DATE")) {
				CscCalendar csD = new CscCalendar((String) param.get("DATE"));
				year = String.valueOf(csD.getYear());
				month = csD.getMM();
				days = String.valueOf(csD.getEndDateOfMonth());
				sql = "dateid between '" + year + "-" + month + "-01' and '" + year + "-" + month + "-" + days + "'";
				if(this.lang.equals("ENG"))
					monthFull = csD.getEngLongMonth()+" "+csD.getYear();
				else
					monthFull = csD.getThaiLongMonth()+" "+csD.getYear();
			}
			hm_data.put("monthfull", monthFull);
			float time = 0;
			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			in1.initMyTable("Ttime_current1", "", "dateid");
			in1.setColumn("employeeid,companyid,dateid,sequence,lv_ty,c_dt_bg,c_dt_en,c_tm_bg,c_tm_en,m_tm_bg,m_tm_en,m_dt_bg,m_dt_en,bu1,ot1,ot5,ot3,hour_d,m_lv,lt,time0id,ac_ot,eventgrp,tr_type");
			in1.setFilter(sql);
			putChild(in1);
			refreshChild("Ttime_current1");
			int i = 1;
			String dateTemp = "";
			String empTemp = "";
			String eventTemp = "";
			// The loop reads the current record before calling next(), so the first row is handled
			// without an initial next(); foundData is checked before any of a row's values are
			// used.
			do {
				DbRecord rec = in1.getCurrentDbRecord();
				if (rec.foundData()) {
					/*Leave*/
					if (rec.getDouble("m_lv") > 0) {
						setDataLeave(rec);
					}
					/*Late*/
					if (rec.getDouble("lt") > 0) {
						setDataLate(rec.getDouble("lt"));
					}
					/*OT*/
					if (rec.getDouble("ot1") > 0 || rec.getDouble("ot5") > 0 || rec.getDouble("ot3") > 0) {
						setDataOT(rec);
					}
				}
			} while (in1.next());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	private void setWkDay(int tm){
		int day = Integer.parseInt(hm_data.get("data1").toString());
		day += tm;
		hm_data.put("data1", day);
	}

	/**
	 * ฟังค์ชั่นเก็บค่าจาก column Leave
	 * 
	 * @param rec
	 */
	private void setDataLeave(DbRecord rec) {
		// Matches the row's lv_ty against the four configured report codes. Code i goes to
		// data(i+1), so col_id01 to col_id04 fill data2 to data5, and an unmatched type goes to
		// data6; each amount is first rounded by getLeave.
		try {
			boolean dataL = true;
			int i = 1;
			int colLv = 2;
			float lv = (float) 0.00;
			float other = (float) 0.00;
			FormulaString fs = new FormulaString();
			
			do {
				String tmp = (String) hm_dataL.get("col_id0" + i);
				// columns left empty in MLEAVE_REPORT have no entry
				if (tmp != null && tmp.equalsIgnoreCase(rec.getString("lv_ty"))) {
					colLv = i + 1;
					lv = Float.parseFloat(hm_data.get("data" + colLv).toString());
					CscTime c = new CscTime(lv);
					c.add(getLeave(rec.getFloat("m_lv")));
					hm_data.put("data" + colLv,c.getFloat());
					// Clearing dataL keeps a matched leave out of the catch-all data6 bucket.
					dataL = false;
				}
				i++;
			} while (i <= 4);
			if (dataL) {
				other = Float.parseFloat(hm_data.get("data6").toString());
				CscTime c = new CscTime(other);
				c.add(getLeave(rec.getFloat("m_lv")));
				hm_data.put("data6",c.getFloat());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void getDataML() {
		// Loads the first MLEAVE_REPORT row, filtered by the CODEID parameter when it is
		// non-blank. It then reads the matching MEVENTGRP descriptions in the chosen language and
		// writes the headers colH1 to colH4 into hm_data.
		try {
			
			String codecol = "";
			String sql = "";
			String key = "";
			String sqlMev = "";
			if (param.containsKey("CODEID")) {
				String code = (String) param.get("CODEID");
				if (!code.trim().equals("")) {
					codecol = code;
				}
			}
			if (!codecol.equals(""))
				sql = "CODEID='" + codecol.replace("'", "''") + "'";
			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			in1.initMyTable("MLEAVE_REPORT", "", "");
			in1.setColumn("*");
			in1.setFilter(sql);
			in1.refresh();
			// Only the first row returned is read for the column setup.
			in1.next();
			for (int i = 1; i <= 4; i++) {
				if (!in1.getString("col0" + i).equals("")) {
					hm_dataL.put("col_id0" + i, in1.getString("col0" + i));
					// Builds a quoted, comma-separated list such as 'A','B' for the IN filter on
					// MEVENTGRP.
					if (key.equals(""))
						key += "'" + in1.getString("col0" + i) + "'";
					else
						key += ",'" + in1.getString("col0" + i) + "'";
				}
			}

			if (!key.equals(""))
				sqlMev = "eventgrpid in (" + key + ")";

			DbInquiry in2 = new InitialInquiry(getUProfile()).getDbInquiry();
			in2.initMyTable("MEVENTGRP", "", "");
			in2.setColumn("*");
			in2.setFilter(sqlMev);
			in2.refresh();
			while (in2.next()) {
				if (lang.equalsIgnoreCase("ENG")) {
					hm_dataL.put(in2.getString("eventgrpid"), in2.getString("edesc"));
				} else {
					hm_dataL.put(in2.getString("eventgrpid"), in2.getString("tdesc"));
				}
			}

			for (int i = 1; i <= 4; i++) {
				// Two-step lookup: col_id0i gives a leave code and that code gives its
				// description; a blank column or a code with no MEVENTGRP row yields an empty
				// header.
				if (hm_dataL.get(hm_dataL.get("col_id0" + i)) != null) {
					hm_data.put("colH" + i, hm_dataL.get(hm_dataL.get("col_id0" + i)));
				} else {
					hm_data.put("colH" + i, "");
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Counts late arrivals rather than summing their length: lt up to 0.15 adds one to data7,
	 * anything larger adds one to data8; it is only called with lt above zero.
	 */
	private void setDataLate(double late) {
		int calT = 0;
		if (late <= 0.15) {
			calT = Integer.parseInt(hm_data.get("data7").toString());
			calT++;
			hm_data.put("data7", calT);
		} else if (late > 0.15) {
			calT = Integer.parseInt(hm_data.get("data8").toString());
			calT++;
			hm_data.put("data8", calT);
		}
	}

	private void setDataOT(DbRecord rec) {
		// Adds each positive overtime column to its own total with CscTime: ot1 to data9, ot5 to
		// data10, ot3 to data11.
		try {
			float ot = (float) 0.00;
			if (rec.getDouble("ot1") > 0) {
				ot = Float.parseFloat(hm_data.get("data9").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot1"));
				hm_data.put("data9", cs.getFloat());
			}
			if (rec.getDouble("ot5") > 0) {
				ot = Float.parseFloat(hm_data.get("data10").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot5"));
				hm_data.put("data10", cs.getFloat());
			}
			if (rec.getDouble("ot3") > 0) {
				ot = Float.parseFloat(hm_data.get("data11").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot3"));
				hm_data.put("data11", cs.getFloat());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	private void setDecimal(){
		double value = 0.00;
		String data = "";
		DecimalFormat df = new DecimalFormat("0.00");
		FormulaString fs = new FormulaString();
		//Convert Leave Hour
		for(int k = 1; k <= 6; k++)
		{
			data = df.format(Double.parseDouble(hm_data.getString("data"+k)));
			value = fs.Tm_To_Dec(Double.parseDouble(data));
			hm_data.put("data"+k,df.format(value));
		}
		//Convert OT Hour
		for(int k = 9; k <= 11; k++)
		{
			data = df.format(Double.parseDouble(hm_data.getString("data"+k)));
			value = fs.Tm_To_Dec(Double.parseDouble(data));
			hm_data.put("data"+k,df.format(value));
		}
	}
	
	/**
	 * Counts the scheduled working days of the chosen month. It loads the Mtime0 row for the
	 * employee's time0 field, generates a WorkingShift from the 1st to the last day and stores the
	 * number of non-empty DayShift entries in data12 and dataWorkDay, or 0 when no such row
	 * exists.
	 */
	private void setMonth(){
		CscCalendar csc = new CscCalendar();
		String year = String.valueOf(csc.getYear());
		String month = csc.getMM();
		int days = csc.getWorkDayInM();
		int dayCount = csc.getDayInMonth();
		if (param.containsKey("DATE")) {
			String date = (String)param.get("DATE");
			CscCalendar csD = new CscCalendar(date);
			year = String.valueOf(csD.getYear());
			month = csD.getMM();
			days = csD.getWorkDayInM();
			dayCount = csD.getDayInMonth();
		}
		CscCalendar cs1 = new CscCalendar(year+"-"+month+"-01");
		CscCalendar cs2 = new CscCalendar(year+"-"+month+"-"+dayCount);
		try{
			DbInquiry inq = new InitialInquiry(super.userPro).getDbInquiry();
			inq.setSchemaName(super.userPro.getSchemaName());
			inq.initMyTable("Mtime0","time0id='"+getString("time0")+"'","");
			inq.setColumn("*");
			inq.setFatchAll(true);
			inq.refresh();
			if(inq.next())
			{
				Mtime0 timeRec = (Mtime0)inq.getCurrentDbRecord();
				// The profile is given this employee record before it generates the shifts.
				timeRec.setEmpRec(this);
				WorkingShift ws = timeRec.genWorkingShift(new CscCalendar(cs1.getTimestamp()),new CscCalendar(cs2.getTimestamp()));
				int count = 0;
				for(Iterator it = ws.keySet().iterator(); it.hasNext(); )
				{
					String key = (String)it.next();
					DayShift dsh = (DayShift)ws.get(key);
					if(dsh!=null && !dsh.isEmpty())
					{
						count++;
					}
				}
				hm_data.put("data12", count);
				hm_data.put("dataWorkDay", count);
			}
			else
			{
				hm_data.put("data12", 0);
				hm_data.put("dataWorkDay", 0);
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}

	@Override
	public String getString(String field) {
		// Computed keys in hm_data shadow inherited fields of the same name, so the report reads
		// data1 to data12, monthfull, dataWorkDay and colH1 to colH4 from here.
		if (hm_data.containsKey(field)) {
			return hm_data.get(field).toString();
		}
		return super.getString(field);
	}

}
