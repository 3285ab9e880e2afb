/*
 * Recomputes one employee's time-attendance results for a date range and writes them as
 * ttime_current headers, one per day, with ttime_current1 detail rows numbered 01, 02, and so on.
 * initParam, or process(UProfile, ...), must set the profile, employee and range before process()
 * runs. process() loads company flags and day/night rules, trims the range to the employee's end
 * work date and builds a shift calendar one day wider on each side. transferTimeProcess applies
 * documents and swipes to that calendar, and saveTransferTimeProcess writes each day through the
 * working-day, non-working-day or continued-OT path, sharing hmTime, hmDayTime, hmHoliday, hashOT
 * and calOT. Leave year ids and compensate leave are updated afterwards, and further helpers
 * rewrite LT and OT directly in SQL.
 */
package com.daltafen.library.process;

import bsh.Interpreter;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.MyInquiry;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Memployee_ta;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.databean.Tabsent_nstda;
import com.daltafen.library.databean.Ttime_current;
import com.daltafen.library.databean.Ttime_current1;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustLeave;
import com.daltafen.library.timeattendance.ManageAdjustOT;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.SwipeData;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.timeinterface.InfShiftConfig;
import com.daltafen.library.timeinterface.SwipeRecord;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.library.utility.DiffTime;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class TransferTimeProcessRealTime extends ProcessTimeBase {

	/**
	 * Lookup maps handed to every Ttime_current1 record. The non-working and continued-OT paths
	 * replace them with the maps the record returns, so values loaded for one day are reused on
	 * later days of the same run. setDefaultProp recreates both at the start of each process()
	 * call.
	 */
	MyHashMap hmTime = null, hmDayTime = null;
	/**
	 * Otformula rows keyed by formulaid, each a map of field name to string value; every detail
	 * record receives its own clone rather than this instance.
	 */
	MyTreeMap hashOT = null;
	/**
	 * hmHoliday is shared and replaced like hmTime. hmSwipeCard maps a swipedate string to the
	 * numbered swipe times of that date ("1", "2", ...) built by getTimetemp, and is read only
	 * when the time code's STICKTM is D.
	 */
	MyHashMap hmHoliday = null, hmSwipeCard = null;
	/**
	 * Filled through setOTAdjust only when flag_ot is "1".
	 */
	MyHashMap hmOTAdjust = null;
	/**
	 * Passed to each detail record through setCostcenter; setCostCenter empties it for each run.
	 */
	MyHashMap hmCostcenter = null;
	/**
	 * Date in getDDMMYYYY form to the timelate value from Mbus_late1; loaded when flag_buslate is
	 * "1".
	 */
	MyHashMap hmBusLate = null;
	/**
	 * Date in getDDMMYYYY form to a map of the un1..un10 value, doctype and docno columns; the
	 * value entries fill the unused columns of detail records whose scheduled-in date matches.
	 */
	MyHashMap hmUnused = null;
	/**
	 * Replaced in transferTimeProcess by the leave records found by ManageAdjustLeave; its keys
	 * become the quoted docid list used by setLeaveYearId.
	 */
	HashMap hmLeaveRecord = new HashMap();
	/**
	 * absentid to the Tabsent_nstda record, filled by initAbsentDocument and read by
	 * setLeaveYearId.
	 */
	HashMap hmAbsentRecord = new HashMap();

	/**
	 * Daynight_config rows filled by loadDayNightConfig; nothing here clears it, so each process()
	 * call on the same instance appends another full set.
	 */
	Vector vcDayNightList = new Vector();
	/**
	 * Daynight_condition classid to the simple class name loaded from the
	 * com.daltafen.library.configdayshift package.
	 */
	HashMap hmDayNighCons = new HashMap();

	/**
	 * MEMPLOYEE_TA record created once by renewEmp and re-searched per employee by getEmpData;
	 * process() casts it to Memployee_ta for CalOT.
	 */
	DbRecord empRec = null;
	/**
	 * Inquiries created on first use and reused afterwards; only their filters change between
	 * calls.
	 */
	DbInquiry inqTimeCurrent = null, inqTimeCurrent1 = null, inqSwipeTime = null;
	DbInquiry inqFormula = null;
	/**
	 * Header and child-table pairs for the three save paths: working days, non-working days
	 * (NoWork) and continued OT (OT). Each child table is emptied before a day's records are added
	 * and each header is cleared with clearField before reuse, so one header never carries another
	 * day's children.
	 */
	DbRecord recTCurrent = null;
	DbTable dbTCurrent1 = null;
	DbRecord recTCurrentNoWork = null;
	DbTable dbTCurrent1NoWork = null;
	DbRecord recTCurrentOT = null;
	DbTable dbTCurrent1OT = null;
	DbInquiry inqOTAdjust = null;
	DbInquiry inqCostcenter = null;
	DbInquiry inqBusLate = null;
	DbInquiry inqUnused = null;

	/**
	 * Effective processing range; process() may move cs2 back to the end work date, and every
	 * later step reads cs1 and cs2 as the range to write.
	 */
	CscCalendar cs1 = null;
	CscCalendar cs2 = null;
	/**
	 * Copy of the requested range, taken again at the start of process() before cs1 and cs2 are
	 * reset from it.
	 */
	CscCalendar tempCs1 = null;
	CscCalendar tempCs2 = null;
	/**
	 * Requested range used by all deletes, so rows after an end work date inside the range are
	 * still removed.
	 */
	CscCalendar delTcur1St = null, delTcur1En = null;
	/**
	 * Company config values; only "1" enables the matching loader, and a failed lookup leaves "",
	 * which the checks treat as off.
	 */
	String flag_ot = "0";
	String flag_cost = "0";
	String flag_buslate = "0";
	String flag_unused = "0";
	String AUTO_GEN_SHIFT = "";
	/**
	 * Created per process() call with the employee and time code record; every detail record gets
	 * this same calculator.
	 */
	CalOT calOT = null;
	/**
	 * time0id to Mtime0 record cache; setTimeRecProp adds the employee's code and getTimeRecProp
	 * loads other codes on demand.
	 */
	HashMap hmTimeRec = new HashMap();
	/**
	 * Dates in getDDMMYYYY form that saveTransferTimeProcess skips without writing.
	 */
	private Vector vc = new Vector();
	/**
	 * Passed to FindTimeOnBreak for every working-day detail record.
	 */
	private Vector vcSwipeTime = new Vector();
	private boolean delStatus = true;

	/**
	 * Optional override for the previous and next shift codes in saveDayNotWorking, keyed by
	 * employee id + company id + shift date + two-digit sequence; the first character of the value
	 * replaces the previous code and the second the next.
	 */
	private Hashtable hshShift = new Hashtable();
	private Hashtable htbEndWorkDate = new Hashtable();
	private StringBuffer doEmpList = new StringBuffer();
	private HashMap hmEmpProLog = new HashMap();
	private String M_DEBUG = "DEBUG";
	private String M_ERROR = "ERROR";

	public UProfile upf;

	public TransferTimeProcessRealTime() {
	}

	/**
	 * The single employee id this instance processes; also printed in the log footer.
	 */
	public String selEmp = "";

	/**
	 * Stores the profile and employee and builds both range pairs from the same strings, so cs and
	 * tempCs start equal. A date string CscCalendar rejects is only logged, and the calendars not
	 * yet built stay null.
	 */
	public void initParam(UProfile upf, String emp, String startdate,
			String enddate) {

		try {
			this.upf = upf;
			selEmp = emp;
			cs1 = new CscCalendar(startdate);
			cs2 = new CscCalendar(enddate);
			tempCs1 = new CscCalendar(startdate);
			tempCs2 = new CscCalendar(enddate);

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	@Override
	public UProfile getUProfile() {
		return upf;
	}

	/**
	 * Builds the employee record once per instance; later calls keep the existing record, which
	 * getEmpData re-searches for each employee.
	 */
	private void renewEmp() {
		try {
			if (empRec == null) {
				empRec = new InitialRecord(upf).getDbRecord("MEMPLOYEE_TA");
				empRec.setColumn("*");
				empRec.setParam("rsc_skip", "true");
			}
		} catch (Exception e) {
			MyLog
					.error("!! Can't create new DbRecord for MEMPLOYEE in TransferTimeProcess.renewEmp !!");
		}
	}

	/**
	 * Creates the per-run maps and loads hashOT. It must run before setCostCenter, setBusLate and
	 * setUnused, because those call clear() on these maps and a null map would only produce a
	 * logged error.
	 */
	private void setDefaultProp() {
		try {
			renewEmp();

			hmTime = new MyHashMap();
			hmDayTime = new MyHashMap();
			hashOT = loadOTFormula();
			hmHoliday = new MyHashMap();
			hmOTAdjust = new MyHashMap();

			hmCostcenter = new MyHashMap();
			hmBusLate = new MyHashMap();
			hmUnused = new MyHashMap();
		} catch (Exception e) {
			MyLog
					.error("!! Error on setting default properties in TransferTimeProcess.setDefaultProp() !!");
		}
	}

	/**
	 * Defaults to "0", then takes company config ta1008; a failed lookup sets "", so setOTAdjust
	 * skips loading.
	 */
	private void setFlag_OT() {
		flag_ot = "0";
		try {
			flag_ot = StaticConfig.getConfigCompany(upf, "ta1008");
		} catch (Exception e) {
			flag_ot = "";
			MyLog.debug("!! Can't get ConfigCompany TA1008 !!");
		}
	}

	/**
	 * Same pattern for company config ta1009.
	 */
	private void setFlag_cost() {
		flag_cost = "0";
		try {
			flag_cost = StaticConfig.getConfigCompany(upf, "ta1009");
		} catch (Exception e) {
			flag_cost = "";
			MyLog.debug("!! Can't get ConfigCompany TA1009 !!");
		}
	}

	/**
	 * Same pattern for company config ta1010, which decides whether setBusLate loads Mbus_late1.
	 */
	private void setFlag_buslate() {
		flag_buslate = "0";
		try {
			flag_buslate = StaticConfig.getConfigCompany(upf, "ta1010");
		} catch (Exception e) {
			flag_buslate = "";
			MyLog.debug("!! Can't get ConfigCompany ta1010 !!");
		}
	}

	/**
	 * Same pattern for company config ta1011, which decides whether setUnused loads Mempl_unused.
	 */
	private void setFlag_unused() {
		flag_unused = "0";
		try {
			flag_unused = StaticConfig.getConfigCompany(upf, "ta1011");
		} catch (Exception e) {
			flag_unused = "";
			MyLog.debug("!! Can't get ConfigCompany ta1011 !!");
		}
	}

	/**
	 * Reads the four flags once per process() call; the employee-specific setters below rely on
	 * them.
	 */
	private void setPropFromMconfig() {
		// load properties from mconfig
		setFlag_OT();
		setFlag_cost();
		setFlag_buslate();
		setFlag_unused();

	}

	/**
	 * Searches the shared employee record by employee id and the profile's company; callers read
	 * the found values from empRec afterwards. A failed search is only logged, so empRec may keep
	 * cleared fields.
	 */
	private void getEmpData(String empid) {
		try {
			empRec.clearField();
			empRec.set("employeeid", empid);
			empRec.set("companyid", upf.get("companyid"));
			empRec.setParam("rsc_skip", "true");
			empRec.search();
		} catch (Exception e) {
			MyLog.error("!! Can't find employeeid in Table Memployee !!");
		}
	}

	/**
	 * Only empties hmCostcenter; it stays empty for the run.
	 */
	private void setCostCenter(String emp) {
		try {
			hmCostcenter.clear();

			flag_cost.equals("1");

		} catch (Exception e) {
			MyLog.error("!! Can't load CostCenter from MConfig !!");
		}
	}

	/**
	 * Replaces hmOTAdjust with loadOTAdjust's result when flag_ot is "1"; otherwise the cleared
	 * map remains.
	 */
	private void setOTAdjust(String emp) {
		try {
			hmOTAdjust.clear();

			if (flag_ot.equals("1"))
				hmOTAdjust = loadOTAdjust(emp);

		} catch (Exception e) {
			MyLog.error("!! Can't load OTAdjust from MConfig !!");
		}
	}

	/**
	 * Replaces hmBusLate with the cs1..cs2 rows from Mbus_late1 when flag_buslate is "1".
	 */
	private void setBusLate(String emp) {
		try {
			hmBusLate.clear();

			if (flag_buslate.equals("1"))
				hmBusLate = loadBusLate(emp);
		} catch (Exception e) {
			MyLog.error("!! Can't load BusLate from MConfig !!");
		}
	}

	/**
	 * Replaces hmUnused with the cs1..cs2 rows from Mempl_unused when flag_unused is "1"; the save
	 * paths check isEmpty before reading it.
	 */
	private void setUnused(String emp) {
		try {
			hmUnused.clear();
			if (flag_unused.equals("1"))
				hmUnused = loadUnused(emp);
		} catch (Exception e) {
			MyLog.error("!! Can't load Unused from MConfig !!");
		}
	}

	/**
	 * Writes a run summary to the debug log; the process id and success fields are fixed text.
	 */
	private void printProcessFooter(String strTime, String endTime, int size,
			String err, String errPro) {

		StringBuffer text = new StringBuffer();
		text.append("========================================================= \n");
		text.append("\tStart Process at : " + strTime).append("\n");
		text.append("\tFinish Process at : " + endTime).append("\n");
		text.append("\tProcess id is : " + "Real Time").append("\n");
		text.append("\tEmployee List is : " + selEmp).append("\n");
		text.append("\tSuccessful of TransferTimeProcess : " + "1").append(
				"\n");
		text.append("\tResult Error : " + err).append("\n");
		text.append("\tError Process : " + errPro).append("\n");
		text.append("========================================================= \n");

		MyLog.debug(text.toString());

	}

	/**
	 * Entry point for one employee and range: initParam and then process(). Exceptions are
	 * printed, not thrown.
	 */
	public void process(UProfile upf, String employeeid, String startdate,
			String enddate) {

		try {
			initParam(upf, employeeid, startdate, enddate);
			process();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void process() throws Exception {

		CscCalendar cs = new CscCalendar();
		StringBuffer errorResult = new StringBuffer();
		StringBuffer errorPostProcess = new StringBuffer();

		String id = "";
		String empID = "";

		// Maps and flags must exist before the employee loaders below use them, and the day/night
		// rules must be loaded before any detail record reaches procDayNightShift.
		setDefaultProp();
		setPropFromMconfig();

		initDayNightConfig();

		try {

			// temp date between selected date
			tempCs1 = new CscCalendar(cs1.getYYYYMMDD());
			tempCs2 = new CscCalendar(cs2.getYYYYMMDD());

			delTcur1St = new CscCalendar(cs1.getYYYYMMDD());
			delTcur1En = new CscCalendar(cs2.getYYYYMMDD());

			CscCalendar endWorkDate;

			id = selEmp;

			try {
				getEmpData(id);

				empID = empRec.getString("employeeid");

				endWorkDate = new CscCalendar(empRec.getString("ENDWORKDATE"));

				// A resigned employee (status Y) whose end work date is before the range start is
				// skipped, with nothing deleted or written.
				if (empRec.getString("status").equals("Y")
						&& endWorkDate.beforeDate(tempCs1)) {
					// Resigned before cs1
					return;
				}

				// If the end work date lies inside the range, processing stops at that date;
				// otherwise the full range is used. Example: range day 1 to day 31 with end work
				// date day 20 gives cs1 day 1 and cs2 day 20, while the deletes still cover day 1
				// to day 31.
				if (!(endWorkDate.afterEqualsDate(tempCs1) && endWorkDate
						.beforeEqualsDate(tempCs2))) {

					cs1 = new CscCalendar(tempCs1.getYYYYMMDD());
					cs2 = new CscCalendar(tempCs2.getYYYYMMDD());

				} else {
					// Resign Date between cs1 and cs2

					cs1 = new CscCalendar(tempCs1.getYYYYMMDD());
					cs2 = new CscCalendar(endWorkDate.getYYYYMMDD());

				}

				setCostCenter(empID);
				setBusLate(empID);
				setUnused(empID);
				// Raw swipes for the effective range, keyed by the swipedate strings as stored;
				// used only for STICKTM D codes.
				hmSwipeCard = getTimetemp(empID, cs1.getYYYYMMDD(), cs2.getYYYYMMDD());

				MyTreeMap tr = new MyTreeMap();

				// Without a time code record the employee id is added to errorResult and the
				// method returns before any delete or save.
				Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));

				if (timeRec == null) {
					errorResult.append(id).append(",");
					return;
				}

				timeRec.setEmpRec(empRec);
				timeRec.setEmpSwipeTime(tr);

				// The shift calendar spans one day before cs1 to one day after cs2 so that
				// neighbouring days exist for the previous and next shift lookups;
				// saveTransferTimeProcess writes only days inside cs1..cs2.
				CscCalendar stGenWorkingSF = new CscCalendar(cs1.getTimestamp());
				CscCalendar enGenWorkingSF = new CscCalendar(cs2.getTimestamp());

				stGenWorkingSF.decDate();
				enGenWorkingSF.incDate();

				WorkingShift wstmp = timeRec.genWorkingShift(new CscCalendar(
						stGenWorkingSF.getTimestamp()), new CscCalendar(
						enGenWorkingSF.getTimestamp()), "true");
				wstmp.setUProfile(upf);
				wstmp.meargeWithShiftTrans(empRec, new CscCalendar(
						stGenWorkingSF.getTimestamp()), new CscCalendar(
						enGenWorkingSF.getTimestamp()));

				// CalOT reads the employee id from the profile entry empRecord and is initialised
				// with empty maps and fresh Ttime_current records.
				upf.set("empRecord", empID);
				calOT = new CalOT(upf);
				Ttime_current t = new Ttime_current();
				Ttime_current1 t1 = new Ttime_current1();

				calOT.initValue((Memployee_ta) empRec, t1, timeRec,
						new HashMap(), new HashMap(), t, new DiffTime(),
						StaticProperties.messagePools);

				// The same WorkingShift is passed as both ws and wstmp, so the two names used in
				// the save methods refer to one object.
				transferTimeProcess(wstmp, wstmp, empRec, timeRec);

				// Runs after the details are saved: setLeaveYearId needs hmLeaveRecord from
				// transferTimeProcess, and compensate leave is then recomputed for each budget
				// year the range touches.
				setLeaveYearId(empRec);

				createCompensateLeave(empRec);

				MyLog.debug("## Transfer Time Process Real Time Completed : "
						+ selEmp + " date " + cs1 + " to " + cs2);

			} catch (Exception e) {

				// Any failure for the employee is logged and not rethrown to the caller.
				MyLog
						.debug("!! Transfer Time Process Real Time Not Completed : "
								+ selEmp + " date " + cs1 + " to " + cs2);

				MyLog.error(this, e);
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	/**
	 * Loads swipes for the widened range, then adjusts the shift calendar in a fixed order: base
	 * adjust, change-holiday documents, user-defined shifts, links, leave documents except those
	 * with approve W, full links, OT documents, overlap and continuous-OT checks, and actual
	 * events. Only after that are time zones built and swipes matched. Each step reads what
	 * earlier steps set on wstmp. An empty calendar skips saving, so old rows are not deleted
	 * either.
	 */
	public void transferTimeProcess(WorkingShift ws, WorkingShift wstmp,
			DbRecord empRec, DbRecord timeRec) {

		try {

			CscCalendar csStart = new CscCalendar(cs1.getTimestamp());
			csStart.decDate();

			CscCalendar csEnd = new CscCalendar(cs2.getTimestamp());
			csEnd.incDate();

			SwipeData SD = new SwipeData();
			SD.setUProfile(upf);

			Vector v = SD.loadDataToVector(empRec.getString("employeeid"),
					csStart, csEnd);

			if (!wstmp.isEmpty()) {

				wstmp.setUProfile(upf);
				wstmp.setEmployeeid(empRec.getString("employeeid"));
				wstmp.setEmpTimeCode(empRec.getString("time0"));
				wstmp.setEmprec(empRec);
				wstmp.adjust();

				ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(
						upf);
				wstmp
						.adjustChangeHoliday(mac.getAdjustChangeHolidayData(
								wstmp, empRec), upf);

				wstmp.adjShiftByUserDefind();

				wstmp.createLink();

				ManageAdjustLeave mal = new ManageAdjustLeave(upf);
				mal.getAdjustLeaveData(wstmp, empRec, timeRec,
						"approve not in ('W')");
				// The leave records collected here feed setLeaveYearId after the save.
				hmLeaveRecord = mal.getLeaveRecord();

				wstmp.createFullLink();
				ManageAdjustOT mao = new ManageAdjustOT(upf);

				wstmp.adjustDocument(mao.getAdjustOTData(wstmp, empRec,
						timeRec), upf);

				wstmp.overlapChecking();
				wstmp.CheckContinueOT();
				wstmp.setActualEvent();

				// The swipe vector loaded above is attached through a second SwipeData with the
				// same profile before findTime matches swipes to shifts.
				SwipeData SD1 = new SwipeData();
				SD1.setUProfile(upf);
				SD1.setSwipeTime(v);

				wstmp.genTimeZone();
				wstmp.setSwipeTrans(SD1);
				wstmp.findTime(csStart, csEnd);
				wstmp.adjAutoSwipeTime();

				// Saving runs only after every adjustment, so each stored value reflects all
				// documents and swipes.
				saveTransferTimeProcess(wstmp, wstmp, empRec, timeRec);

			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Sends three delete statements for tleave_summary, ttime_current and ttime_current1 as one
	 * prepared statement with nine parameters, employee, start and end repeated for each table,
	 * over the delTcur1 range. Unlike delOldTleaveSummary, it removes every leave summary row in
	 * the range, whatever its lv_type.
	 */
	private void delOld_ttime_current_and_tleave(String emp) {

		try {

			StringBuffer sql = new StringBuffer();

			sql
					.append("delete from tleave_summary where employeeid = ?")
					.append(" and dateid between ?")
					.append(" and ? ;");

			sql
					.append("delete from ttime_current where employeeid = ?")
					.append(" and dateid between ?")
					.append(" and ? ;");

			sql
					.append("delete from ttime_current1 where employeeid = ?")
					.append(" and dateid between ?")
					.append(" and ? ;");

			MyLog.debug("!! delete old data in TransferTimeProcessRealtime !!");
			MyLog.debug("!! sql > " + sql.toString());

			String st = delTcur1St.getYYYYMMDD();
			String en = delTcur1En.getYYYYMMDD();
			deleteData(sql.toString(), new String[] { emp, st, en, emp, st,
					en, emp, st, en });

		} catch (Exception e) {
			MyLog
					.error(
							"!! Error on deleting old data in ttime_current_and_tleave from TransferTimeProcess.delOld_ttime_current_and_tleave !!",
							e);
		}
	}

	/**
	 * Runs a statement with no bound parameters.
	 */
	private boolean deleteData(String sql) {
		return deleteData(sql, new String[0]);
	}

	/**
	 * Runs one update on a pooled connection for the profile's dbname in its own transaction:
	 * auto-commit off, read-uncommitted isolation, parameters bound as strings in order, then
	 * commit. The previous auto-commit mode is restored before the connection is closed. Returns
	 * true only when the update and commit both succeed; any failure is logged and returns false.
	 */
	private boolean deleteData(String sql, String[] params) {

		boolean result = false;
		CscConnection conn = null;
		PreparedStatement stmt = null;
		boolean autoCommit = true;

		try {
			try {
				conn = (CscConnection) StaticProperties.myConnection
						.getConnection(upf.get("dbname"));

				autoCommit = conn.getAutoCommit();
				conn.setAutoCommit(false);

				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

				stmt = conn.prepareStatement(sql);
				for (int i = 0; i < params.length; i++) {
					stmt.setString(i + 1, params[i]);
				}

				stmt.executeUpdate();

				conn.commit();

				result = true;

			} catch (Exception e) {
				MyLog.error("!! Con't execute sql or sql error in TransferTimeProcess.deleteData !!", e);
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}

				if (conn != null) {
					conn.setAutoCommit(autoCommit);
					conn.close();
				}
			} catch (Exception ex) {
				MyLog.error("!! Error : can't close statement or connection in TransferTimeProcess.deleteDate!!", ex);
			}
		}
		return result;
	}

	/**
	 * Synchronized on this instance. Removes the employee's ttime_current rows, ttime_current1
	 * rows and the J or LT tleave_summary rows for the delTcur1 range, each in its own
	 * transaction, so a failure in one delete leaves the others committed.
	 */
	public synchronized void delOldData(String emp) {

		delOldTtimeCurrent(emp);
		delOldTtimeCurrent1(emp);
		delOldTleaveSummary(emp);
	}

	/**
	 * Only lv_type J and LT rows are removed; other leave summary rows in the range remain.
	 */
	private void delOldTleaveSummary(String emp) {
		try {
			StringBuffer filter = new StringBuffer();
			filter.append("delete from tleave_summary where ");
			filter.append("employeeid=? and (dateid between ?");
			filter.append(" and ?)");
			filter.append(" and (lv_type = 'J' or lv_type = 'LT')");

			if (!deleteData(filter.toString(), new String[] { emp,
					delTcur1St.getYYYYMMDD(), delTcur1En.getYYYYMMDD() })) {
				MyLog.debug("!! error while delete tleave_summary !!");
			}

		} catch (Exception e) {
			MyLog
					.error(
							"!! Error on deleting old data in Tleave_summary from TransferTimeProcess.delOldTleaveSummary !!",
							e);
		}
	}

	/**
	 * Removes all of the employee's ttime_current1 rows between delTcur1St and delTcur1En
	 * inclusive.
	 */
	private void delOldTtimeCurrent1(String emp) {
		try {
			// delete old data from ttime_current1
			StringBuffer filter = new StringBuffer();
			filter.append("delete from ttime_current1 where ");
			filter.append("employeeid=? and (dateid between ?");
			filter.append(" and ?)");

			if (!deleteData(filter.toString(), new String[] { emp,
					delTcur1St.getYYYYMMDD(), delTcur1En.getYYYYMMDD() })) {
				MyLog.debug("!! error while delete ttime_current1 !!");
			}
		} catch (Exception e) {
			MyLog
					.error(
							"!! Error on deleting old data in Ttime_current1 from TransferTimeProcess.delOldTtimeCurrent1 !!",
							e);
		}

	}

	/**
	 * Removes all of the employee's ttime_current rows between delTcur1St and delTcur1En
	 * inclusive.
	 */
	private void delOldTtimeCurrent(String emp) {
		try {
			// delete old data from ttime_current
			StringBuffer filter = new StringBuffer();
			filter.append("delete from ttime_current where ");
			filter.append("employeeid=? and (dateid between ?");
			filter.append(" and ?)");

			if (!deleteData(filter.toString(), new String[] { emp,
					delTcur1St.getYYYYMMDD(), delTcur1En.getYYYYMMDD() })) {
				MyLog.debug("!! error while delete ttime_current !!");
			}
		} catch (Exception e) {
			MyLog
					.error(
							"!! Error on deleting old data in Ttime_current from TransferTimeProcess.delOldTtimeCurrent1 !!",
							e);
		}

	}

	/**
	 * Creates the working-day child table once and empties it on every call, so a day's header
	 * only receives the records added for that day.
	 */
	private void getTCurrent1ForWorkindDay() {
		try {
			if (dbTCurrent1 == null) {
				dbTCurrent1 = new InitialTable(upf).getDbTable("Ttime_current1");
				dbTCurrent1.setColumn("*");
			}

			// clear child table
			dbTCurrent1.clear();

		} catch (Exception e) {
			MyLog
					.error("!! Error in TransferTimeProcess.getTCurrent1ForWorkindDay() !!");
		}
	}

	/**
	 * Same for the non-working path; saveDayNotWorking calls it for every result, so each of its
	 * headers has a single child.
	 */
	private void getTCurrent1ForNonWorkingDay() {
		try {
			if (dbTCurrent1NoWork == null) {
				dbTCurrent1NoWork = new InitialTable(upf).getDbTable(
						"Ttime_current1");
			}
			// clear child table
			dbTCurrent1NoWork.clear();

		} catch (Exception e) {
			MyLog
					.error("!! Error in TransferTimeProcess.getTCurrent1ForNonWorkingDay() !!");
		}
	}

	/**
	 * Writes the days inside cs1..cs2 from the adjusted shift calendar. A day is routed to
	 * saveDayNotWorking, to the working-day path, or to both. Each written result becomes one
	 * detail record; each day with at least one record gets a ttime_current header. Adjust entries
	 * for other dates are then written through saveOTContinue, and the post-process trigger runs
	 * for each day that reaches the end of the working path. An exception outside the inner try
	 * blocks ends the remaining days.
	 */
	private void saveTransferTimeProcess(WorkingShift ws, WorkingShift wstmp,
			DbRecord empRec, DbRecord timeRec) {

		boolean overlab = false;
		float hour_s = 0;
		HashMap hmShiftProp = null;
		CscCalendar date = null;
		DecimalFormat df = new DecimalFormat("0.00");

		try {

			MyTreeMap hmADJ = new MyTreeMap();
			TimeResult tResult = null;
			// Old rows for the whole requested range are removed before any day is written.
			delOldData(empRec.getString("employeeid"));

			// Keys are shift dates; the days outside cs1..cs2 that come from the widened calendar
			// only serve as neighbours.
			Iterator IT = ws.keySet().iterator();

			while (IT.hasNext()) {

				String key = (String) IT.next();
				DayShift dShift = (DayShift) ws.get(key);
				CscCalendar csDate = new CscCalendar(key);

				if (vc.contains(csDate.getDDMMYYYY())) {
					continue;
				}

				// init value for record
				getTCurrent1ForWorkindDay();

				// Caches the employee's time code record under its time0id; an existing entry is
				// kept.
				setTimeRecProp(timeRec);

				if (csDate.afterEquals(cs1) && csDate.beforeEquals(cs2)) {
					// The day-level error map is consulted later only for warning 11.
					HashMap errorDayShiftResult = dShift.getErrorResult();
					int i = 1;
					int recCount = 0;

					// With several shifts on the day, the first result decides whether the day is
					// also or only written as non-working.
					if (!dShift.isEmpty() && dShift.size() != 1) {
						Iterator IT1 = dShift.keySet().iterator();
						TimeResult tr = (TimeResult) dShift.get(IT1.next());

						/* Start chk Error 07 */
						// Holiday Sw but no any HodayDoc
						DayShift dShifttmp = (DayShift) wstmp.get(key);
						Iterator IT1tmp = dShifttmp.keySet().iterator();
						TimeResult trtmp = (TimeResult) dShifttmp.get(IT1tmp
								.next());

						// A holiday (group H or I) with no document number is written through
						// saveDayNotWorking. The day is then also written as a working day only if
						// a later shift has an OT type, meaning its TR type contains O and is not
						// M. Example: a holiday shift followed by an OT shift produces both the
						// non-working header and the working-day header for that date.
						if ((tr.getResultEventGroup().equals("H") || tr
								.getResultEventGroup().equals("I"))
								&& tr.getResultDocNo().trim().equals("")) {
							saveDayNotWorking(wstmp, empRec, key, timeRec);

							// start chk OT but not holiday
							boolean hasOTShift = false;
							while (IT1tmp.hasNext()) {
								trtmp = (TimeResult) dShifttmp.get(IT1tmp
										.next());
								if (!trtmp.getResultTR_Type().equals("M")
										&& trtmp.getResultTR_Type().indexOf(
												"O") > -1) {
									hasOTShift = true;
								}
							}
							if (!hasOTShift) {
								continue;
							}
						}
						/* End chk Error 07 */

						/* Start chk Error 08 */
						// ดูว่ากะวันนี้จะจบในวันรุ่งขึ้น ??
						else if (tr.getResult_c_dt_out().before(
								trtmp.getResult_c_dt_in())
								&& !tr.getResultTR_Type().equals("M")
								&& tr.getResultTR_Type().indexOf("O") <= -1) {
							// If the first shift ends before the first shift of wstmp begins and
							// is neither M nor an OT type, the day is written only as non-working.
							saveDayNotWorking(wstmp, empRec, key, timeRec);
							continue;
						}
						/* End chk Error 08 */

					} else if (dShift.size() != 1) {
						// Reached only for an empty day, so saveDayNotWorking finds no shift to
						// write and the day is skipped.
						saveDayNotWorking(wstmp, empRec, key, timeRec);
						continue;
					} else {
						// With exactly one shift, an M type, a holiday without a document, or a
						// holiday with doc type C is written as non-working, using the time code
						// record of that shift rather than the employee's.
						Shift sh = (Shift) dShift.get((String) dShift
								.firstKey());

						if (sh.getResultTR_Type().equals("M")) {

							DbRecord rtime0 = getTimeRecProp(sh.getTimeCode());

							saveDayNotWorking(wstmp, empRec, key, rtime0);

							continue;
						}

						if ((sh.getEventGroup().equals("H") || sh
								.getEventGroup().equals("I"))
								&& sh.getDocNo().trim().equals("")) {
							saveDayNotWorking(wstmp, empRec, key,
									getTimeRecProp(sh.getTimeCode()));
							continue;
						}

						if ((sh.getEventGroup().equals("H") || sh
								.getEventGroup().equals("I"))
								&& sh.getDocType().trim().equals("C")) {
							saveDayNotWorking(ws, empRec, key,
									getTimeRecProp(sh.getTimeCode()));
							continue;
						}
					}

					String docType = "";
					String oldDocType = "";
					String eventgrp = "";
					String chkDate = "";

					// Process results must be generated before the per-shift loop reads them;
					// preProcessTrigger runs once per working day.
					dShift.findHolidaySwipe();
					dShift.genProcessResult();
					preProcessTrigger(ws, recTCurrent);
					Iterator IT1 = dShift.keySet().iterator();

					while (IT1.hasNext()) {
						hour_s = 0;

						// ** Start Rec Transfer Time Process
						boolean isSave = true;
						String key1 = (String) IT1.next();

						TimeResult tr = (TimeResult) dShift.get(key1);

						// Error key "0" pairs with a missing in swipe (forget_in) and "1" with a
						// missing out swipe (forget_out) in the branches below.
						HashMap errorResult = tr.getResultError();

						// flag stays 9 without these errors, becomes 0 for error 0 only, 1 for
						// error 1 only and 2 for both; a map holding neither key keeps 9.
						int flag = 9;

						String autoSwip = "";

						if (errorResult.isEmpty()) {
							isSave = true;

						} else {
							if (errorResult.containsKey("0")
									&& errorResult.containsKey("1")) {
								isSave = true;
								flag = 2;
							} else if (errorResult.containsKey("0")
									&& !errorResult.containsKey("1")) {
								isSave = true;
								flag = 0;
							} else if (!errorResult.containsKey("0")
									&& errorResult.containsKey("1")) {
								isSave = true;
								flag = 1;
							}

							// An auto-swipe shift (FGTYPE 1) resets flag to 9. FGTYPE is read only
							// when the error map is non-empty, so autoSwip stays "" for shifts
							// without errors.
							if (tr.getResultPropertyShf() != null) {
								HashMap shf = tr.getResultPropertyShf();
								autoSwip = (String) shf.get("FGTYPE");

								// ** กะลงเวลาอัตโนมัติ (auto swipe shift)

								if (autoSwip.equals("1")) {
									isSave = true;
									flag = 9;
								}

							}
						}

						if (isSave) {
							// Save Transfer Time if ^1 Record

							if (!tr.getResultTR_Type().equalsIgnoreCase("M")) {

								// Type M results are never written. date holds the last written
								// record's date and becomes the header dateid after the loop.
								date = new CscCalendar(tr.getActualDate() != null ? tr
										.getActualDate() : tr
										.getResultShiftCalendar()
										.getYYYYMMDD());

								DbRecord rec = dbTCurrent1.getNewRecord();
								rec.setColumn("*");

								// hmADJ and tResult are reset for each record; tResult is set only
								// when the result carries adjust text, so the last such record on
								// the day drives saveOTContinue.
								hmADJ.clear();
								tResult = null;

								// Adjust text is '#'-separated entries of comma-separated
								// key=value pairs, each split at its first '='; for example
								// TM_EN=17.30 stores key TM_EN with value 17.30. Each entry is
								// stored under its characters at indexes 6 to 15, which must equal
								// a date in getYYYYMMDD form, because the shift date and the
								// header date are looked up that way.
								if (!tr.getResultAdjustTemp().equals("")) {
									StringTokenizer str = new StringTokenizer(
											tr.getResultAdjustTemp(), "#");

									String adj = "";
									String adj2 = "";

									while (str.hasMoreTokens()) {
										adj = str.nextToken();
										MyTreeMap hm = new MyTreeMap();
										StringTokenizer str2 = new StringTokenizer(
												adj, ",");

										while (str2.hasMoreTokens()) {
											adj2 = str2.nextToken();
											hm
													.put(
															adj2
																	.substring(
																			0,
																			adj2
																					.indexOf("=")),
															adj2
																	.substring(
																			adj2
																					.indexOf("=") + 1,
																			adj2
																					.length()));
										}

										hmADJ.put(adj.substring(6, 16), hm);
									}

									tResult = tr;

								}

								rec.set("employeeid", empRec
										.getString("employeeid"));
								rec.set("companyid", empRec
										.getString("companyid"));
								rec .set(
										"dateid",
										tr.getActualDate() != null ? tr
												.getActualDate() : tr
												.getResultShiftCalendar()
												.getYYYYMMDD());
								rec.set("doctype", tr.getResultDocType());
								rec.set("docno", tr.getResultDocNo());
								rec .set("olddoctype", tr.getResultOldDocType());
								rec.set("olddocno", tr.getResultOldDocNo());

								rec.set("forget_in", "0");
								rec.set("forget_out", "0");

								// Holiday results carry the time code HOLIDAY; the employee's own
								// time0 is stored instead.
								if (!tr.getResultTimeCode().equalsIgnoreCase(
										"HOLIDAY"))
									rec.set("time0id", tr.getResultTimeCode());
								else
									rec.set("time0id",
											empRec.getString("time0"));

								rec.set("old_time0", tr.getResultOldTimeCode());

								// Sequence is i in two digits, 01, 02, and so on; i advances only
								// for records actually added to the table, and getStringID does
								// not truncate values above 99.
								rec.set("sequence", getStringID(i, 2));

								// Without adjust entries, the scheduled times go to c_* and m_* is
								// taken from the actual swipes with the fallbacks below.
								if (hmADJ.isEmpty()) {
									try {
										rec .set("c_dt_bg",
												tr.getResult_c_dt_in()
														.getYYYYMMDD());
										rec .set("c_dt_en",
												tr.getResult_c_dt_out()
														.getYYYYMMDD());
									} catch (Exception e) {
										MyLog.error(this, e);
									}
									try {

										rec.set("c_tm_bg", tr
												.getResult_c_dt_in()
												.getCSCTime());
										rec.set("c_tm_en", tr
												.getResult_c_dt_out()
												.getCSCTime());
									} catch (Exception e) {
										MyLog.error(this, e);
									}

									// Start fallbacks in order: the actual in swipe; for a TR type
									// starting with A, the scheduled in; for holiday H or I, the
									// scheduled in date with time 0.00; otherwise both m ends come
									// from the out swipe, or from the scheduled in when there is
									// none, and forget_in becomes 1. Example: ordinary shift, no
									// in swipe, out swipe at 17.00 gives m start and end 17.00
									// with forget_in 1.
									try {
										if (tr.getResult_m_dt_in() != null) {

											rec.set("m_dt_bg", tr
													.getResult_m_dt_in()
													.getYYYYMMDD());
											rec.set("m_tm_bg", tr
													.getResult_m_dt_in()
													.getCSCTime());

										} else if (tr.getResultTR_Type()
												.startsWith("A")) {
											// ลบ lv ทั้งวัน
											rec.set("m_dt_bg", tr
													.getResult_c_dt_in()
													.getYYYYMMDD());
											rec.set("m_tm_bg", tr
													.getResult_c_dt_in()
													.getCSCTime());

										} else if (tr.getResultEventGroup()
												.equals("H")
												|| tr.getResultEventGroup()
														.equals("I")) {

											rec.set("m_dt_bg", tr
													.getResult_c_dt_in()
													.getYYYYMMDD());

											rec.set("m_tm_bg", "0.00");

										} else if ((flag == 0)
												|| (tr.getResult_m_dt_in() == null)) {
											if (tr.getResult_m_dt_out() == null) {

												rec.set("m_dt_bg", tr
														.getResult_c_dt_in()
														.getYYYYMMDD());
												rec.set("m_tm_bg", tr
														.getResult_c_dt_in()
														.getCSCTime());
												rec.set("m_dt_en", tr
														.getResult_c_dt_in()
														.getYYYYMMDD());
												rec.set("m_tm_en", tr
														.getResult_c_dt_in()
														.getCSCTime());
											} else {

												rec.set("m_dt_bg", tr
														.getResult_m_dt_out()
														.getYYYYMMDD());
												rec.set("m_tm_bg", tr
														.getResult_m_dt_out()
														.getCSCTime());
												rec.set("m_dt_en", tr
														.getResult_m_dt_out()
														.getYYYYMMDD());
												rec.set("m_tm_en", tr
														.getResult_m_dt_out()
														.getCSCTime());
											}
											rec.set("forget_in", "1");

										}
										// Both swipes missing: the start takes the scheduled in; a
										// holiday keeps time 0 and does not mark forget_in.
										if (flag == 2) {

											rec .set("m_dt_bg",
													tr.getResult_c_dt_in()
															.getYYYYMMDD());
											rec.set("m_tm_bg", tr
													.getResult_c_dt_in()
													.getCSCTime());

											if (tr.getResultEventGroup()
													.equals("H")
													|| tr.getResultEventGroup()
															.equals("I")) {

												rec.set("m_tm_bg", 0);
											} else {
												rec.set("forget_in", "1");
											}
										}

										// An auto-swipe shift with no in swipe uses the scheduled
										// in and clears forget_in.
										if (autoSwip.equals("1")
												&& tr.getResult_m_dt_in() == null) {

											rec.set("m_dt_bg", tr
													.getResult_c_dt_in()
													.getYYYYMMDD());
											rec.set("m_tm_bg", tr
													.getResult_c_dt_in()
													.getCSCTime());
											rec.set("forget_in", "0");

										}
									} catch (Exception e) {
										MyLog.error(this, e);
										// If filling the start throws while flag is 0, both ends
										// are taken from the out swipe.
										if (flag == 0) {
											rec.set("m_dt_bg", tr
													.getResult_m_dt_out()
													.getYYYYMMDD());
											rec.set("m_tm_bg", tr
													.getResult_m_dt_out()
													.getCSCTime());
											rec.set("forget_in", "1");
											rec.set("m_dt_en", tr
													.getResult_m_dt_out()
													.getYYYYMMDD());
											rec.set("m_tm_en", tr
													.getResult_m_dt_out()
													.getCSCTime());
										}
									}

									try {
										// End fallbacks mirror the start: the actual out swipe;
										// any TR type containing A takes the scheduled out; a
										// holiday takes the scheduled in date with 0.00; otherwise
										// both ends come from the in swipe or the scheduled in,
										// and forget_out becomes 1. Because this runs after the
										// start block, it can overwrite the start set there.
										if (tr.getResult_m_dt_out() != null) {

											rec.set("m_dt_en", tr
													.getResult_m_dt_out()
													.getYYYYMMDD());
											rec.set("m_tm_en", tr
													.getResult_m_dt_out()
													.getCSCTime());
										} else if (tr.getResultTR_Type()
												.indexOf("A") > -1) {
											// ลบ lv ทั้งวัน
											rec.set("m_dt_en", tr
													.getResult_c_dt_out()
													.getYYYYMMDD());
											rec.set("m_tm_en", tr
													.getResult_c_dt_out()
													.getCSCTime());
										}

										else if (tr.getResultEventGroup()
												.equals("H")
												|| tr.getResultEventGroup()
														.equals("I")) {

											rec.set("m_dt_en", tr
													.getResult_c_dt_in()
													.getYYYYMMDD());

											rec.set("m_tm_en", "0.00");

										} else if ((flag == 1)
												|| (tr.getResult_m_dt_out() == null)) {
											if (tr.getResult_m_dt_in() == null) {

												rec.set("m_dt_en", tr
														.getResult_c_dt_in()
														.getYYYYMMDD());
												rec.set("m_tm_en", tr
														.getResult_c_dt_in()
														.getCSCTime());
												rec.set("m_dt_bg", tr
														.getResult_c_dt_in()
														.getYYYYMMDD());
												rec.set("m_tm_bg", tr
														.getResult_c_dt_in()
														.getCSCTime());

											} else {
												rec.set("m_dt_en", tr
														.getResult_m_dt_in()
														.getYYYYMMDD());
												rec.set("m_tm_en", tr
														.getResult_m_dt_in()
														.getCSCTime());
												rec.set("m_dt_bg", tr
														.getResult_m_dt_in()
														.getYYYYMMDD());
												rec.set("m_tm_bg", tr
														.getResult_m_dt_in()
														.getCSCTime());

											}

											rec.set("forget_out", "1");

										}
										// Both swipes missing: m_en takes the scheduled in time,
										// matching the start set above; a holiday keeps time 0 and
										// does not mark forget_out.
										if (flag == 2) {

											rec
													.set(
															"m_dt_en",
															tr
																	.getResult_c_dt_in()
																	.getYYYYMMDD());
											rec.set("m_tm_en", tr
													.getResult_c_dt_in()
													.getCSCTime());

											if (tr.getResultEventGroup()
													.equals("H")
													|| tr.getResultEventGroup()
															.equals("I")) {

												rec.set("m_tm_en", 0);
											} else {
												rec.set("forget_out", "1");
											}
										}
										// An auto-swipe shift with no out swipe uses the scheduled
										// out and clears forget_out.
										if (autoSwip.equals("1")
												&& tr.getResult_m_dt_out() == null) {

											rec.set("m_dt_en", tr
													.getResult_c_dt_out()
													.getYYYYMMDD());
											rec.set("m_tm_en", tr
													.getResult_c_dt_out()
													.getCSCTime());
											rec.set("forget_out", "0");

										}

										// ap_ot is set only when this block completes; an
										// exception above leaves it unset here.
										rec.set("ap_ot", tr.getResultAp_ot());
									} catch (Exception e) {
										MyLog.error(this, e);
										// If filling the end throws while flag is 1, both ends are
										// taken from the in swipe.
										if (flag == 1) {
											rec.set("m_dt_en", tr
													.getResult_m_dt_in()
													.getYYYYMMDD());
											rec.set("m_tm_en", tr
													.getResult_m_dt_in()
													.getCSCTime());
											rec.set("forget_out", "1");
											rec.set("m_dt_bg", tr
													.getResult_m_dt_in()
													.getYYYYMMDD());
											rec.set("m_tm_bg", tr
													.getResult_m_dt_in()
													.getCSCTime());
										}
									}

									// Non fix LV

									if ((tr.getResultTR_Type()
											.startsWith("A"))
											&& (tr.getResult_sh_dt_in()
													.equalsDateTime(tr
															.getResult_c_dt_in()))
											&& (tr.getResult_sh_dt_out()
													.equalsDateTime(tr
															.getResult_c_dt_out()))) {

									}

									// Fix LV
									else if (tr.getResultTR_Type().indexOf("A") > -1
											&& !tr.getResultEventGroup()
													.equals("T")) {
										// แก้ไข ลบ lv เวลา

										rec.set("m_dt_bg", tr
												.getResult_c_dt_in()
												.getYYYYMMDD());
										// A leave covering exactly the scheduled shift keeps the
										// values above; any other result with A in its TR type,
										// outside group T, gets zero m times on the scheduled
										// dates and blank forget flags.
										rec.set("m_tm_bg", 0);
										rec.set("m_dt_en", tr
												.getResult_c_dt_out()
												.getYYYYMMDD());
										rec.set("m_tm_en", 0);

										rec.set("forget_in", "");
										rec.set("forget_out", "");

									}

									// StickTime
									if (timeRec.getString("STICKTM").equals(
											"D")
											&& hmSwipeCard != null
											&& !(hmSwipeCard.isEmpty())) {

										// With STICKTM D and swipes loaded, the first and second
										// raw swipes of the scheduled-in date replace the m times;
										// a missing one sets its forget flag, and a date with no
										// swipes sets both. The lookup key is c_dt_in in
										// getYYYYMMDD form and must match the swipedate strings
										// from Ttimetemp.
										if (hmSwipeCard.get(tr
												.getResult_c_dt_in()
												.getYYYYMMDD()) != null) {

											MyHashMap hm = (MyHashMap) hmSwipeCard
													.get(tr.getResult_c_dt_in()
															.getYYYYMMDD());

											if (hm.get("1") != null) {
												rec.set("m_dt_bg", tr
														.getResult_c_dt_in()
														.getYYYYMMDD());
												rec .set(
														"m_tm_bg",
														hm.getString("1"));
												rec.set("forget_in", "0");
											} else {
												rec.set("forget_in", "1");
											}

											if (hm.get("2") != null) {
												rec.set("m_dt_en", tr
														.getResult_c_dt_in()
														.getYYYYMMDD());
												rec .set(
														"m_tm_en",
														hm.getString("2"));
												rec.set("forget_out", "0");
											} else {
												rec.set("forget_out", "1");
											}
										} else {
											rec.set("forget_in", "1");
											rec.set("forget_out", "1");
										}
									}

								}// if adjust time
								else {

									// With adjust entries, the entry for the shift date sets the
									// calculated end from DT_EN and TM_EN; a missing entry for
									// that date throws into the outer catch, which ends the
									// remaining days.
									MyTreeMap d = (MyTreeMap) hmADJ.get(tr
											.getResultShiftCalendar()
											.getYYYYMMDD());

									CscCalendar cOUT = new CscCalendar(tr
											.getResult_c_dt_in().getYYYYMMDD());
									cOUT.setCSCTime(tr.getResult_c_dt_out()
											.getCSCTime());

									CscCalendar scOUT = new CscCalendar(
											(String) d.get("DT_EN"));
									scOUT.setCSCTime(Float.valueOf(
											(String) d.get("TM_EN"))
											.floatValue());

									CscCalendar smOUT = new CscCalendar(
											(String) d.get("DT_EN"));
									smOUT.setCSCTime(Float.valueOf(
											(String) d.get("TM_EN"))
											.floatValue());

									rec .set("c_dt_bg",
											tr.getResult_c_dt_in()
													.getYYYYMMDD());
									rec.set("c_tm_bg", tr.getResult_c_dt_in()
											.getCSCTime());

									rec.set("c_dt_en", scOUT.getYYYYMMDD());
									rec.set("c_tm_en", scOUT.getCSCTime());

									// Missing swipes blank all four m fields instead of failing
									// the record.
									try {
										rec.set("m_dt_bg", tr
												.getResult_m_dt_in()
												.getYYYYMMDD());
										rec.set("m_tm_bg", tr
												.getResult_m_dt_in()
												.getCSCTime());

										rec.set("m_dt_en", tr
												.getResult_m_dt_out()
												.getYYYYMMDD());
										rec.set("m_tm_en", tr
												.getResult_m_dt_out()
												.getCSCTime());
									} catch (java.lang.NullPointerException e) {
										MyLog
												.error("M_DT_BG field is null or can't find any swipetime for OT on "
														+ scOUT);

										rec.set("m_dt_bg", "");
										rec.set("m_tm_bg", "");
										rec.set("m_dt_en", "");
										rec.set("m_tm_en", "");
									}

									CscCalendar cIN = new CscCalendar(tr
											.getResult_c_dt_in().getYYYYMMDD());
									cIN.setCSCTime(tr.getResult_c_dt_in()
											.getCSCTime());

									// ap_ot is the number of hours from the scheduled in to the
									// adjusted end.
									rec.set("ap_ot", scOUT.subForHour(cIN));

								}

								// Group T with LV type S stores the OT in and out times and status
								// S; otherwise all four bk_ot fields take the scheduled in and the
								// status comes from the result.
								try {
									if (tr.getResultEventGroup().equals("T")
											&& tr.getResultLV_Type().equals(
													"S")) {

										rec .set("bk_ot_dt_in",
												tr.getResult_ot_dt_in()
														.getYYYYMMDD());
										rec.set("bk_ot_tm_in", tr
												.getResult_ot_dt_in()
												.getCSCTime());
										rec.set("bk_ot_dt_out", tr
												.getResult_ot_dt_out()
												.getYYYYMMDD());
										rec.set("bk_ot_tm_out", tr
												.getResult_ot_dt_out()
												.getCSCTime());

										rec.set("status", "S");
									} else {
										rec .set("bk_ot_dt_in",
												tr.getResult_c_dt_in()
														.getYYYYMMDD());
										rec.set("bk_ot_tm_in", tr
												.getResult_c_dt_in()
												.getCSCTime());
										rec.set("bk_ot_dt_out", tr
												.getResult_c_dt_in()
												.getYYYYMMDD());
										rec.set("bk_ot_tm_out", tr
												.getResult_c_dt_in()
												.getCSCTime());

										rec.set("status", tr.getResultStatus());
									}

								} catch (Exception e) {
									MyLog.error(this, upf, e);
								}

								// Full-shift leave is stored as the shift hours; see
								// getActualLeave.
								rec.set("c_lv", getActualLeave(tr));

								rec.set("lv_ty", tr.getResultEventGroup());
								rec.set("tr_type", tr.getResultTR_Type());

								rec.set("ac_ot", tr.getResultAc_ot());

								// OT on Zone
								try {
									// Zone and break columns are written only when the result has
									// them; each failure is logged and that column pair skipped.
									if (tr.getResult_Inzone_begin() != null) {

										rec.set("dt_in_inzone", tr
												.getResult_Inzone_begin()
												.getYYYYMMDD());
										rec.set("tm_in_inzone", tr
												.getResult_Inzone_begin()
												.getCSCTime());
									}
								} catch (Exception e) {
									MyLog.error(this, e);
								}

								try {
									if (tr.getResult_Inzone_end() != null) {
										rec.set("dt_out_inzone", tr
												.getResult_Inzone_end()
												.getYYYYMMDD());
										rec.set("tm_out_inzone", tr
												.getResult_Inzone_end()
												.getCSCTime());
									}
								} catch (Exception e) {
									MyLog.error(this, e);
								}

								try {
									if (tr.getResult_Outzone_begin() != null) {

										rec.set("dt_in_outzone", tr
												.getResult_Outzone_begin()
												.getYYYYMMDD());
										rec.set("tm_in_outzone", tr
												.getResult_Outzone_begin()
												.getCSCTime());
									}
								} catch (Exception e) {
									MyLog.error(this, e);
								}

								try {
									if (tr.getResult_Outzone_end() != null) {
										rec.set("dt_out_outzone", tr
												.getResult_Outzone_end()
												.getYYYYMMDD());
										rec.set("tm_out_outzone", tr
												.getResult_Outzone_end()
												.getCSCTime());
									}
								} catch (Exception e) {
									MyLog.error(this, e);
								}
								// BreakTime on Day

								try {
									if (tr.getResultMidDayStop() != null) {
										try {
											if (tr.getResultMidDayStop()
													.getBeginZone() != null) {

												// Break dates in this path are written with
												// getDDMMYYYY, while the non-working and
												// continued-OT paths use getYYYYMMDD.
												rec .set(
														"dt_breakin",
														(tr
																.getResultMidDayStop()
																.getBeginZone())
																.getDDMMYYYY());
												rec.set("tm_breakin", (tr
														.getResultMidDayStop()
														.getBeginZone())
														.getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
										try {
											if (tr.getResultMidDayStop()
													.getEndZone() != null) {

												rec .set(
														"dt_breakout",
														(tr
																.getResultMidDayStop()
																.getEndZone())
																.getDDMMYYYY());
												rec.set("tm_breakout", (tr
														.getResultMidDayStop()
														.getEndZone())
														.getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
									}
								} catch (Exception e) {
									MyLog.error(this, e);
								}

								// Common time
								try {

									// Common time (o_*) and shift time (sh_*) are written in
									// separate try blocks so a missing date does not block the
									// time columns.
									rec .set("o_dt_bg", tr
											.getResult_o_dt_in()
											.getYYYYMMDD());

									rec.set("o_dt_en", tr.getResult_o_dt_out()
											.getYYYYMMDD());

								} catch (Exception e) {
									MyLog.error(this, e);
								}
								try {
									rec.set("o_tm_bg", tr.getResult_o_dt_in()
											.getCSCTime());
									rec .set(
											"o_tm_en",
											tr.getResult_o_dt_out()
													.getCSCTime());
								} catch (Exception e) {
									MyLog.error(this, e);
								}

								try {

									rec .set("sh_dt_bg", tr
											.getResult_sh_dt_in()
											.getYYYYMMDD());

									rec .set("sh_dt_en", tr
											.getResult_sh_dt_out()
											.getYYYYMMDD());

								} catch (Exception e) {
									MyLog.error(this, e);
								}
								try {
									rec .set("sh_tm_bg",
											tr.getResult_sh_dt_in()
													.getCSCTime());
									rec.set("sh_tm_en", tr
											.getResult_sh_dt_out()
											.getCSCTime());

								} catch (Exception e) {
									MyLog.error(this, e);
								}

								// Manage BreakTime Shift if time enter is in
								// manage BreaKTime Period

								if (tr.getResultEventGroup().equals("T")) {

									// For group T, a common period that ends exactly at the break
									// end is cut back to the break start, and one that starts
									// exactly at the break start moves to the break end. Example:
									// common 8.00 to 13.00 with break 12.00 to 13.00 becomes 8.00
									// to 12.00 in both c_* and o_*.
									CscCalendar b_com_in = new CscCalendar(rec
											.getString("dt_breakin"));
									b_com_in.setCSCTime(rec
											.getFloat("tm_breakin"));

									CscCalendar b_com_out = new CscCalendar(rec
											.getString("dt_breakout"));
									b_com_out.setCSCTime(rec
											.getFloat("tm_breakout"));

									CscCalendar c_com_in = new CscCalendar(rec
											.getString("o_dt_bg"));
									c_com_in.setCSCTime(rec.getFloat("o_tm_bg"));

									CscCalendar c_com_out = new CscCalendar(rec
											.getString("o_dt_en"));
									c_com_out.setCSCTime(rec
											.getFloat("o_tm_en"));

									if (c_com_out.equals(b_com_out)) {
										rec.set("c_dt_en", b_com_in
												.getYYYYMMDD());
										rec.set("c_tm_en", b_com_in
												.getCSCTime());

										rec.set("o_dt_en", b_com_in
												.getYYYYMMDD());
										rec .set("o_tm_en",
												b_com_in.getCSCTime());

									}

									if (c_com_in.equals(b_com_in)) {
										rec.set("c_dt_bg", b_com_out
												.getYYYYMMDD());
										rec.set("c_tm_bg", b_com_out
												.getCSCTime());

										rec.set("o_dt_bg", b_com_out
												.getYYYYMMDD());
										rec .set("o_tm_bg",
												b_com_out.getCSCTime());

									}

								}
								// Correct Common Time in Case Shift Time
								// equerly Break Time Period
								try {
									// A record whose calculated period equals the break exactly is
									// dropped: continue skips putNewRecord and i, so the next
									// record reuses this sequence number. A read failure only logs
									// a warning and the record is kept.
									CscCalendar c1 = new CscCalendar(rec
											.getString("c_dt_bg"));
									c1.setCSCTime(rec.getFloat("c_tm_bg"));

									CscCalendar c2 = new CscCalendar(rec
											.getString("c_dt_en"));
									c2.setCSCTime(rec.getFloat("c_tm_en"));

									CscCalendar b1 = new CscCalendar(rec
											.getString("dt_breakin"));
									b1.setCSCTime(rec.getFloat("tm_breakin"));

									CscCalendar b2 = new CscCalendar(rec
											.getString("dt_breakout"));
									b2.setCSCTime(rec.getFloat("tm_breakout"));

									if (c1.equals(b1) && c2.equals(b2)) {
										continue;
									}

								} catch (Exception e) {
									MyLog
											.debug("!! Warning : error in checking swipe-in or out on break time !! ");
								}

								rec.set("iswork", tr.getResultIsWork());
								rec.set("eventgrp", tr.getResultEventGroup());

								// For leave documents the actual event is kept as the old event
								// group.
								if (tr.getResultDocType().equals("A"))
									rec.set("oldeventgrp", tr.getActualEvent());
								else
									rec.set("oldeventgrp", tr
											.getResultOldEventGroup());

								// Codes of the nearest non-M shift on the previous and next day,
								// taken from the widened calendar.
								rec.set("previousshift",
										getPreviousShiftData(key, ws, wstmp));
								rec.set("nextshift",
										getNextShiftData(key, ws, wstmp));

								rec.set("source_in", tr.getResult_Sourcein());
								rec.set("source_out", tr.getResult_Sourceout());
								rec.set("ot_workarea", tr.getResult_Workarea());
								rec.set("ot_salatype", tr.getResult_Salatype());

								// Without a next-shift swipe the record's own out swipe is stored;
								// if that is null too, the failure is only logged and the columns
								// stay unset. The previous-shift block below works the same way
								// with the in swipe.
								try {
									CscCalendar cNxtShSw = tr
											.getResultNextShiftSwipe();
									if (cNxtShSw != null) {
										rec.set("DT_NEXT_SHIFT_SWIPE", cNxtShSw
												.getYYYYMMDD());
										rec.set("TM_NEXT_SHIFT_SWIPE",
												cNxtShSw.getCSCTime());
									} else {
										// ไม่ต้องมีกะ ให้ใส่ m_dt_out
										CscCalendar cMOut = tr
												.getResult_m_dt_out();
										rec.set("DT_NEXT_SHIFT_SWIPE", cMOut
												.getYYYYMMDD());
										rec .set("TM_NEXT_SHIFT_SWIPE",
												cMOut.getCSCTime());
									}

								} catch (Exception e1) {
									MyLog.debug("Next shift swipe is null !!");
								}

								try {
									CscCalendar cPrvShSw = tr
											.getResultPrevShiftSwipe();
									if (cPrvShSw != null) {
										rec.set("DT_PREV_SHIFT_SWIPE", cPrvShSw
												.getYYYYMMDD());
										rec.set("TM_PREV_SHIFT_SWIPE",
												cPrvShSw.getCSCTime());
									} else {
										// ไม่ต้องมีกะ ให้ใส่ m_dt_in
										CscCalendar cMIn = tr
												.getResult_m_dt_in();
										rec.set("DT_PREV_SHIFT_SWIPE", cMIn
												.getYYYYMMDD());
										rec .set("TM_PREV_SHIFT_SWIPE",
												cMIn.getCSCTime());
									}

								} catch (Exception e1) {
									MyLog
											.debug("Previous shift swipe is null !!");
								}

								// OT-related document types O, B and OM store no borrowed cost
								// center; other types store the result's sala type.
								if (tr.getResultDocType().equals("O")
										|| tr.getResultDocType().equals("B")
										|| tr.getResultDocType().equals("OM"))
									rec.set("cost_borrow", "");
								else
									rec.set("cost_borrow", tr
											.getResult_Salatype());
								
								rec.set("ot_type", tr.getResult_OT_type());
								rec.set("ot_time0", tr.getResult_OT_time0());
								rec.set("machine_in", tr.getResult_Machinein());
								rec.set("machine_out", tr
										.getResult_Machineout());
								rec.set("hour_s", tr.getResultHour_s());
								rec.set("docstatus", tr.getResult_DocStatus());

								// Warning error11;
								if (errorDayShiftResult != null
										&& !errorDayShiftResult.isEmpty()
										&& errorDayShiftResult.containsKey("11")
										&& (rec.getString("tr_type").indexOf(
												"H") > -1 || rec.getString(
												"tr_type").indexOf("I") > -1)) {
									// Warning 11 on a holiday-type record: the times of the day's
									// holiday swipes whose source is not 9 are joined in 0.00
									// format, each followed by a comma; for example, swipes at 8
									// and 17.5 give 8.00,17.50, in warn11.
									String swipeHoliday = "";
									String swipeHolidayTime = "";
									String swipeKey = "";

									if (dShift.getSwipeHoliday().size() > 0) {
										for (int j = 0; j < dShift
												.getSwipeHoliday().size(); j++) {
											swipeKey = (String) dShift
													.getSwipeHoliday()
													.elementAt(j);
											SwipeRecord SR = dShift
													.getSwipeTrans()
													.getSwipeRecord(
															Long
																	.parseLong((String) dShift
																			.getSwipeHoliday()
																			.elementAt(
																					j)));
											if (SR != null
													&& !SR.getSource().equals(
															"9")) {
												swipeHoliday = swipeHoliday
														+ swipeKey + ",";
												swipeHolidayTime = swipeHolidayTime
														+ df.format(SR
																.getTime())
														+ ",";
											}
										}
										rec.set("warn11", swipeHolidayTime);
									}
								}
								// SetUnused Flog
								if (!hmUnused.isEmpty()
										&& hmUnused.get(tr
												.getResult_c_dt_in()
												.getDDMMYYYY()) != null) {

									// Ten unused values for the scheduled-in date, looked up in
									// getDDMMYYYY form to match loadUnused.
									MyHashMap h = (MyHashMap) hmUnused
											.get(tr.getResult_c_dt_in()
													.getDDMMYYYY());
									rec.set("unused1",
											h.getString("un1_value"));
									rec.set("unused2",
											h.getString("un2_value"));
									rec.set("unused3",
											h.getString("un3_value"));
									rec.set("unused4",
											h.getString("un4_value"));
									rec.set("unused5",
											h.getString("un5_value"));
									rec.set("unused6",
											h.getString("un6_value"));
									rec.set("unused7",
											h.getString("un7_value"));
									rec.set("unused8",
											h.getString("un8_value"));
									rec.set("unused9",
											h.getString("un9_value"));
									rec.set("unused10",
											h.getString("un10_value"));
								}

								// StickTime

								if (timeRec.getString("STICKTM").equals("N")) {

									// With STICKTM N, a single missing swipe is filled from the
									// other end, giving a zero-length period, and both forget
									// flags are cleared. Example: only an out swipe at 17.00 gives
									// m start and end both at 17.00.
									if (rec.getString("forget_in").equals("1")
											&& !rec.getString("forget_out")
													.equals("1")) {
										// กรณี ตอกบัตรออก เพิ่มตอนเย็น

										rec .set("m_dt_bg",
												rec.getString("m_dt_en"));
										rec.set("m_tm_bg", rec
												.getString("m_tm_en"));

									}
									if (rec.getString("forget_out").equals("1")
											&& !rec.getString("forget_in")
													.equals("1")) {
										// กรณี ตอกบัตรเข้า เพิ่มตอนเย็น

										rec .set("m_dt_en",
												rec.getString("m_dt_bg"));
										rec.set("m_tm_en", rec
												.getString("m_tm_bg"));

									}

									rec.set("forget_in", "0");
									rec.set("forget_out", "0");

								}
								// reset flag forget time if available on
								// cal1
								CscCalendar today = new CscCalendar();

								// For today or later, and not a leave document, swipes still
								// missing are filled with the scheduled times and marked source A;
								// these dates are written with getDDMMYYYY.
								if (rec.getCscCalendar("dateid").afterEqualsDate(
										today)
										&& !tr.getResultDocType().equals("A")) {

									if (rec.getString("forget_in").equals("1")) {
										rec .set("m_dt_bg",
												tr.getResult_c_dt_in()
														.getDDMMYYYY());
										rec.set("m_tm_bg", tr
												.getResult_c_dt_in()
												.getCSCTime());
										rec.set("forget_in", "0");
										rec.set("source_in", "A");
									}
									if (rec.getString("forget_out").equals("1")) {
										rec.set("m_dt_en", tr
												.getResult_c_dt_out()
												.getDDMMYYYY());
										rec.set("m_tm_en", tr
												.getResult_c_dt_out()
												.getCSCTime());
										rec.set("forget_out", "0");
										rec.set("source_out", "A");
									}
								}

								// These values survive the loop but are not read after it; only
								// hour_s and date feed the header.
								docType = tr.getResultDocType();
								oldDocType = tr.getResultOldDocType();
								eventgrp = tr.getResultEventGroup();
								chkDate = tr.getResultShiftCalendar()
										.getYYYYMMDD();

								hour_s = tr.getResultHour_s();

								// Each record is a Ttime_current1 that receives the shared maps,
								// the employee and time code records, its own clone of hashOT and
								// calOT before break times are resolved; procDayNightShift then
								// sets any matching day/night payroll code and amount.
								Ttime_current1 t1 = (Ttime_current1) rec;
								t1.setParam("rsc_skip", "true");

								t1.setTimeHashMap(hmTime);
								t1.setDayTimeHashMap(hmDayTime);
								t1.setEmpRecord(empRec);
								t1.setTimeRecord(timeRec);
								t1.setOTHashMap((MyTreeMap) hashOT.clone());
								t1.setHolidayHashMap(hmHoliday);
								t1.setCalOTProcess(calOT);
								t1.setCostcenter(hmCostcenter);
								t1.setBusLate(hmBusLate);
								t1.setUnused(hmUnused);

								t1.FindTimeOnBreak(t1, tr
										.getResultPropertyShf(), vcSwipeTime);

								procDayNightShift(rec);

								// The last record's shift properties decide the flexible-time
								// check for the header.
								hmShiftProp = tr.getResultPropertyShf();
								dbTCurrent1.putNewRecord(rec);
								recCount++;

								i++;
							}
						}
						// ** End

					}
					// Days with at least one record get one header dated with the last record's
					// date and holding its hour_s.
					if (recCount > 0) {

						// Create Sum Ttime_current In Child calOT
						if (recTCurrent == null) {
							recTCurrent = new InitialRecord(upf).getDbRecord(
									"Ttime_current");
							recTCurrent.setParam("rsc_skip", "true");
							recTCurrent.setColumn("*");
						}

						recTCurrent.clearField();

						recTCurrent.set("employeeid", empRec
								.getString("employeeid"));
						recTCurrent.set("companyid", empRec
								.getString("companyid"));
						recTCurrent.set("time0id", empRec.getString("time0"));
						recTCurrent.set("dateid", date.getYYYYMMDD());

						recTCurrent.set("hour_s", hour_s);

						recTCurrent.putChild(dbTCurrent1);
						Ttime_current t = (Ttime_current) recTCurrent;
						t.setEmpRecord(empRec);

						t.setShiftProp(ws.getShiftProperty());
						
						t.setShiftPropList(ws.shiftPropList);
						
						// The children are summed into the header before the flexible-time check
						// reads EVENTGRP from it.
						t.calulateSumDatainChild();
						t.setDataRecord();

						// calculate Flexible time
						if (isFlexibleShift(hmShiftProp)
								&& recTCurrent != null
								&& !recTCurrent.getString("EVENTGRP")
										.equalsIgnoreCase("H")
								&& !recTCurrent.getString("EVENTGRP")
										.equalsIgnoreCase("I")) {

							calFlexibleTime(recTCurrent,
									getShiftData(dbTCurrent1));

						}

						// OT and compensate processing run after any flexible adjustment and
						// before the header is saved.
						t.ProcessOT();

						t.processCompensate();

						recTCurrent.save();

						// Save OT Continue
						if (hmADJ != null && !hmADJ.isEmpty()
								&& date != null) {

							// Adjust entries for dates other than this header's date are written
							// as separate continued-OT days.
							hmADJ.remove(date.getYYYYMMDD());
							saveOTContinue(empRec, hmADJ, tResult, timeRec);
						}
					}

					// Runs for each in-range day that reaches this point, even when no record was
					// written; recTCurrent may then hold an earlier day's header or still be null.
					postProcessTrigger(ws, recTCurrent);

				}
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Splits a flexible-time day into worked time, leave and absence over the day's detail
	 * records, whose order matters. The first record supplies hour_s and the break. Work hours
	 * (hour_d of non-leave records) and leave (m_lv of doctype A) are summed; a leave next to work
	 * adds the break length back to that work record. A total below hour_s is posted as absence;
	 * otherwise absence is cleared.
	 */
	private void calFlexibleTime(DbRecord tcur, Vector vc) {

		CscTime lv = new CscTime();
		CscTime lt = new CscTime();
		CscTime hour_d = new CscTime();
		CscTime total = new CscTime();
		CscTime hour_s = new CscTime();
		CscCalendar bkst = new CscCalendar();
		CscCalendar bken = new CscCalendar();

		boolean isleaveOnlast = false;

		try {
			boolean isdeductbreak = false;
			boolean isleave = false;
			int leaveidx = -1;

			for (int i = 0; i < vc.size(); i++) {
				// detail is vector
				DbRecord db = (DbRecord) vc.get(i);

				// hour_s and the break come only from the first record.
				if (i == 0) {
					hour_s.add(db.getFloat("hour_s"));

					bkst = new CscCalendar(db.getString("dt_breakin"));
					bkst.setCSCTime(db.getFloat("tm_breakin"));

					bken = new CscCalendar(db.getString("dt_breakout"));
					bken.setCSCTime(db.getFloat("tm_breakout"));
				}

				if (db.getString("doctype").equals("A")) {
					lv.add(db.getFloat("m_lv"));
				} else {
					hour_d.add(db.getFloat("hour_d"));
				}

				lt.add(db.getFloat("lt"));

				// A trailing leave after another record adds the break length to the previous
				// record's hour_d; total is corrected by the difference because the old value was
				// already summed. Example: work 4 then leave 4 with a one-hour break: previous
				// hour_d becomes 5, total starts at 1 and ends at 1 + 4 + 4 = 9.
				if (i == vc.size() - 1 && i > 0
						&& db.getString("doctype").equals("A")) {
					// deduct break time

					isleaveOnlast = true;

					CscTime cst = new CscTime();
					DbRecord pre = (DbRecord) vc.get(i - 1);

					cst.add(pre.getFloat("hour_d"));
					cst.add(bken.subForHour(bkst));

					total.sub(pre.getFloat("hour_d"));

					pre.set("hour_d", cst.getFloat());

					total.add(pre.getFloat("hour_d"));

				} else if (db.getString("doctype").equals("A")
						&& !isdeductbreak) {

					// Otherwise the first leave adds the break length to the following record's
					// hour_d, once per day; the next iteration then sums that increased value.
					isdeductbreak = true;

					if (i + 1 <= vc.size() - 1) {

						DbRecord next = (DbRecord) vc.get(i + 1);

						CscTime cst = new CscTime();
						cst.add(next.getFloat("hour_d"));
						cst.add(bken.subForHour(bkst));

						next.set("hour_d", cst.getFloat());
					}
				}
			}

			total.add(hour_d);
			total.add(lv);

			// Shortfall case. Example: one work record with hour_d 6 and hour_s 8 gives total 6,
			// absent 2; the record gets eventgrp J and m_lv 2 and keeps hour_d 6.
			if (total.getFloat() < hour_s.getFloat()) {

				hour_s.sub(total);

				float absent = hour_s.getFloat();

				for (int i = 0; i < vc.size(); i++) {
					// detail is vector
					DbRecord db = (DbRecord) vc.get(i);

					if (!db.getString("eventgrp").equals("H")
							&& !db.getString("eventgrp").equals("I")

							&& !db.getString("doctype").equals("A")) {

						tcur.set("absent", absent);
						db.set("eventgrp", "J");

						// The absence is put on the last non-leave record, or on the one before a
						// trailing leave; other non-leave records get m_lv 0.
						if (isleaveOnlast) {

							if (i == vc.size() - 2)
								db.set("m_lv", absent);
							else
								db.set("m_lv", 0);

						} else {

							if (i == vc.size() - 1)
								db.set("m_lv", absent);
							else
								db.set("m_lv", 0);

						}

					}
					// With a single record, hour_d is rewritten to the summed work hours, or to 0
					// when total is negative.
					if (vc.size() == 1) {
						if (total.getFloat() < 0)
							db.set("hour_d", 0);
						else
							db.set("hour_d", hour_d.getFloat());
					}
				}
			} else {

				// No shortfall: absence 0, and non-leave records get m_lv 0 and group T unless
				// they are O.
				tcur.set("absent", 0);

				for (int i = 0; i < vc.size(); i++) {
					// detail is vector
					DbRecord db = (DbRecord) vc.get(i);

					if (!db.getString("doctype").equals("A")) {
						db.set("m_lv", 0);
						if (!db.getString("eventgrp").equals("O"))
							db.set("eventgrp", "T");
					}

					if (vc.size() == 1) {
						db.set("hour_d", hour_d.getFloat());
					}

				}
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	/**
	 * Collects the table's current records from first to eof; calFlexibleTime changes these record
	 * objects directly.
	 */
	private Vector getShiftData(DbTable tcur1) {
		Vector vc = new Vector();

		try {
			tcur1.first();
			while (!tcur1.eof()) {
				vc.add(tcur1.getCurrentRecordManager());
				tcur1.next();
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return vc;
	}

	/**
	 * True only when the record's sticktm is T, in any case; a read failure gives false.
	 */
	private boolean isFlexibleShift(DbRecord db) {
		try {
			// IF NOT Flexible time return false
			if (!db.getString("sticktm").equalsIgnoreCase("T"))
				return false;

			return true;
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return false;
	}

	/**
	 * Same test on the STICKTM key of a shift property map; a missing key or map gives false
	 * through the catch.
	 */
	private boolean isFlexibleShift(HashMap hmDb) {
		try {

			// IF NOT Flexible time return false

			String stick = (String) hmDb.get("STICKTM");

			if (!stick.equalsIgnoreCase("T"))
				return false;

			return true;
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return false;
	}

	/**
	 * Returns false unless hmTimeRec has a key sticktm, then tests that key in hm for T.
	 */
	private boolean isFlexiblShift(HashMap hm) {

		String sticktm = "";
		try {

			// check if hmTimeRec contains "sticktm"
			if (!hmTimeRec.containsKey("sticktm")) {
				return false;
			}

			sticktm = (String) hm.get("sticktm");
			if (!sticktm.equalsIgnoreCase("T")) {
				return false;
			}

			return true;

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return false;

	}

	/**
	 * Returns a new empty map whatever the employee.
	 */
	public MyHashMap loadOTAdjust(String employeeid) {
		MyHashMap hm = new MyHashMap();
		StringBuffer filter = new StringBuffer();

		return hm;
	}

	/**
	 * Builds date (getDDMMYYYY) to new cost center from Tborrow_emp1 for the employee.
	 */
	public MyHashMap loadDayChangeCostcenter(String employeeid) {
		MyHashMap hm = new MyHashMap();

		try {
			if (inqCostcenter == null) {
				inqCostcenter = new InitialInquiry(upf).getDbInquiry();
				inqCostcenter.setSchemaName(upf.getSchemaName());
				inqCostcenter.initMyTable("Tborrow_emp1", "", "");
				inqCostcenter.setColumn("*");
			}

			// Only borrow periods lying entirely within cs1..cs2 match this filter.
			inqCostcenter.setFilter("employeeid='" + employeeid + "' and "
					+ "(start_date >='" + cs1.getYYYYMMDD()
					+ "' and end_date<='" + cs2.getYYYYMMDD() + "')");
			inqCostcenter.refresh();

			while (inqCostcenter.next()) {
				DbRecord rec = inqCostcenter.getCurrentDbRecord();
				String costCode = rec.getString("new_costcenter");
				CscCalendar c1 = new CscCalendar(rec.getString("start_date"));
				CscCalendar c2 = new CscCalendar(rec.getString("end_date"));

				// Each day from start to end inclusive maps to the new cost center, and a later
				// row for the same day overwrites. Example: a row from day 3 to day 5 adds three
				// entries.
				while (c1.beforeEqualsDate(c2)) {
					hm.put(c1.getDDMMYYYY(), costCode);
					c1.incDate();
				}
			}

		} catch (Exception e) {
			MyLog.error("Can't Load Costcenter ", e);
		}
		return hm;
	}

	/**
	 * Builds date (getDDMMYYYY) to timelate for cs1..cs2; a second row on the same date overwrites
	 * the first.
	 */
	public MyHashMap loadBusLate(String employeeid) {
		MyHashMap hm = new MyHashMap();
		StringBuffer filter = new StringBuffer();
		try {
			filter.append("employeeid='").append(employeeid).append("' and ")
					.append("(datelate between '");
			filter.append(cs1.getYYYYMMDD()).append("' and '").append(
					cs2.getYYYYMMDD()).append("')");

			if (inqBusLate == null) {
				inqBusLate = new InitialInquiry(upf).getDbInquiry();
				inqBusLate.setSchemaName(upf.getSchemaName());
				inqBusLate.initMyTable("Mbus_late1", "", "");
				inqBusLate.setColumn("*");
			}

			inqBusLate.setFilter(filter.toString());
			inqBusLate.refresh();

			while (inqBusLate.next()) {

				DbRecord rec = inqBusLate.getCurrentDbRecord();
				CscCalendar cs = new CscCalendar(rec.getString("datelate"));
				hm.put(cs.getDDMMYYYY(), rec.getString("timelate"));
			}

		} catch (Exception e) {
			MyLog.error("Can't Load BusLate ", e);
		}
		return hm;
	}

	/**
	 * Loads every Otformula row, ordered by formulaid, into a map of its field values as strings;
	 * the field names come from the record's comma-separated field list.
	 */
	public MyTreeMap loadOTFormula() {
		MyTreeMap hFormula = new MyTreeMap();

		try {

			if (inqFormula == null) {
				inqFormula = new InitialInquiry(upf).getDbInquiry();
				inqFormula.setSchemaName(upf.getSchemaName());
				inqFormula.initMyTable("Otformula", "", "formulaid");
				inqFormula.setColumn("*");
			}

			inqFormula.refresh();
			while (inqFormula.next()) {
				DbRecord rec = inqFormula.getCurrentDbRecord();
				String key = rec.getString("formulaid");
				MyHashMap hProp = new MyHashMap();
				StringTokenizer str = new StringTokenizer(rec.getFieldList(),
						",");

				while (str.hasMoreTokens()) {
					String field = str.nextToken();
					hProp.put(field, rec.getString(field));
				}

				hFormula.put(key, hProp);
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hFormula;
	}

	/**
	 * Builds date (getDDMMYYYY) to 30 values, un1..un10 each with value, doctype and docno, for
	 * cs1..cs2; a later row on the same date overwrites.
	 */
	public MyHashMap loadUnused(String employeeid) {

		MyHashMap hm = new MyHashMap();
		StringBuffer filter = new StringBuffer();

		try {
			filter.append("employeeid='").append(employeeid).append("' and ")
					.append("(dateid between '");
			filter.append(cs1.getYYYYMMDD()).append("' and '").append(
					cs2.getYYYYMMDD()).append("')");

			if (inqUnused == null) {
				inqUnused = new InitialInquiry(upf).getDbInquiry();
				inqUnused.setSchemaName(upf.getSchemaName());
				inqUnused.initMyTable("Mempl_unused", "", "");
				inqUnused.setColumn("*");
			}

			inqUnused.setFilter(filter.toString());
			inqUnused.refresh();

			while (inqUnused.next()) {
				DbRecord rec = inqUnused.getCurrentDbRecord();
				CscCalendar cs = new CscCalendar(rec.getString("dateid"));

				MyHashMap hmTemp = new MyHashMap();
				hmTemp.put("un1_value", rec.getString("un1_value"));
				hmTemp.put("un1_doctype", rec.getString("un1_doctype"));
				hmTemp.put("un1_docno", rec.getString("un1_docno"));
				hmTemp.put("un2_value", rec.getString("un2_value"));
				hmTemp.put("un2_doctype", rec.getString("un2_doctype"));
				hmTemp.put("un2_docno", rec.getString("un2_docno"));
				hmTemp.put("un3_value", rec.getString("un3_value"));
				hmTemp.put("un3_doctype", rec.getString("un3_doctype"));
				hmTemp.put("un3_docno", rec.getString("un3_docno"));
				hmTemp.put("un4_value", rec.getString("un4_value"));
				hmTemp.put("un4_doctype", rec.getString("un4_doctype"));
				hmTemp.put("un4_docno", rec.getString("un4_docno"));
				hmTemp.put("un5_value", rec.getString("un5_value"));
				hmTemp.put("un5_doctype", rec.getString("un5_doctype"));
				hmTemp.put("un5_docno", rec.getString("un5_docno"));
				hmTemp.put("un6_value", rec.getString("un6_value"));
				hmTemp.put("un6_doctype", rec.getString("un6_doctype"));
				hmTemp.put("un6_docno", rec.getString("un6_docno"));
				hmTemp.put("un7_value", rec.getString("un7_value"));
				hmTemp.put("un7_doctype", rec.getString("un7_doctype"));
				hmTemp.put("un7_docno", rec.getString("un7_docno"));
				hmTemp.put("un8_value", rec.getString("un8_value"));
				hmTemp.put("un8_doctype", rec.getString("un8_doctype"));
				hmTemp.put("un8_docno", rec.getString("un8_docno"));
				hmTemp.put("un9_value", rec.getString("un9_value"));
				hmTemp.put("un9_doctype", rec.getString("un9_doctype"));
				hmTemp.put("un9_docno", rec.getString("un9_docno"));
				hmTemp.put("un10_value", rec.getString("un10_value"));
				hmTemp.put("un10_doctype", rec.getString("un10_doctype"));
				hmTemp.put("un10_docno", rec.getString("un10_docno"));

				hm.put(cs.getDDMMYYYY(), hmTemp);
			}

		} catch (Exception e) {
			MyLog
					.error("!! Error in TransferTimeProcess.loadUnused : Can't Load Unused !!");
		}
		return hm;
	}

	/**
	 * Writes each result of one day in wstmp as its own ttime_current1 detail with TR type H0 and
	 * its own ttime_current header, so a day with two results saves two headers. Results are
	 * generated here, the shared maps are refreshed from each record, and the header is summed,
	 * optionally adjusted for flexible time, run through OT and compensate processing and saved. A
	 * failure on one result is logged and the loop moves on.
	 */
	private void saveDayNotWorking(WorkingShift wstmp, DbRecord empRec,
			String key, DbRecord timeRec) {

		DayShift dShifttmp = (DayShift) wstmp.get(key);

		dShifttmp.findHolidaySwipe();
		dShifttmp.genProcessResult();

		HashMap errorDayShiftResult = dShifttmp.getErrorResult();
		DecimalFormat df = new DecimalFormat("0.00");

		Iterator IT1 = dShifttmp.keySet().iterator();

		int i = 1;
		while (IT1.hasNext()) {
			float hour_s = 0;
			String key1 = (String) IT1.next();

			try {
				TimeResult tr = (TimeResult) dShifttmp.get(key1);

				if (tr != null) {

					CscCalendar date = new CscCalendar(tr
							.getResultShiftCalendar().getYYYYMMDD());

					// init value for record
					getTCurrent1ForNonWorkingDay();

					// The table is emptied for each result, so every header saved below has
					// exactly this one child.
					DbRecord rec = dbTCurrent1NoWork.getNewRecord();
					rec.setColumn("*");

					rec
							.set("employeeid", empRec
									.getString("employeeid"));
					rec.set("companyid", empRec.getString("companyid"));
					// The detail is dated by the scheduled-in date, while its header uses the
					// shift calendar date.
					rec.set("dateid", tr.getResult_c_dt_in().getYYYYMMDD());

					rec.set("docno", tr.getResultDocNo());
					rec.set("doctype", tr.getResultDocType());
					rec.set("olddoctype", tr.getResultOldDocType());
					rec.set("olddocno", tr.getResultOldDocNo());
					rec.set("sequence", getStringID(i, 2));

					if (!tr.getResultTimeCode()
							.equalsIgnoreCase("HOLIDAY"))

						rec.set("time0id", tr.getResultTimeCode());
					else
						rec.set("time0id", empRec.getString("time0"));

					rec.set("c_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
					rec.set("c_dt_en", tr.getResult_c_dt_out().getYYYYMMDD());

					rec.set("c_tm_bg", tr.getResult_c_dt_in().getCSCTime());
					rec.set("c_tm_en", tr.getResult_c_dt_out().getCSCTime());

					try {
						MyLog.debug("!! day not working : "
								+ rec.getString("dateid"));
						MyLog.debug("!! day not working swipe time : "
								+ tr.getResult_m_dt_in());
						if (tr.getResult_m_dt_in() != null) {
							rec.set("m_dt_bg", tr.getResult_m_dt_in()
									.getYYYYMMDD());
							rec.set("m_tm_bg", tr.getResult_m_dt_in()
									.getCSCTime());
						} else {
							// Without an in swipe, the scheduled-in calendar object itself is
							// stored with time 0; the out side below does the same with the
							// scheduled in.
							rec.set("m_dt_bg", tr.getResult_c_dt_in());
							rec.set("m_tm_bg", 0);
						}
					} catch (Exception e) {
						MyLog
								.error("!! Error on setting [m_dt_bg,m_tm_bg,m_dt_bg,m_tm_bg] in TransferTimeProcess.saveDayNotWorking() !!");
					}

					try {
						MyLog.debug("!! day not working : "
								+ rec.getString("dateid"));
						MyLog.debug("!! day not working swipe time out : "
								+ tr.getResult_m_dt_out());
						if (tr.getResult_m_dt_out() != null) {
							rec.set("m_dt_en", tr.getResult_m_dt_out()
									.getYYYYMMDD());
							rec.set("m_tm_en", tr.getResult_m_dt_out()
									.getCSCTime());
						} else {
							rec.set("m_dt_en", tr.getResult_c_dt_in());
							rec.set("m_tm_en", 0);
						}
					} catch (Exception e) {
						MyLog
								.error("!! Error on setting [m_dt_en,m_tm_en,m_dt_en,m_tm_en] in TransferTimeProcess.saveDayNotWorking() !!");
					}

					CscCalendar breakIN = tr.getResultMidDayStop() != null ? tr.getResultMidDayStop()
							.getBeginZone() : null;
					CscCalendar breakOUT = tr.getResultMidDayStop() != null ? tr.getResultMidDayStop()
							.getEndZone() : null;

					try {
						if (tr.getResultMidDayStop() != null) {

							try {
								if (breakIN != null) {
									rec.set("dt_breakin", breakIN
											.getYYYYMMDD());
									rec.set("tm_breakin", breakIN
											.getCSCTime());
								}
							} catch (Exception e) {
								MyLog
										.error("!! Error on setting [dt_breakin,tm_breakin] in TransferTimeProcess.saveDayNotWorking() !!");
							}

							try {
								if (breakOUT != null) {
									rec .set("dt_breakout",
											breakOUT.getYYYYMMDD());
									rec.set("tm_breakout", breakOUT
											.getCSCTime());
								}
							} catch (Exception e) {
								MyLog
										.error("!! Error on setting [dt_breakout,tm_breakout] in TransferTimeProcess.saveDayNotWorking() !!");
							}

						}
					} catch (Exception e) {
						MyLog
								.error("!! Error on setting [##_breakin,##_breakout] tr.getResultMidDayStop is null in TransferTimeProcess.saveDayNotWorking() !!");
					}

					// Common time
					rec.set("o_dt_bg", tr.getResult_o_dt_in().getYYYYMMDD());
					rec .set("o_dt_en",
							tr.getResult_o_dt_out().getYYYYMMDD());

					rec.set("o_tm_bg", tr.getResult_o_dt_in().getCSCTime());
					rec.set("o_tm_en",
							tr.getResult_o_dt_out().getCSCTime());

					rec .set("sh_dt_bg",
							tr.getResult_sh_dt_in().getYYYYMMDD());
					rec .set("sh_dt_en",
							tr.getResult_sh_dt_out().getYYYYMMDD());

					rec .set("sh_tm_bg",
							tr.getResult_sh_dt_in().getCSCTime());
					rec.set("sh_tm_en",
							tr.getResult_sh_dt_out().getCSCTime());

					// H-0
					rec.set("tr_type", "H0");
					rec.set("iswork", tr.getResultIsWork());
					rec.set("eventgrp", tr.getResultEventGroup());
					rec.set("oldeventgrp", tr.getResultOldEventGroup());

					// calculate ^1 key
					String keyShift = empRec.getString("employeeid")
							+ empRec.getString("companyid")
							+ tr.getResultShiftCalendar().getYYYYMMDD()
							+ getStringID(i, 2);

					// Previous and next codes come from the calendar unless hshShift holds an
					// override for this key.
					String previousShift = getPreviousShiftData(key, wstmp, wstmp);
					if (hshShift.containsKey(keyShift))
						previousShift = ((String) hshShift.get(keyShift))
								.substring(0, 1);

					String nextShift = getNextShiftData(key, wstmp, wstmp);
					if (hshShift.containsKey(keyShift))
						nextShift = ((String) hshShift.get(keyShift))
								.substring(1, 2);
					
					rec.set("previousshift", previousShift);
					rec.set("nextshift", nextShift);
					rec.set("source_in", tr.getResult_Sourcein());
					rec.set("source_out", tr.getResult_Sourceout());
					rec.set("ot_workarea", tr.getResult_Workarea());

					rec.set("ot_salatype", tr.getResult_Salatype());
					rec.set("cost_borrow", tr.getResult_Salatype());
					rec.set("ot_type", tr.getResult_OT_type());
					rec.set("ot_time0", tr.getResult_OT_time0());
					rec.set("machine_in", tr.getResult_Machinein());
					rec.set("machine_out", tr.getResult_Machineout());
					rec.set("hour_s", tr.getResultHour_s());
					rec.set("docstatus", tr.getResult_DocStatus());

					// Set hour_d from working period
					CscCalendar cin = rec.getCscCalendar("m_dt_bg");
					// hour_d is the number of hours from the stored m start to m end; with both
					// swipes missing, both ends are the scheduled-in date at time 0.
					cin.setCSCTime(rec.getFloat("m_tm_bg"));

					CscCalendar cout = rec.getCscCalendar("m_dt_en");
					cout.setCSCTime(rec.getFloat("m_tm_en"));

					rec.set("hour_d", cout.subForHour(cin));
					// Warning error11;
					if (errorDayShiftResult != null
							&& !errorDayShiftResult.isEmpty()
							&& errorDayShiftResult.containsKey("11")
							&& (rec.getString("tr_type").indexOf("H") > -1 || rec
									.getString("tr_type").indexOf("I") > -1)) {
						String swipeHoliday = "";
						String swipeHolidayTime = "";
						String swipeKey = "";

						if (dShifttmp.getSwipeHoliday().size() > 0) {
							for (int j = 0; j < dShifttmp.getSwipeHoliday()
									.size(); j++) {
								swipeKey = (String) dShifttmp.getSwipeHoliday()
										.elementAt(j);
								SwipeRecord SR = dShifttmp.getSwipeTrans()
										.getSwipeRecord(
												Long
														.parseLong((String) dShifttmp
																.getSwipeHoliday()
																.elementAt(j)));
								if (SR != null
										&& !SR.getSource().equals("9")) {
									swipeHoliday = swipeHoliday + swipeKey
											+ ",";
									swipeHolidayTime = swipeHolidayTime
											+ df.format(SR.getTime()) + ",";
								}
							}
							rec.set("warn11", swipeHolidayTime);
						}
					}
					// SetUnused Flog
					if (!hmUnused.isEmpty()
							&& hmUnused.get(tr.getResult_c_dt_in()
									.getDDMMYYYY()) != null) {

						MyHashMap h = (MyHashMap) hmUnused.get(tr
								.getResult_c_dt_in().getDDMMYYYY());
						// Only the first five unused values are copied in this path.
						rec.set("unused1", h.getString("un1_value"));
						rec.set("unused2", h.getString("un2_value"));
						rec.set("unused3", h.getString("un3_value"));
						rec.set("unused4", h.getString("un4_value"));
						rec.set("unused5", h.getString("un5_value"));
					}

					hour_s = tr.getResultHour_s();

					// set just want new calculate
					rec.set("loadDataTime", "true");

					// The shared maps are handed in before the record joins the table, and the
					// maps it returns replace the shared ones, so anything it loaded is reused on
					// later days.
					Ttime_current1 t1 = (Ttime_current1) rec;
					t1.setTimeHashMap(hmTime);
					t1.setDayTimeHashMap(hmDayTime);
					t1.setEmpRecord(empRec);
					t1.setTimeRecord(timeRec);
					t1.setOTHashMap((MyTreeMap) hashOT.clone());
					t1.setHolidayHashMap(hmHoliday);
					t1.setCalOTProcess(calOT);
					t1.setCostcenter(hmCostcenter);
					t1.setBusLate(hmBusLate);
					t1.setUnused(hmUnused);

					dbTCurrent1NoWork.putNewRecord(rec);

					// set the calculated property to the class
					hmTime = t1.getTimeHashMap();
					hmDayTime = t1.getDayTimeHashMap();
					hmHoliday = t1.getHolidayHashMap();

					// Create Sum Ttime_current In Child calOT
					if (recTCurrentNoWork == null) {
						recTCurrentNoWork = new InitialRecord(upf)
								.getDbRecord("Ttime_current");
					}

					recTCurrentNoWork.clearField();

					recTCurrentNoWork.set("employeeid", empRec
							.getString("employeeid"));
					recTCurrentNoWork.set("companyid", empRec
							.getString("companyid"));
					recTCurrentNoWork.set("time0id", empRec.getString("time0"));
					recTCurrentNoWork.set("dateid", date.getYYYYMMDD());

					recTCurrentNoWork.set("hour_s", hour_s);

					recTCurrentNoWork.putChild(dbTCurrent1NoWork);
					Ttime_current t = (Ttime_current) recTCurrentNoWork;
					t.setEmpRecord(empRec);
					t.setShiftProp(wstmp.getShiftProperty());
					t.calulateSumDatainChild();
					t.setDataRecord();

					// calculate Flexible time
					if (isFlexibleShift(timeRec)
							&& recTCurrentNoWork != null
							&& !recTCurrentNoWork.getString("EVENTGRP")
									.equalsIgnoreCase("H")
							&& !recTCurrentNoWork.getString("EVENTGRP")
									.equalsIgnoreCase("I")) {

						// Flexible handling here depends on the time code record's sticktm, not on
						// the shift property map.
						calFlexibleTime(recTCurrentNoWork,
								getShiftData(dbTCurrent1NoWork));
					}

					t.ProcessOT();

					t.processCompensate();

					recTCurrentNoWork.save();
					// i advances only after the header is saved, so a failed result does not
					// consume a sequence number.
					i++;

				}

				else {
					MyLog
							.error("!! Error TimeResult is null or doesn't have any dayShift to be process in TransferTimeProcess.saveDayNotWorking() !!");
					continue;
				}

			} catch (Exception e) {
				MyLog.error("!! Error in TransferTimeProcess.saveDayNotWorking() !!");
				continue;
			}
		}
	}

	/**
	 * Writes one detail and one header per remaining adjust date, taking document, shift,
	 * common-time and status fields from tr and the calculated times from the entry's DT_BG/TM_BG
	 * and DT_EN/TM_EN. The break calendars are advanced one day before each date, cumulatively, so
	 * the second remaining date gets the break shifted by two days. Each detail has sequence 01;
	 * the header is saved without summing or OT processing. An exception stops the remaining
	 * dates.
	 */
	private void saveOTContinue(DbRecord empRec, MyTreeMap hmADJ,
			TimeResult tr, DbRecord timeRec) {

		if (hmADJ == null || hmADJ.isEmpty())
			return;

		try {
			CscCalendar breakIN = tr.getResultMidDayStop().getBeginZone();
			CscCalendar breakOUT = tr.getResultMidDayStop().getEndZone();

			// DBrec for ttime_current1
			Iterator it = hmADJ.keySet().iterator();

			while (it.hasNext()) {
				int i = 1;
				breakIN.incDate();
				breakOUT.incDate();
				String key = it.next().toString();
				CscCalendar csc = new CscCalendar(key);

				if (dbTCurrent1OT == null) {
					dbTCurrent1OT = new InitialTable(upf)
							.getDbTable("Ttime_current1");
				}
				dbTCurrent1OT.clear();

				DbRecord rec = dbTCurrent1OT.getNewRecord();
				rec.setColumn("*");

				rec.set("employeeid", empRec.getString("employeeid"));
				rec.set("companyid", empRec.getString("companyid"));
				rec.set("dateid", csc.getYYYYMMDD());

				rec.set("docno", tr.getResultDocNo());
				rec.set("doctype", tr.getResultDocType());
				rec.set("olddoctype", tr.getResultOldDocType());
				rec.set("olddocno", tr.getResultOldDocNo());

				if (!tr.getResultTimeCode().equalsIgnoreCase("HOLIDAY"))
					rec.set("time0id", tr.getResultTimeCode());
				else
					rec.set("time0id", empRec.getString("time0"));

				rec.set("old_time0", tr.getResultOldTimeCode());
				rec.set("sequence", getStringID(i, 2));

				MyTreeMap d = (MyTreeMap) hmADJ.get(key);
				CscCalendar cIN = new CscCalendar((String) d.get("DT_BG"));
				cIN.setCSCTime(Float.valueOf((String) d.get("TM_BG"))
						.floatValue());

				CscCalendar cOUT = new CscCalendar((String) d.get("DT_EN"));
				cOUT .setCSCTime(Float.valueOf((String) d.get("TM_EN"))
						.floatValue());

				// Common time
				try {
					rec.set("o_dt_bg", tr.getResult_o_dt_in().getYYYYMMDD());
					rec.set("o_dt_en", tr.getResult_o_dt_out()
							.getYYYYMMDD());
				} catch (Exception e) {
					MyLog.error(this, e);
				}
				try {
					rec.set("o_tm_bg", tr.getResult_o_dt_in().getCSCTime());
					rec .set("o_tm_en",
							tr.getResult_o_dt_out().getCSCTime());
				} catch (Exception e) {
					MyLog.error(this, e);
				}

				try {
					rec .set("sh_dt_bg",
							tr.getResult_sh_dt_in().getYYYYMMDD());
					rec .set("sh_dt_en",
							tr.getResult_sh_dt_out().getYYYYMMDD());
				} catch (Exception e) {
					MyLog.error(this, e);
				}

				try {
					rec .set("sh_tm_bg",
							tr.getResult_sh_dt_in().getCSCTime());
					rec.set("sh_tm_en", tr.getResult_sh_dt_out()
							.getCSCTime());
				} catch (Exception e) {
					MyLog.error(this, e);
				}

				rec.set("c_dt_bg", cIN.getYYYYMMDD());
				rec.set("c_tm_bg", cIN.getCSCTime());
				rec.set("c_dt_en", cOUT.getYYYYMMDD());
				rec.set("c_tm_en", cOUT.getCSCTime());

				rec.set("m_dt_bg", cIN.getYYYYMMDD());
				rec.set("m_tm_bg", cIN.getCSCTime());

				// The actual out swipe is used as the end only on its own date; other dates take
				// the adjusted end.
				if (csc.getYYYYMMDD().equalsIgnoreCase(
						tr.getResult_m_dt_out().getYYYYMMDD())) {

					rec.set("m_dt_en", tr.getResult_m_dt_out()
							.getYYYYMMDD());
					rec.set("m_tm_en", tr.getResult_m_dt_out()
							.getCSCTime());
				} else {
					rec.set("m_dt_en", cOUT.getYYYYMMDD());
					rec.set("m_tm_en", cOUT.getCSCTime());
				}

				// ap_ot is the number of hours from the adjusted start to the adjusted end.
				rec.set("ap_ot", cOUT.subForHour(cIN));

				rec.set("c_lv", getActualLeave(tr));

				rec.set("lv_ty", tr.getResultEventGroup());
				rec.set("tr_type", tr.getResultTR_Type());

				try {
					if (tr.getResultMidDayStop() != null) {
						try {
							if (breakIN != null) {
								rec.set("dt_breakin", breakIN
										.getYYYYMMDD());
								rec.set("tm_breakin", breakIN.getCSCTime());
							}
						} catch (Exception e) {
							MyLog.error(this, e);
						}
						try {
							if (breakOUT != null) {
								rec.set("dt_breakout", breakOUT
										.getYYYYMMDD());
								rec.set("tm_breakout", breakOUT.getCSCTime());
							}
						} catch (Exception e) {
							MyLog.error(this, e);
						}
					}
				} catch (Exception e) {
					MyLog.error(this, e);
				}

				rec.set("iswork", tr.getResultIsWork());
				rec.set("eventgrp", tr.getResultEventGroup());
				rec.set("oldeventgrp", tr.getResultOldEventGroup());

				rec.set("status", tr.getResultStatus());
				rec.set("source_in", tr.getResult_Sourcein());
				rec.set("source_out", tr.getResult_Sourceout());
				rec.set("ot_workarea", tr.getResult_Workarea());

				rec.set("ot_salatype", tr.getResult_Salatype());
				rec.set("cost_borrow", tr.getResult_Salatype());
				rec.set("ot_type", tr.getResult_OT_type());
				rec.set("ot_time0", tr.getResult_OT_time0());
				rec.set("machine_in", tr.getResult_Machinein());
				rec.set("machine_out", tr.getResult_Machineout());
				rec.set("hour_s", tr.getResultHour_s());
				rec.set("docstatus", tr.getResult_DocStatus());

				// Set Unused
				if (!hmUnused.isEmpty()
						&& hmUnused.get(tr.getResult_c_dt_in()
								.getDDMMYYYY()) != null) {

					MyHashMap h = (MyHashMap) hmUnused.get(tr
							.getResult_c_dt_in().getDDMMYYYY());
					rec.set("unused1", h.getString("un1_value"));
					rec.set("unused2", h.getString("un2_value"));
					rec.set("unused3", h.getString("un3_value"));
					rec.set("unused4", h.getString("un4_value"));
					rec.set("unused5", h.getString("un5_value"));
				}

				Ttime_current1 t1 = (Ttime_current1) rec;
				t1.setTimeHashMap(hmTime);
				t1.setDayTimeHashMap(hmDayTime);
				t1.setEmpRecord(empRec);
				t1.setTimeRecord(timeRec);
				t1.setOTHashMap((MyTreeMap) hashOT.clone());
				t1.setHolidayHashMap(hmHoliday);
				t1.setCalOTProcess(calOT);
				t1.setCostcenter(hmCostcenter);
				t1.setUnused(hmUnused);

				dbTCurrent1OT.putNewRecord(rec);
				// As in saveDayNotWorking, the maps the record returns replace the shared ones.
				hmTime = t1.getTimeHashMap();
				hmDayTime = t1.getDayTimeHashMap();
				hmHoliday = t1.getHolidayHashMap();

				// Create Sum Ttime_current In Child calOT
				if (recTCurrentOT == null)
					recTCurrentOT = new InitialRecord(upf)
							.getDbRecord("Ttime_current");
				recTCurrentOT.clearField();

				recTCurrentOT.set("employeeid", empRec
						.getString("employeeid"));
				recTCurrentOT.set("companyid", empRec.getString("companyid"));
				recTCurrentOT.set("time0id", empRec.getString("time0"));
				recTCurrentOT.set("dateid", csc.getYYYYMMDD());

				recTCurrentOT.putChild(dbTCurrent1OT);
				Ttime_current t = (Ttime_current) recTCurrentOT;
				t.setEmpRecord(empRec);
				recTCurrentOT.save();
			}

		} catch (Exception e) {
			MyLog.error(this, e);

		}

	}

	/**
	 * Groups Ttimetemp swipes of one employee by swipedate, numbering each date's swipes "1", "2",
	 * ... in swipetime order. Example: a date with swipes at 8.00 and 17.00 followed by a date
	 * with one at 7.55 gives {first: {1: 8.00, 2: 17.00}, second: {1: 7.55}}. Grouping depends on
	 * the swipedate, swipetime ordering; an empty result gives an empty map.
	 */
	public MyHashMap getTimetemp(String employeeid, String sDate, String eDate) {

		MyHashMap hm = new MyHashMap();

		try {
			int i = 0, rec = 1;
			MyHashMap hmDetail = new MyHashMap();
			String swipeDate = "";
			StringBuffer filter = new StringBuffer();

			filter.append("employeeid='").append(employeeid).append(
					"' and (swipedate between '").append(sDate);
			filter.append("' and '").append(eDate).append("')");

			if (inqSwipeTime == null) {
				inqSwipeTime = new InitialInquiry(upf).getDbInquiry();
				inqSwipeTime.setSchemaName(upf.getSchemaName());

				inqSwipeTime.initMyTable("Ttimetemp", "",
						"swipedate,swipetime");

				inqSwipeTime
						.setColumn("swipedate,swipetime,employeeid,companyid");
			}

			inqSwipeTime.setFilter(filter.toString());
			inqSwipeTime.refresh();

			while (inqSwipeTime.next()) {

				// On a date change the finished group is stored as a clone, because hmDetail is
				// cleared and reused for the next date.
				if (i != 0
						&& (!swipeDate.equalsIgnoreCase(inqSwipeTime
								.getString("swipedate")))) {

					hm.put(swipeDate, hmDetail.clone());

					hmDetail.clear();
					rec = 1;

				}
				hmDetail.put(String.valueOf(rec), inqSwipeTime
						.getString("swipetime"));
				swipeDate = inqSwipeTime.getString("swipedate");

				rec++;
				i++;
			}

			// The last group is stored directly since nothing touches hmDetail afterwards; no rows
			// leaves hm empty.
			if (i > 0)
				hm.put(swipeDate, hmDetail);

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return hm;
	}

	/**
	 * Finds ttime_current1 rows with ac_ot above 0 in the range whose employee and date match an
	 * OT approval having otid above 0, then saves a copy of the first ttime_current1 row of that
	 * employee, company and date, re-keyed to the found sequence, with DOCNO set to the approval
	 * id and DOCTYPE OTA. The count of rows handled is printed to standard output.
	 */
	private void triggerTtime_current1(String stDate, String endDate) {

		CscConnection conn = null;
		PreparedStatement stmt = null;
		String SQLQuery = null;
		ResultSet resultSet = null;

		try {
			SQLQuery = "SELECT t1.employeeid,t1.companyid,t1.dateid,t1.sequence ,t1.docno,t1.doctype ,a0.approveid,a1.ot_date FROM ttime_current1 t1,"
					+ "totapprove_nstda0 a0 ,totapprove_nstda1 a1 "
					+ "WHERE a0.approveid = a1.approveid "
					+ "and a1.approveid in(select tot0.approveid from totapprove_nstda0 tot0 where tot0.otid > 0) "
					+ "and t1.employeeid = a0.employeeid "
					+ "and t1.dateid = a1.ot_date "
					+ "and t1.ac_ot >0 "
					+ " and t1.dateid >= ? "
					+ " and t1.dateid <= ? ";

			conn = (CscConnection) StaticProperties.myConnection
					.getConnection(upf.get("dbname"));
			stmt = conn.prepareStatement(SQLQuery);
			stmt.setString(1, stDate);
			stmt.setString(2, endDate);

			resultSet = stmt.executeQuery();
			ResultSetMetaData resultSetMtd = resultSet.getMetaData();

			int rowEffected = 0;
			while (resultSet.next()) {
				rowEffected++;

				String employeeid = "";
				String companyid = "";
				String dateid = "";
				String sequence = "";
				String approveid = "";

				// Columns are read by position in the select list: 1 employee, 2 company, 3 date,
				// 4 sequence, 7 approval id; the rest are ignored.
				for (int col = 1; col <= resultSetMtd.getColumnCount(); col++) {
					switch (col) {
					case 1:
						employeeid = resultSet
								.getString(resultSetMtd.getColumnName(col));
						break;
					case 2:
						companyid = resultSet
								.getString(resultSetMtd.getColumnName(col));
						break;
					case 3:
						dateid = resultSet.getString(resultSetMtd
								.getColumnName(col));
						break;
					case 4:
						sequence = resultSet
								.getString(resultSetMtd.getColumnName(col));
						break;
					case 7:
						approveid = resultSet
								.getString(resultSetMtd.getColumnName(col));
						break;
					}
				}

				String whereClause = "EMPLOYEEID = '" + employeeid + "' "
						+ " and COMPANYID = '" + companyid + "' "
						+ " and DATEID = '" + dateid + "' ";

				DbInquiry inqT1 = new InitialInquiry(upf).getDbInquiry();
				inqT1.initMyTable("ttime_current1", whereClause, "");
				inqT1.setColumn("EMPLOYEEID,COMPANYID,DATEID,SEQUENCE,DOCNO,DOCTYPE");

				inqT1.refresh();

				DbRecord dbRecord = inqT1.getCurrentDbRecord().cloneRecord(
						true);
				dbRecord.set("EMPLOYEEID", employeeid);
				dbRecord.set("COMPANYID", companyid);
				dbRecord.set("DATEID", dateid);
				dbRecord.set("SEQUENCE", sequence);
				dbRecord.set("DOCNO", approveid);
				dbRecord.set("DOCTYPE", "OTA");
				dbRecord.save();

			}
			System.out
					.print(">>>>>After Process Update OT Approve "
							+ rowEffected + " Row Completed...");

		} catch (Exception ex) {
			System.out
					.print(">>>>>Error on TransferTimeProcess.triggerTtime_current1()"
							+ ex.getStackTrace());
		} finally {
			try {
				resultSet.close();

				if (stmt != null)
					stmt.close();

				conn.close();

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs only when company config ISACCESS is Y. For the employee's dates in cs1..cs2 that have
	 * a detail with LT above 0, it offsets late time against OT or leave, rewrites LT, ac_ot and
	 * hour_d through updateLTandOT and recalculates OT where ac_ot changed. At most four rows are
	 * changed per call, counted across all dates.
	 */
	private void processSKIFlexTime(String emp) {

		CscConnection conn = null;
		PreparedStatement stmt = null;
		String SQLQuery = null;
		ResultSet rs = null;
		StringBuffer filter = new StringBuffer();

		try {

			CheckNull chk = new CheckNull();
			String status = chk.chkNullString(StaticConfig.getConfigCompany(
					upf, "ISACCESS"));

			if (status.equals("Y")) {

				filter
						.append("select t1.EMPLOYEEID,t1.DATEID,t2.doctype,t2.eventgrp,t2.m_lv,t2.C_DT_BG,t2.C_TM_BG,t2.C_DT_EN,t2.C_TM_EN,t2.M_DT_BG,t2.M_TM_BG,t2.ot_before,t2.ot_after");
				filter
						.append(",t2.M_DT_EN,t2.M_TM_EN,t2.LT,t2.AC_OT,t2.dt_breakin,t2.tm_breakin,t2.dt_breakout,t2.tm_breakout,t2.HOUR_D,t2.SEQUENCE,m0.OTSTANG,t2.hour_s");
				// The self-join returns every detail of each matching date once per detail with LT
				// above 0, so a date with two such details lists its rows twice; rows come newest
				// sequence first.
				filter
						.append(" from TTIME_CURRENT1 t1 left join TTIME_CURRENT1 t2 on t1.EMPLOYEEID = t2.EMPLOYEEID and t1.DATEID = t2.DATEID");
				filter
						.append(" left join  mtime0 m0 on t1.time0id = m0.time0id");
				filter.append(" where t1.LT > 0 ");
				filter.append(" and t1.DATEID between ? and ?");
				filter.append(" and t1.EMPLOYEEID = ?");
				filter.append(" order by t2.dateid,t2.sequence desc;");

				conn = (CscConnection) StaticProperties.myConnection
						.getConnection(upf.get("dbname"));
				stmt = conn.prepareStatement(filter.toString());
				stmt.setString(1, cs1.getYYYYMMDD());
				stmt.setString(2, cs2.getYYYYMMDD());
				stmt.setString(3, emp);
				rs = stmt.executeQuery();

				// count rises with each row changed, and the labelled break stops all dates once
				// it reaches max.
				int max = 4;
				int count = 0;

				MyHashMap ws = new MyHashMap();

				while (rs.next()) {

					String date = rs.getString("dateid");

					HashMap hdetail = new HashMap();

					hdetail.put("employeeid", rs.getString("employeeid"));
					hdetail.put("dateid", rs.getString("dateid"));
					hdetail.put("c_dt_bg", rs.getString("c_dt_bg"));
					hdetail.put("c_tm_bg", rs.getString("c_tm_bg"));
					hdetail.put("c_dt_en", rs.getString("c_dt_en"));
					hdetail.put("c_tm_en", rs.getString("c_tm_en"));
					hdetail.put("m_dt_bg", rs.getString("m_dt_bg"));
					hdetail.put("m_tm_bg", rs.getString("m_tm_bg"));
					hdetail.put("m_dt_en", rs.getString("m_dt_en"));
					hdetail.put("m_tm_en", rs.getString("m_tm_en"));
					hdetail.put("dt_breakin", rs.getString("dt_breakin"));
					hdetail.put("tm_breakin", rs.getString("tm_breakin"));
					hdetail.put("dt_breakout", rs.getString("dt_breakout"));
					hdetail.put("tm_breakout", rs.getString("tm_breakout"));
					hdetail.put("lt", rs.getString("lt"));
					hdetail.put("ac_ot", rs.getString("ac_ot"));
					hdetail.put("hour_d", rs.getString("hour_d"));
					hdetail.put("sequence", rs.getString("sequence"));
					hdetail.put("otstang", rs.getString("otstang"));
					hdetail.put("hour_s", rs.getString("hour_s"));
					hdetail.put("doctype", rs.getString("doctype"));
					hdetail.put("eventgrp", rs.getString("eventgrp"));
					hdetail.put("m_lv", rs.getString("m_lv"));
					hdetail.put("ot_before", rs.getString("ot_before"));
					hdetail.put("ot_after", rs.getString("ot_after"));

					Vector v = null;

					// Rows are grouped per dateid string, keeping query order within each date.
					if (ws.containsKey(date)) {
						v = (Vector) ws.get(date);
						v.add(hdetail);
					} else {
						v = new Vector();
						v.add(hdetail);
					}

					ws.put(date, v);

				}

				// ** process ws
				Iterator it = ws.getKeySortIterator();

				// Dates are visited in sorted key order.
				lbl1: while (it.hasNext()) {

					String key1 = (String) it.next();

					Vector vt = (Vector) ws.get(key1);

					for (int i = 0; i < vt.size(); i++) {

						HashMap date_detail = (HashMap) vt.get(i);

						if (count >= max) {
							break lbl1;
						}

						// LT is rounded through RoundingTime rule LT before any comparison.
						if (Float.parseFloat((String) date_detail.get("lt")) > 0) {

							RoundingTime rt1 = new RoundingTime("LT", Float
									.parseFloat((String) date_detail.get("lt")));
							rt1.setUProfile(upf);
							float _lt = (float) rt1.getRounding();

							// Rows with OT covering the rounded LT: OT is reduced by LT and LT
							// cleared, hour_d kept, and OT then recalculated for that row.
							if (Float.parseFloat((String) date_detail
									.get("ac_ot")) > 0
									&& _lt <= Float
											.parseFloat((String) date_detail
													.get("ac_ot"))) {

								float ot_after = Float
										.parseFloat((String) date_detail
												.get("ot_after"));
								float ot_before = Float
										.parseFloat((String) date_detail
												.get("ot_before"));
								float ac_ot = Float
										.parseFloat((String) date_detail
												.get("ac_ot"));

								// A positive ot_after replaces ac_ot as the amount to reduce.
								if (ot_after > 0 && ac_ot > 0)
									ac_ot = ot_after;

								CscTime tmp = new CscTime(ac_ot);

								// OT of 2 hours or more loses 0.20 first, using CscTime
								// arithmetic, before LT is subtracted.
								if (tmp.getFloat() >= 2)
									tmp.sub(0.20);

								tmp.sub(_lt);

								updateLTandOT((String) date_detail
										.get("dateid"), (String) date_detail
										.get("employeeid"),
										(String) date_detail.get("sequence"),
										0, tmp.getFloat(), (String) date_detail
												.get("hour_d"), "OTF");

								// *** Re cal OT
								reCalOT((String) date_detail.get("dateid"),
										(String) date_detail.get("employeeid"),
										(String) date_detail.get("sequence"));
								// ** End reCalOT

								count++;

							} else if (Float.parseFloat((String) date_detail
									.get("ac_ot")) == 0) {

								// * chk DayShift
								float hour_d = getActualWorkHour(date_detail);

								// * if hour swipe > s
								if (hour_d >= Float
										.parseFloat((String) date_detail
												.get("hour_s"))) {

									// No OT on the row and actual worked hours reaching hour_s: LT
									// and ac_ot become 0 and hour_d is set to hour_s.
									updateLTandOT((String) date_detail
											.get("dateid"), (String) date_detail
											.get("employeeid"),
											(String) date_detail
													.get("sequence"), 0, 0,
											(String) date_detail
													.get("hour_s"), "OTF");

									count++;

								} else {

									// * chk Leave time
									float leave = getDataFromVector(vt,
											"doctype", "A", "m_lv");
									// Sums over the whole date: leave from doctype A rows (m_lv)
									// and OT from group O rows (ac_ot).
									float ot = getDataFromVector(vt, "eventgrp",
											"O", "ac_ot");

									CscTime ct = new CscTime();
									ct.add(leave);

									ct.add(hour_d);

									// Leave filling the shortfall with no OT on the date clears LT
									// the same way.
									if (leave > 0
											&& ot == 0
											&& ct.getFloat() >= Float
													.parseFloat((String) date_detail
															.get("hour_s"))) {

										updateLTandOT((String) date_detail
												.get("dateid"),
												(String) date_detail.get("employeeid"),
												(String) date_detail.get("sequence"),
												0,
												0,
												(String) date_detail
														.get("hour_s"), "OTF");

										count++;

									} else if (ot > 0) { // chk if have OT

										// Otherwise OT absorbs LT. Example: rounded LT 1 and date
										// OT 3 clear LT and set every OT row's ac_ot to 2; LT 3
										// with OT 1 leaves LT 2 and sets the OT rows to 0.
										if (_lt > ot) {
											CscTime tmp = new CscTime(_lt);
											tmp.sub(ot);

											updateLTandOT((String) date_detail
													.get("dateid"),
													(String) date_detail.get("employeeid"),
													(String) date_detail.get("sequence"),
													tmp.getFloat(),
													0,
													(String) date_detail
															.get("hour_s"),
													"OTF");

											// chk other OT in Vector
											updateIsolateOT(vt, 0);
											count++;

										} else {
											CscTime tmp = new CscTime(ot);
											tmp.sub(_lt);

											updateLTandOT((String) date_detail
													.get("dateid"),
													(String) date_detail.get("employeeid"),
													(String) date_detail.get("sequence"),
													0,
													0,
													(String) date_detail
															.get("hour_s"),
													"OTF");

											// chk other OT in Vector
											updateIsolateOT(vt, tmp.getFloat());
											count++;
										}

									}
								}
							}
						}
					}

				}

			} else {
				return;
			}// is access
		} catch (Exception ex) {
			System.out
					.print(">>>>>Error on TransferTimeProcess.triggerTtime_current1()"
							+ ex.getStackTrace());
		} finally {
			try {
				if (rs != null)
					rs.close();

				if (stmt != null)
					stmt.close();

				if (conn != null)
					conn.close();

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Worked hours from the row's swipes and break. Break fully inside the worked span: span minus
	 * break; break starting before the in swipe and ending inside: out minus break end; break
	 * ending before the in swipe: out minus in; any other layout uses the stored hour_d. Example:
	 * in 8.00, out 17.00, break 12.00 to 13.00 gives 9 minus 1, that is 8. Parse failures return
	 * 0.
	 */
	private float getActualWorkHour(HashMap date_detail) {

		float hour_d = 0;

		try {
			CscCalendar in = new CscCalendar((String) date_detail.get("m_dt_bg"));
			in .setCSCTime(Float.parseFloat((String) date_detail.get("m_tm_bg")));

			CscCalendar out = new CscCalendar((String) date_detail.get("m_dt_en"));
			out .setCSCTime(Float.parseFloat((String) date_detail.get("m_tm_en")));

			CscCalendar brk_in = new CscCalendar((String) date_detail.get("dt_breakin"));
			brk_in .setCSCTime(Float.parseFloat((String) date_detail.get("tm_breakin")));

			CscCalendar brk_out = new CscCalendar((String) date_detail.get("dt_breakout"));
			brk_out .setCSCTime(Float.parseFloat((String) date_detail.get("tm_breakout")));

			// shift in break period
			if (brk_in.afterEqualsDateTime(in)
					&& brk_out.beforeEquals(out)) {

				hour_d = out.subForHour(in);

				// hour_d convert to CtrTime
				CscTime tmp = new CscTime(hour_d);
				tmp.sub(brk_out.subForHour(brk_in));
				hour_d = tmp.getFloat();

			} else if (brk_in.beforeDateTime(in)
					&& brk_out.afterDateTime(in)
					&& brk_out.beforeDateTime(out)) {

				hour_d = out.subForHour(brk_out);

			} else if (brk_out.beforeDateTime(in)) {

				hour_d = out.subForHour(in);

			} else {

				hour_d = Float.parseFloat((String) date_detail
						.get("hour_d"));

			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hour_d;
	}

	/**
	 * Sets ac_ot to val on every group O row of the date with OT above 0 (LT 0, hour_d from
	 * hour_s), then recalculates OT for each.
	 */
	private void updateIsolateOT(Vector vt, float val) {

		try {
			for (int i = 0; i < vt.size(); i++) {

				HashMap date_detail = (HashMap) vt.get(i);

				if ((Float.parseFloat((String) date_detail.get("ac_ot")) > 0)
						&& (((String) date_detail.get("eventgrp")).equals("O"))) {

					updateLTandOT((String) date_detail.get("dateid"),
							(String) date_detail.get("employeeid"),
							(String) date_detail.get("sequence"),
							0,
							val,
							(String) date_detail.get("hour_s"),
							(String) date_detail.get("otstang"));

					// *** Re cal OT
					reCalOT((String) date_detail.get("dateid"),
							(String) date_detail.get("employeeid"),
							(String) date_detail.get("sequence"));
					// ** End reCalOT
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	/**
	 * Reloads one detail by employee, date, the profile's company code and sequence; only when
	 * exactly one row matches is its time data loaded, OT reprocessed and the row saved.
	 */
	private void reCalOT(String dateid, String emp, String seq) {

		try {

			DbRecord db = new InitialRecord(upf).getDbRecord("Ttime_current1");
			db.setColumn("*");
			db.set("employeeid", emp);
			db.set("dateid", dateid);
			db.set("companyid", upf.getComCode());
			db.set("sequence", seq);
			if (db.search() == 1) {
				Ttime_current1 t1 = (Ttime_current1) db;
				t1.loadTimeData();
				t1.processOT();
				t1.save();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return;
	}

	/**
	 * Sums rtnfield over the entries whose field equals code, using CscTime addition; a failure
	 * returns the sum reached so far.
	 */
	private float getDataFromVector(Vector vt, String field, String code,
			String rtnfield) {

		CscTime hr = new CscTime();

		try {
			for (int i = 0; i < vt.size(); i++) {

				HashMap detail = (HashMap) vt.get(i);

				if (((String) detail.get(field)).equals(code)) {
					hr.add(Float.parseFloat((String) detail.get(rtnfield)));
				}
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return hr.getFloat();
	}

	/**
	 * Updates one ttime_current1 row matched by employee, date and sequence: LT and ac_ot become
	 * the given values, hour_d the given string and unused3 becomes 1. Failures are printed, not
	 * thrown.
	 */
	private void updateLTandOT(String dateid, String emp, String seq, float lt,
			float ot, String hour_d, String otstang) {

		CscConnection conn = null;
		PreparedStatement stmt = null;
		StringBuffer update = new StringBuffer();

		try {

			conn = (CscConnection) StaticProperties.myConnection
					.getConnection(upf.get("dbname"));
			update.append("update ttime_current1 set ");
			update.append(" lt = '").append(Float.toString(lt)).append("'");
			update.append(",ac_ot = '").append(ot).append("'");
			update.append(",hour_d = ?");
			update.append(",unused3 = 1");
			update.append(" where employeeid = ?");
			update.append(" and dateid = ?");
			update.append(" and sequence = ?");

			stmt = conn.prepareStatement(update.toString());
			stmt.setString(1, hour_d);
			stmt.setString(2, emp);
			stmt.setString(3, dateid);
			stmt.setString(4, seq);

			stmt.executeUpdate();

		} catch (Exception ex) {
			System.out
					.print(">>>>>Error on TransferTimeProcess.triggerTtime_current1()"
							+ ex.getStackTrace());
		} finally {
			try {

				if (stmt != null)
					stmt.close();

				conn.close();

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the shift starting exactly at key on its date and returns a CSC time from its previous
	 * shift's swipes; 0 when the day, the shift, the previous shift or its swipes are missing.
	 */
	private float getPreviousShiftSwipeOut(CscCalendar key, WorkingShift ws,
			WorkingShift wstmp) {
		try {

			if (!ws.containsKey(key.getYYYYMMDD()))
				return 0;

			DayShift ds = (DayShift) ws.get(key.getYYYYMMDD());

			Shift sh = (Shift) ds.get(key.getYYYYMMDDHHMMSS());

			if (sh == null)
				return 0;

			Shift prsh = sh.getPreviousShift();

			if (prsh == null)
				return 0;

			if (prsh.get_m_dt_out() != null)
				return prsh.get_m_dt_in().getCSCTime();
			else if (prsh.get_m_dt_in() != null)
				return prsh.get_m_dt_out().getCSCTime();
			else
				return 0;

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return 0;
	}

	/**
	 * Same lookup for the next shift: its out swipe time if present, else its in swipe time, else
	 * 0.
	 */
	private float getNextShiftSwipeIn(CscCalendar key, WorkingShift ws,
			WorkingShift wstmp) {

		try {

			if (!ws.containsKey(key.getYYYYMMDD()))
				return 0;

			DayShift ds = (DayShift) ws.get(key.getYYYYMMDD());

			Shift sh = (Shift) ds.get(key.getYYYYMMDDHHMMSS());

			if (sh == null)
				return 0;

			Shift nxsh = sh.getNextShift();

			if (nxsh == null)
				return 0;

			if (nxsh.get_m_dt_out() != null)
				return nxsh.get_m_dt_out().getCSCTime();
			else if (nxsh.get_m_dt_in() != null)
				return nxsh.get_m_dt_in().getCSCTime();
			else
				return 0;

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return 0;
	}

	/**
	 * Only reads company config TAPRECLS and returns; neither ws nor tcur is changed.
	 */
	private void preProcessTrigger(WorkingShift ws, DbRecord tcur) {

		try {
			CheckNull chk = new CheckNull();

			String pre = chk.chkNullString(StaticConfig.getConfigCompany(upf,
					"TAPRECLS"));

			if (pre.equals(""))
				return;

		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	/**
	 * When company config TAPOSCLS names a class, a new instance is created through its
	 * no-argument constructor and its process(HashMap) method is called with workshift and time1
	 * entries. getDeclaredMethod requires the method to be declared on that class itself, not
	 * inherited. Failures are only logged.
	 */
	private void postProcessTrigger(WorkingShift ws, DbRecord tcur) {

		try {
			CheckNull chk = new CheckNull();

			String post = chk.chkNullString(StaticConfig.getConfigCompany(upf,
					"TAPOSCLS"));

			if (!post.equals("")) {

				Object cls = null;
				HashMap hm = new HashMap();

				hm.put("workshift", ws);
				hm.put("time1", tcur);

				cls = Class.forName(post).newInstance();
				Class c = cls.getClass();
				Method m = c.getDeclaredMethod("process",
						new Class[] { HashMap.class });
				m.invoke(cls, new Object[] { hm });
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	/**
	 * Code for the day before key: the first non-M shift gives its actual event when its group is
	 * O, T when its doc type is A, and its group otherwise; a day of only M shifts gives "". A day
	 * missing from ws but inside cs1..cs2 uses wstmp's first shift.
	 */
	private String getPreviousShiftData(String key, WorkingShift ws,
			WorkingShift wstmp) {

		try {
			CscCalendar pre = new CscCalendar(key);
			Shift sh = null;

			pre.decDate();

			if (ws.containsKey(pre.getYYYYMMDD())) {

				DayShift ds = (DayShift) ws.get(pre.getYYYYMMDD());

				if (ds != null && !ds.isEmpty()) {

					Iterator it = ds.keySet().iterator();

					while (it.hasNext()) {
						sh = (Shift) ds.get(it.next());
						// make sure not M
						if (!sh.getEventGroup().equals("M")) {
							// is it an overtime shift?
							if (sh.getEventGroup().equals("O")) {
								return sh.getActualEvent();
							}
							// if shift document type is A then use "T" instead
							else if (sh.getDocType().equals("A")) {
								return "T";
							} else {
								return sh.getEventGroup();
							}
						}
					}
					return "";

				} else {

					// With ws and wstmp being one object here, an empty day makes this iterator
					// throw, and the result is "".
					DayShift dsh = (DayShift) wstmp.get(pre.getYYYYMMDD());
					Iterator ith = dsh.keySet().iterator();
					sh = (Shift) dsh.get(ith.next());

					return sh.getEventGroup();
				}

			} else if (pre.afterEqualsDate(cs1)
					&& pre.beforeEqualsDate(cs2)) {

				DayShift dsh = (DayShift) wstmp.get(pre.getYYYYMMDD());
				Iterator ith = dsh.keySet().iterator();
				sh = (Shift) dsh.get(ith.next());

				return sh.getEventGroup();

			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return "";
	}

	/**
	 * Same rules as getPreviousShiftData, applied to the day after key.
	 */
	private String getNextShiftData(String key, WorkingShift ws,
			WorkingShift wstmp) {

		try {

			CscCalendar next = new CscCalendar(key);
			Shift sh = null;

			next.incDate();

			if (ws.containsKey(next.getYYYYMMDD())) {

				DayShift ds = (DayShift) ws.get(next.getYYYYMMDD());

				if (ds != null && !ds.isEmpty()) {

					Iterator it = ds.keySet().iterator();

					while (it.hasNext()) {
						sh = (Shift) ds.get(it.next());
						// make sure not M
						if (!sh.getEventGroup().equals("M")) {
							// is it an overtime shift?
							if (sh.getEventGroup().equals("O")) {
								return sh.getActualEvent();
							}
							// if shift document type is A then use "T" instead
							else if (sh.getDocType().equals("A")) {
								return "T";
							} else {
								return sh.getEventGroup();
							}
						}
					}
					return "";

				} else {

					DayShift dsh = (DayShift) wstmp.get(next.getYYYYMMDD());
					Iterator ith = dsh.keySet().iterator();
					sh = (Shift) dsh.get(ith.next());

					return sh.getEventGroup();

				}

			} else if (next.afterEqualsDate(cs1)
					&& next.beforeEqualsDate(cs2)) {

				DayShift dsh = (DayShift) wstmp.get(next.getYYYYMMDD());
				Iterator ith = dsh.keySet().iterator();
				sh = (Shift) dsh.get(ith.next());

				return sh.getEventGroup();

			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return "";
	}

	/**
	 * Builds an employee select from memployee, filtered by the filterProcess parameter text and
	 * ordered by employee id.
	 */
	private String createQuery() {

		StringBuilder sb = new StringBuilder();
		try {

			sb
					.append("select employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, status, startdate, resigndate,salary,emp_level");

			sb.append(" from memployee ");

			sb.append(" where ").append(getParamValue("filterProcess"));
			sb.append(" order by employeeid");

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return sb.toString();
	}

	/**
	 * Returns the Mtime0 record for time0id from the cache or loads it with the profile's company
	 * id. A record not found is logged but still cached and returned, so later calls reuse it.
	 */
	private DbRecord getTimeRecProp(String time0id) {
		DbRecord db = null;

		try {

			if (hmTimeRec.containsKey(time0id))
				db = (DbRecord) hmTimeRec.get(time0id);
			else {
				db = new InitialRecord(upf).getDbRecord("Mtime0");
				db.setColumn("*");
				db.set("time0id", time0id);
				db.set("companyid", upf.getCompanyid());

				if (db.search() != 1)
					MyLog
							.error("Mtime0 " + time0id
									+ " not found, transfertime process result might be incorrect !!");

				hmTimeRec.put(time0id, db);

			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return db;
	}

	/**
	 * Reads the day's first shift and returns null; an empty day is only logged.
	 */
	private DbRecord getDefaultShift(DayShift ds) {
		DbRecord db = null;

		try {

			Shift sh = (Shift) ds.get((String) ds.firstKey());

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return db;
	}

	/**
	 * The first record cached for a time0id is kept; later records with the same id do not replace
	 * it.
	 */
	private void setTimeRecProp(DbRecord db) {

		try {

			if (!hmTimeRec.containsKey(db.getString("time0id")))
				hmTimeRec.put(db.getString("time0id"), db);

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Loads Mtime0 by time0id only and returns null unless exactly one row matches; process()
	 * stops the employee on null.
	 */
	@Override
	public Mtime0 getTimeRecord(String id) {

		Mtime0 rec = null;

		try {
			rec = (Mtime0) new InitialRecord(upf).getDbRecord("Mtime0");
			rec.setColumn("*");
			rec.set("time0id", id);

			if (rec.search() != 1) {
				MyLog.error("!! time0id not found " + id);
				rec = null;
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return rec;
	}

	/**
	 * Formats data with at least i digits, padding with zeros: getStringID(3, 2) gives 03 and
	 * getStringID(123, 2) gives 123.
	 */
	@Override
	public String getStringID(int data, int i) {

		String text = "";
		DecimalFormat dc = new DecimalFormat();

		for (int j = 1; j <= i; j++) {
			text = text + "0";
		}

		dc.applyPattern(text);

		return String.valueOf(dc.format(data));
	}

	/**
	 * Joins the leave record keys as a quoted, comma-separated list for SQL IN clauses, for
	 * example 'A1','A2'; no leave gives "".
	 */
	private String getLeaveDocidList() {

		StringBuffer rtn = new StringBuffer();

		try {
			Iterator it = hmLeaveRecord.keySet().iterator();
			while (it.hasNext()) {
				if (rtn.length() > 0)
					rtn.append(",");

				rtn.append("'").append((String) it.next()).append("'");
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return rtn.toString();
	}

	/**
	 * Sets yearid on the employee's leave summary rows for the leave documents found in this run.
	 * Rows are read in date order and grouped per docid into a numbered map of {UPDTYPE A, DT_BG
	 * date}; each row then gets the year id that its Tabsent_nstda document computes for its index
	 * within the docid, counting from 0. Example: a docid with three rows uses indexes 0, 1 and 2.
	 */
	private void setLeaveYearId(DbRecord emp) {

		try {

			HashMap lv_count = new HashMap();
			Vector vcTcur1 = new Vector();
			HashMap hmAllLeaveShift = new HashMap();

			String leavedoc = getLeaveDocidList();
			StringBuffer sb = new StringBuffer();

			sb.append("employeeid = '").append(emp.getString("employeeid"))
					.append("'");
			sb.append(" and doctype = 'A'");
			if (leavedoc.length() > 0) {

				// The absence documents must be loaded before the loop below reads hmAbsentRecord.
				initAbsentDocument(leavedoc);

				sb.append(" and docid in (").append(leavedoc).append(")");
				DbInquiry inq = new InitialInquiry(upf)
						.getDbInquiry("Tleave_summary");
				inq.setColumn("*");
				inq.setFilter(sb.toString());
				inq.setOrderBy("dateid");

				inq.refresh();

				while (inq.next()) {

					DbRecord db = inq.getCurrentDbRecord().cloneRecord(true);
					MyTreeMap mtShift = null;

					if (hmAllLeaveShift.containsKey(db.getString("docid"))) {
						mtShift = (MyTreeMap) hmAllLeaveShift.get(db
								.getString("docid"));
					} else {
						mtShift = new MyTreeMap();
					}

					HashMap sh = new HashMap();
					sh.put("UPDTYPE", "A");
					sh.put("DT_BG", db.getString("dateid"));

					vcTcur1.add(db);

					mtShift.put(mtShift.size() + 1, sh);
					hmAllLeaveShift.put(db.getString("docid"), mtShift);
				}

				int idx = 0;

				for (int i = 0; i < vcTcur1.size(); i++) {

					DbRecord db1 = (DbRecord) vcTcur1.get(i);

					Tabsent_nstda abdb = (Tabsent_nstda) hmAbsentRecord.get(db1
							.getString("docid"));

					if (lv_count.containsKey(db1.getString("docid"))) {
						idx = ((Integer) lv_count.get(db1.getString("docid")))
								.intValue();
						idx++;

						db1.set("yearid", abdb.getLeaveUsedYearId(
								(MyTreeMap) hmAllLeaveShift.get(db1
										.getString("docid")), idx));
						db1.save();

						lv_count.put(db1.getString("docid"), idx);

					} else {

						idx = 0;
						db1.set("yearid", abdb.getLeaveUsedYearId(
								(MyTreeMap) hmAllLeaveShift.get(db1
										.getString("docid")), idx));
						db1.save();

						lv_count.put(db1.getString("docid"), idx);

					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

	}

	/**
	 * Loads the listed Tabsent_nstda documents into hmAbsentRecord by absentid; a later load with
	 * the same id replaces the entry.
	 */
	private void initAbsentDocument(String doclist) {
		try {

			DbInquiry inq = new InitialInquiry(upf)
					.getDbInquiry("Tabsent_nstda");
			inq.setColumn("*");
			inq.setFilter("absentid in (" + doclist + ")");
			inq.refresh();

			while (inq.next()) {
				DbRecord db = inq.getCurrentDbRecord().cloneRecord(false);
				hmAbsentRecord.put(db.getString("absentid"), db);
			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

	}

	/**
	 * Runs CalculateCompenLeave for this employee once per budget year touched by cs1..cs2,
	 * passing the inherited data map with other set to true and an employee range covering only
	 * this id.
	 */
	private void createCompensateLeave(DbRecord dbEmp) {

		try {
			MyLog.debug("!! cal compensate leave on Tabsent_daily postinsert trigger !!");

			if (data == null)
				data = new HashMap();

			data.put("other", "true");

			data
					.put(
							"employeeBetween",
							"(memployee.employeeid between '"
									+ dbEmp.getString("employeeid") + "'"
									+ " and '"
									+ dbEmp.getString("employeeid") + "')");

			HashMap hmYearList = getBudgetYearList();

			Iterator it = hmYearList.keySet().iterator();

			while (it.hasNext()) {
				String yearid = (String) it.next();

				CalculateCompenLeave cn = new CalculateCompenLeave();
				cn.upf = upf;
				cn.setParam(data);
				cn.setYearId(Integer.parseInt(yearid));
				cn.process();
			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	/**
	 * Walks every day from cs1 to cs2 inclusive and keeps each distinct budget year as a key.
	 */
	private HashMap getBudgetYearList() {
		HashMap hm = new HashMap();

		try {

			CscCalendar csLoop = new CscCalendar(cs1.getYYYYMMDD());

			while (csLoop.beforeEqualsDate(cs2)) {

				// #1 set budget year
				hm.put(Integer.toString(getBudgetYear(csLoop.getYYYYMMDD())),
						"");

				csLoop.incDate();

			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return hm;
	}

	/**
	 * Finds the budget period holding dateid, starting from the company period between configs
	 * TA1001 and TA1002 and shifting it up to two years forward or back; returns the start year of
	 * that period. Example: a date two periods after the base misses at the first shift and
	 * matches at the second. A date outside that span returns the year of a default-constructed
	 * calendar.
	 */
	private int getBudgetYear(String dateid) {

		CscCalendar[] period = new CscCalendar[2];
		period[0] = new CscCalendar();
		period[1] = new CscCalendar();

		try {
			CscCalendar lvdate = new CscCalendar(dateid);
			CscCalendar st = new CscCalendar(StaticConfig.getConfigCompany(upf,
					"TA1001"));
			CscCalendar en = new CscCalendar(StaticConfig.getConfigCompany(upf,
					"TA1002"));

			if (lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en)) {

				period[0] = st;
				period[1] = en;

			} else {
				if (lvdate.afterDate(en)) {
					for (int i = 1; i < 3; i++) {
						// chk next year
						st.incYear(1);
						en.incYear(1);

						if (lvdate.afterEqualsDate(st)
								&& lvdate.beforeEqualsDate(en)) {
							period[0] = st;
							period[1] = en;
							break;
						}
					}
				} else if (lvdate.before(st)) {
					for (int i = 1; i < 3; i++) {
						// chk pre year
						st.decYear(1);
						en.decYear(1);

						if (lvdate.afterEqualsDate(st)
								&& lvdate.beforeEqualsDate(en)) {
							period[0] = st;
							period[1] = en;
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return period[0].getYear();
	}

	/**
	 * Applies each day/night rule whose time window holds the shift start and whose conditions and
	 * profile expression pass; a later match overwrites miscused01 and miscused02 set by an
	 * earlier one.
	 */
	private void procDayNightShift(DbRecord tc1) {

		try {
			Vector vc = getRelateConfig(tc1);

			for (int i = 0; i < vc.size(); i++) {
				DbRecord db = (DbRecord) vc.get(i);

				if (chkCond(tc1, db)) {

					if (chkProfile(tc1, db)) {
						setDayNightValue(tc1, db);
					}
				}
			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	/**
	 * An empty profile_con passes. Otherwise it is evaluated with BeanShell as the right-hand side
	 * of comresult, with emp, empjob and time1 bound, and passes only when the result prints as
	 * true in any case; an evaluation error returns false.
	 */
	private boolean chkProfile(DbRecord tc1, DbRecord daynight) {

		boolean rtn = false;

		try {

			if (!daynight.getString("profile_con").equals("")) {

				String result = "";
				DbRecord jobdb = getJobDb(empRec.getString("job"));

				Interpreter in = new Interpreter();
				in.set("emp", empRec);
				in.set("empjob", jobdb);
				in.set("time1", tc1);

				in.eval("comresult = " + daynight.getString("profile_con"));
				result = String.valueOf(in.get("comresult"));

				if (result.equalsIgnoreCase("TRUE"))
					rtn = true;

			} else
				rtn = true;

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return rtn;
	}

	/**
	 * Returns the Mjobcode record for the job and profile company even when the search finds
	 * nothing; only the debug message differs.
	 */
	private DbRecord getJobDb(String job) {

		DbRecord db = null;

		try {

			db = new InitialRecord(upf).getDbRecord("Mjobcode");
			db.setParam("rsc_skip", "true");
			db.setColumn("*");

			db.set("jobcodeid", job);
			db.set("companyid", upf.get("companyid"));

			if (db.search() == 1)
				MyLog.debug("!! calculate vacation search emp job found !!");
			else
				MyLog.debug("!! calculate vacation search emp job not found !!");

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return db;
	}

	/**
	 * Every comma-separated condition id must pass; the first failing one stops the check.
	 */
	private boolean chkCond(DbRecord tc1, DbRecord db) {

		boolean rtn = true;
		try {

			String[] clist = db.getString("conditions").split(",");

			for (int i = 0; i < clist.length; i++) {
				if (!getResultFromClass(clist[i], tc1)) {
					rtn = false;
					break;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return rtn;
	}

	/**
	 * Maps the condition id to a class in com.daltafen.library.configdayshift, creates a new
	 * instance each call and returns its result for the record; an unknown id or a failure returns
	 * false.
	 */
	private boolean getResultFromClass(String cclass, DbRecord tc1) {

		boolean rtn = false;

		try {

			if (hmDayNighCons.containsKey(cclass)) {

				String classname = (String) hmDayNighCons.get(cclass);

				InfShiftConfig c = (InfShiftConfig) Class
						.forName("com.daltafen.library.configdayshift." + classname)
						.newInstance();

				rtn = c.getConditionResult((Ttime_current1) tc1);

			} else {
				MyLog.error("!! Class of daynight config not found !! "
						+ cclass);
			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return rtn;

	}

	/**
	 * Copies the rule's payroll code and amount into miscused01 and miscused02.
	 */
	private void setDayNightValue(DbRecord tc1, DbRecord daynight) {

		try {

			tc1.set("miscused01", daynight.getString("payroll_code"));
			tc1.set("miscused02", daynight.getString("amount"));

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	/**
	 * Returns the rules whose window on the shift start date contains the shift start, both ends
	 * included. When time_in is not before time_out, the window ends on the next day. Example:
	 * window 22 to 6 with a shift starting at 23 on that date matches; a shift starting at 2 on
	 * the same date does not.
	 */
	private Vector getRelateConfig(DbRecord tc1) {

		Vector vc = new Vector();

		try {

			CscCalendar dtbg = new CscCalendar(tc1.getString("sh_dt_bg"));
			dtbg.setCSCTime(tc1.getDouble("sh_tm_bg"));

			CscCalendar cstmp_st = new CscCalendar();
			CscCalendar cstmp_en = new CscCalendar();

			for (int i = 0; i < vcDayNightList.size(); i++) {

				DbRecord db = (DbRecord) vcDayNightList.get(i);

				cstmp_st.setCscCalendar(dtbg.getYYYYMMDD());
				cstmp_st.setCSCTime(db.getFloat("time_in"));

				cstmp_en.setCscCalendar(dtbg.getYYYYMMDD());
				cstmp_en.setCSCTime(db.getFloat("time_out"));

				if (cstmp_st.afterEqualsDateTime(cstmp_en))

					cstmp_en.incDate();

				if (dtbg.afterEqualsDateTime(cstmp_st)
						&& dtbg.beforeEqualsDateTime(cstmp_en))

					vc.add(db);

			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return vc;
	}

	/**
	 * Loads both day/night tables for each process() call; the condition map is overwritten per id
	 * while the rule list grows.
	 */
	private void initDayNightConfig() {
		loadDayNightCondition();
		loadDayNightConfig();
	}

	private void loadDayNightCondition() {

		try {

			MyInquiry inq = (MyInquiry) new InitialInquiry(upf)
					.getDbInquiry("Daynight_condition");
			inq.setColumn("classid,classname");
			inq.refresh();

			while (inq.next()) {
				hmDayNighCons.put(inq.getString("classid"), inq
						.getString("classname"));

			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

	}

	private void loadDayNightConfig() {

		try {

			MyInquiry inq = (MyInquiry) new InitialInquiry(upf)
					.getDbInquiry("Daynight_config");
			inq.setColumn("*");
			inq.refresh();

			while (inq.next()) {
				vcDayNightList.add(inq.getCurrentDbRecord()
						.cloneRecord(false));
			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

	}

	/**
	 * A leave document covering exactly the scheduled shift counts as the full shift hours;
	 * otherwise, or when a time is missing, the result's own C_LV is returned.
	 */
	private float getActualLeave(TimeResult tr) {

		try {
			// full-shift leave counts as the shift hours
			if (tr.getResultDocType().equals("A")
					&& tr.getResult_c_dt_in().equalsDateTime(
							tr.getResult_sh_dt_in())
					&& tr.getResult_c_dt_out().equalsDateTime(
							tr.getResult_sh_dt_out()))
				return tr.getResultHour_s();
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return tr.getResultC_LV();
	}

}
