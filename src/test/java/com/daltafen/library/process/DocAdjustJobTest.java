/*
 * Tests jobs that re-save documents so that their save logic writes the time adjustments again.
 * Both tests seed documents with SQL and run DocAdjustProcess, ReCalculateDocument and
 * FixReAdjustTime one after another on a shared database. Each stage's assertions therefore count
 * rows left by the earlier stages, such as the growing csc_quque queue. Result files are read
 * through StaticProperties.serverManager by process id.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.databean.ShiftFixture;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.CscCalendar;

import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Documents re-saved so that their save triggers adjust the time again. */
class DocAdjustJobTest {

	/**
	 * Joins each row's values with spaces, in the order the row map gives them, and joins the rows
	 * with ", ", e.g. "2024-01-10 LV1 AL 8.00".
	 */
	static String rows(TestDb db, String sql) {
		return db.query(sql).stream().map(r -> r.values().stream().map(String::valueOf).collect(Collectors.joining(" ")))
				.collect(Collectors.joining(", "));
	}

	@Test
	void resavedDocumentsWriteTheirAdjustmentsAgain() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			// DocAdjustProcess: a leave adjustment whose leave summary row is missing, re-saved twice
			db.exec("insert into tadjtime0(companyid, employeeid, docid, doctype, updtype, docdate, dt_bg, tm_bg, dt_en, tm_en, lv, lv_ty)"
					+ " values('100','E1','LV1','A','A','2024-01-10','2024-01-10',8,'2024-01-10',17,8,'AL')");
			HashMap p = new HashMap();
			// The parameters name the document table and its date and employee fields, and limit
			// the run to January and to employee E1.
			String[][] keys = { { "docTableFieldName", "Tadjtime0" }, { "filterChild", "false" }, { "startDate", "2024-01-01" },
					{ "endDate", "2024-01-31" }, { "docDateFieldName", "docdate" }, { "empStart", "E1" }, { "empEnd", "E1" },
					{ "docEmpFieldName", "employeeid" } };
			for (String[] k : keys) {
				p.put(k[0], k[1]);
			}
			ProcessRunner.run("DocAdjustProcess", db.up, p);
			// The job is run twice, and exactly one summary row must remain afterwards, so
			// re-saving must not duplicate it.
			ProcessRunner.run("DocAdjustProcess", db.up, p);
			assertEquals("2024-01-10 LV1 AL 8.00", rows(db, "select dateid, docid, lv_type, m_lv from tleave_summary"));

			// ReCalculateDocument: a change-shift document (6) re-saved rewrites its shift adjustments
			db.exec("insert into tchangeshift_nstda(companyid, tchshiftid, employeeid, emp_request, docdate, start_date, end_date,"
					+ " old_shift, new_shift, wf_status) values('100','CS1','E1','E1','2024-01-09','2024-01-10','2024-01-10','D1','D1','6')");
			p = TimeFixture.params("", "2024-01-01", "2024-01-31");
			p.put("processDocument", "6");
			ProcessRunner.run("ReCalculateDocument", db.up, p);
			// Re-saving CS1 is expected to write two type-C adjustment rows, one with updtype D
			// and one with T.
			assertEquals("CS1 C D, CS1 C T", rows(db, "select docid, doctype, updtype from tadjtime0 where docid = 'CS1' order by updtype"));
			// It also queues one TransferTimeProcess entry with status W.
			assertEquals("TransferTimeProcess W", rows(db, "select class_name, process_status from csc_quque"));

			// FixReAdjustTime: an OT document since the 23rd of last month without adjustments
			String today = new CscCalendar().getYYYYMMDD();
			// The OT document is dated today, so it falls inside the look-back from the 23rd of
			// last month.
			db.exec("insert into tot0(companyid, otid, employeeid, docdate, wf_status) values('100','OT9','E1',?,'6')", today);
			TimeFixture.ot(db, "OT9", today, 17, 19);
			MyProcess fix = ProcessRunner.run("FixReAdjustTime", db.up, new HashMap());
			String result = new String(Files.readAllBytes(StaticProperties.serverManager.getResultFile(fix.processId).toPath()), "UTF-8");
			assertTrue(result.contains("otid=OT9 complete"), result);
			// The count rises from 1 to 2, so the fix job queued one new entry for OT9.
			assertEquals(2L, ((Number) db.value("select count(*) from csc_quque")).longValue());

