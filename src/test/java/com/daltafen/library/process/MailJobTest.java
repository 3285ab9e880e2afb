/*
 * Runs the notification-mail processes against a fresh TestDb and a GreenMail SMTP server, both
 * set up for each test and stopped after it. Each test inserts the rows its process reads, runs it
 * through ProcessRunner and inspects what GreenMail received. Dates come from CscCalendar relative
 * to today, so the rows fall inside the window each process looks at.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.utilities.CscCalendar;
import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Notification mails, delivered to GreenMail. */
class MailJobTest {

	/**
	 * Both fields are created per test in setUp and released in tearDown, so received mail never
	 * carries over between tests.
	 */
	private TestDb db;
	private GreenMail smtp;

	@BeforeEach
	void setUp() {
		db = new TestDb();
		smtp = TestDb.startSmtp();
	}

	@AfterEach
	void tearDown() {
		smtp.stop();
		db.close();
	}

	/**
	 * Fails unless exactly one message arrived, then returns it.
	 */
	private MimeMessage only() {
		MimeMessage[] m = smtp.getReceivedMessages();
		assertEquals(1, m.length);
		return m[0];
	}

	private static String to(MimeMessage m) throws Exception {
		return m.getAllRecipients()[0].toString();
	}

	private static String body(MimeMessage m) throws Exception {
		return m.getContent().toString();
	}

	/**
	 * Returns the date the given number of days before today as yyyy-MM-dd; day(0) is today.
	 */
	private static String day(int back) {
		return new CscCalendar().decDate(back).getYYYYMMDD();
	}

	/**
	 * Arguments are configid, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
	 * the last id.
	 */
	private void config(String... idValue) {
		for (int i = 0; i < idValue.length; i += 2) {
			db.exec("insert into mconfig(companyid,configid,config_value) values('100',?,?)", idValue[i], idValue[i + 1]);
		}
	}

