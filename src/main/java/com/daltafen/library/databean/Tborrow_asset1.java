/*
 * Keeps asset borrowing lines in step with the asset master and the employee asset table. Before
 * each insert, update or delete, saveAssetStatus() updates masset and writes an mempl_asset row; a
 * failure returns false from the trigger. set() collects fields named with "ROWS" into per-asset
 * maps. updateRecord() then saves one Tborrow_asset1 row per asset and sets the parent
 * Tborrow_asset status from how many lines have status "3".
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp0;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.MyLog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

public class Tborrow_asset1 extends RecordCmp0{
	
	private HashMap RecRow = null;
	
	public Tborrow_asset1(){
		super("Tborrow_asset1","Tborrow_asset1 table");	
	}
	
	protected boolean preInsertTrigger(){
		try {
			saveAssetStatus(getString("status"));
			return super.preInsertTrigger();
		}catch(Exception ex){
			MyLog.error((keepLog) this, ex);
			return false;
		}
	}

	protected boolean preUpdateTrigger(){
		try {
			
			saveAssetStatus(getString("status"));
			return super.preUpdateTrigger();
		}catch(Exception ex){
			MyLog.error((keepLog) this, ex);
			return false;
		}
	}
	
	@Override
	protected boolean preDeleteTrigger(){
		try{
			// Deleting a line counts as a return, so status "3" is passed in.
			saveAssetStatus("3");
			return super.preDeleteTrigger();
		}catch(Exception ex){
			MyLog.error((keepLog) this, ex);
			return false;
		}
	}
	/**
	 * masset is changed only when exactly one row matches this assetid and company. Status "3"
	 * clears owner and takes returndate from this line; any other status sets owner to the
	 * employee and keeps masset's returndate. The mempl_asset row takes its status from this
	 * record, not from the parameter. A negative save result becomes an exception, rethrown as
	 * RuntimeException.
	 */
	private void saveAssetStatus(String status){
			try{
				DbRecord rec = new  InitialRecord(this.userPro).getDbRecord("masset");
				rec.setColumn("assetid,companyid,status,owner,borrowdate,returndate");
				rec.set("assetid",getString("assetid"));
				rec.set("companyid",this.getUProfile().get("companyid"));
				
				
					if(rec.search() == 1){
						if(!status.equals("3")){
							rec.set("owner",getString("employeeid"));	
							rec.set("returndate", rec.getString("returndate"));
						} else {
							rec.set("owner","");
							rec.set("returndate",getString("returndate"));
						}
						rec.set("status", status);
						rec.set("borrowdate", getString("borrowdate"));
						if(rec.save() < 0) throw new Exception("masset not saved");
						
						System.out.println("===============================");
						System.out.println("         UPDATE ASSET          ");
						System.out.println("\tEMPLOYEEID="+getString("employeeid"));
						System.out.println("\t    STATUS="+status);
						System.out.println("\t   ASSETID="+getString("assetid"));
						System.out.println("===============================");
					}
				
				DbRecord mrec = new InitialRecord(this.userPro).getDbRecord("mempl_asset");
				mrec.setColumn("employeeid,companyid,line_no,assetid,status,receivedate,returndate," + 
						"remarks,treturndate,providers,recipients");
				mrec.set("EMPLOYEEID",getString("EMPLOYEEID"));
				mrec.set("COMPANYID",getString("COMPANYID"));
				mrec.set("LINE_NO",getString("LINE_NO"));
				mrec.set("ASSETID",getString("ASSETID"));
				mrec.set("STATUS",getString("STATUS"));
				mrec.set("RECEIVEDATE",getString("BORROWDATE"));
				mrec.set("RETURNDATE",getString("RETURNDATE"));
				mrec.set("REMARKS",getString("REMARKS"));
				mrec.set("TRETURNDATE",getString("RETURNDATE"));				
				mrec.set("PROVIDERS",getString("PROVIDERS"));
				mrec.set("RECIPIENTS",getString("RECIPIENTS"));
				if(mrec.save() < 0) throw new Exception("mempl_asset not saved");
				
			}catch(Exception re){
				
				MyLog.error((keepLog) this, re);
				throw new RuntimeException(re);
			}
		}
	
	//ฟังก์ชั่นสำหรับการ set ข้อมูลลงใน RecRow ในกรณีที่เป็น row
	public boolean set(String field, String data) {
		boolean chk =false;
		if(field.toUpperCase().indexOf("ROWS")>-1){
			HashMap subRow = null;
			// The text after ROWS is the asset key, e.g. "statusRowsA01" stores STATUS under
			// "A01". These fields never reach the parent's set().
			String hname = field.substring(field.toUpperCase().indexOf("ROWS")+4,
					field.length()).toUpperCase();
			String fname = field.substring(0,field.toUpperCase()
					.indexOf("ROWS")).toUpperCase();
			if(RecRow==null){
				RecRow = new HashMap();
			}
			if(RecRow.containsKey(hname)){
				subRow = (HashMap)RecRow.get(hname);
			}else{
				subRow = new HashMap();
			}
			
			subRow.put(fname, data);
			RecRow.put(hname, subRow);
		
			chk = true;
		}else{
			chk = super.set(field, data);
		}
		return chk;
	}
	
	//ฟังก์ชั่น สำหรับการ save/update ข้อมูลลงในตารางหลัก และตามรถด้ว๋ยว่าข้อมูลมี สถานะ = 3 หรือไม่
	protected void updateRecord() throws SQLException{
		try{
			//เช็คว่า ข้อมูล RecRow ต่ำกว่า ค่า null หรือไม่
			if(RecRow!=null){
				int cstatus = 0;
				int crecord = 0;
				DbRecord rec = new InitialRecord(this.getUProfile()).getDbRecord("Tborrow_asset1");
				rec.setColumn(this.getArrayFieldList());
				Iterator it = RecRow.keySet().iterator();
				String key = "";
				String subkey = "";
				String subdata = "";
				HashMap subRec = null;
				//วนหาค่าข้อมูลลูก
				//เพื่อ ตรวจสอบว่า กี่ record ที่มีสถานะ เท่ากับ 3 และเท่าไหร่
				while(it.hasNext()){
					key = (String)it.next();
					subkey = "";
					subdata = "";
						crecord++;
						rec.set("borrowid",this.getString("borrowid"));
						rec.set("companyid",this.getString("companyid"));
						rec.set("employeeid",this.getString("employeeid"));
						rec.set("assetid",key);
						subRec = (HashMap) RecRow.get(key);
						Iterator it2 = subRec.keySet().iterator();
						while(it2.hasNext()){
							subkey = (String) it2.next();
							subdata = (String) subRec.get(subkey);
							rec.set(subkey,subdata);
						}
						if(rec.getString("status").equals("3"))cstatus++;
					
					rec.save();
				}
				if(crecord >0){
//					 เอาค่า หลักรวมของ ครุภัณฑ์ ในตาราง หลัก
					DbRecord recMom = new InitialRecord(this.getUProfile()).getDbRecord("Tborrow_asset");
					recMom.setColumn("borrowid,companyid,status");
					recMom.set("borrowid", this.getString("borrowid"));
					recMom.set("companyid",this.getString("companyid"));
					if(crecord == cstatus){
						recMom.set("status",  "3");
					}else{
						recMom.set("status", "2");
					}
					recMom.save();
				}
			}else{
				super.updateRecord();
			}
		}catch(Exception e){
			MyLog.error((keepLog) this, e);
			if(e instanceof SQLException) throw (SQLException) e;
			// Other exceptions are wrapped so callers see only SQLException.
			throw new SQLException(e.getMessage(), e);
			
		}
		
	}
}
