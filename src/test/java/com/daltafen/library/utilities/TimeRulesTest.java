/*
 * Pins down the behaviour of CscCalendar and CscTime. Covers their text forms and parsing,
 * in-place day and month steps, and time of day as hours.minutes (8.30 is 8 h 30 min, carried at
 * 60). Also covers differences across midnight through TimeZone, day-of-week numbering and CscTime
 * sums that go negative or carry minutes.
 */
package com.daltafen.library.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.daltafen.library.timeattendance.TimeZone;

/** The date and time rules the time engine rests on (CscCalendar, CscTime). */
class TimeRulesTest {

	@Test
	void textFormsAndTheirParsing() throws Exception {
		CscCalendar c = new CscCalendar("2024-02-05");
		// 8.05f is 8 h 05 min, not a decimal hour.
		c.setCSCTime(8.05f);
		assertEquals("2024-02-05", c.getYYYYMMDD());
		assertEquals("2024-02-05 08:05:00", c.getYYYYMMDDHHMMSS());
		// shift keys are rebuilt from the timestamp text without its ".0"
		String ts = c.getTimestamp().toString();
		// java.sql.Timestamp.toString ends a whole-second time with ".0", which the two characters
		// cut here remove.
		assertEquals(c.getYYYYMMDDHHMMSS(), ts.substring(0, ts.length() - 2));
		assertEquals("08:05", c.getHHMM());
		assertEquals("05-02-2024", c.getDDMMYYYY());
		assertEquals("02", c.getMM());
		assertEquals("05", c.getDD());
		// The month is counted from zero, so February is 1.
		assertEquals(1, c.getMonth());
		// The Thai year is 2024 + 543 = 2567.
		assertEquals("2567", c.getThaiYYYY());
		// each text form is read back; a date alone is 00:00
		assertTrue(c.equalsDateTime(new CscCalendar(c.getYYYYMMDDHHMMSS())));
		assertTrue(c.equalsDateTime(new CscCalendar(c.getTimestamp())));
		assertTrue(c.equalsDateTime(new CscCalendar(c.getTimeInMillis())));
		assertEquals("2024-02-05 00:00:00", new CscCalendar(c.getDDMMYYYY()).getYYYYMMDDHHMMSS());
		// Slashes and one-digit day or month forms are read as day-month-year.
		assertEquals("2014-12-29", new CscCalendar("29/12/2014").getYYYYMMDD());
		assertEquals("2024-03-01", new CscCalendar("1-3-2024").getYYYYMMDD());
		assertEquals("2024-03-01 07:30:15", new CscCalendar("2024-03-01 07:30:15.0").getYYYYMMDDHHMMSS());
		assertEquals("2024-03-01", new CscCalendar(2024, 3, 1).getYYYYMMDD());
		// A date without a year is rejected.
		assertThrows(IllegalArgumentException.class, () -> new CscCalendar("31-02"));
	}

	@Test
	void dayStepsChangeTheCalendarInPlaceAndKeepTheTime() throws Exception {
		CscCalendar c = new CscCalendar("2023-12-31");
		c.setCSCTime(23.59f);
		// incDate returns the same object, and 23:59 is kept across the year change.
		assertSame(c, c.incDate());
		assertEquals("2024-01-01 23:59:00", c.getYYYYMMDDHHMMSS());
		// 2024-01-01 + 59 days: 31 reach Feb 1 and 28 more reach Feb 29 in the leap year.
		assertEquals("2024-02-29", c.incDate(59).getYYYYMMDD());
		assertSame(c, c.decDate(60));
		assertEquals("2023-12-31 23:59:00", c.getYYYYMMDDHHMMSS());
		// Only the copy steps back; c stays at Dec 31, as the next line shows.
		assertEquals("2023-12-30", new CscCalendar(c.getTimestamp()).decDate().getYYYYMMDD());
		assertEquals("2023-12-31", c.getYYYYMMDD());
		// Dec 31 plus two months has no Feb 31, so it lands on Feb 29.
		c.incMonth(2);
		assertEquals("2024-02-29", c.getYYYYMMDD());
	}

	@Test
	void timeOfDayIsHourDotMinutes() throws Exception {
		CscCalendar c = new CscCalendar("2024-01-10");
		c.setCSCTime(8.30f);
		assertEquals("08:30", c.getHHMM());
		assertEquals(8.30f, c.getCSCTime());
		// 8:30 + 0:45 carries 60 minutes into the hour: 9:15.
		c.incTime(0.45f);
		assertEquals(9.15f, c.getCSCTime());
		c.decTime(0.01f);
		assertEquals(9.14f, c.getCSCTime());
		// 24.00 rolls over to the next day's midnight.
		c.setCSCTime(24.00);
		assertEquals("2024-01-11 00:00:00", c.getYYYYMMDDHHMMSS());
		// .60 is a full hour in the minutes part and is refused, as are negative times and times
		// past 24.
		assertThrows(CscException.class, () -> c.setCSCTime(8.60f));
		assertThrows(CscException.class, () -> c.setCSCTime(-1f));
		assertThrows(CscException.class, () -> c.setCSCTime(25.00));
	}

