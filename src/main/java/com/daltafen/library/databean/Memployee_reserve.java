/*
 * Extends the employee search with a monthly grid of swipe reservations. When search finds exactly
 * one employee, setSwipeRecord generates that employee's working shifts for the month in __month
 * and __year. For the in and out side of each shift, it loads any Ttimereserve row and its linked
 * Ttimetemp swipe into hmField. getField serves those entries ahead of inherited fields.
 * preUpdateTrigger compares submitted values with the loaded ones to save or delete Ttimereserve
 * rows, so search must run before an update.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;
import java.util.Iterator;

public class Memployee_reserve extends Memployee {
	/**
	 * Keyed by reserve code or by ttimetemp value. It is rebuilt on each search and stays empty
	 * unless the search finds exactly one record.
	 */
	MyTreeMap hmField;
	String column = "";
	public int search(){
		int find = super.search();
		hmField = new MyTreeMap();
		if(find==1){
			setSwipeRecord();
		}
		MyLog.debug(this," ==== RESULT ==== ");
		MyLog.debug(this,hmField.toString());	
		return find;
	}
	
	private FieldManager initalField(String fmName){
			// Each entry is a 20-character working text field named after its key and starting
			// blank.
			FieldManager fm = initField("String", fmName, 20, 0,"String");
			fm.setWorking(true);
			fm.setDefault("");
			fm.setName(fmName);
			fm.setComType("text");
			fm.setWidth(10);
			fm.set("");
			
		return fm;
	}
	
	public void setSwipeRecord()
	{
			// A missing or non-numeric __month or __year throws before the try, so the exception
			// escapes to search's caller.
			int month = Integer.parseInt((String) param.get("__month"));
			int year = Integer.parseInt((String) param.get("__year"));
			// The month runs from day 1 to the day getEndDateOfMonth reports, with both ends built
			// as "day-month-year" text.
			CscCalendar cs1 = new CscCalendar("01-"+month+"-"+year);
			CscCalendar cs2 = new CscCalendar(cs1.getEndDateOfMonth()+"-"+month+"-"+ year);

			MyLog.debug(this,"employeeid======="+getString("employeeid"));
			MyLog.debug(this,"startdate======="+getString("startdate"));
			MyLog.debug(this,"resigndate======="+getString("resigndate"));	
		try
		{
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Mtime0","","");
			inq.setColumn("*");
			
			// The Mtime0 inquiry is attached as a child and refreshed so its current record
			// supplies the shift setup; without that child the method adds nothing.
			putChild(inq);		
			refreshChild("Mtime0");			
			
			if(getChild("mtime0") !=null){
				Mtime0 timeRec = (Mtime0)((DbInquiry)getChild("mtime0")).getCurrentDbRecord();
				timeRec.setEmpRec(this);
				// The generator gets this employee record. adjust, createLink and genTimeZone then
				// run on the generated month in that order, before any shift is read.
				WorkingShift ws = timeRec.genWorkingShift(new CscCalendar(cs1.getTimestamp()), new CscCalendar(cs2.getTimestamp()));
				MyLog.debug(this,"Working Shift of :> "+getString("employeeid"));
				ws.setUProfile(userPro);
				ws.setEmployeeid(getString("employeeid"));
				ws.adjust();
				ws.createLink();
				ws.genTimeZone();
				MyLog.debug(this,"<<< ADJUST >>>");
				MyLog.debug(this,ws.getUprofile(),ws.toString());
									
				// Times get two digits on each side of the point, e.g. 7.5 becomes 07.50.
				DecimalFormat df = new DecimalFormat("00.00");
				Iterator it_ws = ws.keySet().iterator();
				while(it_ws.hasNext()){
					DayShift ds = (DayShift)ws.get(it_ws.next());
					Iterator it_ds = ds.keySet().iterator();
						
					while(it_ds.hasNext()){						
						Shift sh = (Shift)ds.get(it_ds.next());
						MyLog.debug(this,getUProfile(),sh.toString());
						// reserve codes: shift date, swipe time, time code, type initial, and 00 for in / 01 for out
						String inCode = sh.getShiftDate().getYYYYMMDD() + "-" + sh.get_c_dt_in().getYYYYMMDD() + df.format(Double.parseDouble(String.valueOf(sh.get_c_dt_in().getCSCTime()))) + sh.getTimeCode()+"" + sh.getTR_Type().substring(0,1) + "00";
						// Each code is shift date, time, time code, first letter of the type, then
						// 00 for in or 01 for out. The queried reservecode omits the "-" and
						// second date that the hmField key carries.
						String inCodeInq = sh.getShiftDate().getYYYYMMDD() + df.format(Double.parseDouble(String.valueOf(sh.get_c_dt_in().getCSCTime()))) + sh.getTimeCode()+"" + sh.getTR_Type().substring(0,1) + "00";
						String outCode = sh.getShiftDate().getYYYYMMDD() + "-" + sh.get_c_dt_out().getYYYYMMDD() + df.format(Double.parseDouble(String.valueOf(sh.get_c_dt_out().getCSCTime()))) + sh.getTimeCode()+"" + sh.getTR_Type().substring(0,1) + "01";
						String outCodeInq = sh.getShiftDate().getYYYYMMDD() + df.format(Double.parseDouble(String.valueOf(sh.get_c_dt_out().getCSCTime()))) + sh.getTimeCode()+"" + sh.getTR_Type().substring(0,1) + "01";	
						// A fresh pair of inquiries is built per shift. Ttimetemp is attached as a
						// child of the reserve inquiry so each reserve row brings its linked
						// swipe.
						DbInquiry inqSwipe = new InitialInquiry(userPro).getDbInquiry();
						inqSwipe.setSchemaName(userPro.getSchemaName());
						inqSwipe.initMyTable("Ttimetemp","","");
						inqSwipe.setColumn("*");
								
						// Employee id and code have single quotes doubled before going into the
						// filter.
						String filter = "employeeid='"+quoteSqlValue(getString("employeeid"))+"'"+" and "+"(reservecode='"+quoteSqlValue(inCodeInq)+"')";
						DbInquiry inqReserve = new InitialInquiry(userPro).getDbInquiry();
						inqReserve.setSchemaName(userPro.getSchemaName());
						inqReserve.initMyTable("Ttimereserve",filter,"");
						inqReserve.setColumn("*");
						
								
						inqReserve.putChild(inqSwipe);	
						inqReserve.refresh();
						// Only the first matching row is used. A match yields two entries: the
						// code key holding the ttimetemp value, and a key equal to that value
						// holding swipedate|swipetime. Both keep the loaded text as initvalue so
						// edits can be detected. No match yields a blank entry under the code.
						if(inqReserve.next()){
								DbRecord rec = inqReserve.getCurrentDbRecord();
								MyLog.debug(this,rec.getString("reservecode")+" : "+rec.getString("ttimetemp"));
								FieldManager fm = initalField(rec.getString("reservecode"));
								fm.set(rec.getString("ttimetemp"));
								fm.setProperty("initvalue",rec.getString("ttimetemp"));
								hmField.put(inCode,fm);
		
								FieldManager fm2 = initalField(rec.getString("ttimetemp"));
								fm2.set(rec.getChild("Ttimetemp").getString("swipedate")+"|"+rec.getChild("Ttimetemp").getString("swipetime"));
								fm2.setProperty("initvalue",rec.getChild("Ttimetemp").getString("swipedate")+"|"+rec.getChild("Ttimetemp").getString("swipetime"));
								hmField.put(rec.getString("ttimetemp"),fm2);								
								
								}else{
									FieldManager fm = initalField(inCode);
									hmField.put(inCode,fm);
									}
						
						// The same inquiry is reused for the out side by swapping its filter.
						filter="employeeid='"+quoteSqlValue(getString("employeeid"))+"'"+" and "+"(reservecode='"+quoteSqlValue(outCodeInq)+"')";
						inqReserve.setFilter(filter);
						inqReserve.refresh();
						if(inqReserve.next()){
							DbRecord rec = inqReserve.getCurrentDbRecord();
							MyLog.debug(this,rec.getString("reservecode")+" : "+rec.getString("ttimetemp"));
							FieldManager fm = initalField(rec.getString("reservecode"));
							fm.set(rec.getString("ttimetemp"));
							fm.setProperty("initvalue",rec.getString("ttimetemp"));
							hmField.put(outCode,fm);
		
							FieldManager fm2 = initalField(rec.getString("ttimetemp"));
							fm2.set(rec.getChild("Ttimetemp").getString("swipedate")+"|"+rec.getChild("Ttimetemp").getString("swipetime"));
							fm2.setProperty("initvalue",rec.getChild("Ttimetemp").getString("swipedate")+"|"+rec.getChild("Ttimetemp").getString("swipetime"));
							hmField.put(rec.getString("ttimetemp"),fm2);
							}else{
							FieldManager fm = initalField(outCode);
							hmField.put(outCode,fm);
							}
					}
				}
			}
		}catch(Exception e)
		{
				// Any failure stops the grid where it is; entries added so far stay in hmField.
				MyLog.error(this,e);
		}
		MyLog.debug(this,"######## HM : "+hmField.keySet());
		MyLog.debug(this,"######## HM : "+hmField);

	}

	private String quoteSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	protected boolean preUpdateTrigger(){
		boolean b = super.preUpdateTrigger();
		try {
		MyLog.debug("+++++++++ MEMPLOYYEE_RESERVE PREUPDATE PARAM +++++++++++");
			MyLog.debug(param.toString());
			column=getFieldList();

			DbRecord rec=new InitialRecord(userPro).getDbRecord("Ttimereserve");

			// Depends on hmField from the last search. If search never ran, the resulting
			// exception is logged and the inherited result is still returned.
			Iterator it=hmField.keySet().iterator();
			while(it.hasNext()){
				String key=(String)it.next();
				 try{
					 // Only keys longer than 15 characters are handled, and only when the
					 // submitted __<key> value differs from the loaded initvalue. The reservecode
					 // written is the key from its twelfth character on.
					 if(key.length()>15){
						 	FieldManager fm = (FieldManager)hmField.get(key);
						 	if(!fm.getProperty("initvalue").equals(getParam("__"+key.toLowerCase()))){ 
								//Key
								rec.set("employeeid",getString("employeeid"));
								rec.set("companyid",getString("companyid"));
								rec.set("reservecode", key.substring(11,key.length()));
								MyLog.debug(this,key);	
								// A nonblank value submitted under that shortened code wins, then
								// a nonblank value under the full key. If both are blank, the row
								// is deleted.
								if(getParam("__"+key.substring(11,key.length()).toLowerCase())!=null && !getParam("__"+key.substring(11,key.length()).toLowerCase()).trim().equals("") ){
									rec.set("ttimetemp", getParam("__"+key.substring(11,key.length()).toLowerCase()));
									rec.save();
								}else if(getParam("__"+key.toLowerCase())!=null && !getParam("__"+key.toLowerCase()).trim().equals("")){
									rec.set("ttimetemp", getParam("__"+key.toLowerCase()).trim());
									rec.save();
								}else{
									rec.set("ttimetemp", fm.getProperty("initvalue"));
									rec.delete();		
								}
						 	}
					}
				}catch(Exception e){
					// A failure on one key is printed and the remaining keys are still processed.
					e.printStackTrace();
				}
			 } 
			
				
		}catch(Exception ex){
			MyLog.error(this,ex);
		}
		return b;
	}		
	
	public FieldManager getField(String fieldName){
		FieldManager fm;
		// Names found in hmField shadow inherited fields of the same name; before any search,
		// every name goes to the inherited lookup.
		if(hmField !=null){
			if(hmField.containsKey(fieldName)){
				fm = (FieldManager)hmField.get(fieldName);
			}else{
				fm = super.getField(fieldName);	
			}
		}else{
			fm =  super.getField(fieldName);
		}	
		return fm;
	}
	
	public MyTreeMap getHashData(){
		// Returns the live map held by this object, not a copy.
		return hmField;
	}

	protected void postUpdateTrigger()throws Exception{
							super.postUpdateTrigger();
		}
}
