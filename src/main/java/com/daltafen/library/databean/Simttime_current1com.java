/*
 * Builds a yearly, month-by-month attendance summary for a report from time records: working days,
 * employee counts, worked and leave hours, late counts and overtime. When a record with a
 * non-empty companyid is assigned, assignField reads settings from param, loads holidays and
 * leave-column headers, and finds the employees with time rows in the chosen year. For each
 * employee it fills the scratch map hm_tmp, converts it in setDataTotal and adds it into hm_data
 * through sumAllEmp. sumTotalData then writes yearly totals, and getString serves both flat keys
 * such as col4 and nested ones such as month3$data5 from hm_data. The steps share state through
 * the instance maps, so their order in assignField matters.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Simttime_current1com extends Mcompany {

	/**
	 * Report output: keys month1 to month12 each hold a map of data1 to data23 (data1 the month
	 * name, data2 working days, data3 employee count), plus yearly colN totals, colH headers,
	 * leavecount and year added after the months are filled.
	 */
	private MyHashMap hm_data = new MyHashMap();
	/**
	 * Per month, maps each employeeid to the number of its time rows seen in that month; countEmp
	 * uses only the number of keys.
	 */
	private MyHashMap hm_emp = new MyHashMap();
	/**
	 * Holiday date key from CscCalendar.getYYYYMMDD mapped to its month number as an Integer,
	 * filled by setHoliday and read by setMonth.
	 */
	private MyHashMap hm_dateH = new MyHashMap();
	/**
	 * Holds col_id01 to col_id04, the leave event-group ids of the report columns, and each loaded
	 * event group's id mapped to its description in the chosen language.
	 */
	private MyHashMap hm_dataL = new MyHashMap();
	private MyHashMap hm_shift = new MyHashMap();
	/**
	 * Codes from COLLECTION_CODE stored as both key and value; setDataOT checks a row's bu2
	 * against the keys.
	 */
	private MyHashMap hm_Collection = new MyHashMap();
	private String lang = "ENG";
	/**
	 * Hours in one working day, added to data5 once per T date and passed to getTimeRate as the
	 * rate base; HOUR_D overrides the default.
	 */
	private double hour_d = 8.0d;
	/**
	 * Distinct employee ids, each followed by a comma, built by setEmpCodeForProcess and split in
	 * setData.
	 */
	private String employeeCodeProcess = "";
	/**
	 * Scratch month maps for the employee being processed, reset for each one in setData, plus the
	 * colH1 to colH4 headers set by getDataML.
	 */
	private MyHashMap hm_tmp = new MyHashMap();
	private String yearName = "";

	public Simttime_current1com() {
	}

	// Part Set Data
	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);
		// Processing runs only when the assigned record has a company id; otherwise the base
		// assignment's result is returned and hm_data stays empty.
		if (!this.getString("companyid").equals("")) {
			// The order is required: setHashData must create the month maps before setMonth writes
			// into them, getDataML must load the leave columns before setData books leave,
			// setEmpCodeForProcess must list employees before setData reads them, setData must
			// fill hm_emp before countEmp, and sumTotalData must follow setData because it adds
			// non-map entries that sumAllEmp would try to cast to a map.
			setLang();
			setHour_D();
			setHashData();
			setHoliday();
			setMonth();
			getDataML();
			readCollection_Code();
			setEmpCodeForProcess();
			setData();
			countEmp();
			sumTotalData();
			// yearName is set inside setData and stays empty when DATE is absent.
			hm_data.put("year", this.yearName);

			
			MyLog.debug(this, employeeCodeProcess);
			MyLog.debug(this, "hm_data --->> " + hm_data);
			
			
		}
		return temp;
	}

	private void setLang() {
		if (param.containsKey("LANGUAGE")) {
			lang = (String) param.get("LANGUAGE");
		}
	}

	private void setHour_D() {
		if (param.containsKey("HOUR_D")) {
			// A non-numeric HOUR_D throws NumberFormatException, which nothing here catches, so it
			// leaves assignField.
			hour_d = Double.parseDouble((String) param.get("HOUR_D"));
		}
	}

	/**
	 * Builds one template row with data1 empty and data2 to data23 zero, then stores a clone of it
	 * for each month so the twelve months do not share one instance.
	 */
	private void setHashData() {
		MyHashMap hm_data_tmp = new MyHashMap();
		for (int i = 1; i <= 23; i++) {
			if (i == 1) {
				hm_data_tmp.put("data" + i, "");
			} else {
				hm_data_tmp.put("data" + i, 0);
			}
		}
		for (int i = 1; i <= 12; i++) {
			hm_data.put("month" + i, hm_data_tmp.clone());
			hm_emp.put("month" + i, new MyHashMap());
		}

	}
	
	/**
	 * Same template as the no-argument version but written into the given map, replacing its
	 * month1 to month12 entries while keeping other keys such as colH1 to colH4; returns the same
	 * map.
	 */
	private MyHashMap setHashData(MyHashMap hm) {
		MyHashMap hm_data_tmp = new MyHashMap();
		for (int i = 1; i <= 23; i++) {
			if (i == 1) {
				hm_data_tmp.put("data" + i, "");
			} else {
				hm_data_tmp.put("data" + i, 0);
			}
		}
		for (int i = 1; i <= 12; i++) {
			hm.put("month" + i, hm_data_tmp.clone());
		}
		
		return hm;
	}

	private void setHoliday() {
		try {
			String holidayCode = "";
			if (param.containsKey("HOLIDAY_CODE")) {
				holidayCode = (String) param.get("HOLIDAY_CODE");
			}
			// Loads the holiday header chosen by HOLIDAY_CODE, with its dated Mholiday1 rows
			// attached as a child inquiry.
			DbInquiry inH = new InitialInquiry(getUProfile()).getDbInquiry();
			inH.initMyTable("Mholiday0", "", "");
			inH.setColumn("holidayid,companyid,edesc,tdesc");
			inH.setFilter("holidayid", holidayCode);

			DbInquiry inH1 = new InitialInquiry(getUProfile()).getDbInquiry();
			inH1.initMyTable("Mholiday1", "", "");
			inH1.setColumn("holidayid,hdate,companyid,edesc,tdesc");

			inH.putChild(inH1);
			inH.refresh();
			// Only the first header row is used; the do-while reads the child's current row before
			// advancing, so the first holiday date is included.
			if (inH.next()) {
				com.daltafen.library.utilities.CscCalendar cs = new com.daltafen.library.utilities.CscCalendar();
				DbInquiry ihd = (DbInquiry) inH.getChild("Mholiday1");
				do {
					cs.setDate(ihd.getString("hdate"));
					hm_dateH.put(cs.getYYYYMMDD(), Integer.parseInt(cs.getMM()));

				} while (ihd.next());
			}
		} catch (Exception e) {
			// A failure is logged and hm_dateH keeps the dates read so far, so setMonth subtracts
			// only those.
			MyLog.error(this, e);

		}

	}

	private void setMonth() {
		CscCalendar now = new CscCalendar();
		// Defaults to the current year; a DATE parameter selects the report year instead.
		String year = String.valueOf(now.getYear());
		MyHashMap month = new MyHashMap();
		if (param.containsKey("DATE")) {
			CscCalendar csD = new CscCalendar((String) param.get("DATE"));
			year = String.valueOf(csD.getYear());
		}
		for (int i = 1; i <= 12; i++) {
			// Each month's calendar is built from day 1 of month i in the chosen year, giving its
			// name and working days.
			CscCalendar cs = new CscCalendar("1-" + i + "-" + year);

			month = (MyHashMap) hm_data.get("month" + i);
			if (lang.equalsIgnoreCase("ENG")) {
				month.put("data1", cs.getEngLongMonth());
			} else {
				month.put("data1", cs.getThaiLongMonth());
			}
			month.put("data2", cs.getWorkDayInM());
		}
		int dateW = 0;
		Iterator itH = hm_dateH.keySet().iterator();
		while (itH.hasNext()) {
			try {
				String key = (String) itH.next();
				// Holidays of other years are skipped; a key counts only when it starts with the
				// year and a hyphen.
				if (!key.startsWith(year + "-")) {
					continue;
				}
				month = (MyHashMap) hm_data.get("month"
						+ hm_dateH.get(key));
				dateW = Integer.parseInt(month.get("data2").toString());
				// Each holiday in the year takes one day off its month's data2, e.g. 22 working
				// days and 2 holidays leave 20.
				dateW--;
				month.put("data2", dateW);

			} catch (Exception e) {
				// A bad entry is logged and skipped, and the loop goes on with the next holiday.
				MyLog.error(this, e);
			}

		}

	}

	private void getDataML() {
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

			// The CODEID value has its quotes doubled before going into the filter; without a
			// CODEID the filter stays empty.
			if (!codecol.equals("")) {
				sql = "CODEID='" + codecol.replace("'", "''") + "'";
			}
			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			in1.initMyTable("MLEAVE_REPORT", "", "");
			in1.setColumn("*");
			in1.setFilter(sql);
			in1.refresh();
			// Only the first MLEAVE_REPORT row is read.
			in1.next();
			// Records each non-empty col01 to col04 value as col_id0i and builds a quoted,
			// comma-separated list of them, e.g. ids A and C give 'A','C', for the event-group
			// filter.
			for (int i = 1; i <= 4; i++) {
				if (!in1.getString("col0" + i).equals("")) {
					hm_dataL.put("col_id0" + i, in1.getString("col0" + i));
					if (key.equals("")) {
						key = key + "'" + in1.getString("col0" + i) + "'";
					} else {
						key = key + "," + "'" + in1.getString("col0" + i) + "'";
					}
				}
			}
			if (!key.equals(""))
				sqlMev = "eventgrpid in (" + key + ")";

			DbInquiry in2 = new InitialInquiry(getUProfile()).getDbInquiry();
			in2.initMyTable("MEVENTGRP", "", "");
			in2.setColumn("*");
			in2.setFilter(sqlMev);
			in2.refresh();
			// Maps each event group id to its English or other-language description according to
			// lang.
			while (in2.next()) {
				if (lang.equalsIgnoreCase("ENG")) {
					hm_dataL.put(in2.getString("eventgrpid"), in2
							.getString("edesc"));
				} else {
					hm_dataL.put(in2.getString("eventgrpid"), in2
							.getString("tdesc"));
				}
			}

			// Set Header Leave
			for (int i = 1; i <= 4; i++) {

				// Looks up the column's id, then that id's description; a column with no id or no
				// loaded group gets an empty header.
				if (hm_dataL.get(hm_dataL.get("col_id0" + i)) != null) {
					hm_tmp.put("colH" + i, hm_dataL.get(hm_dataL
							.get("col_id0" + i)));
				} else {
					hm_tmp.put("colH" + i, "");
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void readCollection_Code() {
		try {
			if (param.containsKey("COLLECTION_CODE")) {
				String code = "";
				String tmp = (String) param.get("COLLECTION_CODE");
				// Splits on commas without trimming, so a space after a comma stays part of the
				// code.
				StringTokenizer str = new StringTokenizer(tmp, ",");
				while (str.hasMoreTokens()) {
					code = str.nextToken();
					hm_Collection.put(code, code);
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Returns the ids of employees whose salatype equals EMP_SALATYPE as a quoted list such as
	 * 'E1','E2' for an IN clause; returns empty when the parameter is missing or empty, no rows
	 * match, or the query fails.
	 */
	private String getEmpType() {
		String result = "";
		if (param.containsKey("EMP_SALATYPE")) {
			try {
				if (!((String) param.get("EMP_SALATYPE"))
						.equalsIgnoreCase("")) {
					int i = 0;
					DbInquiry inqEmp = new InitialInquiry(getUProfile())
							.getDbInquiry();
					inqEmp.initMyTable("Memployee", "", "employeeid");
					inqEmp.setColumn("employeeid,companyid,status,salatype");
					inqEmp.setFilter("salatype='"
							+ ((String) param.get("EMP_SALATYPE")).replace("'", "''") + "'");
					inqEmp.refresh();
					while (inqEmp.next()) {
						if (i == 0) {
							result = "'" + inqEmp.getString("employeeid") + "'";
							i++;
						} else {
							result = result + ",'"
									+ inqEmp.getString("employeeid") + "'";
						}
					}
					return result;
				}
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		return result;
	}

	private void setEmpCodeForProcess() {
		try {
			String year = "";
			String yearName = "";
			String sql = "";
			// The year range limits rows to the DATE parameter's year; without DATE no date filter
			// is applied.
			if (param.containsKey("DATE")) {
				CscCalendar csD = new CscCalendar((String) param.get("DATE"));
				year = String.valueOf(csD.getYear());
				sql = "dateid between '" + year + "-01-01' and '" + year
						+ "-12-31'";

			}
			// The employee filter is added only when getEmpType finds employees.
			if (!this.getEmpType().equals("")) {
				sql = (sql.equals("") ? "" : sql + " and ") + "(employeeid in (" + getEmpType() + "))";
			}
			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			// Rows are ordered by employeeid so equal ids are adjacent, which lets the loop below
			// drop repeats by comparing with the previous id.
			in1.initMyTable("Ttime_current1", "", "employeeid");
			in1
					.setColumn("employeeid,companyid,dateid,sequence,lv_ty,c_dt_bg,c_dt_en,c_tm_bg,c_tm_en,m_tm_bg,m_tm_en,m_dt_bg,m_dt_en,bu1,ot1,ot5,ot3,hour_d,m_lv,lt,time0id,ac_ot,eventgrp,bu2");
			in1.setFilter(sql);
			this.putChild(in1);
			refreshChild("Ttime_current1");
			int i = 1;
			String empTemp = "";
			// Reads the current record first and checks foundData, so an empty result adds
			// nothing; e.g. ids A, A, B give the string "A,B,".
			do {
				DbRecord rec = in1.getCurrentDbRecord();
				if (rec.foundData()) {
					if (i == 1) {
						empTemp = rec.getString("employeeid");
						this.employeeCodeProcess = this.employeeCodeProcess
								+ rec.getString("employeeid") + ",";
					} else if (!rec.getString("employeeid").equals(empTemp)) {
						this.employeeCodeProcess = this.employeeCodeProcess
								+ rec.getString("employeeid") + ",";
					}
					empTemp = rec.getString("employeeid");
					i++;
				}
			} while (in1.next());

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setData() {
		try {

			int month = 0;
			String year = "";
			String sql = "";
			if (param.containsKey("DATE")) {
				CscCalendar csD = new CscCalendar((String) param.get("DATE"));
				year = String.valueOf(csD.getYear());
				sql = "dateid between '" + year + "-01-01' and '" + year
						+ "-12-31'";
				// yearName follows lang the same way the month names do.
				if (lang.equalsIgnoreCase("ENG")) {
					yearName = csD.getEngYYYY();
				} else {
					yearName = csD.getThaiYYYY();
				}
			}

			String emp = "";
			// Each token is one employee; the steps below write into hm_tmp, which is reset per
			// employee.
			StringTokenizer str = new StringTokenizer(employeeCodeProcess, ",");
			while (str.hasMoreTokens()) {
				
				// Resets the twelve month maps to zeros before this employee's rows are read.
				hm_tmp  = setHashData(hm_tmp); 
						
				emp = str.nextToken();
				DbInquiry in1 = new InitialInquiry(getUProfile())
						.getDbInquiry();
				// Sorted by dateid so rows of one date are adjacent, which setDataEmp relies on to
				// add hour_d once per date.
				in1.initMyTable("Ttime_current1", "", "dateid, employeeid");
				in1
						.setColumn("employeeid,companyid,dateid,sequence,lv_ty,c_dt_bg,c_dt_en,c_tm_bg,c_tm_en,m_tm_bg,m_tm_en,m_dt_bg,m_dt_en,bu1,ot1,ot5,ot3,hour_d,m_lv,lt,time0id,ac_ot,eventgrp,bu2");
				in1.setFilter((sql.equals("") ? "" : sql + " and ") + "employeeid='" + emp + "'");
				this.putChild(in1);
				refreshChild("Ttime_current1");
				int i = 1;
				String dateTemp = "";
				String empTemp = "";
				String eventTemp = "";
				do {
					DbRecord rec = in1.getCurrentDbRecord();
					if (rec.foundData()) {
						CscCalendar cs = new CscCalendar(in1
								.getString("dateid"));
						// The row's month number picks which month map in hm_tmp and hm_emp
						// receives its values.
						month = Integer.parseInt(cs.getMM());
						// The first row seeds the previous-date marker passed to setDataEmp.
						if (i == 1) {
							dateTemp = rec.getString("dateid");
							empTemp = rec.getString("employeeid");
							eventTemp = rec.getString("evengrp");
						}
						this.setDataEmp(rec, month, dateTemp, empTemp,
								eventTemp, i);
						// Leave hours, rounded up by getLeave, go both into a per-type column via
						// setDataLeave and into the leave total data12, which setDataTotal
						// subtracts from data5.
						if (rec.getDouble("m_lv") > 0) {
							setDataLeave(rec, month);
							MyHashMap dataHmL = (MyHashMap) hm_tmp.get("month"
									+ month);
							CscTime c = new CscTime(dataHmL.getFloat("data12"));
							c.add(getLeave(rec.getFloat("m_lv")));
							dataHmL.put("data12", c.getFloat());
						}

						if (rec.getDouble("lt") > 0) {
							setDataLate("month" + month, rec.getDouble("lt"));
						}

						if (rec.getDouble("ot1") > 0
								|| rec.getDouble("ot5") > 0
								|| rec.getDouble("ot3") > 0) {
							setDataOT("month" + month, rec);
						}
						// Only rows of event group T move the previous-date marker, so later T
						// rows on the same date do not add hour_d again.
						if (rec.getString("eventgrp").equals("T")) {
							dateTemp = rec.getString("dateid");
							empTemp = rec.getString("employeeid");
							eventTemp = rec.getString("eventgrp");
						}
						i++;
					}
				} while (in1.next());
				// After each employee's rows, setDataTotal derives the s values and sumAllEmp adds
				// them into hm_data.
				this.setDataTotal();
				this.sumAllEmp();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setDataLeave(DbRecord rec, int month) {
		try {
			String tmp;
			boolean dataL = true;
			int colLv = 6;
			float lv = 0;
			float other = 0;
			MyHashMap dataHmL = (MyHashMap) hm_tmp.get("month" + month);
			for (int i = 1; i <= 4; i++) {
				tmp = (String) hm_dataL.get("col_id0" + i);
				// A row whose lv_ty equals the id of leave column i is booked to data(6+i), so
				// columns one to four map to data7 to data10; e.g. lv_ty equal to col_id02 adds to
				// data8.
				if (tmp != null && tmp.equalsIgnoreCase(rec.getString("lv_ty"))) {
					colLv = colLv + i;

					lv = Float.parseFloat(dataHmL.get("data" + colLv)
							.toString());
					CscTime c = new CscTime(lv);
					c.add(getLeave(rec.getFloat("m_lv")));
					dataHmL.put("data" + colLv, c.getFloat());
					dataL = false;
				}
			}

			// Leave types that match none of the columns go to data11.
			if (dataL) {
				other = Float.parseFloat(dataHmL.get("data11").toString());
				CscTime c = new CscTime(other);
				c.add(getLeave(rec.getFloat("m_lv")));
				dataHmL.put("data11", c.getFloat());
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	/**
	 * Rounds leave hours up to the next step of 2, 4, 6 or 8, capping at 8: 0.5 gives 2, 3 gives
	 * 4, 7.5 gives 8; zero or negative input is returned unchanged.
	 */
	private float getLeave(float time) {
		float result = time;
		if (time > 0 && time <= 2) {
			result = 2;
		} else if (time > 2 && time <= 4) {
			result = 4;
		} else if (time > 4 && time <= 6) {
			result = 6;
		}
		if (time > 6) {
			result = 8;
		}
		return result;
	}

	private void setDataLate(String month, double late) {
		int calT = 0;
		MyHashMap dateH = (MyHashMap) hm_tmp.get(month);

		// Lateness up to .15 counts in data13 and above it in data14; e.g. 0.10 adds one to data13
		// and 0.30 one to data14.
		if (late <= .15) {
			calT = Integer.parseInt(dateH.get("data13").toString());
			calT++;
			dateH.put("data13", calT);
		} else if (late > .15) {
			calT = Integer.parseInt(dateH.get("data14").toString());
			calT++;
			dateH.put("data14", calT);
		}
		// data15 counts every late row, so for the positive values setData passes it equals data13
		// plus data14.
		if (late > 0) {
			calT = Integer.parseInt(dateH.get("data15").toString());
			calT++;
			dateH.put("data15", calT);
		}

	}

	private void setDataOT(String month, DbRecord rec) {
		try {
			float ot = 0;
			MyHashMap dataOT = (MyHashMap) hm_tmp.get(month);
			// Each OT kind has its own column: ot1 in data16, ot5 in data17, ot3 in data18, each
			// added with CscTime.
			if (rec.getDouble("ot1") > 0) {
				ot = Float.parseFloat(dataOT.get("data16").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot1"));
				dataOT.put("data16", cs.getFloat());

			}
			if (rec.getDouble("ot5") > 0) {
				ot = Float.parseFloat(dataOT.get("data17").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot5"));
				dataOT.put("data17", cs.getFloat());

			}
			if (rec.getDouble("ot3") > 0) {
				ot = Float.parseFloat(dataOT.get("data18").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot3"));
				dataOT.put("data18", cs.getFloat());

			}
			if (rec.getDouble("ot1") > 0 || rec.getDouble("ot5") > 0
					|| rec.getDouble("ot3") > 0) {
				// The row's combined OT goes to data22 when its bu2 is one of the COLLECTION_CODE
				// codes, otherwise to data23.
				if (hm_Collection.containsKey(rec.getString("bu2"))) {
					ot = Float.parseFloat(dataOT.get("data22").toString());
					CscTime cs = new CscTime(ot);
					cs.add(rec.getFloat("ot1"));
					cs.add(rec.getFloat("ot5"));
					cs.add(rec.getFloat("ot3"));
					dataOT.put("data22", cs.getFloat());
				} else {
					ot = Float.parseFloat(dataOT.get("data23").toString());
					CscTime cs = new CscTime(ot);
					cs.add(rec.getFloat("ot1"));
					cs.add(rec.getFloat("ot5"));
					cs.add(rec.getFloat("ot3"));
					dataOT.put("data23", cs.getFloat());
				}
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setDataEmp(DbRecord rec, int month, String dateTemp,
			String empTemp, String eventTemp, int i) {
		try {
			int ie = 0;
			MyHashMap empH = (MyHashMap) hm_emp.get("month" + month);
			MyHashMap data = (MyHashMap) hm_tmp.get("month" + month);

			// Counts this employee's rows in the month; countEmp later uses only the presence of
			// the key.
			if (empH.containsKey(rec.getString("employeeid"))) {
				ie = Integer.parseInt(empH.getString(rec.getString("employeeid")));
				ie++;
				empH.put(rec.getString("employeeid"), ie);
			} else {
				empH.put(rec.getString("employeeid"), 1);
			}
			hm_emp.put("month" + month, empH);
			if (rec.getString("EVENTGRP").equals("T")) {

				// Adds one day of hour_d only once per date; the leave (data12) comes off in
				// setDataTotal.
				if (!rec.getString("dateid").equals(dateTemp) || i == 1) {
					float actual = Float.parseFloat(data.getString("data5"));
					CscTime actualTime = new CscTime(actual);
					actualTime.add(Float.parseFloat(String.valueOf(hour_d)));
					data.put("data5", actualTime.getFloat());
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void countEmp() {
		try {
			int iemp = 0;
			// data3 of each month becomes the number of distinct employees with at least one row
			// in it, replacing whatever sumAllEmp added there.
			for (int i = 1; i <= 12; i++) {
				MyHashMap empH = (MyHashMap) hm_emp.get("month" + i);
				Iterator it = empH.keySet().iterator();
				iemp = 0;
				while (it.hasNext()) {
					it.next();
					iemp++;
				}
				MyHashMap dataEmp = (MyHashMap) hm_data.get("month" + i);
				dataEmp.put("data3", iemp);
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setDataTotal() {
		int count = 0;
		double value = 0;
		double leaveRate = 0;
		double result = 0;
		double hWork = 0;
		String data = "";
		String tmp = "";
		DecimalFormat df = new DecimalFormat("0.00");
		ReportUDF rUDF = new ReportUDF();
		String t = "0";
		for (int i = 1; i <= 12; i++) {
			MyHashMap hm = (MyHashMap) hm_tmp.get("month" + i);
			hWork = hour_d;
			// The s keys are what sumAllEmp reads when adding this employee into hm_data.
			hm.put("data3s", hm.get("data3"));
			// data5 becomes the T-day hours minus leave, e.g. 160 in data5 and 16 in data12 give
			// 144.00; the sum before leave is rebuilt into data4 further down.
			hm.put("data5", df.format(hm.getDouble("data5")
					- hm.getDouble("data12")));
			// For data4 to data12 each value is formatted to two decimals and its s form is
			// ReportUDF.getTimeRate against hour_d with thousands separators removed; a zero
			// hour_d gives 0.00.
			for (int k = 4; k <= 12; k++) {
				hm.put("data" + k, df.format(hm.getDouble("data" + k)));
				if (hWork != 0) {
					t = rUDF.getTimeRate(hm.getString("data" + k), String
							.valueOf(hWork));

					hm.put("data" + k + "s", t.replaceAll(",", ""));
				} else {
					hm.put("data" + k + "s", "0.00");
				}

			}
			for (int k = 13; k <= 15; k++) {
				hm.put("data" + k + "s", hm.get("data" + k));
			}
			for (int k = 16; k <= 19; k++) {
				// data19 becomes the sum of data16s to data18s, which earlier passes of this loop
				// wrote, so k must run upward from 16.
				if (k == 19) {
					CscTime c = new CscTime();
					c.add(hm.getFloat("data16s"));
					c.add(hm.getFloat("data17s"));
					c.add(hm.getFloat("data18s"));
					hm.put("data19", c.getFloat());
				}

				hm.put("data" + k, df.format(hm.getDouble("data" + k)));
				t = rUDF.getRoundOTEasy(hm.getString("data" + k));
				hm.put("data" + k + "s", t.replaceAll(",", ""));
			}

			for (int k = 22; k <= 23; k++) {
				hm.put("data" + k, df.format(hm.getDouble("data" + k)));
				t = rUDF.getRoundOTEasy(hm.getString("data" + k));
				hm.put("data" + k + "s", t.replaceAll(",", ""));
			}

			// data4 is recomputed as data5 plus data12, the hours before leave, and its s form
			// replaces the one from the earlier loop.
			hm.put("data4", df
					.format(hm.getDouble("data5") + hm.getDouble("data12")));
			if (hWork != 0) {
				t = rUDF.getTimeRate(hm.getString("data4"), String
						.valueOf(hWork));
				hm.put("data4s", t.replaceAll(",", ""));
			} else {
				hm.put("data4s", "0.00");
			}
			// count is not reset per month, so leavecount is a running total: if only months 1 and
			// 3 have hours, months 1 to 4 read 1, 1, 2, 2.
			if (hm.getDouble("data4") != 0) {
				count++;
			}
			hm.put("leavecount", String.valueOf(count));

		}

	}

	private void sumTotalData() {
		int col2 = 0;
		int col3 = 0;
		double col4 = 0;
		double col5 = 0;
		double col6 = 0;
		double col7 = 0;
		double col8 = 0;
		double col9 = 0;
		double col10 = 0;
		double col11 = 0;
		double col12 = 0;
		int col13 = 0;
		int col14 = 0;
		int col15 = 0;
		CscTime col16 = new CscTime(0);
		CscTime col17 = new CscTime(0);
		CscTime col18 = new CscTime(0);
		CscTime col19 = new CscTime(0);
		CscTime col22 = new CscTime(0);
		CscTime col23 = new CscTime(0);
		double leavecount = 0;
		int monthCount = 0;

		// Sums each column over the twelve months; OT columns are added with CscTime rather than
		// plain addition.
		for (int i = 1; i <= 12; i++) {
			MyHashMap hm = (MyHashMap) hm_data.get("month" + i);

			col2 = col2 + hm.getInt("data2");
			col3 = col3 + hm.getInt("data3");
			col4 = col4 + hm.getDouble("data4");
			col5 = col5 + hm.getDouble("data5");
			col6 = col6 + hm.getDouble("data6");
			col7 = col7 + hm.getDouble("data7");
			col8 = col8 + hm.getDouble("data8");
			col9 = col9 + hm.getDouble("data9");
			col10 = col10 + hm.getDouble("data10");
			col11 = col11 + hm.getDouble("data11");
			col12 = col12 + hm.getDouble("data12");
			col13 = col13 + hm.getInt("data13");
			col14 = col14 + hm.getInt("data14");
			col15 = col15 + hm.getInt("data15");
			col16.add(hm.getFloat("data16"));
			col17.add(hm.getFloat("data17"));
			col18.add(hm.getFloat("data18"));
			col19.add(hm.getFloat("data19"));
			col22.add(hm.getFloat("data22"));
			col23.add(hm.getFloat("data23"));
			leavecount = leavecount + hm.getDouble("leavecount");
			if (hm.getDouble("data4") != 0) {
				monthCount++;
			}
		}

		hm_data.put("col2", col2);
		hm_data.put("col3", col3);
		hm_data.put("col4", col4);
		hm_data.put("col5", col5);
		// col6 is the average of data6 over months with non-zero data4, and zero when no month has
		// hours.
		hm_data.put("col6", monthCount == 0 ? 0 : col6 / monthCount);
		hm_data.put("col7", col7);
		hm_data.put("col8", col8);
		hm_data.put("col9", col9);
		hm_data.put("col10", col10);
		hm_data.put("col11", col11);
		hm_data.put("col12", col12);
		hm_data.put("col13", col13);
		hm_data.put("col14", col14);
		hm_data.put("col15", col15);
		hm_data.put("col16", col16.getFloat());
		hm_data.put("col17", col17.getFloat());
		hm_data.put("col18", col18.getFloat());
		hm_data.put("col19", col19.getFloat());
		hm_data.put("col22", col22.getFloat());
		hm_data.put("col23", col23.getFloat());
		hm_data.put("leavecount", leavecount);
		// Writes the leave column headers into hm_data the same way getDataML writes them into
		// hm_tmp.
		for (int i = 1; i <= 4; i++) {
			if (hm_dataL.get(hm_dataL.get("col_id0" + i)) != null) {
				hm_data.put("colH" + i, hm_dataL
						.get(hm_dataL.get("col_id0" + i)));
			} else {
				hm_data.put("colH" + i, "");
			}

		}
	}

	private void sumAllEmp() {
		DecimalFormat df = new DecimalFormat("0.00");

		// Every value in hm_data is cast to a map, so this must run before sumTotalData and
		// assignField add the col, colH, leavecount and year entries.
		Iterator it = hm_data.keySet().iterator();
		while (it.hasNext()) {
			double result = 0;
			String key = (String) it.next();
			MyHashMap hm = (MyHashMap) hm_data.get(key);
			MyHashMap hm2tmp = (MyHashMap) hm_tmp.get(key);

			Iterator it2 = hm.keySet().iterator();
			while (it2.hasNext()) {
				String key2 = (String) it2.next();

				// data1 holds the month name and is left alone.
				if (!key2.equals("data1")) {
					// Count columns add as integers, OT columns through CscTime, and all others as
					// doubles, each taking the matching s value from hm_tmp.
					if (key2.equals("data2") || key2.equals("data3")
							|| key2.equals("data13") || key2.equals("data14")
							|| key2.equals("data15")) {
						int data = hm.getInt(key2)
								+ hm2tmp.getInt(key2 + "s");
						hm.put(key2, data);
					} else if (key2.equals("data16") || key2.equals("data17")
							|| key2.equals("data18") || key2.equals("data19")
							|| key2.equals("data22") || key2.equals("data23")) {
						CscTime t = new CscTime(hm.getFloat(key2));
						t.add(hm2tmp.getFloat(key2 + "s"));
						hm.put(key2, t.getFloat());
					} else {
						double data = hm.getDouble(key2)
								+ hm2tmp.getDouble(key2 + "s");
						hm.put(key2, data);
					}

				}

			}
			// leavecount is replaced, not added, so it holds the latest employee's running count.
			hm.put("leavecount", hm2tmp.getString("leavecount"));
			if (hm.getDouble("data4") != 0) {

				// data6 becomes the percentage of hours lost to leave, e.g. data4 160 and data5
				// 144 give 10.00; zero data4 gives 0.
				result = (hm.getDouble("data4") - hm.getDouble("data5")) * 100
						/ hm.getDouble("data4");
			} else {
				result = 0;
			}
			hm.put("data6", df.format(result));
		}
	}

	public String getString(String field) {
		// Names containing $ read a nested month field, e.g. month3$data5.
		if (field.indexOf("$") >= 0) {
			return getStringSubH(field);
		}
		// Top-level hm_data keys such as col4 or year come next; anything else falls back to the
		// base class.
		if (hm_data.containsKey(field)) {
			return ((hm_data.get(field)).toString());
		} else {
			return super.getString(field);

		}
	}

	private String getStringSubH(String field) {
		// Needs text before the first $; a leading $, an unknown month or a missing field falls
		// back to super.getString with the whole name.
		if (field.indexOf("$") > 0) {
			String fname = field.substring(0, field.indexOf("$"));
			String lname = field
					.substring(field.indexOf("$") + 1, field.length());
			if (hm_data.containsKey(fname)) {
				MyHashMap dateF = (MyHashMap) hm_data.get(fname);
				if (dateF.get(lname) != null) {
					return String.valueOf(dateF.get(lname));
				}
			}
		}
		return super.getString(field);
	}

}
