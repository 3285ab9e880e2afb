/*
 * Builds a payroll export for unpaid type-1 welfare complaints. process() reads the complaints in
 * employeeid order with their mwelfare child and keeps two maps keyed by employee id: hemp holds
 * [amount table id, running total], and empClaims holds copies of that employee's complaint
 * records. A second loop writes one MEMPL_AMT row per employee and only then saves that employee's
 * copies as payable='1', so complaints stay selectable while their amount is unsaved. createQuque
 * writes a queue record for this class with status W, and updateQuque sets a given record to F
 * with an end time, both through the inherited upf profile.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Selects unpaid type-1 requests, totals cost per employee, writes one MEMPL_AMT row per employee,
 * then marks that employee's complaints payable='1'.
 */
public class WelfareExportData extends WelfareProcess {
	@Override
	public void process() {
		// processall and success always rise together after a full save, while error counts
		// employees whose save threw.
		int processall=0;
		int success=0;
		int error=0;
		DbInquiry complain;
		String exportmsg="";
		try {
			setParamData();
			// checkDateTime may return an empty fragment, and "and" is added only when it is not
			// empty, so "" becomes just the reqtype and payable condition.
			String filter = checkDateTime();
			
			if(filter.length()>0) filter +=" and ";
			filter += " reqtype='1' and (payable<>'1' or payable is null)";
			DbInquiry welfare = new InitialInquiry(getUProfile()).getDbInquiry();
			welfare.initMyTable("mwelfare","","");
			welfare.setColumn("*");
			
			complain = new InitialInquiry(getUProfile()).getDbInquiry();
			complain.initMyTable("mcomplain","","");
			complain.setColumn("*");
			complain.setOrderBy("employeeid");
			complain.setFilter(filter);
			// Linking welfare as a child is what lets getChild("mwelfare") return the welfare row
			// for each complaint below.
			complain.putChild(welfare);
			complain.refresh();
			
			DbRecord amt = new InitialRecord(getUProfile()).getDbRecord("MEMPL_AMT");
			amt.setColumn("employeeid,companyid,amounttabid,emp_data");
			
			DbRecord complainRec = null;
			
			HashMap hemp = new HashMap();
			HashMap empClaims = new HashMap();
			Vector v = null;
			complain.refresh();
			exportmsg = "=========================================\n";
			exportmsg = exportmsg + "      LIST EMPLOYEE FROM WELFARE         \n";
			exportmsg = exportmsg + "=========================================\n";
			while(complain.next() && !isCancle()){
				// The clone is the record later set payable and saved; the cursor's current record
				// is only read.
				complainRec = complain.getCurrentDbRecord().cloneRecord(true);
				exportmsg = exportmsg+complain.getString("employeeid")+","+complain.getString("companyid")+","+
							complain.getCurrentDbRecord().getChild("mwelfare").getString("formulaid")+","+
							complain.getCurrentDbRecord().getDouble("cost")+"\n";
				// Example for one employee with costs 100.0 then 50.5: the first row makes
				// v=[formulaid, "100.0"]; the second parses 100.0, adds 50.5, removes index 1 and
				// appends "150.5". Index 0 keeps the formula id taken at the employee's first row.
				if(!hemp.containsKey(complain.getString("employeeid"))){
					v = new Vector();
					v.add(welfare.getString("formulaid"));
					v.add(String.valueOf(complain.getCurrentDbRecord().getDouble("cost")));
				}else{
					v = (Vector) hemp.get(complain.getString("employeeid"));
					double d = Double.parseDouble((String)v.get(1));		// Get Total Amount
					d += complain.getCurrentDbRecord().getDouble("cost");
					// The vector always has two elements here, so removing index 1 and appending
					// puts the new total back at index 1.
					v.remove(1);
					v.add(String.valueOf(d));	// Add Total Amount 
				}
				hemp.put(complain.getString("employeeid"), v);
				// Each complaint is held per employee and saved as payable only after that
				// employee's amount is written.
				if(!empClaims.containsKey(complain.getString("employeeid")))
					empClaims.put(complain.getString("employeeid"), new Vector());
				((Vector)empClaims.get(complain.getString("employeeid"))).add(complainRec);
				alive( "Process EmployeeID : "+complain.getString("employeeid")+" update data to welfare");
			}
			exportmsg = exportmsg+"\n=========================================\n";
			exportmsg = exportmsg+"          SAVE DATA TO AMT               \n";
			exportmsg = exportmsg+"=========================================\n";
			exportmsg = exportmsg+"[EMPLOYEEID][COMPANYID][AMOUNTTABID][EMP_DATA]\n";
			// HashMap gives no set order, so employees are written in an order unrelated to the
			// employeeid ordering of the query.
			Iterator it =hemp.keySet().iterator();
			String employeeid="";
			// Cancelling stops before the next employee; employees already written stay written
			// and the rest keep their payable value.
			while (it.hasNext()&& !isCancle()){
				try{
					// Counters rise after the save. An exception skips only that employee and
					// the loop goes on.
					employeeid = (String)it.next();
					v = (Vector)hemp.get(employeeid);
					amt.set("employeeid", employeeid);
					amt.set("companyid", getUProfile().get("companyid"));
					amt.set("amounttabid", (String)v.get(0));
					amt.set("emp_data", (String)v.get(1));
					// A negative save result counts as failure, and throwing here skips marking
					// that employee's complaints.
					if(amt.save() < 0)
						throw new Exception("can't save MEMPL_AMT of "+employeeid);
					Iterator itClaim = ((Vector)empClaims.get(employeeid)).iterator();
					while(itClaim.hasNext()){
						complainRec = (DbRecord)itClaim.next();
						complainRec.set("payable", "1");
						complainRec.save();
					}
					processall++;						// increase process allow
					success++;	
					exportmsg =exportmsg+"["+employeeid+"]["+
								getUProfile().get("companyid")+"]["+
								(String)v.get(0)+"]["+
								(String)v.get(1)+"]\n";
					alive("Process EmployeeID : "+employeeid+" transfer data to amt");
				}catch (Exception ex){
					error++;
					MyLog.error(this, ex);
				}
			}
			
			
		} catch (Exception e) {
			// Anything failing outside the per-employee try ends the work early, yet the messages
			// below are still set with the counts reached so far.
			MyLog.error(this, e);
		}
		
		setMessage("Successful of Compareison Employee : "+processall);
		setFullMessage(exportmsg+"\nSuccessful of Compareison Employee : "+processall+"\nError "+error);
		
	}
	
