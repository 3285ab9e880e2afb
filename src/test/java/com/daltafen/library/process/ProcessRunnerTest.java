/*
 * Checks ProcessRunner, which builds a MyProcess from a class name relative to this package, gives
 * it the profile and the data, calls getProcessList and then process, and keeps the message and a
 * result file with the full message. runQueued runs csc_quque rows in queue order, marks each E or
 * F and stores its message. start and stop run the same queue work in the background. The nested
 * processes record what they were given into one static list.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.utilities.UProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ProcessRunnerTest {

	/** fails in process() */
	public static class Failing extends MyProcess {
		@Override
		public void process() throws Exception {
			// The exception leaves this process's queued row with status E, as the queue test
			// asserts.
			throw new IllegalStateException("broken");
		}
	}

	/** notes what it was given at each step of its life cycle */
	public static class Probe extends MyProcess {
		/**
		 * Static and shared with Hiding, so each test that reads it clears it first.
		 */
		static final List<String> seen = new ArrayList<>();

		@Override
		public Vector getProcessList() {
			// Records the profile's companyid, whether its processID matches processId, and data's
			// x; "list:200,true,1" shows the companyid given in data reaching the profile.
			seen.add("list:" + upf.get("companyid") + "," + upf.get("processID").equals(processId) + "," + data.get("x"));
			// The returned list becomes processList, which process() sees as "[a, b]".
			return new Vector(Arrays.asList("a", "b"));
		}

		@Override
		public void process() {
			seen.add("process:" + processList);
			setMessage("done");
			// The message becomes p.message and the queue row's message; the full message is
			// written to the result file.
			setFullMessage("full text");
		}
	}

	/** redeclares upf and data, as CalculateVacation_New does */
	public static class Hiding extends MyProcess {
		/**
		 * These fields hide the inherited ones, and "hiding:true,1" shows they are filled as well.
		 */
		public UProfile upf;
		public HashMap data;

		@Override
		public void process() {
			Probe.seen.add("hiding:" + upf.get("processID").equals(processId) + "," + data.get("x"));
		}
	}

	@Test
	void lifeCycleGivesProfileAndDataBeforeTheListAndTheListBeforeProcess() throws Exception {
		try (TestDb db = new TestDb()) {
			Probe.seen.clear();
			HashMap data = new HashMap();
			data.put("companyid", "200");
			data.put("x", "1");
			MyProcess p = ProcessRunner.run("ProcessRunnerTest$Probe", db.up, data);
			ProcessRunner.run("ProcessRunnerTest$Hiding", db.up, data);

			// The order of the entries proves the list is asked for before process runs.
			assertEquals(Arrays.asList("list:200,true,1", "process:[a, b]", "hiding:true,1"), Probe.seen);
			assertEquals("done", p.message);
			String result = new String(Files.readAllBytes(
					StaticProperties.serverManager.getResultFile(p.processId).toPath()), StandardCharsets.UTF_8);
			assertTrue(result.contains("full text"), result);
		}
	}

	@Test
	void queuedRowsRunInOrderAndATransferLikeJobClearsItsSwipes() {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, startdate, endworkdate) values('100','E1','2020-01-01','2099-12-31')");
			db.exec("insert into memployee(companyid, employeeid, startdate, endworkdate) values('100','E2','2020-01-01','2099-12-31')");
			db.exec("insert into hadjposition(companyid, employeeid, adj_type, eff_date) values('100','E1','10','2020-01-01')");
			db.exec("insert into hadjposition(companyid, employeeid, adj_type, eff_date) values('100','E2','10','2020-01-01')");
			String swipe = "insert into ttimetemp(companyid, employeeid, swipedate, swipetime, swipetype, source) values('100',?,?,?,?,?)";
			db.exec(swipe, "E1", "2024-01-10", 8.0, "0", "1"); // cleared
			db.exec(swipe, "E1", "2024-01-10", 17.0, "1", "0"); // other source
			db.exec(swipe, "E1", "2024-01-20", 8.0, "0", "1"); // after the range
			db.exec(swipe, "E2", "2024-01-10", 8.0, "0", "1"); // other employee

			GenProcessQuque gpq = new GenProcessQuque();
			// Queued first, so it runs first and its failure does not stop the second row.
			gpq.createQuque(db.up, "Failing", "Failing", "ProcessRunnerTest$Failing", "TEST", "", "9", new HashMap());
			HashMap hmCon = new HashMap();
			hmCon.put("uprofile", db.up);
			hmCon.put("employeeid", "transfer");
			hmCon.put("companyid", "100");
			hmCon.put("schemaname", db.up.getSchemaName());
			hmCon.put("lang", "THA");
			hmCon.put("appname", "TA");
			hmCon.put("startDate", "2024-01-01");
			hmCon.put("endDate", "2024-01-15");
			hmCon.put("cmdValue", "clear");
			hmCon.put("temp1", "1");
			// Limits the clear to E1, which is why E2's swipe stays.
			hmCon.put("employeeBetween", "(employeeid between 'E1' and 'E1')");
			String id = gpq.createQuque(db.up, "Clear", "Clear", "ClearTimeSwipeCard", "TEST", "", "9", hmCon,
					"EXPORT_TXT", "P", "N", "cond");
			hmCon.put("cmdValue", "none"); // the queue keeps the map as it was when queued

			// The count includes the failed row, so both queued rows are counted.
			assertEquals(2, new ProcessRunner(TestDb.DBNAME).runQueued());

			assertEquals(Arrays.asList("E", "F"), db.query("select process_status from csc_quque order by ququeid")
					.stream().map(r -> r.get("process_status")).collect(java.util.stream.Collectors.toList()));
			// The message counts the cleared swipes; only E1's source 1 swipe of the 10th matched.
			assertEquals("Successful of ClearTimeSwipeCard : 1", db.value("select message from csc_quque where ququeid = ?", Long.valueOf(id)));
			assertEquals(3L, ((Number) db.value("select count(*) from ttimetemp")).longValue());
			assertEquals(0L, ((Number) db.value("select count(*) from ttimetemp where employeeid='E1' and swipedate='2024-01-10' and source='1'")).longValue());
			// Finished and failed rows are not taken again, so a second pass runs nothing.
			assertEquals(0, new ProcessRunner(TestDb.DBNAME).runQueued());
		}
	}

	@Test
	void employeeRangeWithAClauseAfterItClearsNoOtherEmployeesSwipes() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.employee(db, "E1", "D1");
			TimeFixture.employee(db, "E2", "D1");
			TimeFixture.swipe(db, "E2", "2024-01-10", 8.00, "0");
			HashMap data = TimeFixture.params("clear", "2024-01-01", "2024-01-15");
			// With employeeSelect gone, employeeBetween is the only employee filter, and its
			// trailing or clause must not widen the clear to E2.
			data.remove("employeeSelect");
			data.put("temp1", "1");
			data.put("employeeBetween", "(memployee.employeeid between 'E1' and 'E1') or (memployee.employeeid = 'E2')");

			ProcessRunner.run("ClearTimeSwipeCard", db.up, data);

			assertEquals(1L, db.value("select count(*) from ttimetemp where employeeid='E2'"));
		}
	}

	@Test
	void startedRunnerTakesUpQueuedRowsUntilStopped() throws Exception {
		try (TestDb db = new TestDb()) {
			String id = new GenProcessQuque().createQuque(db.up, "Probe", "Probe", "ProcessRunnerTest$Probe", "TEST", "", "9",
					new HashMap());
			ProcessRunner runner = new ProcessRunner(TestDb.DBNAME);
			// The loop waits at most 100 times 100 ms, ten seconds, for status F; stop runs in
			// finally so the runner stops even if the wait is interrupted.
			runner.start();
			String status = "select process_status from csc_quque where ququeid = ?";
			try {
				for (int i = 0; i < 100 && !"F".equals(db.value(status, Long.valueOf(id))); i++) {
					Thread.sleep(100);
				}
			} finally {
				runner.stop();
			}
			assertEquals("done", db.value("select message from csc_quque where ququeid = ?", Long.valueOf(id)));
		}
	}
}
