/*
 * Tests the workflow repair processes, each run by name through ProcessRunner against a fresh
 * TestDb: ForceFinishWorkflow, the FixTransferWorkflow variants and FixTransferWelfare_NSTDA. Each
 * test seeds workflow_data and its incident rows with plain SQL and runs one process with a
 * parameter map. It then reads the outcome back through rows, which joins the named columns with
 * "," and the rows with ";" so that one string equality checks several rows at once. The helpers
 * doc and otRow build the documents and the overtime row that the transfer repairs compare.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltafen.library.TestDb;
import com.daltafen.library.utilities.CscCalendar;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Workflow repair processes (force finish, transfer-flag repair, welfare re-transfer). */
class WorkflowRepairJobTest {

	/**
	 * Screen data of a leave document for E0001 on 02-05-2024 from 08.00 to 17.00, written as
	 * "#"-separated "__wf__name,value" pairs with day-month-year dates; documents L1, L0 and N1
	 * carry it.
	 */
	private static final String LEAVE = "__wf__employeeid,E0001#__wf__start_date,02-05-2024#__wf__start_time,08.00"
			+ "#__wf__end_date,02-05-2024#__wf__end_time,17.00";

	/** An approved document as the engine leaves it. */
	private static void doc(TestDb db, String wfId, String docNo, String created, String transfer, String screen) {
		// Every document gets wf_ver 1, company '100', the same completion_time and wf_status '4'.
		// Callers vary only the id, number, create_date, transfer flag and screen_value.
		db.exec("insert into workflow_data(wf_id,wf_ver,doc_no,companyid,create_date,completion_time,wf_status,transfer,screen_value)"
				+ " values(?,1,?,'100',?,'1714600000000','4',?,?)", wfId, docNo, created, transfer, screen);
	}

	private static void otRow(TestDb db) {
		db.exec("insert into tot0(companyid,otid,employeeid) values('100','OT1','E0001')");
		db.exec("insert into tot1(companyid,otid,line_no,start_date,start_time,end_date,end_time)"
				+ " values('100','OT1',1,'2024-05-03',17.30,'2024-05-03',19.30)");
	}

	/** The named columns of the rows, "," between columns and ";" between rows. */
	private static String rows(TestDb db, String cols, String rest, Object... args) {
		// cols is split on "," exactly as written, so each name must match a key of the maps
		// TestDb.query returns. A missing or null column prints "null" through String.valueOf, and
		// no rows at all gives "".
		return db.query("select " + cols + " " + rest, args).stream().map(m -> Arrays.stream(cols.split(","))
				.map(c -> String.valueOf(m.get(c))).collect(Collectors.joining(","))).collect(Collectors.joining(";"));
	}

	/**
	 * Reads one document's repair flags; for example "1,fixed,E" is transfer 1, approve "fixed"
	 * and verified "E".
	 */
	private static String flags(TestDb db, String docNo) {
		return rows(db, "transfer,approve,verified", "from workflow_data where doc_no=?", docNo);
	}

	@Test
	void forceFinishClosesOpenDocumentsExceptThoseWaitingForApproval() throws Exception {
		try (TestDb db = new TestDb()) {
			// Two open runs that differ only in the actor status: run 5 has '1' and run 6 has '3'.
			// Only run 5 is expected to be finished.
			for (String[] r : new String[][] { { "5", "D5", "1" }, { "6", "D6", "3" } }) {
				db.exec("insert into workflow_data(wf_id,wf_ver,doc_no,runno,companyid,wf_status,start_time,completion_time)"
						+ " values('8002',1,?,?,'100','1',1000,'0')", r[1], Long.valueOf(r[0]));
				db.exec("insert into actor_incident(wf_id,wf_seq_no,step_id,step_seq_no,status,start_time) values('8002',?,'2','1',?,'1000')", r[0], r[2]);
				db.exec("insert into step_incident(wf_id,wf_seq_no,step_id,step_seq_no,status,start_time) values('8002',?,'2','1','0','1000')", r[0]);
				db.exec("insert into workflow_incident(wf_id,wf_seq_no,status,start_time) values('8002',?,'0','1000')", r[0]);
			}
			// An empty map: the force finish takes no parameters.
			ProcessRunner.run("ForceFinishWorkflow", db.up, new HashMap());

			// Run 5 ends with wf_status 4, completion_time 1000 and transfer 0. Its actor moves to
			// step 6 with status 2, and its step and workflow incidents turn to status 1.
			assertEquals("4,1000,0", rows(db, "wf_status,completion_time,transfer", "from workflow_data where runno=5"));
			assertEquals("6,2,1000", rows(db, "step_id,status,completion_time", "from actor_incident where wf_seq_no='5'"));
			assertEquals("6,1", rows(db, "step_id,status", "from step_incident where wf_seq_no='5'"));
			assertEquals("1", db.value("select status from workflow_incident where wf_seq_no='5'"));
			// Each table has one row for run 6, so the cross join gives a single row: run 6 keeps
			// wf_status 1, and its actor keeps step 2 with status 3.
			assertEquals("1,2,3", rows(db, "wf_status,step_id,status", "from workflow_data w, actor_incident a where w.runno=6 and a.wf_seq_no='6'"));
		}
	}

