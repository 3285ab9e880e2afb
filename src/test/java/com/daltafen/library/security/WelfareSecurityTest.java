/*
 * Tests that the welfare report beans limit what an inquiry returns, according to the parameters
 * passed to InitialInquiry. read builds the parameter map from name/value pairs. It opens the
 * named bean ordered by the field and returns that field from every row, so a test compares one
 * list string.
 */
package com.daltafen.library.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The row security of the welfare report beans limits what an inquiry returns. */
class WelfareSecurityTest {

	private static List<String> read(TestDb db, String bean, String field, String... params) throws Exception {
		HashMap p = new HashMap();
		// params must come in pairs: an odd count ends in ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			p.put(params[i], params[i + 1]);
		}
		DbInquiry inq = new InitialInquiry(db.up, p).getDbInquiry();
		// The third argument is the order, so the ids come back sorted by the field read.
		inq.initMyTable(bean, "", field);
		inq.setColumn("*");
		inq.refresh();
		List<String> ids = new ArrayList<>();
		while (inq.next()) {
			ids.add(inq.getString(field));
		}
		return ids;
	}

	/** a month is the claims approved from the 15th before (Thai year); January reaches into December */
	@Test
	void claimReportShowsTheBudgetYearsClaimsApprovedInTheMonth() throws Exception {
		try (TestDb db = new TestDb()) {
			String claim = "insert into mcomplain(companyid,complainid,caseid,budyear,approvetime) values('100',?,'1',?,?)";
			// approvetime is stored as epoch milliseconds in text form.
			db.exec(claim, "C1", "2567", String.valueOf(new CscCalendar("2024-03-01 09:00:00").getTimeInMillis()));
			db.exec(claim, "C2", "2567", String.valueOf(new CscCalendar("2024-03-20 09:00:00").getTimeInMillis()));
			db.exec(claim, "C3", "2566", String.valueOf(new CscCalendar("2024-03-01 09:00:00").getTimeInMillis()));
			db.exec(claim, "C4", "2567", String.valueOf(new CscCalendar("2023-12-20 09:00:00").getTimeInMillis()));
			String bean = "Simmcomplain_reportnstda";
			// MONTH 3 of 2567, which is 2024, takes C1, approved on 1 March. C2, approved on 20
			// March, is outside the window, and C3 belongs to budget year 2566.
			assertEquals("[C1]", read(db, bean, "complainid", "MONTH", "3", "YEAR", "2567", "BUDYEAR", "2567").toString());
			// MONTH 1 reaches back to 15 December 2023, so C4, approved on 20 December, is
			// included.
			assertEquals("[C4]", read(db, bean, "complainid", "MONTH", "1", "YEAR", "2567", "BUDYEAR", "2567").toString());
			// no month: the whole budget year, whatever YEAR says
			assertEquals("[C3]", read(db, bean, "complainid", "MONTH", "-1", "YEAR", "2567", "BUDYEAR", "2566").toString());
		}
	}

	@Test
	void healthPlanReportShowsThePlansOfTheMonth() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid,employeeid,eff_plandate) values"
					+ "('100','E1','2024-07-01'),('100','E2','2024-06-01'),('100','E3','2023-07-01')");
			String bean = "Simmempl_plain_rep_month";
			// With CHECKMONTH "current" and MONTH 07, only E1, whose plan date is 2024-07-01, is
			// returned.
			assertEquals("[E1]", read(db, bean, "employeeid", "FIELDNAME", "eff_plandate", "CHECKMONTH", "current", "YEARS", "2024",
					"MONTH", "07").toString());
			// Without CHECKMONTH and MONTH, only E2 of June 2024 is returned, not E1 of July in
			// the same year.
			assertEquals("[E2]", read(db, bean, "employeeid", "FIELDNAME", "eff_plandate", "YEARS", "2024").toString());
		}
	}
}
