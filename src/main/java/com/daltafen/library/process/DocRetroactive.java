/*
 * Finds employee and date pairs whose attendance must be recalculated and runs the transfer for
 * each one through a single shared TransferTimeProcess. process first turns the startDate and
 * endDate parameters into concrete dates. retrieveData then runs the query from getSQLQuery and,
 * for each row, loads the employee and builds that day's working shifts and OT calculator. It sets
 * the shared transfer object's fields for a one-day range and calls transferTimeProcess. The
 * result set, statement and connection are closed in a finally block whether the loop ends or
 * fails.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Memployee;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.databean.Ttime_current;
import com.daltafen.library.databean.Ttime_current1;
import com.daltafen.library.service.ServiceTimeWorking;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.library.utility.DiffTime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/**
 * Recalculates time attendance for past dates that were adjusted after the fact.
 */
public class DocRetroactive extends MyProcess {
	
	private CscConnection conn = null;
	private Statement stmt = null;
	/**
	 * One instance serves every row; retrieveData overwrites its dates, flags, maps and OT
	 * calculator before each transfer.
	 */
	private TransferTimeProcess transTimeCls = new TransferTimeProcess();
	
	/**
	 * MEMPLOYEE record made on the first row and reused afterwards; clearField resets it before
	 * each search.
	 */
	DbRecord empRec=null;
	public Vector getProcessList() {
		Vector v = new Vector();
		// A one-element list whose entry is only a label; process does not read it.
		v.add("processDocRetroactive");
		return v;
	}
	public void process() throws Exception {
		// Must run before retrieveData, because getSQLQuery reads the startDate that this
		// resolves.
		chkParamQueue();
		retrieveData(upf);
	}
	
