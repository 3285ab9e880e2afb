/*
 * Builds, for one employee record, a report of each leave type's limit, the leave taken over a
 * period and the balance left, and holds it in a map that overrides field reads. After the base
 * record is assigned, assignField runs five loaders in a fixed order, and each one reads what the
 * one before it left in hm_data. The loaders fetch hours per day, event group names and limits,
 * the report's column-to-group layout, the leave summed per column, and the balances. Durations
 * are stored as day:hour:minute text and are converted through minutes using hr. getString answers
 * from the map first, normalised by lToL, and falls back to the base class.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DHMConvert;

public class Simttime_current extends Memployee {
	/**
	 * Shared by all the loaders and by getString. Keys are event group ids, ids with an "id_" or
	 * "limit_" prefix, and per-column keys such as col03, id_col03, limit_col03, lv_col03 and
	 * total_col03. It also holds lt_col, rec_col, startd and endd.
	 */
	MyHashMap hm_data = new MyHashMap();
	/**
	 * Number of non-blank columns 01 to 14 found by setDaytype; column 15 is never counted.
	 */
	int count = 0;
	/**
	 * Hours in one day, used by every day:hour:minute conversion. It is not reset between records,
	 * so a failed read keeps the earlier value, which is 0 before any read succeeds.
	 */
	double hr = 0;
	String employeeid;
	
	/**
	 * Budget-year table filled by initBudgetYearList: row 0 is last year, row 1 the current year
	 * and row 2 next year. The columns are the start year, then the start and end as getYYYYMMDD
	 * text.
	 */
	public String[][] yearid = new String[3][3];
	
	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);
		// Clearing must come after super.assignField and before the getString calls below, because
		// getString answers from hm_data first and would otherwise return the previous record's
		// values.
		hm_data.clear();
		employeeid = getString("employeeid");
		// A blank id skips every loader, so hm_data stays empty and all reads go to the base
		// record.
		if(!getString("employeeid").trim().equals("")){
			// Order matters: hr must be set before any conversion, group entries must exist before
			// setDaytype looks up names and limits, and the lv and limit columns must exist before
			// summing and balancing.
			getHour_Day();
			setEventgrp();
			setDaytype();
			setSumData();
			setSubData();
		}
		return temp;
	}

	public void setEventgrp() {
		try {
			// TALVSET set to "Y" switches to the per-branch event group inquiry and limits it to
			// the record's branch; a null or any other value uses the company-wide list.
			String isbybranch = new CheckNull().chkNullString(StaticConfig.getConfigCompany(getUProfile(),"TALVSET"),"N");
			String limit = "";
			new FormulaString();
			new DHMConvert();
			String lang = "ENG";
			if (param.containsKey("LANGUAGE")) {
				String codeL = (String) param.get("LANGUAGE");
				if (!codeL.trim().equals("")) {
					lang = codeL;
				}
			}
			DbInquiry in2 = null;
			// Keeps groups of the record's company whose daytype is not 5, 6 or 9, and not 1
			// unless the group is LT.
			String filter = "(daytype!='1' or eventgrpid = 'LT') and daytype !='5' and daytype !='6' and daytype !='9' and " + "companyid='"+getString("companyid")+"'";
			if(isbybranch.equals("Y")){
				in2 = new InitialInquiry(getUProfile()).getDbInquiry("Meventgrp1");
				filter = filter + " and branchid='"+getString("branchid")+"'";
			}else{
				in2 = new InitialInquiry(getUProfile()).getDbInquiry("Meventgrp");
			}
			in2.setColumn("*");
			in2.setFilter(filter);
			in2.refresh();
			while (in2.next()) {
				// Each group's limit is fetched per employee. An exception here skips every
				// remaining group through the catch below.
				ManageEmpLeaveStat mels = new ManageEmpLeaveStat(getUProfile(), getString("employeeid"), in2.getString("eventgrpid"));
				limit = mels.getLimitLeave(in2.getString("eventgrpid"));
				// edesc is used only when LANGUAGE is absent, blank or ENG; any other code picks
				// tdesc.
				if (lang.equals("ENG")) {
					hm_data.put(in2.getString("eventgrpid"), in2.getString("edesc"));
				}else{
					hm_data.put(in2.getString("eventgrpid"), in2.getString("tdesc"));
				}
				// setDaytype later finds a group's description under its bare id and its limit
				// under "limit_" plus the id.
				hm_data.put(new StringBuilder("id_").append(in2.getString("eventgrpid")).toString(), in2.getString("eventgrpid"));
				hm_data.put(new StringBuilder("limit_").append(in2.getString("eventgrpid")).toString(), limit);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	public void setDaytype() {
		try {
			count = 0;
			String codecol = "";
			String data = "0:0:0";
			codecol = "01";
			// CODEID picks the Mleave_report layout row and defaults to "01"; single quotes are
			// doubled before it goes into the filter.
			if (param.containsKey("CODEID")) {
				String code = (String) param.get("CODEID");
				if (!code.trim().equals("")) {
					codecol = code;
				}
			}
			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			in1.initMyTable(	"Mleave_report", "codeid = '"+codecol.replace("'", "''")+"'", "");
			in1.setColumn("*");
			in1.refresh();
			// Only the first matching layout row is read.
			in1.next();
			// Column names are padded to two digits: i=3 gives col03 and id_col03, while i=12
			// gives col12.
			for (int i = 1; i <= 15; i++) {
				
				// Column 15 is stored even when blank and is never counted; a blank id_col15 makes
				// setSubData skip it.
				if(i == 15){
					hm_data.put("id_col15",in1.getString("col15"));
					hm_data.put("col15", getHM_Data(in1.getString("col15")));
					hm_data.put("limit_col15",getHM_Data(new StringBuilder("limit_").append(in1.getString("col15")).toString()));
					hm_data.put("lv_col15",data);
					hm_data.put("total_col15",data);					
				}else{
					String colName ="";
					String idCol="";
					String limitCol="";
					String lvCol="";
					String totalCol="";	
					
					if(i < 10){
						colName = new StringBuilder("col0").append(i).toString();
						idCol = new StringBuilder("id_col0").append(i).toString();
						limitCol = new StringBuilder("limit_col0").append(i).toString();
						lvCol = new StringBuilder("lv_col0").append(i).toString();
						totalCol = new StringBuilder("total_col0").append(i).toString();
					}else{
						colName = new StringBuilder("col").append(i).toString();
						idCol = new StringBuilder("id_col").append(i).toString();
						limitCol = new StringBuilder("limit_col").append(i).toString();
						lvCol = new StringBuilder("lv_col").append(i).toString();
						totalCol = new StringBuilder("total_col").append(i).toString();
					}	
					// Columns 01 to 14 are stored only when filled. The description and limit come
					// from the setEventgrp entries and are empty text if that group was filtered
					// out. Used and balance start at 0:0:0.
					if(!in1.getString(colName).trim().equals("")){
						count++;
						MyLog.debug(this, "Data Inq0" + i + "-->" + in1.getString(colName));
						hm_data.put(idCol, in1.getString(colName));
						hm_data.put(colName, getHM_Data(in1.getString(colName)));
						hm_data.put(limitCol,getHM_Data(	new StringBuilder("limit_").append(in1.getString(colName)).toString()));
						hm_data.put(lvCol,data);
						hm_data.put(totalCol,data);						
					}
				}
				
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	/**
	 * Derives last, current and next budget years from the company settings TA1001 (start) and
	 * TA1002 (end).
	 */
	private void initBudgetYearList() {
		try {
			CscCalendar db_start = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1001"));
			CscCalendar db_end = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1002"));
			// A start later than the end means the period crosses a year end, so the end moves
			// forward a year. For example, an April start and a March end of the same year become
			// April to March of the following year.
			if (db_start.afterDate(db_end)) {
				db_end.incYear(1);
			}
			
			// Last Year
			CscCalendar db0_start = new CscCalendar(db_start.getYYYYMMDD());
			// These are separate calendars, so shifting them leaves db_start and db_end unchanged
			// for the current-year row.
			CscCalendar db0_end = new CscCalendar(db_end.getYYYYMMDD());
			db0_start.decYear(1);
			db0_end.decYear(1);
			yearid[0][0] = Integer.toString(db0_start.getYear());
			yearid[0][1] = db0_start.getYYYYMMDD();
			yearid[0][2] = db0_end.getYYYYMMDD();

			// Current Year
			yearid[1][0] = Integer.toString(db_start.getYear());
			yearid[1][1] = db_start.getYYYYMMDD();
			yearid[1][2] = db_end.getYYYYMMDD();

			// Next Year
			CscCalendar db1_start = new CscCalendar(db_start.getYYYYMMDD());
			CscCalendar db1_end = new CscCalendar(db_end.getYYYYMMDD());
			db1_start.incYear(1);
			db1_end.incYear(1);
			yearid[2][0] = Integer.toString(db1_start.getYear());
			yearid[2][1] = db1_start.getYYYYMMDD();
			yearid[2][2] = db1_end.getYYYYMMDD();
		} catch (Exception e) {
			MyLog.error(this, userPro, e);
		}
	}
	/**
	 * Sums the leave taken per report column from tleave_summary over a period into lv_colNN.
	 */
	public void setSumData() {
		try {
			int lt = 0, rec = 0, lv = 0, lv1 = 0,lvSum =0;
			String tlv ="";
 			String startD ="";
			String endD ="";
			// This local shadows the yearid table field; getLeaveYearId still reads the field.
			String yearid="";
			StringBuffer sql2 = new StringBuffer();
	
			CscCalendar cs = new CscCalendar();
			new FormulaString();
			DHMConvert dhm = new DHMConvert();			
			// By default the period runs from the first of January of cs's year to cs's own date.
			// Non-blank STARTD or ENDD replace either end after being parsed and reformatted.
			startD =cs.getYear()+"-01-01";
			endD =cs.getYYYYMMDD();	
			
			if (param.containsKey("STARTD")) {
				String st = (String) param.get("STARTD");
				if (!st.trim().equals("")) {
					CscCalendar csS = new CscCalendar(st);
					startD = csS.getYYYYMMDD();
				}
			}
			if (param.containsKey("ENDD")) {
				String en = (String) param.get("ENDD");
				if (!en.trim().equals("")) {
					CscCalendar csE = new CscCalendar(en);
					endD = csE.getYYYYMMDD();
				}
			}
			// Must run before getLeaveYearId, which searches the table this fills.
			initBudgetYearList();
			
			
			CscCalendar cs1 = new CscCalendar(startD);
			CscCalendar cs2 = new CscCalendar(endD);
		
			// The leave year is taken from the period start only.
			yearid = getLeaveYearId(cs1);
			sql2.append("employeeid='"+getString("employeeid")+"' ");
			sql2.append("and (dateid between '"+startD+"' and '"+endD+"') ");  
			// Rows of doctype LT, S or ABSENT count in any year; doctype A rows count only for the
			// leave year found above.
			sql2.append("and (doctype = 'LT' or doctype='S' or doctype='ABSENT' ");
			sql2.append("or (doctype='A' and yearid='"+yearid+"'))");
			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			in1.initMyTable("tleave_summary", sql2.toString(),"employeeid,dateid");
			in1.refresh();
			while (in1.next()) {
				lv = 0;
				lv1 = 0;
				lvSum = 0;	
				// Every column is checked for each row, so a group mapped to several columns adds
				// the row to each of them.
				for (int i = 1; i <= 15; i++) {
					lv = 0;
					lv1 = 0;
					lvSum = 0;	
					String colName ="";
					String idCol="";
					String limitCol="";
					String lvCol="";
					String totalCol="";	
					
					if(i < 10){
						colName = new StringBuilder("col0").append(i).toString();
						idCol = new StringBuilder("id_col0").append(i).toString();
						limitCol = new StringBuilder("limit_col0").append(i).toString();
						lvCol = new StringBuilder("lv_col0").append(i).toString();
						totalCol = new StringBuilder("total_col0").append(i).toString();
					}else{
						colName = new StringBuilder("col").append(i).toString();
						idCol = new StringBuilder("id_col").append(i).toString();
						limitCol = new StringBuilder("limit_col").append(i).toString();
						lvCol = new StringBuilder("lv_col").append(i).toString();
						totalCol = new StringBuilder("total_col").append(i).toString();
					}
					
					if(i == 15 ){
						// The held lv text and the row's m_lv are both turned into minutes, added
						// and stored back as day:hour:minute text. For example, 480 minutes held
						// plus 60 from the row stores MinToDHM(540, hr). A non-numeric m_lv
						// throws, which ends the method before the period keys below are written.
						if(in1.getString("lv_type").equals(getHM_Data("id_col15"))){
									lv = dhm.DHMToMin(getHM_Data("lv_col15"), hr);
									lv1 = dhm.timeToMin(Double.valueOf(in1.getString("m_lv")));									
									lvSum = lv + lv1;									
							 		tlv = dhm.MinToDHM(lvSum, hr);
							 		//Put Data in hm_map
							 		hm_data.put("lv_col15", tlv);
						}
					}else{
						// rec counts matches in columns 01 to 14 only; matches in column 15 are
						// not counted.
						if(in1.getString("lv_type").equals(getHM_Data(idCol))){
							 		lv = dhm.DHMToMin(getHM_Data(lvCol), hr);
									lv1 = dhm.timeToMin(Double.valueOf(in1.getString("m_lv")));									
									lvSum = lv + lv1;									
							 		tlv = dhm.MinToDHM(lvSum, hr);
							 		//Put Data in hm_map
							 		hm_data.put(lvCol, tlv);
							 		
							 		//-- set count Record
							 		rec++;
						}
					}
					
				}

			}
			// The period bounds are stored again as day/month/year joined by slashes; lt_col is
			// always 0.
			startD = cs1.getDD()+"/"+cs1.getMM()+"/"+cs1.getYear();
			endD = cs2.getDD()+"/"+cs2.getMM()+"/"+cs2.getYear();
			hm_data.put("lt_col", lt);
			hm_data.put("rec_col", new Integer(rec));
			hm_data.put("startd", startD);
			hm_data.put("endd", endD);

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Balances are computed for every filled column from 01 to 15.
	 */
	public void setSubData() {
		try {
			String dhm;
			String limitCol="";
			String lvCol="";
			String totalCol="";			
			int sub=0;
			new FormulaString();
 
			for (int i = 1; i <= 15; i++) {
				
				String colName ="";
				String idCol="";
				
				
				if(i < 10){
					colName = new StringBuilder("col0").append(i).toString();
					idCol = new StringBuilder("id_col0").append(i).toString();
					limitCol = new StringBuilder("limit_col0").append(i).toString();
					lvCol = new StringBuilder("lv_col0").append(i).toString();
					totalCol = new StringBuilder("total_col0").append(i).toString();
				}else{
					colName = new StringBuilder("col").append(i).toString();
					idCol = new StringBuilder("id_col").append(i).toString();
					limitCol = new StringBuilder("limit_col").append(i).toString();
					lvCol = new StringBuilder("lv_col").append(i).toString();
					totalCol = new StringBuilder("total_col").append(i).toString();
				}
				
				
				// A column with no group id has no limit or used value to balance.
				if(getHM_Data(idCol).trim().equals("")){
					continue;
				}
				if(i == 15){
					dhm = getBalance(getHM_Data("limit_col15"), getHM_Data("lv_col15"));	
					hm_data.put("total_col15", dhm);
				}else{
					dhm = getBalance(getHM_Data(limitCol), getHM_Data(lvCol));	
					hm_data.put(totalCol, dhm);					
				}

			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
 
	/**
	 * Loads mtime0 without a filter as a child inquiry of this record and takes hour_d after
	 * refreshing.
	 */
	private void getHour_Day() {
		try {
			DbInquiry inq1 = null;
			String time0 = "";
			time0 = "mtime0";
			
			inq1 = new InitialInquiry(getUProfile()).getDbInquiry();
			inq1.initMyTable(time0, "", "");
			inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			putChild(inq1);
			refreshChild();
			hr = Double.valueOf(inq1.getString("hour_d"));					
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	// Normalises a day:hour:minute value, keeping the leading minus sign of negative values
	private String lToL(String value) {
		String dt = "";
		FormulaString fs = new FormulaString();
		// Only text with a colon is reparsed; going to minutes and back with hr normalises its
		// parts. Other text, such as descriptions or rec_col, passes through unchanged.
		if (value.indexOf(":") > -1) {
			dt = fs.MTODhm(fs.DhmToM(value, hr), hr);
		}else{
			dt = value;
		}
			// A zero result stays unsigned. Otherwise, input starting "-00" gets a "-" put in
			// front of the normalised text, and other input starting "-0" has its "-" replaced by
			// "-0".
			if(!"00:00:00".equals(dt)){
				if(value.startsWith("-")){
					if(value.startsWith("-00"))		dt = "-" + dt;
					else if(value.startsWith("-0")) dt = dt.replace("-", "-0");
				}
			}	
		return dt;
	}
	
	/**
	 * Map entries shadow base-record fields of the same name, and every map value passes through
	 * lToL.
	 */
	public String getString(String field) {
		if (hm_data.containsKey(field)) {
			return lToL(hm_data.get(field).toString());
		}
		return super.getString(field);
	}
	
	/**
	 * Reads the map raw, without lToL, so arithmetic sees the stored text; a missing key gives
	 * empty text.
	 */
	private String getHM_Data(String data){
		if (hm_data.containsKey(data)){
			return hm_data.get(data).toString();
		}
		return "";
	}
	/**
	 * Limit minus used, both taken through minutes with hr, so the result can be negative. If
	 * either side is empty the result is 00:00:00, as for a column whose group was filtered out
	 * and so has no limit.
	 */
	private String getBalance(String limit,String used){
		DHMConvert dhm = new DHMConvert();
		
		if(!limit.equals("") && !used.equals("")){
			return dhm.MinToDHM(dhm.DHMToMin(limit, hr) - dhm.DHMToMin(used, hr), hr);
		}else{
			return "00:00:00";
		}
		
	}
	/**
	 * Period bounds are inclusive. A date outside all three periods falls back to the year of the
	 * employee's startdate.
	 */
	private String getLeaveYearId(CscCalendar st) {
		String rtn = "";
		try{
			rtn = Integer.toString(this.getCscCalendar("startdate").getYear());
			for (int i=0; i<yearid.length; i++){
				CscCalendar yst = new CscCalendar(yearid[i][1]);
				CscCalendar yen = new CscCalendar(yearid[i][2]);
				if (st.afterEqualsDate(yst) && st.beforeEqualsDate(yen)){
					return yearid[i][0];
				}
			}
		}catch (Exception e) {
			MyLog.error(this, userPro, e);
		}
		return rtn;
	}
}
