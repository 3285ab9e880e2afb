/*
 * Processes an approval or route-back action posted from a form. approveConfirm scans the param
 * map for keys containing "__ch" and ":", rebuilds a Tapstran row from each one, and decides which
 * status column the current user controls by comparing them with this bean's approver fields. A
 * route back ("R") emails the person the form is returned to and moves the status back a level.
 * Any other status is written to the user's own column. The return value counts the rows handled,
 * and AP30 forms also start a GAP request through upDateGAP.
 */
package com.daltafen.library.databean;

import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Simtapstran_ckw extends Tapstran{
	
	public int approveConfirm() {
			int check = 0;
			try
				{
				// A missing or empty __status skips all work and returns 0.
				if(param.get("__status") != null && !param.get("__status").equals(""))
				{
					Iterator ePara = param.keySet().iterator();
					
					// One record object is reused for every key, so columns not named by a later
					// key keep values from the earlier one.
					DbRecord rec = new InitialRecord(getUProfile()).getDbRecord("Tapstran");
					DbInquiry  inq = null;
					DbInquiry  inq_bu2 = null;
					String upCol ="";
					String reCol ="";
					String addCol ="";
					
					SendMail sendM = null;
					String nameField = "";
					StringTokenizer tokenF;
					StringTokenizer tokenV;
			
					rec.setColumn("APSID,ASTID,APSASSESSOR,APSASSESSY,APSASSSOURCE,APSASYSOURCE,APSSTATUS,APSAPPSTATUS1,APSAPPSTATUS2,APSAPPROVE1,APSAPPOVE2");
					HashMap temp = param;
					Iterator e = temp.keySet().iterator();
					String value = "";
					while(e.hasNext()){
						 nameField = (String) e.next();
						// The names after the first ':' pair in order with the ':'-separated value
						// tokens. Key "__ch1:APSID:APSASSESSOR" with value "D1:E1" sets APSID=D1
						// and APSASSESSOR=E1. More value tokens than names throws, which ends the
						// whole loop.
						if(nameField.indexOf("__ch")>=0&&nameField.indexOf(":")>=0)
						{
							value = (String) param.get(nameField);
							tokenF = new StringTokenizer(nameField,":");
							tokenF.nextToken();
							tokenV = new StringTokenizer(value,":");
							while(tokenV.hasMoreTokens()){
							rec.set(tokenF.nextToken(),tokenV.nextToken());												
						}
						// Compared against this bean's approvers, not the posted row's. Approver 1
						// controls APSAPPSTATUS1 and routes back to APSSTATUS; approver 2 controls
						// APSAPPSTATUS2 and routes back to APSAPPSTATUS1; anyone else controls
						// APSSTATUS.
						if(getUProfile().get("employeeid").equalsIgnoreCase(getString("apsapprove1"))){
						upCol = "APSAPPSTATUS1";
						reCol = "APSSTATUS";
					}
					else if(getUProfile().get("employeeid").equalsIgnoreCase(getString("apsapprove2"))){
						upCol = "APSAPPSTATUS2";
						reCol = "APSAPPSTATUS1";
					}
					else{
					    upCol = "APSSTATUS";
						reCol = "";
					}
					// Loads the stored row for the keys just set, before its status columns are
					// changed.
					rec.search();
					
					if(rec.getString("ASTID").equalsIgnoreCase("AP30"))
						this.upDateGAP(rec.getString("apsid"), rec.getString("apsassessor"),rec.getString("apsassessy"));
							
					if(param.get("__status").equals("R"))
					{
					// Approver 2 sends the form back to approver 1; every other user sends it back
					// to the assessor.
					if(reCol.equalsIgnoreCase("APSAPPSTATUS1"))
							addCol = "APSAPPROVE1";
					else
							addCol = "APSASSESSOR";						
								
							inq = new InitialInquiry(getUProfile()).getDbInquiry("memployee");
							inq.setColumn("employeeid,companyid,email,fname,lname,emp_prefix,bu2");
							inq_bu2 = new InitialInquiry(getUProfile()).getDbInquiry("mbu2");
							inq_bu2.setColumn("bu2id,tdesc,edesc,companyid");
							inq.putChild(inq_bu2);
							// The target's name, email and bu2 description come from this lookup,
							// with the bu2 row joined as a child inquiry.
							inq.setFilter("employeeid='"+rec.getString(addCol)+"'");
							inq.refresh();
							inq.next();
							String name2 = inq.getString("fullname");
							String bu2 = inq_bu2.getString("tdesc");
							String to = inq.getString("email");
							
							// The same inquiry is re-filtered to the current user to get the
							// sender's email.
							inq.setFilter("employeeid='"+getUProfile().getEmployee()+"'");
							inq.refresh();
							inq.next();
							String from = inq.getString("email");
							String sub = "Pls. login HR Online - Appraisal Module again [Route back case] ";
							String contend = "แบบฟอร์มประเมินผลการปฏิบัติงาน <A href='http://intranet.example:8082/hr/INDEX_APP.jsp'>http://intranet.example:8082/hr/INDEX_APP.jsp</A>"+
											"<BR>เรียน  "+name2+"  กรุณาประเมินผลการปฏิบัติงานใหม่" +
										"<BR>" +
										"Document ID : "+rec.getString("apsid") +
										"<BR>ชื่อ - สกุล :  "+rec.getString(addCol)+"    "+name2+"<BR>"+
										"ฝ่าย : "+bu2;
							sendM = new SendMail("",from,to,"",sub,contend);
							sendM.send();
							// Clears the user's own status and writes R into the previous level's
							// column, or into the user's own column when there is no previous
							// level.
							rec.set(upCol,"");
							rec.set(reCol.equals("") ? upCol : reCol,(String) param.get("__status"));
						}
						else
						{
								rec.set(upCol,(String) param.get("__status"));
								// An approval by approver 1 also sets approver 2's status to W.
								if(upCol.equalsIgnoreCase("APSAPPSTATUS1") && ((String) param.get("__status")).equalsIgnoreCase("A"))
								rec.set("APSAPPSTATUS2","W");
						}
						check += 1;
						rec.save();
					}
				}
			}
			}catch (Exception e) {
			 	// Any failure ends processing of the remaining keys; rows saved before it stay
			 	// saved, and the count so far is returned.
			 	MyLog.error(this, e);
			}
			return check;
		}
	protected void upDateGAP(String apsid,String apsassessor,String apsassessy){

		try{
			// The GAP bean shares this bean's param map before setCrsRequest runs; errors are only
			// logged.
			Simtapstran_gap rec = (Simtapstran_gap) new InitialRecord(getUProfile()).getDbRecord("Simtapstran_gap");
			rec.setParam(this.getParam());
			rec.setColumn("*");
			rec.setCrsRequest(apsid,apsassessor,apsassessy);
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	
}
