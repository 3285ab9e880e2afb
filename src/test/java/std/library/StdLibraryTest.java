/*
 * Checks TimeSpan arithmetic in hours.minutes across midnight and in both argument orders, and
 * DataTable's one-based rows, in the way the break checks and adjustments use them.
 */
package std.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** TimeSpan differences and DataTable rows as the break checks and adjustments use them. */
class StdLibraryTest {

	@Test
	void timeSpanDifferencesAreHourDotMinutes() {
		TimeSpan ts = new TimeSpan();
		TimeSpan start = new TimeSpan();
		// A time may be given as "HH:MM" text or as an H.MM number.
		start.cnvrtToTimeSpan("2024-01-10", "22:40");
		TimeSpan end = new TimeSpan();
		end.cnvrtToTimeSpan("2024-01-11", 1.10);
		// 22:40 to 01:10 the next day is 2 h 30 min: 2.30.
		assertEquals(2.30, ts.timeDiff(start, end), 1e-9);
		assertEquals(-2.30, ts.timeDiff(end, start), 1e-9);
		assertTrue(ts.compareDateTime(start, end) < 0);
		assertTrue(ts.compareDateTime(end, start) > 0);
		assertEquals(0, ts.compareDateTime(end, ts.timeAdd(start, 2.30)));
		// a break window opened 0.45 before 00:30 starts the day before
		TimeSpan zone = new TimeSpan();
		zone.cnvrtToTimeSpan("2024-01-11", 0.30f);
		// 00:30 minus 0:45 goes back across midnight to 23:45 of the day before.
		zone = ts.timeSubtract(zone, 0.45);
		assertEquals("2024-01-10 23:45", zone.getCurDateTime());
		assertEquals("2024-01-10", zone.getCurDate());
		// swipe 12.05 gives the SQL literal 12.05, and a stored 12.5 read as "12:5" is 12:50
		TimeSpan swipe = new TimeSpan();
		swipe.cnvrtToTimeSpan("2024-01-11", 12.05f);
		// The result 12.05 shows that getMinute gives two digits.
		assertEquals("12.05", swipe.getHourOfDay() + "." + swipe.getMinute());
		// A single minute digit counts as tens of minutes: "12:5" is 12:50.
		swipe.cnvrtToTimeSpan("2024-01-11", "12:5");
		assertEquals("2024-01-11 12:50", swipe.getCurDateTime());
		// 3:00 - 0:30 = 2:30.
		assertEquals(2.30, ts.timeSubtract(3.00f, 0.30), 1e-9);
	}

	@Test
	void dataTableRowsCountFromOne() {
		String[] cols = { "SWIPEDATE", "SWIPETIME" };
		DataTable dt = new DataTable(cols, new String[] { "varchar", "varchar" });
		assertEquals(0, dt.rowCount());
		for (String time : new String[] { "12:01", "12:40", "13:05" }) {
			// insertRow's argument is the number of rows appended, so the new row is always the
			// last one, at rowCount().
			dt.insertRow(1);
			dt.setItem(dt.rowCount(), cols[0], "2024-01-11");
			dt.setItem(dt.rowCount(), cols[1], time);
		}
		assertEquals(3, dt.rowCount());
		assertEquals("12:01", dt.getItemString(1, "SWIPETIME"));
		// Column names ignore case.
		assertEquals("13:05", dt.getItemString(3, "swipetime"));
		// Deleting row 1 shifts the later rows up, and a row past the end reads as null.
		dt.deleteRow(1);
		assertEquals("12:40", dt.getItemString(1, "SWIPETIME"));
		assertNull(dt.getItemString(3, "SWIPETIME"));
		// Two rows are appended to the two that remain, giving 4.
		dt.insertRow(2);
		assertEquals(4, dt.rowCount());
		assertNull(dt.getItem(4, "SWIPEDATE"));
		dt.setItem(4, "SWIPETIME", 8.5f);
		// A float that was stored reads back as a double.
		assertEquals(8.5, dt.getItemDouble(4, "SWIPETIME"), 1e-9);
	}
}
