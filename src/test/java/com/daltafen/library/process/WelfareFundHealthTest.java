/*
 * Tests four welfare processes run through ProcessRunner: splitting a month's welfare cost over an
 * employee's project percentages, assigning health groups and plans, generating yearly uniform
 * entitlements, and moving a period's claims to history. The params helper builds process
 * parameter maps, rows renders query results as one comparable string, and employees inserts two
 * active employees in different bu1 units and cost centres. Each test compares the whole resulting
 * table as a single string, so row order comes from the "order by" it passes.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.utilities.CscCalendar;

import java.util.HashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Fund-centre costs, health groups and plans, uniform entitlements, claims to history. */
class WelfareFundHealthTest {

	/**
	 * Takes alternating key and value arguments; an odd count throws
	 * ArrayIndexOutOfBoundsException on kv[i + 1].
	 */
	private static HashMap params(String... kv) {
		HashMap m = new HashMap();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** the rows of "select cols from ..." as [v1, v2];[...] in the order of cols */
	private static String rows(TestDb db, String cols, String from) {
		// Columns are split on exactly ", ", so the list must use comma-space; a null value prints
		// as "null", each row as [a, b] and rows are joined by ";".
		return db.query("select " + cols + " from " + from).stream()
				.map(r -> java.util.Arrays.stream(cols.split(", ")).map(c -> String.valueOf(r.get(c))).collect(Collectors.toList()).toString())
				.collect(Collectors.joining(";"));
	}

	/**
	 * E1 is in B1 and CC1, E2 in B2 and CC2; only E1 matches the B1 filters used below.
	 */
	private static void employees(TestDb db) {
		db.exec("insert into memployee(companyid,employeeid,status,emp_type,bu1,costcenter,approve_date) values"
				+ "('100','E1','A','1','B1','CC1','2020-01-01'),('100','E2','A','1','B2','CC2','2020-01-01')");
	}

	/** January: the window starts on 15 December of the year before */
	@Test
	void januaryWelfareCostIsSplitOverTheFundCentres() throws Exception {
		try (TestDb db = new TestDb()) {
			employees(db);
			// E1's January 2024 cost is split 25% to P1 and 75% to P2.
			db.exec("insert into mempl_cost(companyid,employeeid,cost_month,cost_year,projectid,percent) values"
					+ "('100','E1','1','2024','P1',25),('100','E1','1','2024','P2',75)");
			db.exec("insert into mwelfare(companyid,welid,iseducation) values('100','W1','0'),('100','W2','1')");
			String claim = "insert into mcomplain(companyid,complainid,caseid,employeeid,welid,cost,approvetime) values('100',?,'1','E1',?,?,?)";
			// approvetime is stored as epoch milliseconds in a string. The expected 250 and 750
			// are 25% and 75% of 1000, that is C1 alone: C2 of 16 January and C3, on education
			// welfare W2, add nothing.
			db.exec(claim, "C1", "W1", 1000, String.valueOf(new CscCalendar("2023-12-20 10:00:00").getTimeInMillis()));
			db.exec(claim, "C2", "W1", 500, String.valueOf(new CscCalendar("2024-01-16 10:00:00").getTimeInMillis()));
			db.exec(claim, "C3", "W2", 300, String.valueOf(new CscCalendar("2024-01-05 10:00:00").getTimeInMillis()));
			ProcessRunner.run("WelGenerateFundCenter", db.up, params("year", "2024", "month", "1", "bu1Select", "B1"));
			assertEquals("[E1, P1, 250.0, 2024-01-01, CC1];[E1, P2, 750.0, 2024-01-01, CC1]",
					rows(db, "employeeid, projectid, amount, gendate, costcenter", "tfundcenter_wel order by projectid"));
		}
	}

	@Test
	void healthGroupsAndPlansAreAssigned() throws Exception {
		try (TestDb db = new TestDb()) {
			employees(db);
			// The condition is a script run against each employee as emp; only E1 has bu1 B1.
			db.exec("insert into mhealthygroup(healthygid,condition,cost) values('G1','emp.getString(\"bu1\").equals(\"B1\")','3000')");
			// bu1list holds comma-led unit codes; P1 lists B1 and P2 lists B2.
			db.exec("insert into mhealthyplan(companyid,planid,bu1list) values('100','P1',',B1'),('100','P2',',B2,B3')");
			ProcessRunner.run("WelHealthyProcess", db.up, params("employeeid1", "", "employeeid2", "", "healthyg1", "", "healthyg2", ""));
			ProcessRunner.run("WelHealthyPlanProcess", db.up, params("employeeid1", "", "employeeid2", ""));
			// Only E1 gets health rows: HL001 holds the group id and HL002 the group's cost.
			assertEquals("[E1, HL001, G1];[E1, HL002, 3000]", rows(db, "employeeid, fixtabid, emp_data", "mempl_fix order by fixtabid"));
			// The plan's effective date is 1 January of the current year, so it is computed at run
			// time.
			String jan1 = new CscCalendar().getYear() + "-01-01";
			assertEquals("[E1, P1, P1, " + jan1 + "];[E2, P2, P2, " + jan1 + "]",
					rows(db, "employeeid, emp_plan, emp_plan_role, eff_plandate", "memployee order by employeeid"));
		}
	}

	@Test
	void uniformEntitlementsAreGeneratedOncePerYear() throws Exception {
		try (TestDb db = new TestDb()) {
			employees(db);
			// Template for a group script: it sets chk and maps a request date to a privilege
			// letter; format fills in the bu1 code and the letter.
			String group = "'if (emp.getString(\"bu1\").equals(\"%s\")) { chk = true; var.put(\"2024-03-01\", \"%s\"); }'";
			db.exec("insert into muniformgrp(uniformgid,condition) values('U1'," + String.format(group, "B1", "A") + "),('U2',"
					+ String.format(group, "B2", "B") + ")");
			db.exec("insert into muniformgrp1(uniformgid,uniformtid,qtylimit) values('U1','T1','2'),('U1','T2','1'),('U2','T3','4')");
			ProcessRunner.run("WelBudgetUniformProcess", db.up, params("years", "2024"));
			// A second run for the same year must leave the rows unchanged, not doubled.
			ProcessRunner.run("WelBudgetUniformProcess", db.up, params("years", "2024"));
			// amtlimit and remain both equal the type's qtylimit, and qtyreq starts at 0.
			assertEquals("[E1, U1, T1, 2024-03-01, 2.0, 2.0, 0.0, A];[E1, U1, T2, 2024-03-01, 1.0, 1.0, 0.0, A];"
					+ "[E2, U2, T3, 2024-03-01, 4.0, 4.0, 0.0, B]", rows(db, "employeeid, uniformgid, uniformtid, reqdate, amtlimit, remain,"
							+ " qtyreq, privilege", "tbudget_uniform order by employeeid, uniformtid"));
		}
	}

	@Test
	void claimsOfThePeriodMoveToHistory() throws Exception {
		try (TestDb db = new TestDb()) {
			// C1 has two cases; both share the complainid.
			String claim = "insert into mcomplain(companyid,complainid,caseid,employeeid,welid,cost,occurdate) values('100',?,?,'E1','W1',100,?)";
			db.exec(claim, "C1", "1", "2024-02-10");
			db.exec(claim, "C1", "2", "2024-02-12");
			db.exec(claim, "C2", "1", "2024-05-01");
			// The period bounds are given as day-month-year.
			ProcessRunner.run("WelMove2History", db.up, params("occurdate1", "01-02-2024", "occurdate2", "29-02-2024"));
			// Both February cases of C1 move, while C2 of May stays in mcomplain.
			assertEquals("[C1, 1];[C1, 2]", rows(db, "complainid, caseid", "hmcomplain order by caseid"));
			assertEquals("[C2]", rows(db, "complainid", "mcomplain"));
		}
	}
}
