/*
 * Checks the Simtapstran_inqreport inquiry. It groups appraisal rows by assessee and, for each
 * state listed in STATE_LIST, adds a sig_label and sig_data pair built from the period's tapsstate
 * rows and the assessee's tapstran_signature dates.
 */
package com.daltafen.library.inqbean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.database.MyInquirySumByGroupTotal;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class Simtapstran_inqreportJobTest {

	/**
	 * per assessee, each state asked for gets its label and the date its signer signed (none for the 1900 placeholder);
	 * the fourth assessee's row reuses the first one's record and must not show the first one's date
	 */
	@Test
	void reportsTheSignatureDatesPerState() throws Exception {
		try (TestDb db = new TestDb()) {
			for (String e : new String[] { "E1", "E2", "E3", "E4" }) {
				db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy) values('100','D24','2024','1',?,?)", e, e);
			}
			db.exec("insert into tapsperiod(apsid, apspeid) values('D24','01')");
			// State 1 names its signer column in upper case and state 2 in lower case; both must
			// still reach the apsapprove1date and apsapprove2date columns.
			db.exec("insert into tapsstate(apspeid, stateid, apsassessor, edesc) values('01','1','APSAPPROVE1','Approver 1'),('01','2','apsapprove2','Approver 2')");
			// E1 and E4 each have one real date and one 1900 placeholder; E2 and E3 have no
			// signature row.
			db.exec("insert into tapstran_signature(companyid, apsid, apsyear, apsperiod, employeeid, apsapprove1date, apsapprove2date)"
					+ " values('100','D24','2024','01','E1','2024-06-10','1900-01-01'),('100','D24','2024','01','E4','1900-01-01','2024-06-20')");
			HashMap param = new HashMap();
			param.put("APSID", "D24");
			param.put("STATE_LIST", "1,2");

			MyInquirySumByGroupTotal inq = (MyInquirySumByGroupTotal) new InitialInquiry(db.up, param).getDbInquiry("Simtapstran_inqreport");
			inq.initMyTable("Simtapstran_report", "apsid = 'D24'", "apsassessy");
			inq.setGroupBy("apsassessy");
			inq.refresh();
			// The rows are walked to the end, so the current record is the last group, E4.
			while (inq.next()) {
			}

			DbRecord group = (DbRecord) inq.getCurrentRecordManager();
			// E4's approver 1 date is the placeholder, so sig_data0 must be empty rather than E1's
			// 2024-06-10.
			assertEquals("E4|Approver 1||Approver 2|2024-06-20", group.getString("apsassessy") + "|"
					+ group.getString("sig_label0") + "|" + group.getString("sig_data0") + "|"
					+ group.getString("sig_label1") + "|" + group.getString("sig_data1"));
		}
	}
}
