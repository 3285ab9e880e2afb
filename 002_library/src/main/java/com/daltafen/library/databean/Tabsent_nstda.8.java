package com.daltafen.library.databean;
import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * yearid rows hold [year key, start date, end date], and hmUserDefineLeave maps a year key to
 * {year, day, hour}.
 */
public class Tabsent_nstda extends RecordCmp {
	public String[][] yearid = new String[3][3];
	public HashMap<String, String[]> hmUserDefineLeave = new HashMap<String, String[]>();
	private boolean isSetDefaultRequest = false;

	/**
	 * Any exception is logged and the partly filled map is still returned.
	 */
	public HashMap setWFParam(String wf_id, DbRecord empRec, DbRecord eventRec) {
		HashMap hmWfparam = new HashMap();
		try {
			hmWfparam.put("companyid",getUProfile().getCompanyid());
			hmWfparam.put("wf_ver", "1");
			hmWfparam.put("step_id", "1");
			hmWfparam.put("step_seq_no", "1");
			hmWfparam.put("initiator", getString("employeeid"));
			hmWfparam.put("wf_command", "initiate");
			hmWfparam.put("wf_id", wf_id);
			hmWfparam.put("subject", "");
			hmWfparam.put("__screen", getPageFileName(wf_id));
			hmWfparam.put("wf_next_actor", empRec.getString("employeeid"));
			hmWfparam.put("uprofile", userPro);
			hmWfparam.put("__finflow", "0");
			hmWfparam.put("__wfapprove", "false");
			hmWfparam.put("remark", "");
			hmWfparam.put("__dateformat", "DD-MM-YYYY");
			hmWfparam.put("__help", "");
			hmWfparam.put("__notNull", "doc_no,wf_ver,companyid,wf_id");
			hmWfparam.put("__wf_status", "");
			hmWfparam.put("wf_return_actor", "IINIT");
			hmWfparam.put("priority", "0");
			hmWfparam.put("__calendar", "");
			hmWfparam.put("__confirm", "s");
			hmWfparam.put("__wf", "false");
			//add paramter for administrator
			hmWfparam.put("draft_no", "0");
			hmWfparam.put("isAdminEdit", "");
			hmWfparam.put("isAdminDelete", "");
			// This later put replaces the "1" stored for step_seq_no above, so the map always
			// carries "0".
			hmWfparam.put("step_seq_no", "0");
			hmWfparam.put("admin_cmd", "");
			hmWfparam.put("draft_cmd", "");
			hmWfparam.put("isAdminClean", "");
			hmWfparam.put("document_no", "");
			hmWfparam.put("runno", "");
			
			//parameter for send alert
			hmWfparam.put("__screen_value",  initScreenValue(empRec, eventRec));

		} catch (Exception e) {
			MyLog.error(this, e);;
		}
		return hmWfparam;
	}

	/**
	 * Delete the workflow data
	 */
	private void deleteWorkFlow() {
		StringBuffer sql = null;
		Statement stmt = null;
		CscConnection conn = null;
		try {
			sql = new StringBuffer();
			sql.append("delete from workflow_data where doc_no = '");
			// The document number is "AT" + year of start_date + "-" + runno, e.g. year 2554 and
			// runno 7 give "AT2554-7". isAutoGenWorkflow relies on the same "AT" prefix.
			sql.append("AT").append(String.valueOf(new CscCalendar(getString("start_date")).getYear())).append("-");
			sql.append(String.valueOf(pRemote.getString("runno")).replace("'", "''")).append("'");

			conn = (CscConnection)StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			stmt = conn.createStatement();
			stmt.executeUpdate(sql.toString());

		} catch (Exception e) {
			MyLog.error(this,e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				MyLog.error("!! Error : can't close statement or connection in TransferTimeProcess.deleteDate!!",e);
			}	
		}
	}

	/**
	 * Return Hour D of the actual day (or Real)
	 */
	private String getHourDOnActualDate(WorkingShift ws) {
		// The hour of the first shift falling on start_date wins. Otherwise HOUR_D from the shift
		// properties is used, and "8.00" remains only if an exception occurs first.
		String hrd = "8.00";
		
		try {
			DayShift ds = null;
			Shift sh = null;
			CscCalendar lvdate = getCscCalendar("start_date");
			Iterator it = ws.keySet().iterator();
			while (it.hasNext()) {
				ds = (DayShift)ws.get((String)it.next());
				Iterator dsit = ds.keySet().iterator();
				
				while (dsit.hasNext()) {
					sh = (Shift) ds.get((String)dsit.next());
					if (sh.getShiftDate().equalsDate(lvdate)) {
						return String.valueOf(sh.getHour_s());
					}
				}
			}
			
			hrd = (String)ws.getShiftProperty().get("HOUR_D");
				
		} catch (Exception e) {
			MyLog.error(this, userPro,e);
		}
		return hrd;
	}
	
