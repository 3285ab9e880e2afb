package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;

import org.junit.jupiter.api.Test;

/**
 * The claim form checks each item against the welfare's formula before it is sent
 * (wf_id → welfare through Welfareconfigwf; the formula decides the limit).
 */
class WelfareCheckDwrTest {

	private static void welfare(TestDb db, String wfid, String welid, String welcost) {
		db.exec("insert into welfareconfigwf(companyid,wf_id,welid) values('100',?,?)", wfid, welid);
		db.exec("insert into mwelfare(companyid,welid,budid,tdesc,condition,welcost,quantity) values('100',?,'B24','Medical','true',?,'1000')",
				welid, welcost);
	}

	/** 3000 a year with 2500 used: 400 passes, 600 does not; 500 remains either way */
	@Test
	void expenseIsCheckedAgainstWhatTheYearLeaves() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			db.exec("insert into memployee(companyid,employeeid,status,emp_type) values('100','E1','A','1')");
			welfare(db, "WF1", "W1", "result = 3000; wellimit = welfare.getwelfareLimit();");
			db.exec("insert into mcomplain(companyid,complainid,caseid,employeeid,welid,cost,status,approvestatus,budyear)"
					+ " values('100','C0','1','E1','W1',2500,'1','1','2024')");
			web.signIn("E1");
			String ok = web.callArray("CheckExpendDwr", "checkCondition", "WF1", "E1", "400", "", "01-03-2024");
			assertTrue(ok.contains("[\"true\",\"2500.0\",\"3000\",\"500.0\",\"Medical\""), ok);
			String over = web.callArray("CheckExpendDwr", "checkCondition", "WF1", "E1", "600", "", "2024-03-01");
			assertTrue(over.contains("[\"false\",\"2500.0\",\"3000\",\"500.0\""), over);
		}
	}

	/** two expense lines of one welfare (1000 for the form) on one form: the second goes over */
	@Test
	void expenseLinesOfOneFormAddUp() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			db.exec("insert into memployee(companyid,employeeid,status,emp_type) values('100','E1','A','1')");
			welfare(db, "WF3", "W3", "result = 1000; wellimit = welhis.search(\"welid\",\"cost\");");
			web.signIn("E1");
			String reply = web.callArray("CheckExpendDwr", "checkAllItems", "WF3#E1#600##01-03-2024", "WF3#E1#600##01-03-2024");
			assertTrue(reply.matches("(?s).*\\[\"true#[^\"]*#WF3\",\"false#[^\"]*#WF3\",null.*"), reply);
		}
	}

	/** two lines of one requisition (limit 1000) on one form: the second goes over */
	@Test
	void requisitionLinesOfOneFormAddUp() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			db.exec("insert into memployee(companyid,employeeid,status,emp_type) values('100','E1','A','1')");
			db.exec("insert into mrequisitiontype(companyid,requisid,req_limit) values('100','R1','1000')");
			welfare(db, "WF2", "W2", "result = Double.parseDouble(welhis.getString(\"req_limit\")); wellimit = welhis.search(\"requisid\",\"cost\");");
			web.signIn("E1");
			String[] item = { "WF2", "E1", "600", "", "01-03-2024", "", "R1", "", "", "", "", "", "1" };
			String reply = web.callArray("CheckRequisition", "checkAllItems", String.join("#", item), String.join("#", item));
			assertTrue(reply.matches("(?s).*\\[\"true#[^\"]*#1000#[^\"]*#WF2\",\"false#[^\"]*#WF2\",null.*"), reply);
			// an item whose trailing fields are empty, so split leaves them out
			reply = web.callArray("CheckRequisition", "checkAllItems", "WF2#E1#600##01-03-2024##R1");
			assertTrue(reply.matches("(?s).*\\[\"true#[^\"]*#WF2\",null.*"), reply);
		}
	}
}
