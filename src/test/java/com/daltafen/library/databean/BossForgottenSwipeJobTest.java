/*
 * Covers boss documents that list several employees. A Tbossforgetcard0 header with
 * Tbossforgetcard1 lines turns each line into a ttimetemp swipe when saved and queues one transfer
 * per line. Saving it again with wf_status 9, or deleting a draft, removes those swipes. A
 * Tbossabsentdate0 header with Tbossabsentdate1 lines writes tadjtime0 adjustment rows for each
 * line's days. ShiftFixture supplies the shift, the employees and the queued transfers read back.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import org.junit.jupiter.api.Test;

/** A boss's forgotten-swipe document for a team (Tbossforgetcard0, no header employee): saved, each line queues its transfer; cancelled, or deleted as a draft, it leaves no swipe. A boss's absence document for a team (Tbossabsentdate0) gives each line its adjustments. */
class BossForgottenSwipeJobTest {

	/**
	 * Each swipe becomes "employee date time", sorted by employee, and the list's toString gives
	 * one string to compare.
	 */
	private static String swipes(TestDb db) {
		return db.query("select employeeid || ' ' || swipedate || ' ' || swipetime s from ttimetemp order by employeeid").stream()
				.map(r -> r.get("s")).toList().toString();
	}

	/** A team document of wf status wf, one line for each {employee, date, time, type}. */
	private static DbRecord document(TestDb db, String wf, String[]... lines) throws Exception {
		DbRecord head = new InitialRecord(db.up).getDbRecord("Tbossforgetcard0");
		// The line table is reached by casting the header to RecordCmp and asking for its child by
		// name.
		DbTable table = (DbTable) ((com.daltafen.library.session.RecordCmp) head).getChild("Tbossforgetcard1");
		head.set("companyid", "100");
		head.set("wf_status", wf);
		for (String[] l : lines) {
			DbRecord line = table.getNewRecord();
			line.set("companyid", "100");
			line.set("line_no", l[0].substring(1));
			line.set("employeeid", l[0]);
			line.set("forget_date", l[1]);
			line.set("forget_time", l[2]);
			line.set("forget_type", l[3]);
			line.set("source", "7");
			table.putNewRecord(line);
		}
		return head;
	}

	@Test
	void cancelledTeamDocumentTakesItsLinesSwipesOut() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "D1");
			// A document at status 4 saves with result 1 and gives each line its swipe.
			DbRecord head = document(db, "4", new String[] { "E1", "2024-01-10", "8.00", "0" }, new String[] { "E2", "2024-01-10", "8.00", "0" });
			assertEquals(1, head.save());
			assertEquals("[E1 2024-01-10 8.00, E2 2024-01-10 8.00]", swipes(db));
			head.set("wf_status", "9");
			// Saving again at status 9 returns 2 and removes both swipes.
			assertEquals(2, head.save());
			assertEquals("[]", swipes(db));
		}
	}

	@Test
	void deletedDraftTakesItsLinesSwipesOut() throws Exception {
		try (TestDb db = new TestDb()) {
			// Even a draft at status 1 writes the swipes when saved.
			DbRecord head = document(db, "1", new String[] { "E1", "2024-02-01", "8.10", "0" }, new String[] { "E2", "2024-02-01", "17.15", "1" });
			assertEquals(1, head.save());
			assertEquals("[E1 2024-02-01 8.10, E2 2024-02-01 17.15]", swipes(db));
			// One transfer is queued per line, each limited to that line's single employee and
			// starting on its date.
			assertEquals("[(employeeid between 'E1' and 'E1') 2024-02-01, (employeeid between 'E2' and 'E2') 2024-02-01]",
					ShiftFixture.queued(db).stream().map(m -> m.get("employeeBetween") + " " + m.get("startDate")).toList().toString());
			assertEquals(1, head.delete());
			assertEquals("[]", swipes(db));
		}
	}

	@Test
	void teamAbsenceRunningPastAnEmployeesLastDayGivesEveryLineItsAdjustments() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "D1");
			// With resigndate on the 12th, E1's line that runs to the 12th should only get days up
			// to the 11th.
			db.exec("update memployee set resigndate='2024-01-12' where employeeid='E1'"); // last day the 11th
			DbRecord head = new InitialRecord(db.up).getDbRecord("Tbossabsentdate0");
			DbTable lines = new InitialTable(db.up).getDbTable("Tbossabsentdate1");
			// Here the line table is made on its own and attached with putChild, where the other
			// document type finds its child through getChild.
			head.putChild(lines);
			head.set("companyid", "100");
			head.set("absentid", "A1");
			head.set("type_absent", "A");
			head.set("wf_status", "4");
			for (String[] l : new String[][] { { "1", "E1", "2024-01-12" }, { "2", "E2", "2024-01-10" } }) {
				DbRecord line = lines.getNewRecord();
				line.set("companyid", "100");
				line.set("absentid", "A1");
				line.set("line_no", l[0]);
				line.set("employeeid", l[1]);
				line.set("start_date", "2024-01-10");
				line.set("end_date", l[2]);
				line.set("start_time", "8.00");
				line.set("end_time", "17.00");
				line.set("type_absent", "A");
				lines.putNewRecord(line);
			}
			assertEquals(1, head.save());
			// Rows are read in runno order. Each day gets a D row followed by an A row: E1 has
			// them for the 10th and 11th but not the 12th, and E2's one-day line has one pair.
			assertEquals("[E1 2024-01-10 D, E1 2024-01-10 A, E1 2024-01-11 D, E1 2024-01-11 A, E2 2024-01-10 D, E2 2024-01-10 A]",
					db.query("select employeeid || ' ' || dt_bg || ' ' || updtype a from tadjtime0 where docid='A1' order by runno")
							.stream().map(r -> r.get("a")).toList().toString());
		}
	}
}
