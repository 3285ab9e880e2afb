/*
 * Signs in as E1 and calls validateCode of ValidateVacationCode through the web layer. A valid
 * formula using yearofwork and emp must give an empty reply. A broken one must give an error text
 * ending with the source.
 */
package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;

import org.junit.jupiter.api.Test;

/** The vacation table page checks an entitlement formula before it is saved. */
class AnnualLeaveDwrTest {

	@Test
	void aVacationFormulaIsCheckedWithTheUsersData() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			db.exec("insert into memployee(companyid,employeeid,status,startdate,time0) values('100','E1','A','2018-03-01','D1')");
			web.signIn("E1");
			assertEquals("", LeaveRequestDwrTest.text(web.call("ValidateVacationCode", "validateCode",
					"yearofwork > 5 ? 6 + (yearofwork - 5) / 2 : emp.getString(\"time0\").length();")));
			String error = LeaveRequestDwrTest.text(web.call("ValidateVacationCode", "validateCode", "6 + ;"));
			// The error must end with the Source marker and the formula and be longer than that,
			// so some message text comes before it.
			assertTrue(error.endsWith("\r\r Source : \r6 + ;") && error.length() > "\r\r Source : \r6 + ;".length(), error);
		}
	}
}
