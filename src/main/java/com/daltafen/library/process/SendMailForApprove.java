/*
 * Gathers workflow documents with wf_id 8001 and wf_status 1 that still have an actor_incident
 * with status '1' created on or before a cutoff date. It lists them in one HTML mail and sends
 * that same body to every address from a fixed MEMPLOYEE filter. getProcessList supplies the rows,
 * getEmailSender the recipients, and process assembles the body and sends it once per address.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Vector;

public class SendMailForApprove extends ProcessTimeBase {
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		CscCalendar csc = new CscCalendar();
		// The cutoff is two days before today. If that date's getDayOfWeek() is 1, it moves back
		// one more day, making it three days before today.
		csc.decDate(2);
		if(csc.getDayOfWeek()==1) {
			csc.decDate();
		}
		try {
			System.out.println("### SendMailForApprove ###");
			String sql = "select wd.doc_no as doc_no,mp.tdesc as prefix,me.fname as fname,me.lname as lname,wi.subject as subject "+
						 "from workflow_data wd "+
						 "left join memployee me on wd.initiator=me.employeeid "+
						 "left join mprefix mp on me.emp_prefix = mp.prefixid "+
						 "left join workflow_incident wi on wd.runno=wi.wf_seq_no "+
						 "where wd.runno in (select wf_seq_no from actor_incident where status='1' and create_date <= '"+csc.getYYYYMMDD()+"')"+
						 " and wd.wf_id='8001' and wd.wf_status='1'";
			DataSet ds = new DataSet(sql,this.getUProfile().get("dbname"),"MEMPLOYEE");
			// The connection must be opened through initConnection before next() is called.
			ds.initConnection(this.getUProfile());
			// Each row becomes a map keyed by the SQL column aliases that process() reads back.
			while(ds.next()) {
				HashMap hData = new HashMap();
				hData.put("doc_no", ds.getString("doc_no"));
				hData.put("prefix", ds.getString("prefix"));
				hData.put("fname", ds.getString("fname"));
				hData.put("lname", ds.getString("lname"));
				hData.put("subject", ds.getString("subject"));
				v.add(hData);
				hData = null;
			}
			ds.closeConnection();
			return v;
		}
		catch(Exception e) {
			// On failure the stack trace is printed and the rows read so far are returned.
			e.printStackTrace();
		}
		return v;
	}
	@Override
	public void process()
		throws Exception {
		HashMap hmData = new HashMap();
		try {
			Vector email = new Vector();
			StringBuilder content = new StringBuilder();
			content.append("เรียน HR<br>");
			content.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			content.append("จากการตรวจสอบข้อมูลการลาหยุดงานของพนักงาน โดยระบบ MyHR พบว่ามีเอกสารที่ยังไม่ได้รับการอนุมัติภายในวันที่กำหนด ดังนี้<br><br>");
			Vector data = this.getProcessList();
			// When nothing matches, the mail is still built and sent, holding only the greeting
			// and the closing line.
			if(data.size()>0) {
				for(int i =0;i<data.size();i++) {
					hmData = (HashMap)data.get(i);
					// Entries are numbered from 1, and fields are separated by eight non-breaking
					// spaces.
					content.append((i+1)+".");
					content.append(" เลขที่เอกสาร ").append(hmData.get("doc_no"))
					.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
					// A null column value is appended as the text "null" by string concatenation.
					content.append(hmData.get("prefix")+" ")
					.append(hmData.get("fname")+" ")
					.append(hmData.get("lname"));
					content.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
					.append(hmData.get("subject"))
					.append("<br>");
				}
			}
			content.append("<br>").append("ระบบ myHR");
			String from = "MyHR";
			String subject = "แจ้งเตือนข้อมูลการลาหยุดงานของพนักงาน";
			email = this.getEmailSender();
			System.out.println("### SendMailForApprove Send : "+email.size()+"email ###");
			if(email.size()>0) {
				for(int i=0;i<email.size();i++) {
					// Every recipient gets an identical body. A send failure is logged and the
					// loop continues to the next address.
					SendMail sm = new SendMail("",from,email.get(i).toString(),"",subject,content.toString());
					try {
						sm.send();
					} catch(Exception e) {
						MyLog.error(this, e);
					}
				}
			}
		}
		catch(Exception e) {
			MyLog.error(this, e);
		}
	}
	
	private Vector getEmailSender() {
		Vector mail = new Vector();
		try {
			// Matches ADM/APS/PS employees whose EMP_POSITION contains O or M anywhere. Duplicate
			// or null emails are added as they come.
			String sql = "select EMP_POSITION,* from MEMPLOYEE where bu1='ADM' and bu2='APS' and bu3='PS' and (EMP_POSITION like '%O%' or EMP_POSITION like '%M%')";
			DataSet ds = new DataSet(sql,this.getUProfile().get("dbname"),"MEMPLOYEE");
			ds.initConnection(this.getUProfile());
			while(ds.next()) {
				mail.add(ds.getString("email"));
			}
			ds.closeConnection();
			return mail;
		}
		catch(Exception e) {
			MyLog.error(this, e);
		}
		return mail;
	}
}
