package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;

import org.junit.jupiter.api.Test;

/**
 * Saving a welfare claim (mcomplain) runs the welfare's formula, its limits and its budget
 * window; a refused claim is not stored.
 */
class WelfareClaimTest {

	private static void setUp(TestDb db, String budgetEnd) {
		db.exec("insert into memployee(companyid,employeeid,status,emp_type) values('100','E1','A','1')");
		db.exec("insert into mbudget(companyid,budid,status,startdate,enddate) values('100','B24','1','2000-01-01',?)", budgetEnd);
		db.exec("insert into mwelfare(companyid,welid,budid,tdesc,condition,welcost,quantity) values('100','W1','B24','ค่ารักษา',"
				+ "'emp.getString(\"emp_type\").equals(\"1\")','3000','1000')");
		db.exec("insert into mcomplain(companyid,complainid,caseid,employeeid,welid,cost,status,approvestatus,budyear,occurdate)"
				+ " values('100','C0','1','E1','W1',2500,'1','1','2024','2024-02-01')");
	}

	private static DbRecord claim(TestDb db, String bean, String id, double cost) throws Exception {
		DbRecord c = new InitialRecord(db.up).getDbRecord(bean);
		c.setColumn("*");
		String[][] values = { { "companyid", "100" }, { "complainid", id }, { "caseid", "1" }, { "employeeid", "E1" },
				{ "welid", "W1" }, { "status", "1" }, { "approvestatus", "1" }, { "occurdate", "2024-03-01" } };
		for (String[] v : values) {
			c.set(v[0], v[1]);
		}
		c.set("cost", cost);
		return c;
	}

	/** limit 3000 a year, 2500 used: 400 passes, the next 400 is capped at what is left */
	@Test
	void claimOverTheYearlyLimitIsCappedAndAResaveCountsItOnce() throws Exception {
		try (TestDb db = new TestDb()) {
			setUp(db, "2099-12-31");
			assertEquals(1, claim(db, "Simmcomplain_nstda", "C1", 400).save());
			assertEquals("2024", db.value("select budyear from mcomplain where complainid='C1'"));

			// over the limit: stored at what is left, flagged approvestatus 6
			assertEquals(1, claim(db, "Simmcomplain_nstda", "C2", 400).save());
			assertEquals("[6, 100.0]", db.query("select approvestatus, cost from mcomplain where complainid='C2'").get(0).values().toString());

			// the stored claim C1 is left out of what was used when it is saved again
			DbRecord again = claim(db, "Simmcomplain_nstda", "C1", 400);
			assertEquals(1, again.search());
			again.set("cost", 350.0);
			assertEquals(2, again.save());
			assertEquals(350.0, ((Number) db.value("select cost from mcomplain where complainid='C1'")).doubleValue(), 0.001);
		}
	}

	/** the base claim bean: a payable claim is paid; after the budget's end date nothing is stored */
	@Test
	void claimIsPaidWithinTheBudgetWindowOnly() throws Exception {
		try (TestDb db = new TestDb()) {
			String yesterday = new CscCalendar().decDate(1).getYYYYMMDD();
			setUp(db, new CscCalendar().incDate(1).getYYYYMMDD());
			DbRecord paid = claim(db, "Simmcomplain", "C1", 300);
			paid.set("payable", "1");
			assertEquals(1, paid.save());
			assertEquals("B24", db.value("select budyear from mcomplain where complainid='C1'"));
			assertEquals("300", db.value("select amount from mwelpayment where complainid='C1' and employeeid='E1'"));

			db.exec("update mbudget set enddate=?", yesterday);
			assertEquals(-1, claim(db, "Simmcomplain", "C2", 300).save());
			assertEquals(0L, db.value("select count(*) from mcomplain where complainid='C2'"));
		}
	}

	/** Simmcomplain_mpt stores each claim's budget year, so its yearly limit counts the earlier claims */
	@Test
	void mptClaimCountsTheEarlierClaimsOfItsYear() throws Exception {
		try (TestDb db = new TestDb()) {
			setUp(db, "2099-12-31");
			db.exec("delete from mcomplain");
			for (int i = 1; i <= 4; i++) {
				assertEquals(1, claim(db, "Simmcomplain_mpt", "C" + i, 700).save());
			}
			assertEquals(-1, claim(db, "Simmcomplain_mpt", "C5", 700).save());
			assertEquals(0L, db.value("select count(*) from mcomplain where complainid='C5'"));
			assertEquals("2024", db.value("select budyear from mcomplain where complainid='C1'"));
		}
	}

	/** Simmcomplain_mpt, condition not met: a claim within the per-time limit and the group's budget passes */
	@Test
	void mptClaimWithinThePerTimeLimitAndTheGroupBudgetPasses() throws Exception {
		try (TestDb db = new TestDb()) {
			setUp(db, "2099-12-31");
			db.exec("delete from mcomplain");
			db.exec("update memployee set emp_type='2'");
			db.exec("update mwelfare set welgid='G1'");
			db.exec("insert into mwelfaregrp(welgid,budgetemp) values('G1','10000')");
			assertEquals(1, claim(db, "Simmcomplain_mpt", "C1", 700).save());
		}
	}
}
