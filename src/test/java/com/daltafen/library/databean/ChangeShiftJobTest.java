/*
 * Exercises the shift-change documents through the same record beans the screens use, saving them
 * against a fresh TestDb set up by ShiftFixture and reading back what lands in tadjtime0, mtime2,
 * mempl_time0trans and tchshift1. Each test opens its own database, so nothing carries over
 * between tests. Within a test the order of calls matters: the first save of a bean returns 1, and
 * a later save of the same bean returns 2 and rebuilds its rows instead of adding to them. The
 * adjustments helper flattens tadjtime0 into one string so a whole expected result fits in one
 * assertion.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Change or request a shift: the documents as the record screens save them. */
class ChangeShiftJobTest {

	/**
	 * Each tadjtime0 row becomes "docid doctype updtype employee dt_bg tm_bg-dt_en tm_en
	 * time0id<oldtime0id", ordered by runno so the list follows insertion order; rows with no
	 * previous shift show only a blank after the "<".
	 */
	private static String adjustments(TestDb db) {
		return db.query("select docid, doctype, updtype, employeeid, dt_bg, tm_bg, dt_en, tm_en, time0id, oldtime0id"
				+ " from tadjtime0 order by runno").stream().map(r -> r.get("docid") + " " + r.get("doctype") + " "
						+ r.get("updtype") + " " + r.get("employeeid") + " " + r.get("dt_bg") + " " + r.get("tm_bg") + "-"
						+ r.get("dt_en") + " " + r.get("tm_en") + " " + r.get("time0id") + "<" + r.get("oldtime0id"))
				.toList().toString();
	}

