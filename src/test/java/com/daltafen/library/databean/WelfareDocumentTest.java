/*
 * Exercises the per-diem claim bean Tperdiem and the own-car bean Towncar. A per-diem save copies
 * the posted start and end times onto the traveller row and sets its status_pd to 0. A
 * cancellation save or a delete puts the status back to 1, and the cancellation mails the
 * traveller. The own-car test only searches and reads the derived total and the gasoline rate.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.icegreen.greenmail.util.GreenMail;

import java.util.HashMap;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/** Per-diem claims keep the traveller's times and status (and mail a cancellation); own-car mileage. */
class WelfareDocumentTest {

	/**
	 * Builds a Tperdiem record keyed PD1 with __travelerid T1 always posted, plus any extra
	 * name/value parameter pairs; an odd count would read past the end.
	 */
	private static DbRecord perdiem(TestDb db, String... params) throws Exception {
		HashMap p = new HashMap();
		p.put("__travelerid", "T1");
		for (int i = 0; i < params.length; i += 2) {
			p.put(params[i], params[i + 1]);
		}
		DbRecord r = new InitialRecord(db.up, p).getDbRecord("Tperdiem");
		r.set("companyid", "100");
		r.set("tperdiemid", "PD1");
		return r;
	}

	private static String traveler(TestDb db) {
		// Reads the single traveller row as "start end status", e.g. "8.30 17.00 0" after the
		// first save.
		java.util.Map<String, Object> r = db.query("select fstarttime, fendtime, status_pd from ttraveler").get(0);
		return r.get("fstarttime") + " " + r.get("fendtime") + " " + r.get("status_pd");
	}

	@Test
	void perDiemClaimUpdatesTheTravellerAndMailsACancellation() throws Exception {
		GreenMail smtp = TestDb.startSmtp();
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid,employeeid,fname,lname,email) values('100','E1','Somchai','Jaidee','e1@localhost')");
			db.exec("insert into ttraveler(companyid,travelerid,emp_tranveler,status_pd) values('100','T1','E1','1')");
			// The times travel as request parameters, not record fields; after saving, the
			// traveller row shows them.
			DbRecord claim = perdiem(db, "__trav_fstarttime", "8.30", "__trav_fendtime", "17.00");
			claim.set("travelerid", "T1");
			claim.set("wf_ref_doc", "DOC1");
			assertEquals(1, claim.save());
			assertEquals("8.30 17.00 0", traveler(db));

			// doc_type 2 with sendmail 1 is the cancellation path: it is expected to reset the
			// traveller's status to 1 and mail E1 a subject naming the traveller and the DOC1
			// reference.
			DbRecord cancel = perdiem(db, "__wf_name", "แบบฟอร์มเบิกค่าเบี้ยเลี้ยง", "__doc_type", "2", "__sendmail", "1",
					"__remark", "ยกเลิกการเดินทาง");
			assertEquals(1, cancel.search());
			cancel.set("wf_ref_doc", "DOC1");
			assertEquals(2, cancel.save());
			assertEquals("1", db.value("select status_pd from ttraveler"));
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("e1@localhost", mails[0].getAllRecipients()[0].toString());
			assertTrue(mails[0].getSubject().contains("Somchai Jaidee") && mails[0].getSubject().contains("DOC1"), mails[0].getSubject());

			// The status is put back to 0 so the delete's effect is visible as a return to 1.
			db.exec("update ttraveler set status_pd='0'");
			DbRecord gone = perdiem(db);
			assertEquals(1, gone.search());
			assertEquals(1, gone.delete());
			assertEquals("1", db.value("select status_pd from ttraveler"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	void ownCarMileageGivesTheTotalAndTheGasolineRate() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into towncar(companyid,transportid,line_no,employeeid,kms) values"
					+ "('100','TR1','1','E1','10'),('100','TR1','2','E1','5'),('100','TR2','1','E1','99')");
			// gasoline_cost comes from the WE1001 configuration value and is expected as the
			// stored text 4.50.
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','WE1001','4.50')");
			DbRecord car = new InitialRecord(db.up).getDbRecord("Towncar");
			car.set("transportid", "TR1");
			car.set("line_no", "1");
			car.search();
			assertEquals(84.0, Double.parseDouble(car.getField("sum_total").getString()), 0.001);
			assertEquals("4.50", car.getField("gasoline_cost").getString());
		}
	}
}
