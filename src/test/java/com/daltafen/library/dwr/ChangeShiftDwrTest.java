package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;
import com.daltafen.library.databean.ShiftFixture;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Change or request a shift: the previews of the request pages. */
class ChangeShiftDwrTest {

	@Test
	void previewsShowTheShiftsGivenUpAndTaken() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			web.signIn("E1");
			String change = DwrReply.cells(DwrReply.array(web, "Tchangeshift_nstda_dwr", "getDWRData",
					"E1", "2024-01-10", "2024-01-12", "D1", "N1"));
			// the old shift of every day, then the new one
			assertTrue(change.contains("|12-01-2024|D1|Shift D1|8.00|17.00|")
					&& change.indexOf("|10-01-2024|N1|Shift N1|13.00|22.00|") > change.indexOf("|12-01-2024|D1|"), change);
			// every working day of the range, not only the first
			assertEquals("D1,D1,D1,", DwrReply.array(web, "Tchangeshift_nstda_dwr", "getListShift", "E1", "2024-01-10", "2024-01-12"));
			assertEquals("true", DwrReply.array(web, "Tchangeshift_nstda_dwr", "isHoliday", "E1", "2024-01-13"));
			assertEquals("false", DwrReply.array(web, "Tchangeshift_nstda_dwr", "isHoliday", "E1", "2024-01-12"));

			// a month's roster: employee, roster, month, year, then three codes a day
			String[] roster = new String[97];
			Arrays.fill(roster, "");
			roster[2] = "1";
			roster[3] = "2024";
			roster[4 + 9 * 3] = "D1"; // the 10th, a Wednesday
			roster[4 + 11 * 3 + 1] = "N1"; // the 12th, a Friday, second code
			String rows = DwrReply.cells(DwrReply.call(web, "Trequestshift_nstda_dwr", "getDWRData", (Object) roster));
			assertTrue(rows.endsWith("|10-01-2024|D1|Shift D1|8.00|17.00|12-01-2024|N1|Shift N1|13.00|22.00|"), rows);
		}
	}
}
