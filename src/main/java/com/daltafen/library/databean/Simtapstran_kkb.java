/*
 * Applies an approval or route-back action from the request parameters to appraisal records. After
 * an approval it assigns A, B or C grades by quota. approveConfirm reads __status, __update,
 * __updatefield and __returnfield, then walks every parameter. A __lineg entry updates one record
 * found by runno. A __ch entry finds a record by key fields and either sets the new status or, for
 * R, mails the earlier stage and resets the status fields. Groups touched by __lineg entries are
 * collected and handed to genGrade.
 */
package com.daltafen.library.databean;

import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Simtapstran_kkb extends Tapstran{


	/**
	 * Returns how many __ch entries were saved, or 0 when __status is absent or empty. Any
	 * exception is logged, and the count reached so far is returned with later parameters left
	 * unprocessed.
	 */
	public  int approveConfirm(){
		int check =0;
		try{ 
			if (param.get("__status")==null||param.get("__status").equals("")){return 0;}
			param.keySet().iterator();
			DbRecord rec = new InitialRecord(this.getUProfile()).getDbRecord("Tapstran");
			DbInquiry inq =null;
			DbInquiry returnInq = null;
			DbInquiry inq_bu2 = null;
			DbInquiry inq_pos = null;
			String addCol="";
			SendMail sendM=null;
			
			HashMap box = new HashMap();
			
			// __update names extra columns to load and save; they are appended to the fixed column
			// list.
			String upDate = (String)param.get("__update");
			if(!upDate.equalsIgnoreCase("")) addCol +=","+upDate;
			
			// When routing back from the second approver, the extra columns are replaced rather
			// than extended by APSAPPROVE2, whose value picks the mail recipient below.
			if(((String)param.get("__status")).equals("R") && ((String)param.get("__returnfield")).endsWith("APSAPPSTATUS2")) addCol = "APSAPPROVE2";

			if(addCol.equals(""))rec.setColumn("APSID,EMP_GROUP,APSASSESSOR,APSASSESSY,APSASSSOURCE,APSASYSOURCE,APSSTATUS,APSAPPSTATUS1,APSAPPSTATUS2,APSAPPROVE1");
			else rec.setColumn("APSID,EMP_GROUP,APSASSESSOR,APSASSESSY,APSASSSOURCE,APSASYSOURCE,APSSTATUS,APSAPPSTATUS1,APSAPPSTATUS2,APSAPPROVE1,"+addCol);
			
			HashMap temp = this.param;
				
			Iterator e = temp.keySet().iterator();
			String nameField="",value="";
			while(e.hasNext()){
				nameField = (String)e.next();
				
				// Only keys holding a marker and a colon are handled; all other parameters are
				// ignored.
				if((nameField.indexOf("__lineg")>=0 && nameField.indexOf(":")>=0) || (nameField.indexOf("__ch")>=0&& nameField.indexOf(":")>=0)){
					if(nameField.indexOf("__lineg")>=0 && nameField.indexOf(":")>=0){
						value = (String)param.get(nameField);
						// The text after the last colon is the run number, e.g. __lineg:15 loads
						// runno 15.
						rec.set("runno",nameField.substring(nameField.lastIndexOf(":")+1));
						rec.search("runno");
						
						// The value holds column:value pairs, e.g. APSGRADE:B:APSASSDESC:2. An odd
						// token count makes the second nextToken throw, which ends the whole loop.
						StringTokenizer tokenV = new StringTokenizer(value,":");
						while(tokenV.hasMoreTokens()){
							rec.set(tokenV.nextToken(),tokenV.nextToken());
						}
						rec.save();
						// Key and value are both APSID:EMP_GROUP, so each group is collected once
						// however many lines belong to it.
						if(((String)param.get("__updatefield")).equalsIgnoreCase("APSSTATUS"))box.put(rec.getString("APSID")+":"+rec.getString("EMP_GROUP"),rec.getString("APSID")+":"+rec.getString("EMP_GROUP"));
				
						continue;
					}else if(nameField.indexOf("__ch")>=0 && nameField.indexOf(":")>=0){
						value = (String)param.get(nameField);
						// The key lists field names after its first token and the value holds
						// matching values in the same order. For example, __ch:APSID:APSASSESSY
						// with P01:E9 sets APSID to P01 and APSASSESSY to E9 before the search.
						StringTokenizer tokenF = new StringTokenizer(nameField,":");
						tokenF.nextToken();
				
						StringTokenizer tokenV = new StringTokenizer(value,":");
						while(tokenV.hasMoreTokens()){
							rec.set(tokenF.nextToken(),tokenV.nextToken());
						}
						
						rec.search();
				
						if(!param.get("__status").equals("R")){
							value = (String)param.get(nameField);
							// The key pairs are parsed again with new tokenizers because the ones
							// above are used up.
							tokenF = new StringTokenizer(nameField,":");
							tokenF.nextToken();
							rec.set((String)param.get("__updatefield"),(String)param.get("__status"));
							StringTokenizer tokenV1 = new StringTokenizer(value,":");
							while(tokenV1.hasMoreTokens()){
								rec.set(tokenF.nextToken(),tokenV1.nextToken());
							}
							// approved by the first approver: the second approver is now waiting
							if(((String)param.get("__updatefield")).equalsIgnoreCase("APSAPPSTATUS1") && ((String)param.get("__status")).equalsIgnoreCase("A"))rec.set("APSAPPSTATUS2","W");
						}else{
							// When the form returns to the assessor stage, addCol becomes
							// APSASSESSOR, and its value then starts the name line of the mail
							// body.
							if(((String)param.get("__returnfield")).endsWith("APSSTATUS"))addCol="APSASSESSOR";
							inq = new InitialInquiry(this.getUProfile()).getDbInquiry("memployee");
							inq.setColumn("employeeid,companyid,email,fname,lname,emp_prefix,bu2,emp_position");
				
							inq_bu2 = new InitialInquiry(this.getUProfile()).getDbInquiry("mbu2");
							inq_bu2.setColumn("bu2id,tdesc,edesc,companyid");
				
							inq_pos = new InitialInquiry(this.getUProfile()).getDbInquiry("mposition");
							inq_pos.setColumn("positionid,tdesc,edesc,companyid");
				
							inq.putChild(inq_bu2);
							inq.putChild(inq_pos);
				
							// Reads the assessee's full name; the child inquiries supply the
							// business unit and position descriptions used in the mail.
							inq.setFilter("employeeid='"+sqlText(rec.getString("APSASSESSY"))+"'");
							inq.refresh();
							inq.next();
							String name = inq.getString("fullname");
							String bu2 = inq_bu2.getString("tdesc");
							String pos = inq_pos.getString("tdesc");
				
							inq.setFilter("employeeid='"+sqlText(this.getUProfile().getEmployee())+"'");
							inq.refresh();
							inq.next();
							
				
							String returnfield = (String)param.get("__returnfield");
							
							returnInq = new InitialInquiry(this.getUProfile()).getDbInquiry("memployee");
							returnInq.setColumn("employeeid,companyid,email,fname,lname,emp_prefix,bu2");
							
							// The recipient is the employee stored in the column named by
							// __returnfield. That is the assessor for APSSTATUS and the first or
							// second approver for the two approval stages.
							if(returnfield.equalsIgnoreCase("APSSTATUS")) returnInq.setFilter("employeeid='"+sqlText(rec.getString("apsassessor"))+"'");
								else if(returnfield.equalsIgnoreCase("APSAPPSTATUS1"))returnInq.setFilter("employeeid='"+sqlText(rec.getString("APSAPPROVE1"))+"'");
								else if(returnfield.equalsIgnoreCase("APSAPPSTATUS2"))returnInq.setFilter("employeeid='"+sqlText(rec.getString("APSAPPROVE2"))+"'");
				
							returnInq.refresh();
							returnInq.next();
				
							String to =returnInq.getString("email");
				
				
								String from = "hr-online@mail.example";
								String sub = "HR online : กรุณาประเมินผลการปฎิบัติงานใหม่ (Route back) :  "+name;
								String contend="แบบฟอร์มประเมินผลการปฏิบัติงาน <A href='javascript:window.open(\"http://portal.example/hr/INDEX_APP.jsp\",\"APPRAISAL\",\"\");'>http://portal.example/hr/INDEX_APP.jsp</A><BR>เรียน  "+returnInq.getString("fullname")+"  กรุณาประเมินผลการปฏิบัติงานใหม่"+"<BR>"+
									 "Document ID : "+rec.getString("apsid")+"<BR>"+
									 "ชื่อ - สกุล :  "+rec.getString(addCol)+"    "+name+"<BR>"+
									 "ยศ : "+pos+"<BR>"+
									 "ฝ่าย : "+bu2;
							sendM = new SendMail("",from ,to,"",sub,contend);
							sendM.send();
							// The returned stage gets the incoming status and the acting stage's
							// status column is emptied before the record is saved.
							rec.set(returnfield,(String)param.get("__status"));
							rec.set((String)param.get("__updatefield"),"");
						}
						check++;
						rec.save();
					}
				
				}
			}
			// Grading runs only when the status is A; collected groups are not graded after any
			// other status.
			if(box.size()>0 && ((String)param.get("__status")).equals("A")){
				this.genGrade(box);
			}
		}catch(Exception e){
			MyLog.error(this,e);
		}
		return check;
	}
	
	
	
	
	private static String sqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Each box entry is APSID:EMP_GROUP, and only the group part enters the filter. The filter
	 * also uses ASTID AP10, the assessor from __employeeid or else the profile's employeeid, the
	 * first non-empty of __bu1, __bu2 and __bu3, and APSSTATUS A.
	 */
	private void genGrade(HashMap box){
		DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("tapstran");
		DbInquiry quota  = new InitialInquiry(this.getUProfile()).getDbInquiry("MQUOTAGRADE_DETAIL");
		try{
		inq.setColumn("APSID,ASTID,BU1,BU2,BU3,EMP_GROUP,APSASSDESC,APSGRADE,APSASSESSY,APSASSESSOR");
		// Rows are ranked by APSASSDESC read as an integer, ascending, so the lowest values take
		// the A quota first.
		inq.setOrderBy("cast(APSASSDESC as int)");
		
		quota.setColumn("*");
		
		Iterator e = box.keySet().iterator();
		String nameField="",value="";
			while(e.hasNext()){
				nameField = (String)e.next();
				value = (String)box.get(nameField);
				StringTokenizer tokenF = new StringTokenizer(value,":");
				tokenF.nextToken();
				String con="ASTID='AP10' AND";
				
				if((String)this.param.get("__employeeid")!=null && !((String)this.param.get("__employeeid")).equalsIgnoreCase("")) con+=" APSASSESSOR='"+sqlText((String)this.param.get("__employeeid"))+"' AND ";
					else con+= " APSASSESSOR='"+sqlText(this.getUProfile().get("employeeid"))+"' AND";
				
				if((String)this.param.get("__bu1")!=null && !((String)this.param.get("__bu1")).equalsIgnoreCase("")) con+=" bu1='"+sqlText((String)this.param.get("__bu1"))+"' AND ";
					else if((String)this.param.get("__bu2")!=null && !((String)this.param.get("__bu2")).equalsIgnoreCase("")) con+=" bu2='"+sqlText((String)this.param.get("__bu2"))+"' AND ";
						else if((String)this.param.get("__bu3")!=null && !((String)this.param.get("__bu3")).equalsIgnoreCase("")) con+=" bu3='"+sqlText((String)this.param.get("__bu3"))+"' AND ";
				
				con +=" EMP_GROUP='"+sqlText(tokenF.nextToken())+"' AND APSSTATUS='A'";
				
				inq.setFilter(con);
				
				quota.setFilter("EMPNUM='"+inq.recCount()+"'");
				inq.refresh();
				quota.refresh();
				
					quota.next();
					String grade ="A";
					int quotaA = quota.getCurrentDbRecord().getInt("QUOTA_A");
					int quotaB = quota.getCurrentDbRecord().getInt("QUOTA_B");
					// Quotas come from MQUOTAGRADE_DETAIL. With QUOTA_A 2 and QUOTA_B 3, seven
					// rows are graded A, A, B, B, B, C, C.
					while(inq.next()){
						if(quotaA>0){
							grade = "A"; 
							quotaA--;
						}else if(quotaB>0){
							grade = "B";
							quotaB--;						
						}else{
							grade = "C";
						}
						inq.getCurrentDbRecord().set("APSGRADE",grade);
						inq.getCurrentDbRecord().save();
					}
				
			}
		}catch(RemoteException e1){
			e1.printStackTrace();
		}
	}

}
