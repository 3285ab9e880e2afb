/*
 * Runs GenAssessorData for AP10 over the whole company, then GenAssessorDataByEmp over the
 * employee range E1..E2 for AP30. Both store boss chains as assessor1..assessor5 in
 * mempl_assessor.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class GenAssessorDataJobTest {

	/** boss chains per astype: the whole company for one astype, then a range for AP10 and AP30 */
	@Test
	void buildsBossChainsPerAppraisalType() throws Exception {
		try (TestDb db = new TestDb()) {
			// E1 to E2 to E3 is the boss chain. Statuses V and R and E4's recent start give the
			// run of 2024-06-01 cases to include or leave out.
			String sql = "insert into memployee(companyid, employeeid, bossid, status, startdate) values('100',?,?,?,?)";
			db.exec(sql, "E1", "E2", "A", "2020-01-01");
			db.exec(sql, "E2", "E3", "V", "2020-01-01");
			db.exec(sql, "E3", null, "A", "2020-01-01");
			db.exec(sql, "E4", "E1", "A", "2024-03-01"); // started less than six months before
			db.exec(sql, "E5", "E1", "R", "2020-01-01"); // not active
			// A prior AP10 row for E9, who has no memployee row. After the run, AP10 holds 3 rows.
			db.exec("insert into mempl_assessor(companyid, employeeid, astype, assessor1) values('100','E9','AP10','X')");
			HashMap data = new HashMap();
			data.put("astid", "AP10");
			data.put("startdate", "2024-06-01");
			ProcessRunner.run("GenAssessorData", db.up, data);

			assertEquals(3L, db.value("select count(*) from mempl_assessor where astype='AP10'"));
			// E1's chain stops at E3, who has no boss, so assessor3..assessor5 come back empty.
			assertEquals("E2,E3,,,", db.value("select assessor1+','+assessor2+','+assessor3+','+assessor4+','+assessor5"
					+ " from mempl_assessor where employeeid='E1'"));

			data.put("star_empid", "E1");
			data.put("to_empid", "E2");
			data.put("startdate", "2024-06-01");
			// The range run adds AP30 rows for E1 and E2 and leaves the three AP10 rows alone.
			// E2's first assessor is its boss E3.
			MyProcess p = ProcessRunner.run("GenAssessorDataByEmp", db.up, data);

			assertEquals(2L, db.value("select count(*) from mempl_assessor where astype='AP30'"));
			assertEquals(3L, db.value("select count(*) from mempl_assessor where astype='AP10'"));
			assertEquals("E3", db.value("select assessor1 from mempl_assessor where employeeid='E2' and astype='AP30'"));
			assertEquals("success gen total : 2", p.fullMessage);
		}
	}
}
