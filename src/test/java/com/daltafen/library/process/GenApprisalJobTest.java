/*
 * Exercises appraisal generation against a TestDb: GenApprisalTransaction for AP10 and AP30,
 * Gen360DegreeApprisalTransaction for AP40, and GenApprisalRecruit for interview forms. Each test
 * first calls setUp, which builds the shared employees, form F1 and its subjects and copies a list
 * definition XML into place. It then runs a process with the map from screen and checks the
 * header, item, signature and summary tables. fullMessage is passed as the assertion message, so a
 * failed count shows the run's own report.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GenApprisalJobTest {

	/** employees E1 (boss E2) and E2, form F1 with subjects A1, A2, and the list definition the settings ship */
	private static void setUp(TestDb db, String xmlName) throws Exception {
		// E1 reports to E2, and E2 has no boss. Both share job J1, unit B1 and PL P1, which the
		// screen's BU1$1 and PLLIST select.
		String emp = "insert into memployee(companyid, employeeid, bossid, job, bu1, pl, status, birthday, startdate) values('100',?,?,'J1','B1','P1','A','1990-03-01',?)";
		db.exec(emp, "E1", "E2", "2015-01-01");
		db.exec(emp, "E2", null, "2010-01-01");
		db.exec("insert into masform(companyid, asfid, asfweight) values('100','F1','100')");
		db.exec("insert into masform1(companyid, asfid, asid) values('100','F1','A1'),('100','F1','A2')");
		// A1 (max 5, weight 20) and A2 (max 4, weight 10) match the maxima asserted later: 5 × 20
		// = 100 for A1 and 4 × 10 = 40 for A2.
		db.exec("insert into massess(companyid, asid, asgid, asnecessary, asmaxscore, asweight) values('100','A1','G1','1',5,20),('100','A2','G1','0',4,10)");
		new File(db.dir("xml") + "APPRAISAL").mkdirs();
		// Copies the shipped definition into the test's xml/APPRAISAL directory, where the
		// generation runs are expected to find it.
		Files.copy(Paths.get("src/main/resources/xml/APPRAISAL", xmlName), Paths.get(db.dir("xml") + "APPRAISAL", xmlName));
	}

	/**
	 * Form fields for one run: document D24, form F1, year 2024, a 1 to 30 June 2024 window in
	 * dd-MM-yyyy, unit B1 and PL P1. With OVERRIDE 0, reusing DOCNO is an error.
	 */
	private static HashMap screen(String astype) {
		HashMap data = new HashMap();
		data.put("DOCNO", "D24");
		data.put("OVERRIDE", "0");
		data.put("ASTYPE", astype);
		data.put("FORMS", "F1");
		data.put("APSYEAR", "2024");
		data.put("SEQUENCE", "1");
		data.put("ASD$1", "01-06-2024");
		data.put("ASD$2", "30-06-2024");
		data.put("BU1$1", "B1");
		data.put("PLLIST", "P1");
		return data;
	}

	/** AP10: a header per employee with an assessor, an item per subject of the form, signatures per period, the summary */
	@Test
	void generatesTheFormsOfTheYear() throws Exception {
		try (TestDb db = new TestDb()) {
			setUp(db, "ASP715");
			// E2's assessors are empty strings, so E2 is reported as lacking an assessor, while
			// E1, assessed by E2, succeeds.
			db.exec("insert into mempl_assessor(companyid, employeeid, astype, assessor1, assessor2) values('100','E1','AP10','E2','E3'),('100','E2','AP10','','')");
			// A single period '01' for D24 gives E1 one signature row, whose approval date comes
			// back as 1900-01-01.
			db.exec("insert into tapsperiod(apsid, apspeid) values('D24','01')");

			MyProcess p = ProcessRunner.run("GenApprisalTransaction", db.up, screen("AP10"));

			List<Map<String, Object>> head = db.query("select * from tapstran");
			assertEquals(1, head.size(), p.fullMessage);
			assertEquals("E1", head.get(0).get("apsassessy"));
			assertEquals("E2", head.get(0).get("apsapprove1"));
			assertEquals("AP10", head.get(0).get("astid"));
			assertEquals("34.3", head.get(0).get("age"));
			assertEquals(100.0, ((Number) db.value("select asrsumscoremax from tastran where asid='A1' and apsassessy='E1' and asfid='F1'")).doubleValue());
			assertEquals(2L, db.value("select count(*) from tastran"));
			assertEquals("1900-01-01", db.value("select apsapprove1date from tapstran_signature where employeeid='E1' and apsperiod='01'"));
			assertEquals(1, db.value("select apsamount from tapstran0 where apsid='D24'"));
			assertTrue(p.fullMessage.contains("success : 1\nE1:") && p.fullMessage.contains("fail (not have assessor): 1\nE2:"), p.fullMessage);

			// The same DOCNO with OVERRIDE 0 is rejected, and fullMessage holds only the
			// duplicate-document text.
			p = ProcessRunner.run("GenApprisalTransaction", db.up, screen("AP10"));
			assertEquals("Documnet number have already exist. Please change document number!", p.fullMessage);

			// OVERRIDE=1 with PLLIST: E3 of PL P2 gets its forms; then F1 drops A2 and P1's forms are replaced, P2's kept
			db.exec("insert into memployee(companyid, employeeid, bu1, pl, status, birthday, startdate) values('100','E3','B1','P2','A','1990-01-01','2020-01-01')");
			db.exec("insert into mempl_assessor(companyid, employeeid, astype, assessor1) values('100','E3','AP10','E2')");
			// OVERRIDE 1 allows D24 to be generated again, and PLLIST limits each run to one PL.
			// The P2 run therefore adds E3's items A1 and A2.
			HashMap data = screen("AP10");
			data.put("OVERRIDE", "1");
			data.put("PLLIST", "P2");
			ProcessRunner.run("GenApprisalTransaction", db.up, data);
			// With A2 removed from F1, the P1 run leaves E1 with A1 alone, while E3's P2 items, A2
			// included, stay.
			db.exec("delete from masform1 where asid='A2'");
			data.put("PLLIST", "P1");
			ProcessRunner.run("GenApprisalTransaction", db.up, data);
			assertEquals("E1 A1, E3 A1, E3 A2", db.value("select listagg(apsassessy || ' ' || asid, ', ') within group (order by apsassessy, asid) from tastran"));
		}
	}

	/** AP10 with a form number that matches no form: nothing is generated */
	@Test
	void unknownFormGeneratesNothing() throws Exception {
		try (TestDb db = new TestDb()) {
			setUp(db, "ASP715");
			db.exec("insert into mempl_assessor(companyid, employeeid, astype, assessor1) values('100','E1','AP10','E2')");
			HashMap data = screen("AP10");
			// F9 has no masform row, so the run reports that no form was found and no tapstran
			// header is written.
			data.put("FORMS", "F9");
			MyProcess p = ProcessRunner.run("GenApprisalTransaction", db.up, data);
			assertEquals("Have no assessment form for generate or wrong form no!", p.fullMessage);
			assertEquals(0L, db.value("select count(*) from tapstran"));
		}
	}

	/** AP30: the items of each employee come from the key assessments of the employee's job */
	@Test
	void generatesCompetencyFormsPerJob() throws Exception {
		try (TestDb db = new TestDb()) {
			setUp(db, "ASP715");
			db.exec("insert into mempl_assessor(companyid, employeeid, astype, assessor1) values('100','E1','AP30','E2')");
			// astype 2 on the subjects, plus J1's key assessment K1 (standard 4, weight 25) linked
			// only to A2, make A2 the single item. Its maximum, 4 × 25 = 100, matches the
			// assertion.
			db.exec("update massess set astype = 2");
			db.exec("insert into mkeyass_jobcode(jobcodeid, kasid, keytype, standard, weight) values('J1','K1','1',4,25)");
			db.exec("insert into mkeyass_assess(kasid, asid) values('K1','A2')");

			MyProcess p = ProcessRunner.run("GenApprisalTransaction", db.up, screen("AP30"));

			List<Map<String, Object>> items = db.query("select * from tastran");
			assertEquals(1, items.size(), p.fullMessage);
			assertEquals("J1_2", items.get(0).get("asfid"));
			assertEquals(100.0, ((Number) items.get(0).get("asrsumscoremax")).doubleValue());
			assertEquals("E2", db.value("select apsapprove1 from tapstran where apsassessy='E1' and astid='AP30'"));
		}
	}

	/** AP40: per assessor, a header and the form's items for each unit of its subdata */
	@Test
	void generates360DegreeFormsPerUnit() throws Exception {
		try (TestDb db = new TestDb()) {
			setUp(db, "AS104");
			// E1 covers units B1 and B2 in group MBU1. E2's subdata is empty, so E2 is reported as
			// lacking an assessor.
			db.exec("insert into mastypebu0(companyid, employeeid, apsgroup, subdata) values('100','E1','MBU1','B1,B2'),('100','E2','MBU1','')");

			MyProcess p = ProcessRunner.run("Gen360DegreeApprisalTransaction", db.up, screen("AP40"));

			assertEquals("B1,B2", db.value("select group_concat(apsassessy_bu1 order by subdata) from tapstran_bu where apsassessor='E1' and apsid='D24'"), p.fullMessage);
			// Two units times the two subjects of F1 give four items for E1. A2's maximum for unit
			// B2 is 4 × 10 = 40.
			assertEquals(4L, db.value("select count(*) from tastran_bu where apsassessor='E1' and apsyear='2024'"));
			assertEquals(40.0, ((Number) db.value("select asrsumscoremax from tastran_bu where subdata='B2' and asid='A2'")).doubleValue());
			assertTrue(p.fullMessage.contains("fail (not have assessor): 1\nE2:"), p.fullMessage);
		}
	}

	/** RC10: interview forms of the applicants chosen in list_gen, one per committee member */
	@Test
	void generatesInterviewFormsOfARequest() throws Exception {
		try (TestDb db = new TestDb()) {
			setUp(db, "ASP715");
			db.exec("insert into mrequest(companyid, requestid, interviewform) values('100','R1','IV')");
			db.exec("insert into tapstran0(companyid, apsid, form) values('100','IV','F1')");
			db.exec("insert into mcommittee(companyid, requestid, employeeid) values('100','R1','E2')");
			for (String applicant : new String[] { "APP1", "APP2" }) {
				db.exec("insert into mappointment(companyid, requestid, applicantid, interviewdate, interviewstatus) values('100','R1',?,'2024-06-01','0')", applicant);
				db.exec("insert into mcandidatere(companyid, requestid, applicantid, line_no) values('100','R1',?,'1')", applicant);
			}
			HashMap data = new HashMap();
			data.put("requestid", "R1");
			// list_gen is a comma-wrapped list of applicant:assessor pairs. APP1 is paired with
			// committee member E2, and APP2, which is not in the list, fails for lack of an
			// assessor.
			data.put("list_gen", ",APP1:E2,");

			MyProcess p = ProcessRunner.run("GenApprisalRecruit", db.up, data);

			List<Map<String, Object>> head = db.query("select * from tapstran");
			assertEquals(1, head.size(), p.fullMessage);
			// apsid is the request's interview form IV, apsasssource is the request R1, and the
			// items are the two subjects of the form F1 that IV points to.
			assertEquals("IV|APP1|E2|R1|RC10|1", head.get(0).get("apsid") + "|" + head.get(0).get("apsassessy") + "|" + head.get(0).get("apsassessor")
					+ "|" + head.get(0).get("apsasssource") + "|" + head.get(0).get("astid") + "|" + head.get(0).get("sequence"));
			assertEquals(2L, db.value("select count(*) from tastran where apsid='IV' and apsassessy='APP1' and apsassessor='E2' and asfid='F1'"));
			assertTrue(p.fullMessage.contains("fail (not have assessor): 1\nAPP2:"), p.fullMessage);
		}
	}
}
