/*
 * Tests two approver jobs, each run by name through ProcessRunner against a TestDb. Each test
 * seeds appraisal rows with plain SQL, fills a raw HashMap of job parameters, runs the job once
 * and then reads the tables back to check the result. The first test checks one employee's
 * approvers being replaced. The second checks one approver level being set across a list of
 * appraisals.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ApproverJobTest {

	/**
	 * Seeds one appraisal header for company 100, appraisal D24, year 2024, with the employee as
	 * both assessor and assessed and approvers E2 and E3. Its level-2 score 3, status Y and sum 60
	 * are the values the first test expects to be reset.
	 */
	private static void appraisal(TestDb db, String employee) {
		db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, astid, apsapprove1, apsapprove2,"
				+ " apsscore2, apsappstatus2, apssumscore2) values('100','D24','2024','1',?,?,'AP10','E2','E3','3','Y','60')", employee, employee);
	}

	/** a new level-2 approver: its scores are reset, it takes level 1's answers, the assessor list follows */
	@Test
	void changesTheApproversOfOneEmployee() throws Exception {
		try (TestDb db = new TestDb()) {
			appraisal(db, "E1");
			db.exec("insert into tastran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, asfid, asid, asranswer1, asrscore1,"
					+ " asrsumscore1, asranswer2, asrscore2) values('100','D24','2024','1','E1','E1','F1','A1','4',4,80,'2',2)");
			db.exec("insert into mempl_assessor(companyid, employeeid, astype, assessor1, assessor2) values('100','E1','AP10','E2','E3')");
			HashMap data = new HashMap();
			data.put("APSID", "D24");
			data.put("ASTYPE", "AP10");
			data.put("EMPLOYEEID", "E1");
			data.put("COMPANYID", "100");
			// The five slots become APSAPPROVE1 to APSAPPROVE5, with levels 3 to 5 left blank, so
			// only level 2 changes, from E3 to E9.
			String[] approvers = { "E2", "E9", "", "", "" };
			for (int i = 0; i < 5; i++) {
				data.put("APSAPPROVE" + (i + 1), approvers[i]);
			}

			ProcessRunner.run("ChangeApprovorProcess", db.up, data);

			Map<String, Object> head = db.query("select * from tapstran").get(0);
			// Expects level 1 to stay E2 and level 2 to become E9, with level-2 score and sum set
			// to 0 and the status empty.
			assertEquals("E2|E9|0||0", head.get("apsapprove1") + "|" + head.get("apsapprove2") + "|" + head.get("apsscore2") + "|"
					+ head.get("apsappstatus2") + "|" + head.get("apssumscore2"));
			Map<String, Object> item = db.query("select * from tastran").get(0);
			// The level-2 answer and sum are expected to be copied from level 1's '4' and 80.
			assertEquals("4", item.get("asranswer2"));
			assertEquals(80.0, ((Number) item.get("asrsumscore2")).doubleValue());
			assertEquals("E9", db.value("select assessor2 from mempl_assessor where employeeid='E1'"));
		}
	}

	/** one approver level set on the listed appraisals only */
	@Test
	void setsOneApproverLevelOnManyAppraisals() throws Exception {
		try (TestDb db = new TestDb()) {
			appraisal(db, "E1");
			appraisal(db, "E4");
			appraisal(db, "E5");
			HashMap data = new HashMap();
			// Each entry is employee#appraisal id. E5#OTHER names an id that was never seeded, so
			// only E1 and E4 are expected to get E7 at level 3.
			data.put("empall", "E1#D24,E4#D24,E5#OTHER");
			data.put("approvorlevel", "apsapprove3");
			data.put("empappprover", "E7");

			ProcessRunner.run("ApproverEmpAllProcess", db.up, data);

			assertEquals("E1,E4", db.value("select group_concat(apsassessy order by apsassessy) from tapstran where apsapprove3='E7'"));
		}
	}
}
