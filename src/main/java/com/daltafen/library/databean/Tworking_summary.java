/*
 * Adds two computed values to Tworking_summary rows. TOTAL_AVG is the mean working_avg over rows
 * with the same year and month, excluding swipetype 'N' and optionally limited to the BRANCH
 * param. TOTAL_COM_WORKING is the number of days in the month minus days with getDOW 6 or 7 and
 * holidays. Both are cached as strings, with "null" meaning not yet computed. Any other field name
 * goes to the base class.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Tworking_summary extends RecordCmp {

	/**
	 * Once set, this value is reused for the life of the bean, even if yearid or monthid change.
	 */
	private String result_avg = "null";
	/**
	 * Created on the first holiday query; the code only checks whether it is null.
	 */
	private MyHashMap hmHoliday = null;
	private String dayOfMonth = "null";

	public Tworking_summary() {
		super("Tworking_summary", "Tworking_summary Table");
	}
	
	public String getString(String fieldName){
		if (fieldName.equalsIgnoreCase("TOTAL_AVG")) {
			DecimalFormat df = new DecimalFormat("0.00");
			String result = "0";

			if (result_avg.equals("null")) {
				try {
					double total = 0;
					int count = 0;
					// yearid and monthid are inserted without quotes, as numbers.
					String filter = "yearid="+getString("yearid")+" and "
												 +"monthid="+getString("monthid")+" and "
												 +"swipetype<>'N'";

					if(param.containsKey("BRANCH") && !((String)param.get("BRANCH")).equals(""))
					{
						filter += " and branch='"+((String)param.get("BRANCH")).replace("'", "''")+"'";
					}

					DbInquiry inqTotal = new InitialInquiry(getUProfile()).getDbInquiry();
					inqTotal.setSchemaName(getUProfile().getSchemaName());
					inqTotal.initMyTable("Tworking_summary", filter, "");
					inqTotal.setColumn("*");
					inqTotal.refresh();

					while (inqTotal.next()) {
						DbRecord recTot = inqTotal.getCurrentDbRecord();
						total += recTot.getDouble("working_avg");	
						count++;
					}

					// Avoids dividing by zero. For example, working_avg values 8.0 and 9.0 give
					// 17.0/2, formatted as "8.50".
					if (count==0) {
						result_avg = "0.00";
					}
					else {
						result_avg = df.format(total/count);
					}

					result = result_avg;
				} catch (Exception e) {
					MyLog.error(this,e);
					// result_avg stays "null" here, so the next call queries again.
					result = "0.00";
				}
			} else {
				if(result_avg!=null)
				{
					result = result_avg;
				}
			}

			return result;
		}
		else if (fieldName.equalsIgnoreCase("TOTAL_COM_WORKING")) {
			try {
				if(!dayOfMonth.equals("null")) {
					return dayOfMonth;
				}

				// The holiday calendar code comes from the company setting ta1007.
				String hCode = StaticConfig.getConfigCompany(userPro, "ta1007");
				CscCalendar startDate = new CscCalendar("01-"+getString("monthid")+"-"+getString("yearid"));
				CscCalendar endDate = new CscCalendar(startDate.getEndDateOfMonth()+"-"+getString("monthid")+"-"+getString("yearid"));

				int holiday = 0;
				if (hmHoliday==null) {
					hmHoliday = new MyHashMap();
					DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
					inq.setSchemaName(getUProfile().getSchemaName());
					// Counts this calendar's holiday rows from the first to the last day of the
					// month, inclusive.
					inq.initMyTable("Mholiday1", "holidayid='"+hCode+"' and (hdate between '"+startDate.getYYYYMMDD()+"' and '"+endDate.getYYYYMMDD()+"')", "");
					inq.setColumn("*");
					inq.refresh();

					while (inq.next()) {
						holiday++;
					}

				}

				int stopday = 0;
				while (startDate.beforeEqualsDate(endDate)) {

					if (startDate.getDOW() == 6 || startDate.getDOW() == 7 ){
						stopday++;
					}
					startDate.incDate();
				}

				// For example, a 31-day month with 9 stop days and 2 holidays gives "20". If an
				// error occurs, the string "null" is returned.
				dayOfMonth = String.valueOf(endDate.getEndDateOfMonth()- stopday - holiday);
			}
			catch(Exception ex) {
				MyLog.error(this,ex);
			}

			return dayOfMonth;
		}
		else return super.getString(fieldName);
	}
}
