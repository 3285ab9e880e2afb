/*
 * Runs a time-attendance check over a date range for a list of employees and records what it finds
 * in Ttimeerror. For each employee ID it deletes that employee's saved Ttimeerror rows in the
 * range and builds working shifts from the employee's Mtime0 profile. It then matches the shifts
 * against swipe data and writes one row per reported error. process() is the entry point: it
 * resolves the range into the fields cs1 and cs2, then per employee calls deleteError and
 * getTimeRecord, plus checkTimeProcess (which ends in saveCheckTimeError) when cmdValue is check.
 * Lookups and records are created on first use and reused across employees, so each use clears or
 * re-filters them first.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.SwipeData;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadFile;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Relies on inherited members it does not declare: data, upf, processList, processCode,
 * getParamValue, setParamData, isCancle, alive and the message setters.
 */
public class CheckTimeProcess extends ProcessTimeBase {

	/**
	 * Maps each upper-cased Mtime0 column name to its value for the profile last loaded by
	 * getTimeRecord; saveCheckTimeError reads its STICKTM entry, so getTimeRecord must have filled
	 * it first.
	 */
	private HashMap propTime ;
	/**
	 * Employee ID to the error map of the last shift seen for that employee; each later shift of
	 * the same employee overwrites the entry.
	 */
	private HashMap errorTemp = new HashMap() ;
	/**
	 * Lookups and records below are built on first use and kept for every later employee; filters
	 * and fields are reset before each use rather than rebuilt.
	 */
	private DbInquiry inqTime0 = null ;
	private DbInquiry inqTimeError = null ;
	private DbRecord empRec = null ;
	private DbRecord recError = null ;
	/**
	 * The resolved run window, date plus startTime/endTime, set in process() and used by
	 * saveCheckTimeError to keep only days that fall inside it.
	 */
	private CscCalendar cs1 = null ;
	private CscCalendar cs2 = null ;
	/**
	 * Formats used by getErrorValue: df keeps at least one integer digit and two decimals (1.5
	 * gives 1.50), df2 pads to two integer digits (8.5 gives 08.50).
	 */
	private DecimalFormat df = new DecimalFormat("0.00") ;
	private DecimalFormat df2 = new DecimalFormat("00.00") ;
	
	public CheckTimeProcess() {
		super();
	}
	
	/**
	 * Returns the employee IDs of Memployee rows matching the filterProcess parameter. An empty
	 * filter gives an empty list. On an exception the error is logged and the IDs read so far are
	 * returned.
	 */
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			setParamData();
			if (!getParamValue("filterProcess").equals("")) {
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Memployee", getParamValue("filterProcess"), "employeeid");
				inq.setColumn("employeeid, runno, emp_position, emp_group, branch, job, bossid, emp_level,bu1, bu2, bu3, bu4, bu5, costcenter, salatype, currency, salary, emp_every, time0, companyid,status, startdate, resigndate, workarea");
				inq.setFatchAll(true);
				inq.refresh();
				while (inq.next()) {
					v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
				}
				
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}

