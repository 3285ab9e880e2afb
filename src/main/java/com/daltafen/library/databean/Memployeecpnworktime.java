/*
 * Employee record that computes work-time totals for a report over a date range. assignField reads
 * the start and end day, month and year from param and chooses a source table from REPORTTYPE. It
 * builds the header text once, then calls sumWokTimeData. sumWokTimeData fills a ReportData with
 * the chosen columns, employee, range and table, then fetches and calculates. getString turns
 * report field names into formatted figures from that ReportData, so rpt, cscStart and cscEnd must
 * be set by assignField before any of those fields are read; other names fall through to
 * Memployee.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.process.ReportData;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Memployeecpnworktime extends Memployee {

	/**
	 * Totals use grouping and two decimals; 1234.5 prints as "1,234.50" and 0 as "0.00".
	 */
	private DecimalFormat dc = new DecimalFormat("#,##0.00");
	/**
	 * Filled only while empty, so later assignField calls on the same instance keep the first
	 * header even if the range changes.
	 */
	private String reportHeader = "";

	private ReportData rpt = null;
	CscCalendar cscStart = null;
	CscCalendar cscEnd = null;
	String table_list = "";

	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);

		// REPORTTYPE must be present, because equals is called on it directly.
		String stDayOfMonth = (String) param.get("STDOM");
        String stMonth = (String) param.get("STMONTH");
        String stYear = (String) param.get("STYEAR");
        String endDayOfMonth = (String) param.get("ENDDOM");
        String endMonth = (String) param.get("ENDMONTH");
        String endYear = (String) param.get("ENDYEAR");
        String reportType = (String) param.get("REPORTTYPE");
        
        // Both ends are built as "day-month-year" strings from the separate parts.
        cscStart = new CscCalendar(stDayOfMonth+"-"+stMonth+"-"+stYear);
        cscEnd = new CscCalendar(endDayOfMonth+"-"+endMonth+"-"+endYear);
        
        // Only the exact string "1" selects the current table; any other value, such as "2",
        // selects the history table.
        if(reportType.equals("1")){
        	  table_list = "ttime_current1";
        	  if(reportHeader.equals("")){
        		  // A case-insensitive "ENG" gives an English header naming both ends of the
        		  // range. Any other language gives a Thai header naming only the start month and
        		  // its Thai-era year.
        		  if(userPro.get("lang").equalsIgnoreCase("ENG")){
        			  reportHeader = "Work Time Result Date "+cscStart.getDayOfMonth()+" "+cscStart.getEngLongMonth()+" "+cscStart.getEngYYYY()+" - "+cscEnd.getDayOfMonth()+" "+ cscEnd.getEngLongMonth()+" "+cscEnd.getEngYYYY();
        		  }else{
        			  reportHeader = "รายงานเวลาการทำงาน ประจำเดือน "+cscStart.getThaiLongMonth()+" พ.ศ."+cscStart.getThaiYYYY();
        		  }
        	  }
        }else{
        	  table_list = "ttime_history1";
        	  if(reportHeader.equals("")){
        		  if(userPro.get("lang").equalsIgnoreCase("ENG")){
        			  reportHeader = "Work Time History Result Date "+cscStart.getDayOfMonth()+" "+cscStart.getEngLongMonth()+" "+cscStart.getEngYYYY()+" - "+cscEnd.getDayOfMonth()+" "+ cscEnd.getEngLongMonth()+" "+cscEnd.getEngYYYY();
        		  }else{
        			  reportHeader = "รายงานประวัติเวลาการทำงานประจำเดือน "+cscStart.getThaiLongMonth()+" พ.ศ."+cscStart.getThaiYYYY();
        		  }
        	  }
        }
        // The range actually sent comes from the cscStart and cscEnd fields set just above.
        sumWokTimeData(cscStart, cscEnd, table_list);
		return temp;
	}

	private void sumWokTimeData(CscCalendar startDate, CscCalendar endDate, String tablename) {
		try {
			rpt = new ReportData();
			// All settings are applied before fetchData, and calWorkTime runs before
			// setColumnDetail. The totals read by getString exist only after this sequence
			// completes.
			rpt.setReportColumns(getInputColumns());
			rpt.setUProfile(userPro);
			rpt.setEmployeeCode(getString("employeeid"));
			rpt.setStartDate(cscStart.getYYYYMMDD());
			rpt.setEndDate(cscEnd.getYYYYMMDD());
			rpt.setTableName(tablename);
			rpt.fetchData();
			rpt.calWorkTime();
			rpt.setColumnDetail();
			
		} catch (Exception e) {
			// The message and the cause are logged, and the failure is passed on to the caller so
			// that partial totals are not shown as valid.
			MyLog.error("!! Error at MemployeeWorkResult.sumWokTimeData() employeeid is: "+getString("employeeid"));
			MyLog.error(this, e);
			// The wrap into RuntimeException lets assignField propagate the error without
			// declaring it. rpt is left holding the partly filled ReportData.
			throw new RuntimeException(e);
		}

	}

	/**
	 * Returns nine entries: __COL01 to __COL08 at indexes 0 to 7 and __COL_MISC at index 8.
	 */
	private String[] getInputColumns() {
		new CheckNull();
		// If a lookup throws, entries already read are kept, the rest stay blank, and the array is
		// still returned.
		String[] col = {"","","","","","","","",""};
		try {
			col[0] = (String) getParam().get("__COL01");
			col[1] = (String) getParam().get("__COL02");
			col[2] = (String) getParam().get("__COL03");
			col[3] = (String) getParam().get("__COL04");
			col[4] = (String) getParam().get("__COL05");
			col[5] = (String) getParam().get("__COL06");
			col[6] = (String) getParam().get("__COL07");
			col[7] = (String) getParam().get("__COL08");
			col[8] = (String) getParam().get("__COL_MISC");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return col;
	}

	/**
	 * Names are matched without case, in order; for instance "sumAbsent" also matches "sumabsent".
	 * Count fields return plain integers, and sum fields go through dc.
	 */
	public String getString(String fieldName) {
		if (fieldName.equalsIgnoreCase("workgrade")) {
			return rpt.grade;
		} else if (fieldName.equalsIgnoreCase("sumwork")) {
			return dc.format(rpt.csWork.getFloat());

		} else if (fieldName.equalsIgnoreCase("countwork")) {
			return Integer.toString(rpt.work);

		} else if (fieldName.equalsIgnoreCase("countlate")) {
			return Integer.toString(rpt.late);

		} else if (fieldName.equalsIgnoreCase("sumlate")) {
			return dc.format(rpt.csLate.getFloat());

		} else if (fieldName.equalsIgnoreCase("countabsent")) {
			return Integer.toString(rpt.absent);

		} else if (fieldName.equalsIgnoreCase("sumAbsent")) {
			return dc.format(rpt.csAbsent.getFloat());

		} else if (fieldName.equalsIgnoreCase("count_col01")) {
			// Indexes 0 to 7 serve col01 to col08 and index 8 serves the misc fields, the same
			// positions as getInputColumns.
			return Integer.toString(rpt.count_col[0]);

		} else if (fieldName.equalsIgnoreCase("sum_col01")) {
			return dc.format(rpt.csCol[0].getFloat());

		} else if (fieldName.equalsIgnoreCase("count_col02")) {
			return Integer.toString(rpt.count_col[1]);

		} else if (fieldName.equalsIgnoreCase("sum_col02")) {
			return dc.format(rpt.csCol[1].getFloat());

		} else if (fieldName.equalsIgnoreCase("count_col03")) {
			return Integer.toString(rpt.count_col[2]);

		} else if (fieldName.equalsIgnoreCase("sum_col03")) {
			return dc.format(rpt.csCol[2].getFloat());

		} else if (fieldName.equalsIgnoreCase("count_col04")) {
			return Integer.toString(rpt.count_col[3]);

		} else if (fieldName.equalsIgnoreCase("sum_col04")) {
			return dc.format(rpt.csCol[3].getFloat());

		} else if (fieldName.equalsIgnoreCase("count_col05")) {
			return Integer.toString(rpt.count_col[4]);

		} else if (fieldName.equalsIgnoreCase("sum_col05")) {
			return dc.format(rpt.csCol[4].getFloat());

		} else if (fieldName.equalsIgnoreCase("count_col06")) {
			return Integer.toString(rpt.count_col[5]);

		} else if (fieldName.equalsIgnoreCase("sum_col06")) {
			return dc.format(rpt.csCol[5].getFloat());

		} else if (fieldName.equalsIgnoreCase("count_col07")) {
			return Integer.toString(rpt.count_col[6]);

		} else if (fieldName.equalsIgnoreCase("sum_col07")) {
			return dc.format(rpt.csCol[6].getFloat());

		} else if (fieldName.equalsIgnoreCase("count_col08")) {
			return Integer.toString(rpt.count_col[7]);

		} else if (fieldName.equalsIgnoreCase("sum_col08")) {
			return dc.format(rpt.csCol[7].getFloat());

		} else if (fieldName.equalsIgnoreCase("countmisc")) {
			return Integer.toString(rpt.count_col[8]);

		} else if (fieldName.equalsIgnoreCase("summisc")) {
			return dc.format(rpt.csCol[8].getFloat());

		} else if (fieldName.equalsIgnoreCase("ot1")) {
			return dc.format(rpt.csOt1.getFloat());

		} else if (fieldName.equalsIgnoreCase("ot5")) {
			return dc.format(rpt.csOt5.getFloat());

		} else if (fieldName.equalsIgnoreCase("ot2")) {
			return dc.format(rpt.csOt2.getFloat());

		} else if (fieldName.equalsIgnoreCase("ot3")) {
			return dc.format(rpt.csOt3.getFloat());

		} else if (fieldName.equalsIgnoreCase("header")) {
			return String.valueOf(reportHeader);

		} else if (fieldName.equalsIgnoreCase("periodstart")) {

			// The dashes are swapped, so a dd-mm-yyyy value is shown as dd/mm/yyyy.
			return cscStart.getDDMMYYYY().replace("-", "/");
		} else if (fieldName.equalsIgnoreCase("periodend")) {

				return cscEnd.getDDMMYYYY().replace("-","/");

		} else if (fieldName.equalsIgnoreCase("col01_thaname")) {
			// Header names exist only for the eight numbered columns; there is none for misc.
			return rpt.getColHeaderThai(rpt.REPORT_COLUMNS[0]);
	
		} else if (fieldName.equalsIgnoreCase("col02_thaname")) {
			return rpt.getColHeaderThai(rpt.REPORT_COLUMNS[1]);
		
		}else if (fieldName.equalsIgnoreCase("col03_thaname")) {
			return rpt.getColHeaderThai(rpt.REPORT_COLUMNS[2]);
		
		}else if (fieldName.equalsIgnoreCase("col04_thaname")) {
			return rpt.getColHeaderThai(rpt.REPORT_COLUMNS[3]);
		
		}else if (fieldName.equalsIgnoreCase("col05_thaname")) {
			return rpt.getColHeaderThai(rpt.REPORT_COLUMNS[4]);
		
		}else if (fieldName.equalsIgnoreCase("col06_thaname")) {
			return rpt.getColHeaderThai(rpt.REPORT_COLUMNS[5]);
		
		}else if (fieldName.equalsIgnoreCase("col07_thaname")) {
			return rpt.getColHeaderThai(rpt.REPORT_COLUMNS[6]);
		
		}else if (fieldName.equalsIgnoreCase("col08_thaname")) {
			return rpt.getColHeaderThai(rpt.REPORT_COLUMNS[7]);
		
		}
		else if (fieldName.equalsIgnoreCase("col01_engname")) {
			return rpt.getColHeaderEng(rpt.REPORT_COLUMNS[0]);
		
		}else if (fieldName.equalsIgnoreCase("col02_engname")) {
			return rpt.getColHeaderEng(rpt.REPORT_COLUMNS[1]);
		
		}else if (fieldName.equalsIgnoreCase("col03_engname")) {
			return rpt.getColHeaderEng(rpt.REPORT_COLUMNS[2]);
		
		}else if (fieldName.equalsIgnoreCase("col04_engname")) {
			return rpt.getColHeaderEng(rpt.REPORT_COLUMNS[3]);
		
		}else if (fieldName.equalsIgnoreCase("col05_engname")) {
			return rpt.getColHeaderEng(rpt.REPORT_COLUMNS[4]);
		
		}else if (fieldName.equalsIgnoreCase("col06_engname")) {
			return rpt.getColHeaderEng(rpt.REPORT_COLUMNS[5]);
		
		}else if (fieldName.equalsIgnoreCase("col07_engname")) {
			return rpt.getColHeaderEng(rpt.REPORT_COLUMNS[6]);
		
		}else if (fieldName.equalsIgnoreCase("col08_engname")) {
			return rpt.getColHeaderEng(rpt.REPORT_COLUMNS[7]);
		

		}
		return super.getString(fieldName);
	}

	/**
	 * Builds an inquiry over tableName in the user's schema, with all columns and this record's
	 * param.
	 */
	private DbInquiry getInq(String tableName, CscCalendar startDate) {
		DbInquiry inq = null;
		try {
			if (inq == null) {
				inq = new InitialInquiry(this.userPro).getDbInquiry();
				inq.setParam(this.param);
				inq.setSchemaName(userPro.getSchemaName());
				inq.initMyTable(tableName, "", "");
				inq.setColumn("*");
			}
		} catch (Exception e) {
			// On failure it returns what was assigned: null if the inquiry could not be created,
			// otherwise a partly set one.
			MyLog.error("!! Error at MemployeeWorkResult.getInq()!!");
		}
		return inq;

	}

}
