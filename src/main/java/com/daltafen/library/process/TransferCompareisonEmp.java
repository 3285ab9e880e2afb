/*
 * Moves selected welfare rows from tprocess_temp into Twelfare_reg, deleting each temp row once
 * its copy is saved. getProcessList returns, for each matching temp row, a Vector of ten strings
 * in fixed positions. process() rebuilds a tprocess_temp record from those positions, searches it,
 * and hands it with one shared Twelfare_reg record to CompareisonWelfare. Each row's budid comes
 * from its own fieldvalue2 rather than a parameter, and its processid becomes line_no.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class TransferCompareisonEmp extends WelfareProcess {
    private String EmpFilter = "";
    private int success = 0;
    private int error = 0;

    public TransferCompareisonEmp() {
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
            // Empty items from doubled or trailing commas are skipped, so "A1,,B2," yields
            // 'A1','B2',.
            if (empList[c].length() > 0)
                EmpFilter += "'" + empList[c].replace("'", "''") + "',";
        }
        // The trailing comma is removed, giving employeeid in ('A1','B2').
        if (EmpFilter.length() > 0)
        	EmpFilter = "employeeid in (" + EmpFilter.substring(0, EmpFilter.length() - 1) + ")";

        String filter = "tablenames='MWELFARE' and fieldnames='WELID'";
        
        if (EmpFilter.length() > 0)
            filter += " and " + EmpFilter;
       DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
           inq.setParam(data);
           inq.setSchemaName(upf.getSchemaName());
           inq.initMyTable("tprocess_temp", "", "employeeid");
           inq.setColumn("processid,companyid,tablenames,fieldnames,employeeid,fieldvalue,fieldvalue2,isfixed,isselected");
           inq.setFilter(filter);
           inq.refresh();
           
           Vector vc = null;
           DbRecord employeeid = null;
           // Plain strings are stored instead of records, in the order processid, employeeid,
           // tablenames, fieldvalue, companyid, fieldvalue2, gendate, gentime, isfixed,
           // fieldnames. process() reads them back by these indexes.
           while (inq.next()) { //ส่งค่า
        	   vc = new Vector();
        	   employeeid = inq.getCurrentDbRecord();
        	   vc.add(employeeid.getString("processid"));
        	   vc.add(employeeid.getString("employeeid"));
        	   vc.add(employeeid.getString("tablenames"));
        	   vc.add(employeeid.getString("fieldvalue"));
        	   vc.add(employeeid.getString("companyid"));
        	   vc.add(employeeid.getString("fieldvalue2"));
        	   vc.add(employeeid.getString("gendate"));
        	   vc.add(employeeid.getString("gentime"));
        	   vc.add(employeeid.getString("isfixed"));
        	   vc.add(employeeid.getString("fieldnames"));
        	   
        	   v.addElement(vc);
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
        tprocess.setColumn("companyid,welid,employeeid,isfixed,transferdate,transfertime,budid,budget,request,line_no");

        // A single tprocess_temp record is refilled for every entry.
        DbRecord empRec = new InitialRecord(getUProfile()).getDbRecord("tprocess_temp");
        empRec.setColumn("processid,companyid,tablenames,fieldnames,employeeid,fieldvalue,fieldvalue2,isfixed,isselected");
        Vector vc = null;
        
        for (int i = 0; i < vt.size() && !isCancle(); i++) {
            vc = (Vector)vt.get(i);
            
            // Only positions 0 to 5 and 9 are copied before search() runs. Positions 6 to 8
            // (gendate, gentime, isfixed) are not set here.
            empRec.set("processid", (String)vc.get(0));
            empRec.set("employeeid", (String)vc.get(1));
            empRec.set("tablenames", (String)vc.get(2));
            empRec.set("fieldvalue", (String)vc.get(3));
            empRec.set("companyid", (String)vc.get(4));
            empRec.set("fieldvalue2", (String)vc.get(5));
            empRec.set("fieldnames", (String)vc.get(9));
            // search() runs with the fields just set, before the values are copied to Twelfare_reg
            // and the row is deleted.
            empRec.search();
            
            CompareisonWelfare(empRec, tprocess);
            alive("Process EmployeeID : " + empRec.getString("employeeid") + " [" + i + " of " + vt.size() + "]");
        }
        setMessage("Successful of Compareison Employee : " + vt.size());
        setFullMessage("Successful of Compareison Employee : " + vt.size() + "\n" + "Success : " + success + "\n" + "Error : " + error + "\n");
    }

    /**
     * budid is not read from the parameters here; it comes from the row's fieldvalue2 below.
     */
    private void CompareisonWelfare(DbRecord employeeid, DbRecord tprocess) {
        String budget = getParamData("budget");
        String request = getParamData("request");
        try {
        	tprocess.set("companyid", employeeid.getString("companyid"));
        	tprocess.set("welid", employeeid.getString("fieldvalue"));
        	tprocess.set("employeeid", employeeid.getString("employeeid"));
        	// processid goes to line_no, which process() added to the column list.
        	tprocess.set("line_no", employeeid.getString("processid"));
        	tprocess.set("budid", employeeid.getString("fieldvalue2"));
        	tprocess.set("budget", budget);
        	tprocess.set("request", request);
        	tprocess.set("fieldvalue", employeeid.getString("fieldvalue"));
        	tprocess.set("gendate", employeeid.getString("gendate"));
        	tprocess.set("gentime", employeeid.getString("gentime"));
        	tprocess.set("transferdate", new CscCalendar().getYYYYMMDD());
        	tprocess.set("transfertime", new CscCalendar().getHHMMSS());
        	tprocess.set("isfixed", employeeid.getString("isfixed"));
        	
        	tprocess.save();
        	// The temp row is deleted only after the save returns without exception; an exception
        	// skips the delete and adds to error.
        	employeeid.delete();
            success++;
        } catch (Exception e) {
            error++;
            MyLog.error(this, e);
        }

    }
}