	/**
	 * Check whether the leave document is already in the leave summary
	 * @param existdoc
	 * @return
	 */
	public boolean isCompleteLeave(String existdoc) {
		try {
			DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry("Tleave_summary");
			inq.setColumn("employeeid,companyid,docid,dateid");
			inq.setFilter("employeeid = '" + String.valueOf(getString("employeeid")).replace("'", "''") + "' and docid = '"
					+ String.valueOf(existdoc).replace("'", "''") + "' and doctype = 'A'");
			inq.refresh();
			// A failed lookup returns false, the same as "not in the summary".
			if (inq.recCount() > 0)
				return true;
			else 
				return false;

		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
	}

	/**
	 * Cancel an existing leave record
	 * @param leaveid
	 */
	private void deleteExistLeave(String leaveid) {
		try {
			DbRecord db = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
			db.setColumn("*");
			db.set("absentid", leaveid);
			// The record is updated only when exactly one row matches, and it is marked with
			// status 8 rather than deleted.
			if (db.search() == 1) {
				db.set("wf_status", "8");
				db.set("remark", "force delete unfinished leave data");
				db.set("actor_id", "sys_time");
				db.save();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	/**
	 * @return return true if the workflow document number in the parameters
	 * 			marks the leave data as generated by the system
	 */
	private boolean isAutoGenWorkflow() {
		try {
			if (!getParam().containsKey("wf_doc_no"))
				return false;

			String wf_doc_no = getParam("wf_doc_no");
			// Only workflow numbers starting with "AT" count as system-generated, matching the
			// prefix built in deleteWorkFlow.
			if (wf_doc_no == null || wf_doc_no.equals("") || !wf_doc_no.startsWith("AT"))
				return false;
			else
				return true;	
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return false;
	}

	/**
	 * Check day request is holiday or not
	 * @param ds
	 * @return
	 */
	private boolean isHolidayShift(DayShift ds) {
		try {		
			Iterator it = ds.keySet().iterator();
			String key = "";
			Shift sh = null;
			while (it.hasNext()) {
				key = (String)it.next();
				sh = (Shift) ds.get(key);
				if (sh.getEventGroup().equals("H") || sh.getEventGroup().equals("I")) {
					return true;
				}
			}			

		} catch (Exception e) {
			MyLog.error(this, userPro,e);
		}
		return false;	
	}

	/**
	 * Check event absent have a property common used leave day prior to next leave day.
	 * @param absent
	 * @return
	 */
	private boolean isAllowUseLastYearLeave(DbRecord absent) {
		try {
			// Only the exact value "1" allows using the previous year's leave.
			if (!absent.getString("ps_over_avi").equals("1")) 
				return false;
			return true;

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * Find the budget year of each requested leave day from field start_date
	 * and return the usage per year as "year:day:hour,..."
	 * @param absent
	 */
	private String findBudgetYear(DbRecord absent) {
		try {
			CscCalendar cs = new CscCalendar(getString("start_date"));
			CscCalendar st = null;
			CscCalendar en = null;
			String[] c = {"", "",""}; //year, day, hour
			ArrayList<String[]> keys = new ArrayList<String[]>();
			int loop = 1;

			// The loop count comes from this record's leave_format, but the day/hour choice below
			// reads it from absent. Format 0 makes one pass per leave day, and any other format
			// makes a single pass.
			if (getInt("leave_format") == 0)
				loop = getInt("leave_day");

			for (int ii=0;ii<loop;ii++) {

				for (int i=0;i<yearid.length;i++) {

					st = new CscCalendar(yearid[i][1]);
					en = new CscCalendar(yearid[i][2]);
					
					// Both ends of a budget year are inclusive, and the first matching row wins
					// because of the break.
					if (cs.afterEqualsDate(st) && cs.beforeEqualsDate(en)) {
						c = new String[]{"","",""};
						
						if (hmUserDefineLeave.containsKey(yearid))
							c = hmUserDefineLeave.get(yearid[i][0]);
						
						c[0] = yearid[i][0];
						if (absent.getInt("leave_format") == 0) {
							c[1] = c[1] + 1 ;
							c[2] = "";
						} else {
							c[1] = "";
							c[2] = absent.getString("leave_hour");
						}
						
						hmUserDefineLeave.put(yearid[i][0], c);
						
						break;
					}
				}
				// This advances one calendar day per pass, so multi-day leave can be split across
				// budget years.
				cs.incDate();
			}
			
			Object[] aKey = hmUserDefineLeave.keySet().toArray();           
			// Keys are sorted so the result lists years in string order. Entries left in
			// hmUserDefineLeave by earlier calls also appear.
			Arrays.sort(aKey);
			StringBuffer sb = new StringBuffer();
			c = new String[]{"","",""};
			
			for (Object key : aKey) {
				c = hmUserDefineLeave.get(key);
				if (sb.length() > 0)
					sb.append(",");
				
				sb.append(c[0]).append(":").append(c[1]).append(":").append(c[2]);
			}

			return sb.toString();
				
		} catch (Exception e) {
			MyLog.error(this,e);
		}

		return "";
	}

	private void setDefaultUsedBalance() {
		try {

			boolean isEmptyAll = true;

			String[] tmp = getString("leaveused").split(",");
			for (int i=0;i<tmp.length;i++) {
				String[] lvlist = tmp[i].split(":");
				// Every year starts at zero days and zero hours. Only the first listed year
				// receives the request, e.g. "2553:1:0,2554:0:0" with format 0 and leave_day 2
				// gives 2553 -> {2553,"2","0"} and 2554 -> {2554,"0","0"}.
				String[] temp = {lvlist[0], "0", "0"};

				// Get only first item from leaveused field, it format is "YYYY:DAY:HOUR,2553:1:0,2554:0:0,"
				if (i == 0) {					
					// Formats 1, 2 and 3 and any unknown format charge hours. Only format 0
					// charges days.
					if (getInt("leave_format") == 2 || getInt("leave_format") == 3 || getInt("leave_format") == 1) {
						temp[2] = getString("leave_hour"); 
					}  else if (getString("leave_format").equals("0")) {
						temp[1] = String.valueOf(getInt("leave_day")); 
					}  else {
						temp[2] = getString("leave_hour"); 
					}
				}

				hmUserDefineLeave.put(lvlist[0], temp); //year, day, hour 
			}

		} catch (Exception e) {
			MyLog.error(this, userPro,e);
		}
	}

	private void setDefaultRequest(boolean value) {
		this.isSetDefaultRequest = value;
	}
	
	private String getMinFromUserDefine(String[] userdefined) {
		String rtn = "";

		try {
			
			// Empty day or hour fields become "0", e.g. {"2554","","4"} gives "0:4:00". An array
			// shorter than three is logged and yields "".
			String d = userdefined[1].equals("") ? "0" : userdefined[1];

			String h = userdefined[2].equals("") ? "0" : userdefined[2];
			
			rtn = d + ":" + h + ":00"; //format is d:h:m						
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		return rtn;
	}
	
	private String getResultMessage(String desc_leave, int rqdays, String ykey, String limit, String used, String rmmin) {
		String msg = "";
		
		try {
			// Thai text is used only when lang equals "tha" ignoring case. A ykey of "0" leaves
			// the year out of the message.
			if (userPro.get("lang").equalsIgnoreCase("tha")) {
				String leaveAlert = "คุณไม่สามารถลา " + desc_leave + " "
					+ rqdays
					+ " วัน ได้เนื่องจาก" + "\n" + "สิทธิการลา คงเหลือมีเพียง "
					+ rmmin
					+ (!ykey.equals("0") ? (" วัน ในปี " + ykey) : " วัน ")
					+ "\n\n[***หมายเหตุ***]"
					+ (!ykey.equals("0") ? ("\nคุณมีสิทธิการลาของปี  " + ykey + " จำนวน " + limit + " (วัน:ชม:นาที)")
							: "\nคุณมีสิทธิการลา  " + limit + " วัน")
					+ "\nคุณใช้สิทธิการลาไปแล้ว " + used
					+ " (วัน:ชม:นาที)";
				msg = "7 : " + leaveAlert;
			} else {
				String leaveAlert = "You can not take leave for " + rqdays
					+ " day(s) because"
					+ (!ykey.equals("0") ? ("\n" + "your leave privillege remain " + rmmin + " day(s) in " + ykey) : 
						"\n" + "your leave privillege remain " + rmmin + " day(s)")
					+ "\n\n[***Remains***]"
					+ (!ykey.equals("0") ? ("\nYour leave privillege is " + limit + " ..(DD:HH:MM) in " + ykey) :
						"\nYour leave privillege remains to " + limit + " day.")
					+ "\nYou have took leave for " + used + " day.";
				msg = "7 : " + leaveAlert;
			}
			
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		return msg;
	}
	
	private String getAbsentTypeNotAvailableMessage() {
		String leaveAlert = "";
		try {
			DbRecord emprec = new InitialRecord(getUProfile()).getDbRecord("memployee");	
			
			if (userPro.get("lang").equalsIgnoreCase("tha")) {
				leaveAlert = "คุณไม่สามารถลา "
					+ "ได้เนื่องจาก"
					+ " \n"
					+ "ไม่มีข้อมูล '"
					+ emprec.getField("branchid").getDescription() + "'" + "\n"
					+ "*** กรุณาตรวจสอบที่หน้าข้อมูลพนักงาน ***";		

			} else {
				leaveAlert = "You can not take leave because" + "\n"
					+ "your " + emprec.getField("branchid").getDescription() + " is empty"
					+ "." + "\n"
					+ "*** Please check in working information page ***";					
			}
		} catch (Exception e) {
			MyLog.error(this,e);
		}				

		// The "7 : " prefix is returned even when building the text failed, giving just "7 : ".
		return "7 : " + leaveAlert;
	}
	
}