	private void chkParamQueue(){
		try{
			// Resolve "today" and "lastN" date parameters to real dates
			CscCalendar c1	= new CscCalendar();
			// A missing key becomes today; values other than "today" or one containing "last" are
			// kept as given.
			if(data.containsKey("startDate")){
				if(((String)data.get("startDate")).equals("today")){
					data.put("startDate",c1.getDDMMYYYY());
				}else if(((String)data.get("startDate")).indexOf("last")>-1){
					CscCalendar c2	= new CscCalendar();
					try{
						String st   	  = (String)data.get("startDate");
						// Strips every non-digit, so "last7" yields 7 and decDate(7) is applied to
						// today's date; with no digits parseInt throws, the error is logged and c2
						// keeps the current date.
						int i	            = Integer.parseInt(st.replaceAll("\\D+", ""));
						c2.decDate(i);
					}catch(Exception e){MyLog.error(this,e);}
					data.put("startDate",c2.getDDMMYYYY());
				}
			}else
				data.put("startDate",c1.getDDMMYYYY());
				
			if(data.containsKey("endDate")){
				if(((String)data.get("endDate")).equals("today")){
					data.put("endDate",c1.getDDMMYYYY());
				}else if(((String)data.get("endDate")).indexOf("last")>-1){
					CscCalendar c3 = new CscCalendar();
					try{
						String st 					= (String)data.get("endDate");
						int j 							= Integer.parseInt(st.replaceAll("\\D+", ""));
						c3.decDate(j);
					}catch(Exception e){MyLog.error(this,e);}
					data.put("endDate",c3.getDDMMYYYY());
				}
			}else
				data.put("endDate",c1.getDDMMYYYY());
		
		}catch(Exception e){MyLog.error(this,e);}
	}
	/**
	 * Reads the retroactive adjustments from tadjtime0 and ttimetemp
	 * and recalculates the time attendance of each employee and date.
	 */
	public void retrieveData(UProfile upf) {
		// The parameter supplies the database name and company id and goes to the transfer object,
		// while employee record creation, config lookups and CalOT use the field this.upf.
		if(upf==null)
			upf=getUProfile();
		ResultSet resultSet = null;
		try {				
			conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(getSQLQuery()); 			
			
			while (resultSet.next()){
				String 		employeeId = resultSet.getString("empid");
				//: -- Begin - Initial Employee
		            if(empRec == null){
		              empRec=(new InitialRecord(this.upf)).getDbRecord("MEMPLOYEE");
		              empRec.setColumn("*");
		             }
		            empRec.clearField();
		            empRec.set("employeeid",employeeId);
		            empRec.set("companyid",upf.get("companyid"));
		            // The employee is found by id and by the company id from upf, and the reused
		            // record holds whatever search finds.
		            empRec.search();
		        //: -- End - Initial Employee
		            
		            transTimeCls.setUProfile(upf);			
						CscCalendar retroDate = new CscCalendar(resultSet.getString("retroDate"));
						
						String isCalFlexTime = "";
						try{
							isCalFlexTime = StaticConfig.getConfigCompany(this.upf, "ta1012");
						} catch(Exception e){MyLog.error("ERROR !!! Find Config TA1012 not found : is use for calculate flex time EXAMPLECO");}
							
						MyTreeMap tr = new MyTreeMap();
						// Swipe data for the single day retroDate is loaded only when config
						// ta1012 is "1"; if that lookup throws, isCalFlexTime stays "" and tr
						// stays an empty map.
						if(isCalFlexTime.equals("1"))
						{
							ServiceTimeWorking st = new ServiceTimeWorking(this.upf);						
							tr = st.getSwipeData(empRec.getString("employeeid"),retroDate,retroDate,"");
							alive("Process TransferTimeProvess Load Swipecard.... ");
						}
						Mtime0 timeRec = transTimeCls.getTimeRecord(empRec.getString("time0"));
						// A row whose employee has no time record for its time0 code is skipped
						// with no transfer.
						if(timeRec!=null){
							
							timeRec.setEmpRec(empRec);
							timeRec.setEmpSwipeTime(tr);
							// Each call gets its own calendars built from retroDate's timestamp;
							// the "true" variant gives wstmp, the other gives ws, and both go to
							// transferTimeProcess.
							WorkingShift wstmp = timeRec.genWorkingShift(new CscCalendar(retroDate.getTimestamp()), new CscCalendar(retroDate.getTimestamp()),"true");
							alive("Process TransferTimeProvess Load WorkimgShift Temp.... ");
							WorkingShift ws = timeRec.genWorkingShift(new CscCalendar(retroDate.getTimestamp()), new CscCalendar(retroDate.getTimestamp()));
							alive("Process TransferTimeProvess Load WorkingShift.... ");
							
							// The employee id is set on the profile before CalOT is constructed
							// from it.
							this.upf.set("empRecord",employeeId);
							transTimeCls.calOT = new CalOT(this.upf);
				        	Ttime_current t=new Ttime_current();
				        	Ttime_current1 t1=new Ttime_current1();
				        	transTimeCls.calOT.initValue((Memployee)empRec,t1, timeRec, new HashMap(), new HashMap(), t,new DiffTime(),StaticProperties.messagePools);

							// hmSwipeCard is reloaded only when STICKTM is "D"; otherwise it is
							// not reassigned here.
							if(timeRec.getString("STICKTM").equals("D"))
								transTimeCls.hmSwipeCard = transTimeCls.getTimetemp(employeeId, retroDate.getYYYYMMDD(), retroDate.getYYYYMMDD());
							// The start and end dates and cs1 and cs2 all equal retroDate, so the
							// transfer covers that one day.
							transTimeCls.hmParam.put("startDate", retroDate.getYYYYMMDD());
							transTimeCls.hmParam.put("endDate", retroDate.getYYYYMMDD());
							transTimeCls.cs1 = retroDate;
							transTimeCls.cs2 = retroDate;
							// Each flag starts at "0" and keeps that value when its config lookup
							// throws.
							transTimeCls.flag_ot="0";
							try{
								transTimeCls.flag_ot=StaticConfig.getConfigCompany(this.upf,"ta1008");
							} catch (Exception ex) {
								MyLog.debug("Can't get ConfigCompany TA1008");
							}
							transTimeCls.flag_cost = "0";
							try{
								transTimeCls.flag_cost = StaticConfig.getConfigCompany(this.upf,"ta1009");
							} catch (Exception ex) {
								MyLog.debug("Can't get ConfigCompany TA1009");
							}
							transTimeCls.flag_buslate = "0";
							try{
								transTimeCls.flag_buslate = StaticConfig.getConfigCompany(this.upf,"ta1010");
							} catch (Exception ex) {
								MyLog.debug("Can't get ConfigCompany TA1010");
							}
							transTimeCls.flag_unused = "0";
							try{
								transTimeCls.flag_unused = StaticConfig.getConfigCompany(this.upf,"ta1011");
							} catch (Exception ex) {
								MyLog.debug("Can't get ConfigCompany TA1011");
							}
							// The cost centre, bus-late and unused maps start empty for each row;
							// OT adjustments are loaded for this employee and the OT formulas are
							// reloaded.
							transTimeCls.hmCostcenter = new MyHashMap();
							transTimeCls.hmOTAdjust = transTimeCls.loadOTAdjust(employeeId);
							transTimeCls.hmBusLate = new MyHashMap();
							transTimeCls.hmUnused = new MyHashMap();
							transTimeCls.hashOT = transTimeCls.loadOTFormula();
							transTimeCls.transferTimeProcess(ws, wstmp, empRec, timeRec);
										
							System.out.print("DocRetroactive Process Completed...\n" +
									"retroDate is "+retroDate.getYYYYMMDD()+"\n" +
									"employeeId is :"+employeeId);
						}						
			}//end while resultSet
		} catch (Exception ex) {
			MyLog.error(this,ex);
			// The failure is logged and rethrown, so rows after the failing one are not processed.
			throw new RuntimeException(">>>>>Error on DocRetroactive.retrieveData()", ex);
		}finally{
			// Closes the result set, then the statement, then the connection; a close error is
			// only printed.
			try {
				if(resultSet !=null)
					resultSet.close();
				if(stmt !=null)
					stmt.close();
				if(conn !=null)
					conn.close();
			} catch ( SQLException e ) {
				e.printStackTrace();
			}
		} 			
	}//end method retrieveData()
	