	/**
	 * Writes a template or properties file into the test directory and returns its path, which is
	 * then stored as a config value.
	 */
	private String file(String name, String text) throws Exception {
		File f = new File(db.dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** GenTCurData writes the month's results of each employee; SendMailCurData mails them from the templates */
	@Test
	void monthlyStatementIsMailedToEachEmployee() throws Exception {
		db.exec("insert into memployee(companyid,employeeid,status,fname,lname,efullname,email,branch) "
				+ "values('100','E1','A','Somchai','Jaidee','Somchai J.','e1@localhost','B1')");
		db.exec("insert into mbranch(branchid,tdesc,edesc) values('B1','สาขา 1','Branch 1')");
		String today = day(0);
		String row = "insert into ttime_current1(companyid,employeeid,dateid,sequence,eventgrp,c_tm_bg,warn00) values('100','E1',?,?,?,8.00,?)";
		// Row 01 carries warn00, which the English case file turns into 'No swipe in at 8.00'
		// using c_tm_bg. Row 02 carries no warning.
		db.exec(row, today, "01", "J", "x");
		db.exec(row, today, "02", "T", "");
		// Thai and English templates and case texts are both configured. The asserted body uses
		// the English pair, filled with efullname, the employee id and the branch's edesc.
		config("TASD_ST", "1", "TASD_EN", "ENDOFMONTH", "TAFOLDER", db.dir("tcur"), "TAEMAILFR", "hr@localhost",
				"TAMAILSB", "Monthly statement", "TATMPLATE", file("t.html", "<p>เรียน {0}</p>{1}<p>{2}</p>"),
				"TATMPLATEG", file("e.html", "<p>Dear {0} ({1})</p>{2}<p>{3}</p>"),
				"TACASE", file("t.properties", "case00=no swipe in {0}"), "TACASENG", file("e.properties", "case00=No swipe in at {0}"));
		HashMap data = new HashMap();
		data.put("ismanual", "1");
		ProcessRunner.run("GenTCurData", db.up, data);
		// GenTCurData leaves one entry in a folder named after today under TAFOLDER.
		assertEquals(1, new File(db.dir("tcur") + today).list().length);

		ProcessRunner.run("SendMailCurData", db.up, data);
		MimeMessage m = only();
		assertEquals("e1@localhost", to(m));
		assertEquals("hr@localhost", m.getFrom()[0].toString());
		assertEquals("Monthly statement", m.getSubject());
		String body = body(m);
		assertTrue(body.contains("Dear Somchai J. (E1)") && body.contains("No swipe in at 8.00") && body.contains("Branch 1"), body);
	}

	/** leave workflows waiting past their days are listed to the HR staff */
	@Test
	void sendMailForApproveListsWaitingLeavesToHr() throws Exception {
		// E1 has no email. H1, in units ADM/APS/PS with position OF1, is the single recipient.
		db.exec("insert into memployee(companyid,employeeid,fname,lname,emp_prefix,email,bu1,bu2,bu3,emp_position) values"
				+ "('100','E1','Somchai','Jaidee','P1','',null,null,null,null),('100','H1','Hr','Officer',null,'hr1@localhost','ADM','APS','PS','OF1')");
		db.exec("insert into mprefix(prefixid,tdesc) values('P1','นาย')");
		// runno 77 links the document to the workflow_incident and actor_incident rows keyed '77'.
		// The actor row, created five days ago with status 1, is the waiting step.
		db.exec("insert into workflow_data(doc_no,wf_id,wf_ver,initiator,wf_status,runno) values('LV001','8001',1,'E1','1',77)");
		db.exec("insert into workflow_incident(wf_seq_no,subject) values('77','Sick leave')");
		db.exec("insert into actor_incident(wf_seq_no,status,create_date) values('77','1',?)", day(5));
		ProcessRunner.run("SendMailForApprove", db.up, new HashMap());
		MimeMessage m = only();
		assertEquals("hr1@localhost", to(m));
		String body = body(m);
		assertTrue(body.contains("LV001") && body.contains("Somchai") && body.contains("Sick leave"), body);
	}

	/** contracts ending from this month on are mailed to the addresses the filter selects */
	@Test
	void sendMailpromiseworkListsEndingContracts() throws Exception {
		db.exec("insert into memployee(companyid,employeeid,email,bu1) values('100','H1','hr1@localhost','HR'),('100','E2','e2@localhost','IT')");
		// The contract ends today, and its workage '1/6' appears in the body as 01:06.
		db.exec("insert into vw_promisework(empid,fullname,bu2,promisenumber,promisedate,enddate,workage) values('E1','Somchai','IT','C-7','2024-01-01',?,'1/6')",
				day(0));
		HashMap data = new HashMap();
		// The filter's where clause selects H1 (bu1 HR) and not E2.
		data.put("filter", "where bu1 = 'HR'");
		ProcessRunner.run("SendMailpromisework", db.up, data);
		MimeMessage m = only();
		assertEquals("hr1@localhost", to(m));
		String body = body(m);
		assertTrue(body.contains("C-7") && body.contains("01:06"), body);
	}

	/** lateness of two days ago goes to the first boss of group E up the chain */
	@Test
	void smEmpDisorderStdMailsTheGroupEBoss() throws Exception {
		// E1's boss B1 is in group N, so the chain goes on to B2 in group E, who gets the mail.
		db.exec("insert into memployee(companyid,employeeid,status,emp_prefix,efname,elname,bossid,emp_group,email) values"
				+ "('100','E1','A','P1','Somchai','Jaidee','B1','S',''),('100','B1','A','P1','Nid','Boss','B2','N','b1@localhost'),"
				+ "('100','B2','A','P1','Top','Boss','','E','b2@localhost')");
		db.exec("insert into mprefix(prefixid,edesc) values('P1','Mr')");
		db.exec("insert into meventgrp(companyid,eventgrpid,edesc) values('100','T','Work')");
		// Two days ago E1 was 0.15 late, swiping in at 8.15, and both values appear in the body.
		db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,eventgrp,lt,m_lv,m_tm_bg,m_tm_en,warn00,warn01) "
				+ "values('100','E1',?,'01','T',0.15,0,8.15,17.00,'','')", day(2));
		ProcessRunner.run("Sm_emp_disorder_STD", db.up, new HashMap());
		MimeMessage m = only();
		assertEquals("b2@localhost", to(m));
		String body = body(m);
		assertTrue(body.contains("Mr.Somchai") && body.contains("Late Hours 0.15") && body.contains("time in 8.15"), body);
	}

