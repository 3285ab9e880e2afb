package com.daltafen.library.databean;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.process.CalOT;
import com.daltafen.library.process.TransferTimeLog;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MessagePools;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utility.DiffTime;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;

public class Ttime_current1 extends RecordCmp {

	HashMap hm = new HashMap();
	private MyHashMap hmTime;
	private MyHashMap hmDayTime;
	private MyTreeMap hmOT;
	private MyHashMap hmHoliday;

	private CalOT calOT;
	private String empTimeCode = null;
	private DbRecord timeRec;

	private MyHashMap hmOTAdjust = null;
	private MyHashMap hmCostcenter = null;
	private MyHashMap hmBusLate = null;

	private DbInquiry inqTime2 = null;

	private boolean calOTAdjust = false;
	private boolean calCostcenter = false;
	private boolean calBusLate = false;
	private boolean calUnused = false;

	public boolean calotflag = true;

	private float actual_late = 0;
	private float late_noround = 0;
	private float leave_noround = 0;
	private float ac_ot_noround = 0;
	private float ot_before_noround = 0;
	private float ot_after_noround = 0;

	private TransferTimeLog ttl;

	protected boolean action() {
		try {
			hm.clear();
			setEmpTimeCode();

			long time = System.currentTimeMillis();

			// When a config lookup throws, its flag keeps the value from the previous call,
			// because the flags are instance fields.
			String flag_ot = "0";
			try {
				flag_ot = StaticConfig.getConfigCompany(userPro, "ta1008");
				if (flag_ot.equals("1")) {
					calOTAdjust = true;
				} else {
					calOTAdjust = false;
				}
			} catch (Exception e) {
				MyLog.error("Can't get ConfigCompany TA1008", e);
			}

			String flag_cost = "0";
			try {
				flag_cost = StaticConfig.getConfigCompany(userPro, "ta1009");
				if (flag_cost.equals("1")) {
					calCostcenter = true;
				} else {
					calCostcenter = false;
				}
			} catch (Exception e) {
				MyLog.debug("Can't get ConfigCompany TA1009");
			}

			String flag_buslate = "0";
			try {
				flag_buslate = StaticConfig.getConfigCompany(userPro, "ta1010");
				if (flag_buslate.equals("1")) {
					calBusLate = true;
					loadBusLate();
				} else {
					calBusLate = false;
				}
			} catch (Exception e) {
				MyLog.debug("Can't get ConfigCompany TA1010");
			}

			String flag_unused = "0";
			try {
				flag_unused = StaticConfig.getConfigCompany(userPro, "ta1011");
				if (flag_unused.equals("1")) {
					calUnused = true;
					loadUnused();
				} else {
					calUnused = false;
				}
			} catch (Exception e) {
				MyLog.debug("Can't get ConfigCompany TA1011");
			}

			loadTimeData();
			loadDayTimeData();

			// These entries are dropped before the getField reads below, so the order of these two
			// blocks matters.
			hm.remove("tmp_late"); // late
			hm.remove("tmp_leave"); // leave
			hm.remove("tmp_otwork"); // actual ot (ot after late/leave
										// reducing)
			hm.remove("tmp_otbefore"); // ot before shift time
			hm.remove("tmp_otafter"); // ot after shift time
			hm.remove("late_type");

			set("lt", getField("tmp_late").getString());
			set("m_lv", getField("tmp_leave").getString());
			set("ac_ot", getField("tmp_otwork").getString()); // actual
																// ot
																// (ot
																// after
																// late/leave
																// reducing)
			set("ot_before", getField("tmp_otbefore").getString()); // ot
																	// before
																	// shift
																	// time
			set("ot_after", getField("tmp_otafter").getString()); // ot
																	// after
																	// shift
																	// time

			actual_late = getField("tmp_actual_late").getFloat();
			late_noround = getField("late_noround").getFloat();
			leave_noround = getField("leave_noround").getFloat();
			ac_ot_noround = getField("ac_ot_noround").getFloat();
			ot_before_noround = getField("ot_before_noround").getFloat();
			ot_after_noround = getField("ot_after_noround").getFloat();

			setDefaultDate();

			CscCalendar dateLate = new CscCalendar(getString("dateid"));

			// overwrite late from bus late time
			if (calBusLate) {
				if (hmBusLate == null) {
					getBusLate();
				}
				// Bus late is only recomputed when late is already positive and the date has a bus
				// time. Late becomes the actual start minus the bus time on c_dt_bg, or 0 when
				// that is not positive.
				if (getFloat("lt") > 0 && hmBusLate.containsKey(dateLate.getDDMMYYYY())) {
					CscCalendar c1 = new CscCalendar(getString("m_dt_bg"));
					c1.setCSCTime(getFloat("m_tm_bg"));
					CscCalendar c2 = new CscCalendar(getString("c_dt_bg"));
					c2.setCSCTime(Float.parseFloat(hmBusLate.getString(dateLate.getDDMMYYYY())));

					float s1 = c1.subForHour(c2);

					if (s1 > 0) {
						// late
						set("lt", s1);
					} else {
						set("lt", 0);
					}
				}
			}

			String strTime0id = getString("time0id");
			// An empty time0id falls back to the employee's time code.
			if (strTime0id.equals(""))
				strTime0id = empTimeCode;
			MyHashMap hmTime = (MyHashMap) this.hmTime.get(strTime0id);
			String stick_type = (String) hmTime.get("STICKTM"); // sticktime or
																// not
			float h = 0;
			// A stick-time shift keeps the stored hour_d unless tr_type contains "A". Every other
			// case recalculates it.
			if (stick_type.equalsIgnoreCase("T") && getString("tr_type").indexOf("A") == -1) {
				h = getFloat("hour_d");
			} else {
				h = calulateHourD();
			}

			try {
				String hour_count = (String) hmTime.get("HOUR_COUNT");
				// HOUR_COUNT "0" caps worked hours. OT days, and holidays with approved OT, are
				// capped at ap_ot; other days at the shift's HOUR_D. For example, h 9.5 with
				// HOUR_D "8" gives 8. A parse failure is logged and h stays uncapped.
				if (hour_count.equals("0")) {// not be a time sum
					if (getString("eventgrp").equals("O") || ((getString("eventgrp").equals("H") || getString("eventgrp").equals("I")) && getFloat("ap_ot") > 0)) {
						// OT day or holiday with approved OT: cap to ap_ot
						if (h > getFloat("ap_ot")) {
							h = getFloat("ap_ot");
						}
					} else {
						if (h > Float.parseFloat((String) hmTime.get("HOUR_D"))) {
							h = Float.parseFloat((String) hmTime.get("HOUR_D"));
						}
					}
				}
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			// Negative hours are stored as 0.
			if (h < 0) {
				set("hour_d", 0);
			} else {
				set("hour_d", h);
			}

			try {
				// A zero hour_s falls back to getHourD(), which is needed by the non-stick cap
				// below.
				if (getFloat("hour_s") == 0) {
					set("hour_s", getHourD());
				}
			} catch (Exception e) {
				MyLog.error(this, e);
			}

			if (stick_type.equals("N")) { // NON STICK TIME
				CscCalendar st = getCscCalendar("c_dt_bg");
				CscCalendar en = getCscCalendar("c_dt_en");
				st.setCSCTime(getFloat("c_tm_bg"));
				en.setCSCTime(getFloat("c_tm_en"));

				// On a non-stick shift a working day takes clock-out minus clock-in, capped at
				// hour_s. This replaces the hour_d set above.
				if (getString("eventgrp").equals("T")) {
					float whr = en.subForHour(st);
					if (whr > getFloat("hour_s")) { // work more than shift
						// work hour
						set("hour_d", getString("hour_s"));
					} else {
						set("hour_d", whr);
					}
				}
			}

			MyHashMap hmTmp;
			if (!hm.get("late_type").equals("NULL") && !getString("doctype").equals("A")) {
				hmTmp = (MyHashMap) this.hmTime.get(strTime0id);
				if (getFloat("m_lv") > 0) {
					set("eventgrp", (String) hmTmp.get("ABSENT"));
				} else if (getString("eventgrp").equals("J")) {
					set("eventgrp", "T");
				}
				set("lv_ty", (String) hmTmp.get("ABSENT"));
				// Leave can never exceed the shift hours; both m_lv and tmp_leave are capped.
				if (getFloat("m_lv") > getFloat("hour_s")) {
					set("m_lv", getString("hour_s"));
					set("tmp_leave", getString("hour_s"));
				}
			}
			// A holiday without a document clears late and leave. late_type is set to "NULL" so
			// later steps treat the day as having no late.
			if ((getString("EVENTGRP").equals("H") || getString("EVENTGRP").equals("I")) && getString("DOCNO").equals("")) {
				set("lt", 0);
				set("m_lv", 0);
				set("c_lv", 0);
				hm.put("late_type", "NULL");

				hm.put("tmp_late", new Double(String.valueOf(0)));
				hm.put("tmp_leave", new Double(String.valueOf(0)));
				hm.put("tmp_otwork", new Double(String.valueOf(0)));
			}
			try {
				// ta1005 is the cut-off time in the same hour form as setCSCTime. date_actual
				// starts as dateid and moves by at most one day. If parsing or any step fails, the
				// error is logged and date_actual is left as it was.
				double times = Double.parseDouble(StaticConfig.getConfigCompany(userPro, "ta1005"));

				// CONVERT TO DATE ACTUAL
				CscCalendar c_in = new CscCalendar(getString("sh_dt_bg"));
				c_in.setCSCTime(getFloat("sh_tm_bg"));
				CscCalendar c_out = new CscCalendar(getString("sh_dt_en"));
				c_out.setCSCTime(getFloat("sh_tm_en"));

				// For these document types the clock-in and clock-out times replace the shift
				// times when deriving the actual date.
				if (getString("doctype").equals("B") || getString("doctype").equals("O") || getString("doctype").equals("OM")) {
					c_in = new CscCalendar(getString("c_dt_bg"));
					c_in.setCSCTime(getFloat("c_tm_bg"));
					c_out = new CscCalendar(getString("c_dt_en"));
					c_out.setCSCTime(getFloat("c_tm_en"));
				}
				CscCalendar cscDate = new CscCalendar(getString("dateid"));
				cscDate.setCSCTime(times);

				// shift boundary on the cut-off time moves the actual date
				if (!c_in.equalsDate(c_out) && c_in.getCSCTime() == times) {
					cscDate.incDate();
				} else if (c_in.equalsDate(c_out) && c_out.getCSCTime() == times) {
					cscDate.incDate();
				} else if (c_in.equalsDate(c_out) && c_in.before(cscDate)) {
					cscDate.decDate();
				}
				set("date_actual", cscDate.getYYYYMMDD());
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			CscCalendar csc = new CscCalendar(getString("dateid"));
			set("daytype", csc.getCSCDOW());

			// Empty or "NONE" cost_borrow and ot_salatype default to the employee's costcenter.
			if (getString("cost_borrow").trim().equals("") || getString("cost_borrow").trim().equals("NONE")) {
				set("cost_borrow", getString("costcenter"));
			}
			if (getString("ot_salatype").trim().equals("") || getString("ot_salatype").trim().equals("NONE")) {
				set("ot_salatype", getString("costcenter"));
			}
			
			setNotPunch();
			
			chkPeriodOnShiftWithCurrentTime();
			initCompensate();
			
			time = System.currentTimeMillis() - time;
		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
		return true;
	}

	public void PreProcessOT() {
		try {
			String strTime0id = getString("time0id");
			HashMap propertyShf = (HashMap) hmTime.get(strTime0id);
			String stick_type = (String) propertyShf.get("STICKTM");
			// An OT adjustment entry for the date replaces the computed OT values. If the
			// adjustment map loaded but has no entry for this date, no OT is calculated at all.
			// processOT runs only when the map could not be loaded and calotflag is set.
			if (calOTAdjust && !getString("eventgrp").equals("J")) {
				try {
					CscCalendar cs = new CscCalendar(getString("dateid"));
					if (hmOTAdjust == null) {
						loadOTAdjust();
					}
					if (hmOTAdjust != null) {
						if (hmOTAdjust.containsKey(cs.getDDMMYYYY())) {
							MyHashMap hmAdj = (MyHashMap) hmOTAdjust.get(cs.getDDMMYYYY());

							set("ac_ot", hmAdj.getDouble("ot_total"));
							set("ap_ot", hmAdj.getDouble("ot_total"));
							set("ot1", hmAdj.getDouble("ot1_total"));
							set("ot5", hmAdj.getDouble("ot5_total"));
							set("ot2", hmAdj.getDouble("ot2_total"));
							set("ot3", hmAdj.getDouble("ot3_total"));

							hm.put("tmp_otwork", new Double(hmAdj.getString("ot_total")));
						}
					} else if (calotflag) {
						processOT();
					} else
						MyLog.debug("!! OT will not be process coz input flage is 0 from TAU151 page !!");
				} catch (Exception e) {
				}
			} else {
				processOT();
			}

			// A cost center entry for the date overrides cost_borrow.
			if (calCostcenter) {
				CscCalendar cs = new CscCalendar(getString("dateid"));
				if (hmCostcenter == null)
					loadCostcenter();
				if (hmCostcenter != null && hmCostcenter.containsKey(cs.getDDMMYYYY())) {
					String cosCode = (String) hmCostcenter.get(cs.getDDMMYYYY());
					set("cost_borrow", cosCode);
				}
			}

			// Warning messages are set only for shifts other than non-stick ("N").
			if (!stick_type.equals("N")) {
				setWarningMsg();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	public void processOT() {
		try {
			String stick_type = (String) hmTime.get("STICKTM");

			Double ot1 = null, ot5 = null, ot2 = null, ot3 = null, ac_ot = null;

			long time = System.currentTimeMillis();

			// The Mtime0 record is read once and then reused on later calls.
			if (timeRec == null) {
				timeRec = new InitialRecord(userPro).getDbRecord("Mtime0");
				timeRec.set("time0id", getString("time0id"));
				timeRec.set("companyid", getString("companyid"));
				timeRec.search();
			}

			MyHashMap result = new MyHashMap();
			MyTreeMap hFormulaOT = getOTHashMap();
			Memployee_ta rec = getEmpTARecord();
			// With no OT formulas nothing is calculated, and the OT fields keep their values.
			if (!hFormulaOT.isEmpty()) {
				time = System.currentTimeMillis();
				calOT = getCalOTProcess();
				calOT.setTTimecurent1(this);
				HashMap hol = null;
				try {
					if (hmHoliday == null || hmHoliday.isEmpty()) {
						loadHolidayData();
					}
					hol = (HashMap) hmHoliday.get(((MyHashMap) hmTime.get(getString("time0id"))).getString("HOLIDAYCODE"));
				} catch (Exception e) {
					MyLog.error(this, e);
				}
				// An unknown holiday code or a load failure leaves an empty holiday map, so OT is
				// still calculated.
				if (hol == null) {
					hol = new HashMap();
				}
				HashMap eventgrp = null;
				try {
					eventgrp = refreshRecLoadEventData();
				} catch (Exception e) {
					MyLog.error(this, e);
				}
				if (eventgrp == null) {
					eventgrp = new HashMap();
				}

				Ttime_current tRec = (Ttime_current) getParent();

				// CalOT is fully initialised only the first time; later calls only refresh the
				// runtime values.
				if (calOT == null) {
					calOT = new CalOT(userPro);
					DiffTime dt = new DiffTime();
					calOT.initValue(rec, this, getShiftProp(), hol, eventgrp, tRec, dt, StaticProperties.messagePools);
				} else {
					calOT.setRuntimeValue(rec, this, getShiftProp(), hol, eventgrp, tRec);
				}
				MyHashMap varResult = calOT.processOT(hFormulaOT, result);
				time = System.currentTimeMillis() - time;

				time = System.currentTimeMillis();

				MessagePools msg = new MessagePools();
				msg.loadMessage();
				String strNoSwipeDataTH = msg.getMessage("MSGTA0001", "THA");
				String strNoSwipeDataEN = msg.getMessage("MSGTA0001", "ENG");

				time = System.currentTimeMillis() - time;

				time = System.currentTimeMillis();

				// Keys starting with "_" go to this record and keys starting with "#" go to the
				// parent record. A negative numeric value is stored as "0". Only such clamped
				// values also reach hmOT, and tmp_otwork when the key holds AC_OT.
				Iterator it = varResult.keySet().iterator();
				boolean isNumber = false;
				while (it.hasNext()) {
					String key = it.next().toString();
					String var = varResult.getString(key);
					isNumber = false;
					try {
						if (!var.equals("") && Double.parseDouble(var) < 0) {
							var = "0";
							isNumber = true;
						}
					} catch (Exception e) {
						MyLog.warn("VARIABLE IS NOT NUMBER!!! :" + key + "     VALUE:" + var);
					}
					if (!key.equals("") && key.substring(0, 1).equals("_")) {
						set(key.substring(1, key.length()), var);
						if (isNumber) {
							hmOT.put(key.substring(1, key.length()), new Double(String.valueOf(var)));
							if (key.indexOf("AC_OT") > -1) {
								hm.put("tmp_otwork", new Double(String.valueOf(var)));
							}
						}
					} else if (!key.equals("") && key.substring(0, 1).equals("#")) {
						// text values go to the parent record
						if (key.toUpperCase().indexOf("TDESC") >= 0 && var.indexOf("ลา") >= 0 && var.indexOf("เวลา") >= 0 && var.indexOf(strNoSwipeDataTH) >= 0) {
							var = var.replace(strNoSwipeDataTH, "");
							if (var.trim().equals("")) {
								var = strNoSwipeDataTH;
							}
						}
						if (key.toUpperCase().indexOf("EDESC") >= 0 && var.toLowerCase().indexOf("leave") >= 0 && var.indexOf(strNoSwipeDataEN) >= 0) {
							var = var.replace(strNoSwipeDataEN, "");
						}
						tRec.set(key.substring(1, key.length()), var);
					}
				}

				time = System.currentTimeMillis() - time;

				time = System.currentTimeMillis();

				// Shift data is reloaded after the OT results are written.
				loadTimeData();
				String strOTStang = ((MyHashMap) hmTime.get(getString("time0id"))).getString("OTSTANG");

				ot1 = getDouble("ot1");
				ot5 = getDouble("ot5");
				ot2 = getDouble("ot2");
				ot3 = getDouble("ot3");
				ac_ot = getDouble("ac_ot");
			}
			time = System.currentTimeMillis() - time;
		} catch (Exception e) {
			MyLog.error(this, e);
			// Failures are also recorded against this date in the transfer log.
			ttl.addDateError("ERROR", getString("dateid"), e.getMessage());
		}
	}

	private boolean chkHoliday(String date) {

		String strTime0id = getString("time0id");
		if (strTime0id.equals(""))
			strTime0id = empTimeCode;

		CscCalendar cs = new CscCalendar(date);

		HashMap propertyShf = (HashMap) hmTime.get(strTime0id);
		String hol = (String) propertyShf.get("HOLIDAYCODE");
		if (!getHolidayHashMap().containsKey(hol))
			loadHolidayData();

		MyHashMap hm = (MyHashMap) hmHoliday.get(hol);

		// Holiday dates are keyed as YYYYMMDD under the shift's HOLIDAYCODE.
		if (hm.containsKey(cs.getYYYYMMDD())) {
			return true;
		}
		return false;
	}

	private void chkStopInShift() {
		try {
			CscCalendar cs = new CscCalendar(getString("date_actual"));
			CscCalendar cs1 = new CscCalendar(getString("m_dt_en"));

			MyHashMap hmProp = (MyHashMap) hmTime.get(getString("time0id"));
			// STATUS "1" means the shift per day comes from Mtime2, selected by month and year.
			// Each day's shift is in the column "TIME" + day + "1".
			if (hmProp.getString("STATUS").equalsIgnoreCase("1")) { // shift per
																	// day taken
																	// from Mtime2
				String filter = "time0id='" + empTimeCode + "' and monthid=" + (cs.getMonth() + 1) + " and yearid=" + cs.getYear();

				if (inqTime2 == null) {
					inqTime2 = new InitialInquiry(userPro).getDbInquiry();
					inqTime2.setParam(param);
					inqTime2.setSchemaName(userPro.getSchemaName());
					inqTime2.initMyTable("Mtime2", "", "");
					inqTime2.setColumn("*");
				}
				inqTime2.setFilter(filter);
				inqTime2.refresh();
				if (inqTime2.next()) {
					String shiftID = inqTime2.getString("TIME" + cs.getDD() + "1");
					String shiftOutID = inqTime2.getString("TIME" + cs1.getDD() + "1");

					if (!getTimeHashMap().containsKey(shiftID) || !getTimeHashMap().containsKey(shiftOutID)) {
						loadDayTimeData(shiftID);
						loadDayTimeData(shiftOutID);
					}
					MyHashMap hm = (MyHashMap) hmDayTime.get(shiftID);
					MyHashMap propertiesDayTime = (MyHashMap) hm.get(String.valueOf(cs.getCSCDOW()));

					// A stop day on the start date's shift makes the event a holiday ("H"). A stop
					// day on the end date's shift marks only lv_ty.
					if (propertiesDayTime.getString("stopday").equals("1")) {
						set("eventgrp", "H");
					}
					if (!shiftOutID.equals("")) {
						hm = (MyHashMap) hmDayTime.get(shiftOutID);
						propertiesDayTime = (MyHashMap) hm.get(String.valueOf(cs1.getCSCDOW()));
						if (propertiesDayTime.getString("stopday").equals("1")) {
							set("lv_ty", "H");
						}
					}
				} else if (chkStopDay(getString("m_dt_en"))) {
					set("lv_ty", "H");
				}
				inqTime2.closeConnection();
			} else if (chkStopDay(getString("m_dt_bg"))) {
				set("lv_ty", "H");
			}

			if ((getString("doctype").equals("C") || getString("doctype").equals("CH")) && getString("eventgrp").equals("H")) {
				set("lv_ty", "H");
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
	}

	private boolean chkStopDay(String date) {
		// Working day change documents are never treated as stop days.
		if (getString("doctype").equals("CH") || getString("olddoctype").equals("CH")) {
			// skip when the record is a working day change
			return false;
		}

		CscCalendar cs = new CscCalendar(date);
		String day = String.valueOf(cs.getCSCDOW());

		MyHashMap hm = null;
		loadDayTimeData(getString("time0id"));
		hm = (MyHashMap) hmDayTime.get(getString("time0id"));

		if (hm != null) {
			if (!hm.isEmpty()) {
				MyHashMap propertiesDayTime = (MyHashMap) hm.get(day);
				if (propertiesDayTime != null) {
					if (!propertiesDayTime.isEmpty()) {
						if (propertiesDayTime.getString("stopday").equals("1")) {
							return true;
						}
					}
				}
			}
		}
		return false;

	}

	private void chkIsNonWorkDay() {
		// Order matters here. A stop day turns only OT days into "H". A holiday then sets "I" over
		// it, and a former "I" day that is no longer a holiday reverts to "T".
		chkStopInShift();

		boolean chkStop = chkStopDay(getString("date_actual"));
		boolean chkHoliday = chkHoliday(getString("date_actual"));
		if (chkStop && getString("eventgrp").equals("O")) {
			set("eventgrp", "H");
		}
		if (chkHoliday) {
			set("eventgrp", "I");
		} else if (!chkHoliday && getString("eventgrp").equals("I")) {
			set("eventgrp", "T");
		}

		if (chkHoliday(getString("m_dt_en"))) {
			set("lv_ty", "I");
		}
	}

}