	/**
	 * parentid is the condition text before ".ser", so "abc.ser" gives "abc"; a condition without
	 * ".ser" makes indexOf return -1 and substring throws before the save.
	 */
	public DbRecord createQuque(String condition) throws RemoteException{
		DbRecord db = new InitialRecord(upf).getDbRecord("com.daltafen.entity.CSC_Quque");
		CscCalendar d = new CscCalendar();
		
		db.clearField();
		db.set("ename","export data to payroll");
		db.set("tname","นำข้อมูลเข้าระบบเงินเดือน");
		db.set("class_name","WelfareExportData");
		db.set("process_status","W");
		db.set("process_type","O");
		db.set("process_group","E");
		db.set("owner",upf.get("appname"));
		db.set("remote_ip",upf.get("remote_ip"));
		db.set("employeeid",upf.getEmployee());
		db.set("companyid",upf.getComCode());
		db.set("user_name",upf.getUserName());
		db.set("screen_name","WEL224_NSTDA.jsp");
		db.set("server_name","NONE");
		// next_time and start_time come from the same calendar instance, and end_time stays
		// "waiting" until updateQuque replaces it.
		db.set("next_time",d.getYYYYMMDDHHMMSS());
		db.set("start_time",d.getYYYYMMDDHHMMSS());
		db.set("end_time","waiting");
		db.set("remark","");
		db.set("process_priority","9");
		db.set("condition",condition);
		db.set("parentid",db.getString("condition").substring(0,db.getString("condition").indexOf(".ser")));
		db.save();
		return db;
	}
	
	public void updateQuque(DbRecord db,String condition)throws RemoteException{
		CscCalendar d = new CscCalendar();
		 
		db.set("process_status","F");
		db.set("end_time",d.getYYYYMMDDHHMMSS());
		db.save();
	}

}
