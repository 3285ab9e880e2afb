/*
 * Employee record that builds a working-shift schedule and leaves it in the shared param map under
 * "ws". The build runs after field loading and when "dayshift" is set. setWorkTime picks a date
 * range from the defaults and the optional param dates. It attaches and searches an Mtime0 child,
 * and only if that child has a time0id does it generate the shifts. It then applies a fixed chain
 * of adjustments. Any failure is logged and swallowed, so callers must allow for "ws" being absent
 * or left over from an earlier run.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustLeave;
import com.daltafen.library.timeattendance.ManageAdjustOT;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Memployee_worktime1 extends Memployee {

    public int assignField(DataSet rs) {
        int temp = super.assignField(rs);
        
        // The schedule is built only when the parent load returns a nonzero result; on zero
        // nothing is computed.
        if(temp != 0) {
        	setWorkTime();
        }

        return temp;
    }
    
    public boolean set(String field, String value) {
        // The name is trimmed and compared without case. setWorkTime runs before super.set stores
        // the value, so it sees the record as it was before this assignment.
        if (field.trim().equalsIgnoreCase("dayshift")) {
            setWorkTime();
        }

        return super.set(field, value);
    }
    
    public void setWorkTime() {
    	try {
    		CscCalendar cs = new CscCalendar();
    		// By default the range runs from day 1 of the current month to today.
    		String startDate = "1-" + cs.getMM() + "-" + cs.getYear();
    		String endDate = cs.getDDMMYYYY();
    		// Blank or whitespace-only dates are ignored and the default stays. The OT keys are
    		// checked afterwards, so they take precedence over date_start and date_end.
    		if(param.containsKey("date_start")) {
            	String st = (String) param.get("date_start");
            	if(!st.trim().equals("")) {
            		CscCalendar csS = new CscCalendar(st);
            		startDate = csS.getDDMMYYYY();
            	}
            }
            if(param.containsKey("date_end")) {
            	String en = (String) param.get("date_end");
            	if(!en.trim().equals("")) {
            		CscCalendar csE = new CscCalendar(en);
            		endDate = csE.getDDMMYYYY();
            	}
            }
            // OT range is widened by five days on each side
            if(param.containsKey("start_date_ot")) {
            	String st = (String) param.get("start_date_ot");
            	if(!st.trim().equals("")) {
            		CscCalendar csS = new CscCalendar(st);
            		// For example, an OT start on the 10th becomes a range start on the 5th.
            		csS.decDate(5);
            		startDate = csS.getDDMMYYYY();
            	}
            }
            if(param.containsKey("end_date_ot")) {
            	String en = (String) param.get("end_date_ot");
            	if(!en.trim().equals("")) {
            		CscCalendar csE = new CscCalendar(en);
            		csE.incDate(5);
            		endDate = csE.getDDMMYYYY();
            	}
            }
    		// The child shares this record's param and is registered with putChild before
    		// search(), so the search loads it together with the employee.
    		Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
			rec.setEmpRec(this);
            rec.setParam(param);
            rec.setColumn("*");
            this.putChild(rec);
    		this.search();
    		
    		// An empty time0id means no time setup was found; the method then ends without putting
    		// "ws".
    		if(!getChild("Mtime0").getString("time0id").equals("")){
    			CscCalendar cs1 = new CscCalendar(startDate);
    			CscCalendar cs2 = new CscCalendar(endDate);
    			// Each call gets its own CscCalendar built from the yyyymmdd form, so one call
    			// cannot alter another call's dates.
    			WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
    			ws.setUProfile(userPro);
    			ws.meargeWithShiftTrans(this, new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
    			if(!ws.isEmpty()){
    				ws.setUProfile(userPro);
    				ws.setEmprec(this);
    				ws.setEmployeeid(getString("employeeid"));
                    ws.setEmpTimeCode(getString("time0"));
                    // The adjustments run in sequence: base adjust, holiday changes, user rules,
                    // linking, leave (only rows matching approve != 'W'), full linking, OT
                    // documents, overlap check and then continued OT.
                    ws.adjust();
                    ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(userPro);
                    ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws, this), userPro);
                    ws.adjShiftByUserDefind();
                    ws.createLink();
                    ManageAdjustLeave mal = new ManageAdjustLeave(userPro);
                    mal.getAdjustLeaveData(ws, this, rec, "approve != 'W'");
                    ws.createFullLink();
                    ManageAdjustOT mao= new ManageAdjustOT(userPro);
                    ws.adjustDocument(mao.getAdjustOTData(ws, this, rec), userPro);
                    ws.overlapChecking();
                    ws.setTime0ContinueOT();
                    param.put("ws", ws);
    			}
    		}
    	}catch(Exception e) {
    		// Exceptions are logged and not rethrown, so assignField still returns the parent's
    		// result.
    		MyLog.error(this, e);
    	}
    }
    
}
