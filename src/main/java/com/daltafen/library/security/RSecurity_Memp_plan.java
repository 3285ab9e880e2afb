/*
 * Supplies the row filter for employee plan queries, plus fixed permissions that refuse deletes
 * and allow all other operations. inquiryBefor defaults CHECKMONTH to "all", MONTH to the current
 * month and YEARS to the CscCalendar year. It writes MONTH and YEARS back into the record's
 * parameters and builds a LIKE pattern on the column named by FIELDNAME.
 */
package com.daltafen.library.security;

import com.daltafen.library.database.RSecurityManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;

public class RSecurity_Memp_plan implements RSecurityManager{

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
				String checkmonth = param.containsKey("CHECKMONTH") && param.get("CHECKMONTH").toString().length()>0?param.get("CHECKMONTH").toString():"all";
				String month = param.containsKey("MONTH") && param.get("MONTH").toString().length()>0?param.get("MONTH").toString():new CscCalendar().getMM();
				String years = param.containsKey("YEARS") && param.get("YEARS").toString().length()>0?param.get("YEARS").toString():String.valueOf(new CscCalendar().getYear());
				String fieldname = param.containsKey("FIELDNAME") && param.get("FIELDNAME").toString().length()>0?param.get("FIELDNAME").toString():"";

				param.put("MONTH", month);
				param.put("YEARS", years);
				
				String filter = "";
				
				// The column name goes in unquoted, so only word characters, dollar signs and dots
				// are accepted; anything else throws, and the catch returns an empty filter.
				if(fieldname.length()>0 && !fieldname.matches("[\\w$.]+"))
					throw new IllegalArgumentException("FIELDNAME: " + fieldname);
				
				// With CHECKMONTH "current", YEARS Y and MONTH 03 give "like 'Y-03-%'"; any other
				// CHECKMONTH pins month 06, and an empty FIELDNAME gives no filter.
				if(fieldname.length()>0 && checkmonth.equalsIgnoreCase("current"))
					filter = fieldname+" like '"+escapeLiteral(years)+"-"+escapeLiteral(month)+"-%'";
				else if(fieldname.length()>0)
					filter = fieldname+" like '"+escapeLiteral(years)+"-06%'";
				
				return filter;
			}catch(Exception ex){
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
