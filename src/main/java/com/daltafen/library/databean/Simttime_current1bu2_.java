/*
 * Builds one summary row of monthly attendance figures per data row and keeps them in the hm_data
 * map under keys data1 to data16, colH1 to colH4, monthfull and dataWorkDay, which the getString
 * override serves ahead of the superclass fields. On the first row with a non-empty bu2id,
 * assignField loads shared lookups once, guarded by flag: language, holidays, working days, leave
 * report columns and excluded corporate titles. On each such row it then zeroes the counters and
 * scans Ttime_current1 for the chosen month. The scan adds each record to the employee tally and
 * to the leave, late and OT sums, and finally derives the head count and OT per head.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadXml;

import java.text.DecimalFormat;
import java.util.Iterator;

import org.jdom.Element;

public class Simttime_current1bu2_ extends Mbu2 {
	/**
	 * Working map of report values. setHashData resets keys data1 to data16 on each row, but colH1
	 * to colH4, monthfull and dataWorkDay are only overwritten, never reset.
	 */
	private MyHashMap hm_data = new MyHashMap();
	/**
	 * Maps employeeid to the number of scanned records for that employee; its key count becomes
	 * data2.
	 */
	private MyHashMap hm_emp = new MyHashMap();
	/**
	 * Holiday dates of the month keyed by YYYYMMDD, so a date listed twice counts once when
	 * setMonth subtracts holidays.
	 */
	private MyHashMap hm_dateH = null;
	/**
	 * Holds col_id01 to col_id04 (the leave type codes from the report setup) plus each code's
	 * description under the code itself.
	 */
	private MyHashMap hm_dataL = null;
	/**
	 * Corporate titles read from XML; employees holding any of these titles are left out of every
	 * count.
	 */
	private MyHashMap hm_Corperate = new MyHashMap();
	private String lang = "ENG";
	/**
	 * Set after the one-time lookups run, so they load only on the first row with a non-empty
	 * bu2id.
	 */
	private boolean flag = false;

	@Override
	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);
		if (!getString("bu2id").equals("")) {
			// Zeroing runs before the one-time loads, so the data1 value that setMonth writes on
			// the first row is not cleared.
			this.setHashData();
			this.hm_emp.clear();
			if(!flag){
				this.hm_dateH = new MyHashMap();
				this.hm_dataL = new MyHashMap();
				// The order matters: the language must be set before getDataML picks descriptions,
				// the holidays must be loaded before setMonth subtracts them, and the leave
				// columns and title exclusions must exist before setData reads them.
				this.setLang();
				this.setHoliday();
				this.setMonth();
				this.getDataML();
				hm_Corperate = this.getCorperate_Title();
				flag = true;
			}
			this.setData();
			// countEmp needs setData to have filled hm_emp, and setCalPerHead needs the head count
			// in data2 and the OT total in data15.
			this.countEmp();
			this.setCalPerHead();
			MyLog.debug(this, "hm_data -->> " + this.hm_data);
		}
		return temp;
	}

	private void setLang() {
		if (this.param.containsKey("LANGUAGE"))
			this.lang = (String) this.param.get("LANGUAGE");
	}

	/**
	 * Puts integer 0 under data1 to data16 so the later parse-and-add steps always find a number.
	 */
	private void setHashData() {
		for (int i = 1; i <= 16; i++) {
			this.hm_data.put("data" + i, 0);
		}
	}

	/**
	 * Takes the month from the DATE parameter when given, otherwise from the current date. The
	 * filter runs from "-01" to the month's last day, so a 30-day month ends at "-30". The filter
	 * covers only the date range. The monthfull caption uses the English or Thai long month name,
	 * chosen by lang.
	 */
	private void setData() {
		try {
			CscCalendar csc = new CscCalendar();
			String year = String.valueOf(csc.getYear());
			String month = csc.getMM();
			String monthFull = "";
			String days = String.valueOf(csc.getEndDateOfMonth());
			String sql = "dateid between '"+year+"-"+month+"-01' and '"+year+"-"+month+"-"+days+"'";
			if(this.lang.equals("ENG")) {
				monthFull = csc.getEngLongMonth() + " " + csc.getYear(); 
			}
			else {
				monthFull = csc.getThaiLongMonth() + " " + csc.getYear(); 
			}
			if (this.param.containsKey("DATE")) {
				CscCalendar csD = new CscCalendar((String) this.param.get("DATE"));
				year = String.valueOf(csD.getYear());
				month = csD.getMM();
				days = String.valueOf(csD.getEndDateOfMonth());
				sql = "dateid between '"+year+"-"+month+"-01' and '"+year+"-"+month+"-"+days+"'";
				if(this.lang.equals("ENG")) {
					monthFull = csD.getEngLongMonth() + " " + csD.getYear(); 
				}
				else {
					monthFull = csD.getThaiLongMonth() + " " + csD.getYear(); 
				}
			}
			hm_data.put("monthfull",monthFull);
			DbInquiry inqEmp = (new InitialInquiry(this.getUProfile())).getDbInquiry();
			inqEmp.initMyTable("Memployee", "", "employeeid");
			inqEmp.setColumn("employeeid, companyid, corperate_title");

			DbInquiry in1 = (new InitialInquiry(this.getUProfile())).getDbInquiry();
			in1.initMyTable("Ttime_current1", "", "bu2,employeeid, dateid");
			in1.setColumn("employeeid,companyid,dateid,sequence,lv_ty,c_dt_bg,c_dt_en,c_tm_bg,c_tm_en," +
					"m_tm_bg,m_tm_en,m_dt_bg,m_dt_en,bu1,bu2,ot1,ot5,ot3,hour_d,m_lv,lt,time0id,eventgrp");
			in1.setFilter(sql);
			// Memployee is attached as a child, so each Ttime_current1 record can read the
			// matching employee's corporate_title.
			in1.putChild(inqEmp);
			this.putChild(in1);
			this.refreshChild("Ttime_current1");
			// do-while handles the current record before advancing, and records where foundData is
			// false are skipped.
			do {
				DbRecord rec = in1.getCurrentDbRecord();
				if (rec.foundData()) {
					DbInquiry child = (DbInquiry) in1.getChild("Memployee");
					if (!hm_Corperate.containsKey(child.getString("corperate_title"))) {
						this.setDataEmp(rec);
						if (rec.getDouble("m_lv") > 0.0D) {
							this.setDataLeave(rec);
						}
						if (rec.getDouble("lt") > 0.0D) {
							this.setDataLate(rec.getDouble("lt"));
						}
						if ((rec.getDouble("ot1") > 0.0D) || (rec.getDouble("ot5") > 0.0D) || (rec.getDouble("ot3") > 0.0D)) {
							this.setDataOT(rec);
						}
					}
				}
			} while (in1.next());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Rounds leave hours up to the next band of 2, 4, 6 or 8. For example, 3.5 becomes 4.0 and 7
	 * becomes 8.0. Zero or negative input is returned unchanged.
	 */
	private float getLeave(float time) {
		float result = time;
		if ((time > 0.0F) && (time <= 2.0F))
			result = 2.0F;
		else if ((time > 2.0F) && (time <= 4.0F))
			result = 4.0F;
		else if ((time > 4.0F) && (time <= 6.0F)) {
			result = 6.0F;
		}
		if (time > 6.0F) {
			result = 8.0F;
		}
		return result;
	}

	/**
	 * Adds the banded m_lv to one leave column and to the total in data8. A lv_ty equal to
	 * col_id0i goes to data(2+i), so col_id03 maps to data5. A type that matches no configured
	 * column goes to data7. Sums go through CscTime rather than plain float addition.
	 */
	private void setDataLeave(DbRecord rec) {
		try {
			boolean dataL = true;
			int colLv = 2;
			float lv = 0.0F;
			float other = 0.0F;
			float total = 0.0F;
			FormulaString fs = new FormulaString();
			for (int i = 1; i <= 4; i++) {
				String tmp = (String) this.hm_dataL.get("col_id0" + i);
				if (rec.getString("lv_ty").equalsIgnoreCase(tmp)) {
					colLv += i;
					lv = Float.parseFloat(this.hm_data.get("data" + colLv).toString());
					CscTime c = new CscTime(lv);
					c.add(getLeave(rec.getFloat("m_lv")));
					this.hm_data.put("data" + colLv, c.getFloat());
					dataL = false;
				}
			}
			if (dataL) {
				other = Float.parseFloat(this.hm_data.get("data7").toString());
				CscTime c = new CscTime(other);
				c.add(getLeave(rec.getFloat("m_lv")));
				this.hm_data.put("data7", c.getFloat());
			}
			total = Float.parseFloat(this.hm_data.get("data8").toString());
			CscTime c = new CscTime(total);
			c.add(getLeave(rec.getFloat("m_lv")));
			this.hm_data.put("data8", c.getFloat());
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Called only when lt > 0. Lateness of up to 0.15 counts in data9, larger lateness counts in
	 * data10, and every late record also counts in data11.
	 */
	private void setDataLate(double late) {
		int calT = 0;
		if (late <= 0.15D) {
			calT = Integer.parseInt(this.hm_data.get("data9").toString());
			calT++;
			this.hm_data.put("data9", calT);
		}
		else if (late > 0.15D) {
			calT = Integer.parseInt(this.hm_data.get("data10").toString());
			calT++;
			this.hm_data.put("data10", calT);
		}
		if (late > 0.0D) {
			calT = Integer.parseInt(this.hm_data.get("data11").toString());
			calT++;
			this.hm_data.put("data11", calT);
		}
	}

	/**
	 * Adds ot1, ot5 and ot3 to data12, data13 and data14 respectively, and adds all three to the
	 * combined total in data15. Each sum goes through CscTime.
	 */
	private void setDataOT(DbRecord rec) {
		try {
			float ot = 0.0F;
			if (rec.getDouble("ot1") > 0.0D) {
				ot = Float.parseFloat(this.hm_data.get("data12").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot1"));
				this.hm_data.put("data12", cs.getFloat());
			}
			if (rec.getDouble("ot5") > 0.0D) {
				ot = Float.parseFloat(this.hm_data.get("data13").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot5"));
				this.hm_data.put("data13", cs.getFloat());
			}
			if (rec.getDouble("ot3") > 0.0D) {
				ot = Float.parseFloat(this.hm_data.get("data14").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot3"));
				this.hm_data.put("data14", cs.getFloat());
			}
			if ((rec.getDouble("ot1") > 0.0D) || (rec.getDouble("ot5") > 0.0D) || (rec.getDouble("ot3") > 0.0D)) {
				ot = Float.parseFloat(this.hm_data.get("data15").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot1"));
				cs.add(rec.getFloat("ot5"));
				cs.add(rec.getFloat("ot3"));
				this.hm_data.put("data15", cs.getFloat());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Reads the first MLEAVE_REPORT row, filtered by CODEID when that parameter is non-blank.
	 * Single quotes in the code are doubled for the SQL literal. Non-empty columns col01 to col04
	 * become the leave type codes, and their quoted list selects MEVENTGRP descriptions, edesc for
	 * ENG and tdesc otherwise. colH1 to colH4 receive each code's description, or "" when no
	 * description was found.
	 */
	private void getDataML() {
		try {
			String codecol = "";
			String sql = "";
			String key = "";
			String sqlMev ="";
			if (this.param.containsKey("CODEID")) {
				String code = (String) this.param.get("CODEID");
				if (!code.trim().equals("")) {
					codecol = code;
				}
			}
			if (!codecol.equals("")) {
				sql = "CODEID='" + codecol.replace("'", "''") + "'";
			}
			DbInquiry in1 = (new InitialInquiry(this.getUProfile())).getDbInquiry();
			in1.initMyTable("MLEAVE_REPORT", "", "");
			in1.setColumn("*");
			in1.setFilter(sql);
			in1.refresh();
			in1.next();
			for (int i = 1; i <= 4; i++) {
				if (!in1.getString("col0" + i).equals("")) {
					this.hm_dataL.put("col_id0" + i, in1.getString("col0" + i));
					if (key.equals(""))
						key = key + "'" + in1.getString("col0" + i) + "'";
					else {
						key = key + ",'" + in1.getString("col0" + i) + "'";
					}
				}
			}
			if (!key.equals("")) {
				sqlMev = "eventgrpid in ("+key + ")";
			}
			DbInquiry in2 = (new InitialInquiry(this.getUProfile())).getDbInquiry();
			in2.initMyTable("MEVENTGRP", "", "");
			in2.setColumn("*");
			in2.setFilter(sqlMev);
			in2.refresh();
			while (in2.next())
				if (this.lang.equalsIgnoreCase("ENG"))
					this.hm_dataL.put(in2.getString("eventgrpid"), in2.getString("edesc"));
				else {
					this.hm_dataL.put(in2.getString("eventgrpid"), in2.getString("tdesc"));
				}
			for (int i = 1; i <= 4; i++)
				if (this.hm_dataL.get(this.hm_dataL.get("col_id0" + i)) != null)
					this.hm_data.put("colH" + i, this.hm_dataL
							.get(this.hm_dataL.get("col_id0" + i)));
				else
					this.hm_data.put("colH" + i, "");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Loads the holidays of the same month that setData uses. When HOLIDAY_CODE is given, it
	 * narrows the query to that holidayid, with single quotes doubled.
	 */
	private void setHoliday() {
		try {
			String filter = "";
			CscCalendar csD = new CscCalendar();
			if (this.param.containsKey("DATE")) {
				String date = (String) this.param.get("DATE");
				csD = new CscCalendar(date);
			}
			String dateS =  csD.getYear() + "-" + csD.getMM() + "-01";
			String dateE =  csD.getYear() + "-" + csD.getMM() + "-" + csD.getEndDateOfMonth();
			filter = "hdate between '"+dateS+"' and '"+dateE+"'";
			String holidayCode = "";
			if (this.param.containsKey("HOLIDAY_CODE"))
				holidayCode = (String) this.param.get("HOLIDAY_CODE");
			// HOLIDAY_CODE is applied together with the month range. Without DATE, the current
			// month is used.
			if ((!filter.equals("")) && (!holidayCode.equals(""))) {
				filter = filter + " and holidayid='" + holidayCode.replace("'", "''") + "'";
			}
			DbInquiry inH = (new InitialInquiry(this.getUProfile())).getDbInquiry();
			inH.initMyTable("Mholiday1", "", "");
			inH.setColumn("holidayid,hdate,companyid,edesc,tdesc");

			if (!filter.equals(""))
				inH.setFilter(filter);
			inH.refresh();
			String mh = "";
			int vm = 0;
			while (inH.next()) {
				CscCalendar cs = new CscCalendar();
				cs.setDate(inH.getString("hdate"));
				this.hm_dateH.put(cs.getYYYYMMDD(), Integer.parseInt(cs.getMM()));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * data1 and dataWorkDay are the working days from getWorkDayInM minus the loaded holiday
	 * dates. For example, 22 working days with 2 holidays gives 20.
	 */
	private void setMonth() {
		CscCalendar csc = new CscCalendar();
		String year = String.valueOf(csc.getYear());
		String month = csc.getMM();
		int days = csc.getWorkDayInM();
		
		if (this.param.containsKey("DATE")) {
			String date = (String) this.param.get("DATE");
			CscCalendar csD = new CscCalendar(date);
			year = String.valueOf(csD.getYear());
			month = csD.getMM();
			days = csD.getWorkDayInM();
		}
		int size = 0;
		if (!this.hm_dateH.isEmpty())
			size =  this.hm_dateH.size();
		this.hm_data.put("data1", Integer.valueOf(days - size));
		this.hm_data.put("dataWorkDay",Integer.valueOf(days - size));
	}

	/**
	 * Adds one to the employee's record count, starting at 1 when the employee is first seen.
	 */
	private void setDataEmp(DbRecord rec) {
		try {
			int ie = 0;
			if (this.hm_emp.containsKey(rec.getString("employeeid"))) {
				ie = Integer.parseInt(this.hm_emp.getString(rec.getString("employeeid")));
				ie++;
				this.hm_emp.put(rec.getString("employeeid"), ie);
			} else {
				this.hm_emp.put(rec.getString("employeeid"), 1);
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Counts distinct employees, so an employee with many records counts once.
	 */
	private void countEmp() {
		try {
			int iemp = 0;
			Iterator it = this.hm_emp.keySet().iterator();
			while (it.hasNext()) {
				it.next();
				iemp++;
			}
			this.hm_data.put("data2", iemp);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * data15 is rounded through getRoundOTEasy, its commas are stripped and it is fixed to two
	 * decimals. When there are no employees, data16 keeps the 0 from setHashData.
	 */
	private void setCalPerHead() {
		ReportUDF udf = new ReportUDF();
		DecimalFormat df = new DecimalFormat("0.00");
		String tmp = udf.getRoundOTEasy(this.hm_data.getString("data15"));
		tmp = tmp.replaceAll(",", "");
		double ot = Double.parseDouble(tmp);
		String x = df.format(ot);
		ot = Double.parseDouble(x);
		int emp = Integer.parseInt(this.hm_data.getString("data2"));
		if (emp > 0) {
			FormulaString util = new  FormulaString();
			// The cast applies to ot before the division, so this is integer division. With ot
			// 7.30 and 2 employees, OTperStaff is 3 and result3 below is 180.
			int OTperStaff = (int) ot / emp;
			double totalOTbase100 = util.Tm_To_Dec(ot);
			DecimalFormat d = new DecimalFormat();
			d.applyPattern("0");
			int result2 = Integer.parseInt(d.format(totalOTbase100 * 60.0D / emp));
			int result3 = OTperStaff * 60;
			// The absolute difference between the two minute figures is scaled by 0.01 and added
			// to the whole per-staff value to give data16.
			int result4 = result3 - result2;
			if (result4 < 0)
				result4 *= -1;
			double result4Total = result4 * 0.01D;
			double value = OTperStaff + result4Total;
			this.hm_data.put("data16", df.format(value));
		}
	}

	private void setDecimal() {
		double value = 0.0D;
		String data = "";
		DecimalFormat df = new DecimalFormat("0.00");
		FormulaString fs = new FormulaString();
		for (int k = 3; k <= 8; k++) {
			data = df.format(Double.parseDouble(this.hm_data.getString("data" + k)));
			value = fs.Tm_To_Dec(Double.parseDouble(data));
			this.hm_data.put("data" + k, df.format(value));
		}
		for (int k = 12; k <= 15; k++) {
			data = df.format(Double.parseDouble(this.hm_data.getString("data" + k)));
			value = fs.Tm_To_Dec(Double.parseDouble(data));
			this.hm_data.put("data" + k, df.format(value));
		}
	}

	@Override
	public String getString(String field) {
		if (this.hm_data.containsKey(field))
			return this.hm_data.get(field).toString();
		return super.getString(field);
	}

	/**
	 * Reads the XML file CORPERATE_TITLE_TAR022.xml from the dirimport-dir directory and stores
	 * each child element's trimmed text as both key and value. On an error, it returns whatever
	 * was loaded before the failure, possibly an empty map, so no title is excluded.
	 */
	private MyHashMap getCorperate_Title()
	{
		MyHashMap hm = new MyHashMap();
		String xmlPath = "";
		InitialEnvironment en;
		MyLog.debug(this, "**** LOAD XML CORPERATE_TITLE FILE****");
		// load and read xml file
		try {
			String fileName = "CORPERATE_TITLE_TAR022.xml";
			en = new InitialEnvironment("GLOBAL");
			xmlPath = en.getValue("dirimport-dir");
			ReadXml read = new ReadXml();
			read.setDataManager(xmlPath+fileName);
			Element root = read.getRootElement();
			Element obj;
			for(Iterator it = root.getChildren().iterator(); it.hasNext();) {
				obj = (Element)it.next();
				hm.put(obj.getText().trim(), obj.getText().trim());
			}
			return hm;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hm;
	}
}
