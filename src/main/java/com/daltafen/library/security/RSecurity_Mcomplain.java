/*
 * Supplies the row filter for complaint queries, plus fixed permission answers: deletes are
 * refused, and inserts, saves, updates and post-inquiry checks are allowed. inquiryBefor reads
 * MONTH, YEAR, BUDYEAR, START_DATE and END_DATE from the record's parameter map, fills in defaults
 * and writes the resolved values back into that map. It returns a condition on budyear plus, where
 * a period is chosen, an approvetime range in milliseconds.
 */
package com.daltafen.library.security;

import com.daltafen.library.database.RSecurityManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RSecurity_Mcomplain implements RSecurityManager{

		@Override
		public boolean delete(DbRecord mr) {
			return false;
		}

		@Override
		public boolean deleteTable(DbTable tm) {
			return false;
		}

		@Override
		public boolean inquiryAffter(DbRecord mr) {
			return true;
		}

		@Override
		public String inquiryBefor(DbRecord mr) {
			try{
				
				HashMap param = mr.getParam();
				// MONTH defaults to the current month, so the start/end-date branch below is
				// reached only when MONTH is given as "-1" or as spaces.
				String month = param.containsKey("MONTH") && param.get("MONTH").toString().length()>0?param.get("MONTH").toString():new CscCalendar().getMM();
				String years = param.containsKey("YEAR") && param.get("YEAR").toString().length()>0?param.get("YEAR").toString():String.valueOf(new CscCalendar().getThaiYYYY());
				String budyears = param.containsKey("BUDYEAR") && param.get("BUDYEAR").toString().length()>0?param.get("BUDYEAR").toString():String.valueOf(new CscCalendar().getThaiYYYY());
				String fieldname = param.containsKey("FIELDNAME") && param.get("FIELDNAME").toString().length()>0?param.get("FIELDNAME").toString():"";
				String startdate = param.containsKey("START_DATE") && param.get("START_DATE").toString().length()>0?new CscCalendar((String)param.get("START_DATE")).getYYYYMMDD():"";
				String enddate = param.containsKey("END_DATE") && param.get("END_DATE").toString().length()>0?new CscCalendar((String)param.get("END_DATE")).getYYYYMMDD():"";
				
				param.put("MONTH", month);
				param.put("YEAR", years);
				param.put("BUDYEAR", budyears);
				
				String filter = "";
				
				if(years.trim().length()==0)
					years = new CscCalendar().getThaiYYYY();
				
				if(budyears.trim().length()==0)
					budyears = new CscCalendar().getThaiYYYY();
				
				// For YEAR Y and month 3, the calendar year is Y-543 and the range runs from the
				// 15th of month 02 at 12:01 to the 15th of month 3 at 12:00; for month 1 the start
				// falls in December of the year before, hence 544.
				if( month.trim().length() >0 && !month.equals("-1") )
				{
					filter += "budyear='"+escapeLiteral(budyears)+"'"; 
					if(filter.length() > 0)
						filter += " and ";
					
					// period runs from the 15th of the previous month to the 15th of the given month (Thai year - 543)
					CscCalendar apptime1 = null;
					CscCalendar apptime2 = null;
					DecimalFormat df = new DecimalFormat("00");
					// A non-numeric MONTH or YEAR makes parseInt throw, and the catch then turns
					// that into an empty filter.
					if ( Integer.parseInt(month) == 1 )
					{
						apptime1 = new CscCalendar( String.valueOf( Integer.parseInt(years) - 544 ) + "-12-15 12:01:00" );
						apptime2 = new CscCalendar( String.valueOf( Integer.parseInt(years) - 543 ) + "-" + month + "-15 12:00:00" );
					}
					else
					{
						apptime1 = new CscCalendar( String.valueOf( Integer.parseInt(years) - 543 ) + "-" + df.format(Double.parseDouble(month)-1) + "-15 12:01:00" );
						apptime2 = new CscCalendar( String.valueOf( Integer.parseInt(years) - 543 ) + "-" + month + "-15 12:00:00" );
					}
					
					filter += " (approvetime between '"+ apptime1.getTimeInMillis() +"' and '"+ apptime2.getTimeInMillis() +"')";
				}
				else if(startdate.trim().length()>0 && enddate.trim().length()>0)
				{
					filter += "budyear='"+escapeLiteral(budyears)+"'";
					if(filter.length() > 0)
						filter += " and ";
					
					CscCalendar apptime1 = null;
					CscCalendar apptime2 = null;
					
					// The range covers whole days, and MONTH and YEAR in the parameter map are
					// replaced with the end date's month and Thai year.
					apptime1 = new CscCalendar(startdate+" 00:00:00");
					apptime2 = new CscCalendar(enddate+" 23:59:59");
					
					param.put("MONTH", apptime2.getCurrentMonth());
					param.put("YEAR", apptime2.getThaiYYYY());
					
					filter += " (approvetime between '"+ apptime1.getTimeInMillis() +"' and '"+ apptime2.getTimeInMillis() +"')";
				}
				else
				{
					// With no month and no date range, only the budget year restricts rows.
					filter += "budyear='"+escapeLiteral(budyears)+"'";
				}
				
				return filter;
			}catch(Exception ex){
				// Any failure is logged and yields an empty string instead of propagating.
				MyLog.error(this, ex);
				return "";
			}
		}

		private static String escapeLiteral(String value) {
			return value.replace("'", "''");
		}

		@Override
		public boolean insert(DbRecord mr) {
			return true;
		}

		@Override
		public boolean saveTable(DbTable tm) {
			return true;
		}

		@Override
		public boolean update(DbRecord mr, DbRecord mr_found) {
			return true;
		}
}
