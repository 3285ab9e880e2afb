/*
 * Checks that the Mkeyass_jobcode inquiry filters rows by the record's actual name. kasids sets
 * the name, reads all rows in kasid order and concatenates their kasid values, so "K1K2" means
 * both rows came back.
 */
package com.daltafen.library.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;

import org.junit.jupiter.api.Test;

class MkeyassRsecurityJobTest {

	/** the key-assessment screens read only their key type: kc screens type 1, kpi screens type 2 */
	@Test
	void keyScreensShowOnlyTheirKeyType() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into mkeyass_jobcode(jobcodeid, kasid, keytype) values('J1','K1','1'),('J1','K2','2')");
			assertEquals("K1", kasids(db, "simmjobcode_kc"));
			assertEquals("K2", kasids(db, "simmkpi"));
			// An empty name applies no key-type filter, so both rows come back.
			assertEquals("K1K2", kasids(db, ""));
		}
	}

	private static String kasids(TestDb db, String screen) throws Exception {
		DbInquiry inq = new InitialInquiry(db.up).getDbInquiry("Mkeyass_jobcode");
		((RecordCmp) inq.getCurrentDbRecord()).setActualName(screen);
		inq.setOrderBy("kasid");
		inq.refresh();
		StringBuilder ids = new StringBuilder();
		while (inq.next()) {
			ids.append(inq.getString("kasid"));
		}
		return ids.toString();
	}
}
