/*
 * Before a Tabsentdate1 record is inserted or updated, fills its organisation fields (bu1 to bu5,
 * job, emp_group, emp_position, branch, bossid, salatype, workarea) from the Memployee row with
 * the same employeeid. The parent trigger runs first and its result is returned unchanged. The
 * lookup is skipped when employeeid is empty.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

public class Tabsentdate1 extends RecordCmp {
    /**
     * Created on the first lookup and reused; later calls only change its filter and columns.
     */
    private DbInquiry inqEmp = null;
    
	public Tabsentdate1() {
		super("Tabsentdate1","Tabsentdate1 Table");
	}

	protected boolean preInsertTrigger() throws Exception {
		boolean result = super.preInsertTrigger();
		if (!getString("employeeid").equals("")) {
			setEmployeeDetail();
		}
		return result;
	}

	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		if (!getString("employeeid").equals("")) {
			setEmployeeDetail();
		}
		return result;
	}

    private void setEmployeeDetail() {
        try{
            if (inqEmp == null) {
                inqEmp = new InitialInquiry(userPro).getDbInquiry();
                inqEmp.setParam(param);
                inqEmp.setSchemaName(userPro.getSchemaName());
                inqEmp.initMyTable("Memployee", "", "");
            }
            // Single quotes are doubled before the id goes into the filter, so A'1 becomes A''1.
            inqEmp.setFilter("employeeid='"+getString("employeeid").replace("'", "''")+"'");
            inqEmp.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea,  emp_position, emp_group, companyid");
            inqEmp.refresh();
            // If several rows match, the last one's values remain; if none match, the fields keep
            // their values. Errors are logged and do not stop the save.
            while(inqEmp.next()){
                set("bu1",inqEmp.getString("bu1"));
                set("bu2",inqEmp.getString("bu2"));
                set("bu3",inqEmp.getString("bu3"));
                set("bu4",inqEmp.getString("bu4"));
                set("bu5",inqEmp.getString("bu5"));
                set("job",inqEmp.getString("job"));
                set("emp_group",inqEmp.getString("emp_group"));
                set("emp_position",inqEmp.getString("emp_position"));
                set("branch",inqEmp.getString("branch"));
                set("bossid",inqEmp.getString("bossid"));
                set("salatype",inqEmp.getString("salatype"));
                set("workarea",inqEmp.getString("workarea"));                
            }
        }catch (Exception e) {
            MyLog.error(this,e);
        }
    }
}
