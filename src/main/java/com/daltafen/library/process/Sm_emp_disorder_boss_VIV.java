/*
 * Builds a per-supervisor digest of employees' attendance entries and mails one HTML message to
 * each boss. process runs only when isOnSendDate finds today's day of month equal to getSentDate,
 * which reads datesent from data and falls back to 1. The query loop maps each empid to its boss,
 * keeps each boss's name and address, and builds one row block per employee. A second loop merges
 * those blocks by boss into hm_content, and a third sends one mail per boss through sendMail.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class Sm_emp_disorder_boss_VIV extends MyProcess{
	
	/**
	 * The list holds the single value default.
	 */
	public Vector getProcessList(){
		Vector vc = new Vector();
		vc.add("default");
		return vc;
	}
	public void process(){
		if(isOnSendDate()){
			CscCalendar date = null;
			CscCalendar en = new CscCalendar();
			// en starts at the send day and is moved by decDate(). st copies en's time and then
			// gets decMonth() and incDate(). Both bounds are quoted into the BETWEEN as yyyyMMdd.
			en.setDate(this.getSentDate());
			en.decDate();
			CscCalendar st = new CscCalendar(en.getTime());
			st.decMonth();
			st.incDate();
			String data_emp="";
			HashMap hm_name = new HashMap();
			HashMap hm_mail = new HashMap();
			// Linked maps keep insertion order. Employees therefore stay in the query's boss,
			// empid, dateid order, and bosses come out in the order they were first seen.
			HashMap hm_data = new LinkedHashMap();
			HashMap hm_boss = new HashMap();
			HashMap hm_content = new LinkedHashMap();
			MyLog.debug(this,this.getUProfile(),
					"================== Before Query By Dev Alpha ==================");
			try {
				String sql ="select * from SENDMAILTOEMP " +
										"where dateid between '"+st.getYYYYMMDD()+"' " +
										"and '"+en.getYYYYMMDD()+"' " +
										"order by boss,empid,dateid ";
				DataSet ds = new DataSet(sql,this.getUProfile().get("dbname"),"SENDMAILTOEMP");
				ds.initConnection(this.getUProfile());				
				while(ds.next()){
					MyLog.debug(this,this.getUProfile(),
							"================== Query By Dev Alpha ==================");
					// This header row is rebuilt on every row, but it is used only when an
					// employee's first row is seen.
					data_emp =  "<tr><td colspan='2'>รหัสพนักงาน&nbsp;"+ds.getString("empid")+
							"&nbsp;&nbsp;"+ds.getString("fullname")+"&nbsp;&nbsp;ตำแหน่ง&nbsp;"+
							ds.getString("position")+"</td></tr>\n";
					
					date = new CscCalendar(ds.getString("dateid"));
					String val="<tr><td>"+date.getDDMMYYYY()+"</td>" +
					 "<td>&nbsp;&nbsp;&nbsp;&nbsp;"+ds.getString("data")+"</td></tr>\n"; 
					
					// If an employee appears under several bosses in the range, the last row's
					// boss wins. A boss's name and address are likewise taken from that boss's
					// last row.
					hm_boss.put(ds.getString("empid"), ds.getString("boss"));
					hm_mail.put(ds.getString("boss"), ds.getString("mailboss"));
					hm_name.put(ds.getString("boss"), ds.getString("bossfullname"));			
					
					// For example, an employee with two dates yields header + "\n" + row1 + row2.
					if(hm_data.containsKey(ds.getString("empid")))
						hm_data.put(ds.getString("empid"),hm_data.get(ds.getString("empid"))+val);
					else
						hm_data.put(ds.getString("empid"), data_emp+"\n"+val);	
					
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				
				Iterator it = hm_data.keySet().iterator();
				while (it.hasNext()) {
					
					String key = (String) it.next();
					String content = (String) hm_data.get(key);
					String bossid = (String) hm_boss.get(key);
										
					// The first employee block under a boss is stored alone. Each later block is
					// preceded by a blank spacer row, so two employees under one boss give block1,
					// spacer, block2.
					if(hm_content.containsKey(bossid))
						hm_content.put(bossid,hm_content.get(bossid)+
								"<tr><td colspan='2'>&nbsp;</td></tr>\n"+content+"\n");
					else
						hm_content.put(bossid, content+"\n");	
					
						
				}
				// A failing send is logged and the loop goes on to the next boss.
				Iterator it_content = hm_content.keySet().iterator();
				// A boss whose address is null gets no mail, because sendMail skips a null email.
				while (it_content.hasNext()) {
					
					String key = (String) it_content.next();
					String content = (String) hm_content.get(key);
					String name = (String) hm_name.get(key);
					String email = (String)hm_mail.get(key);
					try {
						this.sendMail(email, content,name);
					} catch (Exception e) {
						MyLog.error(this, e);
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	/**
	 * A missing datesent gives 1. A value that fails to parse is logged and also gives 1.
	 */
	private int getSentDate(){
		try{
			if(!data.containsKey("datesent")){
				return 1;
			}
			String days = (String) data.get("datesent");
			int sentDate = Integer.parseInt(days);
			
			return sentDate;
		} catch(Exception e) {
			MyLog.error(this, e);
		}
		return 1;
	}
	/**
	 * For example, a datesent of 15 lets process run only on the 15th. A value such as 31 never
	 * matches in months that have fewer days.
	 */
	private boolean isOnSendDate(){
		try{
			if(new CscCalendar().getDayOfMonth()!=this.getSentDate())
				return false;
		}catch(Exception e){
			MyLog.error(this, e);
			return false;
		}
		return true;
	}
	/**
	 * The content supplies complete rows, including the employee header lines, so no column header
	 * is added here. Subject and header text are fixed, and a null email sends nothing.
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
			head += "&nbsp;&nbsp;&nbsp;&nbsp;จากการตรวจสอบข้อมูลเวลาการทำงาน ของพนักงานใต้บังคับบัญชาของท่าน โดยระบบ myHR พบข้อมูลเวลาทำงาน ที่เป็นการลาหรือข้อผิดพลาดของพนักงาน มีดังนี้<br><br>";
			String footer = "&nbsp;&nbsp;&nbsp;&nbsp;ขอให้ท่านตรวจสอบและติดตาม การปรับปรุงข้อมูลการลา การบันทึกเวลา ของพนักงาน ในหน่วยงานของท่าน ในระบบ myHR หรือแจ้ง เจ้าหน้าที่หน่วยงานบริหารทรัพยากรมนุษย์ ";
			footer += " เพื่อประโยชน์ ของพนักงานใต้บังคับบัญชาของท่าน<br><br>หน่วยงานบริหารทัรพยากรมนุษย์<br><br>";
			 SendMail sm = new SendMail("",from,email,
					(String)data.get("cc"),
					"แจ้งผลการตรวจสอบข้อมูลเวลาการทำงานประจำเดือน",
					head + 
					"<table>"+
					content+
					"</table><br>"+footer
			);
			
		sm.send();
		}
	}
}
