/*
 * Record bean that, before insert, copies organisation and job fields from Memployee onto itself.
 * It looks the employee up by this record's own employeeid and does nothing when that id is empty.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

public class Tforgetcard1_tmp extends RecordCmp {

    /**
     * Created on the first lookup and reused by later inserts on the same instance.
     */
    private DbInquiry inqEmp = null;

    public Tforgetcard1_tmp() {
        super("Tforgetcard1_tmp", "Tforgetcard1_tmp Table");
    }
    
    /**
     * The last matching employee row wins. With no match, the fields are left unchanged.
     * Exceptions are logged and swallowed, so the insert continues.
     */
    private void setEmployeeDetail() {
        try {
            if (inqEmp == null) {
                inqEmp = new InitialInquiry(userPro).getDbInquiry();
                inqEmp.setParam(param);
                inqEmp.setSchemaName(userPro.getSchemaName());
                inqEmp.initMyTable("Memployee", "", "");                
            }
            // The filter uses this record's employeeid rather than a parent's.
            inqEmp.setFilter("employeeid='" + sqlText(this.getString("employeeid")) + "'");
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
     * Null stays null. Otherwise single quotes are doubled for use inside a SQL literal.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected boolean preInsertTrigger() throws Exception {
        boolean result = super.preInsertTrigger();
        if(!getString("employeeid").equals("")) setEmployeeDetail(); //IN CASE IT'S USED AS CHILD RECORD
        return result;
    }

}
