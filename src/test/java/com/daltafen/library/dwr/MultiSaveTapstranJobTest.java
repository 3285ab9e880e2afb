/*
 * Checks that one saveRecord call carrying a JSON array updates each tapstran row it names and
 * leaves the other rows as inserted.
 */
package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;

import org.junit.jupiter.api.Test;

class MultiSaveTapstranJobTest {

	/** the approval page saves approvers and state of several employees' appraisals at once */
	@Test
	void savesApproversAndStateOfManyAppraisals() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			db.exec("insert into memployee(companyid, employeeid, fname, lname) values('100','E0001','Somchai','Jaidee')");
			// Each of E1 to E3 starts with its own appraisal row, state 0 and no approvers.
			for (String e : new String[] { "E1", "E2", "E3" }) {
				db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsstate) values('100','D24','2024','1',?,?,'0')", e, e);
			}
			web.signIn("E0001");

			// Each object carries apsid, apsassessy, apsyear and sequence to pick its row; E3 is
			// left out of the array.
			String reply = web.call("MultiSaveTapstran", "saveRecord", "[{\"apsid\":\"D24\",\"apsassessy\":\"E1\",\"apsyear\":\"2024\",\"sequence\":\"1\","
					+ "\"apsapprove1\":\"E7\",\"apsapprove2\":\"E8\",\"apsstate\":\"2\"},{\"apsid\":\"D24\",\"apsassessy\":\"E2\",\"apsyear\":\"2024\","
					+ "\"sequence\":\"1\",\"apsapprove1\":\"E7\",\"apsapprove2\":\"\",\"apsstate\":\"1\"}]");

			assertTrue(reply.contains("handleCallback(\"0\",\"0\",\"\\u0E1A\\u0E31\\u0E19\\u0E17\\u0E36\\u0E01"), reply); // the Thai "saved"
			// isnull turns unset approvers into empty text, so E2's blank second approver and both
			// of E3's show as nothing between the colons.
			assertEquals("E1:E7:E8:2,E2:E7::1,E3:::0", db.value("select group_concat(apsassessy+':'+isnull(apsapprove1,'')+':'+isnull(apsapprove2,'')"
					+ "+':'+apsstate order by apsassessy) from tapstran"));
		}
	}
}
