/*
 * Mails supervisors the leave, absence and late records of two days back. process() runs one query
 * that joins each time record with the employee, the event group text, the prefix, and the direct
 * boss's group and email. It turns each record into an HTML row using getTimeInOut and chkLate.
 * Rows are collected in one map keyed by recipient email. The recipient is the direct boss when
 * that boss is in group E; when the boss is in group N or D, it is the first group E boss reached
 * by calling nextBoss up the chain. After the loop, sendMail sends one mail per key.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;

public class Sm_emp_disorder_STD extends MyProcess{

	public void process(){
		
		CscCalendar cc = new CscCalendar();cc.decDate(2); // ลดวันที่ลง 2 day ตอนนี้คือวันที่ 30 ให้เปลี่ยนเป็น 28  
		  HashMap<String,String>hm = new HashMap<String,String>();
	    	
		    MyLog.debug(this, getUProfile(),"================== Before Query By Kim Hale ==================");
		    
		    try{
		    	String sql = "select m.emp_group,tt1.dateid,tt1.m_lv as m_lv,tt1.lt as late,tt1.eventgrp as eventgrp,mp.edesc as prefix,"+		    			
		    	"m.efname as fname,m.elname as lname,mgrp.edesc as lv_desc,tt1.EMPLOYEEID as empid,m.BOSSID as boss,"+
		    			"case when (select EMP_GROUP from MEMPLOYEE where EMPLOYEEID = m.BOSSID) in ('N','D','E') then "+
		    				" (select EMP_GROUP from MEMPLOYEE where EMPLOYEEID = m.BOSSID) "+		    								    			
		    			"END as boss_emp_group, (select email from MEMPLOYEE where EMPLOYEEID = m.BOSSID) as mailboss, "+
		    			"tt1.M_TM_BG as starttime,tt1.M_TM_EN as endtime,tt1.warn00 as warn00,tt1.warn01 as warn01, "+
		    			"tt1.C_TM_BG as c_tm_bg, tt1.C_TM_EN as c_tm_en "+
		    			"from TTIME_CURRENT1 tt1 inner join MEmployee m on tt1.EMPLOYEEID = m.EMPLOYEEID "+
		    			"inner join MEVENTGRP mgrp on tt1.eventgrp = mgrp.EVENTGRPID "+ 
		    			"inner join MPREFIX mp on m.EMP_PREFIX = mp.PREFIXID "+
		    			"where ((DATEID = '"+cc.getYYYYMMDD()+"' and eventgrp not in ('H','I','O') "+ 
		    		    "and M_LV > 0)"+
		    		    " or (LT > 0 and DATEID = '"+cc.getYYYYMMDD()+"')) "+
		    		    "and m.status not in ('U','W','X','Y','Z','D','B') order by tt1.EMPLOYEEID";
		    	
		    	DataSet ds = new DataSet(sql,this.getUProfile().get("dbname"),"TTIME_CURRENT1");
		    	ds.initConnection(this.getUProfile());
		    		
		    			
		            while(ds.next()){	
		            	MyLog.debug(this, getUProfile(),"================== ssssssssssssssssssssssssssss Query By Kim Hale ==================");
		            	// Six cells: employee id, prefix and first name, last name, event group
		            	// text, time in and out, then the late or leave text.
		            	String val  = "<tr><td>"+ds.getString("empid")+"</td>"+
		            	              "<td>&nbsp;&nbsp;"+ds.getString("prefix")+"."+ds.getString("fname")+"</td>"+
		            	              "<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ds.getString("lname")+"</td>"+
		            	              "<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ds.getString("lv_desc")+"</td>"+
		            	              "<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+getTimeInOut(ds.getString("warn00"),ds.getString("warn01"),ds.getString("starttime"),ds.getString("endtime"),ds.getString("eventgrp"),ds.getString("c_tm_bg"),ds.getString("c_tm_en"))+"</td>"+
		            	              "<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+chkLate(ds.getString("eventgrp"),ds.getString("late"),ds.getString("starttime"),ds.getString("endtime"),ds.getString("m_lv"))+"</td>"+
		            	              "</tr>\n";
		            			
		            	// bosses of group N or D are skipped; the row goes up the boss chain to the first group E boss
		            	if (hm.isEmpty()) {
		            			// With the map still empty nothing needs appending, so each put
		            			// here stores just this row.
		            			if(ds.getString("boss_emp_group") != null ){
		            	    		if (ds.getString("boss_emp_group").equals("N") || ds.getString("boss_emp_group").equals("D")){
		            	    			// Worked climb: direct boss B1 is group N and
		            	    			// nextBoss("B1") gives "B1,N,B2,m1", so bossid becomes B2.
		            	    			// B2 gives "B2,D,B3,m2"; group D, so the climb goes on. B3
		            	    			// gives "B3,E,B4,m3"; group E, so the loop stops with
		            	    			// Mailboss_Final m3. The email of a group N or D boss is
		            	    			// reset on the next pass, so only the group E boss's email
		            	    			// is kept.
		            	    			String databoss = this.nextBoss(ds.getString("boss"));
		                	    		String arrdata[] = databoss.split(",");
		                	    		String emp_group = arrdata[1];String bossid = arrdata.length > 2 ? arrdata[2] : "";
		                	    		String Mailboss_Final = null;
		                	    		// Climbs one level per pass until a group E boss. split
		                	    		// drops trailing empty strings, so "B7,E,B2," has length
		                	    		// 3, and an empty email of the group E boss leaves
		                	    		// Mailboss_Final null.
		                	    		while (!emp_group.equals("E")) {
		                	    			
		                	    			// A null from nextBoss ends the climb with
		                	    			// Mailboss_Final null, so this row is not mailed
		                	    			// and the row loop goes on.
		                	    			String nex_boss = nextBoss(bossid);
		                	    			Mailboss_Final = null;
		                	    			if (nex_boss == null) break;
		                	    			String arrdata_boss[] = nex_boss.split(",");	
		                	    			
		                	    			emp_group = arrdata_boss[1];bossid = arrdata_boss.length > 2 ? arrdata_boss[2] : "";
		                	    			if(arrdata_boss.length == 4){
		                	    				Mailboss_Final = arrdata_boss[3];
		                	    			}
		                	    		}
		            	    			// A null Mailboss_Final becomes the null key, which
		            	    			// HashMap allows; sendMail later skips it.
		            	    			hm.put(Mailboss_Final, val);
		            	    		}else{
		            	    			// A group E direct boss gets the row directly, unless the
		            	    			// subquery found no email or an empty one.
		            	    			if(ds.getString("mailboss") != null && !ds.getString("mailboss").equals(""))
		            	    				hm.put(ds.getString("mailboss"), val);
		            	    		}
		            			}
		            	}
		            	else{
		            				if(ds.getString("boss_emp_group") != null ){
					            	    		// This looks up the direct boss's email, not a
					            	    		// climbed one. For a group N or D boss, both
					            	    		// branches below run the same climb and append.
					            	    		if(hm.containsKey(ds.getString("mailboss"))){
					            	    			  
					            	    			  if (ds.getString("boss_emp_group").equals("N") || ds.getString("boss_emp_group").equals("D")){
					            	    				   String databoss = this.nextBoss(ds.getString("boss"));
					                	    			   String arrdata[] = databoss.split(",");
					                	    			   String emp_group = arrdata[1];String bossid = arrdata.length > 2 ? arrdata[2] : "";
					                	    			   String Mailboss_Final = null;
					                	    					while (!emp_group.equals("E")) {
					                	    						
					                	    						String nex_boss = this.nextBoss(bossid);
					                	    						Mailboss_Final = null;
					                	    						if (nex_boss == null) break;
					                	    						String arrdata_boss[] = nex_boss.split(",");	
					                	    						
					                	    						emp_group = arrdata_boss[1];bossid = arrdata_boss.length > 2 ? arrdata_boss[2] : "";
					                	    						if(arrdata_boss.length == 4){
					                	    							Mailboss_Final = arrdata_boss[3];
					                	    						}
					                	    					}
					            	    				   // Appends to an existing recipient or starts a new
					            	    				   // one, so rows of several employees under one group
					            	    				   // E boss land in one mail.
					            	    				   hm.put(Mailboss_Final, hm.containsKey(Mailboss_Final) ? hm.get(Mailboss_Final)+val : val);
					            	    			  }else{
					            	    					if(ds.getString("mailboss") != null && !ds.getString("mailboss").equals(""))
					            	    						hm.put(ds.getString("mailboss"),hm.get(ds.getString("mailboss"))+val);
					            	    			  }
					            	    			  
					            	    		 
					            	    		}else if (ds.getString("boss_emp_group").equals("N") || ds.getString("boss_emp_group").equals("D")){
					            	    				   String databoss = this.nextBoss(ds.getString("boss"));
					                	    			   String arrdata[] = databoss.split(",");
					                	    			   String emp_group = arrdata[1];String bossid = arrdata.length > 2 ? arrdata[2] : "";
					                	    			   String Mailboss_Final = null;
					                	    					while (!emp_group.equals("E")) {
					                	    						
					                	    						String nex_boss = this.nextBoss(bossid);
					                	    						Mailboss_Final = null;
					                	    						if (nex_boss == null) break;
					                	    						String arrdata_boss[] = nex_boss.split(",");	
					                	    						
					                	    						emp_group = arrdata_boss[1];bossid = arrdata_boss.length > 2 ? arrdata_boss[2] : "";
					                	    						if(arrdata_boss.length == 4){
					                	    							Mailboss_Final = arrdata_boss[3];
					                	    						}
					                	    					}
					            	    				   hm.put(Mailboss_Final, hm.containsKey(Mailboss_Final) ? hm.get(Mailboss_Final)+val : val);
					            	    
					            	    		      
					            	    		}else{
					            	    			    // Reached only for a group E direct boss whose email
					            	    			    // is not yet a key, so a plain put starts that
					            	    			    // boss's body.
					            	    			    if(ds.getString("mailboss") != null && !ds.getString("mailboss").equals(""))
					            	    			    	hm.put(ds.getString("mailboss"), val);
					            	    				
					            	    		}
					            	}
		            		   }
		            }
		          }
		            
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		    
		  
		    try{
		    	
		    	 	// Each key is one recipient, sent in HashMap order. Each send has its own
		    	 	// catch, so one failing address does not stop the rest.
		    	 	Iterator<String> i = hm.keySet().iterator();
		    			while(i.hasNext()){
				    		String key = i.next();
				    		String value  = hm.get(key);
				    		
				    		try{
				    			sendMail(key,value);
				    		}catch(Exception e){
				    			e.printStackTrace();
				    		}
		    			}
		    	}catch(Exception e){
		    			e.printStackTrace();
		    	
		    }
	
	}
	

	
	// returns "employeeid,emp_group,bossid,email" of the given employee, or null if not found
	private String nextBoss(String bossid){
		String dataBoss = null;
		
			try{
				// If several rows match, the last one read wins; no row leaves the result null.
				String sql = "select employeeid,emp_group,bossid,email from memployee where employeeid = '"+bossid+"'";
				DataSet bossDs = new DataSet(sql,this.getUProfile().get("dbname"),"MEMPLOYEE"); 
			    bossDs.initConnection(this.getUProfile());
				while(bossDs.next()){
					// An empty email leaves a trailing comma, which the callers' split drops. That
					// is why they read the email only when the split gives four parts.
					dataBoss = bossDs.getString("employeeid")+","+bossDs.getString("emp_group")+","+bossDs.getString("bossid")+","+bossDs.getString("email");
				}
			}catch(Exception e){
				e.printStackTrace();
			}			
		
		return dataBoss;
	}
	
	private String chkLate(String eventgrp,String lt,String starttime,String endtime,String m_lv){
		String time = null;
		
			// lt must parse as a number, or the exception reaches the catch in process() and ends
			// the row loop. Example: eventgrp J, lt "0.5", m_lv "2" gives "Late Hours 0.5, Absent
			// Hours 2". lt "0" with any group but J gives "Leave Hours" plus m_lv.
			if(Double.parseDouble(lt) > 0){
				
				if(eventgrp.equals("T"))
					time = "Late Hours "+lt;	
				else if(eventgrp.equals("J"))
					time = "Late Hours "+lt+", Absent Hours "+m_lv;
				else time = "-";
				
			}else{
				if(eventgrp.equals("J"))
					time = "Absent Hours "+m_lv;
				else time = "Leave Hours "+m_lv;
			}
		
		return time;
	}
	
	/**
	 * A non-empty warn flag shows 0.00 in place of the time. Groups T and J show the M_TM times,
	 * others the C_TM times; warn00 empty, group T, timeIn "8.30" and warn01 set give "time in
	 * 8.30,&nbsp; time out 0.00".
	 */
	private String getTimeInOut(String warn00,String warn01,String timeIn,String timeOut,String eventgrp,String c_tm_bg,String c_tm_en){
		String TIMEIN ="time in ";
		String TIMEOUT ="time out ";
		
		
		// warn00 and warn01 must be non-null, since equals is called on them.
		if (!warn00.equals("")){
			TIMEIN = TIMEIN+"0.00";
		}else if(eventgrp.equals("T") || eventgrp.equals("J"))
				TIMEIN = TIMEIN+ timeIn ;
		else 	TIMEIN = TIMEIN+ c_tm_bg;
		
		if (!warn01.equals("")){
			TIMEOUT = TIMEOUT+"0.00";
		}else if(eventgrp.equals("T") || eventgrp.equals("J"))
			TIMEOUT = TIMEOUT+ timeOut;
		else 	TIMEOUT = TIMEOUT+ c_tm_en;
		
		return TIMEIN+",&nbsp; "+TIMEOUT;
	}
	
	
	private void sendMail(String email,String content){

		MyLog.debug(this, getUProfile(),"================== Before Sendmail By Kim Hale ==================");
	
		if(email != null){
			// decDate(2) matches the query date in process(), so the heading's date is the day the
			// rows were selected for.
			CscCalendar mailCal = new CscCalendar(); mailCal.decDate(2);
			InitialEnvironment ine = new InitialEnvironment("GLOBAL");
			String from = ine.getValue("mailauth-username");
			
			String head = "<b>Time attendance had already recorded under your supervision on"+" "+mailCal.getDDMMYYYY()+"</b><br><br>";
			
			// Unlike the per-employee mail, the table has no header row. Each row carries the
			// employee id and name, since one boss can get several employees.
			SendMail sm = new SendMail( "", from, email, (String)data.get("cc"), "Time attendance notification" , head+"<table>"+content+"</table>");
			sm.send();			
		}
	}

}
