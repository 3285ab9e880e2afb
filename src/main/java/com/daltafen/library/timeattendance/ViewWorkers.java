/*
 * Builds, for one date and one bus route, the lists of employees whose swipes on that date match
 * the route. The employees are split into regular-shift and overtime workers, with a worker count
 * per pathway index. Both constructors store their parameters and then run CreateWorkers right
 * away, so all results are ready when construction returns and are never recomputed. CreateWorkers
 * queries swipe rows joined to employee data, then builds and adjusts a WorkingShift for each
 * employee and passes it to addWorkers. addWorkers reads the day's time results and calls
 * createWorker, which fills a Workers object and updates pathIndexs through countWayPath.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ViewWorkers implements WorkerObserv {
	protected String date;
	protected String time;
	protected String type;
	/**
	 * Last employee id seen by isDuplicateID; CreateWorkers also prints it when it fails.
	 */
	protected String emp = "";
	protected String bus;
	protected String pathway;
	protected String waypoint;
	/**
	 * Filled only while CreateWorkers runs; the getters return these same Vector objects, not
	 * copies.
	 */
	protected Vector shiftWorkers = new Vector();
	protected Vector otWorkers = new Vector();
	/**
	 * Maps a pathway index string to the number of workers created with it, stored as Integer
	 * values.
	 */
	protected HashMap pathIndexs = new HashMap();
	public UProfile upf;

	/**
	 * @param datetime
	 *            = date and CSC time of the bus
	 * @param type
	 *            = N for night shift, others for day shifts
	 * @param bus
	 *            = bus route parameter
	 */
	public ViewWorkers(UProfile upf, CscCalendar datetime, String type, String bus) {
		date = datetime.getYYYYMMDD();
		// CSC time is kept as Float.toString text, for example 7.5f becomes "7.5", matching the
		// string form the other constructor takes.
		time = Float.toString(datetime.getCSCTime());
		this.type = type;
		this.bus = bus;
		this.upf = upf;
		// Errors inside are printed, not thrown, so after a failure the lists may be empty or only
		// partly filled.
		CreateWorkers();
	}

	/**
	 * @param date
	 *            = YYYYMMDD
	 * @param time
	 *            = CSC time as a number string
	 * @param type
	 *            = N for night shift, others for day shifts
	 * @param bus
	 *            = bus route parameter
	 */
	public ViewWorkers(UProfile upf, String date, String time, String type, String bus) {
		this.date = date;
		this.time = time;
		this.type = type;
		this.bus = bus;
		this.upf = upf;
		CreateWorkers();
	}

	public Vector getWorkers() {
		return shiftWorkers;
	}

	public Vector getOTWorkers() {
		return otWorkers;
	}

	public int getWorkerCount() {
		return shiftWorkers.size();
	}

	public int getOTWorkerCount() {
		return otWorkers.size();
	}

	public HashMap getPathWays() {
		return pathIndexs;
	}

	public int getPathWayCount(String path) {
		if (pathIndexs.containsKey(path)) {
			// The cast relies on countWayPath storing Integer values; any pathway that no created
			// worker carried gives 0.
			return ((Integer) pathIndexs.get(path)).intValue();
		}
		return 0;
	}

	/**
	 * Doubles single quotes so a value can be embedded in an SQL string literal.
	 */
	private static String escapeSql(String value) {
		// For example O'Neil becomes O''Neil; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	private void CreateWorkers() {
		try {
			DbRecord recMpath = new InitialRecord(upf).getDbRecord("MPATH_GETONPOINT");
			recMpath.setColumn("*");

			DbRecord recTime0 = new InitialRecord(upf).getDbRecord("Mtime0");
			recTime0.setColumn("*");

			DbRecord recJobGrade = new InitialRecord(upf).getDbRecord("Mjobgrade0");
			recJobGrade.setColumn("*");

			DbRecord recJobCode = new InitialRecord(upf).getDbRecord("Mjobcode");
			recJobCode.setColumn("*");
			recJobCode.putChild(recJobGrade);

			DbRecord recBu1 = new InitialRecord(upf).getDbRecord("Mbu1");
			recBu1.setColumn("*");
			recBu1.putChild(recBu1);

			DbRecord recBu2 = new InitialRecord(upf).getDbRecord("Mbu2");
			recBu2.setColumn("*");
			recBu2.putChild(recBu2);

			DbRecord recBu3 = new InitialRecord(upf).getDbRecord("Mbu3");
			recBu3.setColumn("*");
			recBu3.putChild(recBu3);

			// Memployee is the parent record: the time code, get-on point, job code with its grade
			// and the three business-unit records hang under it, and the later getChild calls look
			// them up by these names.
			DbRecord recEmp = new InitialRecord(upf).getDbRecord("Memployee");
			recEmp.setColumn("*");
			recEmp.putChild(recTime0);
			recEmp.putChild(recMpath);
			recEmp.putChild(recJobCode);
			recEmp.putChild(recBu1);
			recEmp.putChild(recBu2);
			recEmp.putChild(recBu3);

			StringBuffer filter = new StringBuffer();
			// Type N selects employees whose time0 code contains N; any other type selects codes
			// containing D or M. Both forms keep only swipes on the given date with swipetype '0',
			// by employees whose pathway_index belongs to the bus route.
			if (type.equalsIgnoreCase("N")) {
				filter.append("swipedate = '"+escapeSql(date)+"' and swipetype = '0' and employeeid in (select employeeid from memployee where ");
				filter.append(" time0 like '%N%' and ");
				filter.append(" pathway_index in ");
				filter.append(" (select pathway_index from mpath_getonpoint where pathwayid = '"+escapeSql(bus)+"'))");
			} else {
				filter.append("swipedate = '"+escapeSql(date)+"' and swipetype = '0' and employeeid in (select employeeid from memployee where ");
				filter.append(" (time0 like '%D%' or time0 like '%M%') and ");
				filter.append(" pathway_index in ");
				filter.append(" (select distinct(pathway_index) from mpath_getonpoint where pathwayid = '"+escapeSql(bus)+"') )");
			}

			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.initMyTable("ttimetemp", filter.toString(), "");
			inq.setColumn("*");
			// Sorting by employeeid puts all rows of one employee next to each other, which
			// isDuplicateID needs because it compares only with the previous id.
			inq.setOrderBy("employeeid");
			inq.putChild(recEmp);
			inq.refresh();

			Mtime0 mtime0;
			DbRecord mta, mpath;
			while (inq.next()) {
				mta = (DbRecord) inq.getChild("memployee");
				mpath = (DbRecord) inq.getChild("memployee").getChild("Mpath_getonpoint");
				mtime0 = (Mtime0) inq.getChild("memployee").getChild("mtime0");
				// The Mtime0 record is given its employee record before it generates the shift.
				mtime0.setEmpRec(mta);

				// Only the first row of each employee builds a shift; for example, rows A, A, B
				// produce shifts for A and B only.
				if (!isDuplicateID(inq.getString("employeeid"))) {
					// Steps run in this order: generate the shift for the date, apply holiday
					// changes, adjust, apply user-defined shift changes, link, then apply leave
					// and then OT documents; addWorkers reads the final result.
					WorkingShift wsf = mtime0.genWorkingShift(new CscCalendar(date));
					wsf.setEmployeeid(inq.getString("employeeid"));
					wsf.setEmpTimeCode(mtime0.getString("time0id"));
					wsf.setUProfile(upf);
					// Holiday changes
					ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(upf);
					wsf.adjustChangeHoliday(mac.getAdjustChangeHolidayData(wsf, recEmp), upf);
					wsf.adjust();
					wsf.adjShiftByUserDefind();
					wsf.createLink();
					// Leave
					ManageAdjustLeave mal = new ManageAdjustLeave(upf);
					wsf.adjustDocument(mal.getAdjustLeaveData(wsf, recEmp, mtime0), upf);
					// OT
					ManageAdjustOT mao = new ManageAdjustOT(upf);
					wsf.adjustDocument(mao.getAdjustOTData(wsf, recEmp, mtime0), upf);

					addWorkers(mta, mpath, wsf);
				}
			}

		} catch (Exception e) {
			// One failure ends the whole loop, so later employees are not processed; emp holds the
			// last id read.
			System.out.println("[ERROR:ViewWorkers] Can't create workshift for employeeid : " + emp);
			e.printStackTrace();
		}
	}

	/**
	 * Adds the employee to the shift or OT workers using the results of the day shift.
	 */
	private void addWorkers(DbRecord emp, DbRecord mpath, WorkingShift wsf) {
		try {
			TimeResult tr;
			// Takes the DayShift stored under the query date and generates its results before they
			// are read.
			DayShift dShifttmp = (DayShift) wsf.get(date);
			dShifttmp.genProcessResult();
			dShifttmp.getErrorResult();
			int idx = 0;
			CscCalendar in = new CscCalendar();
			Iterator IT1 = dShifttmp.keySet().iterator();
			while (IT1.hasNext()) {
				String key1 = (String) IT1.next();
				tr = (TimeResult) dShifttmp.get(key1);
				// With a single result, its own in and out times are used: group T makes a shift
				// worker, OT makes an overtime worker, and any other group adds nobody.
				if (dShifttmp.size() == 1) {
					if (tr.getResultEventGroup().equals("T")) {
						addShiftWorkers(createWorker(emp, mpath, tr.getResult_c_dt_in(), tr.getResult_c_dt_out(),
								false));
					} else if (tr.getResultEventGroup().equals("OT")) {
						addOTWorkers(createWorker(emp, mpath, tr.getResult_c_dt_in(), tr.getResult_c_dt_out(), true));
					}
				} else {
					// With several results, only the first entry's in time and the last entry's
					// out time and group are used, and entries in between are skipped. For
					// example, three results with 08:00 in first and 17:00 out with group T last
					// give one shift worker from 08:00 to 17:00. Here group O also counts as
					// overtime.
					idx++;
					if (idx == 1) {
						in = new CscCalendar(tr.getResult_c_dt_in().getYYYYMMDDHHMMSS());
					} else if (idx == dShifttmp.size()) {
						if (tr.getResultEventGroup().equals("T")) {
							addShiftWorkers(createWorker(emp, mpath, in, tr.getResult_c_dt_out(), false));
						} else if (tr.getResultEventGroup().equals("OT") || tr.getResultEventGroup().equals("O")) {
							addOTWorkers(createWorker(emp, mpath, in, tr.getResult_c_dt_out(), true));
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are printed, and the employee may then be missing from both lists.
			e.printStackTrace();
		}
	}

	/*
	 * Whether the given time lies between getBusZoneIN and getBusZoneOUT
	 */
	private boolean isBusZone(CscCalendar csEndShift) {
		boolean result = false;
		try {
			if (csEndShift.afterEqualsDateTime(getBusZoneIN()) && csEndShift.beforeEqualsDateTime(getBusZoneOUT())) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private CscCalendar getBusZoneIN() {
		float MAX = 3f;
		CscCalendar busZoneIN = new CscCalendar();
		try {
			busZoneIN.setCalendar(date);
			if (type.equalsIgnoreCase("N")) {
				busZoneIN.incDate();
			}
			busZoneIN.setCSCTime(Float.parseFloat(time));
			busZoneIN.decTime(MAX);
		} catch(NumberFormatException e) {
			System.out.println("[ERROR:ViewWorkers.getBusZoneIN] time is not number");
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return busZoneIN;
	}

	private CscCalendar getBusZoneOUT() {
		CscCalendar busZoneOUT = new CscCalendar();
		try {
			busZoneOUT.setCalendar(date);
			if (type.equalsIgnoreCase("N")) {
				busZoneOUT.incDate();
			}
			busZoneOUT.setCSCTime(Float.parseFloat(time));
		} catch(NumberFormatException e) {
			System.out.println("[ERROR:ViewWorkers.getBusZoneOUT] time is not number");
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return busZoneOUT;
	}

	private void addShiftWorkers(Workers worker) {
		shiftWorkers.add(worker);
	}

	private void addOTWorkers(Workers worker) {
		otWorkers.add(worker);
	}

	private Workers createWorker(DbRecord emp, DbRecord mpath, CscCalendar in, CscCalendar out, boolean ot) {
		Workers worker = new Workers();
		// Returns the Workers object even if a lookup fails: fields set before the failure keep
		// their values, and the pathway is not counted because countWayPath runs last.
		try {
			// Child names match those attached in CreateWorkers; the job grade is reached through
			// the job code record.
			DbRecord recJobGrade = (DbRecord) emp.getChild("mjobcode").getChild("mjobgrade0");
			DbRecord recBu1 = (DbRecord) emp.getChild("mbu1");
			DbRecord recBu2 = (DbRecord) emp.getChild("mbu2");
			DbRecord recBu3 = (DbRecord) emp.getChild("mbu3");

			worker.setId(emp.getString("employeeid"));
			worker.setFullname(emp.getString("fullname"));
			worker.setPathway(emp.getString("pathway_index"));
			worker.setWayPoint(mpath.getString("getonpointid"));
			worker.setJobGrade(recJobGrade.getString("jobgradeid"));
			worker.setJobGradeThai(recJobGrade.getString("tdesc"));
			worker.setBu1(recBu1.getString("bu1id"));
			worker.setBu1Thai(recBu1.getString("tdesc"));
			worker.setBu2(recBu2.getString("bu2id"));
			worker.setBu2Thai(recBu2.getString("tdesc"));
			worker.setBu3(recBu3.getString("bu3id"));
			worker.setBu3Thai(recBu3.getString("tdesc"));
			worker.setStart(in);
			worker.setFinish(out);
			worker.setIsWorkingOT(ot);
			// Counting happens after all fields are set, so each completed worker is counted once
			// under its pathway.
			countWayPath(worker);
		} catch (Exception e) {
			System.out.println("[ERROR:CreateWorker] Can't create worker emp or wsf is null ");
			e.printStackTrace();
		}
		return worker;
	}

	/**
	 * Compares, ignoring case, only with the previous id, and otherwise stores the new id, so
	 * repeats are found only when rows are grouped by employee.
	 */
	private boolean isDuplicateID(String emp) {
		boolean result = false;
		try {
			if (this.emp.equalsIgnoreCase(emp)) {
				result = true;
			} else {
				this.emp = emp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The first worker on a pathway stores 1 and each later one adds 1; for example, two workers
	 * on pathway P1 give P1 a count of 2.
	 */
	private void countWayPath(ManageWorkers worker) {
		int initValue = 1;
		if (pathIndexs.containsKey(worker.getPathway())) {
			int count = ((Integer) pathIndexs.get(worker.getPathway())).intValue();
			pathIndexs.put(worker.getPathway(), count + 1);
		} else {
			pathIndexs.put(worker.getPathway(), initValue);
		}
	}

}
