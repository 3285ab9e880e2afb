package com.daltafen.library.databean;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustLeave;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

import std.library.TimeSpan;

public class Tabsent_nstda extends RecordCmp {
	private double hour_s = 0.0D;
	private DecimalFormat df = new DecimalFormat("0.00");
	private String used = "";

	/**
	 * Doubles single quotes for SQL string literals. A null value becomes the text "null".
	 */
	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns the leave hours for one day, taken as the smaller of the scheduled hours and the
	 * requested span from time1 to time2, both with the break removed. Returns 0 when no Mtime1
	 * row matches.
	 */
	private float getHourDAdjust(String timeCode, String date1, String date2, float time1, float time2) {
		double hour = 0.0;
		DbInquiry inqTime1 = null;
		try {
			float break_hour = 0.0F;
			CscCalendar cs1 = null;
			CscCalendar cs2 = null;
			CscCalendar cs = new CscCalendar(date1);
			String filter = "time0id='" + escapeLiteral(timeCode) + "'" + " and dayweekid='" + cs.getCSCDOW() + "'";

			inqTime1 = new InitialInquiry(this.userPro).getDbInquiry();
			inqTime1.setParam(this.param);
			inqTime1.setSchemaName(this.userPro.getSchemaName());
			inqTime1.initMyTable("Mtime1", filter, "");
			inqTime1.setColumn("time0id, dayweekid, hour_d, companyid, timein1, timein2, timeout1, timeout2");
			inqTime1.refresh();
			if (inqTime1.next()) {
				DbRecord rec = inqTime1.getCurrentDbRecord();
				this.hour_s = rec.getFloat("hour_d");

				cs1 = new CscCalendar(date1);
				cs1.setCSCTime(rec.getFloat("timeout1"));
				// A timeout1 of 0 means midnight, so the break start moves to the next day.
				if (rec.getFloat("timeout1") == 0.0F) {
					cs1.incDate();
				}

				cs2 = new CscCalendar(date2);
				cs2.setCSCTime(rec.getFloat("timein2"));
				// A same-day request whose timein2 is earlier than timeout1 has its break end on
				// the next day.
				if ((rec.getFloat("timein2") < rec.getFloat("timeout1")) && (date1.equals(date2))) {
					cs2.incDate();
				}

				// Break length runs from timeout1 to timein2, e.g. 12.00 to 13.00 gives 1 hour. A
				// value over 24 comes from an extra day shift and is folded back.
				break_hour = cs2.subForHour(cs1);
				if (break_hour > 24.0F) {
					break_hour -= 24.0F;
				}

				CscCalendar cs3 = new CscCalendar(date1);
				cs3.setCSCTime(rec.getFloat("timein1"));

				CscCalendar cs4 = new CscCalendar(date2);
				cs4.setCSCTime(rec.getFloat("timeout2"));
				if ((rec.getFloat("timeout2") < rec.getFloat("timein1")) && (date1.equals(date2))) {
					cs4.incDate();
				}

				TimeSpan ts = new TimeSpan();
				TimeSpan tsStDate = new TimeSpan();
				tsStDate.setSignSeperateOfDate("-");
				tsStDate.setSignSeperateOfTime(":");

				tsStDate.cnvrtToTimeSpan(cs3.getYYYYMMDD(), cs3.getHHMM());

				TimeSpan tsEndDate = new TimeSpan();
				tsEndDate.setSignSeperateOfDate("-");
				tsEndDate.setSignSeperateOfTime(":");

				tsEndDate.cnvrtToTimeSpan(cs4.getYYYYMMDD(), cs4.getHHMM());

				double hourLeave = ts.timeDiff(tsStDate, tsEndDate);
				// A shift running past midnight takes its full span from TimeSpan with no break
				// removed. A same-day shift has the break subtracted.
				if (!(cs3.equalsDate(cs4))) {
					hour = (float) hourLeave;
				} else {
					CscTime c = new CscTime(cs4.subForHour(cs3));
					c.sub(break_hour);
					hour = c.getFloat();
				}

				// Capped at the day's hour_d, which also stays in hour_s.
				if (hour > this.hour_s) {
					hour = this.hour_s;
				}
			}
			CscCalendar c_dt_in = new CscCalendar(date1);
			c_dt_in.setCSCTime(time1);

			CscCalendar c_dt_out = new CscCalendar(date2);
			c_dt_out.setCSCTime(time2);

			float hourCom = c_dt_out.subForHour(c_dt_in);

			// The break is removed from the requested span only when the request covers the whole
			// break.
			if ((cs1 != null) && (cs2 != null) && (cs1.afterEquals(c_dt_in)) && (cs2.beforeEquals(c_dt_out))) {
				CscTime c = new CscTime(hourCom);
				if (break_hour > 0.0F) {
					c.sub(break_hour);
				}
				hourCom = c.getFloat();
			}

			if (hourCom < hour) {
				hour = hourCom;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally {
			inqTime1.closeConnection();
		}

		return (float) hour;
	}

	public String calulateLeaveRemain(float dayForRequest, int lv_format, float hour, String used, String allowType) {
		// A null used becomes "0" here, but the four-argument overload stores null as is.
		this.used = (used == null ? "0" : used);
		set("LEAVE_FORMAT", lv_format);
		set("LEAVE_DAY", dayForRequest);
		set("LEAVE_HOUR", hour);

		String resultMsg = calulateLeaveRemain(dayForRequest, lv_format, hour);
		return resultMsg;
	}

	public String calulateLeaveRemain(float dayForRequest, int lv_format, float hour, String used) {
		this.used = used;
		set("LEAVE_FORMAT", lv_format);
		set("LEAVE_DAY", dayForRequest);
		set("LEAVE_HOUR", hour);

		String resultMsg = calulateLeaveRemain(dayForRequest, lv_format, hour);
		return resultMsg;
	}

	/**
	 * per[1] picks the part of the shift: "0" is the whole shift, "1" runs up to the midday stop,
	 * and "2" runs from its end. Any other code leaves the zone unset.
	 */
	private TimeZone createLeaveTimeZone(Shift sh, String[] per) {
		TimeZone tz = new TimeZone();
		try {
			if (per[1].equals("0")) {
				tz.setTimeZone(sh.get_c_dt_in(), sh.get_c_dt_out());
			} else if (per[1].equals("1")) {
				tz.setTimeZone(sh.get_c_dt_in(), sh.getMidDayStop().getBeginZone());
			} else if (per[1].equals("2")) {
				tz.setTimeZone(sh.getMidDayStop().getEndZone(), sh.get_c_dt_out());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return tz;
	}

	/**
	 * Builds {yyyymmdd, period} pairs, one per day. Across several days, the first day is "2"
	 * unless st_period is "0", middle days are "0", and the last day is "1" only when en_period is
	 * "0".
	 */
	private Vector genLeavePeriod() {
		Vector vLeave = new Vector();
		try {
			if (!(getCscCalendar("start_date").equalsDate(getCscCalendar("end_date")))) {
				CscCalendar cst = getCscCalendar("start_date");
				CscCalendar cen = getCscCalendar("end_date");

				int loop = 0;
				while (cst.beforeEqualsDate(cen)) {
					String[] req = { "", "" };
					req[0] = cst.getYYYYMMDD();
					if (loop == 0) {
						if (getString("st_period").equals("0")) {
							req[1] = "0";
						} else {
							req[1] = "2";
						}
					} else if (cst.beforeDate(cen)) {
						req[1] = "0";
					} else {
						if (getString("en_period").equals("0")) {
							req[1] = "1";
						} else {
							req[1] = "0";
						}
					}

					vLeave.add(req);

					loop++;
					cst.incDate();
				}
			} else {
				String[] req = { "", "" };
				req[0] = getString("start_date");
				// On a single day, st_period "1" with en_period "0" matches no case and leaves the
				// period empty.
				if ((getString("st_period").equals("0")) && (getString("en_period").equals("0")))
					req[1] = "1";
				else if ((getString("st_period").equals("1")) && (getString("en_period").equals("1")))
					req[1] = "2";
				else if ((getString("st_period").equals("0")) && (getString("en_period").equals("1")))
					req[1] = "0";
				vLeave.add(req);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return vLeave;
	}

	private Vector cloneWorkdayShift(WorkingShift ws) {
		Vector vWorkshift = new Vector();
		try {
			String key = "";
			String dkey = "";
			Iterator it = ws.keySet().iterator();
			while (it.hasNext()) {
				key = (String) it.next();
				DayShift df = (DayShift) ws.get(key);
				Iterator dit = df.keySet().iterator();
				while (dit.hasNext()) {
					dkey = (String) dit.next();
					Shift sh = (Shift) df.get(dkey);
					// Only shifts whose event group is "T" are collected.
					if (sh.getEventGroup().equals("T")) {
						vWorkshift.add(sh);
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return vWorkshift;
	}

	/**
	 * Returns null when the employee or time code is not found, or on any error.
	 */
	private WorkingShift genWorkShift() {
		WorkingShift ws = null;
		try {
			DbRecord dbEMP = new InitialRecord(this.userPro).getDbRecord("MEMPLOYEE");
			dbEMP.setColumn("employeeid,time0,companyid,status,startdate,resigndate");
			dbEMP.setParam("rsc_skip", "true");
			dbEMP.set("EMPLOYEEID", getString("employeeid"));
			if (dbEMP.search() == 1) {
				Mtime0 rec = (Mtime0) new InitialRecord(this.userPro).getDbRecord("Mtime0");
				rec.setColumn("*");
				rec.set("time0id", dbEMP.getString("time0"));
				rec.set("companyid", this.userPro.get("companyid"));
				if (rec.search() == 1) {
					CscCalendar cs1 = new CscCalendar(getString("start_date"));
					CscCalendar cs2 = new CscCalendar(getString("end_date"));
					// The end date moves past end_date by round(n + 0.2n) + 3 days, where n is the
					// request length. For example, a 5-day request adds round(6.0) + 3 = 9 days.
					cs2.incDate(Math.round(cs2.subForDay(cs1) + 1 + (cs2.subForDay(cs1) + 1) * 0.2F) + 3);

					rec.setEmpRec(dbEMP);
					String getDayType = getDayType();
					ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()),
							new CscCalendar(cs2.getYYYYMMDD()),
							getDayType);
					ws.setUProfile(this.userPro);
					ws.meargeWithShiftTrans(dbEMP, new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
					if (!ws.isEmpty()) {
						ws.setUProfile(this.userPro);
						ws.setEmployeeid(dbEMP.getString("employeeid"));
						ws.setEmpTimeCode(dbEMP.getString("time0"));
						ws.setEmprec(dbEMP);
						ws.adjust();

						ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(this.userPro);
						ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws, dbEMP), this.userPro);
						ws.createLink();

						ManageAdjustLeave mal = new ManageAdjustLeave(this.userPro);
						String malFilter = "";
						if ((!(getString("absentid").equals("0"))) && (!(getString("absentid").equals("")))) {
							// The record's own absentid is left out so that existing leave does
							// not count against itself.
							malFilter = " and absentid != '" + escapeLiteral(getString("absentid")) + "'";
						}
						ws.adjustDocument(mal.getAdjustLeaveData(ws, dbEMP, rec,
								new StringBuilder().append("approve != 'W'").append(malFilter).toString()), this.userPro);

						if (!(getDayType.equals("3"))) {
							ws.removeStopShift();
						}

						ws.overlapChecking();
						// Links are rebuilt after the leave, stop-shift and overlap changes.
						ws.createLink();
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return ws;
	}
}
