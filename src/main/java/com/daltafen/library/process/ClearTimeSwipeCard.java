/*
 * Deletes Ttimetemp swipe rows chosen by the caller's filter, an optional swipedate range and the
 * selected source codes. getProcessList turns each matching row's key fields into a "field=value,"
 * string. process then runs clearTimeSwipeCard, but only when cmdValue is "clear" in any letter
 * case. clearTimeSwipeCard parses each string back into one shared TTIMETEMP record and deletes
 * the row when the search finds exactly one match. setParamData is called first in both entry
 * points, so every filter is built from the parameters of the current run.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClearTimeSwipeCard extends ProcessTimeBase {

	/**
	 * Created on the first entry and reused for every later one. clearField runs before each key
	 * is loaded, so fields left over from the previous key never take part in the search.
	 */
	DbRecord recTtimetemp = null;
	
	/* (non-Javadoc)
	 * @see com.daltafen.library.process.MyProcess#getProcessList()
	 * ต้อง return ในรูปของ key เช่น ...
	 * Vector vt = new Vector();
	 * vt.addElement("empid=0001");
	 * vt.addElement("empid=0002");
	 * vt.addElement("empid=0003");
	 * vt.addElement("empid=0004"); 
	 * ระหว่างแต่ละ field ให้ใช้ , แล้ว key=value
	 */
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();				
		try{
			setParamData();
			// When getCondition returns an empty string, no query runs and the list comes back
			// empty. The source filter alone is never enough to select rows.
			if(!getCondition().equals("")){				
				String filter = getCondition();	
				String filterSourceTemp = getTimeTempSourceFilter();
				if(!filterSourceTemp.equals("")){
					filter = filter + " and " + filterSourceTemp;
				}	
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Ttimetemp", filter, "employeeid");
				inq.setColumn("swipedate, swipetime, employeeid, runno, companyid, bu1, bu2, bu3, bu4, bu5, costcenter, salatype, workarea, source");
				inq.refresh();	
				while (inq.next()) {
					DbRecord rec = inq.getCurrentDbRecord();
					String key = "";
					Vector vKey = rec.getAllKey();
					for(int i=0;i < vKey.size();i++){
						String field = (String)vKey.elementAt(i);
						// Every key field is written as field=value followed by a comma, so a row
						// with keys a and b gives "a=1,b=2,". The trailing comma does no harm,
						// because StringTokenizer skips the empty token after it.
						key += field + "=" + rec.getString(field) + ",";
					}	
					v.addElement(key);	
				}   
			}
		}catch(Exception e){
			MyLog.error(this,e);	
		}
		return v;
	}
	
	/**
	 * Each parameter temp0 to temp9 whose value is "1" adds that digit as an allowed source. With
	 * temp2 and temp5 set, the result is "(source='2' or source='5')", though HashMap iteration
	 * can put the two terms in either order. With no digit set, the result is an empty string.
	 */
	private String getTimeTempSourceFilter() {
		String filter = "";
		HashMap hmSource = new HashMap();
		for(int i=0; i<=9; i++){
			if(getParamData("temp"+i).equals("1")){
				hmSource.put(String.valueOf(i), String.valueOf(i));
			}
		}
		int i = 1;
		Iterator it = hmSource.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			if(i==1){
				filter += "source=" + "'"+key+"'";
			}else{
				filter += " or source=" + "'"+key+"'";
			}
			i++;
		}
		if(!filter.equals("")){
			filter = "(" + filter + ")";
		}
		return filter;
	}
	
	/*
	 * return ในรูป filter 
	 */
	private String getCondition(){
		String filter = "";
		try{
			filter = getParamValue("filterProcess").toString();
			// The swipedate range is added only when both startDate and endDate are non-empty. If
			// a date fails to parse, the exception is logged and the filter built so far is
			// returned.
			if(!getParamValue("startDate").equals("") && !getParamValue("endDate").equals("")){
				CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
				CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
				if(filter.length() > 0)
					filter += " and ";
				filter += " (swipedate between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"')";
			}
		}catch(Exception e){
			MyLog.error(this,e);	
		}
		return filter;
	}

	/* (non-Javadoc)
	 * @see com.daltafen.library.process.MyProcess#process()
	 * ทำงานตรงนี้
	 */
	@Override
	public void process() throws Exception {		
		setParamData();
		// ตรวจสอบ cmdValue ให้ตรงกับ Function Name ที่ทำงาน
		if (getParamValue("cmdValue").toString().equalsIgnoreCase("clear")) {
			// เรียกใช้ process ตามชื่อ ...
			clearTimeSwipeCard();
		}
	}
	
	private void clearTimeSwipeCard(){
		try{
			Vector vt = processList;

			// Stops early once isCancle() reports true. The progress counter i starts at zero.
			for (int i = 0; i < vt.size() && !isCancle(); i++) {				
				String id = (String) vt.elementAt(i);	
				String data = "";
				String field = "";
				String value = "";

				String key = (String) vt.elementAt(i);
				if(recTtimetemp == null){
					recTtimetemp = new InitialRecord(upf).getDbRecord("TTIMETEMP");
				}
				recTtimetemp.clearField();
				StringTokenizer tokens = new StringTokenizer(key, ",");
				while (tokens.hasMoreTokens()) {
					data = tokens.nextToken();
					// Each token is split at its first "=" into a field name and a value. A token
					// with no "=" makes substring throw, and the outer catch then ends the whole
					// loop.
					field = data.substring(0, data.indexOf("="));					
					value = data.substring(data.indexOf("=") + 1, data.length());					
					recTtimetemp.set(field, value);
				}
				int result = recTtimetemp.search();
				// Deletes only when search returns 1. Any other result leaves the row in place and
				// moves on to the next entry.
				if(result == 1){
					recTtimetemp.delete();
				}
				alive("Process Record : " + id + " [" + i + " of " + vt.size() + "]");
			}			
			// The count is the number of listed entries, not the number of rows actually deleted.
			setMessage("Successful of ClearTimeSwipeCard : " + vt.size());
			setFullMessage("Successful of ClearTimeSwipeCard : " + vt.size() + "\n");
		}catch(Exception e){
			MyLog.error(this,e);	
		}
	}

}
