/*
 * Runs the SendMailCheckTimeError process and checks the mails it delivers. setUp gives each test
 * a fresh TestDb and a GreenMail SMTP server from TestDb.startSmtp, and tearDown stops the server
 * before closing the database. Each test seeds an active employee with a position record and a May
 * 2024 day with a warn01 value. It then runs the process over that month and reads the received
 * messages in delivery order.
 */
package com.daltafen.library.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.daltafen.library.TestDb;
import com.daltafen.library.process.ProcessRunner;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

/** A process that mails (SendMailCheckTimeError) delivers over SMTP to GreenMail. */
class SendMailCheckTimeErrorTest {

	private TestDb db;
	private GreenMail smtp;

	@BeforeEach
	void setUp() {
		db = new TestDb();
		smtp = TestDb.startSmtp();
	}

	@AfterEach
	void tearDown() throws Exception {
		smtp.stop();
		db.close();
	}

	@Test
	void mailsTheTimeErrorsOfTheEmployee() throws Exception {
		db.exec("insert into memployee(companyid,employeeid,status,startdate,email,fname,lname) values(?,?,?,?,?,?,?)",
				TestDb.COMPANY, "E0001", "A", "2020-01-01", "e0001@localhost", "Somchai", "Jaidee");
		// Status A has status type A, matching memployee.status A.
		db.exec("insert into mempl_status(statuscode,statustype) values(?,?)", "A", "A");
		db.exec("insert into hadjposition(companyid,employeeid,adj_type,eff_date) values(?,?,?,?)",
				TestDb.COMPANY, "E0001", "10", "2020-01-01");
		// warn01 holds the 8.45 time that must show in the mail body.
		db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,warn01) values(?,?,?,?,?)",
				TestDb.COMPANY, "E0001", "2024-05-02", "1", "8.45");
		// error_type 1 is described by this system code; its Thai text is what the body must
		// contain.
		db.exec("insert into msystemcode(codetype,codeid,tdesc,edesc,seq) values(?,?,?,?,?)",
				"error_type", "1", "ไม่บันทึกเวลาเข้า", "No time in", 1);

		HashMap data = new HashMap();
		data.put("employeeSelect", "E0001");
		data.put("startDate", "2024-05-01");
		data.put("endDate", "2024-05-31");
		data.put("error_type", "1");
		// send_to 0 mails only the employee.
		data.put("send_to", "0");
		ProcessRunner.run("SendMailCheckTimeError", db.up, data);

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("e0001@localhost", mails[0].getAllRecipients()[0].toString());
		// The sender ta@localhost is not set anywhere in this test.
		assertEquals("ta@localhost", mails[0].getFrom()[0].toString());
		assertTrue(mails[0].getSubject().startsWith("HR online"));
		// The content is read as a single String, so the mail goes out as one text part;
		// GreenMailUtil.getBody only feeds the failure message.
		String body = (String) mails[0].getContent();
		assertTrue(body.contains("ไม่บันทึกเวลาเข้า") && body.contains("8.45"), GreenMailUtil.getBody(mails[0]));
	}

	/** send_to 0 and 1: the employee and the boss are both mailed */
	@Test
	void mailsTheEmployeeAndTheBoss() throws Exception {
		// E0001's boss is B1, who has a mail address and an empty bossid.
		db.exec("insert into memployee(companyid,employeeid,status,startdate,email,bossid) values(?,?,?,?,?,?),(?,?,?,?,?,?)",
				TestDb.COMPANY, "E0001", "A", "2020-01-01", "e0001@localhost", "B1", TestDb.COMPANY, "B1", "A", "2020-01-01", "b1@localhost", "");
		db.exec("insert into mempl_status(statuscode,statustype) values(?,?)", "A", "A");
		db.exec("insert into hadjposition(companyid,employeeid,adj_type,eff_date) values(?,?,?,?)",
				TestDb.COMPANY, "E0001", "10", "2020-01-01");
		// No msystemcode row is seeded here; only the recipients are checked.
		db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,warn01) values(?,?,?,?,?)",
				TestDb.COMPANY, "E0001", "2024-05-02", "1", "8.45");

		HashMap data = new HashMap();
		data.put("employeeSelect", "E0001");
		data.put("startDate", "2024-05-01");
		data.put("endDate", "2024-05-31");
		data.put("error_type", "1");
		// A comma list: 0 is the employee and 1 is the boss.
		data.put("send_to", "0,1");
		ProcessRunner.run("SendMailCheckTimeError", db.up, data);

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(2, mails.length);
		// The employee's mail is delivered before the boss's.
		assertEquals("e0001@localhost", mails[0].getAllRecipients()[0].toString());
		assertEquals("b1@localhost", mails[1].getAllRecipients()[0].toString());
	}
}
