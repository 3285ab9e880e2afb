/*
 * Employee record that lays out one month as day-numbered fields for display. When employeeid is
 * nonempty, assignField runs setLang, setDataHash and setWorkTime in that order. The order
 * matters: both later steps choose names by lang, and the shift codes must overwrite the blank
 * "dataN" entries. getString answers from hm_data before the stored fields, exposing dataN,
 * monthN, dowN and DATEFULL as if they were columns.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;

public class Memployee_worktime2 extends Memployee {
	/**
	 * Holds the computed per-day keys; getString gives them priority over same-named record
	 * fields.
	 */
	MyHashMap hm_data = new MyHashMap();
	/**
	 * "ENG" selects English day and month names; any other value selects Thai.
	 */
	String lang = "ENG";

    public int assignField(DataSet rs) {
        int temp = super.assignField(rs);
        
        if(!getString("employeeid").equals("")) {
        	setLang();
        	setDataHash();
        	setWorkTime();
        }

        return temp;
    }
    
    public void setLang() {
    	if(param.containsKey("LANGUAGE")) {
    		String codeL = (String) param.get("LANGUAGE");
    		if(!codeL.trim().equals("")) {
    			lang = codeL;
    		}
    	}
    }
    
    public void setDataHash() {
    	int eom = 0;
    	int year = 0;
    	int mm = 0;
    	// Without DATE, eom stays 0, the loop adds nothing, and no day keys exist.
    	if(param.containsKey("DATE")) {
    		String st = (String) param.get("DATE");
    		CscCalendar csS = new CscCalendar(st);
    		eom = csS.getEndDateOfMonth();
    		year = csS.getYear();
    		mm = csS.getMonth()+1;
    	}
    	for(int i=1; i<=eom;i++) {
    		hm_data.put("data"+i, "");
    		// Each day is built as "day-month-year"; for example, day 5 gives "5-" followed by mm
    		// and year.
    		CscCalendar csD = new CscCalendar(i+"-"+mm+"-"+year);
    		hm_data.put("month"+i, i);
    		if(lang.trim().equalsIgnoreCase("ENG"))
    			hm_data.put("dow"+i, csD.getDOWeng());
    		else
    			hm_data.put("dow"+i, csD.getDOWthi());
    	}
    }
    
    public void setWorkTime() {
    	try {
    		CscCalendar cs = new CscCalendar();
    		// These defaults apply only when DATE is absent.
    		String startDate = "1-" + cs.getMM() + "-" + cs.getYear();
    		String endDate = cs.getDDMMYYYY();
    		String dateM = "";
    		if(param.containsKey("DATE")) {
    			String st = (String) param.get("DATE");
    			CscCalendar csS = new CscCalendar(st);
        		// With DATE, the range is the whole month in year-first form; for a 30-day month
        		// it runs from day "01" to day "30".
        		startDate = csS.getYear()+"-"+csS.getMM()+"-01";
        		endDate = csS.getYear()+"-"+csS.getMM()+"-"+csS.getEndDateOfMonth();
        		if(lang.trim().equalsIgnoreCase("ENG")) {
        			dateM = csS.getEngLongMonth()+" "+csS.getYear();
        		}else {
        			dateM = csS.getThaiLongMonth()+" "+csS.getYear();
        		}
        		hm_data.put("DATEFULL", dateM);
    		}
    		Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0"); 
            rec.setParam(param); 
            rec.setColumn("*");
            this.putChild(rec);
            this.refreshChild();
    		MyLog.debug(this, "Mtime0------->>>>"+getChild("Mtime0").getString("time0id"));
    		if(!getChild("Mtime0").getString("time0id").equals("")){
    			// The shift generator receives a clone of this record rather than the record
    			// itself.
    			rec.setEmpRec(this.cloneRecord(false));
    			WorkingShift ws = rec.genWorkingShift(new CscCalendar(startDate), new CscCalendar(endDate), "true");
    			if(!ws.isEmpty()){
    				ws.setUProfile(userPro);
    				ws.setEmployeeid(getString("employeeid"));
                    ws.adjust();
                	Iterator IT = ws.keySet().iterator();
        			while(IT.hasNext()) {
        				String key = (String) IT.next();
        				DayShift dShift = (DayShift) ws.get(key);
        				Iterator IT1 = dShift.keySet().iterator();
        				while(IT1.hasNext()) {
        					String key1 = (String) IT1.next();
        					Shift sh = (Shift) dShift.get(key1);
        					// The key uses the shift's day of month, so when one day has several
        					// shifts the last one iterated overwrites the others.
        					hm_data.put("data"+sh.getShiftDate().getDate(), sh.getResultTimeCode());
        				}
        			}
    			}
    		}
    	}catch(Exception e) {
    		// On failure the day keys keep their blank defaults.
    		MyLog.error(this, e);
    	}
    }
    
    /**
     * Checked first, so computed keys shadow stored fields of the same name.
     */
    public String getString(String field) {
    	if(hm_data.containsKey(field)) {
    		return hm_data.get(field).toString();
    	}
    	return super.getString(field);
    }
}