	/**
	 * Loads the Mtime0 row whose time0id equals id and rebuilds propTime from that row's field
	 * list; if several rows match, the last one read is both returned and kept in propTime.
	 * Returns null when nothing matches or the lookup throws, and then propTime keeps what the
	 * previous call put there.
	 */
	public Mtime0 getTimeRecord(String id) {
		Mtime0 rec = null;
		try {
			if (inqTime0 == null) {
				inqTime0 = new InitialInquiry(upf).getDbInquiry();
				inqTime0.setParam(data);
				inqTime0.setSchemaName(upf.getSchemaName());
				inqTime0.initMyTable("Mtime0", "", "");
				inqTime0.setColumn("*");
			}
			// The ID goes inside a SQL string literal, so quoteLiteral doubles any quote in it
			// first.
			inqTime0.setFilter("time0id='" + quoteLiteral(id) + "'");
			inqTime0.setFatchAll(true);
			inqTime0.refresh();

			while (inqTime0.next()) {
				rec = (Mtime0) inqTime0.getCurrentDbRecord();
				propTime = new HashMap() ;
				StringTokenizer tokenizer = new StringTokenizer(rec.getFieldList(), ",");
				while (tokenizer.hasMoreTokens()) {
					// Keys are upper-cased so a lookup such as STICKTM works whatever case
					// getFieldList returns.
					String field = tokenizer.nextToken().toUpperCase() ;
					propTime.put(field, rec.getString(field));
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return rec;
	}
	
	/**
	 * Deletes each Ttimeerror row of the employee whose dateshift lies between startDate and
	 * endDate inclusive, with both bounds written as YYYYMMDD strings. The local cs1 and cs2 hide
	 * the fields and carry no time of day. Any failure is logged and rethrown unchecked, which
	 * process() records under Error Process for that employee.
	 */
	private void deleteError(String empID) {
		CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
		CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
		String filter = "employeeid='" + quoteLiteral(empID) + "' and (dateshift between '" + quoteLiteral(cs1.getYYYYMMDD()) + "' and '" + quoteLiteral(cs2.getYYYYMMDD()) + "')";
		DbRecord rec = null ;
		try {
			if (inqTimeError == null) {
				inqTimeError = new InitialInquiry(upf).getDbInquiry();
				inqTimeError.setSchemaName(upf.getSchemaName());
				inqTimeError.initMyTable("Ttimeerror", "", "");
				inqTimeError.setColumn("*");
			}
			inqTimeError.setFilter(filter);
			inqTimeError.refresh();

			while (inqTimeError.next()) {
				rec = inqTimeError.getCurrentDbRecord().cloneRecord(true);
				rec.delete() ;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			throw new RuntimeException(ex);
		}

	}
	
	/**
	 * Checks every listed employee and then sets the summary messages. An exception for one
	 * employee does not stop the loop; it only adds that ID to the Error Process list.
	 */
	public void process() throws Exception {
		long start = System.currentTimeMillis();
		setParamData();
		
		// setting startDate and endDate
		if ((getParamValue("startDate").equalsIgnoreCase("today") || getParamValue("endDate").equalsIgnoreCase("today"))) {
			CscCalendar c1 = new CscCalendar();
			data.put("startDate", c1.getDDMMYYYY());
			data.put("endDate", c1.getDDMMYYYY());
		} else if (getParamValue("startDate").indexOf("last") > -1|| getParamValue("endDate").indexOf("last") > -1) {
			String s1 = getParamValue("startDate");
			String s2 = getParamValue("endDate");
			if (s1.indexOf("last") > -1) {
				CscCalendar c1 = new CscCalendar();
				c1.decDate(Integer.parseInt(s1.substring(4, s1.length())));
				data.put("startDate", c1.getDDMMYYYY());
			}
			if (s2.indexOf("last") > -1) {
				CscCalendar c2 = new CscCalendar();
				c2.decDate(Integer.parseInt(s2.substring(4, s2.length())));
				data.put("endDate", c2.getDDMMYYYY());
			}
		}
		cs1 = new CscCalendar(getParamValue("startDate"));
		cs2 = new CscCalendar(getParamValue("endDate"));
		// If either time fails to parse, both calendars fall back to time 0.0, even when the start
		// time had parsed.
		try {
			cs1.setCSCTime(Float.parseFloat(getParamValue("startTime")));
			cs2.setCSCTime(Float.parseFloat(getParamValue("endTime")));
		} catch (Exception ef) {
			cs1.setCSCTime(0.0F) ;
			cs2.setCSCTime(0.0F) ;
		}
		
		// A list already in processList is used as is. Otherwise IDs come from the first line of
		// the named condition file under import-dir plus condition/, or from the processlist
		// parameter, split on #, so E001#E002 yields two IDs. Only in this branch are company,
		// schema, database, app and language copied from the parameters into upf.
		Vector vt = processList ; 
		if (vt == null) {
			vt = new Vector() ;
			String condition = ""; 
			if (data.containsKey("conditionfile")) {
				InitialEnvironment environment = new InitialEnvironment("GLOBAL");
				String xmlPath = environment.getValue("import-dir");
				ReadFile rf = new ReadFile(xmlPath + "condition/" + (String)data.get("conditionfile"));
				try {
					condition = rf.readLine();
				} finally {
					rf.closeFile();
				}
			} else {
				condition = (String)data.get("processlist") ;
			}
			StringTokenizer tokenizer = new StringTokenizer(condition, "#");
			while (tokenizer.hasMoreTokens()) {
				vt.add(tokenizer.nextToken()) ;
			}

			upf.set("companyid", (String)data.get("companyid"));
			upf.setSchemaName((String)data.get("schemaname"));
			upf.setDbName((String)data.get("dbname"));
			upf.set("appname", (String)data.get("appname"));
			upf.set("lang",(String)data.get("lang"));
		}

		int success = 0 ;
		int error = 0;
		String errorResult = "" ;
		String errorProcess = "" ;
		// Stops early once isCancle() returns true; the success and error counts then cover only
		// the employees reached.
		for (int i = 0 ; i < vt.size() && !isCancle(); i++) {
			String id = ((String) vt.elementAt(i)) ;
			try {
				// create record of Memployee and get one by one
				if (empRec == null) {
					empRec = new InitialRecord(upf).getDbRecord("MEMPLOYEE");
				}

				// Clearing first keeps fields of the previous employee out of this search.
				empRec.clearField();

				empRec.set("employeeid", (String) vt.elementAt(i));
				empRec.set("companyid", upf.get("companyid"));

				int flag = empRec.search();

				// 1 means the employee record was found
				if (flag == 1) {
					// Old errors are removed only for a found employee, but the profile lookup
					// below runs either way with whatever time0 the record holds.
					deleteError(empRec.getString("employeeid"));
				}

				MyLog.debug(this, "-----------> employeeid=" + empRec.getString("employeeid") + " ---> time0=" + empRec.getString("time0"));
				// A null profile counts under Error and adds the ID to Result Error, which the
				// summary text blames on time0, startdate or resigndate.
				Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));
				if (timeRec != null) {
					long startSave = System.currentTimeMillis();
					// genWorkingShift is given fresh copies of cs1 and cs2, so the fields later
					// used as the save window are not passed to it.
					timeRec.setEmpRec(empRec);
					// get working time
					WorkingShift ws = timeRec.genWorkingShift(
							new CscCalendar(cs1.getTimestamp()), 
							new CscCalendar(cs2.getTimestamp()));

					upf.set("empRecord", empRec.getString("employeeid"));
					// When cmdValue is anything other than check, old errors are still deleted and
					// the employee still counts as a success.
					if(getParamValue("cmdValue").equalsIgnoreCase("check")){
						// check swipe time with working time
						checkTimeProcess(ws, empRec);
					}						
					long endSave = System.currentTimeMillis();
					MyLog.debug(this, "Process Success >>> End Check Process "
							+ empRec.getString("employeeid") + " :>>> time  : "
							+ ((endSave - startSave) / 1000));
					success++ ;
				} else {
					MyLog.debug(this, "Process Error >>> End Check Process "+  empRec.getString("employeeid"));
					error++ ;
					errorResult += id + "," ; 
				}
			} catch (Exception e) {
				errorProcess += id + "," ; 
			}
			// The index is zero-based, so the first of three employees reports [0 of 3].
			alive("Process EmployeeID : " + id + " [" + i + " of " + vt.size()
					+ "]");
		}
		long end = System.currentTimeMillis();
		MyLog.debug(this, "Process >>> End Process :>>> time  : "
				+ ((end - start) / 1000) + "Total Process=" + vt.size()
				+ " >> Success=" + success 
				+ " >> Error=" + error);
		// The short message counts every listed ID, successes and failures alike.
		setMessage("Successful of CheckTimeProcess : " + vt.size());
		setFullMessage("Successful of CheckTimeProcess : " + vt.size() + "\n"+
				"Success : " + success + "\n" +
				"Error : " + error + "\n" + 
				"Error Case : Not Find WorkingTime! Please Check time0, startdate, resigndate In MEMPLOYEE !!!" + "\n" + 
				"Result Error : " + errorResult  + "\n"+ 
				"Error Process : " + errorProcess);
	}
	
	/**
	 * Only a non-empty working shift is checked. The shifts are prepared with adjust and
	 * createLink, swipes are loaded, zones generated and the swipes attached before findTime
	 * matches them from startDate 00:00 to endDate 23:59. A findTime failure is only logged, so
	 * whatever results exist are still saved. Any other failure is rethrown unchecked for
	 * process() to record.
	 */
	private void checkTimeProcess(WorkingShift ws, DbRecord empRec) {
		try {
			if (!ws.isEmpty()) {
				// The swipe window starts one decDate() step before startDate and ends one
				// incDate() step after endDate, so it is wider than the range being checked.
				CscCalendar csStart = new CscCalendar(getParamValue("startDate"));
				csStart.decDate();
				CscCalendar csEnd = new CscCalendar(getParamValue("endDate"));
				csEnd.incDate();
				ws.setUProfile(upf);
				ws.setEmployeeid(empRec.getString("employeeid"));
				ws.adjust();
				
				
				ws.createLink();
				
				SwipeData SD = new SwipeData();
				SD.setUProfile(upf);
				SD.loadData(empRec.getString("employeeid"), csStart, csEnd);

				ws.genTimeZone(); 
				ws.setSwipeTrans(SD);
				
				
				try {
					ws.findTime(
							new CscCalendar(getParamValue("startDate") +" 00:00:00.000000000"),
							new CscCalendar(getParamValue("endDate") +" 23:59:00.000000000")
					);
				} catch (Exception e) {
					MyLog.error(this, e);
					MyLog.debug(this, "+++ ERROR FINDTIME +++EMP="
							+ empRec.getString("employeeid"));
				}
				
				saveCheckTimeError(ws, empRec);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
			throw new RuntimeException(e);
			
		}
	}
	
	/**
	 * Writes Ttimeerror rows for each day of the working shift that lies inside cs1 to cs2
	 * inclusive, times included. A day with a non-empty day-level error map first gets one row of
	 * error_type 11. Each shift of the day then gets one row per error key that passes the filters
	 * below. Every row starts from a cleared record filled from the employee. Optional columns sit
	 * in their own try blocks, so a failing getter leaves only those columns unset and the row is
	 * still saved; a failed save is logged and the loop goes on.
	 */
	private void saveCheckTimeError(WorkingShift ws, DbRecord empRec) {
		if (recError == null) {
			recError = new InitialRecord(upf).getDbRecord("Ttimeerror");
		}

		Iterator IT = ws.keySet().iterator();
		while (IT.hasNext()) {
			String key = (String) IT.next();
			DayShift dShift = (DayShift) ws.get(key);

			CscCalendar csDate = new CscCalendar(key);

			if (csDate.afterEquals(cs1) && csDate.beforeEquals(cs2)) {
				HashMap errorDayShiftResult = dShift.getErrorResult();
				if (!errorDayShiftResult.isEmpty()){
					try {
						recError.clearField();
						recError.set("companyid", upf.get("companyid"));
						recError.set("emp_process", getParamValue("employeeProcess"));
						recError.set("line_no", processCode + "-" + System.currentTimeMillis());

						recError.set("employeeid", empRec.getString("employeeid"));
						recError.set("bossid", empRec.getString("bossid"));
						recError.set("time0id", empRec.getString("time0"));

						recError.set("emp_position", empRec.getString("emp_position"));
						recError.set("emp_group", empRec.getString("emp_group"));
						recError.set("branch", empRec.getString("branch"));
						recError.set("job", empRec.getString("job"));
						recError.set("bu1", empRec.getString("bu1"));
						recError.set("bu2", empRec.getString("bu2"));
						recError.set("bu3", empRec.getString("bu3"));
						recError.set("bu4", empRec.getString("bu4"));
						recError.set("bu5", empRec.getString("bu5"));
						recError.set("bossid", empRec.getString("bossid"));
						recError.set("emp_level", empRec.getString("emp_level"));
						recError.set("costcenter", empRec.getString("costcenter"));

						recError.set("salatype", empRec.getString("salatype"));
						recError.set("currency", empRec.getString("currency"));
						recError.set("salary", empRec.getString("salary"));
						recError.set("every", empRec.getString("emp_every"));
						recError.set("workarea", empRec.getString("workarea"));

						try {
							// The day-level row has no shift data, so its shift, in and out
							// columns all take the day's shift date and time.
							recError.set("dateshift", dShift.getShiftDate().getDDMMYYYY());
							recError.set("timeshift", dShift.getShiftDate().getCSCTime());
						} catch (Exception e) {
							MyLog.error(this, e);
						}

						
						try {
							recError.set("dt_c_in", dShift.getShiftDate().getDDMMYYYY());
							recError.set("tm_c_in", dShift.getShiftDate().getCSCTime());
						} catch (Exception e) {
							MyLog.error(this, e);
						}
						
						
						try {
							recError.set("dt_c_out", dShift.getShiftDate().getDDMMYYYY());
							recError.set("tm_c_out", dShift.getShiftDate().getCSCTime());
						} catch (Exception e) {
							MyLog.error(this, e);
						}
						recError.set("error_type","11");
	
						recError.save();
					} catch (Exception e) {
						MyLog.error(this, e);
					}
				}
				Iterator IT1 = dShift.keySet().iterator();
				while (IT1.hasNext()) {
					String key1 = (String) IT1.next();
					Shift sh = (Shift) dShift.get(key1);
					try {
						errorTemp.put(empRec.getString("employeeid"), sh.getErrorResult());
					} catch (Exception e1) {
						MyLog.error(this, e1);
					}
					HashMap errorResult = sh.getErrorResult();
					Iterator itError = errorResult.keySet().iterator();
					while (itError.hasNext()) {
						String errorType = (String) itError.next();
						Object obj = errorResult.get(errorType);
						
						// Worked case with STICKTM N: a shift whose TR type starts with A and
						// whose errors are {2} is saved, one with {0, 2} saves nothing, and a
						// shift of any other TR type saves nothing. The checks test the whole map,
						// so a 0 or 1 key suppresses every error of the shift, not only itself.
						boolean isSaveRec = true ;
						
						if (propTime.get("STICKTM").equals("N")) {
							if (sh.getTR_Type().substring(0,1).equals("A")) {
								if (errorResult.containsKey("0") || errorResult.containsKey("1")) {
									isSaveRec = false ;
								}
							} else {
								isSaveRec = false ;
							}
						}
						
						if (errorResult.containsKey("0") || errorResult.containsKey("1")) {
							if (sh.getEventGroup().equals("H") || sh.getEventGroup().equals("I")) {
								isSaveRec = false ;
							}
						}
						
						// TR type M is never saved, whatever the filters above decided.
						if (isSaveRec && !sh.getTR_Type().equalsIgnoreCase("M")) {
							try {
								MyLog.debug(this, ":::::::::::::::::::: SAVE BY  :::::::::::::::::> " + getParamValue("employeeProcess") + " ::::::::: SAVE EMP :::> " + empRec.getString("employeeid") + " ::::::::: ERROR ::::> " + errorType + " > DATA => " + obj);
								recError.clearField();
								recError.set("companyid", upf.get("companyid"));
								recError.set("emp_process", getParamValue("employeeProcess"));
								
								// line_no joins processCode with the current time in milliseconds.
								recError.set("line_no", processCode + "-" + System.currentTimeMillis());

								recError.set("employeeid", empRec.getString("employeeid"));
								recError.set("bossid", empRec.getString("bossid"));
								recError.set("time0id", empRec.getString("time0"));

								recError.set("emp_position", empRec.getString("emp_position"));
								recError.set("emp_group", empRec.getString("emp_group"));
								recError.set("branch", empRec.getString("branch"));
								recError.set("job", empRec.getString("job"));
								recError.set("bu1", empRec.getString("bu1"));
								recError.set("bu2", empRec.getString("bu2"));
								recError.set("bu3", empRec.getString("bu3"));
								recError.set("bu4", empRec.getString("bu4"));
								recError.set("bu5", empRec.getString("bu5"));
								recError.set("bossid", empRec.getString("bossid"));
								recError.set("emp_level", empRec.getString("emp_level"));
								recError.set("costcenter", empRec.getString("costcenter"));

								recError.set("salatype", empRec.getString("salatype"));
								recError.set("currency", empRec.getString("currency"));
								recError.set("salary", empRec.getString("salary"));
								recError.set("every", empRec.getString("emp_every"));
								recError.set("workarea", empRec.getString("workarea"));

								try {
									recError.set("dateshift", sh.getShiftDate().getDDMMYYYY());
									recError.set("timeshift", sh.getShiftDate().getCSCTime());
								} catch (Exception e) {
									MyLog.error(this, e);
								}

								try {
									recError.set("dt_c_in", sh.get_c_dt_in().getDDMMYYYY());
									recError.set("tm_c_in", sh.get_c_dt_in().getCSCTime());
								} catch (Exception e) {
									MyLog.error(this, e);
								}

								try {
									recError.set("dt_c_out", sh.get_c_dt_out().getDDMMYYYY());
									recError.set("tm_c_out", sh.get_c_dt_out().getCSCTime());
								} catch (Exception e) {
									MyLog.error(this, e);
								}

								// When error 0 is present, dt_m_in gets the fixed date 01-01-1900
								// and no time; error 1 likewise puts 01-01-2900 in dt_m_out.
								if (!errorResult.containsKey("0")) {
									try {
										if (sh.get_m_dt_in() != null) {
											recError.set("dt_m_in", sh.get_m_dt_in().getDDMMYYYY());
											recError.set("tm_m_in", sh.get_m_dt_in().getCSCTime());

										}
									} catch (Exception e) {
										MyLog.error(this, e);
									}
								} else {
									recError.set("dt_m_in", "01-01-1900");
								}

								if (!errorResult.containsKey("1")) {
									try {
										if (sh.get_m_dt_out() != null) {
											recError.set("dt_m_out", sh.get_m_dt_out().getDDMMYYYY());
											recError.set("tm_m_out", sh.get_m_dt_out().getCSCTime());

										}
									} catch (Exception e) {
										MyLog.error(this, e);
									}
								} else {
									recError.set("dt_m_out", "01-01-2900");
								}

								try {
									if (sh.getMidDayStop() != null) {
										try {
											if (sh.getMidDayStop().getBeginZone() != null) {
												recError.set("dt_breakin",sh.getMidDayStop().getBeginZone().getDDMMYYYY());
												recError.set("tm_breakin", sh.getMidDayStop().getBeginZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
										try {
											if (sh.getMidDayStop().getEndZone() != null) {
												recError.set("dt_breakout",sh.getMidDayStop().getEndZone().getDDMMYYYY());
												recError.set("tm_breakout", sh.getMidDayStop().getEndZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
									}

								} catch (Exception e) {
									MyLog.error(this, e);
								}

								recError.set("eventgroup", sh.getEventGroup());
								recError.set("tr_type", sh.getTR_Type());
								recError.set("error_type", errorType);
								// error_value is the text form, from getErrorValue, of the object
								// stored under this error key.
								recError.set("error_value", getErrorValue(obj));
								
								
								try {
									if (sh.getInZone() != null) {
										try {
											if (sh.getInZone().getBeginZone() != null) {
												recError.set("dt_inzone_begin",sh.getInZone().getBeginZone().getDDMMYYYY());
												recError.set("tm_inzone_begin", sh.getInZone().getBeginZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
										try {
											if (sh.getInZone().getEndZone() != null) {
												recError.set("dt_inzone_end",sh.getInZone().getEndZone().getDDMMYYYY());
												recError.set("tm_inzone_end", sh.getInZone().getEndZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
									}

								} catch (Exception e) {
									MyLog.error(this, e);
								}

								try {
									if (sh.getOutZone() != null) {
										try {
											if (sh.getOutZone().getBeginZone() != null) {
												recError.set("dt_outzone_begin",sh.getOutZone().getBeginZone().getDDMMYYYY());
												recError.set("tm_outzone_begin", sh.getOutZone().getBeginZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
										try {
											if (sh.getOutZone().getEndZone() != null) {
												recError.set("dt_outzone_end",sh.getOutZone().getEndZone().getDDMMYYYY());
												recError.set("tm_outzone_end", sh.getOutZone().getEndZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
									}

								} catch (Exception e) {
									MyLog.error(this, e);
								}

								try {
									if (sh.getInTimeNear() != null) {
										try {
											if (sh.getInTimeNear().getBeginZone() != null) {
												recError.set("dt_inzone_timenear_begin",sh.getInTimeNear().getBeginZone().getDDMMYYYY());
												recError.set("tm_inzone_timenear_begin", sh.getInTimeNear().getBeginZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
										try {
											if (sh.getInTimeNear().getEndZone() != null) {
												recError.set("dt_inzone_timenear_end",sh.getInTimeNear().getEndZone().getDDMMYYYY());
												recError.set("tm_inzone_timenear_end", sh.getInTimeNear().getEndZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
									}

								} catch (Exception e) {
									MyLog.error(this, e);
								}

								try {
									if (sh.getOutTimeNear() != null) {
										try {
											if (sh.getOutTimeNear().getBeginZone() != null) {
												recError.set("dt_outzone_timenear_begin",sh.getOutTimeNear().getBeginZone().getDDMMYYYY());
												recError.set("tm_outzone_timenear_begin", sh.getOutTimeNear().getBeginZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
										try {
											if (sh.getOutTimeNear().getEndZone() != null) {
												recError.set("dt_outzone_timenear_end",sh.getOutTimeNear().getEndZone().getDDMMYYYY());
												recError.set("tm_outzone_timenear_end", sh.getOutTimeNear().getEndZone().getCSCTime());
											}
										} catch (Exception e) {
											MyLog.error(this, e);
										}
									}

								} catch (Exception e) {
									MyLog.error(this, e);
								}

								recError.set("doctype", sh.getDocType());
								recError.set("docno", sh.getDocNo());
								
								recError.save();
							} catch (Exception e) {
								MyLog.error(this, e);
							}
						}
					}
				}
			}
		}

	}
	
	
	/**
	 * Doubles each single quote so the value can sit inside a SQL string literal, e.g. O'Neil
	 * becomes O''Neil; null is returned as null, which the callers' string concatenation turns
	 * into the text null.
	 */
	private String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Renders an error payload as text: a CscTime as its float in 0.00 form (2 gives 2.00), a
	 * CscCalendar as its date, a colon and its time in 00.00 form (time 8.5 gives 08.50). Any
	 * other type, or null, gives an empty string.
	 */
	private String getErrorValue(Object obj) {
			String value = "" ;
			if (obj instanceof CscTime) {
				CscTime csc = (CscTime)obj ;
				value = df.format(csc.getFloat()) ; 
			} else if (obj instanceof CscCalendar) {
				CscCalendar csc = (CscCalendar)obj ;
				value = csc.getDDMMYYYY() + ":" + df2.format(csc.getCSCTime()) ;  
			}
			return value ;
	}
}
