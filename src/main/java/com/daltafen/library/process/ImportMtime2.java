/*
 * Imports a comma-separated shift file into the time tables. Each line gives a month, a year, an
 * employee, a shift-master id, a shift index 1 to 3 and up to 31 daily values. processLineByLine
 * opens one connection, loads both mtime0 maps through LoadTime0, then runs chkFormat on each
 * line; a line that passes goes to processLine. processLine sets the employee's time0 and updates
 * or inserts the matching mtime2 row. The counters and the error list are shared across all of
 * this and are only read by setSummary after process finishes.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

public class ImportMtime2 extends MyProcess{	
	/**
	 * Expected fields per line: 7 leading fields (indexes 0 to 6) plus 31 day fields (7 to 37)
	 * gives 38.
	 */
	private static int COLUMNS = 38; 
	/**
	 * Number of setError calls, at most one per line from the checks plus one when a line's SQL
	 * fails; a line rejected by an exception inside a check is logged but not counted here.
	 */
	private int ERROR = 0;
	private int SUCCESSED = 0;
	/**
	 * Counts every line read, valid or not, and is shown as the input total.
	 */
	private int INDEX = 0;
	/**
	 * Fixed company id, used by the mtime2 existence search and bound on insert.
	 */
	private String COMPANYID = "100";
	/**
	 * Copy of the mtime2 row found by the last chkTime2Exist; the update path reads stored day
	 * values from it, so it must come from the same line.
	 */
	private DbRecord exitData = null;
	/**
	 * Indexed by position: 0 column count, 1 month, 2 employee, 3 shift master, 4 day value, 5
	 * shift index, 6 SQL failure.
	 */
	private String[] MESSAGE = new String[] {
			"Error Colum format",
			"Error month or year format",
			"Employeeid invalid",
			"ShiftID not in Master",
			"ShiftID not match",
			"Colum Shift value 1,2,3 only",
			"Error system not process please contact consult or programmer"
			};
	private File fFile;
	/**
	 * Ids from mtime0 with status "0"; every non-empty day value must be one of these.
	 */
	private HashMap hmTime0 = new HashMap();
	/**
	 * Ids from mtime0 with any other status; the line's shift-master id (index 5) must be one of
	 * these.
	 */
	private HashMap hmTime1 = new HashMap();
	/**
	 * Holds {key, message} pairs; a key looks like "month-year:employee:time0id".
	 */
	private Vector vError = new Vector();
	/**
	 * process nothing it use processLineByLine() to process 
	 */
	public Vector getProcessList(){				
		// A single entry makes process run its body once.
		Vector v = new Vector();
		v.addElement("All");
		return v;		
	}
	/**
	 * use to call processLineByLine() load time0 that employee used then read detail in each line and call chkdata from line and call processline 
	 * if found error data in processline it will print error from file to file message
	 */
	public void process() throws Exception {		
		// processList is filled by the superclass, presumably from getProcessList; the entry's
		// value is not used, and every pass reads the same file name from data.
		Vector vt = processList;
		for (int i=0;i < vt.size();i++) {
			// A cancel stops before the next entry; setSummary still runs below.
			if(isCancle()) break;
			String id = (String) vt.elementAt(i);
			try {	
				InitialEnvironment en = new InitialEnvironment("GLOBAL");
				en.getValue("dirimport-dir");
				String fileName = (String)data.get("fileName");
				// ReadWithScanner must come first because it sets the fFile field that
				// processLineByLine reads. A missing file throws here and is only logged.
				ReadWithScanner(fileName);
				processLineByLine();						
			}
			catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		setSummary();
	}
	/**
	 * use to print messages summary 
	 */
	private void setSummary() {
		// Builds the report shown to the user: input, success and error counts, then one line per
		// recorded error. The short status becomes "Completed" only when ERROR is 0.
		StringBuffer msg = new StringBuffer();
		try {
			msg.append("!!!!!!!!!!  Import Summary   !!!!!!!!!!\r\n");
			msg.append("\r\n");
			msg.append("\r\n");
			msg.append("Input : ").append(INDEX).append(" record(s).\r\n\r\n");
			msg.append("Successed : ").append(SUCCESSED).append(" record(s).\r\n\r\n");
			msg.append("ERROR : ").append(ERROR).append(" record(s).\r\n");
			if(ERROR > 0){
				for(int i=0;i<vError.size();i++){
					String[] msgErr = (String[])vError.get(i);
					msg.append("\r\n").append(msgErr[0]).append("    ").append(msgErr[1]);
				}			
			}
			msg.append("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
			msg.append("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
			msg.append("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
		}catch(Exception e){
			MyLog.error("!! Error : can't print summary !!", e);
		}finally{
			// Runs in finally so a partial report is still set if building it fails.
			this.setFullMessage(msg.toString());
			if (ERROR == 0){
				this.setMessage("Completed");
			}else{
				this.setMessage("!! Error !!");
			}
		}
	}
	
	public ImportMtime2() {
		super();
	}
	/**
	 * set the file that processLineByLine() reads
	 * @param aFileName
	 */
	public void ReadWithScanner(String aFileName) {		
		fFile = new File(aFileName);
	}
	/**
	 * use to load data to line then edit dta to array that have data in column and process it to saving to database
	 * @throws FileNotFoundException
	 */
	public final void processLineByLine() throws FileNotFoundException {
		// Opened before the try, so a missing file throws to the caller before any connection is
		// taken.
		Scanner scanner = new Scanner(new FileReader(fFile));
		CscConnection conn = null;
		try {
			// One connection, chosen by the session's "dbname", is shared by LoadTime0 and every
			// processLine call and is closed in finally.
			conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
			// The maps must be filled before any line is checked; if loading fails, no line is
			// read and INDEX stays 0.
			boolean loadTime = LoadTime0(conn); 
			if(loadTime){
				while ( scanner.hasNextLine() ){
					INDEX++;
					String msg = scanner.nextLine();
					String[] data = new String[COLUMNS];
					// split drops trailing empty strings, so a line whose last three day fields
					// are empty yields 35 elements, not 38; processLine pads it back.
					data = msg.split(",");
					System.out.print("data.length :: "+data.length);
					// Only lines that pass every check reach the database; failed checks have
					// already recorded their error.
					if(chkFormat(data)){
						this.processLine(data,conn); 						
					}	
					// Reports progress to the host process after each line.
					this.alive("Process Data: ["+ INDEX +"]");
			  } 
			}else{
				MyLog.debug("!! Can't Load MTIME0 and process forced to stop immediately !!");
			}
		}catch(Exception e){
			MyLog.error("!! Error reading file : !! ", e);
		}finally{
			scanner.close();
			try {
				if(conn != null) conn.close();
			} catch (SQLException e) {
				MyLog.error("!! Error : can't close connection !! ", e);
			}
		}
	}
	/**
	 * load time0 ids from mtime0: status 0 into hmTime0, all others into hmTime1
	 * @param conn
	 * @return true when loaded
	 */
	private boolean LoadTime0(CscConnection conn){
		Statement stmt = null;
		ResultSet rs = null;
		// Reads the whole table once; the maps are not cleared, so a second pass adds to them.
		String sql = "select time0id,status from mtime0";
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while(rs.next()){			
				String time0 = rs.getString("time0id");
				String status = rs.getString("status");
				// A null status throws, the load counts as failed and the import stops.
				if(status.equals("0")){
					hmTime0.put(time0, time0);
				}else{
					hmTime1.put(time0, time0);
				}			
			}
			return true;
		}catch(Exception e){
			MyLog.error("!! Error : Can't load data from MTIME0 !! ", e);
			return false;
		}finally{
			try {
				if(rs != null){
					rs.close();
				}	
				if(stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				MyLog.error("!! Error : Can't close result ,stmt or conn !!", e);
			}
		}
	}
	/**
	 * set time0 of the employee, then update the mtime2 row when it already exists or insert a new one.
	 * @param data
	 * @param conn
	 */
	protected void processLine(String[] data,CscConnection conn) {
		// Updates memployee first, then writes mtime2. Day columns are named "time" + two-digit
		// day + shift index, so day 5 of shift 2 is time052. An SQLException is recorded as
		// MESSAGE[6] and the line is not counted as a success.
		PreparedStatement pEmp = null;
		PreparedStatement pTime = null;	
		StringBuffer sqlEmp = new StringBuffer();
		StringBuffer sqlTime = new StringBuffer();;
		boolean chkTime2 = false;
		try{
			// Must run before the update values are bound, since it refreshes exitData for this
			// line.
			chkTime2 = chkTime2Exist(data);
			sqlEmp.append("update memployee set time0 = ? where employeeid = ?");
			pEmp = conn.prepareStatement(sqlEmp.toString());
			pEmp.setString(1, data[5]);
			pEmp.setString(2, data[2]);
			
			if(chkTime2){		
				// chkShiftIndex has already limited index 6 to "1", "2" or "3", so one branch
				// always builds the SET list.
				if(data[6].equals("1")){
					sqlTime.append("update mtime2 set time011 = ?,time021 = ?,time031 = ?,time041 = ?,time051 = ?,time061 = ?,time071 = ?,time081 = ?,time091 = ?,");
					sqlTime.append("time101 = ?,time111 = ?,time121 = ?,time131 = ?,time141 = ?,time151 = ?,time161 = ?,time171 = ?,time181 = ?,time191 = ?,");
					sqlTime.append("time201 = ?,time211 = ?,time221 = ?,time231 = ?,time241 = ?,time251 = ?,time261 = ?,time271 = ?,time281 = ?,time291 = ?,");
					sqlTime.append("time301 = ?,time311 = ? ");
				}else if(data[6].equals("2")){
					sqlTime.append("update mtime2 set time012 = ?,time022 = ?,time032 = ?,time042 = ?,time052 = ?,time062 = ?,time072 = ?,time082 = ?,time092 = ?,");
					sqlTime.append("time102 = ?,time112 = ?,time122 = ?,time132 = ?,time142 = ?,time152 = ?,time162 = ?,time172 = ?,time182 = ?,time192 = ?,");
					sqlTime.append("time202 = ?,time212 = ?,time222 = ?,time232 = ?,time242 = ?,time252 = ?,time262 = ?,time272 = ?,time282 = ?,time292 = ?,");
					sqlTime.append("time302 = ?,time312 = ? ");
				}else if(data[6].equals("3")){
					sqlTime.append("update mtime2 set time013 = ?,time023 = ?,time033 = ?,time043 = ?,time053 = ?,time063 = ?,time073 = ?,time083 = ?,time093 = ?,");
					sqlTime.append("time103 = ?,time113 = ?,time123 = ?,time133 = ?,time143 = ?,time153 = ?,time163 = ?,time173 = ?,time183 = ?,time193 = ?,");
					sqlTime.append("time203 = ?,time213 = ?,time223 = ?,time233 = ?,time243 = ?,time253 = ?,time263 = ?,time273 = ?,time283 = ?,time293 = ?,");
					sqlTime.append("time303 = ?,time313 = ? ");
				}
				// The 31 SET placeholders come first, so the key values bind to placeholders 32,
				// 33 and 34.
				sqlTime.append(" where monthid = ?");
				sqlTime.append(" and yearid = ?");
				sqlTime.append(" and time0id = ?");
				pTime = conn.prepareStatement(sqlTime.toString());
				pTime.setString(32, data[0]);
				pTime.setString(33, data[1]);
				pTime.setString(34, data[5]);
				// Pads the line to 38 fields with "" so trimmed or short lines can be indexed
				// safely; fields past 38 are dropped.
				String data2[] = new String[COLUMNS]; 
				for(int i=0;i<data2.length;i++){data2[i] = "";}//set empty String to data2
				for(int i=0;i<data.length && i<data2.length;i++){data2[i] = data[i];}
				// empty values keep the value stored in exitData
				try{
					// An empty field keeps the stored value. For example, with shift "2" and an
					// empty data2[7], the value comes from exitData column "time012".
					pTime.setString(1, data2[7].trim().length() > 0 ? data2[7] : exitData.getString("time01" + data2[6]));					
					pTime.setString(2, data2[8].trim().length() > 0 ? data2[8] : exitData.getString("time02" + data2[6]));
					pTime.setString(3, data2[9].trim().length() > 0 ? data2[9] : exitData.getString("time03" + data2[6]));
					pTime.setString(4, data2[10].trim().length() > 0 ? data2[10] : exitData.getString("time04" + data2[6]));
					pTime.setString(5, data2[11].trim().length() > 0 ? data2[11] : exitData.getString("time05" + data2[6]));
					pTime.setString(6, data2[12].trim().length() > 0 ? data2[12] : exitData.getString("time06" + data2[6]));
					pTime.setString(7, data2[13].trim().length() > 0 ? data2[13] : exitData.getString("time07" + data2[6]));
					pTime.setString(8, data2[14].trim().length() > 0 ? data2[14] : exitData.getString("time08" + data2[6]));
					pTime.setString(9, data2[15].trim().length() > 0 ? data2[15] : exitData.getString("time09" + data2[6]));
					pTime.setString(10, data2[16].trim().length() > 0 ? data2[16] : exitData.getString("time10" + data2[6]));
					pTime.setString(11, data2[17].trim().length() > 0 ? data2[17] : exitData.getString("time11" + data2[6]));
					pTime.setString(12, data2[18].trim().length() > 0 ? data2[18] : exitData.getString("time12" + data2[6]));
					pTime.setString(13, data2[19].trim().length() > 0 ? data2[19] : exitData.getString("time13" + data2[6]));
					pTime.setString(14, data2[20].trim().length() > 0 ? data2[20] : exitData.getString("time14" + data2[6]));
					pTime.setString(15, data2[21].trim().length() > 0 ? data2[21] : exitData.getString("time15" + data2[6]));
					pTime.setString(16, data2[22].trim().length() > 0 ? data2[22] : exitData.getString("time16" + data2[6]));
					pTime.setString(17, data2[23].trim().length() > 0 ? data2[23] : exitData.getString("time17" + data2[6]));
					pTime.setString(18, data2[24].trim().length() > 0 ? data2[24] : exitData.getString("time18" + data2[6]));
					pTime.setString(19, data2[25].trim().length() > 0 ? data2[25] : exitData.getString("time19" + data2[6]));
					pTime.setString(20, data2[26].trim().length() > 0 ? data2[26] : exitData.getString("time20" + data2[6]));
					pTime.setString(21, data2[27].trim().length() > 0 ? data2[27] : exitData.getString("time21" + data2[6]));
					pTime.setString(22, data2[28].trim().length() > 0 ? data2[28] : exitData.getString("time22" + data2[6]));
					pTime.setString(23, data2[29].trim().length() > 0 ? data2[29] : exitData.getString("time23" + data2[6]));
					pTime.setString(24, data2[30].trim().length() > 0 ? data2[30] : exitData.getString("time24" + data2[6]));
					pTime.setString(25, data2[31].trim().length() > 0 ? data2[31] : exitData.getString("time25" + data2[6]));
					pTime.setString(26, data2[32].trim().length() > 0 ? data2[32] : exitData.getString("time26" + data2[6]));
					pTime.setString(27, data2[33].trim().length() > 0 ? data2[33] : exitData.getString("time27" + data2[6]));
					pTime.setString(28, data2[34].trim().length() > 0 ? data2[34] : exitData.getString("time28" + data2[6]));
					pTime.setString(29, data2[35].trim().length() > 0 ? data2[35] : exitData.getString("time29" + data2[6]));
					pTime.setString(30, data2[36].trim().length() > 0 ? data2[36] : exitData.getString("time30" + data2[6]));
					pTime.setString(31, data2[37].trim().length() > 0 ? data2[37] : exitData.getString("time31" + data2[6]));
				}catch(Exception e){
					MyLog.error(this, e);
				}
			}else{
				if(data[6].equals("1")){
					sqlTime.append("insert into mtime2 (time0id,monthid,yearid,companyid,time011,time021,time031,time041,time051,time061,time071,time081,time091,");
					sqlTime.append("time101,time111,time121,time131,time141,time151,time161,time171,time181,time191,time201,time211,time221,time231,time241,");
					sqlTime.append("time251,time261,time271,time281,time291,time301,time311)");
				}else if(data[6].equals("2")){
					sqlTime.append("insert into mtime2 (time0id,monthid,yearid,companyid,time012,time022,time032,time042,time052,time062,time072,time082,time092,");
					sqlTime.append("time102,time112,time122,time132,time142,time152,time162,time172,time182,time192,time202,time212,time222,time232,");
					sqlTime.append("time242,time252,time262,time272,time282,time292,time302,time312)");
				}else if(data[6].equals("3")){
					sqlTime.append("insert into mtime2 (time0id,monthid,yearid,companyid,time013,time023,time033,time043,time053,time063,time073,time083,time093,");
					sqlTime.append("time103,time113,time123,time133,time143,time153,time163,time173,time183,time193,");
					sqlTime.append("time203,time213,time223,time233,time243,time253,time263,time273,time283,");
					sqlTime.append("time293,time303,time313)");
				}
				// 35 placeholders: time0id, month, year, company, then the 31 day columns of the
				// chosen shift.
				sqlTime.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				String data2[] = new String[COLUMNS]; 
				for(int i=0;i<data2.length;i++){data2[i] = "";}//set empty String to data2
				for(int i=0;i<data.length && i<data2.length;i++){data2[i] = data[i];}
				pTime = conn.prepareStatement(sqlTime.toString());
				pTime.setString(1, data2[5]); //TIME0ID
				pTime.setString(2, data2[0]); //MONTHID
				pTime.setString(3, data2[1]); //YEARID
				pTime.setString(4,COMPANYID); //COMPANYID
				// days 1 to 31 of the shift
				pTime.setString(5, data2[7]);
				pTime.setString(6, data2[8]);
				pTime.setString(7, data2[9]);
				pTime.setString(8, data2[10]);
				pTime.setString(9, data2[11]);
				pTime.setString(10, data2[12]);
				pTime.setString(11, data2[13]);
				pTime.setString(12, data2[14]);
				pTime.setString(13, data2[15]);
				pTime.setString(14, data2[16]);
				pTime.setString(15, data2[17]);
				pTime.setString(16, data2[18]);
				pTime.setString(17, data2[19]);
				pTime.setString(18, data2[20]);
				pTime.setString(19, data2[21]);
				pTime.setString(20, data2[22]);
				pTime.setString(21, data2[23]);
				pTime.setString(22, data2[24]);
				pTime.setString(23, data2[25]);
				pTime.setString(24, data2[26]);
				pTime.setString(25, data2[27]);
				pTime.setString(26, data2[28]);
				pTime.setString(27, data2[29]);
				pTime.setString(28, data2[30]);
				pTime.setString(29, data2[31]);
				pTime.setString(30, data2[32]);
				pTime.setString(31, data2[33]);
				pTime.setString(32, data2[34]);
				pTime.setString(33, data2[35]);
				pTime.setString(34, data2[36]);
				pTime.setString(35, data2[37]);
			}
			// The employee update runs before the mtime2 write, so it can take effect even when
			// the mtime2 write then fails.
			pEmp.executeUpdate();
			pTime.executeUpdate();
			SUCCESSED++;			
		}catch(SQLException e){	
			// The key shows month-year, employee and time0id so the failing line can be found in
			// the report.
			setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[5], MESSAGE[6]);
			MyLog.error("!! Error in processLine invalid sql command !!", e);
		}finally{
			try {
				if(pEmp != null) {
					pEmp.close();
				}
				if(pTime != null) {
					pTime.close();
				}
					
			} catch (Exception e) {
				MyLog.error("!! Error : can't close statement !!",e);
			}
		}
	}
	/**
	 * check whether an mtime2 row already exists for the month, year, time0id and company; the found row is kept in exitData.
	 * @param data
	 * @return true if it already
	 */
	private boolean chkTime2Exist(String[] data){
		// Searches MTIME2 through the record layer rather than the shared connection. Only a count
		// of exactly 1 is treated as existing; any other count, or an exception, leads to the
		// insert path.
		try{
			DbRecord time;
			time = new InitialRecord(upf).getDbRecord("MTIME2");
				time.set("monthid",data[0]);
				time.set("yearid",data[1]);
				time.set("time0id",data[5]);
				time.set("companyid",COMPANYID);
				time.setColumn("*");
			if(time.search() == 1){
				// Clones the found row so the update path can read stored day values after the
				// search record is discarded.
				exitData = time.cloneRecord(false);
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			MyLog.error("!! Error : chkTime2Exist !!", e);
		}
		return false;
	}
	/**
	 * remove mtime2 rows of the given month-year and time0id.
	 * @param mmyy
	 * @param time0
	 */
	private void deleteTime2(String mmyy,String time0){
		// Opens its own connection rather than using the import connection, and logs failures
		// without recording them in vError.
		CscConnection conn = null;
		PreparedStatement stmt = null;
		try{
			// Expects "MM-YYYY": index 0 is the month and index 1 the year, bound in that order
			// below.
			String dateKey[] = mmyy.split("\\-");
			StringBuffer sql = new StringBuffer();
			sql.append("delete mtime2 where yearid = ?");
			sql.append(" and monthid = ?");
			sql.append(" and time0id = ?");
			conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, dateKey[1]);
			stmt.setString(2, dateKey[0]);
			stmt.setString(3, time0);
			stmt.executeUpdate();
		}catch(Exception e){
			MyLog.error("!! Can't delete MTIME@ with " + mmyy, e);
		}finally{
			try {
				if(stmt != null) {
					stmt.close();
				}
				if(conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				MyLog.error("!! Can't close stmt or conn !! ", e);
			}
		}
	}
	/**
	 * use to check format of data for each line
	 * @param data
	 * @return false when one of the checks fails
	 */
	private boolean chkFormat(String[] data) {
		// Checks run in a fixed order (month, employee, shift master and day values, shift index),
		// and the first failure ends the check. The status message set here is later replaced by
		// setSummary.
		try{						
			if(!chkMMDDFormat(data)){
				setMessage("invalid date format");
				return false;
			}
			if(!chkEmployeeExist(data)){
				setMessage("invalid employeeid");
				return false;
			}
			if(!chkTime0Exist(data)){
				setMessage("invalid time0id");
				return false;
			}
			if(!chkShiftIndex(data)){
				setMessage("invalid shift index");
				return false;
			}
			return true;
		}catch(Exception e){
			MyLog.error("!! Error : checking data format !! ", e);
			return false;
		}
	}
	/**
	 * use for checlk shift index data in column it value must be 1,2,3
	 * @param data
	 * @return true when value in range 
	 */
	private boolean chkShiftIndex(String[] data) {
		// A non-numeric index throws; chkFormat catches it and rejects the line without a vError
		// entry.
		if((Integer.parseInt(data[6]) >= 1) && (Integer.parseInt(data[6]) <= 3)){
			return true;
		}else{
			setError( data[0]+"-"+data[1]+":"+data[2]+":"+data[5], MESSAGE[5]);
			return false;
		}
	}
	/**
	 *  use for check time from shift.
	 * @param data
	 * @return true if it already
	 */
	private boolean chkTime0Exist(String[] data) {
		try{
			// The shift-master id must have a non-zero status in mtime0.
			if(!hmTime1.containsKey(data[5])){//check that shift master are that
				setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[5], MESSAGE[3]);
				return false;
			}
			// Columns 7 to 37 hold days 1 to 31; any non-empty value must be a status-0 id, and
			// the error key then shows that value instead of time0id.
			for(int i=7;i<COLUMNS;i++){
				if(data[i].trim().length() > 0){//check time that has status 0
					if(!hmTime0.containsKey(data[i])){
						setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[i], MESSAGE[4]);
						return false;
					}
				}
			}
			return true;
		}catch(Exception e){
			MyLog.error("!! Error : !!", e);
		}
		return true;
	}
	/**
	 *  check that the employeeid exists in memployee.
	 * @param data
	 * @return return true if found 
	 */
	private boolean chkEmployeeExist(String[] data) {		
		try{
			// A lookup by employeeid alone; any count other than 0 counts as found.
			DbRecord emp = new InitialRecord(upf).getDbRecord("MEMPLOYEE");
			emp.set("employeeid",data[2]);
			emp.setColumn("employeeid");
			if(emp.search() == 0){
				setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[5], MESSAGE[2]);
				return false;
			}else{
				return true;
			}				 
		}catch(Exception e){
			MyLog.error("!! Error : ", e);
		}
		return false;
	}
	/**
	 * check that the line has COLUMNS columns, otherwise set an error
	 * @param data
	 * @return true case data equal COLUMNS static variable
	 */
	private boolean chkDataAmount(String[] data) {		
		// The error key uses index 4 rather than 2 and 5 as the others do.
		if(data.length != COLUMNS){
			setError(data[0]+":"+data[1]+":"+data[4], MESSAGE[0]);
			return false;
		}else{
			return true;
		}		
	}
	/**
	 * check that the month value is between 1 and 12, otherwise set an error.
	 * @param data
	 * @return true case data between 1,12
	 */
	private boolean chkMMDDFormat(String[] data) {
		try{
			// Only the month (index 0) is range-checked; a non-numeric month throws, is logged,
			// and the line is rejected without a vError entry.
			if((Integer.parseInt(data[0]) < 1) || (Integer.parseInt(data[0]) > 12)){
				setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[5], MESSAGE[1]);
				return false;
			}else{
				return true;
			}	
		}catch(Exception e){
			MyLog.error("!! Error : invalid Month & Year format !! ", e);
		}
		return false;
	}
	/**
	 * use to set error that found from data in file.
	 * @param key
	 * @param msg
	 */
	private void setError(String key,String msg){		
		// Each call adds one report line and raises ERROR, which switches the final status to the
		// error text.
		vError.add(new String[]{key,msg});
		ERROR++;
	}
	
	
	
}
