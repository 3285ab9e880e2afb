/*
 * Runs a scheduled time-attendance pass for the day before the run: it reads filter conditions
 * from an XML file, lists the matching employees, and for each one builds a working shift from
 * their time code and matches swipe data against it. It then replaces that day's Ttime_current
 * header and Ttime_current1 detail rows, and finally exports swipe-card data for the same date.
 * The hmTime, hmDayTime and hmHoliday caches are handed to every detail record and replaced with
 * what the record returns, so they carry over from one record and employee to the next within a
 * run. getCondition must run before getProcessList and exportSwipeCardData, because both read the
 * conditions it sets.
 */
package com.daltafen.library.schedule;

import com.daltafen.library.cscexport.ExportTAData;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Memployee_ta;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.databean.Ttime_current;
import com.daltafen.library.databean.Ttime_current1;
import com.daltafen.library.process.CalOT;
import com.daltafen.library.report.GenCondition;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.SwipeData;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTimerTask;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.ReadXml;
import com.daltafen.library.utilities.ThaiUtilities;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

/**
 * process() is the entry point, and each helper catches and logs its own exceptions, so a failure
 * for one employee or step does not stop the rest of the run.
 */
public class ControlSchedule extends MyTimerTask {

	/**
	 * Filter passed as-is to the Memployee query; it is only overwritten when the PROCESS element
	 * exists, so on a reused instance an earlier value stays.
	 */
	String processCondition="";
	/**
	 * Prefixed to the swipedate filter in exportSwipeCardData; an empty value means the date
	 * filter is used alone.
	 */
	String exportCondition="";
	/**
	 * hmTime and hmDayTime are reset at the start of each process() call and then threaded through
	 * every Ttime_current1 record built during that run.
	 */
	MyHashMap hmTime = null;
	MyHashMap hmDayTime = null;
	/**
	 * Formula id mapped to a map of that formula's columns, loaded once per run; each detail
	 * record receives its own clone() of it.
	 */
	MyTreeMap hashOT = null;
	MyHashMap hmHoliday = null;
	/**
	 * Created per employee in process() and given to every detail record of that employee,
	 * including those written by saveOTContinue.
	 */
	CalOT calOT = null;
	
	public void process() {		
		long start = System.currentTimeMillis();		
		CscCalendar csc = new CscCalendar();		
		// Everything in the run works on the previous day: the shift range, the matching, the
		// saved rows and the export.
		csc.decDate();	
		
		// Must come first, since getProcessList reads processCondition.
		getCondition();
		
		Vector vt = getProcessList();
		// The caches start empty on each run; loadOTFormula reads the whole Otformula table again.
		hmTime = new MyHashMap();
		hmDayTime = new MyHashMap();
		hashOT = loadOTFormula();
		hmHoliday = new MyHashMap();
		
		for (int i = 0; i < vt.size(); i++) {
			try {
				// The employee row is looked up by id plus the profile's company id before its
				// time code can be read.
				InitialRecord initRecord = new InitialRecord(getUProfile());	
				DbRecord empRec = initRecord.getDbRecord("MEMPLOYEE_TA");				
				empRec.set("employeeid", (String)vt.elementAt(i));	
				empRec.set("companyid", getUProfile().get("companyid"));	
				empRec.search();
				
				// Returns null when no Mtime0 row matches or the query fails, in which case the
				// employee is skipped without a log entry here.
				Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));	
				
				if (timeRec!=null) {										
					timeRec.setEmpRec(empRec);				
					// Start and end are both the processing date, so the shift covers a single
					// day.
					WorkingShift ws = timeRec.genWorkingShift(new CscCalendar(csc.getYYYYMMDD()),new CscCalendar(csc.getYYYYMMDD()));					
					getUProfile().set("empRecord", empRec.getString("employeeid"));
					
					// CalOT is initialised with the employee, an empty Ttime_current1 and an empty
					// map before any detail record is built, because records receive it through
					// setCalOTProcess.
					calOT = new CalOT();
					Ttime_current1 t = new Ttime_current1();
					calOT.initValue((Memployee_ta)empRec, t, timeRec,new HashMap());					
										
					parisTimeProcess(ws, empRec, csc.getYYYYMMDD());
				}
					
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}	
		
		// Runs once after the loop, whether or not any employee failed.
		exportSwipeCardData(csc.getYYYYMMDD());
		
