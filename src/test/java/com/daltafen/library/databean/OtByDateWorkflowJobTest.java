/*
 * Saves OT-by-date documents through the two workflow beans without a docdate, then checks the
 * tot_m_date1 lines they write and the transfer processes they queue. The first test saves a form
 * record twice, first inserting and then updating it. It also saves a standard workflow document
 * whose line values arrive as request params keyed table$field$row. The second test sends an
 * existing workflow document again with a bad line and checks that the rows already stored under
 * it remain. ShiftFixture sets up shift D1 and the employees, and reads the queue back as
 * parameter maps.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** OT by date through the workflow: the lines that Tot_m_date0_wf and Tot_m_date0_wf_std write (no docdate given) queue their transfer, saved and updated. */
class OtByDateWorkflowJobTest {

	@Test
	void workflowLinesWithoutDocdateQueueTheirTransfer() throws Exception {
		try (TestDb db = new TestDb()) {
			// Shift D1 runs from 8 to 17, with Saturday and Sunday as stop days; 2024-01-15 and
			// 2024-01-16 fall on working days.
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "D1");
			InitialRecord beans = new InitialRecord(db.up);

			// the form's checked line 5
			for (String end : new String[] { "18.00", "19.00" }) { // saved, then updated
				DbRecord wf = beans.getDbRecord("Tot_m_date0_wf");
				for (String[] fv : new String[][] { { "companyid", "100" }, { "otid", "W1" }, { "employeeid", "E1" }, { "CHK5", "1" },
						{ "START_DATE5", "2024-01-15" }, { "START_TIME5", "17.00" }, { "END_DATE5", "2024-01-15" }, { "END_TIME5", end } }) {
					wf.set(fv[0], fv[1]);
				}
				assertEquals(end.equals("18.00") ? 1 : 2, wf.save());
			}

			// the workflow document's line 3
			DbRecord std = beans.getDbRecord("Tot_m_date0_wf_std");
			std.setParam("wf_doc_no", "DOC1");
			// ",3" selects row 3, which matches the $3 suffix of the line params below.
			std.setParam("list_record", ",3");
			std.setParam("tot_m_date1$start_date$3", "2024-01-16");
			std.setParam("tot_m_date1$end_date$3", "2024-01-16");
			std.setParam("tot_m_date1$start_time$3", "18.00");
			// Times are hours.minutes, so 18.00 to 20.30 is expected to give a total_time of 2.30.
			std.setParam("tot_m_date1$end_time$3", "20.30");
			std.set("companyid", "100");
			std.set("otid", "S1");
			std.set("employeeid", "E2");
			std.set("wf_ref_doc", "DOC1");
			assertEquals(1, std.save());

			// Only one W1 row remains, and its 2.00 comes from the updated 17.00–19.00, not the
			// first 18.00 end.
			assertEquals("[W1 2.00, S1 2.30]", db.query("select otid || ' ' || total_time t from tot_m_date1 order by runno").stream()
					.map(r -> r.get("t")).toList().toString());
			List<String> queued = new ArrayList<>();
			// Each queued map gives the process class, the employee range and the date range of
			// one queued transfer.
			for (Map<String, Object> m : ShiftFixture.queued(db)) {
				queued.add(m.get("class_name") + " " + m.get("employeeBetween") + " " + m.get("startDate") + ".." + m.get("endDate"));
			}
			// W1's insert and its update each queue one transfer for E1. S1 queues one for E2 on
			// its own day.
			assertEquals(Arrays.asList("TransferTimeProcess (employeeid between 'E1' and 'E1') 2024-01-15..2024-01-15",
					"TransferTimeProcess (employeeid between 'E1' and 'E1') 2024-01-15..2024-01-15",
					"TransferTimeProcess (employeeid between 'E2' and 'E2') 2024-01-16..2024-01-16"), queued);
		}
	}

	@Test
	void aDocumentSentAgainWhoseLineCannotBeWrittenKeepsTheRowsItWouldReplace() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E2", "D1");
			// Rows of an earlier send of DOC1 that the new S1 document would replace.
			db.exec("insert into tot_m_date0(companyid, otid, employeeid, wf_ref_doc) values('100','S0','E2','DOC1')");
			db.exec("insert into tot_m_date1(companyid, otid, line_no, employeeid, wf_ref_doc) values('100','S0',1,'E2','DOC1')");

			DbRecord std = new InitialRecord(db.up).getDbRecord("Tot_m_date0_wf_std");
			std.setParam("wf_doc_no", "DOC1");
			std.setParam("list_record", ",3");
			std.setParam("tot_m_date1$start_date$3", "2024-01-16");
			std.setParam("tot_m_date1$end_date$3", "2024-01-16");
			std.setParam("tot_m_date1$start_time$3", "18.00");
			// A colon instead of a dot makes this time unparseable as a number.
			std.setParam("tot_m_date1$end_time$3", "20:30"); // not a number: the line is refused
			std.set("companyid", "100");
			std.set("otid", "S1");
			std.set("employeeid", "E2");
			std.set("wf_ref_doc", "DOC1");
			// The test expects save to return -2 when the line is refused.
			assertEquals(-2, std.save());

			assertEquals("[S0]", db.query("select otid from tot_m_date0").stream().map(r -> r.get("otid")).toList().toString());
			assertEquals("[S0 1]", db.query("select otid || ' ' || line_no l from tot_m_date1").stream().map(r -> r.get("l")).toList()
					.toString());
		}
	}
}
