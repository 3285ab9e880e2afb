/*
 * Builds an employee's WorkingShift, a map from yyyyMMdd date keys to DayShift objects, for one
 * day or a date range. It draws on the shift held in this record, its weekday rows (Mtime1, keyed
 * by dayweekid), its month and year rows (Mtime2, keyed by time0id) and the holiday dates of its
 * holidaycode. Callers must hand over the employee through setEmpRec, and may call
 * setEmpSwipeTime, before generating. The range generator then loads the employee's Hadjposition
 * rows, may switch time0id to the shift in force at the period start, chooses weekday or monthly
 * generation, and merges adjustments and user-defined holidays. Inquiries are created lazily and
 * kept in fields for reuse, and saving a status "0" shift creates seven default Mtime1 rows.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.timeinterface.GenDayShift;
import com.daltafen.library.timeinterface.StandardShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <h1>Mtime0</h1> is the record for the mtime0 (working shift) table.
 * <h2>Extends {@link com.daltafen.library.session.RecordCmp}</h2><p>
 *     "status":<i>the current mtime0 status
 *          "0": default mtime1 records are created on insert/update when none exist</i></p>
 */
public class Mtime0 extends RecordCmp implements StandardShift,DbRecord{

    HashMap time0HM = new HashMap();
    /**
     * Refer to the employee's info object
     */
    HashMap empHM = null;
    /**
     * Employee's swipe time in a certain time range
     */
    MyTreeMap empSwipeTime = null;
    /**
     * Record broswer for mtime1 record
     */
    private DbInquiry inqTime1 = null;
    /**
     * Record broswer for mtime2 record
     */
    private DbInquiry inqTime2 = null;
    /**
     * Cached inquiry on Mholiday1, created on first use and shared by both loadDataHoliday
     * overloads; each call replaces its filter before refreshing.
     */
    private DbInquiry inqHoliday = null;
    /**
     * Mtime1 record instance
     */
    private DbRecord recTime1 = null;
    /**
     * The employee record given to setEmpRec or setDbEmp; initActualTime0 reads its eff_time0 and
     * time0, and it is handed to each generated WorkingShift.
     */
    private DbRecord dbEmp = null;
    
    /**
     * Hadjposition rows of the employee, newest eff_date first, each copied into a field-to-value
     * map; initHAdjPos fills it only while it is empty, so later calls on the same object reuse
     * the first load.
     */
    Vector<HashMap<String,String>> vcHadj = new Vector();
    
    /**
	 * Passed to the Mtime1 day generator to bypass defined holidays
	 */
	private boolean bypassDefineHoliday = false;
	/**
	 * When this value = true, Mtime0 will not initial actual time0id;
	 */
	private boolean bypassInitTime0 = false;
    /**
	 * When this value = true, Mtime0 will not merge time0 from Hadjposition;
	 */
	private boolean bypassMergeHadjPosition = false;
    
    /**
     * Construct the mtime0 record object
     */
    public Mtime0() {

        super("Mtime0","Mtime0 Table");
    }

    /**
     * Generate employee's working.
     *
     * @param begDate the start date of the working shift
     * @param endDate the end date of the working shift
     * @return WorkingShift Generated employee's workingshift
     */
    @Override
    public WorkingShift genWorkingShift(CscCalendar begDate, CscCalendar endDate) {

    	
        // Type "N" is the type used whenever the caller gives none.
        return genWorkingShift(begDate,endDate,"N");
    }

