/*
 * Checks two things about saved workflow screen values. A value handed to the queue in the
 * parameter map under "__screen_value" must come back unchanged from ViewSerializeFile once it is
 * pointed at the queued row's condition column. The report from FixWorkflowData.findBlobError must
 * name each document whose screen value lacks the employee entry, is empty or is null. Each test
 * opens its own TestDb, so rows never carry over between tests.
 */
package com.daltafen.fix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.service.GenProcessQuque;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Screen values saved with the queued "create document" run, and the report of broken ones. */
class SavedScreenValuesJobTest {

	@Test
	void screenValueIsReadBackFromTheQueuedParameterFile() throws Exception {
		try (TestDb db = new TestDb()) {
			HashMap map = new HashMap();
			map.put("__screen_value", "__wf__employeeid,E0001#__wf__start_date,02-05-2024");
			new GenProcessQuque().createQuque(db.up, "สร้างเอกสาร [D1]", "Create document [D1]", "ProcessRunnerTest$Probe", "MYNOTE", "", "9", map);
			ViewSerializeFile vs = new ViewSerializeFile();
			// The queued row is found by the name given as the first text argument to createQuque,
			// and its condition column is what setSerFile is handed.
			vs.setSerFile((String) db.value("select condition from csc_quque where tname=?", "สร้างเอกสาร [D1]"));
			assertEquals("__wf__employeeid,E0001#__wf__start_date,02-05-2024", vs.getScreenValue());
		}
	}

	@Test
	void reportListsDocumentsWithAnEmptyOrBrokenScreenValue() {
		try (TestDb db = new TestDb()) {
			String sql = "insert into workflow_data(wf_id,wf_ver,doc_no,create_date,screen_value) values('8001',1,?,'2024-05-02',?)";
			db.exec(sql, "GOOD", "__wf__employeeid,E0001#__wf__start_date,02-05-2024");
			// NOEMP has no __wf__employeeid entry, while EMPTY and NULLV cover the empty and null
			// cases.
			db.exec(sql, "NOEMP", "__wf__start_date,02-05-2024");
			db.exec(sql, "EMPTY", "");
			db.exec(sql, "NULLV", null);
			FixWorkflowData fix = new FixWorkflowData();
			fix.setDbName("TA");
			String report = fix.findBlobError("create_date='2024-05-02'");
			// GOOD must not appear; the three others are expected quoted and comma-ended on one
			// line, in the order they were inserted.
			assertTrue(report.contains("\n'NOEMP','EMPTY','NULLV',\n"), report);
		}
	}
}