	/** an update that fails (its row held by another user's open edit) leaves the document as it was, to be finished later */
	@Test
	void forceFinishLeavesADocumentWholeWhenOneOfItsUpdatesFails() throws Exception {
		// other is a second connection. With autocommit off, its update keeps workflow_incident
		// row 5 held until the rollback, so the process runs while that edit is still open.
		try (TestDb db = new TestDb(); Connection other = db.connection()) {
			db.exec("insert into workflow_data(wf_id,wf_ver,doc_no,runno,companyid,wf_status,start_time,completion_time) values('8002',1,'D5',5,'100','1',1000,'0')");
			db.exec("insert into actor_incident(wf_id,wf_seq_no,step_id,step_seq_no,status,start_time) values('8002','5','2','1','1','1000')");
			db.exec("insert into step_incident(wf_id,wf_seq_no,step_id,step_seq_no,status,start_time) values('8002','5','2','1','0','1000')");
			db.exec("insert into workflow_incident(wf_id,wf_seq_no,status,start_time) values('8002','5','0','1000')");
			other.setAutoCommit(false);
			other.createStatement().executeUpdate("update workflow_incident set subject='open' where wf_seq_no='5'");
			ProcessRunner.run("ForceFinishWorkflow", db.up, new HashMap());
			// The rollback comes only after the process has returned, so the row stays held for
			// the whole run.
			other.rollback();

			// Actor status 1 and step incident status 0 are the seeded values: the updates of the
			// same document that came before the held row were not kept.
			assertEquals("1,2,1", rows(db, "wf_status,step_id,status", "from workflow_data w, actor_incident a where w.runno=5 and a.wf_seq_no='5'"));
			assertEquals("2,0", rows(db, "step_id,status", "from step_incident where wf_seq_no='5'"));
		}
	}

	@Test
	void repairResetsLostTransfersMarksFoundOnesHandsTheRestToTheEngineAndGivesUp() throws Exception {
		try (TestDb db = new TestDb()) {
			// L1 was created on 2024-05-02, after the wf_create_date passed below. L0 was created
			// on 2024-04-02, before it.
			doc(db, "8001", "L1", "2024-05-02", "1", LEAVE); // transferred, but no tabsent_nstda row
			doc(db, "8001", "L0", "2024-04-02", "1", LEAVE); // same, before wf_create_date
			doc(db, "8004", "O1", "2024-04-02", "0", "__wf__employeeid,E0001#__wf__tot1$start_date$1,03-05-2024"
					+ "#__wf__tot1$start_time$1,17.30#__wf__tot1$end_date$1,03-05-2024#__wf__tot1$end_time$1,19.30");
			otRow(db);
			// One pending incident for L1 with transfer '0' and status '4'; it is the only source
			// for the handover that is counted at the end.
			db.exec("insert into vw_admin_incident(wf_id,wf_ver,wf_seq_no,step_id,step_seq_no,doc_no,transfer,wf_status)"
					+ " values('8001','1','7','3','1','L1','0','4')");
			HashMap data = new HashMap();
			// wf_create_date bounds the repair by creation date: L0, created before it, keeps null
			// approve and verified.
			data.put("wf_create_date", "2024-05-01");
			ProcessRunner.run("FixTransferWorkflow", db.up, data);

			// L1 keeps transfer 1 but gains approve "fixed" and verified "E"; O1 is marked fixed
			// and its transfer becomes 1.
			assertEquals("1,fixed,E", flags(db, "L1"));
			assertEquals("1,null,null", flags(db, "L0"));
			assertEquals("1,fixed,null", flags(db, "O1"));
			// The single vw_admin_incident row yields exactly one workflow_incident1 row with
			// wf_id '0'.
			assertEquals(1L, db.value("select count(*) from workflow_incident1 where wf_id='0'"));
		}
	}

	@Test
	void nstdaAndSysVariantsRepairTheirOwnWorkflowIds() throws Exception {
		try (TestDb db = new TestDb()) {
			String today = new CscCalendar().getYYYYMMDD();
			// N1 uses wf_id 801 and S1 uses 8003. Each variant is run, and each of the two
			// documents is changed only as its own variant expects.
			doc(db, "801", "N1", today, "1", LEAVE);
			doc(db, "8003", "S1", today, "0", "__wf__employeeid,E0001#__wf__start_date,03-05-2024#__wf__start_time,17.30"
					+ "#__wf__end_date,03-05-2024#__wf__end_time,19.30");
			otRow(db);
			ProcessRunner.run("FixTransferWorkflowNSTDA", db.up, new HashMap());
			ProcessRunner.run("FixTransferWorkflowSYS", db.up, new HashMap());

			// N1 carries the leave screen and is transferred, but its transfer flag falls back to
			// 0. S1's overtime times match otRow, so it is marked fixed with transfer 1.
			assertEquals("0,null,null", flags(db, "N1"));
			assertEquals("1,fixed,null", flags(db, "S1"));
		}
	}

