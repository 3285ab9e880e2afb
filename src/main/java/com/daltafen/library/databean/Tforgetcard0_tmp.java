/*
 * Runs the insert path of the header/line pattern against Tforgetcard1_tmp, with no workflow
 * switching and no ttimetemp writes. On insert, employee fields are filled from Memployee and the
 * header's wf_status is copied onto the line rows. setProperties attaches the line table; when
 * none is attached, updateWFChild reads the lines through an inquiry and re-saves them under this
 * header.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

public class Tforgetcard0_tmp extends RecordCmp {

	/**
	 * Re-attached by updateWFChild whenever it is non-null.
	 */
	private DbTable dbChild = null;
	private DbInquiry	inqEmp 			= null;
	
	private DbInquiry 	inqTforget1 = null;
	/**
	 * Built lazily by chkTforget1Db; both are protected, so subclasses can reach them.
	 */
	protected DbTable 	dbTforget1 	= null;
	
	public Tforgetcard0_tmp(){
		super("Tforgetcard0_tmp", "Tforgetcard0_tmp Table");
	}
	
	/** 
	 * check EmployeeDetail Inquiry
	 */
	private void chkEmpInq(){
		try {
			if ( inqEmp==null) {
				inqEmp = new InitialInquiry(userPro).getDbInquiry();
				inqEmp.setParam(param);
				inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee","","");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	
	private void chkTforget1Inq(){
		try {
			if ( inqTforget1==null) {
				inqTforget1 = new InitialInquiry(userPro).getDbInquiry();
				inqTforget1.setParam(param);
				inqTforget1.setSchemaName(userPro.getSchemaName());
				inqTforget1.initMyTable("Tforgetcard1_tmp","","");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	protected void chkTforget1Db(){
		try {
			if (dbTforget1==null) {
				dbTforget1 = new InitialTable(userPro).getDbTable("Tforgetcard1_tmp");
				dbTforget1.setColumn("*");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	/** 
	 * get EmployeeDetail from Employee Inquiry
	 */
	private void setEmployeeDetail(){
		try {
			chkEmpInq();
			// Doubling single quotes keeps a quote in the id inside the SQL literal.
			inqEmp.setFilter("employeeid='"+getString("employeeid").replace("'", "''")+"'");
			inqEmp.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea,  emp_position, emp_group, companyid");
			inqEmp.refresh();
			// Each matching row overwrites the fields, so the last row wins.
			while(inqEmp.next()){
				set("bu1", inqEmp.getString("bu1"));
				set("bu2", inqEmp.getString("bu2"));
				set("bu3", inqEmp.getString("bu3"));
				set("bu4", inqEmp.getString("bu4"));
				set("bu5", inqEmp.getString("bu5"));
				set("job", inqEmp.getString("job"));
				set("emp_group", inqEmp.getString("emp_group"));
				set("emp_position", inqEmp.getString("emp_position"));
				set("branch", inqEmp.getString("branch"));
				set("bossid", inqEmp.getString("bossid"));
				set("salatype", inqEmp.getString("salatype"));
				set("workarea", inqEmp.getString("workarea"));
			}
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	protected boolean preInsertTrigger() throws Exception {
		// Employee fields are filled before the status is copied to the lines.
		boolean result = super.preInsertTrigger();
		
		//Get EmployeeDetail 
		if(!getString("employeeid").equals(""))
			setEmployeeDetail();
		
		//set WF_Status. 
		updateWFChild(getString("wf_status"));
		
		return result;
	}
	
	public void setProperties(){
		super.setProperties();
		try {
			
			DbTable db = new InitialTable(userPro).getDbTable("Tforgetcard1_tmp");
			putChild(db);
			refreshChild("Tforgetcard1_tmp");
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/** 
	 * Update WF. To Table Tforgetcard1_tmp
	 */
	private void updateWFChild(String wf){
		// Sets only WF_STATUS on the lines; WF_REF_DOC and APPROVE are not copied here.
		try {
			if( dbChild!=null )
				putChild(dbChild);
			
			if(getChild("Tforgetcard1_tmp") != null){
				DbTable db = (DbTable)getChild("Tforgetcard1_tmp");
				db.first();
				do {
					DbRecord rec = db.getCurrentRecordManager();
					rec.set("WF_STATUS", wf);
					db.next();
				} while (!db.eof());
			} else {
    			chkTforget1Inq();
        		inqTforget1.setColumn("FSCARDID, COMPANYID, LINE_NO, WF_STATUS");
    			putChild(inqTforget1);
				refreshChild("Tforgetcard1_tmp");
        		DbInquiry child = (DbInquiry) getChild("Tforgetcard1_tmp");
        		
        		// With no rows found, nothing is saved and the inquiry stays attached as the
        		// child.
        		if(child.foundData()){
        			
        			int lineNo=0;
					for(;;){
						lineNo++;
						DbRecord rec = child.getCurrentDbRecord().cloneRecord(true);
						rec.set("FSCARDID", getString("FSCARDID"));
						rec.set("COMPANYID", getString("COMPANYID"));
						// Lines are numbered from 1 in read order.
						rec.set("LINE_NO", lineNo);
						rec.set("wf_status", wf);
						rec.save();
						if (!child.next()) break;
					}
					
					removeChild("Tforgetcard1_tmp");
        		}
    		} 
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
	}
	
}
