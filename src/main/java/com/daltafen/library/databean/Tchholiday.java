/*
 * Validates and stores an employee's request to swap a working day (change_date1) with a holiday
 * (change_date2). Before an insert, the employee's shifts for each date are rebuilt through Mtime0
 * and WorkingShift. The insert is rejected unless change_date2 starts with a holiday shift and
 * change_date1 starts with a working shift. Organisation fields are then copied from MEMPLOYEE.
 * After every insert, update or delete, a time-transfer job covering the span between the two
 * dates is queued. Two public checks rebuild one day with swipe data to tell whether an employee
 * scanned in on a holiday.
 */
package com.daltafen.library.databean;

import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustLeave;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.SwipeData;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * RecordCmp's trigger methods are overridden so that validation runs before an insert and a
 * transfer job is queued after each write.
 */
public class Tchholiday extends RecordCmp {
	private DbInquiry inqEmp = null;
	private MyTreeMap hmResult_Add = new MyTreeMap();
	private MyTreeMap hmResult_Sub = new MyTreeMap();
	public Tchholiday() {
		super("Tchholiday", "Tchholiday Table");
	}

	/**
	 * Escapes single quotes for use inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// Each single quote is doubled, so an id such as O'Neil becomes 'O''Neil' inside the
		// literal; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Copies the bu1-bu5, job, group, position, branch, boss, salary type and work area of the
	 * single MEMPLOYEE row matching this record's employeeid onto this record. runno and companyid
	 * are read but not copied. Zero or several matches only log, and exceptions are logged and
	 * swallowed, so the save goes on with the values already set.
	 */
	private void setEmployeeDetail() {
		try {
			DbRecord dbEMP = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			dbEMP.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea, "
					+ " emp_position, emp_group, companyid");
			dbEMP.setParam("rsc_skip", "true");
			dbEMP.set("employeeid", getString("employeeid"));
			int c = dbEMP.search();
			if (c == 1) {
				this.set("bu1", dbEMP.getString("bu1"));
				this.set("bu2", dbEMP.getString("bu2"));
				this.set("bu3", dbEMP.getString("bu3"));
				this.set("bu4", dbEMP.getString("bu4"));
				this.set("bu5", dbEMP.getString("bu5"));
				this.set("job", dbEMP.getString("job"));
				this.set("emp_group", dbEMP.getString("emp_group"));
				this.set("emp_position", dbEMP.getString("emp_position"));
				this.set("branch", dbEMP.getString("branch"));
				this.set("bossid", dbEMP.getString("bossid"));
				this.set("salatype", dbEMP.getString("salatype"));
				this.set("workarea", dbEMP.getString("workarea"));
			} else
				MyLog.error("!! employee not found !!");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Pre Insert trigger.
	 * 
	 * @return boolean
	 * @throws Exception
	 *             on failure
	 */
	protected boolean preInsertTrigger() throws Exception {
		// The swap check runs before the parent trigger, so a rejected request returns false with
		// error_msg and saveStatus 99 without the parent's pre-insert work running.
		if (!this.chkForChangeHoliday()) {
			param.put("error_msg", "error : can not swap working day and holiday on those request date");
			this.saveStatus = 99;
			return false;
		}
		boolean result = super.preInsertTrigger();
		// Employee details are looked up only when an id is present; an empty id leaves those
		// fields as they were.
		if (!this.getString("employeeid").equals(""))
			setEmployeeDetail();
		return result;
	}

	/**
	 * Pre Update trigger.
	 * 
	 * @return boolean
	 * @throws Exception
	 *             on failure
	 */
	protected boolean preUpdateTrigger() throws Exception {
		// Unlike insert, no swap check runs on update.
		boolean result = super.preUpdateTrigger();
		// error_msg is reset to "No Error" on every update.
		param.put("error_msg", "No Error");
		// Details are refreshed only when wf_status is "4" or "6".
		if (this.getString("wf_status").equalsIgnoreCase("4") || this.getString("wf_status").equalsIgnoreCase("6"))
			setEmployeeDetail();
		return result;
	}

	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
		// The job is queued after the parent's post-insert work; an exception from CreateQuque
		// propagates out of the trigger.
		CreateQuque();
	}

	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		CreateQuque();

	}

	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		/*** create process quque ***/
		CreateQuque();
	}

	/**
	 * 
	 * กรณีแลกวัน ทำการ check วันที่
	 * 
	 * @return true if change_date2 is a holiday and change_date1 is a working day
	 */
	public boolean chkForChangeHoliday() {
		try {

			// isHoliday runs first and && short-circuits, so isWorking and its separate schedule
			// rebuild are skipped when change_date2 is not a holiday; any exception yields false.
			if (this.isHoliday(this) && this.isWorking(this))
				return true;
			else
				return false;

		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
	}

	/**
	 * ตรวจวันหยุด
	 * 
	 * @param chholiday
	 * @return true if the first shift on change_date2 is a holiday
	 */
	private boolean isHoliday(DbRecord chholiday) {

		WorkingShift ws;
		try {
			// The employee and the time profile (MTIME0 keyed by the employee's time0 and
			// companyid) must each match exactly one row, otherwise the date is not treated as a
			// holiday.
			DbRecord dbEmp = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			dbEmp.setColumn("*");
			dbEmp.setParam("rsc_skip", "true");
			dbEmp.set("employeeid", this.getString("employeeid"));
			int c = dbEmp.search();
			if (!(c == 1))
				return false;
			Mtime0 dbTime0 = (Mtime0) new InitialRecord(userPro).getDbRecord("MTIME0");
			dbTime0.setColumn("*");
			dbTime0.set("time0id", dbEmp.getString("time0"));
			dbTime0.set("companyid", dbEmp.getString("companyid"));
			c = dbTime0.search();
			if (!(c == 1))
				return false;
			// Only change_date2 is examined: shifts are generated for that single day and then
			// merged with shift transactions for the same timestamp.
			CscCalendar cs1 = new CscCalendar(chholiday.getString("change_date2"));
			dbTime0.setEmpRec(dbEmp);

			ws = dbTime0.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs1.getYYYYMMDD()), "true");
			ws.setUProfile(this.getUProfile());
			// meargeWithShiftTrans
			ws.meargeWithShiftTrans(dbEmp, new CscCalendar(cs1.getTimestamp()), new CscCalendar(cs1.getTimestamp()));
			// A day with no generated shift is not a holiday.
			if (ws.isEmpty())
				return false;

			ws.setUProfile(userPro);
			ws.setEmployeeid(dbEmp.getString("employeeid"));
			ws.setEmprec(dbEmp);

			// adjust Change Holiday
			ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(userPro);
			// Change-holiday adjustments are applied before adjust and the user-defined shift
			// adjustment, and createLink runs both before and after overlapChecking.
			ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws, dbEmp), userPro);
			ws.adjust();
			ws.adjShiftByUserDefind();
			ws.createLink();

			ws.overlapChecking();
			ws.createLink();

			DayShift ds = (DayShift) ws.get(cs1.getYYYYMMDD());
			Iterator it_ds = ds.keySet().iterator();
			Shift sh;
			if (it_ds.hasNext()) {
				sh = (Shift) ds.get(it_ds.next());
				if (!(sh.getEventGroup().equals("H") || sh.getEventGroup().equals("I")))
					return false;
			} else {
				return false;
			}

		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
		return true;
	}

	/**
	 * Mirrors isHoliday for change_date1, but in a different order: there is no change-holiday or
	 * user-defined adjustment, and leave documents are applied after overlapChecking and
	 * createLink. A first shift in event group T or O counts as working; any other group, an empty
	 * day or a failed lookup returns false.
	 */
	private boolean isWorking(DbRecord chholiday) {

		WorkingShift ws;
		try {
			DbRecord dbEmp = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			dbEmp.setColumn("*");
			dbEmp.setParam("rsc_skip", "true");
			dbEmp.set("employeeid", this.getString("employeeid"));
			int c = dbEmp.search();
			if (!(c == 1))
				return false;
			Mtime0 dbTime0 = (Mtime0) new InitialRecord(userPro).getDbRecord("MTIME0");
			dbTime0.setColumn("*");
			dbTime0.set("time0id", dbEmp.getString("time0"));
			dbTime0.set("companyid", dbEmp.getString("companyid"));
			c = dbTime0.search();
			if (!(c == 1))
				return false;
			CscCalendar cs1 = new CscCalendar(chholiday.getString("change_date1"));
			dbTime0.setEmpRec(dbEmp);

			ws = dbTime0.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs1.getYYYYMMDD()), "true");
			ws.setUProfile(this.getUProfile());
			ws.meargeWithShiftTrans(dbEmp, new CscCalendar(cs1.getTimestamp()), new CscCalendar(cs1.getTimestamp()));
			if (ws.isEmpty())
				return false;

			ws.setUProfile(userPro);
			ws.setEmployeeid(dbEmp.getString("employeeid"));

			ws.adjust();
			ws.overlapChecking();
			ws.createLink();

			// adjust leave documents
			ManageAdjustLeave mal = new ManageAdjustLeave(userPro);
			ws.adjustDocument(mal.getAdjustLeaveData(ws, dbEmp, dbTime0), userPro);

			DayShift ds = (DayShift) ws.get(cs1.getYYYYMMDD());
			Iterator it_ds = ds.keySet().iterator();
			Shift sh;
			if (it_ds.hasNext()) {
				sh = (Shift) ds.get(it_ds.next());
				if (!(sh.getEventGroup().equals("T") || sh.getEventGroup().equals("O")))
					return false;
			} else {
				return false;
			}

		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param shCheck
	 * @return time zone spanning the shift's check-in to check-out
	 */
	private TimeZone getDocTimeZone(Shift shCheck) {
		TimeZone tz = new TimeZone();
		CscCalendar cs1 = new CscCalendar(shCheck.get_c_dt_in().getYYYYMMDD());
		CscCalendar cs2 = new CscCalendar(shCheck.get_c_dt_out().getYYYYMMDD());
		try {
			cs1.setCSCTime(shCheck.get_c_dt_in().getCSCTime());
			cs2.setCSCTime(shCheck.get_c_dt_out().getCSCTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
		System.out.println(">>> RESULT TIMEZONE=" + tz);
		return tz;
	}

	/**
	 * Create Quque
	 * 
	 * @throws Exception
	 */
	private void CreateQuque() throws Exception {

		CscCalendar st = new CscCalendar(this.getString("docdate"));
		st.decDate();

		// Process ถอดเวลา
		HashMap hmCon = new HashMap();
		hmCon.put("uprofile", userPro);
		hmCon.put("employeeid", "transfer");
		hmCon.put("companyid", "100");
		hmCon.put("schemaname", userPro.getSchemaName());
		hmCon.put("lang", "THA");
		hmCon.put("appname", "TA");
		// The transfer range runs from the earlier of change_date1 and change_date2 (startDate) to
		// the later one (endDate).
		String d1 = this.getString("change_date1");
		String d2 = this.getString("change_date2");
		// The dates are compared as YYYYMMDD strings, so the time of day is ignored. If
		// change_date2 falls before change_date1, it becomes startDate. Equal dates give d1First
		// false and the same day for both bounds. The raw field strings are stored, not the
		// normalised form.
		boolean d1First = new CscCalendar(d1).getYYYYMMDD().compareTo(new CscCalendar(d2).getYYYYMMDD()) < 0;
		hmCon.put("startDate", d1First ? d1 : d2);
		hmCon.put("endDate", d1First ? d2 : d1);
		hmCon.put("cmdValue", "transfer");
		hmCon.put("delStatus", "true");
		// The same escaped id is used as both bounds, which limits the queued transfer to this one
		// employee.
		hmCon.put("employeeBetween", "(employeeid between '" + escapeSql(this.getString("employeeid")) + "' and '"
				+ escapeSql(this.getString("employeeid")) + "')");
		GenProcessQuque gpq = new GenProcessQuque();
		gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime", "TransferTimeProcess", "Tabsent_nstda",
				"ProcessWorkFlowTime", "9", hmCon, "EXPORT_TXT", "P", "N", "cond");

	}

	/**
	 * เช็ค พนักงานถับเข้าทำงานในวันหยุด
	 * 
	 * @param empid
	 * @param date
	 * @return true false
	 */
	public boolean chkIsWorkingInHoliday(String empid, String date) {

		// Returns true when the day's process result holds error key "11", some result type
		// contains A, H or I, and holiday swipes were found. Every matching employee row is
		// examined and any hit sets true. Exceptions are logged, and the value found so far is
		// returned.
		boolean result = false;
		try {
			// This local inqEmp shadows the field of the same name.
			DbInquiry inqEmp = new InitialInquiry(userPro).getDbInquiry();
			inqEmp.setSchemaName(userPro.getSchemaName());
			inqEmp.initMyTable("Memployee", "employeeid='" + escapeSql(empid) + "'", "");
			inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
			inqEmp.refresh();
			while (inqEmp.next()) {
				Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				rec.set("time0id", inqEmp.getString("time0"));
				// The time profile's company comes from the user profile here, whereas isHoliday
				// uses the employee's companyid. The search count is not checked.
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));

				// Shifts are generated for the single given date. Afterwards cs1 and cs2 are set
				// to 0.00 and 23.59, so swipe loading covers the whole day.
				CscCalendar cs1 = new CscCalendar(date);
				CscCalendar cs2 = new CscCalendar(date);

				WorkingShift wstmp = rec.genWorkingShift(new CscCalendar(cs1.getTimestamp()),
						new CscCalendar(cs2.getTimestamp()), "true");

				wstmp.setUProfile(this.getUProfile());
				wstmp.meargeWithShiftTrans(inqEmp.getCurrentDbRecord(), new CscCalendar(cs1.getTimestamp()),
						new CscCalendar(cs2.getTimestamp()));

				cs1.setCSCTime(0.00f);
				cs2.setCSCTime(23.59f);

				SwipeData SD = new SwipeData();
				SD.setUProfile(userPro);
				Vector v = SD.loadDataToVector(inqEmp.getString("employeeid"), cs1, cs2);
				// Swipes are attached and times found only when a shift exists. The result loop
				// below then runs over an empty set and leaves false.
				if (!wstmp.isEmpty()) {

					wstmp.setUProfile(userPro);
					wstmp.setEmployeeid(inqEmp.getString("employeeid"));
					wstmp.setEmpTimeCode(inqEmp.getString("time0"));
					wstmp.adjust();
					wstmp.createLink();

					SwipeData SD1 = new SwipeData();
					SD1.setUProfile(userPro);
					SD1.setSwipeTime(v);

					wstmp.genTimeZone();
					wstmp.setSwipeTrans(SD1);
					wstmp.findTime(cs1, cs2);
				}

				for (Iterator<?> IT = wstmp.keySet().iterator(); IT.hasNext();) {

					String key = (String) IT.next();
					DayShift dShift = (DayShift) wstmp.get(key);

					// findHolidaySwipe and genProcessResult run before the error map and the
					// holiday swipes are read for this day.
					dShift.findHolidaySwipe();
					dShift.genProcessResult();

					HashMap errorDayShiftResult = dShift.getErrorResult();

					for (Iterator IT1 = dShift.keySet().iterator(); IT1.hasNext();) {

						String key1 = (String) IT1.next();
						TimeResult tr = (TimeResult) dShift.get(key1);
						// Types are matched by substring, so a type such as "HA" qualifies through
						// either letter.
						if (errorDayShiftResult != null && !errorDayShiftResult.isEmpty()
								&& errorDayShiftResult.containsKey("11")
								&& (tr.getResultTR_Type().indexOf("A") > -1 || tr.getResultTR_Type().indexOf("H") > -1
										|| tr.getResultTR_Type().indexOf("I") > -1)
								&& dShift.getSwipeHoliday().size() > 0) {
							// มีการสแกนเข้าวันหยุด
							for (int j = 0; j < dShift.getSwipeHoliday().size(); j++) {
								result = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

	/**
	 * เช็ค พนักงานมีกะเป็นวันหยุดและสแกนเข้าทำงาน
	 * 
	 * @param empid
	 * @param date
	 * @return true false
	 */
	public boolean chkIsHolidayAndWorkingInHoliday(String empid, String date) {

		boolean result = false;
		try {
			DbInquiry inqEmp = new InitialInquiry(userPro).getDbInquiry();
			inqEmp.setSchemaName(userPro.getSchemaName());
			inqEmp.initMyTable("Memployee", "employeeid='" + escapeSql(empid) + "'", "");
			inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
			inqEmp.refresh();
			while (inqEmp.next()) {
				Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				rec.set("time0id", inqEmp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));

				CscCalendar cs1 = new CscCalendar(date);
				CscCalendar cs2 = new CscCalendar(date);

				WorkingShift wstmp = rec.genWorkingShift(new CscCalendar(cs1.getTimestamp()),
						new CscCalendar(cs2.getTimestamp()), "true");

				wstmp.setUProfile(this.getUProfile());
				wstmp.meargeWithShiftTrans(inqEmp.getCurrentDbRecord(), new CscCalendar(cs1.getTimestamp()),
						new CscCalendar(cs2.getTimestamp()));

				cs1.setCSCTime(0.00f);
				cs2.setCSCTime(23.59f);

				SwipeData SD = new SwipeData();
				SD.setUProfile(userPro);
				Vector v = SD.loadDataToVector(inqEmp.getString("employeeid"), cs1, cs2);
				if (!wstmp.isEmpty()) {

					wstmp.setUProfile(userPro);
					wstmp.setEmployeeid(inqEmp.getString("employeeid"));
					wstmp.setEmpTimeCode(inqEmp.getString("time0"));
					wstmp.adjust();
					wstmp.createLink();

					SwipeData SD1 = new SwipeData();
					SD1.setUProfile(userPro);
					SD1.setSwipeTime(v);

					wstmp.genTimeZone();
					wstmp.setSwipeTrans(SD1);
					wstmp.findTime(cs1, cs2);
				}

				for (Iterator<?> IT = wstmp.keySet().iterator(); IT.hasNext();) {

					String key = (String) IT.next();
					DayShift dShift = (DayShift) wstmp.get(key);

					dShift.findHolidaySwipe();
					dShift.genProcessResult();

					HashMap errorDayShiftResult = dShift.getErrorResult();

					for (Iterator IT1 = dShift.keySet().iterator(); IT1.hasNext();) {

						String key1 = (String) IT1.next();
						TimeResult tr = (TimeResult) dShift.get(key1);
						// Here the event group is compared whole rather than searched for letters
						// as in the result type check above.
						if (errorDayShiftResult != null && !errorDayShiftResult.isEmpty()
								&& errorDayShiftResult.containsKey("11")
								&& (tr.getResultEventGroup().equals("H") || tr.getResultEventGroup().equals("I"))
								&& dShift.getSwipeHoliday().size() > 0) {
							// มีการสแกนเข้าวันหยุด
							for (int j = 0; j < dShift.getSwipeHoliday().size(); j++) {
								result = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

}