	@Test
	void anApprovedChangeSwapsTheShiftOfTheDayAndACancelTakesItBack() throws Exception {
		// try-with-resources closes the TestDb when the test ends, even when an assertion fails.
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			// One InitialRecord serves both the change document and the roster request below.
			InitialRecord beans = new InitialRecord(db.up);

			DbRecord doc = beans.getDbRecord("Tchangeshift_nstda");
			doc.set("companyid", "100");
			doc.set("tchshiftid", "C1");
			doc.set("employeeid", "E1");
			doc.set("docdate", "2024-01-09");
			doc.set("start_date", "2024-01-10");
			doc.set("end_date", "2024-01-12");
			doc.set("old_shift", "D1");
			doc.set("new_shift", "N1");
			doc.set("wf_status", "4");
			assertEquals(1, doc.save());
			// For each of the three days a D row takes out the D1 slot (8.00-17.00), then a T row
			// adds N1 (13.00-22.00) with D1 as its old shift; all D rows come before the T rows in
			// runno order.
			assertEquals("[C1 C D E1 2024-01-10 8.00-2024-01-10 17.00 D1< , C1 C D E1 2024-01-11 8.00-2024-01-11 17.00 D1< ,"
					+ " C1 C D E1 2024-01-12 8.00-2024-01-12 17.00 D1< , C1 C T E1 2024-01-10 13.00-2024-01-10 22.00 N1<D1,"
					+ " C1 C T E1 2024-01-11 13.00-2024-01-11 22.00 N1<D1, C1 C T E1 2024-01-12 13.00-2024-01-12 22.00 N1<D1]",
					adjustments(db));
			// The test never sets bu1; the save fills it in.
			assertEquals("B1", db.value("select bu1 from tchangeshift_nstda"));

			// Status 9 cancels here: the re-save returns 2 and empties tadjtime0 of this
			// document's days.
			doc.set("wf_status", "9");
			assertEquals(2, doc.save());
			assertEquals("[]", adjustments(db));
			// ShiftFixture.queued holds exactly one entry after the approve and the cancel.
			assertEquals(1, ShiftFixture.queued(db).size());

			// a roster request: once approved, its days become the roster of the month
			DbRecord request = beans.getDbRecord("Trequestshift_nstda");
			// Only the company, id, year, month, wf_status and two shift columns are set; the
			// approval copies them into one mtime2 row.
			request.set("companyid", "100");
			request.set("time0id", "R1");
			request.set("yearid", "2024");
			request.set("monthid", "1");
			request.set("time101", "D1");
			request.set("time102", "N1");
			request.set("wf_status", "4");
			assertEquals(1, request.save());
			assertEquals("R1 2024/1 D1 N1", db.value("select time0id || ' ' || yearid || '/' || monthid || ' ' || time101"
					+ " || ' ' || time102 from mtime2"));
		}
	}

	@Test
	void anApprovedChangeLeavesTheShiftPeriodsOfOtherEmployees() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			// TATM0TRS switched on, plus an E2 shift period that overlaps E1's change dates
			// (2024-01-11 to 2024-01-31 against 2024-01-10 to 2024-01-12).
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','TATM0TRS','Y')");
			db.exec("insert into mempl_time0trans(companyid,employeeid,start_date,end_date,time0id) values('100','E2','2024-01-11','2024-01-31','D1')");
			DbRecord doc = new InitialRecord(db.up).getDbRecord("Tchangeshift_nstda");
			// Unlike the first test, no docdate and no old_shift are given.
			for (String[] f : new String[][] { { "companyid", "100" }, { "tchshiftid", "C1" }, { "employeeid", "E1" },
					{ "start_date", "2024-01-10" }, { "end_date", "2024-01-12" }, { "new_shift", "N1" }, { "wf_status", "4" } }) {
				doc.set(f[0], f[1]);
			}
			assertEquals(1, doc.save());
			// E2's period must come out unchanged after E1's change is saved.
			assertEquals("E2 2024-01-11 2024-01-31", db.value("select employeeid || ' ' || start_date || ' ' || end_date from mempl_time0trans"));
		}
	}

	/**
	 * The approved Tchshift0 header gets a Tchshift1 child table through putChild, with one line
	 * moving emp to N1 for 2024-01-10 only; the header save also writes the line, as the tchshift1
	 * query in the next test shows.
	 */
	private static DbRecord changeShifts(InitialRecord beans, TestDb db, String id, String emp) throws Exception {
		DbRecord doc = beans.getDbRecord("Tchshift0");
		DbTable lines = new InitialTable(db.up).getDbTable("Tchshift1");
		doc.putChild(lines);
		doc.set("companyid", "100");
		doc.set("shiftid", id);
		doc.set("wf_status", "4");
		DbRecord line = lines.getNewRecord();
		line.set("companyid", "100");
		line.set("shiftid", id);
		line.set("employeeid", emp);
		line.set("start_date", "2024-01-10");
		line.set("end_date", "2024-01-10");
		line.set("shift_new", "N1");
		lines.putNewRecord(line);
		return doc;
	}

	@Test
	void twoChangeShiftDocumentsKeepTheirOwnLines() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "D1");
			InitialRecord beans = new InitialRecord(db.up);

			DbRecord first = changeShifts(beans, db, "S1", "E1");
			assertEquals(1, first.save());
			assertEquals(1, changeShifts(beans, db, "S2", "E2").save());
			// Re-saving the first document after the second exists returns 2, the update result.
			assertEquals(2, first.save());
			// Both documents still own exactly one line each after the re-save.
			assertEquals("[S1 E1, S2 E2]", db.query("select shiftid || ' ' || employeeid s from tchshift1 order by shiftid")
					.stream().map(r -> r.get("s")).toList().toString());
			// re-saving the first document rebuilds its own days and leaves the second's
			assertEquals("[S2 CB D E2 2024-01-10 8.00-2024-01-10 17.00 D1< , S2 CB T E2 2024-01-10 13.00-2024-01-10 22.00 N1< ,"
					+ " S1 CB D E1 2024-01-10 8.00-2024-01-10 17.00 D1< , S1 CB T E1 2024-01-10 13.00-2024-01-10 22.00 N1< ]",
					adjustments(db));
		}
	}

	@Test
	void aChangeShiftDocumentWhoseDaysCannotBeBuiltIsNotReportedAsSaved() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "D1");
			// E1's start date is not on record, so the shifts of its days cannot be built
			db.exec("update memployee set startdate='' where employeeid='E1'");
			DbRecord doc = new InitialRecord(db.up).getDbRecord("Tchshift0");
			DbTable lines = new InitialTable(db.up).getDbTable("Tchshift1");
			doc.putChild(lines);
			doc.set("companyid", "100");
			doc.set("shiftid", "S1");
			doc.set("wf_status", "4");
			for (String emp : new String[] { "E1", "E2" }) {
				DbRecord line = lines.getNewRecord();
				line.set("companyid", "100");
				line.set("shiftid", "S1");
				line.set("employeeid", emp);
				line.set("start_date", "2024-01-10");
				line.set("end_date", "2024-01-10");
				line.set("shift_new", "N1");
				lines.putNewRecord(line);
			}
			// neither line gets its adjustments (E2 comes after E1): the save must not be reported as done
			assertEquals(-2, doc.save());
		}
	}

	@Test
	void thePreviewOfAChangeShowsTheShiftTakenOutAndTheOneAdded() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			// The bean is cast to Tchshift to reach getDWRData, which builds the preview from the
			// set fields; the test does not call save before reading it.
			Tchshift doc = (Tchshift) new InitialRecord(db.up).getDbRecord("Tchshift");
			for (String[] f : new String[][] { { "companyid", "100" }, { "shiftid", "0" }, { "employeeid", "E1" },
					{ "start_date", "2024-01-10" }, { "end_date", "2024-01-10" }, { "shift_new", "N1" } }) {
				doc.set(f[0], f[1]);
			}
			Map<?, ?> preview = doc.getDWRData();
			// HMSUB holds the slots taken out and HMADD the slots added, each keyed by row number,
			// "1" being the first.
			Map<?, ?> sub = (Map<?, ?>) ((Map<?, ?>) preview.get("HMSUB")).get("1");
			Map<?, ?> add = (Map<?, ?>) ((Map<?, ?>) preview.get("HMADD")).get("1");
			// Times in the preview print as numbers ("8.0") rather than the "8.00" text stored in
			// tadjtime0.
			assertEquals("D D1 2024-01-10 8.0", sub.get("UPDTYPE") + " " + sub.get("TIME0ID") + " " + sub.get("DT_BG") + " " + sub.get("TM_BG"));
			assertEquals("T N1 2024-01-10 13.0", add.get("UPDTYPE") + " " + add.get("TIME0ID") + " " + add.get("DT_BG") + " " + add.get("TM_BG"));
		}
	}

	@Test
	void deletingAChangeFromANightShiftTakesAwayAllItsDays() throws Exception {
		try (TestDb db = new TestDb()) {
			// N1 runs from 22.00 to 6.00, so it crosses midnight.
			ShiftFixture.shift(db, "N1", 22f, 6f);
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "N1");
			InitialRecord beans = new InitialRecord(db.up);
			// The _liteon header carries the dates; its line carries only the employee and the new
			// shift.
			DbRecord doc = beans.getDbRecord("Tchshift0_liteon");
			DbTable lines = new InitialTable(db.up).getDbTable("Tchshift1_liteon");
			doc.putChild(lines);
			for (String[] f : new String[][] { { "companyid", "100" }, { "shiftid", "L1" }, { "start_date", "2024-01-10" },
					{ "end_date", "2024-01-10" }, { "wf_status", "4" } }) {
				doc.set(f[0], f[1]);
			}
			DbRecord line = lines.getNewRecord();
			line.set("companyid", "100");
			line.set("shiftid", "L1");
			line.set("employeeid", "E1");
			line.set("new_shift", "D1");
			lines.putNewRecord(line);
			assertEquals(1, doc.save());
			// the night shift that starts the day before runs into the day: its removal is dated the day before
			assertEquals("L1 C D E1 2024-01-09 22.00-2024-01-10 6.00 N1< ", adjustments(db).substring(1).split(", ")[0]);

			// A new bean is found by key with search (1 means one record found) and deleted,
			// without a child table attached through putChild.
			DbRecord stored = beans.getDbRecord("Tchshift0_liteon");
			stored.set("companyid", "100");
			stored.set("shiftid", "L1");
			assertEquals(1, stored.search());
			assertEquals(1, stored.delete());
			assertEquals("[]", adjustments(db));
		}
	}

	@Test
	void deletingAChangeWithItsLinesLoadedTakesAwayItsDays() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			DbRecord doc = new InitialRecord(db.up).getDbRecord("Tchshift0_liteon");
			DbTable lines = new InitialTable(db.up).getDbTable("Tchshift1_liteon");
			doc.putChild(lines);
			for (String[] f : new String[][] { { "companyid", "100" }, { "shiftid", "L1" }, { "start_date", "2024-01-10" },
					{ "end_date", "2024-01-10" }, { "wf_status", "4" } }) {
				doc.set(f[0], f[1]);
			}
			DbRecord line = lines.getNewRecord();
			line.set("companyid", "100");
			line.set("shiftid", "L1");
			line.set("employeeid", "E1");
			line.set("new_shift", "N1");
			lines.putNewRecord(line);
			assertEquals(1, doc.save());
			// One day yields two rows: the removal of D1 and the addition of N1.
			assertEquals(2, db.query("select runno from tadjtime0").size());
			// Here the same bean that saved, with its lines still attached, is deleted.
			assertEquals(1, doc.delete());
			assertEquals("[]", adjustments(db));
		}
	}
}
