package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;

import org.junit.jupiter.api.Test;

/** A boss's forgotten-swipe document for a team (Tbossforgetcard0, no header employee): cancelled, it leaves no swipe (issue 35, item 7). */
class BossForgottenSwipeJobTest {

	private static String swipes(TestDb db) {
		return db.query("select employeeid || ' ' || swipedate || ' ' || swipetime s from ttimetemp order by employeeid").stream()
				.map(r -> r.get("s")).toList().toString();
	}

	@Test
	void cancelledTeamDocumentTakesItsLinesSwipesOut() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "D1");
			DbRecord head = new InitialRecord(db.up).getDbRecord("Tbossforgetcard0");
			DbTable lines = (DbTable) ((com.daltafen.library.session.RecordCmp) head).getChild("Tbossforgetcard1");
			head.set("companyid", "100");
			head.set("wf_status", "4");
			for (String emp : new String[] { "E1", "E2" }) {
				DbRecord line = lines.getNewRecord();
				line.set("companyid", "100");
				line.set("line_no", emp.substring(1));
				line.set("employeeid", emp);
				line.set("forget_date", "2024-01-10");
				line.set("forget_time", "8.00");
				line.set("forget_type", "0");
				line.set("source", "7");
				lines.putNewRecord(line);
			}
			assertEquals(1, head.save());
			assertEquals("[E1 2024-01-10 8.00, E2 2024-01-10 8.00]", swipes(db));
			head.set("wf_status", "9");
			assertEquals(2, head.save());
			assertEquals("[]", swipes(db));
		}
	}
}
