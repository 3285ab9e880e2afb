/*
 * Collects rows from SENDMAILTOEMP for a date window, groups them per employee, and mails each
 * employee an HTML table of their dated entries. process runs only when isOnSpecificDate finds
 * today's day of week equal to the daysent value in data. The query loop fills three maps keyed by
 * empid: name, address and accumulated table rows. A second loop walks the address map and calls
 * sendMail once per employee.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;

public class Sm_emp_disorder_VIV extends MyProcess{
	
	public void process(){
		// When the day check fails, nothing is queried or sent.
		if(isOnSpecificDate()){
			// The dateid range is bounded by stcc, built with decDate(7), and cc, built with
			// decDate(). Both are quoted into the SQL as yyyyMMdd, so stcc must be the earlier
			// date for BETWEEN to match.
			CscCalendar cc = new CscCalendar().decDate();
			CscCalendar stcc = new CscCalendar().decDate(7);
			HashMap hm_name = new HashMap();
			HashMap hm_mail = new HashMap();
			HashMap hm_data = new HashMap();
			MyLog.debug(this,this.getUProfile(),
					"================== Before Query By Dev Alpha ==================");
			try {
				String sql ="select * from SENDMAILTOEMP " +
										"where dateid between '"+stcc.getYYYYMMDD()+"' " +
										"and '"+cc.getYYYYMMDD()+"' " +
										"order by empid,dateid ";
				DataSet ds = new DataSet(sql,this.getUProfile().get("dbname"),"SENDMAILTOEMP");
				ds.initConnection(this.getUProfile());
							
				// Rows arrive ordered by empid and then dateid, so each employee's rows are
				// appended in date order. Name and email are overwritten on every row, leaving the
				// last row's values.
				while(ds.next()){
					MyLog.debug(this,this.getUProfile(),
							"================== Query By Dev Alpha ==================");
					String val="<tr><td>"+new CscCalendar(ds.getString("dateid")).getDDMMYYYY()+"</td>" +
					 "<td>&nbsp;&nbsp;&nbsp;&nbsp;"+ds.getString("data")+"</td></tr>\n"; 
					hm_name.put(ds.getString("empid"), ds.getString("fullname"));
					hm_mail.put(ds.getString("empid"), ds.getString("email"));
					// An employee's first row starts the string and later rows are concatenated to
					// it, so three rows give three <tr> lines in date order.
					if(hm_data.containsKey(ds.getString("empid")))
						hm_data.put(ds.getString("empid"),hm_data.get(ds.getString("empid"))+val);
					else
						hm_data.put(ds.getString("empid"), val);	
				}				
			} catch (Exception e) {
				// After a query failure, sending still goes ahead with whatever rows were
				// collected before it.
				e.printStackTrace();
			}
			// A failing send is printed and the loop goes on with the remaining employees.
			try {
				
				// hm_mail, hm_data and hm_name are filled in the same loop, so every key here has
				// content and a name. Send order follows HashMap order.
				Iterator it = hm_mail.keySet().iterator();
				while (it.hasNext()) {
					
					String key = (String) it.next();
					String email = (String) hm_mail.get(key);
					String content = (String) hm_data.get(key);
					String name = (String) hm_name.get(key);
					try {
						this.sendMail(email, content,name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	/**
	 * A missing daysent key, a non-numeric value or any other exception gives false, and only the
	 * exception case is logged.
	 */
	private boolean isOnSpecificDate(){
		try{
			if(!data.containsKey("daysent")){
				return false;
			}
			String days = (String) data.get("daysent");
			
			if(new CscCalendar().getDayOfWeek()!=Integer.parseInt(days))
				return false;
		}catch(Exception e){
			MyLog.error(this, e);
			return false;
		}
		return true;
	}
	/**
	 * A null email sends nothing. The sender address is mailauth-username from the GLOBAL
	 * environment. The content rows go between a date header row and the closing table tag.
	 */
	private void sendMail(String email,String content,String name){
		MyLog.debug(this,this.getUProfile(),
		"================== Before Sendmail By Dev Beta ==================");
		if(email!=null){
			CscCalendar cc2 = new CscCalendar();
			cc2.decDate(2);
			InitialEnvironment ine = new InitialEnvironment("GLOBAL");
			String from = ine.getValue("mailauth-username");
			
			String head = "<b>เรียนคุณ "+name+"</b><br>";
			head += "&nbsp;&nbsp;&nbsp;&nbsp;จากการตรวจสอบข้อมูลเวลาการทำงานของท่าน โดยระบบ myHR พบข้อมูลเวลาทำงาน ที่เป็นการลาหริอข้อผิดพลาดดังนี้<br>";
			String footer = "&nbsp;&nbsp;&nbsp;&nbsp;ดังนั้นพนักงาน ช่วยกรุณาปรับปรุงข้อมูลของท่านในระบบ myHR หรือแจ้งเจ้าหน้าที่หน่วยงานบริหารทรัพยากรมนุษย์ เพื่อประโยชน์ของตัวท่านเอง<br><br>หน่วยงานบริหารทัรพยากรมนุษย์";
			 SendMail sm = new SendMail("",from,email,
					(String)data.get("cc"),
					"Time attendance notification",
					head + 
					"<table><tr><td>&nbsp;&nbsp;&nbsp;วันที่</td><td>&nbsp;</td></tr>\n"+
					content+
					"</table><br>"+footer
			);
			
		sm.send();
		}
	}
}
