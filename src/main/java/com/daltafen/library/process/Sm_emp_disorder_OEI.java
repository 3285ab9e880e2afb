/*
 * Mails each employee the rows recorded for them in SENDMAILTOEMP for the previous day. process()
 * reads those rows in one query and folds them into three maps keyed by empid: name, email, and an
 * HTML table body that grows by one row per record. It then walks the email map and calls sendMail
 * once per employee, so an employee with three rows gets one mail with three table rows. sendMail
 * wraps that body with a greeting, a header row and a footer.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;

public class Sm_emp_disorder_OEI extends MyProcess{

	public void process(){
		
		CscCalendar cc = new CscCalendar();cc.decDate(1); // ลดวันที่ลงเหลือ 1  day ตอนนี้คือวันที่ 30 ให้เปลี่ยนเป็น 29  
		HashMap<String,String>hm_name = new HashMap<String,String>();
		HashMap<String,String>hm_mail = new HashMap<String,String>();
	    HashMap<String,String>hm_data = new HashMap<String,String>();
		    	
		    MyLog.debug(this, getUProfile(),"================== Before Query By Sam Rivers ==================");
		    
		    try{
		    	
		    	// Ordering by empid does not set the mail order, because the send loop later walks
		    	// a HashMap.
		    	String sql = "select * from SENDMAILTOEMP where dateid='"+cc.getYYYYMMDD()+"' order by empid ";
		    	DataSet ds = new DataSet(sql,this.getUProfile().get("dbname"),"SENDMAILTOEMP");
		    	ds.initConnection(this.getUProfile());
		            while(ds.next()){
		            	MyLog.debug(this, getUProfile(),"================== Query By Sam Rivers ==================");
		            	String val  = "<tr><td>"+
		            	           ds.getString("empid")+"</td>"+
		            	           "<td>&nbsp;&nbsp;&nbsp;&nbsp;"+ds.getString("data")+"</td>"+
		            	           "</tr>\n";
		            	                
		            	           // For an empid with several rows, each row overwrites the name
		            	           // and email, so the last row's values are used.
		            	           hm_name.put(ds.getString("empid"),ds.getString("fullname"));
		            	           hm_mail.put(ds.getString("empid"),ds.getString("email"));
		            	           
		            	// rows of the same employee are collected into one mail body
		            	if(hm_data.containsKey(ds.getString("empid")))
		            		hm_data.put(ds.getString("empid"),hm_data.get(ds.getString("empid"))+val);
		            	else hm_data.put(ds.getString("empid"),val);
		            }
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		    
		    	try{
		    		 	// If the query failed part way, only the employees read before the failure
		    		 	// are here.
		    		 	Iterator<String> i = hm_mail.keySet().iterator();
		    			while(i.hasNext()){
				    		String key = i.next();
				    		String email  = hm_mail.get(key);
				    		String content = hm_data.get(key);
				    		String name    = hm_name.get(key);
				    		// Each send has its own catch, so one failing address does not stop
				    		// mails to the remaining employees.
				    		try{
				    			sendMail(email,content,name);
				    		}catch(Exception e){
				    			e.printStackTrace();
				    		}
		    			}
		    	}catch(Exception e){
		    			e.printStackTrace();
		    	}
	}

	
	private void sendMail(String email,String content,String name){

		MyLog.debug(this, getUProfile(),"================== Before Sendmail By Kim Hale ==================");
		if(email != null){
			CscCalendar mailCal = new CscCalendar(); mailCal.decDate(2);
			InitialEnvironment ine = new InitialEnvironment("GLOBAL");
			String from = ine.getValue("mailauth-username");
			
			String head = "<b>เรียนคุณ"+" "+name+"</b><br>";
			head += "&nbsp;&nbsp;&nbsp;&nbsp;จากการตรวจสอบข้อมูลเวลาการทำงานของท่าน โดยระบบ myHR พบข้อมูลเวลาทำงาน"+" "+"ที่เป็นการลาหรือข้อผิดพลาดดังนี้"+"<br>";
			String footer = "&nbsp;&nbsp;&nbsp;&nbsp;ดังนั้นพนักงาน ช่วยกรุณาปรับปรุงข้อมูลของท่านในระบบ myHR หรือแจ้งเจ้าหน้าที่หน่วยงานบริหารทรัพยากรมนุษย์ เพื่อประโยชน์ของตัวท่านเอง"+"<br><br>"+"หน่วยงานบริหารทัรพยากรมนุษย์";
			
			// The sender comes from the GLOBAL environment and the cc from the inherited data
			// map's cc entry.
			SendMail sm = new SendMail( "", from, email, (String)data.get("cc"), "Time attendance notification" , head+"<table><tr><td>วันที่</td><td>&nbsp;&nbsp;&nbsp;&nbsp;รายละเอียด</td></tr>\n"+ content+"</table><br>"+footer);
			sm.send();			
		}
	}

}
