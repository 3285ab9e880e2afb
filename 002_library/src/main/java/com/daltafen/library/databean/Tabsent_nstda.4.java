package com.daltafen.library.databean;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.ChkTimeOverLap;
import com.daltafen.library.timeattendance.MyTimeZone;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class Tabsent_nstda extends RecordCmp {

	private String sendmail = "";
	private String sendworkflow = "";
	public String exc_absentid = "";
	public String[][] yearid = new String[3][3];
	public HashMap<String, String[]> hmUserDefineLeave = new HashMap<String, String[]>();
	private boolean isNightShift = false;

	/**
	 * Builds one comma-separated entry per key of the given map, in sorted key order, each as its
	 * three stored parts joined by colons, for example "A:0:0.00,B:2:1.50". Year ids not yet in
	 * hmUserDefineLeave are first added with "0" and "0.00".
	 */
	private String getUpdateLeaveUsed(HashMap<String, String[]> hmUsrDefine) {
		StringBuffer sb = new StringBuffer();
		try {
			Object[] keys = hmUsrDefine.keySet().toArray();

			for (int i = 0; i < yearid.length; i++) {
				if (yearid[i][0] != null) {
					if (!hmUserDefineLeave.containsKey(yearid[i][0])) {
						String[] item = { yearid[i][0], "0", "0.00" };
						hmUserDefineLeave.put(yearid[i][0], item);
					}
				}
			}

			keys = hmUsrDefine.keySet().toArray();
			Arrays.sort(keys);

			String[] cc = { "", "", "" };
			for (Object key : keys) {
				cc = hmUserDefineLeave.get(key);
				if (sb.length() > 0)
					sb.append(",");
				sb.append(cc[0]).append(":").append(cc[1]).append(":")
						.append(cc[2]);
			}

			return sb.toString();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return sb.toString();
	}

	/**
	 * Adds up the LV value of every entry and formats it with two decimals, for example 4.0 and
	 * 3.5 give "7.50". If an entry fails, the sum so far is returned.
	 */
	private String calLeaveHour(MyTreeMap hm) {
		DecimalFormat df = new DecimalFormat("#0.00");
		CscTime cs = new CscTime();
		try {
			Iterator it = hm.keySet().iterator();
			HashMap dat;
			Integer key;
			while (it.hasNext()) {
				key = (Integer) it.next();
				dat = (HashMap) hm.get(key);
				cs.add(((Double) dat.get("LV")).doubleValue());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return df.format(cs.getDouble());
	}

	/**
	 * Only the first character of the code is read. Codes 1 to 8 pick the message at the same
	 * index and C picks the last one; any other code, or an empty or null one, gives an empty
	 * string.
	 */
	private String getLeaveErrorResult(String error) {
		String result = "";
		if (error != null && error.length() > 0) {
			String[] THA_ERROR = {
					"",
					"มีการลาในวันนี้แล้ว",
					"อายุงานไม่ถึง",
					"\u0e04\u0e23\u0e31\u0e49\u0e07\u0e17\u0e35\u0e48\u0e25\u0e32\u0e40\u0e01\u0e34\u0e19",
					"ระบบไม่สามารถลาย้อนหลังได้ กรุณาติดต่องานบริหารงานบุคคล",
					"กรุณาใช้การลาที่เกี่ยวข้องก่อนหน้านั้นให้หมดก่อน",
					"ไม่สามารถลาได้ในวันนี้",
					"สิทธิการลาไม่พอ",
					"เพศในการลาไม่ถูกต้อง",
					"การลาล่วงหน้าต้องลาก่อน 13.00",
					"การลาประเภทนี้ ไม่สามารถลาล่วงหน้าได้" };
			String[] ENG_ERROR = { "", "Alreadly took leave for today",
					"Has no right to request",
					"Time of leave are excess the limit",
					"This system not request to be past. Please contact HR",
					"Please finish all preriquisite leave first",
					"Can't take leave for this ",
					"Insufficient remaining leave", "Sex is not match with leave type",
					"Please Request Before 13.00", "Can't take this leave in advance for this type" };
			String[] ERROR_LIST = new String[0];
			if (getUProfile().get("lang").equalsIgnoreCase("THA")) {
				ERROR_LIST = THA_ERROR;
			} else {
				ERROR_LIST = ENG_ERROR;
			}

			if (error.substring(0, 1).equals("1")) {
				result = ERROR_LIST[1];
			} else if (error.substring(0, 1).equals("2")) {
				result = ERROR_LIST[2];
			} else if (error.substring(0, 1).equals("3")) {
				result = ERROR_LIST[3];
			} else if (error.substring(0, 1).equals("4")) {
				result = ERROR_LIST[4];
			} else if (error.substring(0, 1).equals("5")) {
				result = ERROR_LIST[5];
			} else if (error.substring(0, 1).equals("6")) {
				result = ERROR_LIST[6];
			} else if (error.substring(0, 1).equals("7")) {
				result = ERROR_LIST[7];
			} else if (error.substring(0, 1).equals("8")) {
				result = ERROR_LIST[8];
			} else if (error.substring(0, 1).equals("C")) {
				result = ERROR_LIST[10];
			}
		}
		return result;
	}

	/**
	 * Falls back to 8 when no single MTIME0 row matches the code and company, or when the lookup
	 * fails.
	 */
	private double getHour_Day(String timeCode) {
		double value = 8;
		try {
			DbRecord inq1 = new InitialRecord(getUProfile()).getDbRecord("MTIME0");
			inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			inq1.set("time0id", timeCode);
			inq1.set("companyid", userPro.get("companyid"));
			if (inq1.search() == 1) {
				value = inq1.getDouble("hour_d");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return value;
	}

	private boolean chkLeaveSameDay(MyTreeMap hm) {
		boolean result = false;
		try {
			CscCalendar csc1 = new CscCalendar(getString("start_date"));
			csc1.setCSCTime(getFloat("start_time"));
			CscCalendar csc2 = new CscCalendar(getString("end_date"));
			csc2.setCSCTime(getFloat("end_time"));
			// On a night shift the start date moves back one day, so leave recorded against the
			// day the shift began still falls inside the date range searched.
			if (this.isNightShift)
				csc1.decDate();
			String filter = "employeeid='"
					+ quoteLiteral(getString("employeeid"))
					+ "' and doctype='A' and "
					+ "(dateid between '"
					+ csc1.getYYYYMMDD()
					+ "' and '"
					+ csc2.getYYYYMMDD()
					+ "') and docid<>'"
					+ quoteLiteral(getString("absentid"))
					+ "'";

			// A non-empty exc_absentid is also left out, besides this record's own absentid, so a
			// document being replaced is not counted as its own clash.
			if (!this.exc_absentid.equals(""))
				filter = filter + " and absentid != '" + quoteLiteral(this.exc_absentid)
						+ "'";
			MyTimeZone tzNewLv = null;
			MyTimeZone tzOldLv = null;
			DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
			inq.setParam(this.param);
			inq.setSchemaName(this.userPro.getSchemaName());
			inq.initMyTable("TLEAVE_SUMMARY", filter, "");
			inq.setColumn("*");
			inq.refresh();
			MyHashMap hmData;
			while (inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord();
				Iterator it = hm.keySet().iterator();
				while (it.hasNext()) {
					Integer key = (Integer) it.next();
					hmData = (MyHashMap) hm.get(key);

					CscCalendar leave1 = new CscCalendar(
							rec.getString("lv_bg_date"));
					leave1.setCSCTime(rec.getFloat("lv_bg_time"));
					CscCalendar leave2 = new CscCalendar(
							rec.getString("lv_en_date"));
					leave2.setCSCTime(rec.getFloat("lv_en_time"));

					csc1 = new CscCalendar(hmData.getString("DT_BG"));
					csc1.setCSCTime(hmData.getFloat("TM_BG"));
					csc2 = new CscCalendar(hmData.getString("DT_EN"));
					csc2.setCSCTime(hmData.getFloat("TM_EN"));

					// The two zone objects are built once and then reset for every pair, rather
					// than created anew on each pass.
					if (tzNewLv == null) {
						tzNewLv = new MyTimeZone(csc1, csc2);
					} else {
						tzNewLv.setBeginZone(csc1);
						tzNewLv.setEndZone(csc2);
					}
					if (tzOldLv == null) {
						tzOldLv = new MyTimeZone(leave1, leave2);
					} else {
						tzOldLv.setBeginZone(leave1);
						tzOldLv.setEndZone(leave2);
					}

					// Only an intersection of positive length counts, so a stored leave that ends
					// exactly where a new piece begins is no clash. The first clash returns at
					// once; any exception leaves the result false.
					if (tzNewLv.getDiffIntersectZone(tzOldLv) > 0.0F) {
						result = true;
						return result;
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
	 * O'Neil becomes O''Neil. Null is returned unchanged.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Only leave formats 2 and 3 get leave_hour from end minus start; other formats keep the value
	 * they already have.
	 */
	private void setLeaveHour() {
		try {
			if ((getString("leave_format").equals("2"))
					|| (getString("leave_format").equals("3"))) {
				CscCalendar st = getCscCalendar("start_date");
				st.setCSCTime(getFloat("start_time"));
				CscCalendar en = getCscCalendar("end_date");
				en.setCSCTime(getFloat("end_time"));
				set("leave_hour", en.subForHour(st));
			}
		} catch (Exception e) {
			MyLog.error("!! Error : can't set leave hour !!", e);
		}
	}

	@Override
	protected boolean preInsertTrigger() throws Exception {
		HashMap hm_err_msg = new HashMap();

		hm_err_msg.put("0_tha", "ปกติ");
		hm_err_msg.put("1_tha", "มีการลาในวันนี้แล้ว");
		hm_err_msg.put("2_tha", "อายุงานไม่ถึง");
		hm_err_msg.put("3_tha", "จำนวนครั้งที่ลาเกินกำหนด");
		hm_err_msg.put("4_tha", "ระบบไม่สามารถลาย้อนหลังได้");
		hm_err_msg.put("5_tha", "กรุณาใช้การลาก่อนหน้านั้นให้หมดก่อน");
		hm_err_msg.put("6_tha", "ไม่สามารถลาได้ในวันนี้");
		hm_err_msg.put("7_tha", "สิทธิการลาไม่พอ");
		hm_err_msg.put("8_tha", "เพศในการลาไม่ถูกต้อง");
		hm_err_msg.put("9_tha", "การลาล่วงหน้าต้องลาก่อน 13.00");
		hm_err_msg.put("10_tha", "เวลาเริ่มต้นการลาไม่ถูกต้อง");
		hm_err_msg.put("A_tha", "ไม่มีตารางเวลาการทำงาน");
		hm_err_msg.put("B_tha", "รหัสพนักงานไม่ถูกต้อง");
		hm_err_msg.put("C_tha", "การลาประเภทนี้ ไม่สามารถลาล่วงหน้าได้");
		hm_err_msg.put("P_tha", "ลาย้อนหลังเกินกำหนด");
		hm_err_msg.put("F_tha", "ลาล่วงหน้าเกินกำหนด");
		hm_err_msg.put("I_tha", "ลาล่วงหน้าอย่างน้อย ไม่ตรงเงื่อนไข");

		hm_err_msg.put("0_eng", "Work");
		hm_err_msg.put("1_eng", "Record Status is Leave");
		hm_err_msg.put("2_eng", "Year of Service less than specified");
		hm_err_msg.put("3_eng", "Number of leave day over than specified");
		hm_err_msg.put("4_eng", "The system could not allow to take leave backward");
		hm_err_msg.put("5_eng", "Please take leave last year first");
		hm_err_msg.put("6_eng", "The system could not allow to take leave");
		hm_err_msg.put("7_eng", "Leave Availability is not enough");
		hm_err_msg.put("8_eng", "Invalid Sex");
		hm_err_msg.put("9_eng", "Leave in advance have to take before 13.00 hrs.");
		hm_err_msg.put("10_eng", "Invalid From date");
		hm_err_msg.put("A_eng", "No Daily Attendance Record");
		hm_err_msg.put("B_eng", "Invalid Employee ID");
		hm_err_msg.put("C_eng", "This Leave Type cannot be used in advance");
		hm_err_msg.put("P_eng", "Leave in previous is over limit");
		hm_err_msg.put("F_eng", "Leave in advance is over limit");
		hm_err_msg.put("I_eng", "Minimum of advance Leave is not correspond with specified");

		// The parent check runs first, and its result is what a successful insert returns.
		boolean result = super.preInsertTrigger();

		setEmployeeDetail();
		// Documents raised by automatic workflow are never inserted here.
		if (!isAutoGenWorkflow()) {
			if (forceDeleteAbsent()) {
				boolean chkOverLap = false;
				ChkTimeOverLap chkTOverLap = new ChkTimeOverLap();
				String[] absent = { "0", getString("employeeid"),
						getString("companyid"), getString("start_date"),
						getString("start_time"), getString("end_date"),
						getString("end_time") };
				chkTOverLap.setProp(absent, getUProfile());
				chkOverLap = chkTOverLap.chkTimeOverlap();
				// An overlapping leave that is already complete blocks the insert. Otherwise the
				// old leave is deleted first, so the new one does not overlap it.
				if (chkOverLap) {
					if (isCompleteLeave(chkTOverLap.getExistDoc())) {
						this.param.put("error_msg",
								"Already took leave for today.");
						return false;
					}
					deleteExistLeave(chkTOverLap.getExistDoc());
				}
				if (getString("source").equalsIgnoreCase("daily_attendance")) {
					set("approve","");
					// A reply that starts with 0 means the leave fits. Any other first character,
					// together with the lowercased language, forms the message key, for example
					// "7_tha".
					String msg = calulateLeaveRemain(getFloat("leave_day"), getInt("leave_format"), getFloat("leave_hour"));
					if (!msg.substring(0, 1).equals("0")) {
						String fullname = "";
						DbInquiry mem_inq = new InitialInquiry(getUProfile())
								.getDbInquiry("Memployee");
						mem_inq.setColumn("*");
						mem_inq.setFilter("upper(employeeid) = '"
								+ quoteLiteral(getString("employeeid").toUpperCase()) + "'");
						mem_inq.refresh();
						if (mem_inq.next()) {
							fullname = mem_inq.getString("fullname");
						}
						String err_msg_code = msg.substring(0, 1) + "_"
								+ getUProfile().get("lang").toLowerCase();
						// The error is passed on as employeeid#fullname#start_date#message, and
						// fullname stays empty if no employee row is found.
						getParam().put(
								"daily_error",
								getString("employeeid") + "#" + fullname + "#"
										+ getString("start_date") + "#"
										+ hm_err_msg.get(err_msg_code));
						return false;
					}
				}
				// sendmail is set only for "1". sendworkflow changes only when the parameter is
				// present; otherwise it keeps its earlier value.
				if ((this.param != null) && (this.param.containsKey("__sendmail"))
						&& (((String) this.param.get("__sendmail")).equals("1"))) {
					this.sendmail = "1";
				}
				if ((this.param != null) && (this.param.containsKey("__sendworkflow"))){
					if (((String) this.param.get("__sendworkflow")).equals("1")) {
						this.sendworkflow = "1";
					} else {
						this.sendworkflow = "0";
					}
				}
			} else {
				return false;
			}
		} else {
			MyLog.debug("!! this document is created from auto gen workflow !!");
			return false;
		}
		return result;
	}
}
