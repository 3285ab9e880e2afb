/*
 * Pairs employees' swipe times with their generated working shifts over a date range. process
 * resolves the range and the employee list, then for each employee loads MEMPLOYEE, builds a
 * WorkingShift from the employee's time0 record, and, when cmdValue is "paris", runs
 * parisTimeProcess. That method loads the swipes, matches them to the shift and writes them back.
 * getProcessList offers an alternative list of employee ids taken from a filter on Memployee.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.SwipeData;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadFile;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Processes pairs of swipe times for employees.
 */
public class ParisTimeProcess extends ProcessTimeBase
{

    /**
     * Reused for every employee and cleared before each search, so it only holds the current
     * employee's fields.
     */
    DbRecord empRec = null;
    CscCalendar cs1 = null;
    CscCalendar cs2 = null;	    
		
    @Override
    public Vector getProcessList()
    {
        Vector v = new Vector();
        try
        {
            setParamData();
            if (! getParamValue("filterProcess").equals(""))
            {
          	  DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
          	  inq.setParam(data);
          	  inq.setSchemaName(upf.getSchemaName());
              inq.initMyTable("Memployee",
                              getParamValue("filterProcess"), 
                              "employeeid");
              inq.setColumn("employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, status, startdate, resigndate");
              inq.setFatchAll(true);
              inq.refresh();
              while(inq.next())
              {
                  v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
              }
            }
        } catch (Exception e)
        {
            MyLog.error(this,e);
            throw new RuntimeException(e);
        }
        return v;
    }
    

    @Override
    public void process() throws Exception
    {
    	setParamData();
    	// If either bound is "today", both bounds become today's date, so a range like today to a
    	// later date collapses to a single day.
    	if (getParamValue("startDate").equalsIgnoreCase("today") || getParamValue("endDate").equalsIgnoreCase("today")) {
    		CscCalendar c1 = new CscCalendar();
    		data.put("startDate", c1.getDDMMYYYY());
    		data.put("endDate", c1.getDDMMYYYY());		
    	}
    	
    	cs1 = new CscCalendar(getParamValue("startDate"));
    	cs2 = new CscCalendar(getParamValue("endDate"));
    	// A missing or non-numeric start or end time resets both times to 0.0, not just the bad
    	// one.
    	try {
    		cs1.setCSCTime(Float.parseFloat(getParamValue("startTime")));
    		cs2.setCSCTime(Float.parseFloat(getParamValue("endTime")));
    	} catch (Exception e) {
    		cs1.setCSCTime(0.0F);
    		cs2.setCSCTime(0.0F);
    	}
    	
        // A list already supplied through processList is used as is, and the profile is then left
        // unchanged; otherwise ids come from a condition file or the "processlist" parameter.
        Vector vt = processList;
        if (vt == null)
        {
            vt = new Vector();
    		String condition = "";
    		if (data.containsKey("conditionfile")) {
    			InitialEnvironment en = new InitialEnvironment("GLOBAL");
    			String xmlPath = en.getValue("import-dir");
    			String conditionDir = xmlPath + "condition/";
    			String conditionPath = conditionDir + (String) data.get("conditionfile");
    			// Both paths are made canonical so that a name like "../x" cannot resolve outside
    			// the condition directory.
    			File baseDir = new File(conditionDir).getCanonicalFile();
    			File conditionFile = new File(conditionPath).getCanonicalFile();
    			if (!conditionFile.toPath().startsWith(baseDir.toPath())) {
    				throw new IllegalArgumentException("Condition file is not inside the condition directory");
    			}
    			ReadFile rf = new ReadFile(conditionPath);	
    			condition = rf.readLine();
    			rf.closeFile();
    		} else {
    			condition = (String) data.get("processlist");
    		}
    		// Ids are separated by "#", e.g. "E001#E002" gives two employees; only the first line
    		// of a condition file is read.
    		StringTokenizer str = new StringTokenizer(condition, "#");
    		while (str.hasMoreTokens()) {
    			vt.add(str.nextToken());
    		}
    		upf.set("companyid", (String) data.get("companyid"));
    		upf.setSchemaName((String) data.get("schemaname"));
    		upf.setDbName((String) data.get("dbname"));
    		upf.set("appname", (String) data.get("appname"));
    		upf.set("lang", (String) data.get("lang"));
        }

        String errorResult = "";
        String errorProcess = "";

        for (int i = 0; i < vt.size() && (! isCancle()); i++)
        {
        	 String id = (String) vt.elementAt(i);
             try {
	            if (empRec == null)
	                empRec = new InitialRecord(upf).getDbRecord("MEMPLOYEE");
	            
	            empRec.clearField();
	            empRec.set("employeeid", (String)vt.elementAt(i));
	            empRec.set("companyid", upf.get("companyid"));
	            empRec.search();
	            
	            // A null time record means no working time was found; the id goes to errorResult,
	            // while exceptions put it in errorProcess, and the loop continues either way.
	            Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));
	              
	            if (timeRec != null) {
		            timeRec.setEmpRec(empRec);
		            WorkingShift ws = timeRec.genWorkingShift(new CscCalendar(cs1.getTimestamp()), new CscCalendar(cs2.getTimestamp())); 
		            upf.set("empRecord", empRec.getString("employeeid"));
		            if (getParamValue("cmdValue").equalsIgnoreCase("paris")) {
		            	parisTimeProcess(ws, empRec);
		            }	            	
	            } else {
	            	errorResult += id + ",";
	            }
             } catch (Exception e) {
            	 errorProcess += id + ",";
             }

