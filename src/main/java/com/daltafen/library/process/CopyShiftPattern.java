/*
 * Copies the shift pattern of the source code time0id to every code in the comma-separated
 * timelist. First, any target with no Mtime0 header row gets a clone of the source header saved
 * under its own code. Then, for each month from the start date to the end date, the source's
 * Mtime2 per-day slot columns are copied into the target's row for that month, updating an
 * existing row or filling a fresh record. The date range comes from start_date and end_date when
 * both are present, and otherwise from six year, month and date parts passed through decMonth.
 * getProcessList returns the single entry "All", so the body runs once.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

public class CopyShiftPattern extends MyProcess  {
	public Vector getProcessList(){
		Vector v = new Vector();		
		v.addElement("All");
		return v;
	}
	
	public void process() throws Exception {
		Vector vt = processList;
		
		// Pads day numbers to two digits, so day 5, slot 2 reads and writes column "time052".
		DecimalFormat df = new DecimalFormat("00");
		for(int i=0;i<vt.size() && !isCancle();i++) {						
			String id = (String)vt.elementAt(i);
			MyLog.debug(this, "***** START COPY SHIFT PROCESS *****");
			MyLog.debug(this, ">>data="+data);
			String timeCode = (String)data.get("time0id");
			CscCalendar cc1 = null;
			CscCalendar cc2 = null;
			if(data.containsKey("start_date") && data.containsKey("end_date")){				
				cc1 = new CscCalendar((String)data.get("start_date"));
				cc2 = new CscCalendar((String)data.get("end_date"));
			}else{
				String year1 = (String)data.get("year1");
				String month1 = (String)data.get("month1");
				String date1 = (String)data.get("date1");				
				String year2 = (String)data.get("year2");
				String month2 = (String)data.get("month2");
				String date2 = (String)data.get("date2");
				cc1 = new CscCalendar(year1 + "-" + month1 + "-" + date1);
				cc1.decMonth();
				cc2 = new CscCalendar(year2 + "-" + month2 + "-" + date2);
				cc2.decMonth();
			}
			// cStart is the cursor that advances month by month, while c1 and c2 keep the fixed
			// start and end days used to trim the first and last months.
			CscCalendar cStart = new CscCalendar(cc1.getYYYYMMDD());
			CscCalendar cEnd = new CscCalendar(cc2.getYYYYMMDD());
			CscCalendar c1 = new CscCalendar(cc1.getYYYYMMDD());
			CscCalendar c2 = new CscCalendar(cc2.getYYYYMMDD());
			DbInquiry time0 = new InitialInquiry(upf).getDbInquiry();
			time0.initMyTable("Mtime0", "", "");
			time0.setColumn("*");
			
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			// If the source header is missing, no headers are created, but the monthly Mtime2 copy
			// below still runs.
			inq.initMyTable("Mtime0", "time0id='"+quoteValue(timeCode)+"'", "");
			inq.setColumn("*");
			inq.refresh();
			if(inq.next()){
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				// The same cloned source header is saved once for each target code that has no
				// Mtime0 row, with only time0id changed.
				StringTokenizer timeList = new StringTokenizer((String)data.get("timelist"),",");
				while(timeList.hasMoreTokens()){
					String code = timeList.nextToken();
					time0.setFilter("time0id='"+quoteValue(code)+"'");
					time0.refresh();
					if(!time0.next()){
						rec.set("time0id",code.trim());
						rec.save();
					}
				}
			}			
			// A blank Mtime2 record is reset for each target that has no row for the month.
			// companyid comes from the user profile.
			DbRecord rec = new InitialRecord(upf).getDbRecord("Mtime2");
			rec.setColumn("*");
			DbInquiry time2 = new InitialInquiry(upf).getDbInquiry();
			time2.initMyTable("Mtime2", "", "");
			time2.setColumn("*");
			
			DbInquiry inq2 = new InitialInquiry(upf).getDbInquiry();
			inq2.initMyTable("Mtime2", "", "");
			inq2.setColumn("*");			
			// The loop runs until cStart passes cEnd. For a range from day 20 of one month to day
			// 10 two months later, the first month copies days 20 through month end. The middle
			// month copies all of its days, and the last month copies days 1 to 10.
			while(!cEnd.before(cStart)){
				inq2.setFilter("time0id='"+quoteValue(timeCode)+"' and monthid="+(cStart.getMonth()+1)+" and yearid="+cStart.getYear());
				inq2.refresh();
				while(inq2.next()){
					DbRecord recTime = inq2.getCurrentDbRecord().cloneRecord(true);
					StringTokenizer timeList = new StringTokenizer((String)data.get("timelist"),",");
					while(timeList.hasMoreTokens()){
						String code = timeList.nextToken();
						boolean flag = false;
						time2.setFilter("time0id='"+quoteValue(code)+"' and monthid="+(cStart.getMonth()+1)+" and yearid="+cStart.getYear());
						time2.refresh();
						if(time2.next()){
							flag = true;
							rec = time2.getCurrentDbRecord().cloneRecord(true);
						}else{
							rec.clearField(); rec.set("companyid", getUProfile().get("companyid"));
						}
						
						rec.set("time0id",code.trim());
						rec.set("monthid",cStart.getMonth()+1);
						rec.set("yearid",cStart.getYear());
						
						// monthid is stored as getMonth()+1, and the trimming below compares these
						// month numbers only.
						int m = cStart.getMonth()+1;
						int mStart = c1.getMonth()+1;
						int mEnd = c2.getMonth()+1;
						if(m==mStart && m!=mEnd){
							int endDate = c1.getEndDateOfMonth();
							for(int k=c1.getDate();k<=endDate;k++){
								// Every day has three numbered slots, each copied by the same
								// column name from the source row.
								for(int j=1;j<=3; j++){
									rec.set("time"+df.format(k)+j,recTime.getString("time"+df.format(k)+j));
								}
							}
						}else if(m==mEnd && m!=mStart){
							int endDate = c2.getDate();
							for(int k=1;k<=endDate;k++){
								for(int j=1;j<=3; j++){
									rec.set("time"+df.format(k)+j,recTime.getString("time"+df.format(k)+j));
								}
							}
						}else if(m==mStart && m==mEnd){
							int startDate = c1.getDate();
							int endDate = c2.getDate();
							for(int k=startDate;k<=endDate;k++){
								for(int j=1;j<=3; j++){
									rec.set("time"+df.format(k)+j,recTime.getString("time"+df.format(k)+j));
								}
							}
						}else{
							int endDate = cStart.getEndDateOfMonth();
							for(int k=1;k<=endDate;k++){
								for(int j=1;j<=3; j++){
									rec.set("time"+df.format(k)+j,recTime.getString("time"+df.format(k)+j));
								}
							}
						}						
						rec.save();
					}
				}
				// Moving to day 1 before advancing makes every later month start from its first
				// day.
				cStart.setDate(1);
				cStart.incMonth(1);			
			}
			alive("Process Record : " + id + " [" + i + " of " + vt.size() + "]");
		}		
		setMessage("Successful of CopyShiftPattern....");
		setFullMessage("Successful of CopyShiftPattern.... \n");
		MyLog.debug(this, "***** END COPY SHIFT PROCESS *****");
	}

	/**
	 * Doubles single quotes so that a code like O'B is written as O''B inside the SQL literal. A
	 * null value is returned as null.
	 */
	private String quoteValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
