/*
 * Imports a comma-separated monthly roster into mempl_time0trans. process finds the file named in
 * data inside the GLOBAL dirimport-dir directory, and processLineByLine loads the mtime0 codes,
 * then checks and writes each row after the header. Each row holds month, year and employee id in
 * its first three columns and one time0 code per day from the fifth column on. processLine turns
 * each row into one update or insert per day. The counters INDEX, SUCCESSED and ERROR and the list
 * vError are filled by every step and turned into the report by setSummary.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

public class ImportTime0Trans extends MyProcess{
	/**
	 * Counts failures of all kinds, including one per setError call, so a row that fails inside
	 * processLine adds two.
	 */
	private int ERROR = 0;
	private int SUCCESSED =0;
	/**
	 * Counts every line read, header included, so the summary's input count is one more than the
	 * data rows.
	 */
	private int INDEX = 0;
	private String COMPANYID = "100";
	private DbRecord exitData = null;
	private CscCalendar now = new CscCalendar();
	/**
	 * Texts indexed by the checks; index 6 is used when processLine itself fails.
	 */
	private String[] MESSAGE = {"Error Colum format","Error month or year format","Employeeid invalid",
			"ShiftID not in Master","ShiftID not match","Colum Shift value 1,2,3 only",
			"Error system not process please contact consult or programmer"};
	
	private File fFile;
	
	/**
	 * Codes from mtime0 with status 0; hmTime1 holds codes with any other status. LoadTime0 fills
	 * both and maps each code to itself, so they act as sets.
	 */
	private HashMap hmTime0 = new HashMap();
	private HashMap hmTime1 = new HashMap();
	
	private Vector vError = new Vector();
	private static int COLUMNS = 38;
	
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		v.addElement("All");
		return v;
	}

	@Override
	public void process() throws Exception {
		Vector vt = processList;
		// Stops early once the run is cancelled; the id is not used, so each entry reads the same
		// file.
		for(int i=0;i<vt.size() && !isCancle();i++){
			String id = (String) vt.elementAt(i);
			try{
				InitialEnvironment en = new InitialEnvironment("GLOBAL");
				String importPath =  en.getValue("dirimport-dir");
				String fileName = (String) data.get("fileName");
				// resolveImportFile throws if the name leads outside the import directory, which
				// lands in the catch below and counts as one error.
				this.ReadWithScanner(resolveImportFile(importPath, fileName).getPath());
				this.processLineByLine();
				
			}catch(Exception e){
				ERROR++;
				MyLog.error(this, e);
			}
		}
		// The summary is built even after a cancel or a failure.
		setSummary();
	}
	
	private void setSummary(){
		
		StringBuffer msg = new StringBuffer();
		try{
			msg.append("!!!!!!!!!!  Import Summary   !!!!!!!!!!\r\n");
			msg.append("\r\n");
			msg.append("\r\n");
			msg.append("Input : ").append(INDEX).append(" record(s).\r\n\r\n");
		
			msg.append("Successed : ").append(SUCCESSED).append(" record(s).\r\n\r\n");
			
			msg.append("ERROR : ").append(ERROR).append(" record(s).\r\n");
			  
			if(ERROR>0){
				String key,value;
				for(int i=0;i<vError.size();i++){
					String[] msgErr = (String[]) vError.get(i);
					key = msgErr[0];
					value = msgErr[1];
					msg.append("\r\n").append(key).append("    ").append(value);
				}
			}
			msg.append("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
			msg.append("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
			msg.append("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
		}catch(Exception e){
			MyLog.error("!! Error : can't print summary !!",  e);
		}finally{
			// Runs in finally so the report and status are set even if building them fails; the
			// status is Completed only when ERROR is zero.
			this.setFullMessage(msg.toString());
			if(ERROR==0){
				this.setMessage("Completed");
			}else{
				this.setMessage("!! Error !!");
			}
		}
	}
	
	private File resolveImportFile(String importPath, String fileName) throws IOException{
		// A null or empty directory setting means the current directory.
		File base = new File(importPath == null || importPath.length() == 0 ? "." : importPath).getCanonicalFile();
		// The target is the file name in the import directory, then canonicalized, so "../" parts
		// are resolved before the prefix check.
		File target = new File(base, fileName).getCanonicalFile();
		String basePath = base.getPath();
		// The separator is appended so a sibling such as /data/import2/x does not pass the prefix
		// check for /data/import.
		if(!basePath.endsWith(File.separator)){
			basePath += File.separator;
		}
		if(!target.getPath().startsWith(basePath)){
			throw new IOException("Import file is outside the import directory: "+fileName);
		}
		return target;
	}
	
	/** Sets the file read by processLineByLine. **/
	public void ReadWithScanner(String aFileName){
		fFile = new File(aFileName);
	}
	
	public final void processLineByLine() throws FileNotFoundException{
		Scanner scanner = new Scanner(new FileReader(fFile));
		CscConnection conn = null;
		try {
			conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
		
			boolean loadTime = LoadTime0(conn);
			if(loadTime){
				// This call only looks ahead and consumes nothing; the header is dropped by the
				// INDEX test below.
				scanner.hasNextLine();
				while (scanner.hasNextLine()) {
					
					INDEX++;
					String msg = scanner.nextLine();
					// the first line is a header
					if(INDEX>1){
						// A plain split drops trailing empty cells, so a row ending in blank days
						// yields fewer entries; processLine's length checks cover those days.
						String[] data = msg.split(",");
						System.out.print("data.length :: "+data.length);
						if(chkFormat(data)){
							processLine( data,conn);
						}
					}
					// Progress is reported for every line, including the header and rejected rows.
					alive("Process Data: ["+INDEX+"]");
				}
			}else{
				// If the codes cannot be loaded, no row is read.
				ERROR++;
				MyLog.debug("!! Can't Load MTIME0 and process forced to stop immediately !!");
			}
		}catch(Exception e){
			ERROR++;
			MyLog.error("!! Error reading file : !! ", e);
		}finally {
			scanner.close();
			try {
				if(conn!=null) conn.close();
			} catch (SQLException e) {
				MyLog.error("!! Error : can't close connection !! ", e);
			}
		}

	}
	
	private boolean LoadTime0(CscConnection conn){
		String sql = "select time0id,status from mtime0";
		Statement stmt =null;
		ResultSet rs = null;
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while(rs.next()){
				String time0 = rs.getString("time0id");
				String status = rs.getString("status");
				if(status.equals("0")){
					this.hmTime0.put(time0, time0);
				}else{
					this.hmTime1.put(time0, time0);
				}
				
			}
			return true;
		}catch(Exception e){
			MyLog.error("!! Error : Can't load data from MTIME0 !! ", e);
			return false;
		}finally{
			try{
				if(rs!=null) rs.close();
				if(stmt!=null) stmt.close();
			}catch(Exception e){
				MyLog.error("!! Error : Can't close result ,stmt or conn !!", e);
			}
		}
	}
	
	
	/**
	 * Writes one row: data[0] is the month, data[1] the year, data[2] the employee id, and day i
	 * sits at data[3+i], so day 1 is index 4 and day 31 is index 34.
	 */
	protected void processLine( String[] data,CscConnection conn) {
		PreparedStatement pTime= null;
		PreparedStatement pEmp = null;
		
		StringBuffer sqlTime = null;
		
		String TABLE = "mempl_time0trans";
		String DAYOFF = "O";
		try{
			// Maps existing start_date to time0id for this employee and month; if the inquiry
			// fails the map is empty and every day takes the insert path.
			HashMap hmTim0Trans = readExistDate(data);
			for(int i=1;i<=31;i++){
				try{
					sqlTime = new StringBuffer();
					// For days past the month's end, such as 30 in February, the result depends on
					// CscCalendar; any exception within a day is caught below and the loop goes on
					// to the next day.
					CscCalendar cs = this.getRuningDate(i,data[0],data[1]);
					if(hmTim0Trans.containsKey(cs.getYYYYMMDD())){
					/** UPDATE **/
						sqlTime.append("update ").append(TABLE).append(" set time0id = ? where start_date = ? and employeeid = ?;");
						pTime = conn.prepareStatement(sqlTime.toString());
						String exTime0 = (String) hmTim0Trans.get(cs.getYYYYMMDD());
						
						// An empty cell on a stored day keeps the stored code, except that the
						// day-off code O is cleared to empty: stored O with an empty cell gives
						// '', stored A with an empty cell stays A.
						if(data.length > (3+i)&&data[3+i].equals("")){
							if(exTime0.equals(DAYOFF)){
								pTime.setString(1, "");
							}else{
								pTime.setString(1, exTime0);
							}
							
						}else{
							// If the row is too short to reach this day, this index throws and the
							// per-day catch skips the day, leaving the stored code.
							pTime.setString(1, data[3+i]);
						}
						
						pTime.setString(2, cs.getYYYYMMDD());
						pTime.setString(3, data[2]);
						
						pTime.executeUpdate();
					}else{
					/** INSERT **/
						sqlTime.append("insert into ").append(TABLE).append("(employeeid,companyid,start_date,end_date,time0id,create_by,create_date,create_time)");
						sqlTime.append("values (?,?,?,?,?,?,?,?);");
						// New days are written only when the cell has a value, with start and end
						// date both set to that day.
						if(data.length > (3+i)&&!data[3+i].equals("")){
							pTime = conn.prepareStatement(sqlTime.toString());
							pTime.setString(1, data[2]);
							pTime.setString(2, this.getUProfile().getCompanyid());
							pTime.setString(3, cs.getYYYYMMDD());
							pTime.setString(4, cs.getYYYYMMDD());
							pTime.setString(5, data[3+i]);
							
							pTime.setString(6, this.getUProfile().getActor());
							// now is fixed when the object is built, so every inserted row shares
							// one create timestamp.
							pTime.setString(7, now.getYYYYMMDD());
							pTime.setString(8, now.getHHMMSS());
							pTime.executeUpdate();
						}
						
						
					}
					
						
				}catch(Exception e){
					// A failed day is only logged; the row still counts as a success.
					MyLog.error(this, e);
				}finally{
					try{
						if(pTime!=null)pTime.close();
						// Nulled so the outer finally does not close it a second time.
						pTime=null;
					}catch(Exception e){
						MyLog.error("!! Error : can't close statement !!", e);
					}
				}
			}
			// Counted once all 31 days have been tried, whatever each day did.
			SUCCESSED++;
		}catch(Exception e){
			ERROR++;
			setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[5],MESSAGE[6]);
			MyLog.error("!! Error in processLine invalid sql command !!",  e);
		}finally{
			
			try{
				if(pEmp!=null)pEmp.close();
				if(pTime!=null)pTime.close();
				
				
			}catch(Exception e){
				MyLog.error("!! Error : can't close statement !!", e);
			}
			
		}	
		
	
	}
		
	private boolean chkFormat(String[] data){
		try{
			// The month is checked before the employee lookup; the message set here is overwritten
			// later by setSummary.
			if(!chkMMDDFormat(data)){
				this.setMessage("invalid date format");
				return false;
			}
			if(!chkEmployeeExist(data)){
				this.setMessage("invalid employeeid");
				return false;
			}
			return true;
		}catch(Exception e){
			MyLog.error("!! Error : checking data format !! ", e);
			return false;
		}
		
	}
	
	private boolean chkShiftIndex(String[] data){
		
		if(Integer.parseInt((data[6]))<1||Integer.parseInt((data[6]))>3){
			
			setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[5],this.MESSAGE[5]);
			return false;
		}
	
		return true;
	}
	
	private boolean chkTime0Exist(String[] data){
		try{
			if(!hmTime1.containsKey(data[5])){
				this.setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[5], this.MESSAGE[3]);
				return false;
			}else{
				for(int i=7;i<this.COLUMNS;i++){
					if(data[i].trim().length()>0&&!hmTime0.containsKey(data[i])){
						this.setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[i], this.MESSAGE[4]);
						return false;
					}
				}
			}
		}catch(Exception e){
			MyLog.error("!! Error : !!", e);
		}
		return true;
	}
	private boolean chkEmployeeExist(String[] data){
		try{
			InitialRecord ir = new InitialRecord(this.upf);
			DbRecord emp = ir.getDbRecord("MEMPLOYEE");
			emp.set("employeeid",data[2]);
			emp.setColumn("employeeid");
			// Looks up the employee by id, and zero matches rejects the row. An exception also
			// rejects it but adds no entry to vError.
			if(emp.search()==0){
				this.setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[5], this.MESSAGE[2]);
				return false;
			}
		}catch(Exception e){
			MyLog.error("!! Error : ", e);
			return false;
		}
		return true;
	}
	private boolean chkDataAmount(String[] data){
		if(data.length!=this.COLUMNS){
			setError(data[0]+":"+data[1]+":"+data[4],this.MESSAGE[0]);
			return false;
		}
		return true;
	}
	private boolean chkMMDDFormat(String[] data){
		try{
			// Only the month is checked, within 1 to 12. A non-numeric month is logged and
			// rejected without adding to ERROR or vError.
			if(Integer.parseInt((data[0]))<1||Integer.parseInt(data[0])>12){
				
				setError(data[0]+"-"+data[1]+":"+data[2]+":"+data[5],this.MESSAGE[1]);
				return false;
			}
			
		}catch(Exception e){
			MyLog.error("!! Error : invalid Month & Year format !! ", e);
			return false;
		}
		return true;
		
	}
	/**
	 * Each call adds a key and message pair, listed in the summary, and one to ERROR.
	 */
	private void setError(String key,String msg){
		String[] m = new String[]{key,msg};
		vError.add(m);
		ERROR++;
	}
	
	/**
	 * Builds a year-month-day string without zero padding: year Y, month "3" and i=5 give "Y-3-5".
	 */
	private CscCalendar getRuningDate(int i,String month,String year){
		CscCalendar cs = null;
		try{
			cs = new CscCalendar(year+"-"+month+"-"+String.valueOf(i));
		}catch(Exception e){
			MyLog.error(this, e);
		}
		// Returns null when parsing fails; the caller then throws on getYYYYMMDD and skips that
		// day.
		return cs;
	}
	
	private HashMap  readExistDate(String[] data){
		HashMap hm = new HashMap();
		try{
		
			// The range runs from the 1st to the last day given by getEndDateOfMonth.
			CscCalendar st = new CscCalendar(data[1]+"-"+data[0]+"-"+"01");
			CscCalendar en = new CscCalendar(data[1]+"-"+data[0]+"-"+String.valueOf(st.getEndDateOfMonth()));
			
			InitialInquiry inqi= new InitialInquiry(upf);
			DbInquiry inq = inqi.getDbInquiry("Mempl_time0trans");
			inq.setColumn("employeeid,companyid,start_date,end_date,time0id");
			// Single quotes in the employee id are doubled before it is placed into the filter
			// text.
			inq.setFilter("employeeid = '"+data[2].replace("'", "''")+"' and start_date between '"+st.getYYYYMMDD() +"' and '"+en.getYYYYMMDD()+"'");
			
			inq.refresh();
			
			while (inq.next()){
				// Keyed by start_date as the inquiry returns it; processLine looks keys up with
				// getYYYYMMDD, so matches need the same form.
				hm.put(inq.getString("start_date"), inq.getString("time0id"));
			}
			
			
		
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return hm;
	}

}
