/*
 * Builds an HTML table of one month's requested shifts, with one row per non-empty shift code that
 * falls on a working day. The request parameters are mapped to keys that carry a day number and a
 * slot number. Each distinct code is loaded once from the Mtime0 master table and its Mtime1 child
 * rows into the two shared maps. The row helpers then read times and the stop-day flag for the
 * weekday of each date. loadTimeData has to run for a code before any helper is asked about it,
 * because the helpers only read those maps.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.Iterator;

public class Trequestshift_nstda_dwr extends DWR_base{	
	/**
	 * Shift code to its tdesc text; its containsKey also tells loadTimeData whether the code has
	 * already been read from the database.
	 */
	MyHashMap hmTime=new MyHashMap();
	/**
	 * Shift code to a map keyed by the dayweekid text, whose values hold dayweekid, stopday,
	 * timein and timeout for that weekday.
	 */
	MyHashMap hmData=new MyHashMap();
	/**
	 * Two fixed decimals for time values, e.g. 8.5 is written as 8.50.
	 */
	DecimalFormat df=new DecimalFormat("0.00");
	
	/**
	 * Params: index 2 is the month and index 3 the year, and indexes 4 to 96 are 93 shift codes,
	 * three slots for each of 31 days. The result is the header frame, the table and the below
	 * frame; an exception while building the table is logged and the partial table still gets
	 * closed by the below frame.
	 */
	public String getDWRData(String[] params){
		this.setUProfile();
		String data="";
		data+=getHeaderFrame();
		MyTreeMap tr=new MyTreeMap(); 
		chkEmptyData(params, 0);
		chkEmptyData(params, 1);
		String month=chkEmptyData(params, 2);
		String year=chkEmptyData(params, 3);
		// Index = 4 + (day-1)*3 + (slot-1), so index 4 is "shift011" (day 01, slot 1) and index 96
		// is 4+90+2, "shift313" (day 31, slot 3).
		tr.put("shift011",chkEmptyData(params, 4));
		tr.put("shift012",chkEmptyData(params, 5));
		tr.put("shift013",chkEmptyData(params, 6));
		tr.put("shift021",chkEmptyData(params, 7));
		tr.put("shift022",chkEmptyData(params, 8));
		tr.put("shift023",chkEmptyData(params, 9));
		tr.put("shift031",chkEmptyData(params, 10));
		tr.put("shift032",chkEmptyData(params, 11));
		tr.put("shift033",chkEmptyData(params, 12));
		tr.put("shift041",chkEmptyData(params, 13));
		tr.put("shift042",chkEmptyData(params, 14));
		tr.put("shift043",chkEmptyData(params, 15));
		tr.put("shift051",chkEmptyData(params, 16));
		tr.put("shift052",chkEmptyData(params, 17));
		tr.put("shift053",chkEmptyData(params, 18));
		tr.put("shift061",chkEmptyData(params, 19));
		tr.put("shift062",chkEmptyData(params, 20));
		tr.put("shift063",chkEmptyData(params, 21));
		tr.put("shift071",chkEmptyData(params, 22));
		tr.put("shift072",chkEmptyData(params, 23));
		tr.put("shift073",chkEmptyData(params, 24));
		tr.put("shift081",chkEmptyData(params, 25));
		tr.put("shift082",chkEmptyData(params, 26));
		tr.put("shift083",chkEmptyData(params, 27));
		tr.put("shift091",chkEmptyData(params, 28));
		tr.put("shift092",chkEmptyData(params, 29));
		tr.put("shift093",chkEmptyData(params, 30));
		tr.put("shift101",chkEmptyData(params, 31));
		tr.put("shift102",chkEmptyData(params, 32));
		tr.put("shift103",chkEmptyData(params, 33));		
		tr.put("shift111",chkEmptyData(params, 34));
		tr.put("shift112",chkEmptyData(params, 35));
		tr.put("shift113",chkEmptyData(params, 36));
		tr.put("shift121",chkEmptyData(params, 37));
		tr.put("shift122",chkEmptyData(params, 38));
		tr.put("shift123",chkEmptyData(params, 39));
		tr.put("shift131",chkEmptyData(params, 40));
		tr.put("shift132",chkEmptyData(params, 41));
		tr.put("shift133",chkEmptyData(params, 42));
		tr.put("shift141",chkEmptyData(params, 43));
		tr.put("shift142",chkEmptyData(params, 44));
		tr.put("shift143",chkEmptyData(params, 45));
		tr.put("shift151",chkEmptyData(params, 46));
		tr.put("shift152",chkEmptyData(params, 47));
		tr.put("shift153",chkEmptyData(params, 48));		
		tr.put("shift161",chkEmptyData(params, 49));
		tr.put("shift162",chkEmptyData(params, 50));
		tr.put("shift163",chkEmptyData(params, 51));
		tr.put("shift171",chkEmptyData(params, 52));
		tr.put("shift172",chkEmptyData(params, 53));
		tr.put("shift173",chkEmptyData(params, 54));
		tr.put("shift181",chkEmptyData(params, 55));
		tr.put("shift182",chkEmptyData(params, 56));
		tr.put("shift183",chkEmptyData(params, 57));
		tr.put("shift191",chkEmptyData(params, 58));
		tr.put("shift192",chkEmptyData(params, 59));
		tr.put("shift193",chkEmptyData(params, 60));		
		tr.put("shift201",chkEmptyData(params, 61));
		tr.put("shift202",chkEmptyData(params, 62));
		tr.put("shift203",chkEmptyData(params, 63));
		tr.put("shift211",chkEmptyData(params, 64));
		tr.put("shift212",chkEmptyData(params, 65));
		tr.put("shift213",chkEmptyData(params, 66));
		tr.put("shift221",chkEmptyData(params, 67));
		tr.put("shift222",chkEmptyData(params, 68));
		tr.put("shift223",chkEmptyData(params, 69));
		tr.put("shift231",chkEmptyData(params, 70));
		tr.put("shift232",chkEmptyData(params, 71));
		tr.put("shift233",chkEmptyData(params, 72));		
		tr.put("shift241",chkEmptyData(params, 73));
		tr.put("shift242",chkEmptyData(params, 74));
		tr.put("shift243",chkEmptyData(params, 75));
		tr.put("shift251",chkEmptyData(params, 76));
		tr.put("shift252",chkEmptyData(params, 77));
		tr.put("shift253",chkEmptyData(params, 78));
		tr.put("shift261",chkEmptyData(params, 79));
		tr.put("shift262",chkEmptyData(params, 80));
		tr.put("shift263",chkEmptyData(params, 81));
		tr.put("shift271",chkEmptyData(params, 82));
		tr.put("shift272",chkEmptyData(params, 83));
		tr.put("shift273",chkEmptyData(params, 84));
		tr.put("shift281",chkEmptyData(params, 85));
		tr.put("shift282",chkEmptyData(params, 86));
		tr.put("shift283",chkEmptyData(params, 87));		
		tr.put("shift291",chkEmptyData(params, 88));
		tr.put("shift292",chkEmptyData(params, 89));
		tr.put("shift293",chkEmptyData(params, 90));
		tr.put("shift301",chkEmptyData(params, 91));
		tr.put("shift302",chkEmptyData(params, 92));
		tr.put("shift303",chkEmptyData(params, 93));
		tr.put("shift311",chkEmptyData(params, 94));
		tr.put("shift312",chkEmptyData(params, 95));
		tr.put("shift313",chkEmptyData(params, 96));
		
		try
		{
			
			data+="<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
			data+="<tr bgcolor='#0099CC'>";
			// Only a lang value of ENG, in any case, gets English headings; every other value gets
			// the Thai headings.
			if(up.get("lang").equalsIgnoreCase("ENG")){
				data+="<td colspan='5' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;Working Information&nbsp;:&nbsp;</strong></td>";
				data+="</tr>";
				data+="<tr align='center' bgcolor='#0099CC'>";
				data+="<td class='txt_normal'><strong>Date&nbsp;</strong></td>";
				data+="<td class='txt_normal'><strong>Time Code&nbsp;</strong></td>";
				data+="<td class='txt_normal'><strong>Description&nbsp;</strong></td>";
				data+="<td class='txt_normal'><strong>Time In&nbsp;</strong></td>";
				data+="<td class='txt_normal'><strong>Time Out&nbsp;</strong></td>";
			}
			else{
				data+="<td colspan='5' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;ข้อมูลการทำงาน&nbsp;:&nbsp;</strong></td>";
				data+="</tr>";
				data+="<tr align='center' bgcolor='#0099CC'>";
				data+="<td class='txt_normal'><strong>วันที่&nbsp;</strong></td>";
				data+="<td class='txt_normal'><strong>รหัสกะ&nbsp;</strong></td>";
				data+="<td class='txt_normal'><strong>รายละเอียด&nbsp;</strong></td>";
				data+="<td class='txt_normal'><strong>เวลารูดเข้า&nbsp;</strong></td>";
				data+="<td class='txt_normal'><strong>เวลารูดออก&nbsp;</strong></td>";
			}
			data+="</tr>";
			
			Iterator it;
			int day=0;
			String key="";
			String date="";
			String shiftCode="";
			it=tr.keySet().iterator();
			while(it.hasNext())
			{							
				key=(String)it.next();				
				// Characters 5-6 of the key are the day, e.g. "shift153" gives
				// "15-"+month+"-"+year; all three slots of a day share the same date.
				date=key.substring(5,7)+"-"+month+"-"+year;
				CscCalendar csc=new CscCalendar(date);	
				shiftCode=(String)tr.get(key);
				// A slot with an empty code writes no row and triggers no database read.
				if(!shiftCode.equals("")){
					loadTimeData(shiftCode);
					// A code whose entry for this weekday has stopday "1" writes no row for that
					// date.
					if(getDayType(shiftCode,date)){
						data+="<tr align='center'>";	
							data+="<td class='desc'>"+csc.getDDMMYYYY()+"</td>";
							data+="<td class='desc'>"+shiftCode+"</td>";
							data+="<td class='desc'>"+this.getTimeDesc(shiftCode)+"</td>";
							data+="<td class='desc'>"+this.getTimeIn(shiftCode, date)+"</td>";
							data+="<td class='desc'>"+this.getTimeOut(shiftCode, date)+"</td>";														
						data+="</tr>";
						day++;							 
					}
				}
			}			
			data+="<tr>";
			data+="</tr>";
			data+="</table>";
		}
		catch(Exception e){
			MyLog.error(this, e);
		}
		data+=getBelowFrame();
		return data;
	}
	
	/**
	 * Reads the master row whose time0id equals the code, doubling single quotes so the code stays
	 * inside the SQL literal, and reads its Mtime1 children. It fills hmData and hmTime for each
	 * master row found. A code that matches nothing is not added to hmTime, so it is queried again
	 * on its next use. A RemoteException is logged and the maps keep whatever was stored before
	 * it.
	 */
	private void loadTimeData(String shiftCode){
		try
		{
			if(!hmTime.containsKey(shiftCode)){
				DbInquiry inqChild = new InitialInquiry(up).getDbInquiry();
				inqChild.initMyTable("Mtime1","","");	//add Mtime1 as a child table
				inqChild.setColumn("*");			
				
				
				DbInquiry inq = new InitialInquiry(up).getDbInquiry();//loop for shift day
				inq.initMyTable("Mtime0","time0id='"+shiftCode.replace("'", "''")+"'","");	//add Mtime0 as a master table
				inq.setColumn("*");
				inq.putChild(inqChild);	//add child record
				inq.refresh();									
				while(inq.next()){
					MyHashMap hmDay=new MyHashMap();
					DbInquiry child = (DbInquiry) inq.getChild("mtime1");	//call child record
					// The child's current row is read before next() is called, so the first child
					// row is taken without advancing first.
					do		//loop for time
					{	
						MyHashMap hm=new MyHashMap();
						hm.put("dayweekid", child.getString("dayweekid"));
						hm.put("stopday", child.getString("stopday"));
						hm.put("timein", child.getString("timein1"));
						hm.put("timeout", child.getString("timeout2"));
						// If two child rows share a dayweekid, the later one replaces the earlier
						// one.
						hmDay.put(child.getString("dayweekid"), hm);						
					}while(child.next());
					hmData.put(inq.getString("time0id"), hmDay);	
					hmTime.put(inq.getString("time0id"), inq.getString("tdesc"));
				}
			}
		}
		catch (RemoteException e) {
			MyLog.error(this, e);
		}		
	}
	
	/**
	 * Returns "" for a code that was never loaded or is unknown.
	 */
	@Override
	public String getTimeDesc(String shiftCode){
		String result="";
		if(hmTime.containsKey(shiftCode)){
			result=hmTime.getString(shiftCode);	
		}
		return result;
	}
	
	private String getTimeIn(String shiftCode,String date){
		return getTime(shiftCode,date,0);
	}
	
	private String getTimeOut(String shiftCode,String date){
		return getTime(shiftCode,date,1);
	}
	
	/**
	 * Only a stopday of exactly "1" means a non-working day; a weekday with no entry gives "" and
	 * counts as a working day.
	 */
	private boolean getDayType(String shiftCode,String date){
		if(getTime(shiftCode,date,2).equals("1")){
			return false;
		}else{
			return true; 
		}
	}
	
	/**
	 * Type 0 returns timein, 1 returns timeout and 2 returns stopday for the date's weekday, found
	 * by matching String.valueOf(getDOW()) against the dayweekid text. Types 0 and 1 are parsed
	 * and reformatted, e.g. "17.5" becomes "17.50"; a non-numeric value throws
	 * NumberFormatException, which getDWRData catches. Stopday is left unformatted so that the
	 * comparison with "1" in getDayType works.
	 */
	private String getTime(String shiftCode,String date,int type){
		String result="";
		if(hmData.containsKey(shiftCode)){
			CscCalendar cs= new CscCalendar(date);
			MyHashMap hm=(MyHashMap)hmData.get(shiftCode); 
			if(hm.containsKey(String.valueOf(cs.getDOW()))){
				MyHashMap hmDay=(MyHashMap)hm.get(String.valueOf(cs.getDOW()));
				if(type==0){
					result=hmDay.getString("timein");
				}else if(type==1){
					result=hmDay.getString("timeout");
				}else if(type==2){
					result=hmDay.getString("stopday");
				}
			}
		}	
		if(type!=2 && !result.equals("")){
			result=df.format(Double.parseDouble(result));
		}
		return result;
	}
	
}