			// DocAdjustProcess on two OT documents with their lines: each is re-saved with its own lines,
			// header and lines each queue their transfer again
			TimeFixture.employee(db, "E2", "D1");
			db.exec("insert into tot0(companyid, otid, employeeid, docdate, wf_status) values('100','OT8','E2',?,'6')", today);
			db.exec("insert into tot1(companyid, otid, line_no, employeeid, docdate, start_date, start_time, end_date, end_time)"
					+ " values('100','OT8',1,'E2',?,?,17.30,?,19.45),('100','OT8',2,'E1',?,?,17,?,20)", today, today, today, today, today, today);
			p = new HashMap();
			String[][] ot = { { "docTableFieldName", "Tot0" }, { "docChildTableFieldName", "Tot1" }, { "filterChild", "false" },
					{ "docStart", "OT8" }, { "docEnd", "OT9" }, { "docCodeFieldName", "otid" } };
			for (String[] k : ot) {
				p.put(k[0], k[1]);
			}
			ProcessRunner.run("DocAdjustProcess", db.up, p);
			// Totals use hours.minutes: 19.45 minus 17.30 gives 2.15, 17 to 20 gives 3.00, and
			// OT9's 17 to 19 gives 2.00.
			assertEquals("OT8 1 E2 2.15, OT8 2 E1 3.00, OT9 1 E1 2.00", rows(db, "select otid || ' ' || line_no || ' ' || employeeid || ' ' || total_time from tot1 order by otid, line_no"));
			// Rows with ququeid above 2 skip the two earlier entries, leaving OT9's line and
			// header and then OT8's two lines and header.
			assertEquals("TOT1 TOT0 TOT1 TOT1 TOT0", rows(db, "select listagg(screen_name, ' ') within group (order by ququeid) from csc_quque where ququeid > 2"));
			// Skips the first two queued entries and takes the first quoted value in each
			// remaining employeeBetween, giving the employee of each queued entry.
			assertEquals("[E1, E1, E2, E1, E2]", ShiftFixture.queued(db).stream().skip(2)
					.map(m -> ((String) m.get("employeeBetween")).split("'")[1]).toList().toString());
		}
	}

	@Test
	void fixReAdjustTimeReSavesEveryLeaveDocument() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			// two approved day leaves without adjustments, next Monday and Tuesday: each is found by its company and number
			LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
			for (String[] d : new String[][] { { "FX1", monday.toString() }, { "FX2", monday.plusDays(1).toString() } }) {
				db.exec("insert into tabsent_nstda(companyid, absentid, employeeid, type_absent, start_date, end_date, start_time, end_time,"
						+ " leave_format, leave_day, wf_status) values('100',?,'E1','L06',?,?,8,17,'0','1','4')", d[0], d[1], d[1]);
			}
			MyProcess fix = ProcessRunner.run("FixReAdjustTime", db.up, new HashMap());
			String result = new String(Files.readAllBytes(StaticProperties.serverManager.getResultFile(fix.processId).toPath()), "UTF-8");
			// Each leave is expected to be reported as complete on its own line, and the result
			// must also show that tot_m_date0 was re-saved.
			assertTrue(result.contains("absentid=FX1 complete \nabsentid=FX2 complete") && result.contains("Finish resave tot_m_date0"), result);
			// Each whole-day leave must leave one summary row of 8.00 on its date.
			assertEquals("FX1 " + monday + " 8.00, FX2 " + monday.plusDays(1) + " 8.00",
					rows(db, "select docid || ' ' || dateid || ' ' || m_lv from tleave_summary order by docid"));
		}
	}
}
