/*
 * Copies employees' welfare selections from tprocess_temp into Twelfare_reg and deletes each
 * copied temp row. getProcessList reads the employeeSelect parameter, builds an employeeid filter
 * and returns cloned tprocess_temp records for MWELFARE/WELID rows. process() then passes each
 * record, together with one shared Twelfare_reg record, to CompareisonWelfare. The budget, budid
 * and request parameters apply to every row, and success and error count per-record outcomes for
 * the final message.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class TranferCompareisonEmp extends WelfareProcess {
    /**
     * Built up by the loop in getProcessList into an in-clause; left empty, it means no employee
     * restriction.
     */
    private String EmpFilter = "";
    private int success = 0;
    private int error = 0;

    public TranferCompareisonEmp() {
    }

    @Override
    public void setParamData() {
        hParam.put("employeeSelect", getParamData("employeeSelect"));
        hParam.put("budget", getParamData("budget"));
        hParam.put("budid", getParamData("budid"));
        hParam.put("request", getParamData("request"));
    }

    @Override
    public Vector getProcessList() {
        Vector v = new Vector();
        try {
            setParamData();
         
        String[] empList = getParamValue("employeeSelect").toString().split(",");
        
        // quotes are doubled so an id cannot break out of the SQL literal
        for (int c = 0; c < empList.length; c++) {
            // For employeeSelect "E01,,O'Neil" the empty item is skipped and the clause becomes
            // employeeid in ('E01','O''Neil').
            if (empList[c].length() > 0)
                EmpFilter += "'" + empList[c].replace("'", "''") + "',";
        }
        // substring drops the trailing comma left by the loop.
        if (EmpFilter.length() > 0)
        	EmpFilter = "employeeid in (" + EmpFilter.substring(0, EmpFilter.length() - 1) + ")";

        String filter = "tablenames='MWELFARE' and fieldnames='WELID'";
        
        // With no selected ids, every MWELFARE/WELID temp row is returned.
        if (EmpFilter.length() > 0)
            filter += " and " + EmpFilter;
       DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
           inq.setParam(data);
           inq.setSchemaName(upf.getSchemaName());
           inq.initMyTable("tprocess_temp", "", "employeeid");
           inq.setColumn("processid,companyid,tablenames,fieldnames,employeeid,fieldvalue,isfixed,isselected");
           inq.setFilter(filter);
           inq.refresh();

       while (inq.next()) { //ส่งค่า
    	   // Records are cloned so each list entry survives the cursor moving on and can later be
    	   // deleted on its own.
    	   v.addElement(inq.getCurrentDbRecord().cloneRecord(true));
       }
       return v;
        
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return v;
    }

    @Override
    public void process() throws Exception {
        Vector vt = processList;
        DbRecord tprocess = new InitialRecord(getUProfile()).getDbRecord("Twelfare_reg");
        tprocess.setColumn("companyid,welid,employeeid,isfixed,transferdate,transfertime,budid,budget,request");

        // The loop stops early once isCancle() is true, though the messages still report vt.size()
        // as the total.
        for (int i = 0; i < vt.size() && !isCancle(); i++) {
            DbRecord empRec = (DbRecord) vt.elementAt(i);
            
            CompareisonWelfare(empRec, tprocess);
            alive("Process EmployeeID : " + empRec.getString("employeeid") + " [" + i + " of " + vt.size() + "]");
        }
        setMessage("Successful of Compareison Employee : " + vt.size());
        setFullMessage("Successful of Compareison Employee : " + vt.size() + "\n" + "Success : " + success + "\n" + "Error : " + error + "\n");
    }

    /**
     * Fills the reused Twelfare_reg record from one temp row plus the run parameters. The temp row
     * is deleted only after the save returns; any exception counts an error and leaves the temp
     * row in place.
     */
    private void CompareisonWelfare(DbRecord employeeid, DbRecord tprocess) {
        String budid = getParamData("budid");
        String budget = getParamData("budget");
        String request = getParamData("request");
        try {
        	tprocess.set("companyid", employeeid.getString("companyid"));
        	tprocess.set("welid", employeeid.getString("fieldvalue"));
        	tprocess.set("employeeid", employeeid.getString("employeeid"));;
        	tprocess.set("budid", budid);
        	tprocess.set("budget", budget);
        	tprocess.set("request", request);
        	tprocess.set("fieldvalue", employeeid.getString("fieldvalue"));
        	tprocess.set("gendate", employeeid.getString("gendate"));
        	tprocess.set("gentime", employeeid.getString("gentime"));
        	// Date and time are read from two separate calendar objects.
        	tprocess.set("transferdate", new CscCalendar().getYYYYMMDD());
        	tprocess.set("transfertime", new CscCalendar().getHHMMSS());
        	tprocess.set("isfixed", employeeid.getString("isfixed"));
        	
        	tprocess.save();
        	employeeid.delete();
            success++;
        } catch (Exception e) {
            error++;
            MyLog.error(this, e);
        }

    }
}
