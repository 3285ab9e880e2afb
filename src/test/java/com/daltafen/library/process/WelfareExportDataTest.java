/*
 * Tests the welfare export processes run through ProcessRunner, which turn approved claims in
 * mcomplain into payroll amounts in mempl_amt and set each exported claim's payable flag. The
 * claim helper inserts claims for company '100', and welfares links welfare W1 to formula F1 and
 * W2 to F2. The amount helper reads the stored value for one employee and formula. Each test then
 * checks the summed amounts and the payable flags of exported and skipped claims.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Approved welfare claims go to the payroll amounts (MEMPL_AMT) and are flagged exported. */
class WelfareExportDataTest {

	/**
	 * Arguments follow the insert's column order: approve fills approvestatus, then reqtype,
	 * confirm and occurdate; caseid and status are always '1'.
	 */
	private static void claim(TestDb db, String emp, String id, String welid, double cost, String approve, String reqtype,
			String confirm, String occurdate) {
		db.exec("insert into mcomplain(companyid,complainid,caseid,employeeid,welid,cost,status,approvestatus,reqtype,confirm,occurdate)"
				+ " values('100',?,'1',?,?,?,'1',?,?,?,?)", id, emp, welid, cost, approve, reqtype, confirm, occurdate);
	}

	/**
	 * A missing row yields -1, so an absent amount can be told apart from a stored zero where a
	 * test needs it.
	 */
	private static double amount(TestDb db, String emp, String formula) {
		Object v = db.value("select emp_data from mempl_amt where employeeid=? and amounttabid=?", emp, formula);
		return v == null ? -1 : Double.parseDouble(v.toString());
	}

	/**
	 * The formula id of a welfare is the amounttabid under which its exported cost lands in
	 * mempl_amt.
	 */
	private static void welfares(TestDb db) {
		db.exec("insert into mwelfare(companyid,welid,formulaid) values('100','W1','F1'),('100','W2','F2')");
	}

	@Test
	void approvedClaimsAreSummedPerEmployeeAndFormula() throws Exception {
		try (TestDb db = new TestDb()) {
			welfares(db);
			claim(db, "E1", "C1", "W1", 100, "1", "2", "", "");
			claim(db, "E1", "C2", "W2", 50, "1", "2", "", "");
			claim(db, "E1", "C3", "W1", 70, "0", "2", "", ""); // not approved
			// With C3 unapproved, F1 sums only C1: 100, not 100 + 70 = 170.
			ProcessRunner.run("BaseWelfareExportData", db.up, new HashMap());
			assertEquals(100, amount(db, "E1", "F1"), 0.001);
			assertEquals(50, amount(db, "E1", "F2"), 0.001);
			// Exported claims get payable '1', and the unapproved C3 keeps a null flag.
			assertEquals("1", db.value("select payable from mcomplain where complainid='C2'"));
			assertNull(db.value("select payable from mcomplain where complainid='C3'"));

			// the standard export takes the unpaid requests of type 1, one total per employee
			claim(db, "E2", "C4", "W1", 30, "1", "1", "", "");
			claim(db, "E2", "C5", "W1", 20, "1", "1", "", "");
			// E2's two type-1 claims on W1 add up to 30 + 20 = 50 on F1.
			ProcessRunner.run("WelfareExportData", db.up, new HashMap());
			assertEquals(50, amount(db, "E2", "F1"), 0.001);
			assertEquals("1", db.value("select payable from mcomplain where complainid='C5'"));
			// The second process still passes over the unapproved C3.
			assertNull(db.value("select payable from mcomplain where complainid='C3'"));
		}
	}

	/** MPT: confirmed claims billed within the salary period are added; a later bill waits a month */
	@Test
	void confirmedClaimsAreAddedAndLateBillsDeferred() throws Exception {
		try (TestDb db = new TestDb()) {
			welfares(db);
			// Salary type S1 covers 2024-04-21 to 2024-05-20, the period against which occurdate
			// is checked.
			db.exec("insert into msalatype1(codeid,start_date,end_date,posted) values('S1','2024-04-21','2024-05-20','1')");
			db.exec("insert into memployee(companyid,employeeid,salatype) values('100','E1','S1'),('100','E2','S1')");
			// E2 already holds 10 on F1, so the expected 40 is this 10 plus C2's 30.
			db.exec("insert into mempl_amt(companyid,employeeid,amounttabid,emp_data) values('100','E2','F1',10)");
			claim(db, "E1", "C1", "W1", 40, "1", "1", "2", "2024-05-25"); // billed after the period
			claim(db, "E2", "C2", "W1", 30, "1", "1", "2", "2024-05-10");
			claim(db, "E2", "C3", "W1", 25, "1", "1", "1", "2024-05-10"); // not confirmed
			HashMap data = new HashMap();
			data.put("complainlist", "C1:1,C2:1,C3:1");
			ProcessRunner.run("WelfareExportData_MPT", db.up, data);
			assertEquals(40, amount(db, "E2", "F1"), 0.001);
			// The claim added this month is marked '2', while the claim billed after the period
			// ends with payable '1' and its confirm changed from '2' to '1'.
			assertEquals("2", db.value("select payable from mcomplain where complainid='C2'"));
			assertEquals("1", db.value("select payable from mcomplain where complainid='C1'"));
			assertEquals("1", db.value("select confirm from mcomplain where complainid='C1'"));
			// Passes whether E1 has no row (-1) or a zero amount.
			assertTrue(amount(db, "E1", "F1") < 0.001); // not paid this month
			assertNull(db.value("select payable from mcomplain where complainid='C3'"));
		}
	}
}
