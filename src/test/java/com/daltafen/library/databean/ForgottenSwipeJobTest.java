/*
 * Checks that approved forgotten-swipe documents write rows into ttimetemp and that cancelling or
 * deleting takes them out again. The _nstda document with two swipe slots is inserted directly and
 * saved by running DocAdjustProcess; the header-with-lines form is saved through its beans. The
 * swipes helper prints ttimetemp ordered by date, so the three swipes from both documents appear
 * together in one expected list.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.process.ProcessRunner;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Forgotten swipe: an approved request puts the missing swipes in TTIMETEMP, a cancel takes them out. */
class ForgottenSwipeJobTest {

	@Test
	void approvedRequestsAddTheSwipesAndCancelledOnesRemoveThem() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			InitialRecord beans = new InitialRecord(db.up);

			// one document, a slot per forgotten swipe, approved; the program saves it only by re-saving it (DocAdjustProcess)
			db.exec("insert into tforgetcard_nstda(companyid, fgcardid, employeeid, fgtype, wf_status, fgdate1, fgtime1, fgcause1,"
					+ " fgdate2, fgtime2, fgcause2) values('100','F1','E1','0','4','2024-01-10',8.00,'card left home','2024-01-11',7.55,'reader down')");
			// The process reads the bean name from docTableFieldName; filterChild is given as the
			// text "false".
			HashMap p = new HashMap();
			p.put("docTableFieldName", "Tforgetcard_nstda");
			p.put("filterChild", "false");
			ProcessRunner.run("DocAdjustProcess", db.up, p);
			// a header with its lines
			DbRecord head = beans.getDbRecord("Tforgetcard0");
			// The child table is taken from the header through RecordCmp.getChild instead of being
			// attached with putChild.
			DbTable lines = (DbTable) ((com.daltafen.library.session.RecordCmp) head).getChild("Tforgetcard1");
			put(head, "companyid", "100", "fscardid", "G1", "employeeid", "E1", "wf_status", "4");
			DbRecord line = lines.getNewRecord();
			put(line, "companyid", "100", "fscardid", "G1", "line_no", "1", "forget_date", "2024-01-12", "forget_time", "17.00",
					"forget_type", "1");
			lines.putNewRecord(line);
			assertEquals(1, head.save());
			// The two _nstda slots show type 0, source 0, shift D1 and no docid; the line's swipe
			// shows type 1, source 5, docid G1 and no shift.
			assertEquals("[2024-01-10 8.00 0 0 D1-, 2024-01-11 7.55 0 0 D1-, 2024-01-12 17.00 1 5 -G1]", swipes(db));
			assertEquals("B1", db.value("select bu1 from tforgetcard1"));

			DbRecord doc = beans.getDbRecord("Tforgetcard_nstda");
			put(doc, "companyid", "100", "fgcardid", "F1");
			assertEquals(1, doc.search());
			doc.set("wf_status", "9");
			// Cancelling F1 with status 9 removes its two swipes; the G1 swipe is removed by the
			// line delete below.
			assertEquals(2, doc.save());
			// the line taken off the approved header takes its swipe with it
			DbRecord stored = beans.getDbRecord("Tforgetcard1");
			put(stored, "companyid", "100", "fscardid", "G1", "line_no", "1");
			assertEquals(1, stored.search());
			// The line itself has no employeeid set, so the employee reaches the delete through
			// the __employeeid param.
			HashMap param = new HashMap();
			param.put("__employeeid", "E1");
			stored.setParam(param);
			assertEquals(1, stored.delete());
			assertEquals("[]", swipes(db));
		}
	}

	/**
	 * Applies alternating field and value arguments; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last field.
	 */
	private static void put(DbRecord r, String... fieldValues) throws Exception {
		for (int i = 0; i < fieldValues.length; i += 2) {
			r.set(fieldValues[i], fieldValues[i + 1]);
		}
	}

	/**
	 * Each row is rendered as "date time type source shift-docid", so a missing shift or docid
	 * leaves that side of the dash empty.
	 */
	private static String swipes(TestDb db) {
		return db.query("select swipedate || ' ' || swipetime || ' ' || swipetype || ' ' || source || ' ' || time0id || '-'"
				+ " || docid s from ttimetemp order by swipedate").stream().map(r -> r.get("s")).toList()
				.toString();
	}
}
