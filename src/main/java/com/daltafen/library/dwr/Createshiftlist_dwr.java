/*
 * Imports uploaded comma-separated shift files into temporary tables and removes them again. The
 * createlist variants read a month line and skip a header. They then treat each later line as an
 * employee id followed by one shift code per day, insert one EMP_CREATE_SHIFT_TEMP row per
 * non-empty day through excuteSql, and return the generated list id or an error text.
 * createlistAdminV2 instead writes one MTIME2_TEMP_IMPORT row per line with a status code,
 * checking codes against the maps that setShift fills. The import methods call setUProfile before
 * using up; setShift and removeImport are called from createlistAdminV2 after that.
 */
package com.daltafen.library.dwr;

import com.daltafen.entity.SQLExceptionManager;
import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.upload.FileUploadUtils;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadFile;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Createshiftlist_dwr extends DWR_base {

	/**
	 * Retry counter for excuteSql: raised on each SQLException and reset to 0 once the single
	 * retry returns; as an instance field it is shared by every call on this object.
	 */
	private int error = 0;
	/**
	 * Used only as a label in log messages and as the table argument to SQLExceptionManager; the
	 * SQL strings name their own tables.
	 */
	private String tableName = "MTIME2_TEMP_IMPORT";
	/**
	 * Filled by setShift with the time0id of each sticky shift whose status is 0;
	 * createlistAdminV2 treats these keys as the valid day codes. Values are unused and the map is
	 * never cleared.
	 */
	private HashMap<String,String> hm_shift = new HashMap<String,String>();
	/**
	 * Filled by setShift with the sticky shifts of any other status; a line's time0id must be a
	 * key here or the line gets status 6.
	 */
	private HashMap<String,String> hm_time0id = new HashMap<String,String>();
	public Createshiftlist_dwr () {
		
	}
	
	/** Doubles single quotes so a value can sit inside a quoted SQL literal. */
	protected String escapeSql(String value){
		if(value==null){
			return null;
		}
		return value.replace("'", "''");
	}
	
	/**
	 * Reads the shift file and inserts one EMP_CREATE_SHIFT_TEMP row per employee and day
	 * for shifts that may be stuck and dates not before the limit.
	 * */
	public String createlist(String path,String filename){
		setUProfile();
		CscCalendar csctime = new CscCalendar();
		// Current time in milliseconds as text; it tags every row of this import and is the
		// success return value, so removeDb can later delete exactly this batch.
		String Listid = String.valueOf(csctime.getTimeInMillis());
		String fullpath = path+filename ;
		ReadFile rf = new ReadFile(fullpath);
		String empline = "";
		String headerline = "";
		CscCalendar listd = new CscCalendar();
		boolean chkInsert = true;
		CscCalendar now= new CscCalendar();
		CscCalendar limit_before= new CscCalendar();
		ArrayList<String> Import = new ArrayList<String>();
		ArrayList<String> beford = new ArrayList<String>();
		try{
			// The first two fields of line one are joined after "01-", so a line "03,2024" sets
			// listd from "01-03-2024", day 1 of the list month.
			if(rf.hasMoreData()){
				String list = rf.readLine();
				String[] mm = list.split(",");
				listd.setCalendar("01-"+mm[0]+"-"+mm[1]);
			}
			// The second line is read only to skip it.
			if(rf.hasMoreData()){
				headerline = rf.readLine();
			}
			
			while(rf.hasMoreData()){
				empline = rf.readLine();
				String[] corum = empline.split(",");
				// Field 0 is the employee id; field i (i from 1) is the shift code for day i of
				// the list month.
				if(!(corum[0].equals("") || corum[0].equals(null))){
					for(int i=1 ;i < corum.length; i++){
						try{
							// Columns past the month's last day are ignored, e.g. a 31st column in
							// a 30-day month.
							if(i <= listd.getDayInMonth()){
								if(!corum[i].equals("")){
									// Unknown codes and lookup failures still pass; only a sticktm
									// of N skips the day.
									if(chkStickTm(corum[i])){
										listd.setDate(i);
										// limit_before was created when this method started, so
										// only days from today on are inserted; earlier days are
										// counted in beford.
										if(listd.afterEqualsDate(limit_before)){
											StringBuffer sql = new StringBuffer();
											sql.append("insert into EMP_CREATE_SHIFT_TEMP(COMPANYID,LISTID,EMPLOYEEID,DATE,TIME0ID,CREATE_DATE,CREATE_TIME,EDIT_TIME,CREATE_BY) ");
											// INSERT ... SELECT from memployee: when the id
											// matches no employee nothing is inserted,
											// executeUpdate returns 0 and excuteSql reports false.
											sql.append("select companyid,'"+Listid+"',EMPLOYEEID,'"+listd.getDDMMYYYY()+"','"+escapeSql(corum[i])+"','"+now.getDDMMYYYY()+"','"+now.getHHMMSS()+"','"+now.getHHMMSS()+"','"+up.get("employeeid")+"' from memployee ");
											sql.append("where employeeid='"+escapeSql(corum[0])+"' ");
											
											
											System.out.println(">>>> createlist Sql >>>> "+sql.toString());
											chkInsert = excuteSql(sql.toString());
											Import.add(String.valueOf(chkInsert));
										}else{
											beford.add("false");
										}
									}
								}
							}
						}catch(Exception ex){
							MyLog.error(">>>>>>>>>employee null<<<<<<<<<<<");
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			
			MyLog.error(">>>>>>>>> ImportUnsuccess<<<<<<<<<<<");
			return "ImportUnsuccess";
		}
		// Listid when at least one row was inserted, even if other days failed; otherwise Can't
		// Change if some day fell before the limit; otherwise ImportUnsuccess.
		if(Import.indexOf("true") >-1){
			return Listid;
		}else if(beford.indexOf("false")>-1) {
			return "Can't Change";
		}else {
			return "ImportUnsuccess";
		}
		
	}

	
	
	/**
	 * Same as createlist, without the sticktm check and the date limit.
	 * **/
	public String createlistNoCondition(String path,String filename){
	setUProfile();	
	CscCalendar csctime = new CscCalendar();
	String Listid = String.valueOf(csctime.getTimeInMillis());
	String fullpath = path+filename ;
	ReadFile rf = new ReadFile(fullpath);
	String empline = "";
	String headerline = "";
	CscCalendar listd = new CscCalendar();
	boolean chkInsert = true;
	CscCalendar now= new CscCalendar();
	ArrayList<String> Import = new ArrayList<String>();
	ArrayList<String> beford = new ArrayList<String>();
	try{
		if(rf.hasMoreData()){
			String list = rf.readLine();
			String[] mm = list.split(",");
			listd.setCalendar("01-"+mm[0]+"-"+mm[1]);
		}
		if(rf.hasMoreData()){
			headerline = rf.readLine();
		}
		
		while(rf.hasMoreData()){
			empline = rf.readLine();
			String[] corum = empline.split(",");
			if(!(corum[0].equals("") || corum[0].equals(null))){
				for(int i=1 ;i < corum.length; i++){
					try{
						if(i <= listd.getDayInMonth()){
							if(!corum[i].equals("")){
										listd.setDate(i);
										StringBuffer sql = new StringBuffer();
										sql.append("insert into EMP_CREATE_SHIFT_TEMP(COMPANYID,LISTID,EMPLOYEEID,DATE,TIME0ID,CREATE_DATE,CREATE_TIME,EDIT_TIME,CREATE_BY) ");
										sql.append("select companyid,'"+Listid+"',EMPLOYEEID,'"+listd.getDDMMYYYY()
												+"','"+escapeSql(corum[i])+"','"+now.getDDMMYYYY()+"','"+now.getHHMMSS()
												+"','"+now.getHHMMSS()+"','"+up.get("employeeid")+"' from memployee ");
										sql.append("where employeeid='"+escapeSql(corum[0])+"' ");
										
										
										System.out.println(">>>> createlist Sql >>>> "+sql.toString());
										chkInsert = excuteSql(sql.toString());
										Import.add(String.valueOf(chkInsert));
							}
						}
					}catch(Exception ex){
						MyLog.error(">>>>>>>>>employee null<<<<<<<<<<<");
					}
				}
			}
		}
	}catch(Exception e){
		e.printStackTrace();
		
		MyLog.error(">>>>>>>>> ImportUnsuccess<<<<<<<<<<<");
		return "ImportUnsuccess";
	}
	// beford stays empty in this method, so the result is Listid when any insert affected a row
	// and ImportUnsuccess otherwise.
	if(Import.indexOf("true") >-1){
		return Listid;
	}else if(beford.indexOf("false")>-1) {
		return "Can't Change";
	}else {
		return "ImportUnsuccess";
	}
	
	}

	/**
	 * check shift sticktm
	 * @return false when sticktm of the shift is 'N', otherwise true
	 * */
	private  boolean chkStickTm(String time0id){
		String data = "";
		try {
			
			String sql ="select sticktm from mtime0 where time0id = '"+escapeSql(time0id)+"'";
			DataSet ds = new DataSet(sql,up.get("dbname"),"mtime0");
			ds.setFetchAll(false);
			ds.initConnection(up);
			// If several rows match, the last sticktm read wins; no row or a query error leaves
			// data empty, which counts as sticky.
			while(ds.next()){
				
				data =  ds.getString("sticktm");
				
			}
			
		} catch (Exception e) {
			MyLog.error(this,up,tableName+e.toString());
		}
		return data.equals("N")?false:true ;
	}
	
	
	/**
	 * Runs one update statement on a pooled connection and returns true only when at least one row
	 * was affected.
	 */
	private boolean excuteSql(String sql) {
		boolean result = false;
		CscConnection connection = null;
		Statement statement = null;
		try {
			// A DELETE whose text lacks " where " is refused before any connection is taken.
			if(sql.trim().toLowerCase().startsWith("delete ")){
				if(sql.toLowerCase().indexOf(" where ") == -1){
					MyLog.error(this,up,tableName+" if used delete command ,please set where condition");
					return false;
				}
			}
			connection = (CscConnection)StaticProperties.myConnection.getConnection(up.get("dbname"),up);
			connection.setClassName(">DataSet.excuteUpdate");
			statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
			int i = statement.executeUpdate(sql);
			if(i>0){//excuteUpdate success
				result = true;
			}else{//excuteUpdate but have no data affect,but we think this is fail
				result = false;
			}
		} catch(SQLException s) {
			// checkProplem gets the connection, table label, exception and SQL. Then the statement
			// is retried once: the first failure sets error to 1 and recurses, a second failure
			// sets it to 2 and returns false, and the outer call resets error to 0 so the next
			// statement starts fresh.
			SQLExceptionManager sqlEx = new SQLExceptionManager();
			try {
				sqlEx.checkProplem(up,connection,tableName,s,sql);
			} catch (RemoteException e1) {
				MyLog.error(this,up,e1);
			} catch (SQLException e2) {
				MyLog.error(this,up,e2);
			}
			error ++;
			MyLog.error("") ;
			if(error<2){ //retry only once
				result = excuteSql(sql);
				error = 0;
				return result;
			}else{
				return false;
			}
		} catch (Exception e) {
			result = false;
			MyLog.error(this,up,tableName+e.toString());
		} finally {
			closeConnection(connection,statement);//ต้อง close connection  return เข้า pool ด้วยเสมอ
		}
		return result;
	}
	
	/**
	 * Either argument may be null; the statement is closed before the connection, and a
	 * SQLException is logged, not rethrown.
	 */
	private void closeConnection(CscConnection connection,Statement statement) {
		try{
			if(statement!=null){
				statement.close();
			}
			if(connection!=null){
				connection.close();//ต้อง close connection  return เข้า pool ด้วยเสมอ
			}
		}catch(SQLException e){
			MyLog.error(this,e);
		}
	}
	
	/**
	 * Removes the temporary list rows and the uploaded file
	 * */
	public void removeList(String listid,String uploadfield,String subfolder,String filename){
		 // removeDb logs its own errors, so a failed delete does not stop the file deletion.
		 removeDb(listid);
		 FileUploadUtils.deleteFileUpload( uploadfield,subfolder,filename);
	}
	
	
	/*
	 * Remove List  EMP_CREATE_SHIFT_TEMP
	 * */
	public void removeDb(String listid){
		
		 try {
			 setUProfile();
			String sql = "delete EMP_CREATE_SHIFT_TEMP where listid = '"+escapeSql(listid)+"'";
			System.out.println(">>>> removeList Sql >>>> "+sql);
			DataSet ds = new DataSet(sql,up.get("dbname"),"EMP_CREATE_SHIFT_TEMP");
			ds.excuteUpdate(up);
			ds.closeConnection();
			
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		 
	}
	/*
	 * Remove the lines of one import from MTIME2_TEMP_IMPORT
	 * */
	private void removeImport(String listid){
		CscConnection connection = null;
		PreparedStatement statement = null;
		try {
			connection = (CscConnection)StaticProperties.myConnection.getConnection(up.get("dbname"),up);
			// Bound parameter, so listid needs no escaping; uses up's database, so setUProfile
			// must already have run.
			statement = connection.prepareStatement("delete from MTIME2_TEMP_IMPORT where listid = ?");
			statement.setString(1, listid);
			statement.executeUpdate();
		} catch (Exception e) {
			MyLog.error(this,up,e);
		} finally {
			closeConnection(connection,statement);
		}
	}
	/**
	 * Admin variant: no sticktm check, days must not be before getLimitDate, and a row is inserted
	 * only for an employee who has an MSUPERVISOR row whose SUPERVISOR contains emp_boss.
	 */
	public String createlistAdmin(String path,String filename,String emp_boss){
		setUProfile();
		CscCalendar csctime = new CscCalendar();
		String Listid = String.valueOf(csctime.getTimeInMillis());
		String fullpath = path+filename ;
		ReadFile rf = new ReadFile(fullpath);
		String empline = "";
		String headerline = "";
		CscCalendar listd = new CscCalendar();
		boolean chkInsert = true;
		CscCalendar now= new CscCalendar();
		CscCalendar limit_before= getLimitDate();
		ArrayList<String> Import = new ArrayList<String>();
		ArrayList<String> beford = new ArrayList<String>();
		try{
			if(rf.hasMoreData()){
				String list = rf.readLine();
				String[] mm = list.split(",");
				listd.setCalendar("01-"+mm[0]+"-"+mm[1]);
			}
			if(rf.hasMoreData()){
				headerline = rf.readLine();
			}
			
			while(rf.hasMoreData()){
				empline = rf.readLine();
				String[] corum = empline.split(",");
				if(!(corum[0].equals("") || corum[0].equals(null))){
					for(int i=1 ;i < corum.length; i++){
						try{
							if(i <= listd.getDayInMonth()){
								if(!corum[i].equals("")){
									listd.setDate(i);
									if(listd.afterEqualsDate(limit_before)){ //can insert
										StringBuffer sql = new StringBuffer();
										sql.append("insert into EMP_CREATE_SHIFT_TEMP(COMPANYID,LISTID,EMPLOYEEID,DATE,TIME0ID,CREATE_DATE,CREATE_TIME,EDIT_TIME,CREATE_BY) ");
										sql.append("select companyid,'"+Listid+"',EMPLOYEEID,'"+listd.getDDMMYYYY()
												+"','"+escapeSql(corum[i])+"','"+now.getDDMMYYYY()+"','"+now.getHHMMSS()
												+"','"+now.getHHMMSS()+"','"+up.get("employeeid")+"' from memployee ");
										sql.append("where employeeid='"+escapeSql(corum[0])+"' and ");
										// Wildcards on both sides match emp_boss anywhere in
										// SUPERVISOR; an employee failing this filter inserts no
										// row, which counts as a failed insert.
										sql.append("employeeid in (select EMPLOYEEID from MSUPERVISOR where SUPERVISOR like'%"+escapeSql(emp_boss)+"%')");
										
										System.out.println(">>>> createlist Sql >>>> "+sql.toString());
										chkInsert = excuteSql(sql.toString());
										Import.add(String.valueOf(chkInsert));
									}else{
										beford.add("false");
									}
								}
							}
						}catch(Exception ex){
							MyLog.error(">>>>>>>>> employee null<<<<<<<<<<<");
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			MyLog.error(">>>>>>>>> ImportUnsuccess<<<<<<<<<<<");
			return "ImportUnsuccess";
		}
		// All or nothing on the date check: any day before the limit deletes every row already
		// inserted under Listid and returns Can't Change, even if some inserts succeeded.
		if(Import.indexOf("true") >-1&&beford.indexOf("false")==-1){
			return Listid;
		}else if(beford.indexOf("false")>-1) {
			removeDb(Listid);
			return "Can't Change";
		}else {
			return "ImportUnsuccess";
		}
		
	}
	
	/**
	 * Returns now minus three days, or minus four when any date in the window has day-of-week 1
	 * (DAY_SUN); limit_d then goes from 3 to 4.
	 */
	public CscCalendar getLimitDate(){
		int limit_d = 3,DAY_SUN=1;
		boolean isHoliday = false;
		CscCalendar now = new CscCalendar();
		CscCalendar c = new CscCalendar();
		c.decDate(limit_d);
		// Visits four dates, today minus 3, 2 and 1 and today, since beforeEqualsDate includes
		// today.
		while(c.beforeEqualsDate(now)){
			if (c.getDayOfWeek()==DAY_SUN){
				isHoliday = true;
			}
			c.incDate(1);
		}
		if(isHoliday){
			limit_d++;
		}
		now.decDate(limit_d);
		return now;
	}
	
	
	/*
	 * Imports the monthly shift file into MTIME2_TEMP_IMPORT,
	 * each line gets a status code
	 * */
	public String createlistAdminV2(String path,String filename,String emp_boss){
		setUProfile();
		CscCalendar csctime = new CscCalendar();
		
		String fullpath = path+filename ; 
		ReadFile rf = new ReadFile(fullpath);
		String empline = "";
		CscCalendar listd = new CscCalendar();
		CscCalendar now= new CscCalendar();
		ArrayList<String> Import = new ArrayList<String>();
		ArrayList<String> beford = new ArrayList<String>();
		String Listid = String.valueOf(csctime.getTimeInMillis());
		String[] corum ;
		String monthid	= "",yearid	= "",time0id = "",groupid = "";
		CscCalendar limit_before= getLimitDate(); //กำหนดวันที่ย้อนหลัง 3 วัน และ ถ้าเจอวันอาทิตย์ +1 วัน
		String status = "";
		int line=0;
		
		try{
			// A RemoteException inside setShift becomes IllegalStateException, caught below as
			// ImportUnsuccess.
			setShift();
			if(rf.hasMoreData()){
				rf.readLine();//skip first line
			}
			
			while(rf.hasMoreData()){
				try{
				// Each line starts as status 1; later checks overwrite it, so the stored code is
				// the last check failed in run order: 2, 5, then 7 or 4 per day, 6, 8.
				status = "1";
				HashMap<String, String> hm = new HashMap<String, String>();
				// Counts every data line read, including ones later skipped, and is stored as
				// LINE_NO.
				line++;
				empline = rf.readLine();
				corum = empline.split(",");
				if(!corum[0].equals(null)&&!corum[0].equals("")){
				
					/**map data**/
					if(corum.length>=7){
						hm.put("monthid", corum[0]);
						hm.put("yearid", corum[1]);
						hm.put("employeeid", corum[2]);
						hm.put("time0id", corum[5]);
						hm.put("groupid", corum[6]);
						for (int i = 1; i< corum.length-6; i++) {
							hm.put("time"+getDay(i)+hm.get("groupid"), corum[i+6].trim());
						}
					}
					
					DbRecord emp = new InitialRecord(up).getDbRecord("MEMPLOYEE");
					emp.setColumn("employeeid,companyid,time0");
					emp.set("employeeid",hm.get("employeeid"));
					emp.set("companyid",up.get("companyid"));
					// Status 2 when the employee is not found exactly once in this company or its
					// stored time0 differs from the file's.
					if(emp.search()!=1||!hm.get("time0id").equals(emp.getString("time0"))){
						status="2"; //Shift ไม่ตรงกัน
					}
					// A group other than 1, 2 or 3 aborts the whole import: rows already written
					// under Listid are deleted and an error message is returned.
					if(!hm.get("groupid").equals("1")&&!hm.get("groupid").equals("2")&&!hm.get("groupid").equals("3")){
						removeImport(Listid);
						return "ไม่สามารถ Import ข้อมูลได้ กรุณาตรวจสอบ "+" Shift ต้องเป็นค่า 1,2 หรือ 3";
					}
					CscCalendar input_date=new CscCalendar();
					HashMap<String,String> hm_date=new HashMap<String,String>();
					// Status 5 when any non-empty day of the line falls before getLimitDate.
					for (int i = 1; i< corum.length-6; i++) {
						String dayShift =corum[i+6]; 
						input_date.setDate(i);
						input_date.setMonth(Integer.parseInt(hm.get("monthid"))-1);
						input_date.setYear(Integer.parseInt(hm.get("yearid")));
						if(!input_date.afterEqualsDate(limit_before)&&!dayShift.equals("")){
							status = "5"; //Date น้อยกว่าปัจจุบัน
						}
					}
				
						StringBuffer sql = new StringBuffer();
						sql.append("INSERT INTO MTIME2_TEMP_IMPORT (COMPANYID,LISTID,MONTHID,YEARID,EMPLOYEEID,TIME0ID,LINE_NO,");
						// The group picks the column set, e.g. group 2 writes TIME012 through
						// TIME312.
						sql.append("TIME01"+hm.get("groupid")+",TIME02"+hm.get("groupid")+",TIME03"+hm.get("groupid")+",TIME04"+hm.get("groupid")+",TIME05"+hm.get("groupid")+",TIME06"+hm.get("groupid")+",TIME07"+hm.get("groupid")+",TIME08"+hm.get("groupid")+",TIME09"+hm.get("groupid")+",TIME10"+hm.get("groupid")+",");
						sql.append("TIME11"+hm.get("groupid")+",TIME12"+hm.get("groupid")+",TIME13"+hm.get("groupid")+",TIME14"+hm.get("groupid")+",TIME15"+hm.get("groupid")+",TIME16"+hm.get("groupid")+",TIME17"+hm.get("groupid")+",TIME18"+hm.get("groupid")+",TIME19"+hm.get("groupid")+",TIME20"+hm.get("groupid")+",");
						sql.append("TIME21"+hm.get("groupid")+",TIME22"+hm.get("groupid")+",TIME23"+hm.get("groupid")+",TIME24"+hm.get("groupid")+",TIME25"+hm.get("groupid")+",TIME26"+hm.get("groupid")+",TIME27"+hm.get("groupid")+",TIME28"+hm.get("groupid")+",TIME29"+hm.get("groupid")+",TIME30"+hm.get("groupid")+",");
						sql.append("TIME31"+hm.get("groupid")+",GROUPID,STATUS) ");
						sql.append("VALUES ("+up.get("companyid") +",'"+Listid+"','"+escapeSql(hm.get("monthid"))+"','"+escapeSql(hm.get("yearid"))+"','"+escapeSql(hm.get("employeeid"))+"','"+escapeSql(hm.get("time0id"))+"',"+line+",");
						
						/*mapp data time 1-31 **/
						for(int i=1;i<=31;i++){
							String time0="";
							if(hm.containsKey("time"+getDay(i)+hm.get("groupid"))){
								time0=hm.get("time"+getDay(i)+hm.get("groupid"));
							}
							sql.append("'"+escapeSql(time0)+"',");
							if(hm.get("groupid").equals("1")){
								
								// In group 1 a day code starting with P gives status 7.
								if(time0.startsWith("P")){
									status ="7";
								}
							}
							// A non-empty code that is not a status-0 sticky shift gives status 4.
							if(!hm_shift.containsKey(time0)&&!time0.equals("")){
								/* ไม่พบ Shift */
								status ="4";
							}
						}
						
						
						if(!hm_time0id.containsKey(hm.get("time0id"))){
							status="6"; //!พบ Shift กลาง 
						}
						
						
						CscCalendar DateNOW = new CscCalendar();
						int DAY = Integer.parseInt(DateNOW.getDD());
						// Months are compared as year*12+month: month 3 of a year gives year*12+3
						// and month 2 one less, so from the 6th on a line for an earlier month
						// gets status 8.
						int NowMM = DateNOW.getYear() * 12 + Integer.parseInt(DateNOW.getMM());
						if(DAY>5){ //วัดที่ 6 เป็นต้นไป จะ import เฉพาะที่เดือดนั้น
							int MMReq = Integer.parseInt(corum[1]) * 12 + Integer.parseInt(corum[0]);
							if(NowMM>MMReq)
							status = "8";
						}
						
						// Lines are inserted whatever their status; the status column carries the
						// check result.
						sql.append("'"+hm.get("groupid")+"','"+status+"') ");
	
							
						System.out.println(">>>> INSERT SQL : "+sql.toString());
						boolean chkInsert = excuteSql(sql.toString());
						Import.add(String.valueOf(chkInsert));
			}
		 }catch(Exception ex){
			MyLog.error(">>>>>>>>> employee null <<<<<<<<<<<");
		 }
	   }
		}catch(Exception e){
			e.printStackTrace();
			MyLog.error(">>>>>>>>> ImportUnsuccess <<<<<<<<<<<");
			return "ImportUnsuccess";
		}
		// beford is never filled here, so the result is Listid when any line was inserted and
		// ImportUnsuccess otherwise.
		if(Import.indexOf("true") >-1){
			return Listid;
		}else if(beford.indexOf("false")>-1) {
			return "Can't Change";
		}else {
			return "ImportUnsuccess";
		}
		
	}
	
	/**
	 * Pads to two digits, 7 gives "07" and 12 gives "12"; used to build the per-day keys.
	 */
	public String getDay(int day){
		if(day<10)
		return "0"+day;
		return day+"";
	}
	/**
	 * Reads MTIME0 rows with sticktm Y: status 0 goes into hm_shift, any other status into
	 * hm_time0id. Entries are added, never cleared, and up must be set.
	 */
	public void setShift(){
		
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("MTIME0");
		try {
			inq.setColumn("*");
			inq.setFilter("sticktm='Y'");
			inq.refresh();
			while(inq.next()){
				if(inq.getString("status").equals("0")){
					hm_shift.put(inq.getString("time0id"), "");
				}else{
					hm_time0id.put(inq.getString("time0id"), "");
				}
			}
		} catch (RemoteException e) {
			MyLog.error(this,up,e);
			throw new IllegalStateException(e);
		}

	}

}
