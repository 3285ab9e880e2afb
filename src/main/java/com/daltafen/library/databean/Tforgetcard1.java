/*
 * Record bean for a forgotten-card entry that fills in employee details, removes the matching
 * temporary swipe and queues a time-transfer job. Before insert, when the parent record has an
 * employee id, and before update, when wf_status is 4, 6, 8 or 9, setEmployeeDetail copies
 * organisation and job fields from Memployee onto this record. Before delete, delOldData removes
 * the Ttimetemp swipe row for the forget date and time. After each insert and update, CreateQuque
 * queues one transfer job per TFORGETCARD0 employee that shares this record's FSCARDID.
 */
package com.daltafen.library.databean;

import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;

public class Tforgetcard1 extends RecordCmp {

    /**
     * Built on the first setEmployeeDetail call and reused afterwards, so its filter and column
     * list are set again on every call.
     */
    private DbInquiry inqEmp = null;

    public Tforgetcard1() {
        super("Tforgetcard1", "Tforgetcard1 Table");
    }
    
    /**
     * If several employee rows match, the last row's values win. If none match, the fields keep
     * their values. Errors are logged and swallowed, so the calling trigger still goes on.
     */
    private void setEmployeeDetail() {
        try {
            if (inqEmp == null) {
                inqEmp = new InitialInquiry(userPro).getDbInquiry();
                inqEmp.setParam(param);
                inqEmp.setSchemaName(userPro.getSchemaName());
                inqEmp.initMyTable("Memployee", "", "");                
            }
            // The employee id comes from the parent record, not from this one.
            inqEmp.setFilter("employeeid='" + sqlText(getParent().getString("employeeid")) + "'");
            inqEmp.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea,  emp_position, emp_group, companyid");
            inqEmp.setParam("rsc_skip", "true");
            inqEmp.refresh();

            while (inqEmp.next()) {
                this.set("bu1", inqEmp.getString("bu1"));
                this.set("bu2", inqEmp.getString("bu2"));
                this.set("bu3", inqEmp.getString("bu3"));
                this.set("bu4", inqEmp.getString("bu4"));
                this.set("bu5", inqEmp.getString("bu5"));
                this.set("job", inqEmp.getString("job"));
                this.set("emp_group", inqEmp.getString("emp_group"));
                this.set("emp_position", inqEmp.getString("emp_position"));
                this.set("branch", inqEmp.getString("branch"));
                this.set("bossid", inqEmp.getString("bossid"));
                this.set("salatype", inqEmp.getString("salatype"));
                this.set("workarea", inqEmp.getString("workarea"));
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    
    /**
     * Errors are logged, not rethrown, so the delete still goes ahead even if the swipe rows stay.
     */
    private void delOldData() {
        try {
            DbInquiry inqTimetemp = new InitialInquiry(userPro).getDbInquiry();
            inqTimetemp.setParam(param);
            inqTimetemp.setSchemaName(userPro.getSchemaName());
            inqTimetemp.initMyTable("Ttimetemp", "", "");
            
            StringBuffer filter = new StringBuffer();
            // FORGET_DATE is parsed so the filter can compare swipedate in yyyymmdd form.
            CscCalendar csc = new CscCalendar(this.getString("FORGET_DATE"));                           
            
            // The employee id is read from the request parameter __employeeid, not from a record
            // field.
            filter.append(" employeeid='").append(sqlText((String)param.get("__employeeid"))).append("' ");
            filter.append("and companyid='").append(sqlText(this.getString("COMPANYID"))).append("' ");
            filter.append("and swipedate='").append(sqlText(csc.getYYYYMMDD())).append("' ");
            filter.append("and swipetime='").append(sqlText(this.getString("FORGET_TIME"))).append("'");
            inqTimetemp.setFilter(filter.toString());
            inqTimetemp.setColumn("SWIPEDATE, EMPLOYEEID, SWIPETIME, COMPANYID");
            inqTimetemp.refresh();
            
            while(inqTimetemp.next()) {
                DbRecord rec = inqTimetemp.getCurrentDbRecord().cloneRecord(true);
                rec.delete();
            }
                        
        } catch(Exception e) {
            MyLog.error(this, e);
        }
    }
    
    
    /**
     * Null passes through as null. Otherwise each single quote is doubled so the value stays
     * inside its SQL literal, e.g. A'B becomes A''B.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected boolean preDeleteTrigger() throws Exception {
        // The old swipe is removed before the superclass delete trigger runs.
        delOldData();
        return super.preDeleteTrigger();
    }

    @Override
    protected boolean preInsertTrigger() throws Exception {
        boolean result = super.preInsertTrigger();
        // An empty parent employee id means there is no parent, so the detail lookup is skipped.
        if(!getParent().getString("employeeid").equals("")) setEmployeeDetail(); //IN CASE IT'S USED AS CHILD RECORD
        return result;
    }
     
    @Override
    protected boolean preUpdateTrigger() throws Exception {
        boolean result = super.preUpdateTrigger();
        // Other workflow statuses keep the employee fields as they are stored.
        if (getString("wf_status").equalsIgnoreCase("4") || //IN CASE IT'S USED AS STAND ALONE
                getString("wf_status").equalsIgnoreCase("6") ||
                getString("wf_status").equalsIgnoreCase("8") ||
                getString("wf_status").equalsIgnoreCase("9")) {
            setEmployeeDetail();
        }
        return result;
    }
    
    @Override
    protected void postInsertTrigger() throws Exception {      
        super.postInsertTrigger();
        CreateQuque();
    }

    @Override
    protected void postUpdateTrigger() throws Exception {
        super.postUpdateTrigger();
        CreateQuque();
    }
    
  /**
   * Unlike the other helpers, this one lets exceptions propagate to the post-insert or post-update
   * trigger. Each job covers one employee and one day, because startDate and endDate are both
   * forget_date.
   */
  private void CreateQuque() throws Exception {
		 	CscCalendar st = new CscCalendar(this.getString("docdate"));
			st.decDate();
        	DbInquiry inq_emp = new InitialInquiry(getUProfile()).getDbInquiry("TFORGETCARD0");
			inq_emp.setColumn("employeeid");
			inq_emp.setFilter("FSCARDID = '" + sqlText(this.getString("FSCARDID")) + "'");
			inq_emp.refresh();
			HashMap tmp_emp =null;
			while(inq_emp.next()){
				HashMap hmCon = new HashMap();
				hmCon.put("uprofile", this.userPro); // UserProfile
				hmCon.put("employeeid", "transfer");
				hmCon.put("companyid","100");
				hmCon.put("schemaname", this.userPro.getSchemaName());
				hmCon.put("lang", "THA");
				hmCon.put("appname", "TA"); // KNOW WHO USE THIS CLASS
				hmCon.put("startDate",this.getString("forget_date"));
				hmCon.put("endDate",this.getString("forget_date"));
				hmCon.put("cmdValue","transfer");
				hmCon.put("delStatus","true");
				// Both bounds hold the same id, so the range selects one employee, e.g. E001 gives
				// (employeeid between 'E001' and 'E001').
				hmCon.put("employeeBetween", "(employeeid between '" + sqlText(inq_emp.getString("employeeid")) + "' and '" + sqlText(inq_emp.getString("employeeid")) + "')");

				GenProcessQuque gpq = new GenProcessQuque();
				gpq.createQuque(this.userPro,"Auto TransferTime", "Auto TransferTime",
					"TransferTimeProcess","TFORGETCARD",
					"ProcessWorkFlowTime", "9",
					hmCon, "EXPORT_TXT", "P", "N", "cond");
			}    		
    }
}
