/*
 * Re-saves stored attendance documents for a list of employees over a date range. getProcessList
 * collects employee ids from Memployee. process then walks that list, reads the startDate, endDate
 * and processDocument parameters, and dispatches each comma-separated document code to a cal_
 * method. Each cal_ method loads the employee's rows whose date falls between cscStart and cscEnd
 * (inclusive), then saves each row again through DbRecord.save. cscStart and cscEnd must be set by
 * process before any cal_ method runs. The single-table inquiries are built on first use and kept
 * in fields, so later employees reuse them with only a new filter.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * Runs as a ProcessTimeBase job: getProcessList supplies the ids and process does the work,
 * reporting progress through alive and setMessage.
 */
public class ReCalculateDocument extends ProcessTimeBase{

	/**
	 * These inquiries stay null until their cal_ method first runs. After that the same object
	 * serves every employee in the run.
	 */
	DbInquiry inqTABSENT_NSTDA = null;
	DbInquiry inqTABSENT_M_DATE = null;
	DbInquiry inqTABSENTDATE0 = null;
	DbTable dbTABSENTDATE1 = null;
	
	DbInquiry inqTOT = null;
	DbInquiry inqTOT_M_DATE0 = null;
	DbInquiry inqTOT_M_DATE1 = null;
	DbTable dbTOT_M_DATE1 = null;	
	DbInquiry inqTOT0 = null;
	DbInquiry inqTOT1 = null;
	DbTable dbTOT1 = null;

	
	DbInquiry inqTCHSHIFT = null;

	
	DbInquiry inqTCHANGESHIFT_NSTDA = null;
	DbInquiry inqTEXCHANGESHIFT = null;
	DbInquiry inqTEXCHANGESHIFT_NSTDA = null;
	