	@Test
	void nstdaReTransferTakesAConditionOnTheIncidentsButNoOtherTable() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into vw_admin_incident(wf_id,wf_ver,wf_seq_no,step_id,step_seq_no,doc_no,transfer,wf_status)"
					+ " values('8001','1','7','3','1','L1','0','4')");
			HashMap data = new HashMap();
			// The condition separates its list items with "#" rather than ",". It is applied to
			// the incident rows, and it selects the L1 incident.
			data.put("wf_condition", "doc_no in ('L1'#'L2')");
			ProcessRunner.run("FixTransferWorkflowNSTDA", db.up, data);
			data.put("wf_condition", "doc_no in (select doc_no from workflow_data)");

			// A condition that reads another table, here a subquery on workflow_data, is refused
			// with IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> ProcessRunner.run("FixTransferWorkflowNSTDA", db.up, data));
			// The count is still 1, from the first run alone: the refused run handed nothing over.
			assertEquals(1L, db.value("select count(*) from workflow_incident1 where wf_id='0'"));
		}
	}

	@Test
	void sysReTransferTakesAConditionOnTheIncidentsButNoOtherTable() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into vw_admin_incident(wf_id,wf_ver,wf_seq_no,step_id,step_seq_no,doc_no,transfer,wf_status)"
					+ " values('8001','1','7','3','1','L1','0','4')");
			HashMap data = new HashMap();
			// The same two conditions as the NSTDA variant, checked against
			// FixTransferWorkflowSYS.
			data.put("wf_condition", "doc_no in ('L1'#'L2')");
			ProcessRunner.run("FixTransferWorkflowSYS", db.up, data);
			data.put("wf_condition", "doc_no in (select doc_no from workflow_data)");

			assertThrows(IllegalArgumentException.class, () -> ProcessRunner.run("FixTransferWorkflowSYS", db.up, data));
			assertEquals(1L, db.value("select count(*) from workflow_incident1 where wf_id='0'"));
		}
	}

	@Test
	void welfareClaimTransferredIncompleteIsRecreatedAndTheOldRowsRejected() throws Exception {
		try (TestDb db = new TestDb()) {
			String today = new CscCalendar().getYYYYMMDD();
			// Welfare W01, under budget B1, is the only welfare that the claim screens name.
			db.exec("insert into mwelfare(companyid,welid,budid) values('100','W01','B1')");
			doc(db, "302", "C1", today, "1", "__wf__employeeid,E0001#__wf__send_date,2024-05-02#__wf__addval,2#__wf__at1,1#__wf__at2,1"
					+ "#__wf__welfare1,W01#__wf__detail11,R1#__wf__open11,100#__wf__receipt_number1,RN1#__wf__receipt_date1,2024-05-01"
					+ "#__wf__welfare2,W01#__wf__detail21,R2#__wf__open21,50#__wf__family2,F2");
			// C2 declares one item but has no item fields, and it already has the claim row OK2.
			doc(db, "302", "C2", today, "1", "__wf__employeeid,E0001#__wf__addval,1#__wf__at1,1");
			// one item after the two-item C1: none of C1's items may come with it
			doc(db, "302", "C3", today, "1", "__wf__employeeid,E0001#__wf__addval,1#__wf__at1,1#__wf__welfare1,W01#__wf__detail11,R3#__wf__open11,30");
			// no item count: nothing to re-create, and the others are still repaired
			doc(db, "302", "C4", today, "1", "__wf__employeeid,E0001#__wf__welfare1,W01#__wf__detail11,R4#__wf__open11,40");
			// OLD is C1's existing claim; the repair rejects it by setting its approvestatus to 0
			// and re-creates C1 from the screen.
			db.exec("insert into mcomplain(companyid,complainid,caseid,refdoc,status,approvestatus) values('100','OLD','1','C1','1','1')");
			db.exec("insert into mcomplain(companyid,complainid,caseid,refdoc,status,approvestatus) values('100','OK2','1','C2','1','1')");
			ProcessRunner.run("FixTransferWelfare_NSTDA", db.up, new HashMap());

			assertEquals("1,0", rows(db, "status,approvestatus", "from mcomplain where complainid='OLD'"));
			// There is one row per re-created item, in the order caseid, refdoc, welid, requisid,
			// cost, refno, occurdate, gainerid. For example open11 100 becomes cost 100.0, and
			// fields the screen lacks come out as empty strings, not "null". C3 gets only its own
			// R3.
			assertEquals("1,C1,W01,R1,100.0,RN1,2024-05-01,;2,C1,W01,R2,50.0,,,F2;1,C3,W01,R3,30.0,,,", rows(db,
					"caseid,refdoc,welid,requisid,cost,refno,occurdate,gainerid",
					"from mcomplain where approvestatus='1' and complainid not in ('OLD','OK2') order by refdoc, caseid"));
			// After the run, C1's wf_ref_doc is null, while C2 and C4 reference themselves.
			assertEquals("null;C2;C4", rows(db, "wf_ref_doc", "from workflow_data where doc_no in ('C1','C2','C4') order by doc_no"));
		}
	}
}
