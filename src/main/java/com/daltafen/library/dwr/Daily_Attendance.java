/*
 * Applies batch attendance edits sent as JSON. process reads an action and an emp_list of arrays,
 * with the employee id at index 0, the date at 1 and per-action fields after. For each entry it
 * copies the id and date into the employeeid and dateid fields and calls a worker that writes one
 * record through DbRecord or reprocesses time. The workers read those shared fields rather than
 * parameters, so they rely on process setting them first. Errors are appended to result, whose
 * string form is returned; setDefault instead returns the looked-up shift times.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.process.TransferTimeProcessRealTime;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Daily_Attendance extends DWR_base {
	/**
	 * Written to every saved record and used in the delete filter; the shown code never changes
	 * it.
	 */
	private String companyid = "100";
	private String action, employeeid, flag;
    private CscCalendar dateid;
	private String time, start_time, end_time;
	private DbRecord dbrec;
	/**
	 * Collects error messages; process never clears it, so a reused instance also returns earlier
	 * messages.
	 */
	private ArrayList result = new ArrayList();
	/**
	 * Reads the session profile at construction, so the object must be created during a DWR
	 * request.
	 */
	public Daily_Attendance() {
	    setUProfile();
	}
	/**
	 * An action matching no branch loops over nothing and returns result as text, "[]" when empty;
	 * a missing "action" key throws at toString.
	 */
	public String process(String json) {
		JSONObject json_obj =(JSONObject) JSONValue.parse(json);
		JSONArray emp_list = (JSONArray) json_obj.get("emp_list");
		action = json_obj.get("action").toString();
		if(action.equalsIgnoreCase("setworkoff")) {
			String day_type = json_obj.get("day_type").toString();

			for (int i = 0; i < emp_list.size(); i++) {
				JSONArray arr = (JSONArray) emp_list.get(i);
				employeeid = arr.get(0).toString();
				
				dateid = new CscCalendar(arr.get(1).toString());
				
				// Plain work-off passes empty format and reason, while setC-OFF below passes the
				// request's values.
				setWorkOff(day_type,"","");
			}
		} else if(action.equalsIgnoreCase("setshift")) {
		    String time0id = json_obj.get("time0id").toString();

			for (int i = 0; i < emp_list.size(); i++) {
				JSONArray arr = (JSONArray) emp_list.get(i);
				employeeid = arr.get(0).toString();
				
				dateid = new CscCalendar(arr.get(1).toString());
				
				saveShift(time0id);
			}
		} else if(action.equalsIgnoreCase("postleave")) {
		    String leave_type = json_obj.get("leave_type").toString();
            String posting_type = json_obj.get("posting_type").toString();
            String leave_reason = json_obj.get("leave_reason").toString();

			for (int i = 0; i < emp_list.size(); i++) {
				JSONArray arr = (JSONArray) emp_list.get(i);
				employeeid = arr.get(0).toString();
				
				dateid = new CscCalendar(arr.get(1).toString());
				
				// Leave rows carry start and end times at indexes 3 and 4; index 2 is not read
				// here.
				start_time = arr.get(3).toString();
                end_time = arr.get(4).toString();
				
				postLeave(leave_type,posting_type,leave_reason);

			}
		} else if(action.equalsIgnoreCase("setC-OT")) {

			for (int i = 0; i < emp_list.size(); i++) {
				JSONArray arr = (JSONArray) emp_list.get(i);
				employeeid = arr.get(0).toString();
				
				dateid = new CscCalendar(arr.get(1).toString());
				
				// Times, hours, reason, work area, cost center and remark come from the top level
				// of the request, so every row gets the same values.
				saveCompensate(json_obj);
			}
		} else if(action.equalsIgnoreCase("setC-OFF")) {
		    String day_type = json_obj.get("day_type").toString();
            String format_type = json_obj.get("format_type").toString();
            String leave_reason = json_obj.get("leave_reason").toString();

			for (int i = 0; i < emp_list.size(); i++) {
				JSONArray arr = (JSONArray) emp_list.get(i);
				employeeid = arr.get(0).toString();
				
				dateid = new CscCalendar(arr.get(1).toString());
				
				setWorkOff(day_type, format_type, leave_reason);
			}
		} else if(action.equalsIgnoreCase("setDefault")) {
		    StringBuilder sb = new StringBuilder();
			for (int i = 0; i < emp_list.size(); i++) {
				JSONArray arr = (JSONArray) emp_list.get(i);
				employeeid = arr.get(0).toString();
				
				dateid = new CscCalendar(arr.get(1).toString());
                // flag "0" picks the shift start time and any other value the end time; num_of_row
                // only tags the answer.
                flag = arr.get(3).toString();
                String num_of_row = arr.get(4).toString();
				
				sb.append(num_of_row + "#" + getDefaultTime() + ",");
			}
			return sb.length() > 0 ? sb.substring(0, sb.length()-1) : "";
		}else if(action.equalsIgnoreCase("process")) {
			for (int i = 0; i < emp_list.size(); i++) {
				JSONArray arr = (JSONArray) emp_list.get(i);
				employeeid = arr.get(0).toString();
				
				dateid = new CscCalendar(arr.get(1).toString());
				
				processTime();
			}
		}
		return result.toString();
	}
	private void setWorkOff(String day_type,String format_type,String leave_reason) {
	    try {
	        dbrec = new InitialRecord(up).getDbRecord("tabsent_daily");
			dbrec.set("employeeid", employeeid);
			dbrec.set("companyid", companyid);
			dbrec.set("dateid", dateid.getYYYYMMDD());
			dbrec.set("day_type", day_type);
			dbrec.set("format_type", format_type);
			dbrec.set("reason", leave_reason);
			// Current time in milliseconds, giving each saved absence row its own sequence value.
			dbrec.set("rsequence", new CscCalendar().getTimeInMillis());
			
			dbrec.save();
        }catch (RemoteException e) {
        	e.printStackTrace();
        	result.add(e.getMessage());
        }
	}

	/**
	 * Removes any earlier single-day row for this employee and date before saving the new shift,
	 * then reprocesses that day; processTime runs only if both steps do not throw.
	 */
	private void saveShift(String time0id) {
		try {
	        deleteShift();

			dbrec = new InitialRecord(up).getDbRecord("mempl_time0trans");
			dbrec.set("employeeid", employeeid);
			dbrec.set("companyid", companyid);
			dbrec.set("start_date", dateid.getYYYYMMDD());
			dbrec.set("end_date", dateid.getYYYYMMDD());
			dbrec.set("time0id", time0id);
			
			dbrec.save();
			processTime();
        }catch (RemoteException e) {
        	e.printStackTrace();
        	result.add(e.getMessage());
        }catch (SQLException e) {
        	e.printStackTrace();
        	result.add(e.getMessage());
        }
	}
	/**
	 * Recalculates time for one day, passing dateid as both start and end.
	 */
	private void processTime() {
	    TransferTimeProcessRealTime tfr = new TransferTimeProcessRealTime();
		tfr.process(up, employeeid, dateid.getYYYYMMDD(), dateid.getYYYYMMDD());
	}
	/**
	 * Matches only rows whose start and end both equal the date, so multi-day ranges covering it
	 * stay.
	 */
	private void deleteShift() throws RemoteException, SQLException {
        String sql = "delete from mempl_time0trans where employeeid ='"+ escapeSql(employeeid)+"' and companyid='"+companyid+"' and start_date='"+dateid.getYYYYMMDD()+"' and end_date ='"+dateid.getYYYYMMDD()+"'";
        DataSet ds = new DataSet(sql, up.get("dbname"), "mempl_time0trans");
        try {
            ds.excuteUpdate(up);
        } finally {
            // Closes the connection even when the update throws.
            ds.closeConnection();
        }
    }

	private void saveCompensate(JSONObject json_obj) {
		try {
		    dbrec = new InitialRecord(up).getDbRecord("tcompensate");
			dbrec.set("employeeid", employeeid);
			dbrec.set("companyid", companyid);
			dbrec.set("dateid", dateid.getYYYYMMDD());
			dbrec.set("type", "ot");
			dbrec.set("start_time", json_obj.get("start_time").toString());
			dbrec.set("end_time", json_obj.get("end_time").toString());
			dbrec.set("hour", json_obj.get("hour").toString());
			dbrec.set("reasonid", json_obj.get("reasonid").toString());
			dbrec.set("workareaid", json_obj.get("workareaid").toString());
			dbrec.set("costcenter0id", json_obj.get("costcenter0id").toString());
			dbrec.set("remark", json_obj.get("remark").toString());
			
			dbrec.save();
        }catch (RemoteException e) {
        	e.printStackTrace();
        	result.add(e.getMessage());
        }
	}
	
	/**
	 * Posts a one-day leave with source "daily_attendance" and wf_status "6"; "chkdaterequest" is
	 * passed as a parameter to the save.
	 */
	private void postLeave(String leave_type,String posting_type,String reason) {
	    try {
	        dbrec = new InitialRecord(up).getDbRecord("tabsent_nstda");
			dbrec.set("employeeid", employeeid);
			dbrec.set("companyid", companyid);
			dbrec.set("start_date", dateid.getYYYYMMDD());
			dbrec.set("end_date", dateid.getYYYYMMDD());
			dbrec.set("type_absent", leave_type);
			dbrec.set("cause_absent", reason);
			dbrec.set("leave_format", posting_type);
			dbrec.set("start_time", start_time);
			dbrec.set("end_time", end_time);
			dbrec.setParam("chkdaterequest", "true");
			// Posting type "0" records a leave_day of "1"; other types set no day count.
			if(posting_type.equals("0")) {
				dbrec.set("leave_day", "1");
			}
			dbrec.set("source", "daily_attendance");
			dbrec.set("wf_status", "6");
			
			// A save returning -1 reports its cause through the "daily_error" parameter, which is
			// added to result.
			if(dbrec.save() == -1) {
                    result.add(dbrec.getParam().get("daily_error"));
            }
        }catch (RemoteException e) {
        	e.printStackTrace();
        	result.add(e.getMessage());
        }
	}
	
	
	/**
	 * Returns the shift start or end from the first Ttime_current1 row for this employee and date,
	 * or "" when no row matches or a RemoteException occurs.
	 */
	private String getDefaultTime() {
		String result = "";
	    DbInquiry inq = new InitialInquiry(up).getDbInquiry("Ttime_current1");
	    try {
	    	inq.setColumn("*");
	    	inq.setFilter("dateid='"+dateid.getYYYYMMDD()+"' and employeeid='"+escapeSql(employeeid)+"' ");
	    	inq.refresh();
	    	if (inq.next()) {
	    		if(flag.equals("0")) {
	    			result = inq.getString("sh_tm_bg");
	    		} else {
	    			result = inq.getString("sh_tm_en");
	    		}
	    	}
        }catch (RemoteException e) {
        	e.printStackTrace();
        }finally {
        	inq.closeConnection();
        }
        return result;
	}
	
	/**
	 * Returns {docid, source} from the first Ttimetemp row matching swipe date, employee and swipe
	 * type; both entries stay null when none matches. The dateid parameter here hides the field.
	 */
	public String[] getDocnoFromTtimetemp(String employeeid, String dateid, String swipetype){
        String [] result = new String[2];
        DbInquiry inq =new InitialInquiry(up).getDbInquiry("Ttimetemp");
        try{
            inq.setColumn("*");
            inq.setFilter("swipedate='"+new CscCalendar(dateid).getYYYYMMDD()+"' and employeeid='"+escapeSql(employeeid)+"' and swipetype='"+escapeSql(swipetype)+"' ");
            inq.refresh();
            if(inq.next()){
                result[0] = inq.getString("docid");
                result[1] = inq.getString("source");
            }
            inq.closeConnection();
        }catch (RemoteException e) {
        	e.printStackTrace();
        }finally{
        	inq.closeConnection();
        }
        return result;
    }
}