	private String getSQLQuery() {
		String SQLQuery = "";
		String whereClause = "";
		
		whereClause = (String)data.get("startDate");
		// Double the quotes so the value stays inside the SQL literal
		if(whereClause != null)
			whereClause = whereClause.replace("'", "''");
		// Adjustments count only when dt_bg is before edit_date, doctype is A and updtype is
		// neither T nor D. GROUP BY gives one swipe row per edit date, employee and swipe date.
		// Both halves alias their columns empid and retroDate, so retrieveData reads either kind
		// of row the same way. UNION ALL keeps a row from each half even when both name the same
		// employee and date, so that pair is recalculated twice. ORDER BY sorts the combined rows.
		SQLQuery = "" +
				"SELECT tadjtime0.edit_date,tadjtime0.employeeid as empid,tadjtime0.dt_bg as retroDate  FROM tadjtime0 "+
				"  WHERE tadjtime0.edit_date >='"+whereClause+"' "+
				" and tadjtime0.dt_bg < tadjtime0.edit_date "+
				" and tadjtime0.doctype in ('A') "+
				" and tadjtime0.updtype not in ('T','D') "+
				" UNION ALL   " +
				// Swipe card entries
				" SELECT ttimetemp.edit_date,ttimetemp.employeeid as empid,ttimetemp.swipedate as retroDate "+
				" FROM ttimetemp  "+
				" WHERE ttimetemp.edit_date >='"+whereClause+"' "+
				" and ttimetemp.source in ('5','L','0') "+
				" GROUP BY ttimetemp.edit_date,ttimetemp.employeeid,ttimetemp.swipedate "+
				" ORDER BY edit_date,empid,retroDate";	
		
		return SQLQuery;
	}
}