	/** SENDMAILTOEMP rows: of yesterday to each employee (OEI), of the week (VIV), of the month to the boss (boss_VIV) */
	@Test
	void smEmpDisorderVariantsMailTheirWindow() throws Exception {
		String row = "insert into sendmailtoemp(empid,fullname,email,dateid,data,boss,bossfullname,mailboss,position) values(?,?,?,?,?,'B1','Boss','b1@localhost','Clerk')";
		// E1's row is from yesterday and E2's from six days back, and both name boss B1.
		db.exec(row, "E1", "Somchai", "e1@localhost", day(1), "late 0.15");
		db.exec(row, "E2", "Somsri", "e2@localhost", day(6), "absent");
		HashMap data = new HashMap();
		data.put("cc", "");
		// OEI mails only yesterday's row, so E2's older row produces no mail.
		ProcessRunner.run("Sm_emp_disorder_OEI", db.up, data);
		MimeMessage m = only();
		assertEquals("e1@localhost", to(m));
		assertTrue(body(m).contains("late 0.15"));

		// Clears GreenMail so the next count covers only the next process.
		smtp.purgeEmailFromAllMailboxes();
		// daysent and datesent are set to today's weekday and day of month, so both sends happen
		// now. The weekly one sends one mail for each of the two rows.
		data.put("daysent", String.valueOf(new CscCalendar().getDayOfWeek()));
		ProcessRunner.run("Sm_emp_disorder_VIV", db.up, data);
		assertEquals(2, smtp.getReceivedMessages().length);

		smtp.purgeEmailFromAllMailboxes();
		data.put("datesent", String.valueOf(new CscCalendar().getDayOfMonth()));
		ProcessRunner.run("Sm_emp_disorder_boss_VIV", db.up, data);
		m = only();
		assertEquals("b1@localhost", to(m));
		String body = body(m);
		assertTrue(body.contains("Somchai") && body.contains("Somsri") && body.contains("absent"), body);
	}

	/** the absence days (dbo.GetAllAbsents) of the week to each employee, of the period to each boss */
	@Test
	void smInfoWorkMailsTheAbsenceDays() throws Exception {
		db.exec("insert into memployee(companyid,employeeid,fname,lname,email) values('100','B1','Nid','Boss','b1@localhost')");
		db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,eventgrp) values('100','E1',?,'01','J')", day(1));
		// The employee and boss views each hold a row dated yesterday, and the body shows that
		// date as dd/MM/yyyy.
		db.exec("insert into vw_mail_foremp_ksg(employeeid,email,sendto,sendfrom,line1,line2,dateid) values('E1','e1@localhost','Dear E1','HR','You were absent on','Please fix',?)", day(1));
		db.exec("insert into vw_mail_foremp_ksg_boss(bossid,employeeid,emp_name,position,sendfrom,line1,line2,dateid) values('B1','E1','Somchai','Clerk','HR','Your staff','Please check',?)", day(1));
		HashMap data = new HashMap();
		data.put("subject", "Absence");
		ProcessRunner.run("Sm_info_work", db.up, data);
		MimeMessage m = only();
		assertEquals("e1@localhost", to(m));
		assertEquals("Absence", m.getSubject());
		String absent = new CscCalendar().decDate(1).getDDMMYYYY().replace('-', '/');
		assertTrue(body(m).contains(absent), body(m));

		smtp.purgeEmailFromAllMailboxes();
		// The boss mail also carries Nid, the boss's first name from memployee.
		ProcessRunner.run("Sm_info_work_boss", db.up, data);
		m = only();
		assertEquals("b1@localhost", to(m));
		String body = body(m);
		assertTrue(body.contains("Somchai") && body.contains(absent) && body.contains("Nid"), body);
	}
}
