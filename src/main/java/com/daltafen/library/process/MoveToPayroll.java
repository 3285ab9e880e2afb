/*
 * Copies each selected employee's time records for a date range from TTIME_CURRENT and
 * TTIME_CURRENT1 into TPTIME_CURRENT and TPTIME_CURRENT1, leaving the source rows in place.
 * getProcessList supplies employee ids from Memployee. For each id, process first deletes the
 * target range and then copies with an insert-select, handling the second table only when the
 * first copy succeeded. The copy stops at the employee's end work date when that is earlier than
 * endDate, while the deletes cover the full range. execSQL runs each statement on a connection of
 * its own.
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

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class MoveToPayroll extends ProcessTimeBase {

	/**
	 * Source and target names for moveToTimePayroll; one column list read from the source serves
	 * both sides of the insert-select, so each target needs the same column names.
	 */
	private String _TIMECURRENT = "TTIME_CURRENT";
	private String _TIMECURRENT1 = "TTIME_CURRENT1";
	private String _TPTIMECURRENT = "TPTIME_CURRENT";
	private String _TPTIMECURRENT1 = "TPTIME_CURRENT1";
	
	/*
	 * Collects the employee ids matching filterProcess into the process list.
	 */
	@Override
	public Vector getProcessList() {
		// Stays empty when filterProcess is empty or the inquiry throws at once; a throw midway
		// returns the ids gathered so far.
		Vector v = new Vector();
		try {
			this.setParamData();
			if(!this.getParamValue("filterProcess").equals("")){
				DbInquiry inq = (new InitialInquiry(upf)).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				// filterProcess is used as the inquiry's filter on Memployee; only employeeid is
				// read back from each row.
				inq.initMyTable("Memployee", this.getParamValue("filterProcess"),"employeeid");
				inq.setColumn("employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, salatype,workarea,emp_level, companyid, startdate, resigndate, status, vacation0, vacation1");
				inq.setFatchAll(true);
				inq.refresh();
				while (inq.next()) {
					v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
				}
				return v;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}

	@Override
	public void process() throws Exception {
		boolean isCmpTcur = false;
		boolean isCmpTcur1 = false;
		Vector vFail = new Vector();
		Vector vSuccess = new Vector();
		// cs1 and cs2 bound every per-employee filter built in the loop.
		CscCalendar cs1 = new CscCalendar(getParamData("startDate"));
		CscCalendar cs2 = new CscCalendar(getParamData("endDate"));
		CscCalendar csEndWorkDate = new CscCalendar(getParamData("endDate"));
		this.setParamData();
		Vector vt = this.processList;
		
		// Read once for all employees; an empty list from a failed lookup makes every
		// insert-select rejected, so every employee is counted as failed.
		String TMCurrentCols = this.getTableColumns(_TIMECURRENT);
		String TMCurrent1Cols = this.getTableColumns(_TIMECURRENT1);
		
		StringBuffer filter;
		StringBuffer filterWithEndWorkDate;
		String id;
		// Cancellation is checked before each employee, so the loop never stops partway through
		// one employee.
		for (int i = 0; i < vt.size() && !this.isCancle(); i++) {
			filter = new StringBuffer();
			filterWithEndWorkDate = new StringBuffer();
			id = (String) vt.elementAt(i);
			
			// The earlier of the employee's end work date and endDate; see chkLastWorkingDay.
			csEndWorkDate = this.chkLastWorkingDay(id,cs2);
			
			// Worked example: id A'1 with range S to E gives employeeid='A''1' and (dateid between
			// 'S' and 'E').
			filter.append("employeeid='").append(this.quoteLiteral(id)).append("' and (dateid between '");
			filter.append(cs1.getYYYYMMDD());
			filter.append("' and '").append(cs2.getYYYYMMDD()).append("') ");
			
			// Capped at the end work date and used only for the copy, while the deletes use the
			// full range, so target rows after that date are cleared and not replaced.
			filterWithEndWorkDate.append("employeeid='").append(this.quoteLiteral(id)).append("' and (dateid between '");
			filterWithEndWorkDate.append(cs1.getYYYYMMDD());
			filterWithEndWorkDate.append("' and '").append(csEndWorkDate.getYYYYMMDD()).append("') ");
			
			//  move to timepayroll table
			this.removeTPTimecurrent(filter.toString());
			// The preceding delete keeps a rerun over the same range from inserting the rows
			// twice; its failure is only logged and the copy still runs.
			isCmpTcur = this.moveToTimePayroll(this._TIMECURRENT, this._TPTIMECURRENT,TMCurrentCols, filterWithEndWorkDate.toString());
			
			// A failed first copy skips TPTIME_CURRENT1 entirely, leaving its rows for this range
			// as they were.
			if (isCmpTcur) {
				//  move to timepayroll1 table
				this.removeTPTimecurrent1(filter.toString());
				isCmpTcur1 = this.moveToTimePayroll(this._TIMECURRENT1, this._TPTIMECURRENT1,TMCurrent1Cols, filterWithEndWorkDate.toString());
				
				// Unlike MoveToHistory, nothing is deleted from the current tables after a
				// successful copy.
				if (isCmpTcur1) {
					vSuccess.add(id);
				} else {
					vFail.add(id);
				}
				// i is zero-based, so the first of four employees reports [0 of 4].
				this.alive(new StringBuilder("Process EmployeeID : ").append(id).append(" [").append(i).append(" of ").append(vt.size()).append("]").toString());
			} else {
				MyLog.debug(new StringBuilder("!! Error : can't tranfter this rec [").append(id).append("]").toString());
				vFail.add(id);
			}
		}
		// Only counts are reported; the ids themselves are not included.
		this.setMessage(new StringBuilder("MoveToPayroll completed : ").append(vSuccess.size()).toString());
		this.setFullMessage(new StringBuilder("MoveToPayroll failed : ").append(vFail.size()).append("\n").toString());
	}
	
	/**
	 * Doubles single quotes so an id stays inside its SQL literal; null becomes an empty string.
	 */
	private String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Builds insert into target(cols) select cols from source where filter and runs it through
	 * execSQL; a thrown RuntimeException is logged and returned as false.
	 */
	private boolean moveToTimePayroll(String source, String target, String cols, String filter) {
		StringBuffer sql = new StringBuffer();
		boolean isCmp = false;
		try {
			sql.append("insert into ").append(target).append("(").append(cols.toString()).append(")");
			sql.append(" select ").append(cols.toString()).append(" from ").append(source).append(" where ").append(filter);
			MyLog.debug(new StringBuilder("move to pay 1 script : ").append(sql.toString()).toString());
			this.execSQL(sql.toString());
			isCmp = true;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return isCmp;
	}

	/**
	 * Failure is logged and swallowed, so process goes on to the copy regardless.
	 */
	private void removeTPTimecurrent(String filter) {
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("delete from tptime_current where ").append(filter);
			MyLog.debug(new StringBuilder("move to pay 0 script : ").append(sql.toString()).toString());
			this.execSQL(sql.toString());
		} catch (Exception e) {
			MyLog.error("!! Error : can't remove tptime_current !!", e);
		}
	}

	private void removeTPTimecurrent1(String filter) {
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("delete from tptime_current1 where ").append(filter);
			MyLog.debug(new StringBuilder("move to pay script : ").append(sql.toString()).toString());
			this.execSQL(sql.toString());
		} catch (Exception e) {
			MyLog.error("!! Error : can't remove tptime_current !!", e);
		}
	}
	
	/**
	 * Joins the table's column names from the database catalog with commas in the order returned,
	 * e.g. EMPLOYEEID,DATEID; returns an empty string when the lookup fails at once.
	 */
	private String getTableColumns(String tablename) {
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer columns = new StringBuffer();
		String sql = "";
		try {
			InitialEnvironment inv = new InitialEnvironment(upf.get("dbname"));
			String schema = upf.getSchemaName();
			// PGSQL lowercases the table name and filters by schema, MSSQL filters by name only,
			// and any other dbtype reads all_tab_cols by upper-cased owner without RAW columns.
			if(inv.getValue("datasource-dbtype").equalsIgnoreCase("PGSQL"))
				sql = new StringBuilder("SELECT column_name FROM information_schema.columns WHERE table_schema = '").append(schema).append("'  AND table_name   = '").append(tablename.toLowerCase()).append("'").toString();
			else if(inv.getValue("datasource-dbtype").equalsIgnoreCase("MSSQL"))
				sql = new StringBuilder("SELECT column_name FROM INFORMATION_SCHEMA.Columns where TABLE_NAME = '").append(tablename).append("'").toString();
			else 
				sql = new StringBuilder("SELECT column_name FROM all_tab_cols where table_name = '").append(tablename).append("' and owner = upper('").append(schema).append("') and data_type != 'RAW'").toString();
			MyLog.debug(new StringBuilder("!! find columns : ").append(sql).toString());
			
			// A null from getCscConn makes createStatement throw, which the catch below logs.
			conn = this.getCscConn();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			int count = 0;
			while (rs.next()) {
				if (count > 0) {
					columns.append(",");
				}
				columns.append(rs.getString("column_name"));
				count++;
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}finally{
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
				if (conn != null) conn.close();
			} catch (Exception e) { 
				MyLog.error(this, e);
			}
		}
		return columns.toString();
	}
	
	/**
	 * Returns null rather than throwing when no connection is available for upf's dbname.
	 */
	private CscConnection getCscConn(){
		CscConnection conn = null;
		try {
			conn = (CscConnection)StaticProperties.myConnection.getConnection(upf.get("dbname"));
		} catch (Exception e) {
			MyLog.error("!! Error :  can't get connection in MoveToHistory.getCscConn !!", e);
		}
		return conn;
	}

	/**
	 * Opens and closes a connection for upf's dbname on every call; null or empty SQL is only
	 * logged, and any failure is logged with the SQL and rethrown unchecked.
	 */
	public void execSQL(String _SQL){
		CscConnection conn = null;
		Statement stmt = null;
		try{
			if(_SQL!=null && !_SQL.equals("")){
				conn = (CscConnection)StaticProperties.myConnection.getConnection(upf.get("dbname"));	
				stmt = conn.createStatement();
				stmt.executeUpdate(_SQL);
			}else{
				MyLog.debug("!! SQL is null or empty !!");
			}
		}catch(Exception e){
			MyLog.error(new StringBuilder("!! Error : can't exec this SQL [").append(_SQL).append("] !!").toString(), e);
			throw new RuntimeException(e);
		}finally{
			try{
				if(stmt!=null) stmt.close();
				if(conn!=null) conn.close();	
			}catch(Exception e){
				MyLog.error("!! Error : Can't close statement or connection !!", e);
			}
		}
	}
	
	/**
	 * When the search returns 1, returns ENDWORKDATE if it is before endDATE and endDATE
	 * otherwise; other results or an exception return a new CscCalendar whose value is not set
	 * here.
	 */
	private CscCalendar chkLastWorkingDay(String EMP, CscCalendar endDATE)
	{
		CscCalendar ENDDATE = new CscCalendar();
		try {
			DbRecord empRec = (new InitialRecord(upf)).getDbRecord("Memployee");
			empRec.setColumn("employeeid,endworkdate");
			empRec.set("employeeid", EMP);
			int reu = empRec.search();
			if (reu == 1)
			{
				CscCalendar lastDate = empRec.getCscCalendar("ENDWORKDATE");
				if(lastDate.beforeDate(endDATE))
					ENDDATE.setCscCalendar(lastDate.getYYYYMMDD());
				else
					ENDDATE.setCscCalendar(endDATE.getYYYYMMDD());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return ENDDATE;
	}
}
