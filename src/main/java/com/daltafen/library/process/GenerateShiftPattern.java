package com.daltafen.library.process;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Fills monthly Mtime2 rows for one time code by repeating a shift pattern day by day from
 * start_date to end_date. Stored days outside that range are kept.
 */
public class GenerateShiftPattern extends MyProcess{
	private int maxLoop = 0 ;
	MyHashMap hmShiftPattern = new MyHashMap() ;
	MyHashMap hmShiftCount = new MyHashMap() ;
	MyHashMap hmHoliday = new MyHashMap() ;
	
	private DbRecord rec = null ;
	
	private MyTreeMap myTMmtime2 = new MyTreeMap() ;
	
	public Vector getProcessList() {
		Vector v = new Vector() ;
		v.addElement("All") ;
		return v ;
	}
	
	/**
	 * doubles single quotes so a value can be placed inside a quoted filter literal
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * load holiday
	 */
	private void loadHolidayData() {	
		// Holidays are loaded only when the time code exists in mtime0. Keys and values are both
		// yyyymmdd.
		String timeCode = (String)this.data.get("time0id");
		String holidayCode = "" ;
		
		try{
			DbInquiry inq = new InitialInquiry( upf ).getDbInquiry() ;
			inq.setSchemaName( upf.getSchemaName() ) ;
			inq.initMyTable( "mtime0" , "time0id='"+ escapeQuotes(timeCode) +"'" , "" ) ;
			inq.setColumn( "time0id, companyid, holidaycode" );
			inq.refresh();	
			
			if(inq.next()){
				holidayCode = inq.getString("holidaycode");
				
				DbInquiry inqChild = new InitialInquiry( upf ).getDbInquiry() ;
				inqChild.setSchemaName( upf.getSchemaName() ) ;
				inqChild.initMyTable( "mholiday1" , "" , "" ) ;
				inqChild.setColumn( "*" ) ;
				inqChild.refresh() ;
				
				while( inqChild.next() ) {
					CscCalendar csc = new CscCalendar(inqChild.getString("hdate"));
					hmHoliday.put(csc.getYYYYMMDD(), csc.getYYYYMMDD());
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Initial ShiftPattern 
	 */
	private void initialShiftPattern(){		
		// countN is how many consecutive days pattern N is used. Example: count1=2 and count2=3
		// give cycle positions 1-2 to pattern 1 and 3-5 to pattern 2, with maxLoop 5. countN must
		// be empty or an integer.
		int loop = 0 ;
		String shift1 = "" , shift2 = "" , shift3="" ,count = "" , shift = "" ;
		
		for(int i = 1 ; i <= 10 ; i++) {
			shift = "" ;
			count = (String)this.data.get("count"+i);
			if(!count.equals("")){
				shift1 = (String)this.data.get("shift"+i+""+"1") ;
				shift2 = (String)this.data.get("shift"+i+""+"2") ;
				shift3 = (String)this.data.get("shift"+i+""+"3") ;			
				
				// Empty shifts become NONE so each day keeps three positions. The tokenizer drops
				// a trailing comma, so "A,NONE,B," still yields three tokens.
				if( shift1.equals("")){
					shift += "NONE,";
				}else{
					shift += shift1 + ",";
				}					
				if( shift2.equals("")){
					shift += "NONE,";
				}else{
					shift += shift2 + ",";
				}
				if( shift3.equals("")){
					shift += "NONE";
				}else{
					shift += shift3 + ",";
				}					
				hmShiftPattern.put(String.valueOf(i), shift);
				for(int j = 1 ; j <= Integer.parseInt(count) ; j++){
					int id = j + loop ;
					hmShiftCount.put(String.valueOf(id), String.valueOf(i)) ;
				}
				loop += Integer.parseInt(count) ;
			}
		}
		maxLoop = loop ;
		MyLog.debug(this,"maxLoop : " + maxLoop);
		MyLog.debug(this,"hmShiftPattern : " + hmShiftPattern);
		MyLog.debug(this,"hmShiftCount : " + hmShiftCount);
		MyLog.debug(this,"hmHoliday : " + hmHoliday);
	}
	
	/**
	 * Generate Shift data
	 * @return MyTreeMap = shiftDate as key
	 */
	private MyTreeMap generateShift(){
		String check = (String)this.data.get("check");// "1" : skip holidays.
		String startDate = (String)this.data.get("start_date");
		String endDate = (String)this.data.get("end_date");
		
		initialShiftPattern();
		
		MyTreeMap tr = new MyTreeMap();
		CscCalendar cs1 = new CscCalendar(startDate);
		CscCalendar cs2 = new CscCalendar(endDate);
		int i = 1 ;
		String tmpShift = "";
		String tmpCount = "";
		// The cycle position i wraps back to 1 after maxLoop. With check "1", a holiday gets no
		// entry and does not advance the cycle, so the pattern resumes on the next working day.
		while(cs1.beforeEquals(cs2)){			
			if(check.equals("1")){
				if(!hmHoliday.containsKey( cs1.getYYYYMMDD() )){
					tmpCount = hmShiftCount.getString(String.valueOf(i));
					tmpShift = hmShiftPattern.getString(tmpCount);				
					tr.put(cs1.getYYYYMMDD(), tmpShift);			
					i++;
					if(i > maxLoop){
						i = 1 ;
					}	
				}
			}else{
				tmpCount = hmShiftCount.getString(String.valueOf(i));
				tmpShift = hmShiftPattern.getString(tmpCount);				
				tr.put(cs1.getYYYYMMDD(), tmpShift);			
				i++;
				if(i > maxLoop){
					i = 1 ;
				}	
			}
			cs1.incDate(1) ;
		}
		return tr;
	}

	/**
	 * @throws Exception
	 */
	@Override
	public void process() throws Exception {
		String pkMtime2 = "" ;
		if( data.get( "cmdValue" ).toString().equalsIgnoreCase( "genshift" ) ) {
			String timeCode = (String) this.data.get( "time0id" ) ;
			rec = new InitialRecord( upf ).getDbRecord( "Mtime2" ) ;
			rec.setColumn( "*" ) ;
			
			loadHolidayData();
			MyTreeMap tr = generateShift();
			MyLog.debug(this,"========== DISPLAY ==========");
			// Dates come in ascending order, so all days of one month arrive together and one
			// Mtime2 row is built per month. The row is saved when the month changes and once more
			// after the loop.
			Iterator it = tr.keySet().iterator();
			while(it.hasNext()){
				String key = (String)it.next() ;
				String value = (String)tr.get(key);
				MyLog.debug(this,key + " : " + (String)tr.get(key));
				
				CscCalendar csc = new CscCalendar(key);
				int i = 1 ;
				StringTokenizer str = new StringTokenizer(value,",");
				while(str.hasMoreTokens()){
					String sh = str.nextToken() ;
					if(sh.equals("NONE")){
						sh = "" ;
					}
					//keep primary key
					String curPk = (csc.getMonth()+1) + timeCode + csc.getYear() ;
					
					if( pkMtime2.equals("")) {
						pkMtime2 = curPk ;
						rec.set("monthid" , csc.getMonth()+1 ) ;
						rec.set("yearid" , csc.getYear()) ;
						rec.set("time0id" , timeCode ) ;
						rec.set("companyid" , getUProfile().get("companyid") ) ;
						// The stored month is loaded so that days outside the generated range can
						// be written back before saving.
						myTMmtime2 = retrieveMtime2((csc.getMonth()+1) , timeCode, csc.getYear());
					}else if( !pkMtime2.equals( curPk ) ) {
						// save data
						if(myTMmtime2.size() > 0){
							setRecentMtime2();
						}
						rec.save() ;
						rec.clearField() ;
						
						rec.set("monthid" , csc.getMonth()+1 ) ;
						rec.set("yearid" , csc.getYear()) ;
						rec.set("time0id" , timeCode ) ;
						rec.set("companyid" , getUProfile().get("companyid") ) ;
						pkMtime2 = curPk ;
						myTMmtime2.clear() ;
						myTMmtime2 = retrieveMtime2((csc.getMonth()+1) , timeCode, csc.getYear());
					}
					rec.set("time"+csc.getDD()+i , sh );
					i++;
				}
				if(myTMmtime2.size() > 0){
					// Generated days are dropped from the stored copy so they are not overwritten
					// by the old values.
					myTMmtime2.remove(key);
				}
			}
			if(myTMmtime2.size() > 0){
				setRecentMtime2();
			}
			rec.save() ;
		}		
	}
	
	/**
	 * Load the stored Mtime2 shifts of a month for the company and time code
	 * @param monthid
	 * @param time0id
	 * @param yearid
	 * @return shifts of each day, keyed by date
	 */
	public MyTreeMap retrieveMtime2(int monthid ,String time0id,int yearid ){
		MyTreeMap myTM = new MyTreeMap();
		try{
			DbInquiry tblMtime2 = new InitialInquiry( getUProfile() ).getDbInquiry( "MTIME2" ) ;
			tblMtime2.setFilter( " companyid='" + getUProfile().get("companyid").toString() + "'" + 
										" and monthid=" + monthid +  
										" and time0id ='" + escapeQuotes(time0id) + "'" + 									
										" and yearid=" + yearid) ;
			
			tblMtime2.refresh();
			String timeidInDay = "";
			CscCalendar aa = new CscCalendar(yearid+"-"+monthid+"-01");
			int dayCount = aa.getEndDateOfMonth();
			while(tblMtime2.next()){ 
				for(int _day = 1 ; _day <= dayCount ; _day ++ ){
					for(int _time = 1 ; _time <= 3; _time ++){
						if(_day < 10){
							if( _time == 1 ) {
								if(tblMtime2.getCurrentDbRecord().getString("time0"+_day+""+_time).trim().equals("")){
									timeidInDay = "NONE" ;
								}else{
									timeidInDay = tblMtime2.getCurrentDbRecord().getString("time0"+_day+""+_time);
								}		
							}else{
								if(tblMtime2.getCurrentDbRecord().getString("time0"+_day+""+_time).trim().equals("")){
									timeidInDay += ",NONE";
								}else{
									timeidInDay += "," + tblMtime2.getCurrentDbRecord().getString("time0"+_day+""+_time);
								}							
							}		
						}else{
							if( _time == 1 ) {
								if(tblMtime2.getCurrentDbRecord().getString("time"+_day+""+_time).trim().equals("")){
									timeidInDay = "NONE" ;
								}else{
									timeidInDay = tblMtime2.getCurrentDbRecord().getString("time"+_day+""+_time);
								}
							}else{
								if(tblMtime2.getCurrentDbRecord().getString("time"+_day+""+_time).trim().equals("")){
									timeidInDay += ",NONE";
								}else{
									timeidInDay += "," + tblMtime2.getCurrentDbRecord().getString("time"+_day+""+_time);
								}
							}
						}
					}
					CscCalendar dateKey = new CscCalendar(yearid,monthid,_day);
					myTM.put(dateKey.getYYYYMMDD(), timeidInDay);
				}
			}				
			return myTM;
		}
		catch(Exception ex){
			System.out.println("error in retrieveMtime2 \n"+ex.getStackTrace());
		}
		return myTM;
	}
	
	private void setRecentMtime2(){
		// Iterates a clone because entries are removed from myTMmtime2 inside the loop. Afterwards
		// myTMmtime2 is empty.
		MyTreeMap myTMmtime2tmp = (MyTreeMap)myTMmtime2.clone();
		Iterator itMtime2tmp = myTMmtime2tmp.keySet().iterator();
		try{
			Iterator itMtime2 = myTMmtime2.keySet().iterator();
			while(itMtime2tmp.hasNext()){
				String key = (String)itMtime2tmp.next();
				String value = (String)myTMmtime2.get(key);
				int i = 1;
				StringTokenizer str = new StringTokenizer(value,",");
				CscCalendar csc = new CscCalendar(key);
				while(str.hasMoreTokens()){
					String sh = str.nextToken() ;
					if(sh.equals("NONE")){
						sh = "" ;
					}
					rec.set("time"+csc.getDD()+i , sh );
					i++;
				}
				myTMmtime2.remove(key);
			}
		}catch (Exception ex){
			System.out.print(ex.getStackTrace());
		}
	}
}