	/**
	 * The inclusive date bounds read by every cal_ method. They are null until process sets them,
	 * so calling a cal_ method earlier fails with a NullPointerException.
	 */
	CscCalendar cscStart = null;
	CscCalendar cscEnd = null;

	
	/**
	 * Returns employee ids in employeeid order. If anything throws, the error is logged and the
	 * ids gathered so far are returned, possibly none.
	 */
	public Vector getProcessList(){
		Vector v = new Vector();
		try {
			// setParamData must run first so that getParamValue and data reflect the job's
			// parameters.
			setParamData();
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("Memployee", getParamValue("filterProcess"), "employeeid");
			inq.setColumn("employeeid, runno, emp_position, emp_group, branch, job, bossid, emp_level," +
					"bu1, bu2, bu3, bu4, bu5, costcenter, salatype, currency, salary, emp_every, time0, companyid," +
					"status, startdate, resigndate, workarea, emp_type");
			// Fetch-all mode lets the while loop below read every matching row.
			inq.setFatchAll(true);
			inq.refresh();
			while(inq.next()){
				v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
			}
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		return v;
	}
	
	/**
	 * Per employee, each requested document code runs in the order given. One employee's failure
	 * does not stop the others.
	 */
	public void process()throws Exception{
		setParamData();
		// Set Process date
		cscStart = new CscCalendar(getParamValue("startDate"));
		cscEnd = new CscCalendar(getParamValue("endDate"));

		Vector vt = processList;
		String errorProcess = "";
		// Cancellation is checked only before each employee starts, so the current employee's
		// documents always finish or fail first.
		for (int i = 0; i < vt.size()&&(!isCancle()); i++) {
			String id=(String)vt.elementAt(i);
			try {
				DbInquiry inqEmp = new InitialInquiry(upf).getDbInquiry();
				inqEmp.setParam(data);
				inqEmp.setSchemaName(upf.getSchemaName());
				// If the id has no MEMPLOYEE row, next() is false and the employee is skipped with
				// no error recorded.
				inqEmp.initMyTable("MEMPLOYEE", "employeeid='"+(String)vt.elementAt(i)+"'", "");
				inqEmp.setColumn("employeeid, companyid, status, emp_type, startdate, firsthiredate, status, vacation0, vacation1");
				inqEmp.refresh();
				if (inqEmp.next()) {
					MyLog.debug(this,"-----------> Employeeid : "+inqEmp.getString("employeeid"));
					MyLog.debug(this,"-----------> Start Date : "+cscStart.getYYYYMMDD());
					MyLog.debug(this,"-----------> End Date : "+cscEnd.getYYYYMMDD());
					DbRecord empRec = inqEmp.getCurrentDbRecord().cloneRecord(true);
					
					// A parameter of "0,3,5" runs cal_TABSENT_NSTDA, cal_TOT and cal_TOT0 in that
					// order. split does not trim, so " 3" matches no code and is ignored.
					String documentList = getParamData("processDocument");
					
					String[] docList = documentList.split(",");
				
					
					for(int ii = 0; ii < docList.length; ii++){
						processDocument(empRec.getString("employeeid"),docList[ii]);	
					}			
				}
			}  catch (Exception e) {
				MyLog.error(this,e);
				errorProcess += id + ",";
			}
			// i is zero-based, so the first employee of five reports "[0 of 5]".
			alive("Process EmployeeID : "+id+" [" + i + " of "+ vt.size()+"]");
		}
		// The count is the size of the whole list, including employees that failed or were
		// skipped.
		setMessage("Successful of ReCalculateDocument : "+vt.size());
		setFullMessage("Successful of ReCalculateDocument : " + vt.size()+ "\nError Process : " + errorProcess);
	}
//=================================================================================================
	private void processDocument(String employeeid,String documentType){
		
		// Codes outside "0" to "9" fall through every branch and do nothing. Note that "4" maps to
		// TOT_M_DATE0 and "5" to TOT0.
		if(documentType.equals("0"))			cal_TABSENT_NSTDA(employeeid);
		else if(documentType.equals("1"))	cal_TABSENT_M_DATE(employeeid);
		else if(documentType.equals("2"))	cal_TABSENTDATE0(employeeid);
		
		else if(documentType.equals("3"))	cal_TOT(employeeid);
		else if(documentType.equals("4"))	cal_TOT_M_DATE0(employeeid);
		else if(documentType.equals("5"))	cal_TOT0(employeeid);
		
		else if(documentType.equals("6"))	cal_TCHANGESHIFT_NSTDA(employeeid);
		else if(documentType.equals("7"))	cal_TCHSHIFT(employeeid);
		
		
		else if(documentType.equals("8"))	cal_TEXCHANGESHIFT_NSTDA(employeeid);
		else if(documentType.equals("9"))	cal_TEXCHANGESHIFT(employeeid);

	}
//=================================================================================================
	private void cal_TABSENT_NSTDA(String employeeid) {
		try {
			// Built lazily with no filter. The filter is replaced on every call below.
			if(inqTABSENT_NSTDA==null){
				inqTABSENT_NSTDA = new InitialInquiry(upf).getDbInquiry();
				inqTABSENT_NSTDA.setParam(data);
				inqTABSENT_NSTDA.setSchemaName(upf.getSchemaName());
				inqTABSENT_NSTDA.initMyTable("TABSENT_NSTDA", "", "");
				inqTABSENT_NSTDA.setColumn("*");
			}
			// Resetting the filter each call stops the cached inquiry from returning rows of the
			// previous employee.
			inqTABSENT_NSTDA.setFilter("employeeid='"+employeeid
					+"' and "
					+"(start_date between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')"
					
					);
			inqTABSENT_NSTDA.refresh();
			while (inqTABSENT_NSTDA.next()) {
				MyLog.debug(this,"-----------> TABSENT_NSTDA :  absentid="+inqTABSENT_NSTDA.getString("absentid")
						+" employeeid="+inqTABSENT_NSTDA.getString("employeeid"));
				// A clone of the current row is saved, not the row the inquiry is still iterating.
				DbRecord rec = inqTABSENT_NSTDA.getCurrentDbRecord().cloneRecord(true);
				rec.save();
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			// Wrapping lets process catch the failure and mark this employee as failed.
			throw new RuntimeException(e);
		}
	}
	private void cal_TABSENT_M_DATE(String employeeid) {
		try {
			if(inqTABSENT_M_DATE==null){
				inqTABSENT_M_DATE = new InitialInquiry(upf).getDbInquiry();
				inqTABSENT_M_DATE.setParam(data);
				inqTABSENT_M_DATE.setSchemaName(upf.getSchemaName());
				inqTABSENT_M_DATE.initMyTable("TABSENT_M_DATE", "", "");
				inqTABSENT_M_DATE.setColumn("*");
			}
			// Same pattern as cal_TABSENT_NSTDA: rows are selected by employeeid and start_date
			// within the range.
			inqTABSENT_M_DATE.setFilter("employeeid='"+employeeid
					+"' and "
					+"(start_date between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')"
					
					);
			inqTABSENT_M_DATE.refresh();
			while (inqTABSENT_M_DATE.next()) {
				MyLog.debug(this,"-----------> inqTABSENT_M_DATE :  absentid="+inqTABSENT_M_DATE.getString("absentid")
						+" employeeid="+inqTABSENT_M_DATE.getString("employeeid"));
				DbRecord rec = inqTABSENT_M_DATE.getCurrentDbRecord().cloneRecord(true);
				rec.save();
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			throw new RuntimeException(e);
		}
	}
	private void cal_TABSENTDATE0(String employeeid) {
		try {
			// dbTABSENTDATE1 is created only in this first-use block, together with the inquiry,
			// so it is never null at putChild.
			if(inqTABSENTDATE0==null){
				inqTABSENTDATE0 = new InitialInquiry(upf).getDbInquiry();
				inqTABSENTDATE0.setParam(data);
				inqTABSENTDATE0.setSchemaName(upf.getSchemaName());
				inqTABSENTDATE0.initMyTable("TABSENTDATE0", "", "");
				inqTABSENTDATE0.setColumn("*");

				dbTABSENTDATE1 = new InitialTable(upf).getDbTable("TABSENTDATE1");
				dbTABSENTDATE1.setColumn("*");
			}
			// The TABSENTDATE1 table is attached as a child on every call, not only the first one.
			inqTABSENTDATE0.putChild(dbTABSENTDATE1);
			// Set search data
			inqTABSENTDATE0.setFilter("employeeid='"+employeeid
					+"' and "
					+"(absent_date between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')"
					);
			inqTABSENTDATE0.refresh();
			while (inqTABSENTDATE0.next()) {
				MyLog.debug(this,"-----------> inqTABSENTDATE0 :  absentid="+inqTABSENTDATE0.getString("absentid")
						+" employeeid="+inqTABSENTDATE0.getString("employeeid"));
				DbRecord rec = inqTABSENTDATE0.getCurrentDbRecord().cloneRecord(true);
				rec.save();
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			throw new RuntimeException(e);
		}
	}
//=================================================================================================	
	private void cal_TOT(String employeeid) {
		try {
			if(inqTOT==null){
				inqTOT = new InitialInquiry(upf).getDbInquiry();
				inqTOT.setParam(data);
				inqTOT.setSchemaName(upf.getSchemaName());
				inqTOT.initMyTable("TOT", "", "");
				inqTOT.setColumn("*");
			}
			// Overtime rows are chosen by their own start_date; each clone is then saved back.
			inqTOT.setFilter("employeeid='"+employeeid
					+"' and "
					+"(start_date between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')"
					
					);
			inqTOT.refresh();
			while (inqTOT.next()) {
				MyLog.debug(this,"-----------> inqTOT :  otid="+inqTOT.getString("otid")
						+" employeeid="+inqTOT.getString("employeeid"));
				DbRecord rec = inqTOT.getCurrentDbRecord().cloneRecord(true);
				
				rec.save();
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			throw new RuntimeException(e);
		}
	}
	private void cal_TOT0(String employeeid) {
		try {
			try {
				
				// The ids come from the TOT1 detail rows whose start_date is in range. distinct
				// makes an otid with several detail rows in range appear once.
				String sql = "select distinct(otid) from tot1 where "+
				             "(start_date between ? and ?) "+
				             "and employeeid=?";
				
				Vector loop = new Vector();
				loop = getData(sql, "otid", new String[]{cscStart.getYYYYMMDD(), cscEnd.getYYYYMMDD(), employeeid});
			   
				// One TOT1 table object is reused as the child for every TOT0 record built below.
				DbTable dtble = new InitialTable(upf).getDbTable("TOT1");
			    dtble.setColumn("*");
				
				// With an empty list, size()-1 is -1 and the loop body never runs.
				for (int i=0;i<=loop.size()-1;i++) {
					
					DbRecord tot0 = new InitialRecord(upf).getDbRecord("TOT0");
					tot0.setColumn("*");
					
					tot0.set("otid", (String)loop.get(i));
					// The header is looked up by otid plus the session company code from
					// upf.getComCode.
					tot0.set("companyid", upf.getComCode());
					
					tot0.putChild(dtble);
					
					int cnt = tot0.search();
					
					// The record is saved only when exactly one header matches. Zero or several
					// matches are skipped without an error.
					if( cnt ==1){
						tot0.save();
					}
				}
				
			}
			
			catch (Exception e) {
				MyLog.error(this,e);
				// The exception is logged here and again by the outer catch before being wrapped.
				throw e;
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			throw new RuntimeException(e);
		}
	}
	private void cal_TOT_M_DATE0(String employeeid) {
		try {
			// The WHERE test on t1.start_date fails on the nulls the left join produces, so
			// headers with no TOT_M_DATE1 rows are never selected.
			String sql = "select distinct(t0.otid) from tot_m_date0 t0 left join tot_m_date1 t1 "+ 
		                  "on t0.otid = t1.otid  where "+ 
		                  "(t1.start_date between ? and ?) "+
		                  " and t0.employeeid=?";
			
			Vector loop = new Vector();
			loop = getData(sql, "otid", new String[]{cscStart.getYYYYMMDD(), cscEnd.getYYYYMMDD(), employeeid});
			
			DbTable dtble = new InitialTable(upf).getDbTable("TOT_M_DATE1");
		    dtble.setColumn("*");
			
			for (int i=0;i<=loop.size()-1;i++) {
				DbRecord tot_m_date0 = new InitialRecord(upf).getDbRecord("TOT_M_DATE0");
				tot_m_date0.setColumn("*");
				
				tot_m_date0.set("otid", (String)loop.get(i));
				tot_m_date0.set("companyid", upf.getComCode());
				
				tot_m_date0.putChild(dtble);
				
				int cnt = tot_m_date0.search();
				
				// As in cal_TOT0, the record is saved only on a single match.
				if( cnt ==1){
					tot_m_date0.save();
				}
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			throw new RuntimeException(e);
		}
	}
//=================================================================================================
	private void cal_TCHSHIFT(String employeeid) {
		try {
			if(inqTCHSHIFT==null){
				inqTCHSHIFT = new InitialInquiry(upf).getDbInquiry();
				inqTCHSHIFT.setParam(data);
				inqTCHSHIFT.setSchemaName(upf.getSchemaName());
				inqTCHSHIFT.initMyTable("TCHSHIFT", "", "");
				inqTCHSHIFT.setColumn("*");
			}
			// Shift rows for the employee are selected by start_date within the range and
			// re-saved.
			inqTCHSHIFT.setFilter("employeeid='"+employeeid
					+"' and "
					+"(start_date between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')"
					
					);
			inqTCHSHIFT.refresh();
			while (inqTCHSHIFT.next()) {
				MyLog.debug(this,"-----------> inqTCHSHIFT :  shiftid="+inqTCHSHIFT.getString("shiftid")
						+" employeeid="+inqTCHSHIFT.getString("employeeid"));
				
				DbRecord rec = inqTCHSHIFT.getCurrentDbRecord().cloneRecord(true);
				rec.save();
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			throw new RuntimeException(e);
		}
	}
//=================================================================================================
	private void cal_TCHANGESHIFT_NSTDA(String employeeid) {
		try {
			if(inqTCHANGESHIFT_NSTDA==null){
				inqTCHANGESHIFT_NSTDA = new InitialInquiry(upf).getDbInquiry();
				inqTCHANGESHIFT_NSTDA.setParam(data);
				inqTCHANGESHIFT_NSTDA.setSchemaName(upf.getSchemaName());
				inqTCHANGESHIFT_NSTDA.initMyTable("TCHANGESHIFT_NSTDA", "", "");
				inqTCHANGESHIFT_NSTDA.setColumn("*");
			}
			// Same select-and-resave pattern, using the TCHANGESHIFT_NSTDA table.
			inqTCHANGESHIFT_NSTDA.setFilter("employeeid='"+employeeid
					+"' and "
					+"(start_date between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')"
					
					);
			inqTCHANGESHIFT_NSTDA.refresh();
			while (inqTCHANGESHIFT_NSTDA.next()) {
				MyLog.debug(this,"-----------> inqTCHANGESHIFT_NSTDA :  tchshiftid="+inqTCHANGESHIFT_NSTDA.getString("tchshiftid")
						+" employeeid="+inqTCHANGESHIFT_NSTDA.getString("employeeid"));
				DbRecord rec = inqTCHANGESHIFT_NSTDA.getCurrentDbRecord().cloneRecord(true);
				rec.save();
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			throw new RuntimeException(e);
		}
	}

	private void cal_TEXCHANGESHIFT(String employeeid) {
		try {
			if(inqTEXCHANGESHIFT==null){
				inqTEXCHANGESHIFT = new InitialInquiry(upf).getDbInquiry();
				inqTEXCHANGESHIFT.setParam(data);
				inqTEXCHANGESHIFT.setSchemaName(upf.getSchemaName());
				inqTEXCHANGESHIFT.initMyTable("TEXCHANGESHIFT", "", "");
				inqTEXCHANGESHIFT.setColumn("*");
			}

			// Same select-and-resave pattern, using the TEXCHANGESHIFT table.
			inqTEXCHANGESHIFT.setFilter("employeeid='"+employeeid
					+"' and "
					+"(start_date between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')"
					
					);
			inqTEXCHANGESHIFT.refresh();
			while (inqTEXCHANGESHIFT.next()) {
				MyLog.debug(this,"-----------> inqTEXCHANGESHIFT :  exshiftid="+inqTEXCHANGESHIFT.getString("exshiftid")
						+" employeeid="+inqTEXCHANGESHIFT.getString("employeeid"));
				DbRecord rec = inqTEXCHANGESHIFT.getCurrentDbRecord().cloneRecord(true);
				rec.save();
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			throw new RuntimeException(e);
		}
	}
	private void cal_TEXCHANGESHIFT_NSTDA(String employeeid) {
		try {
			if(inqTEXCHANGESHIFT_NSTDA==null){
				inqTEXCHANGESHIFT_NSTDA = new InitialInquiry(upf).getDbInquiry();
				inqTEXCHANGESHIFT_NSTDA.setParam(data);
				inqTEXCHANGESHIFT_NSTDA.setSchemaName(upf.getSchemaName());
				inqTEXCHANGESHIFT_NSTDA.initMyTable("TEXCHANGESHIFT_NSTDA", "", "");
				inqTEXCHANGESHIFT_NSTDA.setColumn("*");
			}
			// Rows are selected by employeeid, although the debug line below prints emp_exchange.
			inqTEXCHANGESHIFT_NSTDA.setFilter("employeeid='"+employeeid
					+"' and "
					+"(start_date between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')"
					
					);
			inqTEXCHANGESHIFT_NSTDA.refresh();
			while (inqTEXCHANGESHIFT_NSTDA.next()) {
				MyLog.debug(this,"-----------> inqTEXCHANGESHIFT_NSTDA :  texshiftid="+inqTEXCHANGESHIFT_NSTDA.getString("texshiftid")
						+" employeeid request="+inqTEXCHANGESHIFT_NSTDA.getString("emp_exchange"));
				DbRecord rec = inqTEXCHANGESHIFT_NSTDA.getCurrentDbRecord().cloneRecord(true);
				rec.save();
			}
		} catch (Exception e) {
			MyLog.error(this,e);
			throw new RuntimeException(e);
		}
	}
	
	
	
	/**
	 * Convenience form for SQL with no placeholders.
	 */
	private Vector getData(String sql,String keyfield) {
		return getData(sql, keyfield, new String[0]);
	}
	
	/**
	 * Returns the keyfield column of every row, in result order, as strings. The params are bound
	 * in order to placeholders 1, 2, 3 and so on.
	 */
	private Vector getData(String sql,String keyfield,String[] params) {
		CscConnection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean autoCommit=true;
		int count = 0;
		Vector vData = new Vector();
		try {		
			// The connection is looked up by the "dbname" value held in upf.
			conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
			
			// The current auto-commit mode is saved so the finally block can put it back.
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// Read-uncommitted lets this query see rows other transactions have not yet committed.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			stmt = conn.prepareStatement(sql);
			for (int p = 0; p < params.length; p++) {
				// JDBC placeholders are 1-based, so params[0] binds the first "?".
				stmt.setString(p + 1, params[p]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				vData.add(rs.getString(keyfield));
			}
			conn.commit();
		} catch (Exception e) {
			MyLog.error("!! Error in Tabsent_nstda.executeQuery !!", e);
			// Query failures are wrapped so the calling cal_ method propagates them to process.
			throw new RuntimeException(e);
		} finally {
			try {
				if (stmt != null)stmt.close();
				if (conn != null) {
					// Auto-commit is restored before close so the connection goes back in its
					// original mode. A failure here is only logged.
					conn.setAutoCommit(autoCommit);
					conn.close();
				}
			} catch (Exception e) {
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!", e);
			}
		}
		return vData;
	}
	
}
