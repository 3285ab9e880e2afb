/*
 * Builds many-employee OT documents in a test database and checks how saving them copies their
 * lines into tot_af_process under doctype 'OM'. The document helper assembles an unsaved header
 * with an attached child table of lines. The test saves two documents, then finds and saves the
 * first one again, and compares all the OM process rows.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import org.junit.jupiter.api.Test;

/** Many-employee OT documents (Tot_af_manyemp0): their lines are copied to TOT_AF_PROCESS. */
class ManyEmployeeOtJobTest {

	private static DbRecord document(TestDb db, String otid, String... emps) throws Exception {
		DbRecord head = new InitialRecord(db.up).getDbRecord("Tot_af_manyemp0");
		DbTable lines = new InitialTable(db.up).getDbTable("Tot_af_manyemp1");
		// The lines table is attached before any line is added, so saving the header also writes
		// these lines.
		head.putChild(lines);
		head.set("companyid", "100");
		head.set("otid", otid);
		for (int i = 0; i < emps.length; i++) {
			DbRecord line = lines.getNewRecord();
			line.set("companyid", "100");
			line.set("otid", otid);
			line.set("line_no", String.valueOf(i + 1));
			line.set("employeeid", emps[i]);
			line.set("start_date", "2024-01-10");
			line.set("end_date", "2024-01-10");
			line.set("start_time", "17.30");
			line.set("end_time", "19.00");
			lines.putNewRecord(line);
		}
		return head;
	}

	/** a re-saved document keeps one copy of its own lines, the other document's stay its own */
	@Test
	void reSavedDocumentCopiesOnlyItsOwnLinesOnce() throws Exception {
		try (TestDb db = new TestDb()) {
			assertEquals(1, document(db, "OM1", "E1", "E2").save());
			assertEquals(1, document(db, "OM2", "E3").save());
			// A fresh record with no lines table attached, found by its key and saved again.
			DbRecord again = new InitialRecord(db.up).getDbRecord("Tot_af_manyemp0");
			again.set("companyid", "100");
			again.set("otid", "OM1");
			assertEquals(1, again.search());
			// The test expects save to return 1 for a new document and 2 for this save of an
			// existing one.
			assertEquals(2, again.save());
			// OM1 still has exactly one row per line, and OM2's single line is unchanged by OM1's
			// second save.
			assertEquals("[OM1 E1, OM1 E2, OM2 E3]", db.query("select docid || ' ' || employeeid s from tot_af_process"
					+ " where doctype = 'OM' order by docid, employeeid").stream().map(r -> r.get("s")).toList().toString());
		}
	}
}