		long end = System.currentTimeMillis();
		MyLog.debug(this, "Process >>> time  : "+((end-start)/100));		
		
	}

	/**
	 * Builds the condition map that ExportTAData reads. With date D and no export condition the
	 * filter is "ttimetemp.swipedate = 'D'"; with condition X it becomes "X*AND
	 * *ttimetemp.swipedate = 'D'".
	 */
	private void exportSwipeCardData(String date) {
		try{
			ThaiUtilities th = new ThaiUtilities();			
			HashMap con = new HashMap();
			con.put("CONDITIONID", date);
			con.put("CLASSNAME","ExportSwipeCard");
			con.put("EXPORT_TYPE", "EXPORTFILE");
			con.put("FILE_TYPE", "txt");
			con.put("REF_TYPE", "EXPORT");
			con.put("SCREEN", "EXPORTSWIPECARD");			
			con.put("DATEFORMAT", "YYYYMMDD");	
			con.put("UPROFILE", getUProfile());	
			con.put("FIXFILTER", "");
			if (exportCondition.equals("")) con.put("FILTERCON", "ttimetemp.swipedate = '"+date+"'");
			else con.put("FILTERCON", exportCondition+"*"+"AND *ttimetemp.swipedate = '"+date+"'");			
			con.put("DATA", "");
			// The raw filter string is passed through ASCII2Unicode and parsed into Properties;
			// the map keeps both the string (FILTERCON) and the parsed form (FILTER).
			Properties p = new GenCondition(th.ASCII2Unicode((String)con.get("FILTERCON"))).getCondition();
			con.put("FILTER",p);
			
			ExportTAData ex = new ExportTAData();			
		
			ex.setCondition(con);
			ex.process(date);	
		}catch(Exception ex){
			MyLog.error(this, ex);
		}
	}
	
	/**
	 * Fetches all Mtime0 rows for the id; if several match, the last one read is returned, and
	 * null is returned when none match or an exception is logged.
	 */
	private Mtime0 getTimeRecord(String id) {
		Mtime0 rec =null;
		
			try {
				InitialInquiry initInq = null;
				initInq = new InitialInquiry(getUProfile());
				DbInquiry inq = initInq.getDbInquiry();
				inq.setSchemaName(getUProfile().getSchemaName());
				inq.initMyTable("Mtime0", "time0id='"+id+"'", "");
				inq.setColumn("*");
				inq.setFatchAll(true);
				inq.refresh();
				while(inq.next()){
					rec = (Mtime0)inq.getCurrentDbRecord();
				}
			
			}catch (Exception e) {
				MyLog.error(this, e);
			}
		
		return rec;
		
	}

	/**
	 * Reads SCHEDULE_CONDITION.xml from the XML folder under the GLOBAL import-dir and stores the
	 * trimmed text of the PROCESS and EXPORT children.
	 */
	private void getCondition() {
		MyLog.debug(this,"**** LOAD XML SCHEDULE CONDITION FILE****");		
		try {
			String fileName = "SCHEDULE_CONDITION.xml";
			InitialEnvironment en = new InitialEnvironment("GLOBAL");
			String xmlPath = en.getValue("import-dir");
			ReadXml read = new ReadXml();
			read.setDataManager(xmlPath+"/XML/"+fileName);
		
			Element root = read.getRootElement();			
			root.getChildren().iterator();
			Element obj =null;	
		
			obj = root.getChild("PROCESS");		
			if (obj != null) processCondition = obj.getText().trim();		
			
			obj = root.getChild("EXPORT");
			if (obj != null) exportCondition = obj.getText().trim();
						
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
		
	/**
	 * Returns employee ids ordered by employeeid; if the query fails partway, the ids collected so
	 * far are returned.
	 */
	public Vector getProcessList() {	
		Vector v = new Vector();			
		
		try {
			InitialInquiry initInq = null;
			initInq = new InitialInquiry(getUProfile());
			DbInquiry inq = initInq.getDbInquiry();
			inq.setSchemaName(getUProfile().getSchemaName());
			inq.initMyTable("Memployee", processCondition, "employeeid");
			inq.setColumn("employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, status, startdate, resigndate, bu0");
			inq.setFatchAll(true);
			inq.refresh();
			while(inq.next()){
				v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
			}
		
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		
		return v;
	}
	
	/**
	 * Does nothing for an empty shift. Otherwise the order matters: the shift is adjusted and
	 * linked, swipes are loaded, zones are generated, and swipes are attached before findTime
	 * matches them within 00:00 to 23:59 of the date. The swipe data is updated only after
	 * matching, and the results are saved last.
	 */
	private void parisTimeProcess(WorkingShift ws, DbRecord empRec, String date){			
		try {			
			if (!ws.isEmpty()) {	
				
				// swipe data is loaded from the day before to the day after
				CscCalendar csStart = new CscCalendar(date);
				csStart.decDate();	
				CscCalendar csEnd = new CscCalendar(date);
				csEnd.incDate();
		
				ws.setUProfile(getUProfile());
				ws.setEmployeeid(empRec.getString("employeeid"));					
				ws.adjust();
							
				ws.createLink();					
					
				SwipeData SD = new SwipeData();
				SD.setUProfile(getUProfile());					
				SD.loadData(empRec.getString("employeeid"), csStart, csEnd);				
								
				ws.genTimeZone();
				ws.setSwipeTrans(SD);					
				ws.findTime(new CscCalendar(date+ " 00:00:00.000000000"), new CscCalendar(date+ " 23:59:00.000000000"));					
				SD.updateData();
				
				saveTransferTimeProcess(ws, empRec, date);									
			}		
		} catch (Exception e) {
			MyLog.error(this, e);		
		}		
	}
	
	/**
	 * Start and end are the same date, so the between filter covers that one date only. For each
	 * header row found, its Ttime_current1 children, loaded through putChild, are deleted first,
	 * and then a clone of the header row is deleted.
	 */
	private void delOldData(String emp, String date) {
		try {
			CscCalendar csStart = new CscCalendar(date);
			CscCalendar csEnd = new CscCalendar(date);
			
			
			DbTable db = new InitialTable(getUProfile()).getDbTable("Ttime_current1");
			db.setColumn("employeeid, time0id, runno, companyid, dateid, sequence");
			
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.setSchemaName(getUProfile().getSchemaName());
			inq.initMyTable("Ttime_current", "", "employeeid");
			inq.setFilter("employeeid='"+emp+"' and (dateid between '"+csStart.getYYYYMMDD()+"' and '"+csEnd.getYYYYMMDD()+"')");
			inq.setColumn("employeeid, time0id, runno, companyid, dateid");
			inq.putChild(db);
			inq.refresh();
			while(inq.next()){
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				DbTable dt = (DbTable)inq.getChild("Ttime_current1");
				dt.delete();
				rec.delete();				
			}
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}	
		
	/**
	 * Old rows for the date are deleted first, so a rerun replaces rather than duplicates them.
	 * Only shift days that fall within the single-day range csStart to csEnd (both d) are written.
	 */
	private void saveTransferTimeProcess(WorkingShift ws, DbRecord empRec, String d) {
		try {						
			MyLog.debug(this,"===== WORKING SHIFT ======");	
			MyLog.debug(this,ws.getUprofile(), ws.toString());
			CscCalendar date = null;
			CscCalendar csStart = new CscCalendar(d);			
			CscCalendar csEnd = new CscCalendar(d);
			MyTreeMap hmADJ = new MyTreeMap();
			TimeResult tResult = null; 
			delOldData(empRec.getString("employeeid"), d);	
			
			float hour_s = 0;
			
			DbTable db = new InitialTable(getUProfile()).getDbTable("Ttime_current1");
			for ( Iterator IT = ws.keySet().iterator(); IT.hasNext(); ) {				
				String key = (String)IT.next();
				DayShift dShift = (DayShift)ws.get(key);				
				CscCalendar csDate = new CscCalendar(key);
				
				if (csDate.afterEquals(csStart) && csDate.beforeEquals(csEnd)) {						
					// Its return value is not used; the error map is read again per result below.
					dShift.getErrorResult();
					
					int i = 1;	
					int recCount = 0;
					
					db.clear();					
					for ( Iterator IT1 = dShift.keySet().iterator(); IT1.hasNext(); ) {
						
						// Reset per result, so the header gets the hour_s of the last saved
						// result, or 0 if the last result was of type M.
						hour_s = 0;						
						boolean isSave = true;
						
						String key1 = (String)IT1.next();
						TimeResult tr = (TimeResult)dShift.get(key1);
						HashMap errorResult = tr.getResultError();
						
						// Flag encoding: 9 means no error or an FGTYPE of "1" in the shift
						// properties; 2 means both error keys "0" and "1"; 0 means only "0"; 1
						// means only "1".
						int flag = 9;
						String autoSwip = "";
						
						if (errorResult.isEmpty()) {
							// isSave is only ever set to true, so the only results that are not
							// written are those whose TR type is M.
							isSave = true; 
						} else {
							if (errorResult.containsKey("0") && errorResult.containsKey("1")) {
								isSave = true;
								flag = 2;
							} else if (errorResult.containsKey("0") && !errorResult.containsKey("1")) {
								isSave = true;
								flag = 0;
							} else if (!errorResult.containsKey("0") && errorResult.containsKey("1")) {
								isSave = true;
								flag = 1;
							}
							
							if (tr.getResultPropertyShf()!=null) {
								HashMap shf = tr.getResultPropertyShf();
								autoSwip = (String)shf.get("FGTYPE");
								if (autoSwip.equals("1")) {
									isSave = true;
									flag = 9;
								}
							}
						}						
						
						// Reassigned for every result, so after the loop it holds the shift date
						// of the last result, which becomes the header's dateid.
						date = new CscCalendar(tr.getResultShiftCalendar().getYYYYMMDD());
						if (isSave && !tr.getResultTR_Type().equalsIgnoreCase("M")) {
												
							DbRecord rec = db.getNewRecord();
							
							// hmADJ and tResult are reset for each saved result, so after the loop
							// they describe the last saved result that had adjust data.
							hmADJ.clear();
							tResult=null;
							MyLog.debug(this,"## DATE="+tr.getResultShiftCalendar()+" ## ADJUST="+tr.getResultAdjustTemp());
							if (!tr.getResultAdjustTemp().equals("")) {
								// entries separated by '#', each a comma list of key=value pairs keyed by date
								StringTokenizer str = new StringTokenizer(tr.getResultAdjustTemp(), "#");
								String adj = "";
								String adj2 = "";
								while(str.hasMoreTokens()) {
									adj = str.nextToken();
									MyTreeMap hm = new MyTreeMap();
									StringTokenizer str2 = new StringTokenizer(adj, ",");
									while(str2.hasMoreTokens()) {
										adj2 = str2.nextToken();
										// Each pair is split at its first '='; for example
										// "TM_EN=17.0" stores key TM_EN with value "17.0". The
										// keys read later are DT_BG, TM_BG, DT_EN and TM_EN.
										hm.put(adj2.substring(0,adj2.indexOf("=")), adj2.substring(adj2.indexOf("=")+1,adj2.length()));
									}
									// The outer key is the ten characters at positions 6 to 15 of
									// the entry; it is looked up later with the shift date from
									// getYYYYMMDD.
									hmADJ.put(adj.substring(6,16), hm);
								}
								tResult=tr;
							}
							
							rec.set("employeeid", empRec.getString("employeeid"));
							rec.set("companyid", empRec.getString("companyid"));
							rec.set("dateid", tr.getResultShiftCalendar().getYYYYMMDD());
							rec.set("doctype", tr.getResultDocType());
							rec.set("docno", tr.getResultDocNo());	
							
							rec.set("forget_in", "0");
							rec.set("forget_out", "0");						
							
							// A HOLIDAY code is replaced by the employee's own time0.
							if (!tr.getResultTimeCode().equalsIgnoreCase("HOLIDAY")) {
								rec.set("time0id", tr.getResultTimeCode());								
							} else {
								rec.set("time0id", empRec.getString("time0"));	
							}							
							
							rec.set("old_time0", tr.getResultOldTimeCode());
							// Two-digit sequence: i=1 gives "01" and i=12 gives "12".
							rec.set("sequence", getStringID(i,2));	
							
							// Each group of fields has its own try, so if one getter fails, only
							// that group is left unset.
							if (hmADJ.isEmpty()) {	
								try{
									rec.set("c_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
									rec.set("c_dt_en", tr.getResult_c_dt_out().getYYYYMMDD());
								} catch (Exception e) {MyLog.error(this, e);}
								
								try{
									rec.set("c_tm_bg", tr.getResult_c_dt_in().getCSCTime());
									rec.set("c_tm_en", tr.getResult_c_dt_out().getCSCTime());
								} catch (Exception e) {MyLog.error(this, e);}
															
								try{ 
									// With both errors, the actual begin is filled from the
									// scheduled in and forget_in is raised; with FGTYPE "1", only
									// the begin is filled.
									if (flag==2) {
										rec.set("m_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
										rec.set("m_tm_bg", tr.getResult_c_dt_in().getCSCTime());	
										rec.set("forget_in", "1");
									}else if (autoSwip.equals("1")) {
										rec.set("m_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
										rec.set("m_tm_bg", tr.getResult_c_dt_in().getCSCTime());										
									}	
									
									// A real actual-in overrides whatever was set above.
									if (tr.getResult_m_dt_in() != null) {
										rec.set("m_dt_bg", tr.getResult_m_dt_in().getYYYYMMDD());
										rec.set("m_tm_bg", tr.getResult_m_dt_in().getCSCTime());										
										
										// On a shift ending at 16, an actual in from 8.31 up to 9.01
										// moves the stored clock window to 8.3-16.3, and from 9.01
										// onwards to 9.0-17.0.
										if (tr.getResult_m_dt_in().getCSCTime()>=8.31 && tr.getResult_m_dt_in().getCSCTime()<9.01 && tr.getResult_c_dt_out().getCSCTime()==16) {											
											rec.set("c_tm_bg", 8.3);
											rec.set("c_tm_en", 16.3);
										}else if (tr.getResult_m_dt_in().getCSCTime()>=9.01 && tr.getResult_c_dt_out().getCSCTime()==16) {											
											rec.set("c_tm_bg", 9.0);
											rec.set("c_tm_en", 17.0);
										}
									}
								} catch (Exception e) {MyLog.error(this, e);}
								try{ 
									// With flag 2 the actual end also takes the scheduled in date
									// and time, and forget_out is raised; with FGTYPE "1" it takes
									// the scheduled out.
									if (flag==2) {
										rec.set("m_dt_en", tr.getResult_c_dt_in().getYYYYMMDD());
										rec.set("m_tm_en", tr.getResult_c_dt_in().getCSCTime());
										rec.set("forget_out", "1");										
									}else if (autoSwip.equals("1")) {
										rec.set("m_dt_en", tr.getResult_c_dt_out().getYYYYMMDD());
										rec.set("m_tm_en", tr.getResult_c_dt_out().getCSCTime());										
									}
																
									// A real actual-out overrides the values above.
									if (tr.getResult_m_dt_out() != null) {
										rec.set("m_dt_en", tr.getResult_m_dt_out().getYYYYMMDD());
										rec.set("m_tm_en", tr.getResult_m_dt_out().getCSCTime());										
									}	
				
									rec.set("ap_ot", tr.getResultAp_ot());
								} catch (Exception e) {MyLog.error(this, e);}								
								
								try{ 
									// Runs after the blocks above and overrides them: flag 0 sets
									// both actual ends from the actual out, and flag 1 sets both
									// from the actual in.
									if (flag==0) {
										rec.set("m_dt_bg", tr.getResult_m_dt_out().getYYYYMMDD());
										rec.set("m_tm_bg", tr.getResult_m_dt_out().getCSCTime());
										rec.set("forget_in", "1");
										rec.set("m_dt_en", tr.getResult_m_dt_out().getYYYYMMDD());
										rec.set("m_tm_en", tr.getResult_m_dt_out().getCSCTime());
									}								
									else if (flag==1) {
										rec.set("m_dt_en", tr.getResult_m_dt_in().getYYYYMMDD());
										rec.set("m_tm_en", tr.getResult_m_dt_in().getCSCTime());										
										rec.set("forget_out", "1");
										rec.set("m_dt_bg", tr.getResult_m_dt_in().getYYYYMMDD());
										rec.set("m_tm_bg", tr.getResult_m_dt_in().getCSCTime());
									}
															
									
								} catch (Exception e) {MyLog.error(this, e);}
							} else {				
								// When adjust data exists, the scheduled end comes from the entry
								// for this shift date. The actual end is capped at that adjusted
								// end: with an adjusted end of 18.0, an actual out of 19.5 is
								// stored as 18.0, while 17.5 is kept.
								MyTreeMap h = (MyTreeMap)hmADJ.get(tr.getResultShiftCalendar().getYYYYMMDD());
								CscCalendar cOUT = new CscCalendar(tr.getResult_c_dt_out().getYYYYMMDD());
								cOUT.setCSCTime(tr.getResult_c_dt_out().getCSCTime());								
								CscCalendar scOUT = new CscCalendar((String)h.get("DT_EN"));
								scOUT.setCSCTime(Float.valueOf((String)h.get("TM_EN")).floatValue());									
								
								CscCalendar mOUT = new CscCalendar(tr.getResult_m_dt_out().getYYYYMMDD());
								mOUT.setCSCTime(tr.getResult_m_dt_out().getCSCTime());								
								CscCalendar smOUT = new CscCalendar((String)h.get("DT_EN"));
								smOUT.setCSCTime(Float.valueOf((String)h.get("TM_EN")).floatValue());	
									
								rec.set("c_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
								rec.set("c_tm_bg", tr.getResult_c_dt_in().getCSCTime());
								rec.set("c_dt_en", scOUT.getYYYYMMDD());
								rec.set("c_tm_en", scOUT.getCSCTime());
								
								if (smOUT.before(mOUT)) {
									rec.set("m_dt_bg", tr.getResult_m_dt_in().getYYYYMMDD());
									rec.set("m_tm_bg", tr.getResult_m_dt_in().getCSCTime());
									rec.set("m_dt_en", smOUT.getYYYYMMDD());
									rec.set("m_tm_en", smOUT.getCSCTime());
								} else {
									rec.set("m_dt_bg", tr.getResult_m_dt_in().getYYYYMMDD());
									rec.set("m_tm_bg", tr.getResult_m_dt_in().getCSCTime());
									rec.set("m_dt_en", tr.getResult_m_dt_out().getYYYYMMDD());
									rec.set("m_tm_en", tr.getResult_m_dt_out().getCSCTime());
								}
								
								CscCalendar cIN = new CscCalendar(tr.getResult_c_dt_in().getYYYYMMDD());
								cIN.setCSCTime(tr.getResult_c_dt_in().getCSCTime());
								// Approved OT is the hours from the scheduled in to the adjusted
								// end, computed by subForHour.
								rec.set("ap_ot", scOUT.subForHour(cIN));
								
							}
														
							rec.set("c_lv", tr.getResultC_LV());
							rec.set("lv_ty", tr.getResultEventGroup());	
							rec.set("tr_type", tr.getResultTR_Type());
							rec.set("ac_ot", tr.getResultAc_ot());
							
							// The zone times are written only when the result has them; each pair
							// has its own try.
							try { if (tr.getResult_Inzone_begin()!=null) { rec.set("dt_in_inzone", tr.getResult_Inzone_begin().getYYYYMMDD()); rec.set("tm_in_inzone", tr.getResult_Inzone_begin().getCSCTime()); } } catch (Exception e) {MyLog.error(this, e);}
							try { if (tr.getResult_Inzone_end()!=null) { rec.set("dt_out_inzone", tr.getResult_Inzone_end().getYYYYMMDD()); rec.set("tm_out_inzone", tr.getResult_Inzone_end().getCSCTime()); } } catch (Exception e) {MyLog.error(this, e);}
							try { if (tr.getResult_Outzone_begin()!=null) { rec.set("dt_in_outzone", tr.getResult_Outzone_begin().getYYYYMMDD()); rec.set("tm_in_outzone", tr.getResult_Outzone_begin().getCSCTime()); } } catch (Exception e) {MyLog.error(this, e);}
							try { if (tr.getResult_Outzone_end()!=null) { rec.set("dt_out_outzone", tr.getResult_Outzone_end().getYYYYMMDD()); rec.set("tm_out_outzone", tr.getResult_Outzone_end().getCSCTime()); } } catch (Exception e) {MyLog.error(this, e);}
							
							try { 
								if (tr.getResultMidDayStop()!=null) {										
									// Break dates are written with getDDMMYYYY, while every other
									// date in the row uses getYYYYMMDD.
									try { if (tr.getResultMidDayStop().getBeginZone()!=null) { rec.set("dt_breakin", tr.getResultMidDayStop().getBeginZone().getDDMMYYYY()); rec.set("tm_breakin", tr.getResultMidDayStop().getBeginZone().getCSCTime()); } } catch (Exception e) {MyLog.error(this, e);}
									try { if (tr.getResultMidDayStop().getEndZone()!=null) { rec.set("dt_breakout", tr.getResultMidDayStop().getEndZone().getDDMMYYYY()); rec.set("tm_breakout", tr.getResultMidDayStop().getEndZone().getCSCTime());	} } catch (Exception e) {MyLog.error(this, e);}							
								}
							} catch (Exception e) {MyLog.error(this, e);}
							
							// Each line sets four fields in one try, so a failure on the out side
							// leaves the begin fields already set.
							try { rec.set("o_dt_bg", tr.getResult_o_dt_in().getYYYYMMDD()); rec.set("o_tm_bg", tr.getResult_o_dt_in().getCSCTime()); rec.set("o_dt_en", tr.getResult_o_dt_out().getYYYYMMDD()); rec.set("o_tm_en", tr.getResult_o_dt_out().getCSCTime()); } catch (Exception e) {MyLog.error(this, e);}
							try { rec.set("sh_dt_bg", tr.getResult_sh_dt_in().getYYYYMMDD()); rec.set("sh_tm_bg", tr.getResult_sh_dt_in().getCSCTime()); rec.set("sh_dt_en", tr.getResult_sh_dt_out().getYYYYMMDD()); rec.set("sh_tm_en", tr.getResult_sh_dt_out().getCSCTime()); } catch (Exception e) {MyLog.error(this, e);}
							// For event group T with LV type S the OT in and out are copied;
							// otherwise all four bk fields take the scheduled in date and time.
							try { if (tr.getResultEventGroup().equals("T") && tr.getResultLV_Type().equals("S")) { rec.set("bk_ot_dt_in", tr.getResult_ot_dt_in().getYYYYMMDD()); rec.set("bk_ot_tm_in", tr.getResult_ot_dt_in().getCSCTime()); rec.set("bk_ot_dt_out", tr.getResult_ot_dt_out().getYYYYMMDD()); rec.set("bk_ot_tm_out", tr.getResult_ot_dt_out().getCSCTime()); }
								else { rec.set("bk_ot_dt_in", tr.getResult_c_dt_in().getYYYYMMDD()); rec.set("bk_ot_tm_in", tr.getResult_c_dt_in().getCSCTime()); rec.set("bk_ot_dt_out", tr.getResult_c_dt_in().getYYYYMMDD()); rec.set("bk_ot_tm_out", tr.getResult_c_dt_in().getCSCTime()); } } catch (Exception e) {MyLog.error(this, e);}
							rec.set("iswork", tr.getResultIsWork());
							rec.set("eventgrp", tr.getResultEventGroup());
							rec.set("oldeventgrp", tr.getResultOldEventGroup());	
							rec.set("previousshift", tr.getResultPreviousShiftType());
							rec.set("nextshift", tr.getResultNextShiftType());				
							rec.set("status", tr.getResultStatus());	
							
							rec.set("hour_s", tr.getResultHour_s());
							hour_s = tr.getResultHour_s();
							
							// The new record is used as a Ttime_current1. The caches are passed
							// in, then read back after putNewRecord, so later records see any
							// entries it added.
							Ttime_current1 t1 = (Ttime_current1)rec;
							t1.setTimeHashMap(hmTime);
							t1.setDayTimeHashMap(hmDayTime);
							t1.setEmpRecord(empRec);	
							t1.setOTHashMap((MyTreeMap)hashOT.clone());
							t1.setHolidayHashMap(hmHoliday);
							t1.setCalOTProcess(calOT);
				
							db.putNewRecord(rec);
							recCount++;
							
							// Counts only saved rows, so sequences stay consecutive even when
							// type-M results are skipped.
							i++;
							hmTime = t1.getTimeHashMap();
							hmDayTime = t1.getDayTimeHashMap();
							hmHoliday = t1.getHolidayHashMap();
						}
					}
					
					// A header is written only when at least one detail row was added. Its time0id
					// comes from the employee, not from the results. The sums, the data record and
					// OT are computed before the save.
					if (recCount>0) {
						DbRecord rec = new InitialRecord(getUProfile()).getDbRecord("Ttime_current");
						rec.set("employeeid", empRec.getString("employeeid"));
						rec.set("companyid", empRec.getString("companyid"));
						rec.set("time0id", empRec.getString("time0"));
						rec.set("dateid", date.getYYYYMMDD());
						rec.set("hour_s", hour_s);
						rec.putChild(db);
						Ttime_current t = (Ttime_current)rec;
						t.setEmpRecord(empRec);							
						t.setShiftProp(ws.getShiftProperty());
						t.calulateSumDatainChild();
						t.setDataRecord();
						t.ProcessOT();
						rec.save();
						
						// The entry for the header's own date is removed, so saveOTContinue writes
						// only the other dates from the adjust data.
						if (hmADJ!=null && !hmADJ.isEmpty()) {							
							hmADJ.remove(date.getYYYYMMDD());
							saveOTContinue(empRec, getUProfile(), hmADJ, tResult);
						}
					}
				}				
			}		
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	
	/**
	 * Every column listed by getFieldList is stored under the formula id; a repeated formulaid
	 * keeps the last row. If an exception is logged, the formulas read so far are returned.
	 */
	private MyTreeMap loadOTFormula() {		
		MyTreeMap hFormula = new MyTreeMap();
		
		try{			
			DbInquiry inqFormula = new InitialInquiry(getUProfile()).getDbInquiry();
			inqFormula.setSchemaName(getUProfile().getSchemaName());
			
			inqFormula.initMyTable("Otformula", "", "formulaid");
			inqFormula.setColumn("*");
			inqFormula.refresh();
			while (inqFormula.next()) {
				DbRecord rec = inqFormula.getCurrentDbRecord();
								
				String key = rec.getString("formulaid");
				MyHashMap hProp = new MyHashMap();
				StringTokenizer str = new StringTokenizer(rec.getFieldList(),",");
				while(str.hasMoreTokens()){
					String field = str.nextToken();
					hProp.put(field, rec.getString(field));	
				}
				hFormula.put(key, hProp);
			}
		}catch(Exception ex){
			MyLog.error(this, ex);
		}
		return hFormula;
	}
	
	/**
	 * Writes one detail row and one header per remaining adjust date, in the TreeMap's key order.
	 * The break times are moved forward a day before each entry, so the first entry's break falls
	 * one day after the source result's break.
	 */
	private void saveOTContinue(DbRecord empRec, UProfile up, MyTreeMap hmADJ, TimeResult tr) {
		if (hmADJ==null || hmADJ.isEmpty()) return;
		try {
			CscCalendar breakIN = tr.getResultMidDayStop()!=null ? tr.getResultMidDayStop().getBeginZone() : null;
			CscCalendar breakOUT = tr.getResultMidDayStop()!=null ? tr.getResultMidDayStop().getEndZone() : null; 
			
			for (Iterator it = hmADJ.keySet().iterator();it.hasNext();) {
				// Reset inside the loop, so every row here gets sequence "01".
				int i = 1;
				if (breakIN!=null) breakIN.incDate();
				if (breakOUT!=null) breakOUT.incDate();
				String key = it.next().toString();
				CscCalendar csc = new CscCalendar(key);
									
				DbTable db = new InitialTable(up).getDbTable("Ttime_current1");
				DbRecord rec = db.getNewRecord();
				rec.set("employeeid", empRec.getString("employeeid"));
				rec.set("companyid", empRec.getString("companyid"));
				rec.set("dateid", csc.getYYYYMMDD());
				rec.set("docno", tr.getResultDocNo());
				rec.set("doctype", tr.getResultDocType());
				
				if (!tr.getResultTimeCode().equalsIgnoreCase("HOLIDAY")) {
					rec.set("time0id", tr.getResultTimeCode());	
				} else {
					rec.set("time0id", empRec.getString("time0"));	
				}
				
				rec.set("old_time0", tr.getResultOldTimeCode());
				rec.set("sequence", getStringID(i,2));				
				
				MyTreeMap d = (MyTreeMap)hmADJ.get(key);		
				
				// The scheduled begin and end come from the DT_BG/TM_BG and DT_EN/TM_EN values of
				// this date's entry.
				CscCalendar cIN = new CscCalendar((String)d.get("DT_BG"));
				cIN.setCSCTime(Float.valueOf((String)d.get("TM_BG")).floatValue());
				CscCalendar cOUT = new CscCalendar((String)d.get("DT_EN"));
				cOUT.setCSCTime(Float.valueOf((String)d.get("TM_EN")).floatValue());
				
				rec.set("c_dt_bg", cIN.getYYYYMMDD());
				rec.set("c_tm_bg", cIN.getCSCTime());
				rec.set("c_dt_en", cOUT.getYYYYMMDD());
				rec.set("c_tm_en", cOUT.getCSCTime());
								
				rec.set("m_dt_bg", cIN.getYYYYMMDD());
				rec.set("m_tm_bg", cIN.getCSCTime());				
				// The source result's actual out is used only when it falls on this entry's date;
				// otherwise the adjusted scheduled end is used.
				if(csc.getYYYYMMDD().equalsIgnoreCase(tr.getResult_m_dt_out().getYYYYMMDD())) {
					rec.set("m_dt_en", tr.getResult_m_dt_out().getYYYYMMDD());
					rec.set("m_tm_en", tr.getResult_m_dt_out().getCSCTime()); 
				}else {
					rec.set("m_dt_en", cOUT.getYYYYMMDD());
					rec.set("m_tm_en", cOUT.getCSCTime());
				}
				
				// Approved OT spans the whole adjusted window, from scheduled in to scheduled out.
				rec.set("ap_ot", cOUT.subForHour(cIN));		
				
				
				MyLog.debug(this, "======= OT CONTINUE ACTURE =======");
				MyLog.debug(this,"DATE ="+rec.getString("dateid"));
				MyLog.debug(this,"C IN ="+rec.getString("c_dt_bg")+":"+rec.getString("c_tm_bg"));
				MyLog.debug(this,"C OUT ="+rec.getString("c_dt_en")+":"+rec.getString("c_tm_en"));
				MyLog.debug(this,"M IN ="+rec.getString("m_dt_bg")+":"+rec.getString("m_tm_bg"));
				MyLog.debug(this,"M OUT ="+rec.getString("m_dt_en")+":"+rec.getString("m_tm_en"));				
				MyLog.debug(this,"AP_OT ="+rec.getString("ap_ot"));
								
				rec.set("c_lv", tr.getResultC_LV());
				rec.set("lv_ty", tr.getResultEventGroup());	
				rec.set("tr_type", tr.getResultTR_Type());
				
				try { 
					if (tr.getResultMidDayStop()!=null) {	
						try { if (breakIN!=null) { rec.set("dt_breakin", breakIN.getYYYYMMDD()); rec.set("tm_breakin", breakIN.getCSCTime()); } } catch (Exception e) {MyLog.error(this, e);}
						try { if (breakOUT!=null) { rec.set("dt_breakout", breakOUT.getYYYYMMDD()); rec.set("tm_breakout", breakOUT.getCSCTime());	} } catch (Exception e) {MyLog.error(this, e);}							
					}
				} catch (Exception e) {MyLog.error(this, e);}			
				
				rec.set("iswork", tr.getResultIsWork());
				rec.set("eventgrp", tr.getResultEventGroup());
				rec.set("oldeventgrp", tr.getResultOldEventGroup());	
				rec.set("previousshift", tr.getResultPreviousShiftType());
				rec.set("nextshift", tr.getResultNextShiftType());
				rec.set("status", tr.getResultStatus());
				
				
				Ttime_current1 t1 = (Ttime_current1)rec;
				t1.setTimeHashMap(hmTime);
				t1.setDayTimeHashMap(hmDayTime);
				t1.setEmpRecord(empRec);	
				t1.setOTHashMap((MyTreeMap)hashOT.clone());
				t1.setHolidayHashMap(hmHoliday);
				t1.setCalOTProcess(calOT);				
				
				db.putNewRecord(rec);									
				hmTime = t1.getTimeHashMap();
				hmDayTime = t1.getDayTimeHashMap();
				hmHoliday = t1.getHolidayHashMap();
				
				// Unlike the main path, only the employee is set before saving; no hour_s, child
				// sums or OT processing are applied to this header.
				InitialRecord initRec = new InitialRecord(getUProfile());
				DbRecord recCurrent = initRec.getDbRecord("Ttime_current");
				recCurrent.set("employeeid", empRec.getString("employeeid"));
				recCurrent.set("companyid", empRec.getString("companyid"));
				recCurrent.set("time0id", empRec.getString("time0"));
				recCurrent.set("dateid", csc.getYYYYMMDD());
				recCurrent.putChild(db);
				Ttime_current t = (Ttime_current)recCurrent;
				t.setEmpRecord(empRec);
				recCurrent.save();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}		
	}
	
	
	/**
	 * Formats data with at least i digits, using a pattern of i zeros; data 3 with i 2 gives "03",
	 * and longer numbers are not cut.
	 */
	private String getStringID(int data, int i) {
		String text="";
		DecimalFormat dc = new DecimalFormat();
		for(int j=1;j<=i;j++){
			text+="0";
		}
		dc.applyPattern(text);		
		return String.valueOf(dc.format(data));
	}
}
