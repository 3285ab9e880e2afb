/*
 * Exports a chosen list of confirmed welfare complaints to MEMPL_AMT as per-employee totals, and
 * moves any complaint to a later month when its bill date falls after the employee's salary-period
 * end date. process() builds its filter from the request's complainlist, sums each employee's cost
 * in hemp, and asks checkDataReturn about every complaint. An accepted complaint is held in
 * empClaims with payable='2' and saved after its employee's amount. A deferred one is saved at
 * once with payable='1' and confirm='1', and its cost is taken back off the total. createQuque and
 * updateQuque open and close the queue record for this class, and request values and employee ids
 * are put into SQL text through escapeSql.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WelfareExportData_MPT extends WelfareProcess {
	@Override
	public void process() {
		int processall=0;
		int success=0;
		int error=0;
		DbInquiry complain;
		String exportmsg="";
		CheckNull chk = new CheckNull();
		try {
			setParamData();
			String filter = checkDateTime();
			
			if(filter.length()>0) filter +=" and ";
			
			// Each list item must contain ':' and only the part before the first ':' is used, so
			// "C1:x,C2:y" builds "'C1','C2',". An item with no ':' makes substring throw, which
			// the outer catch logs, and nothing is exported.
			String complist = (String) data.get("complainlist");
			String[] arrcomplist = complist.split(",");
			
			String compList = "";
			for(int v=0;v<arrcomplist.length;v++){
				compList += "'"+escapeSql(arrcomplist[v].substring(0, arrcomplist[v].indexOf(":")))+"',";
			}
			
			if(compList.length()>0){
				// Drops the trailing comma, so "'C1','C2'," becomes "'C1','C2'".
				compList = compList.substring(0, compList.length()-1);
				filter +=" complainid in ("+compList+")";
			}
			
			if(filter.length()>0) filter +=" and ";
			// Only rows with confirm='2' that are not already payable='2' are selected, and a null
			// or empty payable counts as not exported.
			filter += " (payable<>'2' or payable is null or payable='') and confirm='2'";
			
			DbInquiry welfare = new InitialInquiry(getUProfile()).getDbInquiry();
			welfare.initMyTable("mwelfare","","");
			welfare.setColumn("*");
			
			complain = new InitialInquiry(getUProfile()).getDbInquiry();
			complain.initMyTable("mcomplain","","");
			complain.setColumn("*");
			complain.setOrderBy("employeeid");
			complain.setFilter(filter);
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
			boolean saveAmt=false;
			while(complain.next() && !isCancle()){
				complainRec = complain.getCurrentDbRecord().cloneRecord(true);
				exportmsg = exportmsg+complain.getString("employeeid")+","+complain.getString("companyid")+","+
							complain.getCurrentDbRecord().getChild("mwelfare").getString("formulaid")+","+
							complain.getCurrentDbRecord().getDouble("cost")+"\n";
				
				if(!hemp.containsKey(complain.getString("employeeid"))){
					v = new Vector();
					// When the welfare row has no formula id, the fixed id WEL01 becomes the
					// amount table id for this employee.
					if(welfare.getString("formulaid").length()>0)
						v.add(welfare.getString("formulaid"));
					else
						v.add("WEL01");
					v.add(String.valueOf(complain.getCurrentDbRecord().getDouble("cost")));
				}else{
					v = (Vector) hemp.get(complain.getString("employeeid"));
					double d = Double.parseDouble((String)v.get(1));		// Get Total Amount
					d += complain.getCurrentDbRecord().getDouble("cost");
					v.remove(1);
					v.add(String.valueOf(d));	// Add Total Amount 
				}
				// The cost is in the employee total; a complaint deferred below takes it out again.
				hemp.put(complain.getString("employeeid"), v);
				
				// Every clone starts out marked as exported; the deferred branch below overwrites
				// this before saving.
				complainRec.set("payable", "2");
				
				// True when the complaint's occurdate is on or before the end date of the
				// employee's salary period.
				if(this.checkDataReturn(complain.getString("employeeid"),complain.getString("occurdate"))){
					saveAmt = true;
					// saved as exported only after the employee's amount is written
					if(!empClaims.containsKey(complain.getString("employeeid")))
						empClaims.put(complain.getString("employeeid"), new Vector());
					((Vector)empClaims.get(complain.getString("employeeid"))).add(complainRec);
				}else{		// กรณีที่ต้องเลื่อนไป ณ เดือนถัดไป
					// Example: a running total of "150.0" with a deferred cost of 50.0 becomes
					// "100.0".
					v.set(1, String.valueOf(Double.parseDouble((String)v.get(1)) - complain.getCurrentDbRecord().getDouble("cost")));
					complainRec.set("payable", "1");
					complainRec.set("confirm", "1");
					// A deferred complaint is saved right away, whatever happens later to its
					// employee's amount row.
					complainRec.save();
					exportmsg = exportmsg+complain.getString("employeeid") +" shift next month please check billdate["+complain.getString("occurdate")+"]\n";
				}
				alive( "Process EmployeeID : "+complain.getString("employeeid")+" update data to welfare");
			}
			
			// saveAmt is true once any complaint was exported.
			if(saveAmt){
				exportmsg = exportmsg+"\n=========================================\n";
				exportmsg = exportmsg+"          SAVE DATA TO AMT               \n";
				exportmsg = exportmsg+"=========================================\n";
				exportmsg = exportmsg+"[EMPLOYEEID][COMPANYID][AMOUNTTABID][EMP_DATA]\n";
				// Every employee in hemp is written, including one whose complaints were all
				// deferred; that total is then back to 0.0, for example 50.0 - 50.0.
				Iterator it =hemp.keySet().iterator();
				String employeeid="";
				while (it.hasNext() && !isCancle()){
					try{
						// The counters rise before the save, and a failure takes back only
						// success, so processall also counts employees that failed.
						processall++;						// increase process allow
						success++;	
						employeeid = (String)it.next();
						v = (Vector)hemp.get(employeeid);
						amt.set("employeeid", employeeid);
						amt.set("companyid", getUProfile().get("companyid"));
						amt.set("amounttabid", (String)v.get(0));
						
						// an existing amount record gets the new total added to it
						if(amt.search() == 1){
							amt.set("emp_data",Double.parseDouble(chk.chkNullString(amt.getString("emp_data"), "0"))+Double.parseDouble((String)v.get(1)));
						}else{
							amt.set("emp_data", (String)v.get(1));
						}
						
						if(amt.save() < 0)
							throw new Exception("can't save MEMPL_AMT of "+employeeid);
						// Needed because an employee whose complaints were all deferred has no
						// entry in empClaims.
						if(empClaims.containsKey(employeeid)){
							Iterator itClaim = ((Vector)empClaims.get(employeeid)).iterator();
							while(itClaim.hasNext())
								((DbRecord)itClaim.next()).save();
						}
						exportmsg =exportmsg+"["+employeeid+"]["+
									getUProfile().get("companyid")+"]["+
									(String)v.get(0)+"]["+
									(String)v.get(1)+"]\n";
						alive("Process EmployeeID : "+employeeid+" transfer data to amt");
					}catch (Exception ex){
						// A failing employee is logged and counted, and the loop goes on to the next one.
						MyLog.error(this, ex);
						success--;
						error++;
					}
				}
			}
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		setMessage("Successful of Compareison Employee : "+processall);
		setFullMessage(exportmsg+"\nSuccessful of Compareison Employee : "+processall+"\nError "+error);
		
	}
	
	public DbRecord createQuque(String condition) throws RemoteException{
		DbRecord db = new InitialRecord(upf).getDbRecord("com.daltafen.entity.CSC_Quque");
		CscCalendar d = new CscCalendar();
		
		db.clearField();
		db.set("ename","export data to payroll");
		db.set("tname","นำข้อมูลเข้าระบบเงินเดือน");
		db.set("class_name","WelfareExportData_MPT");
		db.set("process_status","T");
		db.set("process_type","O");
		db.set("process_group","E");
		db.set("owner",upf.get("appname"));
		db.set("remote_ip",upf.get("remote_ip"));
		db.set("employeeid",upf.getEmployee());
		db.set("companyid",upf.getComCode());
		db.set("user_name",upf.getUserName());
		db.set("screen_name","WEL224_NSTDA.jsp");
		db.set("server_name","NONE");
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
	
	/**
	 * Looks up the employee's salary type period and returns true when billdate is on or before
	 * its end_date. Any exception is logged and the result is false, which makes the caller defer
	 * the complaint.
	 */
	private boolean checkDataReturn(String employeeid,String billdate){
		DataSet ds = null;
		boolean result=false;
		
		try{
			String sql = "select top 1 emp.employeeid,emp.salatype,sa1.start_date,sa1.end_date from memployee emp "+
						 " left join msalatype1 sa1 on sa1.codeid=emp.salatype"+
						 " where posted!=2 and employeeid='"+escapeSql(employeeid)+"'"+ 
			 			" order by start_date ";	
			
			ds = new DataSet(sql,getUProfile().getDbName(),"msalatype1");
			ds.setFetchAll(false);
			ds.initConnection(getUProfile());
			
			CscCalendar bill = new CscCalendar(billdate);
			CscCalendar saladate = null;
			
			// With "top 1" at most one row comes back: the one with the earliest start_date.
			// saladate then holds that row's end_date.
			while(ds.next()){
				saladate = new CscCalendar(ds.getString("end_date"));
			}
			
			if(bill.beforeEqualsDate(saladate))
				return true;
			
		}catch(Exception ex){
			MyLog.error(this, getUProfile(), ex);
		}
		
		return result;
	}
	
	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
