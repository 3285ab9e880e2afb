/*
 * Lists VW_PROMISEWORK rows whose enddate falls between the first day of the current month and day
 * 31 of the month two ahead. It renders them as a seven-column HTML table and mails the table to
 * each address that MEMPLOYEE yields under a filter clause taken from the inherited data map.
 * getProcessList fetches the rows, getage formats the workage column, and getEmailSender resolves
 * the recipients.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

public class SendMailpromisework extends ProcessTimeBase{
	/**
	 * Holds the most recent "filter" value read from data. It is appended verbatim to the
	 * recipient query.
	 */
	String filter="";
	public SendMailpromisework() {}
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		CscCalendar startdate = new CscCalendar();
		// The start is day 1 of this month. The end is incMonth(2) followed by setDate(31), so
		// today in month M gives M/01 through day 31 of M+2.
		startdate.setDate(1);
		CscCalendar enddate = new CscCalendar();
		enddate.incMonth(2);
		enddate.setDate(31);
		try {
			System.out.println("### SendMailpromisework ###");
			// Both bounds are compared as YYYYMMDD text, and BETWEEN includes both ends.
			String sql = "select * from VW_PROMISEWORK where enddate between '"+startdate.getYYYYMMDD()+"' and '"+enddate.getYYYYMMDD()+"'";
			DataSet ds = new DataSet(sql,this.getUProfile().get("dbname"),"MEMPLOYEE");
			ds.initConnection(this.getUProfile());
			while(ds.next()) {
				HashMap hData = new HashMap();
				hData.put("empid", ds.getString("empid"));
				hData.put("fullname", ds.getString("fullname"));
				hData.put("bu2",ds.getString("bu2"));
				hData.put("promisenumber", ds.getString("promisenumber"));
				hData.put("promisedate", ds.getString("promisedate"));
				hData.put("enddate", ds.getString("enddate"));
				hData.put("workage", ds.getString("workage"));
				v.add(hData);
				hData = null;
			}
			ds.closeConnection();
			return v;
		}
		catch(Exception e) {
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
			content.append("เรียน หน่วยงานบริหารทรัพยากรมนุษย์<br><br><br>");
			content.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;แจ้งเตือนครบกำหนดระยะเวลาสัญญาจ้างพนักงาน<br>");
			// The header has seven cells, and every data row below fills seven cells in the same
			// order.
			content.append("<table><tr><td>รหัสพนักงาน&nbsp;&nbsp;&nbsp;&nbsp;</td>")
				   .append("<td>ชื่อ - นามสกุล&nbsp;&nbsp;&nbsp;&nbsp;</td>");
			content.append("<td>สังกัดหน่วยงาน&nbsp;&nbsp;&nbsp;&nbsp;</td>")
				   .append("<td>เลขที่สัญญา&nbsp;&nbsp;&nbsp;&nbsp;</td>");
			content.append("<td>วันเริ่มสัญญา&nbsp;&nbsp;&nbsp;&nbsp;</td>")
				   .append("<td>วันครบกำหนดสัญญา&nbsp;&nbsp;&nbsp;&nbsp;</td>");
			content.append("<td>อายุสัญญา&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>");
			Vector data = this.getProcessList();
			if(data.size()>0) {
				for(int i =0;i<data.size();i++) {
					hmData = (HashMap)data.get(i);
					content.append("<tr><td>"+hmData.get("empid")+"</td>").append("<td>"+hmData.get("fullname")+"</td>");
					content.append("<td>"+hmData.get("bu2")+"</td>").append("<td>"+hmData.get("promisenumber")+"</td>");
					content.append("<td>"+hmData.get("promisedate")+"</td>").append("<td>"+hmData.get("enddate")+"</td>");
					// workage is read with toString(), so a null value throws. The outer catch
					// then logs it, and no mail is sent.
					content.append("<td>"+this.getage(hmData.get("workage").toString())+"</td></tr>");	
				}
			}
			content.append("</table>");
			String from = "MyHR";
			String subject = "แจ้งเตือนครบกำหนดระยะเวลาสัญญาจ้างพนักงาน";
			// The recipients are resolved only after the body is complete.
			email = this.getEmailSender();
			System.out.println("### SendMailpromisework Send : "+email.size()+"email ###");
			if(email.size()>0) {
				for(int i=0;i<email.size();i++) {
					// One SendMail per address, all with the same body. A failed send is logged
					// without stopping the loop.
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
		// This runs outside the try block, so a missing "filter" key throws a NullPointerException
		// out to process(). That exception is logged there, and no mail is sent.
		filter =data.get("filter").toString(); 
		try {
			String sql = "select email from MEMPLOYEE ";
			// The filter must be a complete clause: "where bu2='HR'" gives "select email from
			// MEMPLOYEE where bu2='HR'", and an empty filter selects every row.
			sql += filter;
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
	
	/**
	 * Expects "x/y" text and formats each part as a number padded to two digits: "3/5" gives
	 * "03:05". DecimalFormat rounds half-even, so "1.5/10" gives "02:10". Empty input gives "",
	 * and input without a "/" throws.
	 */
	private String getage(String data) {
	 	String res = "";
		DecimalFormat dc = new DecimalFormat("00") ;
		if(data.length()>0) {
			String []tmpdata = data.split("/");
			res = dc.format(Double.parseDouble(tmpdata[0]))+":"+dc.format(Double.parseDouble(tmpdata[1]));
		}
		return res;
	}
}
