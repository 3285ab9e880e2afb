/*
 * Sets up E1 on day shift D1 and E2 on N1, signs in E1, and asks the exchange pages to preview and
 * check swaps. getDWRData returns an HTML table that DwrReply.cells flattens to |-separated text,
 * and chkChHoliday answers true or a number for a batch of holiday-exchange lines.
 */
package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;
import com.daltafen.library.databean.ShiftFixture;

import org.junit.jupiter.api.Test;

/** Exchange a shift or a holiday: the checks and previews of the request pages. */
class ExchangeShiftDwrTest {

	@Test
	void previewAndCheckOfTheExchangedDays() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "N1");
			web.signIn("E1");
			String swap = DwrReply.array(web, "Texchangeshift_nstda_dwr", "getDWRData", "E1", "E2", "2024-01-10", "2024-01-10");
			String cells = DwrReply.cells(swap);
			// The D1 row must come after E2's heading, so it sits in E2's block, while E1's block
			// holds the N1 row.
			assertTrue(cells.contains("E1 - Name Of E1:") && cells.contains("|10-01-2024|N1|Shift N1|13.00|22.00|")
					&& cells.indexOf("|10-01-2024|D1|Shift D1|8.00|17.00|") > cells.indexOf("E2 - Name Of E2:"), cells);
			// Both hidden day counters are 1 because the requested range runs from the 10th to the
			// 10th.
			assertTrue(swap.contains("name='day_emp1' value='1'") && swap.contains("name='day_emp2' value='1'"), swap);

			// E1 works Saturday the 13th instead of Wednesday the 10th: fine; Sunday the 14th has no shift to give up
			String[] good = { "E1", "2024-01-10", "2024-01-13" };
			// Each line is employee, day given up, day worked; the (Object) cast keeps the outer
			// array one argument instead of spreading it over the varargs.
			assertEquals("true", DwrReply.call(web, "Tchholiday0_dwr", "chkChHoliday", (Object) new Object[] { good }));
			assertEquals("2", DwrReply.call(web, "Tchholiday0_dwr", "chkChHoliday",
					(Object) new Object[] { good, new String[] { "E1", "2024-01-14", "2024-01-13" } }));
			// With a CH row already on the 13th for E1, the same line that passed now gets 1.
			db.exec("insert into tadjtime0(companyid,employeeid,dt_bg,doctype) values('100','E1','2024-01-13','CH')");
			assertEquals("1", DwrReply.call(web, "Tchholiday0_dwr", "chkChHoliday", (Object) new Object[] { good }));
		}
	}
}
