package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;
import com.daltafen.library.databean.LeaveRequestJobTest;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Leave request: what the leave pages ask while E1 fills a request (fixture of LeaveRequestJobTest). */
class LeaveRequestDwrTest {

	/** The text of a DWR reply, HTML cells as |. */
	static String text(String reply) {
		Matcher m = Pattern.compile("handleCallback\\(\"\\d+\",\"0\",(.*)\\);").matcher(reply);
		assertTrue(m.find(), reply);
		return String.valueOf(new Gson().fromJson(m.group(1), Object.class)).replaceAll("\\s*(<[^>]*>\\s*)+", "|");
	}

	@Test
	void pagesShowTheDaysOfARequestAndTheBalanceItLeaves() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			LeaveRequestJobTest.fixture(db);
			// the approved leave of LeaveRequestJobTest: two days of ten
			DbRecord leave = new InitialRecord(db.up).getDbRecord("Tabsent_nstda");
			for (String[] f : new String[][] { { "companyid", "100" }, { "absentid", "A1" }, { "employeeid", "E1" },
					{ "type_absent", "L06" }, { "start_date", "2024-01-10" }, { "start_time", "8.00" }, { "end_date", "2024-01-12" },
					{ "end_time", "17.00" }, { "leave_format", "0" }, { "leave_day", "3" }, { "wf_status", "4" }, { "docdate", "2024-01-10" } }) {
				leave.set(f[0], f[1]);
			}
			assertEquals(1, leave.save());
			web.signIn("E1");
			// nine more days do not fit the eight left; one does
			String over = text(web.callArray("Tabsent_nstda_dwr", "getDWRLeave", "E1", "L06", "2024-02-05", "8.00", "2024-02-15",
					"17.00", "9", "0", "0", "", "", "", ""));
			assertTrue(over.startsWith("7 : ") && over.contains(" 08:00:00 ") && over.contains(" 10:00:00 ")
					&& over.contains(" 02:00:00 "), over);
			assertTrue(text(web.callArray("Tabsent_nstda_dwr", "getDWRLeave", "E1", "L06", "2024-02-05", "8.00", "2024-02-05",
					"17.00", "1", "0", "0", "", "", "", "")).startsWith("0_1_01:00:00#05-02-2024#05-02-2024#8.00#17.00#"));
			// the days a request takes: not the holiday; hours of a line
			assertTrue(text(web.callArray("Tabsent_nstda_dwr", "getDWRData", "E1", "L06", "2024-01-10", "8.00", "2024-01-12",
					"17.00", "3", "0", "0")).endsWith("|10-01-2024|พ.|D1 : Shift D1|8.00 - 17.00|8.00|12-01-2024|ศ.|D1 : Shift D1|"
							+ "8.00 - 17.00|8.00|"));
			assertTrue(text(web.callArray("Tabsent_m_date_dwr", "getDWRData", "E1", "L06", "2024-01-17", "2024-01-18"))
					.endsWith("|17-01-2024|พ.|D1 : Shift D1|8.00 - 17.00|8.00|18-01-2024|พฤ.|D1 : Shift D1|8.00 - 17.00|8.00|"));
			assertTrue(text(web.callArray("Tabsentdate0_dwr", "getDWRData", "E1", "2024-01-15", "1", "", "L06", "8.00", "10.00"))
					.endsWith("|15-01-2024|จ.|D1 : Shift D1|L06 : Annual|8.00|10.00|2.00|"));
		}
	}
}
