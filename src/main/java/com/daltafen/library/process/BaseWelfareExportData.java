/*
 * Gathers approved welfare claims that are not yet payable, totals their cost per employee and
 * formula, writes each total to MEMPL_AMT, then flags that employee's claims as payable, building
 * a text report along the way. process() works in two passes. The first walks mcomplain ordered by
 * employeeid and fills hemp (employee to formula-to-amount map) and empClaims (employee to cloned
 * claim records). The second walks hemp to save the amounts. createQuque adds a CSC_Quque entry
 * with status W, and updateQuque later marks it F with an end time.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BaseWelfareExportData extends WelfareProcess {
    public BaseWelfareExportData() {
    }
    
    @Override
    public void process() {
        int processall = 0;
        int success = 0;
        int error = 0;
        DbRecord complainRec = null;
        String exportmsg = "";

        try {
            setParamData();
            // checkDateTime supplies an optional date condition. When it is empty the filter is
            // only the payable/status clause; otherwise the two are joined with "and". Either way,
            // rows already flagged payable '1' are never picked up again.
            String filter = checkDateTime();
            if (filter.length() > 0)
                filter += " and ";
            filter += " (payable<>'1' or payable is null) and status='1' and approvestatus='1'";
            
            //ดึงข้อมูลแบบ
            DbInquiry welfare = new InitialInquiry(getUProfile()).getDbInquiry();
            welfare.initMyTable("mwelfare", "", "");
            welfare.setColumn("*");
            //ดึงข้อมูลสวัสดิการที่ Approve แล้ว
            DbInquiry complain = new InitialInquiry(getUProfile()).getDbInquiry();
            complain.initMyTable("mcomplain", "", "");
            complain.setColumn("*");
            complain.setOrderBy("employeeid");
            complain.setFilter(filter);
            // Attaching welfare as a child lets each claim row reach its mwelfare data through
            // getChild("mwelfare") in the loop below.
            complain.putChild(welfare);
            complain.refresh();
            
            // One record object is reused for every MEMPL_AMT row, with only these four columns
            // set before each save.
            DbRecord amt=new InitialRecord(getUProfile()).getDbRecord("MEMPL_AMT");
            amt.setColumn("employeeid,companyid,amounttabid,emp_data");
            
            // hemp maps employeeid to a map from the formulaid read off the welfare inquiry to the
            // summed cost, held as a String. empClaims maps employeeid to the claims that fed
            // those sums.
            HashMap hemp=new HashMap();
            HashMap empData=new HashMap();
            HashMap empClaims=new HashMap();
            double d=0.0;
            complain.refresh();
            exportmsg="=========================================\n";
            exportmsg+="      "+"LIST EMPLOYEE FROM WELFARE         \n";
            exportmsg+="=========================================\n";
            while (complain.next() && !isCancle()) {
            	// The clone keeps the claim for the second pass, after the inquiry cursor has
            	// moved on.
            	complainRec=complain.getCurrentDbRecord().cloneRecord(true);
            	exportmsg+=complain.getString("employeeid")+","+complain.getString("companyid")+","+complain.getCurrentDbRecord().getChild("mwelfare").getString("formulaid") +","+complain.getCurrentDbRecord().getDouble("cost")+"\n"; 
            	if(!hemp.containsKey(complain.getString("employeeid"))){
            		empData=new HashMap();
            		empData.put(welfare.getString("formulaid"),String.valueOf(complain.getCurrentDbRecord().getDouble("cost")));
            	}else{
            		// Amounts accumulate as strings. For two claims of 100.0 and 250.5 under one
            		// formula, the stored value goes from "100.0" to "350.5".
            		empData=(HashMap)hemp.get(complain.getString("employeeid"));
            		d=0.0;
            		if(empData.containsKey(welfare.getString("formulaid"))){
            			d=Double.parseDouble((String)empData.get(welfare.getString("formulaid")));
            		}
            		d+=complain.getCurrentDbRecord().getDouble("cost");
            		empData.put(welfare.getString("formulaid"), String.valueOf(d));
            	}
            	hemp.put(complain.getString("employeeid"), empData);
            	
            	// Each claim is held per employee here and flagged payable only after that
            	// employee's MEMPL_AMT rows are written.
            	if(!empClaims.containsKey(complain.getString("employeeid")))
            		empClaims.put(complain.getString("employeeid"), new ArrayList());
            	((ArrayList)empClaims.get(complain.getString("employeeid"))).add(complainRec);
            	
                alive("Process EmployeeID : " + complain.getString("employeeid") + " update data to welfare");
            }
            exportmsg+="\n"+"=========================================\n";
            exportmsg+="          "+"SAVE DATA TO AMT               \n";
            exportmsg+="=========================================\n";
            
            exportmsg+="[EMPLOYEEID]"+"[COMPANYID]"+"[AMOUNTTABID]"+"[EMP_DATA]\n";
            // The save pass handles one employee at a time. A failure is logged and counted in
            // error, and the loop then moves on to the next employee.
            Iterator it=hemp.keySet().iterator();
            String employeeid="";
            Iterator itEmp=null;
            String formulaid="";
            while(it.hasNext()&&!isCancle()){
            	processall++;
            	success++;
            	
            	employeeid=(String)it.next();
            	try{
            	empData=(HashMap)hemp.get(employeeid);
            	itEmp=empData.keySet().iterator();
            	while(itEmp.hasNext()){
                	formulaid=(String)itEmp.next();
                	
                	amt.set("employeeid",employeeid);
                	amt.set("companyid",getUProfile().get("companyid"));
                	amt.set("amounttabid",formulaid);
                	amt.set("emp_data",(String)empData.get(formulaid));
                	// A negative save result is turned into an exception so that this employee's
                	// claims below are not flagged payable.
                	if(amt.save() < 0)
                		throw new Exception("can't save MEMPL_AMT of " + employeeid);
                	
                	exportmsg+="["+employeeid+"]"+"["+getUProfile().get("companyid")+"]"+"["+formulaid+"]"+"["+(String)empData.get(formulaid)+"]\n";
                	
                	alive("Process EmployeeID : " + employeeid + " transfer data to amt");
            	}
            	// Claims are marked payable only after all of this employee's MEMPL_AMT rows have
            	// saved, so the filter excludes them on the next run.
            	Iterator itClaim=((ArrayList)empClaims.get(employeeid)).iterator();
            	while(itClaim.hasNext()){
            		DbRecord claimRec=(DbRecord)itClaim.next();
            		claimRec.set("payable", "1");
            		claimRec.save();
            	}
            	}catch(Exception ex){
            		error++;
            		MyLog.error(this, ex);
            	}
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        // processall counts employees reached in the save pass, not claims; error counts those
        // whose save threw.
        setMessage("Successful of Compareison Employee : " + processall );
        setFullMessage(exportmsg+"\nSuccessful of Compareison Employee : " + processall + "\n" + "Error " + error);
    }

    /**
     * Fills a fresh queue row. condition must contain ".ser", because parentid is the text before
     * it: "abc123.ser" gives "abc123". Without ".ser", indexOf returns -1 and substring throws.
     */
    public DbRecord createQuque(String condition) throws RemoteException {

        DbRecord db = new InitialRecord(upf).getDbRecord("com.daltafen.entity.CSC_Quque");
        CscCalendar d = new CscCalendar();

        db.clearField();
        db.set("ename", "export data to payroll");
        db.set("tname", "นำข้อมูลเข้าระบบเงินเดือน");
        db.set("class_name", "WelfareExportData");
        db.set("process_status", "W");
        db.set("process_type", "O");
        db.set("process_group", "E");
        db.set("owner", upf.get("appname"));
        db.set("remote_ip", upf.get("remote_ip"));
        db.set("employeeid", upf.getEmployee());
        db.set("companyid", upf.getComCode());
        db.set("user_name", upf.getUserName());
        db.set("screen_name", "WEL224_NSTDA.jsp");
        db.set("server_name", "NONE");
        // next_time and start_time get the same timestamp, and end_time holds "waiting" until
        // updateQuque overwrites it.
        db.set("next_time", d.getYYYYMMDDHHMMSS());
        db.set("start_time", d.getYYYYMMDDHHMMSS());
        db.set("end_time", "waiting");
        db.set("remark", "");
        db.set("process_priority", "9");
        db.set("condition", condition);
        db.set("parentid", db.getString("condition").substring(0, db.getString("condition").indexOf(".ser")));
        db.save();
        return db;
    }

    /**
     * Marks the queue row finished, with status F and the current time as end_time.
     */
    public void updateQuque(DbRecord db, String condition) throws RemoteException {
        CscCalendar d = new CscCalendar();
        db.set("process_status", "F");
        db.set("end_time", d.getYYYYMMDDHHMMSS());
        db.save();
    }
}