             alive("Process EmployeeID : " + id + " [" + i + " of " + vt.size() + "]");
        }
        // The count is the size of the list, including failed or cancelled employees.
        setMessage("Successful of PairTimeProcess : " + vt.size());
        setFullMessage("Successful of PairTimeProcess : " + vt.size() + "\n" +
        			   "Error Case : Not Find WorkingTime! Please Check time0, startdate, resigndate In MEMPLOYEE !!!" + "\n" + 
        			   "Result Error : " + errorResult + "\n" + 
        			   "Error Process : " + errorProcess);
    }

    private void parisTimeProcess(WorkingShift ws, DbRecord empRec) {
    	try {
    		// An empty shift is skipped and its swipes are left untouched.
    		if (!ws.isEmpty()) {
    			CscCalendar csStart = new CscCalendar(getParamValue("startDate"));
    			// Swipes are loaded from one day before the start to one day after the end, so the
    			// loaded data reaches past both edges of the range.
    			csStart.decDate();
    			CscCalendar csEnd = new CscCalendar(getParamValue("endDate"));
    			csEnd.incDate();

    			ws.setUProfile(upf);
    			ws.setEmployeeid(empRec.getString("employeeid"));
    			ws.setEmpTimeCode(empRec.getString("time0"));
    			// The shift is adjusted and linked before swipes are attached; genTimeZone and
    			// setSwipeTrans then prepare the matching done by findTime.
    			ws.adjust();
    			ws.createLink();

    			SwipeData SD = new SwipeData();
    			SD.setUProfile(upf);
    			SD.loadData(empRec.getString("employeeid"), csStart, csEnd);	      
    			ws.genTimeZone();
    			ws.setSwipeTrans(SD);
    			// Matching covers whole days, from the start date at midnight to the end date at
    			// 23:59.
    			ws.findTime(
    					new CscCalendar(getParamValue("startDate") + " 00:00:00.000000000"),
    					new CscCalendar(getParamValue("endDate") + " 23:59:00.000000000")
    			);

    			// Writes back the swipe data changed during matching.
    			SD.updateData();
    		}
    	} catch (Exception e) {
    		MyLog.error(this,e);
    		throw new RuntimeException(e);
    	}
    }
}
