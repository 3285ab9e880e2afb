/*
 * Saves three kinds of OT request the way the record screens do: a single-employee Tot, a group
 * Tot0 with Tot1 lines, and a multi-date Tot_m_date0 with lines. It then checks the organisation
 * fields copied from the employee, the computed total_time, and the transfer processes queued in
 * order. Two more tests cover the gen field and an approved Tot0_liteon update. The gen field
 * numbers added employees after the existing lines. The approved Tot0_liteon update returns -2
 * when one employee's days cannot be built. put takes alternating field/value pairs.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** OT request: the OT documents as the record screens save them. */
class OtRequestJobTest {

	/**
	 * Expects an even argument count. An odd count throws ArrayIndexOutOfBoundsException when it
	 * reads the missing last value.
	 */
	private static void put(DbRecord r, String... fieldValues) throws Exception {
		for (int i = 0; i < fieldValues.length; i += 2) {
			r.set(fieldValues[i], fieldValues[i + 1]);
		}
	}

	@Test
	void savedOtDocumentsGetTheirHoursAndQueueATransferOfTheirEmployeesDays() throws Exception {
		try (TestDb db = new TestDb()) {
			// ShiftFixture gives every employee bu1 B1 and workarea W1, which the saved documents
			// are expected to carry.
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "D1");
			InitialRecord beans = new InitialRecord(db.up);

			DbRecord tot = beans.getDbRecord("Tot");
			put(tot, "companyid", "100", "otid", "T1", "employeeid", "E1", "docdate", "2024-01-09", "start_date",
					"2024-01-10", "end_date", "2024-01-10", "start_time", "17.30", "end_time", "20.00");
			// T1 runs from 17.30 to 20.00 on one day, right after shift D1 ends at 17.
			assertEquals(1, tot.save());

			// a group request: one line per employee, across midnight
			DbRecord tot0 = beans.getDbRecord("Tot0");
			DbTable lines = new InitialTable(db.up).getDbTable("Tot1");
			tot0.putChild(lines);
			put(tot0, "companyid", "100", "otid", "G1", "employeeid", "E1", "docdate", "2024-01-09", "start_date",
					"2024-01-10", "end_date", "2024-01-11");
			for (String emp : new String[] { "E1", "E2" }) {
				DbRecord line = lines.getNewRecord();
				// line_no comes from the employee id's digit, so "E1" becomes "1". 22.00 to 02.00
				// crosses midnight and is expected to give 4.00 hours per line.
				put(line, "companyid", "100", "otid", "G1", "line_no", emp.substring(1), "employeeid", emp, "docdate",
						"2024-01-09", "start_date", "2024-01-10", "end_date", "2024-01-11", "start_time", "22.00",
						"end_time", "02.00");
				lines.putNewRecord(line);
			}
			assertEquals(1, tot0.save());

			// a request over several dates: the lines name no employee, the header does
			DbRecord m0 = beans.getDbRecord("Tot_m_date0");
			DbTable mLines = new InitialTable(db.up).getDbTable("Tot_m_date1");
			m0.putChild(mLines);
			// The header names E2, and the line names no employee, so the queued transfer for M1
			// is expected under E2.
			put(m0, "companyid", "100", "otid", "M1", "employeeid", "E2", "docdate", "2024-01-09");
			DbRecord mLine = mLines.getNewRecord();
			put(mLine, "companyid", "100", "otid", "M1", "line_no", "1", "docdate", "2024-01-09", "start_date",
					"2024-01-12", "end_date", "2024-01-12", "start_time", "17.00", "end_time", "19.15");
			mLines.putNewRecord(mLine);
			assertEquals(1, m0.save());

			assertEquals("B1 W1", db.value("select bu1 || ' ' || workarea from tot where otid='T1'"));
			assertEquals("[E1 4.00 B1, E2 4.00 B1]", db.query("select employeeid || ' ' || total_time || ' ' || bu1 e"
					+ " from tot1 order by line_no").stream().map(r -> r.get("e")).toList().toString());
			assertEquals("2.15", db.value("select total_time from tot_m_date1").toString());
			List<String> queued = new ArrayList<>();
			for (Map<String, Object> m : ShiftFixture.queued(db)) {
				queued.add(m.get("class_name") + " " + m.get("cmdValue") + " " + m.get("employeeBetween") + " "
						+ m.get("startDate") + ".." + m.get("endDate"));
			}
			String e1 = "TransferTimeProcess transfer (employeeid between 'E1' and 'E1') ";
			String e2 = "TransferTimeProcess transfer (employeeid between 'E2' and 'E2') ";
			// T1 queues E1 for its one day. G1 accounts for three entries over 10..11: E1, E2 and
			// E1 again. M1 queues E2 for 2024-01-12.
			assertEquals(Arrays.asList(e1 + "2024-01-10..2024-01-10", e1 + "2024-01-10..2024-01-11",
					e2 + "2024-01-10..2024-01-11", e1 + "2024-01-10..2024-01-11", e2 + "2024-01-12..2024-01-12"), queued);
		}
	}

	@Test
	void employeesAddedToALineOneDocumentGetTheNextLineNumbers() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "D1");
			DbRecord tot0 = new InitialRecord(db.up).getDbRecord("Tot0");
			DbTable lines = new InitialTable(db.up).getDbTable("Tot1");
			tot0.putChild(lines);
			put(tot0, "companyid", "100", "otid", "G1", "employeeid", "E1", "docdate", "2024-01-09", "start_date", "2024-01-10",
					"end_date", "2024-01-10");
			DbRecord line = lines.getNewRecord();
			put(line, "companyid", "100", "otid", "G1", "line_no", "1", "employeeid", "E1");
			lines.putNewRecord(line);
			tot0.setParam("__selectData", "E2");
			assertEquals("2", tot0.getString("gen"));
			List<String> numbered = new ArrayList<>();
			for (lines.first(); !lines.eof(); lines.next()) {
				numbered.add(lines.getString("line_no") + " " + lines.getString("employeeid"));
			}
			assertEquals(Arrays.asList("1 E1", "2 E2"), numbered);
		}
	}

	@Test
	void anApprovedLiteonOtDocumentWhoseDaysCannotBeBuiltIsNotReportedAsSaved() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "D1");
			// E1's start date is not on record, so the shifts of its days cannot be built
			db.exec("update memployee set startdate='' where employeeid='E1'");
			DbRecord doc = new InitialRecord(db.up).getDbRecord("Tot0_liteon");
			DbTable lines = new InitialTable(db.up).getDbTable("Tot1_liteon");
			doc.putChild(lines);
			put(doc, "companyid", "100", "otid", "L1", "start_date", "2024-01-10", "end_date", "2024-01-10", "start_time", "17.30",
					"end_time", "20.00", "wf_status", "1");
			for (String emp : new String[] { "E1", "E2" }) {
				DbRecord line = lines.getNewRecord();
				put(line, "companyid", "100", "otid", "L1", "line_on", emp.substring(1), "employeeid", emp);
				lines.putNewRecord(line);
			}
			// The first save with wf_status 1 is expected to succeed and return 1.
			assertEquals(1, doc.save());
			// approved: the update builds the adjustments, and neither line gets them (E2 comes after E1)
			doc.set("wf_status", "4");
			// Setting wf_status to 4 makes the update build adjustments. E1's failure fails the
			// whole save with -2, so E2, which comes after it, gets none either.
			assertEquals(-2, doc.save());
		}
	}
}
