/*
 * Builds temporary employee lists in EMP_CREATE_LIST_TEMP from an uploaded file and copies them
 * into EMP_CREATE_LIST. A list id is the creation time in milliseconds, and every temp row of one
 * import carries it. createlist reads one employee id per line, while createlistWithDetails reads
 * comma-separated lines with dates and times. Both decide success by counting rows with
 * hasListRows. One of the two move methods then copies the temp rows: moveToEmpList repeats them
 * for each day of a range, and moveToEmpListWithoutDetail copies the stored detail unchanged.
 * removeList deletes a temp list by id.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadFile;

import java.util.Vector;

public class Createemployeelist_dwr extends DWR_base {

	public String createlist(String path, String filename) {
		setUProfile();
		CscCalendar csctime = new CscCalendar();
		String Listid = String.valueOf(csctime.getTimeInMillis());
		String fullpath = path+filename;
		ReadFile rf = new ReadFile(fullpath);
		StringBuffer data = new StringBuffer();
		String result = "";
		
		while(rf.hasMoreData()){
			
			// Each line becomes a quoted item followed by a comma, so lines A01 and A02 give
			// 'A01','A02', and the trailing comma is cut off below.
			data.append("'"+escapeSql(rf.readLine())+"',");
			
		}
		// An empty file returns ImportUnsuccess without touching the database.
		if(data.length() == 0){
			return "ImportUnsuccess";
		}
		result = data.toString().substring(0, data.toString().length()-1);
		
		StringBuffer sql = new StringBuffer();
		sql.append("insert into EMP_CREATE_LIST_TEMP(COMPANYID,CREATOR,LISTID,EMPLOYEEID,CREATE_DATE) ");
		// CREATE_DATE is today's date in style 111, with slashes turned into dashes to give a
		// yyyy-mm-dd form.
		sql.append("select COMPANYID,'"+up.get("employeeid")+"','"+Listid+"',EMPLOYEEID," +
				"replace(convert(varchar, getdate(), 111), '/', '-') from MEMPLOYEE ");
		// Ids with no MEMPLOYEE row insert nothing, and an id repeated in the file still matches
		// its employee row only once.
		sql.append("where employeeid in (" + result + ")");
		
		System.out.println(">>>> createlist Sql >>>> " + sql.toString());
		try{
			DataSet ds = new DataSet(sql.toString(), up.get("dbname"), "EMP_CREATE_LIST_TEMP");
			boolean chkInsert = ds.excuteUpdate(up);
			ds.closeConnection();
			if(chkInsert){
				//which return true means success
				if(hasListRows(Listid)){
					//Import is success
					System.out.println(">>>>> Import Success is = >>>" + Listid);
					return Listid;
				}else{
					//Import Unsuccess
					return "ImportUnsuccess";
				}
			}else{
				//Import Unsuccess
				MyLog.error(">>>>>>>>> ImportUnsuccess<<<<<<<<<<<");
				return "ImportUnsuccess";
			}
		}catch(Exception e){
			//Import Unsuccess
			MyLog.error(this, e);
			MyLog.error(">>>>>>>>> ImportUnsuccess<<<<<<<<<<<");
			return "ImportUnsuccess";
		}
		
	}
	/**
	 * Returns the list id when rows exist and an empty string when none were inserted. It returns
	 * ImportUnsuccess only when reading the file throws. A failing line is logged and skipped, so
	 * the later lines are still inserted.
	 */
	public String createlistWithDetails(String path, String filename) {
		setUProfile();
		CscCalendar csctime = new CscCalendar();
		String Listid = String.valueOf(csctime.getTimeInMillis());
		String fullpath = path+filename;
		ReadFile rf = new ReadFile(fullpath);
		boolean rst = false;
		StringBuffer data = new StringBuffer();
		String result = "";
		
		Vector vc = new Vector();
		try
		{

			while(rf.hasMoreData()){
				vc.add(rf.readLine());
			}

			String raw = "";
			for(int i = 0 ; i < vc.size() ; i++)
			{
				try
				{
					raw = (String)vc.get(i);
					// Blank lines are skipped.
					if(!raw.trim().equals(""))
					{
						String[] tmp = raw.split(",");
						// A line that fails to parse gives an empty string from getInsertTag, and
						// that string is still passed to exeQuery.
						rst = exeQuery(getInsertTag(tmp,Listid));
					}
				}
				catch(Exception e)
				{
					MyLog.error("Error while insert data"+"["+raw+"]");
					MyLog.error(this, e);
				}
			}
			// Success is taken from the row count, not from rst.
			if(hasListRows(Listid)){
				//Import is success
				System.out.println(">>>>> Import Success is = >>>" + Listid);
				result = Listid;
			}
			return result;
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
			result = "ImportUnsuccess";
		}
		return result;
	}
	/** true when EMP_CREATE_LIST_TEMP holds rows of the list */
	private boolean hasListRows(String Listid) throws Exception
	{
		// The count comes back as a string and is parsed with Integer.parseInt below.
		String SqlChk = "select count(listid) as numrow from EMP_CREATE_LIST_TEMP where listid = '"+Listid+"'";
		DataSet dsChk = new DataSet(SqlChk, up.get("dbname"), "EMP_CREATE_LIST_TEMP");
		try{
			dsChk.initConnection(up);
			dsChk.next();
			return Integer.parseInt(dsChk.getString("numrow")) > 0;
		}finally{
			dsChk.closeConnection();
		}
	}
	// line format: employeeid,startdate,starttime,enddate,endtime
	private String getInsertTag(String[] dat,String listid)
	{

		String rtn = "";
		try
		{
			// dat[1] and dat[3] are dates and dat[2] and dat[4] are times parsed as floats. A line
			// with fewer than five fields throws here, is logged, and returns the empty string.
			CscCalendar st = new CscCalendar(dat[1]);
			st.setCSCTime(Float.parseFloat(dat[2]));
			CscCalendar en = new CscCalendar(dat[3]);
			en.setCSCTime(Float.parseFloat(dat[4]));
			StringBuffer sb = new StringBuffer();
			sb.append("insert into EMP_CREATE_LIST_TEMP (COMPANYID,CREATOR,LISTID,EMPLOYEEID,CREATE_DATE,START_DATE,START_TIME,END_DATE,END_TIME,PATHWAYID,TOTAL_TIME)");
			sb.append("select COMPANYID,'"+up.get("employeeid")+"','"+listid+"',EMPLOYEEID,CONVERT (date, GETDATE())");
			sb.append(" ,'"+st.getYYYYMMDD()+"'");
			// The time text from the file is stored as written, not the parsed float.
			sb.append(" ,'"+dat[2]+"'");
			
			sb.append(" ,'"+en.getYYYYMMDD()+"'");
			sb.append(" ,'"+dat[4]+"'");
			// PATHWAYID is taken from the employee's MEMPLOYEE row.
			sb.append(" , pathwayid");
			// TOTAL_TIME is the value of en.subForHour(st), written as a plain number.
			sb.append(" , "+Float.toString(en.subForHour(st)));
			sb.append(" from MEMPLOYEE ");
			sb.append(" where employeeid = '"+escapeSql(dat[0])+"'");
			rtn = sb.toString();
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
		return rtn;
	}
	/**
	 * Returns the result of excuteUpdate, or false when creating or running the statement throws.
	 */
	private  boolean exeQuery(String sql) {
		
		boolean chkInsert = false;
		
		try{
			DataSet ds = new DataSet(sql, up.get("dbname"), "EMP_CREATE_LIST_TEMP");
			chkInsert = ds.excuteUpdate(up);
			ds.closeConnection();
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return chkInsert;
		
	}
	
	/**
	 * Deletes every temp row of the list; errors are only logged, and the caller gets no result.
	 */
	public void removeList(String listid){
		
		try{
			setUProfile();
			
			String sql = "delete EMP_CREATE_LIST_TEMP where listid = '"+escapeSql(listid)+"'";
			System.out.println(">>>> removeList Sql >>>> "+sql);
			DataSet ds = new DataSet(sql, up.get("dbname"), "EMP_CREATE_LIST");
			ds.excuteUpdate(up);
			ds.closeConnection();
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Inserts, for each day from stdate to endate inclusive, one row per employee in the temp
	 * list, all with the same start time, end time and total.
	 */
	public void moveToEmpList(String listid,String stdate,String endate,String sttime,String entime){	
		
		setUProfile();
		CscCalendar st_date = new CscCalendar(stdate);
		CscCalendar en_date = new CscCalendar(endate);
		CscTime total_time = new CscTime();
		Float sf = new Float(sttime);
		Float ef = new Float(entime);
		CscCalendar run_stdate = new CscCalendar(stdate);
		CscCalendar run_endate = new CscCalendar(stdate);
		// For example, start 22 and end 6 gives 24 + 6 - 22 = 8, and each row's end date is the
		// day after its start date. Start 8 and end 17 gives 9, with both dates the same.
		if(ef < sf){//end time before start time: the shift runs past midnight
			total_time.addHour(24); 
			run_endate.incDate(); // run endate plus 1 date
		}
		total_time.add(ef.floatValue()); 
		total_time.sub(sf.floatValue());
		// Both run dates move forward together, which keeps any one-day offset. If endate is
		// before stdate, no rows are written.
		while(run_stdate.beforeEquals(en_date)){	
			StringBuffer sql = new StringBuffer();
			sql.append("insert into EMP_CREATE_LIST(COMPANYID,CREATOR,LISTID,EMPLOYEEID,START_DATE,END_DATE,START_TIME,END_TIME,TOTAL_TIME) ");
			sql.append("select COMPANYID,'"+up.get("employeeid")+"','"+escapeSql(listid)+"',EMPLOYEEID," );
			sql.append("'"+run_stdate.getYYYYMMDD()+"','"+run_endate.getYYYYMMDD()+"',");
			// sttime and entime are placed unquoted, exactly as passed in.
			sql.append(sttime+","+entime+","+total_time.getDouble()+" from EMP_CREATE_LIST_TEMP ");
			sql.append("where listid = '"+escapeSql(listid)+"'");
			
			System.out.println(">>>> moveToEmpList Sql >>>> " + sql.toString());
			
			try{
				// Each day is inserted separately, so a failed day is logged and the following
				// days are still tried.
				DataSet ds = new DataSet(sql.toString(), up.get("dbname"), "EMP_CREATE_LIST");
				ds.excuteUpdate(up);
				ds.closeConnection();
			}catch(Exception e){
				MyLog.error(this, e);
			}
			
			run_stdate.incDate(); // run stdate plus 1 date
			run_endate.incDate(); // run endate plus 1 date

		}	

	}
	/**
	 * Copies the temp rows unchanged, including START_DATE, START_TIME, PATHWAYID and TOTAL_TIME,
	 * which only getInsertTag fills in.
	 */
	public void moveToEmpListWithoutDetail(String listid){
		setUProfile();
		StringBuffer sql = new StringBuffer();
		sql.append("insert into EMP_CREATE_LIST(COMPANYID,CREATOR,LISTID,EMPLOYEEID,START_DATE,END_DATE,START_TIME,END_TIME,PATHWAYID,TOTAL_TIME) ");
		sql.append(" select COMPANYID,CREATOR,LISTID,EMPLOYEEID,START_DATE,END_DATE,START_TIME,END_TIME,PATHWAYID,TOTAL_TIME");
		sql.append(" from EMP_CREATE_LIST_TEMP");
		sql.append(" where listid = '"+escapeSql(listid)+"'");
		System.out.println(">>>> moveToEmpList Sql >>>> " + sql.toString());
		
		try{
			DataSet ds = new DataSet(sql.toString(), up.get("dbname"), "EMP_CREATE_LIST");
			ds.excuteUpdate(up);
			ds.closeConnection();
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}

	// doubles single quotes so the value stays inside its SQL string literal
	protected String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