    /**
     * Generate employee's working.
     *
     * @param begDate the start date of the working shift
     * @param endDate the end date of the working shift
     * @param type the generate type
     * @return WorkingShift Generated employee's workingshift
     */
    @Override
    public WorkingShift genWorkingShift(CscCalendar begDate, CscCalendar endDate, String type) {

        CscCalendar startDate = null;
        CscCalendar resignDate = null;
        // Fresh calendars are built so that advancing bgDate day by day never moves the caller's
        // begDate or endDate, while sDate and eDate keep the period bounds for the generators.
        CscCalendar sDate = new CscCalendar(begDate.getTimestamp());
        CscCalendar eDate = new CscCalendar(endDate.getTimestamp());
        CscCalendar bgDate = new CscCalendar(begDate.getTimestamp());
        CscCalendar enDate = new CscCalendar(endDate.getTimestamp());

        // empHM must already be set by setEmpRec: the status read below dereferences it outside
        // any try block, and a null startDate would make every day of the loops fail.
        if (empHM != null){
            startDate = new CscCalendar(empHM.get("startdate").toString());
            resignDate = new CscCalendar(empHM.get("resigndate").toString());
            // Stepping back one day makes the day before the resign date the last day that gets a
            // shift; for example a resign date on the 15th leaves the 14th as the last generated
            // day.
            resignDate.decDate();
        }
        HashMap hmDataTime1 = new HashMap();

        // Order matters here: the adjustments must be loaded before initActualTime0 looks through
        // them, and time0id must be resolved before it is read for the shift code and for the
        // Mtime1 and Mtime2 lookups below.
        this.initHAdjPos();
		this.initActualTime0(sDate, eDate);
        
        CscCalendar tmpBgDate = new CscCalendar(begDate.getYYYYMMDD());
        WorkingShift wShift = new WorkingShift();

        wShift.setUProfile(this.userPro);
        wShift.setEmprec(this.dbEmp);
        wShift.setShiftProperty(getHashMap());
        wShift.setShiftCode(getString("time0id"));
        // Holiday dates are keyed and valued by yyyymmdd, so the map works as a set; it stays
        // empty unless the employee has automatic public holidays.
        HashMap hm = loadDataHoliday(sDate,eDate);
        DayShift ds1 = new DayShift();
        boolean isStopDay = false;

        boolean b = false;
		String str = empHM.get("status").toString();
		if (str.equalsIgnoreCase("U")
				|| str.equalsIgnoreCase("S")
				|| str.equalsIgnoreCase("X")
				|| str.equalsIgnoreCase("Y")
				|| str.equalsIgnoreCase("Z")) {
			b = true;
		}

        // Weekday templates keyed by dayweekid, looked up below with the calendar's day-of-week
        // number as a string.
        HashMap hmTime1 = loadTime1Data();
        try {
            // A probe on the first day only: a non-empty result, a holiday or a stopday flag of
            // "1" on that weekday selects weekday generation. If no row exists for that weekday,
            // the exception is logged, ds1 stays empty and isStopDay stays false.
            if (!hmTime1.isEmpty()){
                Mtime1 tm1 = (Mtime1) hmTime1.get(String.valueOf(begDate.getCSCDOW()));
                tm1.setByPassDefineHoliday(bypassDefineHoliday);
                GenDayShift rec = (GenDayShift) tm1;
                rec.setEmpRecord(empHM);
                rec.setMtime0(this);

                ds1 = rec.generateDayShift(getString("time0id"),new CscCalendar(begDate.getDDMMYYYY())
                        ,hm, type,new HashMap(),"",new CscCalendar(sDate.getTime()),new CscCalendar(eDate.getTime()));

				if (hm.containsKey(begDate.getYYYYMMDD())
						|| tm1.getString("stopday").equalsIgnoreCase("1")) {
					isStopDay = true;
				}

            }
            
            
            
        } catch (Exception e) {
        	MyLog.error(this, e);
        }
        
        // Reloads adjustments only if the first call found none, because initHAdjPos does nothing
        // once vcHadj holds rows.
        this.initHAdjPos();
        
		/*
		 * Type OTM generates the shift from mtime2 even on a stop day
		 */
		if (ds1.isEmpty() && (!isStopDay || type.equals("OTM")) && !getString("status").equals("0")) {

            DayShift dShift = new DayShift();
            HashMap hmData2 = new HashMap();
            String month = "";
            String year = "";
            String tmpmonth = "";
            String tmpyear = "";
            // Walks each day from bgDate to enDate inclusive; the counter i only counts.
            for (int i = 1; bgDate.beforeEquals(enDate); i++) {
                try {
                    // Days before the start date or after the adjusted resign date get no entry in
                    // the working shift.
                    if (startDate.beforeEquals(bgDate) && resignDate.afterEquals(bgDate)) {
                        System.out.println("!! compare date st "+bgDate+" ::::: en "+enDate);
                        // A leading zero is dropped so "03" becomes "3"; this text is both the
                        // month filter for Mtime2 and the value compared to detect a month change.
                        if (bgDate.getMM().substring(0, 1).equals("0")) {
                            month = bgDate.getMM().substring(1, 2);
                        } else {
                            month = bgDate.getMM();
                        }
                        year = String.valueOf(bgDate.getYear());

                        System.out.print("month : "+month+":::: year : "+year+" >>> tmp mon "+tmpmonth+" year "+tmpyear );
                        
                        // Mtime2 is queried again only when the month or year differs from the
                        // last day handled, so a range spanning two months makes two queries.
                        if (!month.equals(tmpmonth) || !year.equals(tmpyear)){
                            hmData2 = loadTime2Data(month, year);
                        }

                        if (!hmData2.isEmpty()) {

                            System.out.println("!! gen date st "+sDate+" ::::: en "+eDate+" shift "+getString("time0id"));
                            // Looks up this shift's monthly record; if it is absent the cast or
                            // call throws, the error is logged and the day is left without an
                            // entry.
                            GenDayShift rec = (GenDayShift) hmData2.get(getString("time0id"));
                            rec.setEmpRecord(empHM);
                            rec.setMtime0(this);
                            dShift = rec.generateDayShift(getString("time0id"), new CscCalendar(bgDate.getDDMMYYYY()),
                                    hm, type,hmDataTime1,"",sDate,eDate,empSwipeTime);
                            wShift.put(bgDate.getYYYYMMDD(), dShift);
                            System.out.print(">> dshift "+dShift);
                        }
                        // The remembered month and year change only on employment days, so days
                        // outside employment never trigger a reload.
                        tmpmonth = month;
                        tmpyear = year;
                    }
                } catch (Exception e) {
                    MyLog.error(this, e);
                } finally {
                    // Advancing in finally keeps the loop moving even when a day throws; without
                    // it a failing day would repeat forever.
                    bgDate.incDate();
                }
            }
        }else{

            for (int i = 1; bgDate.beforeEquals(enDate); i++) {
            try {
            	/*
            	 * Do not generate a working shift before the employee starts working
            	 * or after the employee has resigned.
            	 */
                if (startDate.beforeEquals(bgDate) && resignDate.afterEquals(bgDate)) {

                    // Uses the weekday template for this day; getEmpObject rebuilds empHM from
                    // dbEmp if it is missing. A weekday with no Mtime1 row throws here and that
                    // day is only logged.
                    GenDayShift rec = (GenDayShift) hmTime1.get(String.valueOf(bgDate.getCSCDOW()));
                    rec.setEmpRecord(getEmpObject());
                    rec.setMtime0(this);
                    DayShift dShift = rec.generateDayShift(getString("time0id"), new CscCalendar(bgDate.getDDMMYYYY()),
                            hm, type, hmDataTime1, "", sDate, eDate,empSwipeTime);
                    wShift.put(bgDate.getYYYYMMDD(), dShift);
                }
            } catch (Exception e) {
            	MyLog.error(this, e);
            } finally {
                // Same as above: the date always advances, even after an error.
                bgDate.incDate();
            }
        }

        }
        System.out.print("gen shift normal >> dshift "+wShift);

        bgDate.decDate();
        MyLog.debug("!! show shif from Mtime0 befroe merge with time0inhadjposition !!");
        MyLog.debug("..>> "+wShift);
        
        wShift.setWorkingShiftDate(sDate,eDate);
        // Adjustment merging is skipped if either bypass flag is set, because with bypassInitTime0
        // the shift was never resolved against Hadjposition.
        if (!this.bypassMergeHadjPosition && !this.bypassInitTime0){
	        wShift.mergeTime0InHadjposition(vcHadj);        			
        }
        MyLog.debug("!! after mettime0 hadjposition >> "+wShift);
        wShift.setUProfile(this.getUProfile());
        wShift.setEmployeeid((String)empHM.get("employeeid"));
        // Merging user-defined holidays needs the employee id set just above.
        wShift.mergeUserDefindHoliday();
        MyLog.debug(this,"--- show from class mtime0 ----->wShift "+wShift);
        return wShift;
    }

