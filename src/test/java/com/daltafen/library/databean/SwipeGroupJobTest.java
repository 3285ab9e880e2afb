/*
 * Checks that a group swipe document (Ttimetempgroup) writes its lines into ttimetemp stamped with
 * its docid, replaces them when saved again and removes them on delete. A line of another employee
 * with no docid stays untouched throughout. One helper builds a document with a ttimetemp child
 * filled from employee/time pairs. The other renders the whole table as one sorted string for
 * comparison.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import org.junit.jupiter.api.Test;

class SwipeGroupJobTest {

	/** a group swipe document is saved past its blank lines, and an update or delete replaces or removes only its own lines */
	@Test
	void groupDocumentKeepsOnlyItsOwnLines() throws Exception {
		try (TestDb db = new TestDb()) {
			// E9's line carries no docid, so it stands for lines outside the document, and every
			// assertion below expects it unchanged.
			db.exec("insert into ttimetemp(companyid, employeeid, swipedate, swipetime, swipetype, source) values('100','E9','2024-01-10',7.00,'0','1')");
			db.up.set("docid", "G1");
			Ttimetempgroup doc = document(db, "E1", "8.00", "E2", "8.10");
			assertEquals(1, doc.save());
			assertEquals("E1 8.00 G1,E2 8.10 G1,E9 7.00 null", lines(db));

			// the screen posts the document's lines anew: the old ones go first
			Ttimetempgroup again = document(db, "E1", "8.05", "E2", "8.10");
			assertEquals(2, again.save());
			assertEquals("E1 8.05 G1,E2 8.10 G1,E9 7.00 null", lines(db));

			assertEquals(1, again.delete());
			assertEquals("E9 7.00 null", lines(db));
		}
	}

	/**
	 * employeeTimes alternates employee id and swipe time, so its length must be even; an odd
	 * count would read past the end at i + 1.
	 */
	private static Ttimetempgroup document(TestDb db, String... employeeTimes) throws Exception {
		Ttimetempgroup doc = (Ttimetempgroup) new InitialRecord(db.up).getDbRecord("Ttimetempgroup");
		DbTable lines = new InitialTable(db.up).getDbTable("ttimetemp");
		doc.putChild(lines);
		doc.set("docid", "G1");
		lines.clear();
		doc.setEmployeeList(lines);
		// first() positions the cleared table before the loop, which sets each pair's columns and
		// then calls next() before the following pair.
		lines.first();
		for (int i = 0; i < employeeTimes.length; i += 2) {
			lines.set("employeeid", employeeTimes[i]);
			lines.set("swipedate", "2024-01-10");
			lines.set("swipetime", employeeTimes[i + 1]);
			lines.set("swipetype", "0");
			lines.next();
		}
		return doc;
	}

	private static String lines(TestDb db) {
		// isnull turns a missing docid into the word null so unowned lines show in the string, and
		// order by employeeid keeps it stable, e.g. "E1 8.00 G1,E2 8.10 G1,E9 7.00 null".
		return String.valueOf(db.value("select group_concat(employeeid || ' ' || swipetime || ' ' || isnull(docid, 'null') order by employeeid) from ttimetemp"));
	}
}
