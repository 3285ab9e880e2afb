/*
 * Rebuilds the 'T' time ranges stored in Tadjtime0 for one employee and date once that date has
 * two or more doctype 'A' documents in Tleave_summary. Step 1 reads the Tadjtime0 rows of those
 * documents and merges every 'T' row into one range, from the earliest start to the latest end. It
 * also collects the 'A' rows, plus a LogicLeave range taken from the Mtime1 break for that
 * weekday. Step 2 cuts each 'A' range out of the 'T' ranges by trimming, deleting or splitting
 * them. Step 3 deletes the stored 'T' rows and saves one TADJTIME0 record per remaining range,
 * with LV recomputed. Each step has its own try block, and a failure in step 1 or 2 ends the call.
 */
package com.daltafen.library.utility;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import std.library.DataTable;

/**
 * Has no fields, so each call works only on its local tables and the database rows it reads and
 * writes.
 */
public class NAdjustTime {

	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Dates must be strings that CscCalendar accepts, and times must parse as floats. A bad value
	 * throws inside the current step, where it is logged.
	 */
	public void adjustTadjTime0(UProfile userPro, String argDateid, String argEmployeeid,
			String argCompanyid) {
		//===================================================
		// Tadjtime0
		//===================================================
		String[] columnName = { "employeeid", "companyid", "docid", "docdate",
				"dt_bg", "tm_bg", "updtype",
				"dt_en", "tm_en"
				};
		String[] columnType = { "varchar", "varchar", "varchar", "varchar",
				"varchar", "varchar", "varchar",
				"varchar", "varchar"
				};
		// Rows are addressed from 1, and insertRow(n) is used as "append n rows", which is why new
		// rows are filled at rowCount(). After step 1 this table holds at most one row.
		DataTable T_Type = new DataTable(columnName, columnType);
		// Holds the ranges to remove from T_Type: every 'A' row of the documents, plus the
		// LogicLeave break row.
		DataTable A_Type = new DataTable(columnName, columnType);
		// get condition for select adjust time
		String whereClauseTleave = "doctype ='A' and employeeid= '"
				+ escapeSql(argEmployeeid) + "' and dateid = '" + escapeSql(argDateid) + "'";
		String docIdList = "";//for select All Docid on Tleave
		// Ends as the time0id of the last Tadjtime0 row read, and that value alone selects the
		// Mtime1 schedule below.
		String time0id = "";
		try {
			//===================================================
			// Step 1 Format data from Tadjtime0 (Difference)
			//===================================================
			DbInquiry inqTleave = new InitialInquiry(userPro).getDbInquiry();
			inqTleave.initMyTable("Tleave_summary", whereClauseTleave, "docid ASC");
			inqTleave.setColumn("docid");
			inqTleave.refresh();
			//if there are fewer than two leave documents, then leave
			if (inqTleave.recCount() <= 1) {
				return;
			} else { //else collect the docids of the leave documents for select Tadjtime0
				// Builds a quoted list such as 'D1','D2' for the IN clauses of steps 1 and 3. Each
				// id is escaped first.
				while (inqTleave.next()) {
					if (docIdList.equals("")) {
						docIdList = "'" + escapeSql(inqTleave.getString("docid")) + "'";
					} else {
						docIdList += ",'" + escapeSql(inqTleave.getString("docid")) + "'";
					}

				}
			}
			String whereClauseTadjtime0 = " employeeid = '"
					+ escapeSql(argEmployeeid)
					+ "'"
					+ " and updtype <> 'D' " + " and docid in ("
					+ docIdList + ")";
			DbInquiry inqTadjtime0 = new InitialInquiry(userPro).getDbInquiry();
			inqTadjtime0.initMyTable("Tadjtime0", whereClauseTadjtime0,
					"updtype ASC");
			inqTadjtime0.setColumn("employeeid,companyid,docid,docdate,dt_bg,tm_bg,updtype,dt_en,tm_en,time0id");
			inqTadjtime0.refresh();
			String updType = "";
			// Rows whose updtype is neither 'T' nor 'A' after trimming are ignored. Rows with 'D'
			// are already excluded by the query.
			while (inqTadjtime0.next()) {
				updType = inqTadjtime0.getString(columnName[6]);
				time0id = inqTadjtime0.getString("time0id");
				if (updType.trim().equals("T")) {
					// The first 'T' row is copied whole. Later 'T' rows only move the start
					// earlier or the end later, so every 'T' row collapses into one range.
					if (T_Type.rowCount() == 0) {
						T_Type.insertRow(1);
						for (int colIndex = 0; colIndex < columnName.length; colIndex++) {
							T_Type
									.setItem(1, columnName[colIndex],
											inqTadjtime0
													.getString(columnName[colIndex]));
						}
					} else { //widen the single T row to cover the earliest start and latest end
						// Start and end instants are rebuilt from the separate date and time
						// columns so that they can be compared as single points.
						CscCalendar inqStDateTime = new CscCalendar(inqTadjtime0
								.getString(columnName[4]));
						inqStDateTime.setCSCTime(java.lang.Float
								.valueOf(
										inqTadjtime0.getString(columnName[5]))
								.floatValue());
						CscCalendar inqEndDateTime = new CscCalendar(
								inqTadjtime0.getString(columnName[7]));
						inqEndDateTime.setCSCTime(java.lang.Float.valueOf(
								inqTadjtime0.getString(columnName[8]))
								.floatValue());
						CscCalendar dtbStDateTime = new CscCalendar(T_Type
								.getItemString(1, columnName[4]));
						dtbStDateTime.setCSCTime(java.lang.Float.valueOf(
								T_Type.getItemString(1, columnName[5]))
								.floatValue());
						CscCalendar dtbEndDateTime = new CscCalendar(T_Type
								.getItemString(1, columnName[7]));
						dtbEndDateTime.setCSCTime(java.lang.Float.valueOf(
								T_Type.getItemString(1, columnName[8]))
								.floatValue());
						// Example: stored 9 to 17, incoming 8 to 12 gives 8 to 17 here. An end of
						// 18 would then raise the end at the next check.
						if (dtbStDateTime.afterDateTime(inqStDateTime)) {
							T_Type.setItem(1, columnName[4],
									inqTadjtime0.getString(columnName[4]));
							T_Type.setItem(1, columnName[5],
									inqTadjtime0.getString(columnName[5]));
						}
						if (inqEndDateTime.afterDateTime(dtbEndDateTime)) {
							T_Type.setItem(1, columnName[7],
									inqTadjtime0.getString(columnName[7]));
							T_Type.setItem(1, columnName[8],
									inqTadjtime0.getString(columnName[8]));
						}
					}
				} else if (updType.trim().equals("A")) {
					// Each 'A' row becomes a new row, and all nine columns are copied.
					A_Type.insertRow(1);
					for (int colIndex = 0; colIndex < columnName.length; colIndex++) {
						A_Type
								.setItem(A_Type.rowCount(),
										columnName[colIndex], inqTadjtime0
												.getString(columnName[colIndex]));
					}
				}
			}
			//=================================================
			// add the break of the work time of the leave day as an A row

			CscCalendar LeaveDate = new CscCalendar(argDateid);
			CscCalendar LeaveStDate = new CscCalendar(argDateid);
			CscCalendar LeaveEndDate = new CscCalendar(argDateid);
			// The day-of-week value is used as is to match the dayweekid column of Mtime1.
			int dayOfWeek = LeaveDate.getCSCDOW();
			String whereClauseMtime1 = "time0id = '"
					+ escapeSql(time0id)
					+ "'"
					+ " and companyid = '"
					+ escapeSql(argCompanyid)
					+ "'"
					+ " and dayweekid = '" + dayOfWeek + "'";
			
			DbInquiry inqMtime1 = new InitialInquiry(userPro).getDbInquiry();
			inqMtime1.initMyTable("Mtime1", whereClauseMtime1, "");
			inqMtime1.setColumn("timein1,timeout1,timein2");
			inqMtime1.refresh();
			// Only the first matching Mtime1 row is used. With no match, no LogicLeave row is
			// added.
			if (inqMtime1.next()) {
				// A break end earlier than the shift start means the break falls after midnight.
				// For example, timein1 22 and timeout1 2 move the range start to the next date.
				if ((new Float(inqMtime1.getString("timeout1")).floatValue()) < (new Float(
						inqMtime1.getString("timein1")).floatValue())) {
					LeaveStDate.incDate(1);
				}
				// The same rule applies to the end: timein2 earlier than timein1 puts the range
				// end on the next date.
				if ((new Float(inqMtime1.getString("timein2")).floatValue()) < (new Float(
						inqMtime1.getString("timein1")).floatValue())) {
					LeaveEndDate.incDate(1);
				}
				// The break, from timeout1 to timein2, is stored as an 'A' range so that step 2
				// cuts it like a leave. Its docid is the marker LogicLeave.
				A_Type.insertRow(1);
				A_Type.setItem(A_Type.rowCount(), columnName[0], argEmployeeid);
				A_Type.setItem(A_Type.rowCount(), columnName[1], argCompanyid);
				A_Type.setItem(A_Type.rowCount(), columnName[2], "LogicLeave");
				A_Type.setItem(A_Type.rowCount(), columnName[3], LeaveDate
						.getYYYYMMDD());
				A_Type.setItem(A_Type.rowCount(), columnName[4], LeaveStDate
						.getYYYYMMDD());
				A_Type.setItem(A_Type.rowCount(), columnName[5], inqMtime1
						.getString("timeout1"));
				A_Type.setItem(A_Type.rowCount(), columnName[6], "A");
				A_Type.setItem(A_Type.rowCount(), columnName[7], LeaveEndDate
						.getYYYYMMDD());
				A_Type.setItem(A_Type.rowCount(), columnName[8], inqMtime1
						.getString("timein2"));
			}
		} catch (Exception ex) {
			// A failure here is logged and the adjustment stops, so steps 2 and 3 do not run.
			MyLog.error("error in Step 1 Tadjtime0.adjustTadjTime0() By Kiri Code...", ex);
			return;
		}
		try {
			//===================================================
			// Step 2 Remove the A_Type ranges from the T_Type ranges
			//===================================================
			CscCalendar AStDateTime;
			CscCalendar AEndDateTime;
			CscCalendar TStDateTime;
			CscCalendar TEndDateTime;
			// Each 'A' range is checked against the current 'T' rows, so the 'T' rows left by
			// earlier 'A' ranges are what later ones see.
			for (int rowA = 1; rowA <= A_Type.rowCount(); rowA++) {
				AStDateTime = new CscCalendar(A_Type.getItemString(rowA,
						columnName[4]));
				AStDateTime.setCSCTime(java.lang.Float.valueOf(
						A_Type.getItemString(rowA, columnName[5])).floatValue());
				AEndDateTime = new CscCalendar(A_Type.getItemString(rowA,
						columnName[7]));
				AEndDateTime.setCSCTime(java.lang.Float.valueOf(
						A_Type.getItemString(rowA, columnName[8])).floatValue());
				for (int rowT = 1; rowT <= T_Type.rowCount(); rowT++) {
					TStDateTime = new CscCalendar(T_Type.getItemString(rowT,
							columnName[4]));
					TStDateTime.setCSCTime(java.lang.Float.valueOf(
							T_Type.getItemString(rowT, columnName[5]))
							.floatValue());
					TEndDateTime = new CscCalendar(T_Type.getItemString(rowT,
							columnName[7]));
					TEndDateTime.setCSCTime(java.lang.Float.valueOf(
							T_Type.getItemString(rowT, columnName[8]))
							.floatValue());

					// Only four layouts change a 'T' row: same range, same start, strictly inside,
					// and same end. An 'A' range that crosses just one edge, covers the whole 'T'
					// range with room to spare, or misses it leaves the row as it is.
					if (AStDateTime.equalsDateTime(TStDateTime)
							&& AEndDateTime.equalsDateTime(TEndDateTime)) {
						T_Type.deleteRow(rowT); //Delete Row (A_Type = T_Type)
					} else if (AStDateTime.equalsDateTime(TStDateTime)
							&& AEndDateTime.beforeDateTime(TEndDateTime)) {
						T_Type.setItem(rowT, columnName[4], A_Type //Update StartDate
								.getItemString(rowA, columnName[7])); // to EndDate A_Type
						T_Type.setItem(rowT, columnName[5], A_Type //Update StartTime
								.getItemString(rowA, columnName[8])); // to EndTime A_Type
						T_Type.setItem(rowT, columnName[7], T_Type //T_Type End stays
								.getItemString(rowT, columnName[7]));
						T_Type.setItem(rowT, columnName[8], T_Type //T_Type End stays
								.getItemString(rowT, columnName[8]));
					} else if (AStDateTime.afterDateTime(TStDateTime)
							&& AEndDateTime.beforeDateTime(TEndDateTime)) {
						// A lies inside T: split T into the part before and the part after A
						if (A_Type.getItemString(rowA, columnName[2]).equals(
								"LogicLeave")) {
							break;
						}
						// Split example: 8 to 17 minus 12 to 13 leaves 8 to 12 in this row and 13
						// to 17 in the appended row.
						T_Type.insertRow(1);
						T_Type.setItem(rowT, columnName[4], T_Type //T_Type Start stays
								.getItemString(rowT, columnName[4]));
						T_Type.setItem(rowT, columnName[5], T_Type //T_Type Start stays
								.getItemString(rowT, columnName[5]));
						// The old end must be copied to the new row before the lines below
						// overwrite this row's end with the 'A' start.
						T_Type.setItem(T_Type.rowCount(), columnName[7], T_Type //new row End = T_Type End
								.getItemString(rowT, columnName[7]));
						T_Type.setItem(T_Type.rowCount(), columnName[8], T_Type //new row End = T_Type End
								.getItemString(rowT, columnName[8]));
						T_Type.setItem(rowT, columnName[7], A_Type
								.getItemString(rowA, columnName[4]));
						T_Type.setItem(rowT, columnName[8], A_Type
								.getItemString(rowA, columnName[5]));
						T_Type.setItem(T_Type.rowCount(), columnName[4], A_Type
								.getItemString(rowA, columnName[7]));
						T_Type.setItem(T_Type.rowCount(), columnName[5], A_Type
								.getItemString(rowA, columnName[8]));
						// The new row takes employee, company, docid, docdate and updtype from the
						// split row, so step 3 treats it like the others.
						T_Type.setItem(T_Type.rowCount(), columnName[0], T_Type
								.getItemString(rowT, columnName[0]));
						T_Type.setItem(T_Type.rowCount(), columnName[1], T_Type
								.getItemString(rowT, columnName[1]));
						T_Type.setItem(T_Type.rowCount(), columnName[2], T_Type
								.getItemString(rowT, columnName[2]));
						T_Type.setItem(T_Type.rowCount(), columnName[3], T_Type
								.getItemString(rowT, columnName[3]));
						T_Type.setItem(T_Type.rowCount(), columnName[6], T_Type
								.getItemString(rowT, columnName[6]));
						// Stops the scan so the row just appended is not tested against the same
						// 'A' range. Later 'A' ranges see both parts.
						break;
					} else if (AStDateTime.afterDateTime(TStDateTime)
							&& AEndDateTime.equalsDateTime(TEndDateTime)) {
						// Later start, same end: the 'T' range keeps only its head. For example, 8
						// to 17 minus 15 to 17 leaves 8 to 15.
						T_Type.setItem(rowT, columnName[4], T_Type //T_Type Start stays
								.getItemString(rowT, columnName[4]));
						T_Type.setItem(rowT, columnName[5], T_Type //T_Type Start stays
								.getItemString(rowT, columnName[5]));
						T_Type.setItem(rowT, columnName[7], A_Type
								.getItemString(rowA, columnName[4]));
						T_Type.setItem(rowT, columnName[8], A_Type
								.getItemString(rowA, columnName[5]));
					}

				}
			}
		} catch (Exception ex) {
			MyLog.error("error in Step 2 Tadjtime0.adjustTadjTime0() By Kiri Code...", ex);
			return;
		}
		try {
			//===================================================
			// Step 3 Replace the T records in Tadjtime0 with the adjusted ranges
			//===================================================
			String whereClauseTadjtime0 = " employeeid = '"
					+ escapeSql(argEmployeeid)
					+ "'"
					+ " and updtype = 'T' " + " and docid in ("
					+ docIdList + ")";
			// Unlike step 1, this query matches updtype 'T' exactly, without trimming.
			DbInquiry inqTadjtime0 = new InitialInquiry(userPro).getDbInquiry();
			inqTadjtime0.initMyTable("Tadjtime0", whereClauseTadjtime0,
					"docdate ASC,docid ASC,updtype ASC");
			inqTadjtime0.setColumn("*");
			inqTadjtime0.refresh();
			String[] fields = {
					"EMPLOYEEID", "COMPANYID", "DOCID", "DOCDATE", "DOCTYPE",
					"TIME0ID", "EVENTGRP", "OLDTIME0ID", "OLDEVENTGRP",
					"LV_TY", "LV", "TR_TYPE", "DT_BG", "DT_EN", "TM_BG",
					"TM_EN", "UPDTYPE", "BU1", "BU2", "BU3", "BU4", "BU5",
					"BRANCH", "EMP_GROUP", "EMP_POSITION", "SALATYPE",
					"WORKAREA", "BOSSID", "STATUS", "ADJUSTTEMP", "PRIORITY",
					"MARK", "HOUR_S", "OT_CAUSE", "OT_WORKAREA", "OT_SALATYPE",
					"OT_TYPE", "OT_TIME0", "WF_STATUS" };
			String[] fieldsType = { "varchar", "varchar", "varchar", "varchar",
					"varchar", "varchar", "varchar", "varchar", "varchar",
					"varchar", "varchar", "varchar", "varchar", "varchar",
					"varchar", "varchar", "varchar", "varchar", "varchar",
					"varchar", "varchar", "varchar", "varchar", "varchar",
					"varchar", "varchar", "varchar", "varchar", "varchar",
					"varchar", "varchar", "varchar", "varchar", "varchar",
					"varchar", "varchar", "varchar", "varchar", "varchar" };
			// Takes one stored record per rebuilt range, so columns other than the dates, times,
			// LV and WF_STATUS can be reused when the new records are written.
			DataTable T_TypeTemp = new DataTable(fields, fieldsType);

			// Every record read is deleted, including records beyond the number kept in
			// T_TypeTemp.
			while (inqTadjtime0.next()) {
				DbRecord dbRecord = inqTadjtime0.getCurrentDbRecord()
						.cloneRecord(true);
				// Copying stops once T_TypeTemp has as many rows as T_Type. With no rebuilt
				// ranges, nothing is copied, but the records are still deleted.
				if (T_TypeTemp.rowCount() != T_Type.rowCount()) {
					T_TypeTemp.insertRow(1);
					for (int colIndex = 0; colIndex < fields.length; colIndex++) {
						T_TypeTemp
								.setItem(T_TypeTemp.rowCount(),
										fields[colIndex], inqTadjtime0
												.getString(fields[colIndex]));
					}
				}
				dbRecord.delete();
			}
			// When splits leave more ranges than stored records, the extra rows copy row 1. For
			// example, with 3 ranges and 2 records, rowInsert is 1 and row 3 takes row 1's values.
			if (T_Type.rowCount() > T_TypeTemp.rowCount()) {
				int rowInsert = T_Type.rowCount() - T_TypeTemp.rowCount();
				T_TypeTemp.insertRow(rowInsert);
				for (int row = T_TypeTemp.rowCount() - rowInsert + 1; row <= T_Type.rowCount(); row++) {
					for (int colIndex = 0; colIndex < fields.length; colIndex++) {
						T_TypeTemp
								.setItem(row,
										fields[colIndex], T_TypeTemp
												.getItemString(1,
														fields[colIndex]));
					}

				}
			}
			for (int rowS = 1; rowS <= T_TypeTemp.rowCount(); rowS++) {
				// Rows with a null employeeid are not written.
				if (T_Type.getItemString(rowS, columnName[0]) != null) {

					// A fresh TADJTIME0 record is built for each range instead of the deleted one
					// being updated.
					DbRecord recTadj = new InitialRecord(userPro).getDbRecord("TADJTIME0");
					for (int colIndex = 0; colIndex < fields.length; colIndex++) {
						if (fields[colIndex].equalsIgnoreCase("DT_BG")) {
							recTadj.set(fields[colIndex], T_Type.getItemString(
									rowS, "dt_bg"));
						} else if (fields[colIndex].equalsIgnoreCase("TM_BG")) {
							recTadj.set(fields[colIndex], T_Type.getItemString(
									rowS, "tm_bg"));
						} else if (fields[colIndex].equalsIgnoreCase("DT_EN")) {
							recTadj.set(fields[colIndex], T_Type.getItemString(
									rowS, "dt_en"));
						} else if (fields[colIndex].equalsIgnoreCase("TM_EN")) {
							recTadj.set(fields[colIndex], T_Type.getItemString(
									rowS, "tm_en"));
						} else if (fields[colIndex].equalsIgnoreCase("LV")) {

							// hours between the begin and the end of the range
							String inDate = T_Type.getItemString(rowS, "dt_bg");
							float inTime = Float.parseFloat(T_Type.getItemString(rowS, "tm_bg"));
							String outDate = T_Type.getItemString(rowS,	"dt_en");
							float outTime = Float.parseFloat(T_Type.getItemString(rowS,	"tm_en"));

							CscCalendar inDateTime=new CscCalendar(inDate);
							inDateTime.setCSCTime(inTime);
							CscCalendar outDateTime=new CscCalendar(outDate);
							outDateTime.setCSCTime(outTime);
							// LV is the subForHour difference from begin to end. For example, a
							// range of 8 to 12 on one date gives 4.
							float workHour = outDateTime.subForHour(inDateTime);

							recTadj.set(fields[colIndex], workHour);

						}else if (fields[colIndex].equalsIgnoreCase("WF_STATUS")) {
							// WF_STATUS is cleared on every rebuilt record instead of being
							// copied.
							recTadj.set(fields[colIndex], "");
						}else {
							// All other columns come from the stored record kept for this row, or
							// from row 1 when the row was padded.
							recTadj.set(fields[colIndex], T_TypeTemp
									.getItemString(rowS, fields[colIndex]));
						}
					}
					// Records saved before a failure in this step are not rolled back here. The
					// catch only logs the error.
					recTadj.save();
				}
			}
		} catch (Exception ex) {
			MyLog.error("error in Step 3 Tadjtime0.adjustTadjTime0() By Kiri Code...", ex);
		}
	}
}