    /**
     * Generate employee's current shift.
     *
     * @param tmpBgDate the date used to generate shift
     * @return the generation result
     */
    @Override
    public WorkingShift genWorkingShift(CscCalendar tmpBgDate) {

        // Type "N" is the type used whenever the caller gives none.
        return genWorkingShift(tmpBgDate,"N");
    }

    
    /**
     * Generate employee's current shift.
     *
     * @param tmpBgDate the date used to generate shift
     * @param type the generation type
     * @return the generation result
     */
    @Override
    public WorkingShift genWorkingShift(CscCalendar tmpBgDate,String type) {

    	// Generates one day only and, unlike the range version, neither loads Hadjposition nor
    	// re-resolves time0id, so the current time0id is used as it stands.
    	CscCalendar startDate = null;
        CscCalendar resignDate = null;
        if (empHM != null){
            startDate = new CscCalendar(empHM.get("startdate").toString());
            resignDate = new CscCalendar(empHM.get("resigndate").toString());
            resignDate.decDate();
        }
        HashMap hmDataTime1 = new HashMap();

        WorkingShift wShift = new WorkingShift();
        wShift.setShiftProperty(getHashMap());
        wShift.setShiftCode(getString("time0id"));
        DayShift dShift = new DayShift();
        // Takes every holiday date of holidaycode, with no date range and without checking the
        // employee's public holiday setting.
        HashMap hm = loadDataHoliday();

        // Only statuses U, S, X, Y and Z, compared case-insensitively, are limited by the resign
        // date below; for any other status a day after resignation is still generated.
        boolean b = false;
		String str = empHM.get("status").toString();
		if (str.equalsIgnoreCase("U")
				|| str.equalsIgnoreCase("S")
				|| str.equalsIgnoreCase("X")
				|| str.equalsIgnoreCase("Y")
				|| str.equalsIgnoreCase("Z")) {
			b = true;
		}

        HashMap hmData1 = loadTime1Data();
        try {
        	/*
        	 * Do not generate a working shift before the employee starts working
        	 * or, for resigned statuses, after the resign date.
        	 */
			 if (startDate.beforeEquals(tmpBgDate) && ((resignDate.afterEquals(tmpBgDate) && b) || !b)) {
                // A weekday with no Mtime1 row throws here; the error is logged and dShift stays
                // empty, which sends the day to the Mtime2 fallback.
                GenDayShift rec = (GenDayShift) hmData1.get(String.valueOf(tmpBgDate.getCSCDOW()));
                rec.setEmpRecord(empHM);
                dShift = rec.generateDayShift(getString("time0id"), new CscCalendar(tmpBgDate.getDDMMYYYY()),
                        hm, type,hmDataTime1,"",tmpBgDate,tmpBgDate,empSwipeTime);
            } else {
                MyLog.debug(this, "<<<<<<<< Not Genarate WorkingShift : This Day is Not Employee >>>>>>>>>>");
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        }

        // An empty weekday result falls back to the mtime2 record of this shift for the day's
        // month and year.
        if (!dShift.isEmpty()) {
            wShift.put(tmpBgDate.getYYYYMMDD(), dShift);
        } else {
            // Month and year come from the day itself, so only that month's Mtime2 rows are
            // loaded.
            HashMap hmData2 = loadTime2Data(String.valueOf(tmpBgDate.getCurrentMonth()), String.valueOf(tmpBgDate.getYear()));
            try {
            	 if (startDate.beforeEquals(tmpBgDate) && ((resignDate.afterEquals(tmpBgDate) && b) || !b)) {
                     GenDayShift rec = (GenDayShift) hmData2.get(getString("time0id"));
                     rec.setEmpRecord(empHM);
                     // This call passes no swipe times and does not call setMtime0, unlike the
                     // weekday call above.
                     dShift = rec.generateDayShift(getString("time0id"), new CscCalendar(tmpBgDate.getDDMMYYYY()),
                             hm, type,hmDataTime1,"",tmpBgDate,tmpBgDate);
                     wShift.put(tmpBgDate.getYYYYMMDD(), dShift);
                 } else {
                     MyLog.debug(this, "<<<<<<<< Not Genarate WorkingShift : This Day is Not Employee >>>>>>>>>>");
                 }
                
            } catch (Exception e) {
            	MyLog.error(this, e);
            }
        }

        // If neither path produced a day, the returned shift has no entries and only the date is
        // set.
        wShift.setWorkingShiftDate(tmpBgDate);

        return wShift;
    }

     /**
     * Retrieve and return the holiday list.<br>
     * Define in Mholiday table
     *
     * @return HashMap hmHoliday - contains all holiday date
     */
    private HashMap loadDataHoliday() {

        HashMap holidayHM = new HashMap();
        CscCalendar csc;

        try {
            if (inqHoliday == null) {
                inqHoliday = new InitialInquiry(userPro).getDbInquiry();
                inqHoliday.setParam(param);
                inqHoliday.setSchemaName(userPro.getSchemaName());
                inqHoliday.initMyTable("Mholiday1","","");
                inqHoliday.setColumn("hdate, companyid");
            }

            // Quotes in holidaycode are doubled so the value stays inside the literal; on an error
            // the holidays read so far are returned.
            inqHoliday.setFilter("holidayid='" + sqlLiteral(getString("holidaycode")) + "'");
            inqHoliday.refresh();
            while (inqHoliday.next()) {
                csc = new CscCalendar(inqHoliday.getString("hdate"));
                holidayHM.put(csc.getYYYYMMDD(), csc.getYYYYMMDD());
            }
        } catch (Exception e) {
        	MyLog.error(this, e);
        }

        return holidayHM;
    }
    
    /**
     * Retrieve and return the holiday list between two dates,
     * only when the employee uses automatic public holidays.<br>
     * Define in Mholiday table
     *
     * @return HashMap hmHoliday - contains all holiday date
     */
    private HashMap loadDataHoliday(CscCalendar st, CscCalendar en) {

        HashMap holidayHM = new HashMap();
        CscCalendar csc;

        try {
            // Without automatic public holidays the map stays empty, so no holiday dates reach the
            // generators.
            if (isAutoPublicHoliday()){

                if (inqHoliday == null) {
    	            inqHoliday = new InitialInquiry(userPro).getDbInquiry();
    	            inqHoliday.setParam(param);
    	            inqHoliday.setSchemaName(userPro.getSchemaName());
    	            inqHoliday.initMyTable("Mholiday1","","");
    	            inqHoliday.setColumn("hdate, companyid");
    	        }
                // SQL between is inclusive, so holidays on both st and en are included.
                inqHoliday.setFilter("holidayid='" + sqlLiteral(getString("holidaycode")) + "' and hdate between '"+sqlLiteral(st.getYYYYMMDD())+"' and '"+sqlLiteral(en.getYYYYMMDD())+"'");
                inqHoliday.refresh();
            	while (inqHoliday.next()) {
            		csc = new CscCalendar(inqHoliday.getString("hdate"));
	                holidayHM.put(csc.getYYYYMMDD(), csc.getYYYYMMDD());            		
            	}
            }
        } catch (Exception e) {
        	MyLog.error(this, e);
        }

        return holidayHM;
    }

    /**
     * Store mtime0 data info to HashMap
     *
     * @return HashMap contain all mtime0 fields data
     */
    public HashMap getHashMap() {

    	HashMap hm = new HashMap();
        // Field names from getFieldList are split on commas and upper-cased as keys, so a field
        // "time0id" is stored as "TIME0ID" with its string value.
        StringTokenizer str = new StringTokenizer(this.getFieldList(), ",");
        while (str.hasMoreTokens()) {
            String field = str.nextToken();
            hm.put(field.toUpperCase(), getString(field));
        }

        return hm;
    }

    /**
     * Store employee source record and get the information
     * from the table.
     *
     * @param emp Emplyoee source record
     * @see DbRecord
     */
    public void setEmpRec(DbRecord emp) {

        // dbEmp is stored before copying, and empHM is a new map on each call; if a getString call
        // throws, the map keeps only the fields copied before it.
        try {
			dbEmp = emp;
            empHM = new HashMap();
            empHM.put("employeeid", emp.getString("employeeid"));
            empHM.put("time0",emp.getString("time0"));
            empHM.put("eff_time0",emp.getString("eff_time0"));
            empHM.put("status", emp.getString("status"));
            empHM.put("startdate", emp.getString("startdate"));
            empHM.put("resigndate", emp.getString("resigndate"));
            empHM.put("publicholiday", emp.getString("publicholiday"));
            empHM.put("dayoff", emp.getString("dayoff"));
            empHM.put("dayoff_list", emp.getString("dayoff_list"));
            empHM.put("eff_dayoff", emp.getString("eff_dayoff"));
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Employee's swipetime between the range.
     *
     * @param tr the swipe time from start to end
     */
    public void setEmpSwipeTime(MyTreeMap tr){
        try {
            empSwipeTime = tr;
            // A null argument is replaced with an empty map, so the generators get a non-null
            // swipe-time map from here on.
            if (empSwipeTime == null){
                empSwipeTime = new MyTreeMap();
            }
        } catch (Exception e) {
        	MyLog.error(this, e);
        }
    }


    /**
     * Retrieve employee's mtime1 data into HashMap each weekday.
     *
     * @return employee's mtime1 data in HashMap
     */
    private HashMap loadTime1Data() {

        HashMap hm = new HashMap();
        try {
            if (inqTime1 == null) {
            	inqTime1 = new InitialInquiry(userPro).getDbInquiry();
    			inqTime1.setParam(param);
    			inqTime1.setSchemaName(userPro.getSchemaName());
    			inqTime1.initMyTable("Mtime1","","");
    			inqTime1.setColumn("*");
            }

            // The inquiry is attached as a child of this record and refreshed under the name
            // "mtime1" before its rows are read.
            putChild(inqTime1);
            refreshChild("mtime1");
            DbInquiry inq = (DbInquiry)getChild("mtime1");
            // do-while reads the row the refresh left current before calling next; rows with an
            // empty time0id are skipped, and a later row with the same dayweekid replaces an
            // earlier one.
            do {
                if (inq.getString("time0id") != null && !inq.getString("time0id").equals("")){
                    // Stores a clone of the current record, keyed by dayweekid.
                    hm.put(inq.getString("dayweekid"), inq.getCurrentDbRecord().cloneRecord(false));
                }
            } while(inq.next());
            removeChild("Mtime1");
        } catch (Exception e) {
            MyLog.error(this, e);
        }

        return hm;
    }
    
    /**
     * Retrieve the mtime1 data of a shift into HashMap each weekday.
     *
     * @return the given HashMap with the shift's weekday data added
     */
    private HashMap loadTime1Data(String time0id, HashMap hm) {

        try {
        	HashMap hmDay = new HashMap();
            if (inqTime1 == null) {
            	inqTime1 = new InitialInquiry(userPro).getDbInquiry();
    			inqTime1.setParam(param);
    			inqTime1.setSchemaName(userPro.getSchemaName());
    			inqTime1.initMyTable("Mtime1","","");
    			inqTime1.setColumn("*");
            }
            
            inqTime1.setFilter("time0id='"+sqlLiteral(time0id)+"'");
            inqTime1.refresh();
            while(inqTime1.next()){
                hmDay.put(inqTime1.getString("dayweekid"), inqTime1.getCurrentDbRecord().cloneRecord(false));
            }
            
            hm.put(time0id, hmDay);
            
        } catch (Exception e) {
            MyLog.error(this, e);
        }

        return hm;
    }

    /**
     * Retrieve employee's mtime2 data into HashMap each month.
     *
     * @return employee's mtime2 data in HashMap
     */
    private HashMap loadTime2Data() {

        HashMap hm = new HashMap();
        try {
            if (inqTime2 == null) {
            	inqTime2 = new InitialInquiry(userPro).getDbInquiry();
    			inqTime2.setParam(param);
    			inqTime2.setSchemaName(userPro.getSchemaName());
    			inqTime2.initMyTable("Mtime2","","");
    			inqTime2.setColumn("*");
            }

            putChild(inqTime2);
            refreshChild("mtime2");
            DbInquiry inq = (DbInquiry)getChild("mtime2");
            do {
              if (inq.getString("time0id") != null && !inq.getString("time0id").equals("")){
                hm.put(inq.getString("time0id"), inq.getCurrentDbRecord().cloneRecord(false));
              }
            } while(inq.next());
            removeChild("Mtime2");
        } catch (Exception e) {
			MyLog.error(this, e);
        }

        return hm;
    }

    /**
     * Retrieve employee's special mtime2 data into HashMap each month.
     *
     * @return employee's mtime2 data in HashMap
     */
    private HashMap loadTime2Data(String month, String year) {

        HashMap hm = new HashMap();
        try {
            if (inqTime2 == null) {
            	inqTime2 = new InitialInquiry(userPro).getDbInquiry();
    			inqTime2.setParam(param);
    			inqTime2.setSchemaName(userPro.getSchemaName());
    			inqTime2.initMyTable("Mtime2","","");
    			inqTime2.setColumn("*");
            }

            // Month and year are the two filter values; genWorkingShift passes month text without
            // a leading zero.
            inqTime2.setFilter("monthid="+month+" and yearid="+year);

            putChild(inqTime2);
            refreshChild("mtime2");
            DbInquiry inq = (DbInquiry)getChild("mtime2");
            // Each kept row is stored under its time0id, and a later row with the same time0id
            // replaces an earlier one; the callers then read only this shift's entry.
            do {
                if (inq.getString("time0id") != null && !inq.getString("time0id").equals("")){
                    hm.put(inq.getString("time0id"), inq.getCurrentDbRecord().cloneRecord(false));
                }
            } while(inq.next());
            removeChild("Mtime2");
        } catch (Exception e) {
			MyLog.error(this, e);
        }

        return hm;
    }

    /**
     * Perform after initial record successful.
     */
    @Override
    protected void postInsertTrigger() throws Exception{

        super.postInsertTrigger();
        // Default weekday rows are checked after every successful insert.
        saveDefault();
    }

    /**
     * Perform after update record successful.
     */
    @Override
    protected void postUpdateTrigger() throws Exception{

         super.postUpdateTrigger();
        // Default weekday rows are also checked after every update, so a shift switched to status
        // "0" gets them too.
        saveDefault();
    }

    /**
     * Create default mtime1 data using with the current
     * mtime0 record.
     */
    private void saveDefault(){

    	try {
			// Runs only for status "0" and only when no mtime1 child is registered yet.
			if (getString("status").equals("0") && getChild("mtime1") == null) {

                if (inqTime1 == null) {
                	inqTime1 = new InitialInquiry(userPro).getDbInquiry();
        			inqTime1.setParam(param);
        			inqTime1.setSchemaName(userPro.getSchemaName());
        			inqTime1.initMyTable("Mtime1","","");
        			inqTime1.setColumn("*");
                }

                putChild(inqTime1);
                refreshChild("mtime1");
                
                // Zero or one existing row counts as not set up, and seven rows are then written.
                if (getChild("mtime1") == null || getChild("mtime1").recCount()<=1) {
	                if (recTime1 == null) {
	                	recTime1 = new InitialRecord(userPro).getDbRecord("MTIME1");
	                }
	                int lineno = 1;
	                // Writes DAYWEEKID 1 to 7 with LINE_NO 1 to 7, stopday 0 and zero hours and
	                // times; the record is cleared before each day so no value carries over.
	                for (int i = 0; i < 7; i++) {
	                    int j = i + 1;
	                    recTime1.clearField();
	                    recTime1.set("TIME0ID", getString("TIME0ID"));
	                    recTime1.set("DAYWEEKID", j);
	                    recTime1.set("COMPANYID", this.getUProfile().get("companyid"));
	                    recTime1.set("STOPDAY",0);
	                    recTime1.set("HOUR_D","0.00");
	                    recTime1.set("TIMEIN1","0.00");
	                    recTime1.set("TIMEIN2","0.00");
	                    recTime1.set("TIMEOUT1","0.00");
	                    recTime1.set("TIMEOUT2","0.00");
	                    recTime1.set("LINE_NO",lineno++);
	                    recTime1.save();
	                }
	                // Returns with the child still attached; when rows already exist the child is
	                // removed instead. Errors are only logged, so the insert or update that
	                // triggered this still succeeds.
	                return;
                }else{
                    removeChild("mtime1");
                }
            }
		} catch (Exception e) {
			MyLog.error(this, e);
		}
    }

    /**
     * Perform before updating a record.
     */
    @Override
    protected boolean preUpdateTrigger() throws Exception{
         return super.preUpdateTrigger();
    }

    /**
     * Perform before insert a new mtime0 record.
     */
    @Override
    protected boolean preInsertTrigger() throws Exception{
         return super.preInsertTrigger();
    }
    
    /**
	 * Whether public holidays are generated automatically,
	 * based on the employee's publicholiday setting ("0").
	 */
	private boolean isAutoPublicHoliday() {
		// True only when empHM holds "publicholiday" equal to "0"; a null empHM or a null value
		// raises an exception that is logged and answered with false.
		try {
			if (!empHM.containsKey("publicholiday")){
				return false;
			}
			String status = (String) empHM.get("publicholiday");
			if (!status.equals("0")) {
				return false;
			}
		} catch (Exception e) {
			MyLog.error(this, userPro, e);
			return false;
		}
		return true;
	}
	
	/**
	 * Set the flag passed to the Mtime1 day generator to bypass defined holidays
	 */
	public void setByPassDefineHoliday(boolean status){
		this.bypassDefineHoliday = status;
	}

    public void setByPassInitActualTime0(boolean status) {
        // When true, initActualTime0 returns at once and the Hadjposition merge at the end of
        // range generation is skipped too.
        this.bypassInitTime0 = status;
    }

    public void setByPassMergeMadjPosition(boolean status) {
        // When true, only the final Hadjposition merge is skipped; time0id is still resolved from
        // the adjustments.
        this.bypassMergeHadjPosition = status;
    }

    
    private void initHAdjPos(){
        
        try {
            
            // Loads once per object; the empty check also means a call that found no rows will
            // query again next time.
            if (vcHadj.size() == 0){
            
                DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("Hadjposition");

				inq.setColumn("companyid,employeeid,time0,eff_date,dayoff,dayoff_list,eff_dayoff,old_dayoff,old_dayoff_list,old_eff_dayoff");
                // Takes only rows whose time0 is neither 'NONE' nor empty, newest effective date
                // first, which initActualTime0 relies on when it uses the first row that applies.
                inq.setFilter("employeeid = '"+ sqlLiteral((String) empHM.get("employeeid"))+"' and (time0 != 'NONE' and time0 != '')");
                inq.setOrderBy("eff_date desc");
                inq.refresh();

                while (inq.next()){
                    HashMap<String,String> hm = new HashMap();
                    DbRecord db = inq.getCurrentDbRecord();
                    // Every field in the row's field list is copied as text, so later code reads
                    // each adjustment from a plain map.
                    String[] tmp = db.getFieldList().split("\\,");
                    for (int i=0;i<tmp.length;i++){
                        hm.put(tmp[i], db.getString(tmp[i]));
                    }
                    
					/*
					 * When the adjustment has no dayoff, use the employee's
					 * dayoff / dayoff_list / eff_dayoff instead.
					 */
					String df = hm.get("dayoff");
					if (df == null || df.equals("")) {
						hm.put("dayoff", (String) empHM.get("dayoff"));
						hm.put("dayoff_list", (String) empHM.get("dayoff_list"));
						hm.put("eff_dayoff", (String) empHM.get("eff_dayoff"));
					}
					
                    vcHadj.add(hm);
                }

            }

                
        } catch (Exception e) {
            MyLog.error(this, userPro, e);
        }
        
    }
    
    public DbRecord getDbEmp(){
        
        return this.dbEmp;
    }
    
    public void setDbEmp(DbRecord db){
        
        this.dbEmp = db;
        
    }

	private void initActualTime0(CscCalendar sdate, CscCalendar edate) {
	
		boolean refresh = false;
		boolean curtime0 = false;
			
			try {

				// With the bypass set, time0id stays as loaded.
				if (bypassInitTime0 ) {
					MyLog.debug("!! found bypass init actual time0id !!");
					return;
				}

				// curtime0 records whether the employee's own shift took effect before the period
				// start, which lets it override an older adjustment below.
				if (this.dbEmp.getCscCalendar("eff_time0").beforeDate(sdate)){
					curtime0 = true;
					MyLog.debug("!! valid eff_time0 with start period , stay using time0id as default ");
				}else{
					MyLog.debug("!! invalid eff_time0 with data in memployee !!");
				}
			
				// Rows are scanned newest first and the first one effective on or before sdate
				// decides: if its time0 already matches, nothing changes.
				for (int i=0;i<vcHadj.size();i++){
					
					HashMap<String,String> hm = vcHadj.get(i);
					CscCalendar eff = new CscCalendar(hm.get("eff_date"));
					
					if (sdate.afterEqualsDate(eff)){
						
						MyLog.debug("!! found valid time0 period on HAdjposition "+hm);

						// For example, with time0id "A" and an adjustment to "B" effective before
						// the period start, time0id becomes "B".
						if (this.getString("time0id").equals(hm.get("time0"))){
							return;
						}else{
							this.set("time0id",hm.get("time0"));
							refresh = true;
						}

						// If the employee's own shift became effective after that adjustment, it
						// wins: a different employee time0 replaces time0id, otherwise the
						// adjustment's value stays. Both cases return without calling search.
						if (curtime0 && dbEmp.getCscCalendar("eff_time0").afterDate(eff)){

							MyLog.debug("!! current time0id in PI is more updated, time0id will be replace by current time0id in PI !!");
							
							if (!dbEmp.getString("time0").equals(hm.get("time0"))){
								this.set("time0id", dbEmp.getString("time0"));
								refresh = true;
								return;
							}else{
								refresh = false;
								return;
							}
						}
				
						if (refresh){
							// A search result of 1 ends the method; any other result is logged and
							// the loop goes on to older adjustments.
							if (this.search() == 1) {
								MyLog.debug("!! search time0 found "+this.getString("time0id"));
								return;
							} else {
								MyLog.error("!! time0 not found, working shift could be incorrect !! "+getString("time0id"));
							}
						}
					}

				}		
				
			} catch (Exception e) {
				MyLog.error(this, userPro, e);
			}
		
	}
	
	/**
	 * Quote a value for use inside a single-quoted SQL string literal.
	 */
	private static String sqlLiteral(String value) {
		// Each single quote is doubled, so "a'b" becomes "a''b"; a null value becomes the text
		// "null".
		return String.valueOf(value).replace("'", "''");
	}

	private HashMap getEmpObject(){


		try {
			// Builds empHM from dbEmp the first time it is needed; if both are null, the error is
			// logged and null is returned.
			if (empHM == null){
				if (dbEmp != null){
					this.setEmpRec(dbEmp);
				}else{
					MyLog.error("!! dbemp is null in mtime0 !!");
				}
			}

		} catch (Exception e) {
			MyLog.error(this, userPro, e);
		}

		return empHM;
	}


}
