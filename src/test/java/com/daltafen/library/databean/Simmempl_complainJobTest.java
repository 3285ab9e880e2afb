package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The employee's welfare summary (Simmempl_complain): approved claims by welfare and their documents. */
class Simmempl_complainJobTest {

	/**
	 * each claim's documents are read as a child of its document list, a do/while over them counts each once, a claim without any none;
	 * each employee of the inquiry gets its own sums, the fourth too (its record is the first one's again)
	 */
	@Test
	void documentsOfTheClaimsAreCountedOnce() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, status) values('100','E1','A'),('100','E2','A'),('100','E3','A'),('100','E4','A')");
			db.exec("insert into mcomplain(companyid, complainid, caseid, employeeid, welid, cost, status, approvestatus, approvedate)"
					+ " values('100','C1','1','E1','W1',700,'1','1','2026-02-01'),('100','C2','1','E1','W1',300,'1','1','2026-03-01'),"
					+ "('100','C3','1','E1','W2',50,'1','1','2026-04-01'),('100','C4','1','E2','W1',20,'1','1','2026-04-01'),"
					+ "('100','C5','1','E3','W1',30,'1','1','2026-04-01'),('100','C6','1','E4','W1',40,'1','1','2026-04-01')");
			db.exec("insert into mdocument(docid, tdesc) values('D1','Receipt'),('D2','Certificate')");
			db.exec("insert into mcomplaindoc(companyid, complainid, caseid, docid) values('100','C1','1','D1'),('100','C2','1','D1'),('100','C2','1','D2'),('100','C6','1','D2')");
			HashMap p = new HashMap();
			p.put("YEARS", "2026");
			DbInquiry inq = new InitialInquiry(db.up, p).getDbInquiry("Simmempl_complain");
			inq.setOrderBy("employeeid");
			inq.refresh();
			StringBuilder rows = new StringBuilder();
			while (inq.next()) {
				rows.append(inq.getString("employeeid")).append(' ').append(inq.getString("w1")).append(' ').append(inq.getString("empdoc")).append(';');
			}
			assertEquals("E1 1000.0 Receipt(2) ,Certificate(1) ,;E2 20.0 ;E3 30.0 ;E4 40.0 Certificate(1) ,;", rows.toString());
		}
	}
}
