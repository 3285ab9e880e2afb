/*
 * Works out how many hours a leave document counts for on one employee's date. getLeaveHour loads
 * the document into leavedoc first, then picks a path by its leave_format. A full day uses the
 * employee's shift hours: the fixed shift's hour_d, or, for other shift statuses, the shift
 * assigned that day in the monthly schedule. A half day uses half those hours when the company
 * config TAFXLV is 1, or otherwise the lv value stored in tadjtime0. Every failure is logged and
 * yields 0.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;

public class CalculateLeaveHour {
	
	String employeeid;
	String date;
	String docid;
	UProfile upf;
	CscCalendar csdate;
	/**
	 * Filled by initLeaveDoc; it is only valid after that call returns true, which getLeaveHour
	 * ensures before reading it.
	 */
	DbRecord leavedoc;
	
	
	public CalculateLeaveHour(String empid,String date,String docid,UProfile upf)
	{
		this.employeeid = empid;
		this.date = date;
		this.docid = docid;
		// csdate supplies the year, month and day used to pick the Mtime2 schedule row and column,
		// while the raw date string is bound into the tadjtime0 query.
		this.csdate = new CscCalendar(date);
		this.upf = upf;
	}
	
	
	private boolean initLeaveDoc()
	{
		try{
			leavedoc = new InitialRecord(upf).getDbRecord("Tabsent_nstda");
			leavedoc.setColumn("*");
			leavedoc.set("absentid", docid);
			leavedoc.set("companyid", upf.getCompanyid());
			
			// Exactly one match is required; zero or several documents for this absentid and
			// company both count as not found.
			if(leavedoc.search()==1){
				MyLog.debug("!! absentid found : "+ docid);
				return true;
			}else{
				MyLog.error("!! Can not find leave document : "+docid);
				return false;
			}
			
			
			
		}catch(Exception e){
			MyLog.error(this,e);
			return false;
		}
	}
	
	/**
	 * Formats 2 and 3 are both half-day leaves and take the same calculation; any other format, or
	 * a missing document, gives 0.
	 */
	public float getLeaveHour()
	{
		try{
			if(!initLeaveDoc()) return 0;
			
			if(leavedoc.getString("leave_format").equals("0")){//all days
				return getHourPerDay();
			}else if(leavedoc.getString("leave_format").equals("1")){ //leave by hours
				return leavedoc.getFloat("leave_hour");
			}else if(leavedoc.getString("leave_format").equals("2")||
					leavedoc.getString("leave_format").equals("3")){ //half day left and half day right
				return getHalfDayLeave();
				   
			}else{ // format error
				MyLog.error("!! leave format is invalid on absentid : "+ docid);
				return 0;
			}
		}catch(Exception e){
			MyLog.error(this,e);
			return 0;
		}
	}
	
	private float getHalfDayLeave()
	{
		try{
			if(isFixHourForHalfDay()){
				return getHourPerDay()/2;
			}else{
				return getLeaveHourFromTadjtime0();
			}
		}catch(Exception e){
			MyLog.error(this,e);
			return 0;
		}
	}
	
	/**
	 * Returns the record whether or not search matched one row, so callers read whatever values it
	 * then holds; it is null only when creating the record threw.
	 */
	private DbRecord getTime0Rec(String time0id)
	{
		DbRecord time0 = null;
		try{
			
			time0 = new InitialRecord(upf).getDbRecord("Mtime0");
			time0.setColumn("time0id,companyid,status,hour_d");
			time0.set("time0id", time0id);
			time0.set("companyid", upf.getCompanyid());
			if(time0.search()==1){
				return time0;
			}else return time0;
		}catch(Exception e){
			MyLog.error(this,e);
			return time0;
		}
	}
	
	
	
	
	private float getHourPerDay()
	{
		try{
			
			DbRecord emp = new InitialRecord(upf).getDbRecord("Memployee");
			emp.setParam("rsc_skip", "true");
			emp.setColumn("employeeid,companyid,time0");
			emp.set("employeeid", employeeid);
			emp.set("companyid", upf.getCompanyid());
			if(emp.search()!=1)
			{
				MyLog.error("!! Employee not found : " +employeeid);
				return 0;
			}
			
			
			DbRecord time0 = this.getTime0Rec(emp.getString("time0"));
			if(time0==null) return 0;
			// Status 0 means a fixed shift whose hour_d applies every day; any other status is
			// resolved through the monthly Mtime2 schedule.
			if(time0.getString("status").equals("0")){//Fixed shift
				return time0.getFloat("hour_d");
			}else{
				
				DbRecord time2 = new InitialRecord(upf).getDbRecord("Mtime2");
				time2.setColumn("*");
				time2.set("time0id", time0.getString("time0id"));
				time2.set("companyid",upf.getCompanyid());
				time2.set("yearid",csdate.getYear());
				// The month is shifted by one before it is matched against monthid.
				time2.set("monthid",csdate.getMonth()+1);
				if(time2.search()!=1) return 0;
				DecimalFormat dc = new DecimalFormat("00");
				// Columns are named time, then the two-digit day, then the slot, so the 5th of the
				// month reads time051, time052 and time053; the first non-empty slot decides the
				// shift.
				String sh1 = time2.getString("time"+ dc.format(csdate.getDate())+"1");
				String sh2 = time2.getString("time"+ dc.format(csdate.getDate())+"2");
				String sh3 = time2.getString("time"+ dc.format(csdate.getDate())+"3");
				
				DbRecord curtime0 = null;
				
				if(!sh1.equals("")){
					curtime0 = this.getTime0Rec(sh1);
				}else{
					if(!sh2.equals("")){
						curtime0 = this.getTime0Rec(sh2);
					}else{
						if(!sh3.equals("")){
							curtime0 = this.getTime0Rec(sh3);
						}
					}
				}
				// Reached with null when all three slots are empty, meaning no shift is scheduled
				// that day.
				if(curtime0==null)  return 0;
				else return curtime0.getFloat("hour_d");
			}
			
		}catch(Exception e){
			MyLog.error(this,e);
			return 0;
		}
	}
	
	private float getLeaveHourFromTadjtime0()
	{
		String sqlQuery   =  "";
		 CscConnection conn = null;
		 PreparedStatement stmt = null;
		 ResultSet resultSet = null;
		 float leaveHour = 0;
		 try{
			
			sqlQuery = " select employeeid,docid,lv from tadjtime0 where updtype='A' " +
					" and employeeid = ? " +
					" and docdate = ? "+
					" and docid = ? ";
			
			
			conn = (CscConnection)StaticProperties.myConnection.getConnection(upf.get("dbname"));
			stmt = conn.prepareStatement(sqlQuery);
			stmt.setString(1, employeeid);
			stmt.setString(2, date);
			stmt.setString(3, docid);
			resultSet= stmt.executeQuery();
			// If several rows match, the last one read wins; with no rows the result stays 0.
			while(resultSet.next())
			{
				leaveHour = Float.valueOf(resultSet.getString("LV"));
			}
		}
		 catch(Exception ex) {
		        System.out.print("Error in Tadjtime0.getLeaveHourFromTadjtime0()...");
		    }
		 finally {
		        try {
		          if (resultSet != null) {
		            resultSet.close();
		          }
		          if (stmt != null) {
		            stmt.close();
		          }
		          if (conn != null) {
		            conn.close();
		          }
		        } catch (SQLException e) {
		          e.printStackTrace();
		        }
		    }		
		return leaveHour;
	}
	
	private boolean isFixHourForHalfDay()
	{
		try{
			String isfix = StaticConfig.getConfigCompany(upf,"TAFXLV");
			if(isfix==null || isfix.equals("")){
				MyLog.error("!! TAFXLV in table mconfig is null or empty !!");
				return false;
			}else if(!isfix.equalsIgnoreCase("1")) return false;
			else return true;
		}catch(Exception e){
			MyLog.error(this,e );
			return false;
		}
	}

}