	@Test
	void differencesAcrossMidnight() throws Exception {
		CscCalendar in = new CscCalendar("2024-01-10");
		in.setCSCTime(22.00f);
		CscCalendar out = new CscCalendar("2024-01-11");
		out.setCSCTime(6.30f);
		TimeZone night = new TimeZone(in, out);
		// 22:00 to 06:30 the next day is 8 h 30 min: 8.30 as H.MM and 8.5 in decimal hours.
		assertEquals(8.30f, night.getGap());
		assertEquals(8.5f, night.getDecimalGap());
		// subForHour subtracts its argument from itself, so the earlier time gives a negative
		// result.
		assertEquals(-8.30f, in.subForHour(out));
		// Midnight of Jan 11 falls inside the 22:00–06:30 window; midnight of Jan 10 comes before
		// it.
		assertTrue(night.inZone(new CscCalendar("2024-01-11")));
		assertFalse(night.inZone(new CscCalendar("2024-01-10")));
		// The midpoint is 22:00 + 4 h 15 min = 02:15.
		assertEquals("2024-01-11 02:15:00", in.halfhalp(out).getYYYYMMDDHHMMSS());
		// days count dates, not hours: 22:00 to 06:30 next day is one day apart
		assertEquals(1, out.subForDay(in));
		assertEquals(-1, in.subForDay(out));
		// countDay counts both end dates: Jan 10 and Jan 11.
		assertEquals(2, in.countDay(out));
		assertTrue(in.beforeDateTime(out) && in.beforeDate(out) && !in.equalsDate(out));
		// 2023-01-31 to 2024-03-05 is 1 year, 1 month and 5 days.
		assertArrayEquals(new int[] { 1, 1, 5 },
				new CscCalendar("2023-01-31").getCountDMY(new CscCalendar("2024-03-05")));
	}

	@Test
	void dayOfWeekNumbering() {
		CscCalendar monday = new CscCalendar("2024-01-08");
		CscCalendar sunday = new CscCalendar("2024-01-14");
		// getCSCDOW numbers Monday 1 to Sunday 7.
		assertEquals(1, monday.getCSCDOW());
		assertEquals(7, sunday.getCSCDOW());
		assertEquals(1, monday.getDOW());
		// getDayOfWeek counts from Sunday, as dayWeekIds {0,7,1,...} in Ttime_current expects
		assertEquals(2, monday.getDayOfWeek());
		assertEquals(1, sunday.getDayOfWeek());
		// chkStopDate returns 1 for Sunday and 0 for Monday.
		assertEquals(0, monday.chkStopDate());
		assertEquals(1, sunday.chkStopDate());
		// January 2024 has 23 days from Monday to Friday.
		assertEquals(23, monday.getWorkDayInM());
		assertEquals("Mon", monday.getDOWeng());
		assertEquals("January", monday.getEngLongMonth());
	}

	@Test
	void cscTimeCarriesMinutesAndGoesNegative() {
		CscTime t = new CscTime(0.45f);
		// 0:45 + 0:30 = 1:15. Adding 7:50 gives 9:05, and taking away 9:35 goes below zero to
		// -0:30.
		t.add(0.30f);
		assertEquals(1.15f, t.getFloat());
		t.add(new CscTime(7.50f));
		assertEquals(9.05f, t.getFloat());
		t.sub(9.35);
		assertEquals(-0.30f, t.getFloat());
		assertTrue(t.getFloat() < 0);
		// leave totals: minutes summed past 60 are set and carried into hours
		CscTime sum = new CscTime();
		sum.setHour(7);
		// 7 h plus 95 min carries one hour: 8 h 35 min.
		sum.setMinute(95);
		assertEquals(8.35f, sum.getFloat());
		assertEquals(8, sum.getHour());
		assertEquals(35, sum.getMinute());
		// "1.30" is 60 + 30 = 90 minutes.
		assertEquals(90, sum.getTime_to_min("1.30"));
		// With an 8-hour day, 630 minutes = 480 (one day) + 150 (2 h 30 min).
		assertEquals("01:02:30", sum.convertMinuteToDDHHMM("630", "8.00"));
		// 2 h minus 3 h 30 min, with a 7.30-hour day, is -1 h 30 min.
		assertEquals("-00:01:30", sum.minusDDHHMM("00:02:00", "00:03:30", "7.30"));
	}
}
