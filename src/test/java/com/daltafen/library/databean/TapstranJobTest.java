/*
 * Drives the appraisal beans (Tapstran, Tapstran_bu, Simtapstran and its kkb, kkb1 and calsonic
 * variants) through search, save and approval calls against a test database, then reads back the
 * scores, grades, statuses and mails they produce. Each test inserts the tapstran form and
 * whatever answers, grades or employees it needs. It then loads the record by its six key columns,
 * or passes them in request parameters. Mail tests start a GreenMail SMTP server before the
 * database and stop it in finally, so a failed assertion does not leave it running.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.icegreen.greenmail.util.GreenMail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TapstranJobTest {

	/** an MBO appraisal reaching state 4 gets its bonus score (weight x result of the MBO rows / 100) and grade */
	@Test
	void mboAtState4ComputesTheBonusScoreAndGrade() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, astid, apsstate) values('100','MBO','2024','1','E1','E1','G1','3')");
			// Only the 2024 rows belong to the appraisal: 40 x 3 + 60 x 4 = 360, and 360 / 100
			// gives the expected 3.6; the 2023 row with weight 100 would change that sum if it
			// were counted.
			db.exec("insert into mbo(companyid, apsid, apsyear, employeeid, weight, result) values('100','MBO','2024','E1','40','3'),('100','MBO','2024','E1','60','4'),('100','MBO','2023','E1','100','1')");
			db.exec("insert into mgrade(companyid, ggid, grade, grmin, grmax) values('100','G1','A',300,1000),('100','G1','B',0,299.99)");

			DbRecord r = new InitialRecord(db.up).getDbRecord("Tapstran");
			r.set("companyid", "100");
			r.set("apsid", "MBO");
			r.set("apsyear", "2024");
			r.set("sequence", "1");
			r.set("apsassessor", "E1");
			r.set("apsassessy", "E1");
			// search loads the row inserted at state 3 by its key columns; setting state 4 is the
			// change the save reacts to.
			assertEquals(1, r.search());
			r.set("apsstate", "4");
			assertEquals(2, r.save());

			Map<String, Object> row = db.query("select * from tapstran").get(0);
			assertEquals(3.6, ((Number) row.get("apsscorebonus")).doubleValue(), 1e-9);
			assertEquals("A", row.get("apsgradebonus"));
			assertEquals("4", row.get("apsstate"));
		}
	}

	/** the appraisal screen (Simtapstran) reads its answers through the EMPVIEW lists; a level-1 save sums them */
	@Test
	void appraisalSaveSumsTheLevelOneAnswers() throws Exception {
		try (TestDb db = new TestDb()) {
			// The screen reads its lists from files under the test's xml directory, so the three
			// EMPVIEW lists are copied there from the main resources first.
			Files.createDirectories(Paths.get(db.dir("xml") + "EMPVIEW"));
			for (String list : new String[] { "APP_EMV707HELP", "APP_EMV707_1", "APP_EMV707_2" }) {
				Files.copy(Paths.get("src/main/resources/xml/EMPVIEW", list), Paths.get(db.dir("xml") + "EMPVIEW", list));
			}
			db.exec("insert into memployee(companyid, employeeid, fname) values('100','E61','Anan')");
			db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsapprove1) values('100','A1','2026','1','E70','E61','E71')");
			db.exec("insert into tastran(companyid, apsid, apsassessor, apsassessy, asfid, asid) values('100','A1','E70','E61','F1','Q1'),('100','A1','E70','E61','F1','Q2')");
			HashMap p = new HashMap();
			p.put("__cmd", "save");
			p.put("ass_level", "1");
			// Each entry is question id, answer, score and sum score, posted as
			// __tastran$F1$<asid>$<field> for the two F1 rows inserted above. Scores 4 + 2 = 6 and
			// sums 80 + 20 = 100 are what the level-1 save is expected to write.
			String[][] answers = { { "Q1", "4", "4", "80" }, { "Q2", "2", "2", "20" } };
			for (String[] a : answers) {
				p.put("__tastran$F1$" + a[0] + "$asranswer", a[1]);
				p.put("__tastran$F1$" + a[0] + "$asrscore", a[2]);
				p.put("__tastran$F1$" + a[0] + "$asrsumscore", a[3]);
			}
			Simtapstran r = (Simtapstran) new InitialRecord(db.up, p).getDbRecord("Simtapstran");
			String[][] key = { { "companyid", "100" }, { "apsid", "A1" }, { "apsyear", "2026" }, { "sequence", "1" },
					{ "apsassessor", "E70" }, { "apsassessy", "E61" } };
			for (String[] k : key) {
				r.set(k[0], k[1]);
			}
			assertEquals(1, r.search());
			// Both tastran rows of the assessor/assessee pair must be listed, or the posted
			// answers would have no row to land on.
			assertEquals(2, r.getMyDataList("mytastran").size());
			assertEquals(2, r.save());

			Map<String, Object> row = db.query("select apsscore1, apssumscore1 from tapstran").get(0);
			assertEquals(6.0, Double.parseDouble(row.get("apsscore1").toString()), 1e-9);
			assertEquals(100.0, Double.parseDouble(row.get("apssumscore1").toString()), 1e-9);
			// The level-1 answer is stored in the asranswer1 column of its own question row.
			assertEquals("4", db.value("select asranswer1 from tastran where asid='Q1'"));
		}
	}

	/** approving a pair's form of one period leaves the pair's form of another period as it was */
	@Test
	void approveListTouchesOnlyTheNamedPeriod() throws Exception {
		try (TestDb db = new TestDb()) {
			// Both forms belong to the same pair, E61 and E70, and differ only in apsid and year.
			db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsapprove2) values('100','P1','2024','1','E70','E61',''),('100','P2','2025','1','E70','E61','')");
			((Simtapstran) new InitialRecord(db.up).getDbRecord("Simtapstran")).saveApproveList("P2:E61:E70:A:1");

			// P1's status stays null, so the update is keyed by the named apsid and not only by
			// the pair.
			assertEquals(null, db.value("select apsappstatus1 from tapstran where apsid = 'P1'"));
			assertEquals("A", db.value("select apsappstatus1 from tapstran where apsid = 'P2'"));
		}
	}

	/** a BU appraisal's salary score is the CKLC score over the bean's maxscore, the count of the form's non-zero answers (45 of 60 gives 75.0) */
	@Test
	void buMboAtState4TakesTheSalaryScoreFromTheCklcAnswers() throws Exception {
		try (TestDb db = new TestDb()) {
			// The MBO row at state 3 is the one saved. The CKLC row of the same year, assessor and
			// subdata carries the score 45 that the salary score is taken from.
			db.exec("insert into tapstran_bu(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, subdata, astid, apsstate, apsscore) values"
					+ "('100','MBO','2024','1','E1','E1','B1','G1','3',null),('100','CKLC','2024','1','E1','E1','B1','G2','5','45')");
			db.exec("insert into tastran(companyid, apsid, apsassessor, apsassessy, asfid, asid) values('100','CKLC','E1','E1','F1','Q1')");
			// system_range(1, 60) adds sixty answers A1..A60, each scoring 1.00, so Q1 has 60
			// non-zero answers: 45 / 60 x 100 = 75.0, inside G2's grade A range of 70 to 100.
			db.exec("insert into masanswer(asid, anwid, anwscore) select 'Q1', concat('A', x), '1.00' from system_range(1, 60)");
			// The zero-scored answer must not be counted; 61 answers would give 45 / 61 x 100,
			// about 73.8, instead of 75.0.
			db.exec("insert into masanswer(asid, anwid, anwscore) values('Q1','A0','0')"); // a zero answer as Massess saves it
			db.exec("insert into mgrade(companyid, ggid, grade, grmin, grmax) values('100','G2','A',70,100),('100','G2','C',0,69.99)");

			DbRecord r = new InitialRecord(db.up).getDbRecord("Tapstran_bu");
			r.set("companyid", "100");
			r.set("apsid", "MBO");
			r.set("apsyear", "2024");
			r.set("sequence", "1");
			r.set("apsassessor", "E1");
			r.set("subdata", "B1");
			assertEquals(1, r.search());
			r.set("apsstate", "4");
			assertEquals(2, r.save());

			Map<String, Object> row = db.query("select apsscoresalary, apsgradesalary from tapstran_bu where apsid = 'MBO'").get(0);
			assertEquals(75.0, ((Number) row.get("apsscoresalary")).doubleValue(), 1e-9);
			assertEquals("A", row.get("apsgradesalary"));
		}
	}

	/** a form routed back to the second approver mails that approver */
	@Test
	void routeBackToTheSecondApproverMailsHim() throws Exception {
		GreenMail smtp = TestDb.startSmtp();
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, fname, email) values('100','E2','Anan','e2@localhost'),('100','E8','Boon','e8@localhost')");
			db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsapprove2) values('100','K1','2024','1','E1','E2','E8')");
			HashMap p = new HashMap();
			p.put("__status", "R");
			p.put("__update", "");
			// Status R with return field APSAPPSTATUS2 sends the form back to the second approver,
			// E8, whose memployee row holds the address checked below.
			p.put("__returnfield", "APSAPPSTATUS2");
			p.put("__updatefield", "APSAPPSTATUS3");
			// The parameter name lists the key columns and its value their values in the same
			// order, colon-separated, naming form K1.
			p.put("__ch:companyid:apsid:apsyear:sequence:apsassessor:apsassessy", "100:K1:2024:1:E1:E2");

			assertEquals(1, ((Simtapstran_kkb) new InitialRecord(db.up, p).getDbRecord("Simtapstran_kkb")).approveConfirm());

			assertEquals("e8@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			smtp.stop();
		}
	}

	/** the second approver routes a form back: the first approver is mailed and his status is R */
	@Test
	void secondApproverRoutesBackToTheFirst() throws Exception {
		GreenMail smtp = TestDb.startSmtp();
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, fname, email) values('100','E2','Anan','e2@localhost'),('100','E7','Chai','e7@localhost')");
			// The first approver E7 has already approved (A); routing back is expected to mail E7
			// and turn that status into R.
			db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsapprove1, apsapprove2, apsappstatus1) "
					+ "values('100','K1','2024','1','E1','E2','E7','E0001','A')");
			HashMap p = new HashMap();
			p.put("__status", "R");
			p.put("__ch:companyid:apsid:apsyear:sequence:apsassessor:apsassessy", "100:K1:2024:1:E1:E2");
			Simtapstran_kkb1 r = (Simtapstran_kkb1) new InitialRecord(db.up, p).getDbRecord("Simtapstran_kkb1");
			for (String[] k : new String[][] { { "companyid", "100" }, { "apsid", "K1" }, { "apsyear", "2024" }, { "sequence", "1" }, { "apsassessor", "E1" }, { "apsassessy", "E2" } }) {
				r.set(k[0], k[1]);
			}
			assertEquals(1, r.search());

			assertEquals(1, r.approveConfirm());

			assertEquals("e7@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
			assertEquals("R", db.value("select apsappstatus1 from tapstran"));
		} finally {
			smtp.stop();
		}
	}

	/** the admin screen's update of a calsonic form sums each listed appraisal's answers into tapstran2 under that appraisal's keys */
	@Test
	void adminUpdateSumsTheListedAppraisalsScores() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, fname) values('100','E2','Anan')");
			db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsstate) values('100','ADM','2024','1','E0001','E0001','0'),('100','PAT1','2024','1','E1','E2','0')");
			// Q1 and Q2 score 3 and 4, so the tapstran2 row for PAT1 is expected to hold 3 + 4 =
			// 7.0.
			db.exec("insert into tastran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, asfid, asid, asrscore, asrsumscore) values"
					+ "('100','PAT1','2024','1','E1','E2','F1','Q1',3,30),('100','PAT1','2024','1','E1','E2','F1','Q2',4,40)");
			HashMap p = new HashMap();
			p.put("__screen", "APP_PAT_ADMIN");
			// The filter picks appraisal PAT1 and the comma-terminated list the assessee E2; the
			// ADM form searched below is only the admin record the save runs on.
			p.put("__filter_tapstran", "apsid='PAT1'");
			p.put("__assessyList", "E2,");
			DbRecord r = new InitialRecord(db.up, p).getDbRecord("Simtapstran_calsonic");
			for (String[] k : new String[][] { { "companyid", "100" }, { "apsid", "ADM" }, { "apsyear", "2024" }, { "sequence", "1" }, { "apsassessor", "E0001" }, { "apsassessy", "E0001" } }) {
				r.set(k[0], k[1]);
			}
			assertEquals(1, r.search());
			r.save();

			Map<String, Object> row = db.query("select * from tapstran2").get(0);
			assertEquals("PAT1 E1 E2 F1", row.get("apsid") + " " + row.get("apsassessor") + " " + row.get("apsassessy") + " " + row.get("asfid"));
			assertEquals(7.0, Double.parseDouble(row.get("apsscore").toString()), 1e-9);
		}
	}
}
