/*
 * Mails each employee a notice built from one grouped query over VW_MAIL_FOREMP_KSG. That query
 * returns address, greeting, two text lines, sign-off, and a Detail string from dbo.GetAllAbsents
 * for the same date range. getDetailMail turns each row into HTML table rows, which process stores
 * keyed by email address. A second loop mails each entry through sendMail, with subject and cc
 * taken from data. process has no date check and runs on every call.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Sm_info_work extends MyProcess{
	
	public Vector getProcessList(){
		Vector vc = new Vector();
		vc.add("ALL");
		return vc;
	}

	public void process() {

		// st is built with decDate(7) and en is the current date. The same two yyyyMMdd values
		// bound both the GetAllAbsents call and the WHERE filter, so the detail and the row
		// selection cover one range.
		CscCalendar st = new CscCalendar();
		st.decDate(7); 
		CscCalendar en = new CscCalendar();
		HashMap hm = new HashMap();
		
		try {
			StringBuffer sql = new StringBuffer();
			//Detail ของข้อมูลการแจ้งเวลาทำงาน
			 sql.append("select EMPLOYEEID,EMAIL,SENDTO,SENDFROM,LINE1,LINE2, ");
			 sql.append("dbo.GetAllAbsents(EMPLOYEEID,'" + st.getYYYYMMDD() + "','" + en.getYYYYMMDD()+ "') as Detail ");
			 sql.append("From VW_MAIL_FOREMP_KSG ");
			 sql.append("where DATEID between '"+ st.getYYYYMMDD() +"' and '"+ en.getYYYYMMDD() +"' ") ;
			 // Grouping on every selected column except Detail gives one row per distinct
			 // combination, and Detail is computed from that group's EMPLOYEEID.
			 sql.append("group by EMPLOYEEID,EMAIL,SENDTO,SENDFROM,LINE1,LINE2 ");
			 sql.append("order by EMPLOYEEID ");
			 DataSet ds = new DataSet(sql.toString(), this.getUProfile().get("dbname"),"TTIME_CURRENT1");
			 ds.initConnection(this.getUProfile());
			 
			 //เอาข้อมูลการแจ้ง Detail ของข้อมูลการแจ้งเวลาทำงาน
			 while(ds.next()) {
				 // Keying by email means two rows with the same address keep only the last one's
				 // content. A null email is stored under a null key, which sendMail then skips.
				 hm.put(ds.getString("email"), this.getDetailMail(ds.getString("sendto"),ds.getString("line1"),ds.getString("detail"),ds.getString("line2"),ds.getString("sendfrom")));
			 }
			
		}catch (Exception e) { e.printStackTrace(); }
		
		try {
			//ส่ง Mail
			Iterator it = hm.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = (String) hm.get(key);		
				try {
					this.sendMail(key, value);
				} catch (Exception e) { e.printStackTrace(); }
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Builds the rows in a fixed order: recipient, blank, line1, date caption, one row per
	 * #-separated item, two blanks, line2, two blanks, sender. For example, a detail of "x#a#b"
	 * gives item rows for a and b only.
	 */
	private String getDetailMail(String sendto,String line1,String detail,String line2,String sendfrom){
		StringBuffer Result = new StringBuffer();
		// Text before the first "#" is dropped. A detail without any "#" yields no date rows. A
		// null detail is read as empty.
		String[] arrList = (detail == null ? "" : detail).split("#");
		
		Result.append("<tr><td>" + sendto + "</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + line1 + "</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<U>วันที่</U></td></tr>\n");
		
		for(int i=1;i<arrList.length;i++){//อ่านรายการตั้งแต่ตัวที่อยู่หลัง # ตัวแรก
			 Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + arrList[i] + "</td></tr>\n");
		}
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + line2 + "</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		Result.append("<tr><td>" + sendfrom + "</td></tr>\n");
		
		return Result.toString();
	}

	/**
	 * A null email sends nothing. Subject and cc both come from data, and two <br> tags precede
	 * the table.
	 */
	private void sendMail(String email,String content){
		if(email!=null){
			CscCalendar cc2 = new CscCalendar();
			cc2.decDate(2);
			InitialEnvironment ine = new InitialEnvironment("GLOBAL");
			String from = ine.getValue("mailauth-username");
			
			String head = "<br><br>";
			 SendMail sm = new SendMail("",from,email,
					(String)data.get("cc"),
					(String)data.get("subject"),
					head + "<table>"+content+"</table>"
	
			);
			
		sm.send();
		}
	}
}
