package com.daltafen.library.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The day/hour/minute rules leave and OT figures rest on. */
class FormulaStringTest {

	private final FormulaString fs = new FormulaString();

	@Test
	void dayHourMinuteTextAndMinutesWithHoursPerDay() {
		// a day is hour_d long (H.MM): 8.00 = 480 minutes, 7.30 = 450 minutes
		assertEquals(630, fs.DhmToM("01:02:30", 8.00));
		assertEquals("01:02:30", fs.MTODhm(630, 8.00));
		assertEquals(960, fs.DhmToM("02:01:00", 7.30));
		assertEquals("02:01:00", fs.MTODhm(960, 7.3f));
		assertEquals(-630, fs.DhmToM("-01:02:30", 8.0f));
		assertEquals("-01:02:30", fs.MTODhm(-630, 8));
		// without a factor a day is 8 hours; missing parts are zero
		assertEquals(2400, fs.DhmToM("5"));
		assertEquals("02:00:40", fs.MTODhm(1000));
		assertEquals("00:03:00", fs.subDhm("10:0:0", "9:5:0", 8.00));
		assertEquals(0, fs.DhmToM(""));
	}

	@Test
	void hourDotMinutesToMinutesAndDecimalHours() {
		assertEquals(450, fs.Tm_To_Min(7.30));
		assertEquals(450, fs.times(7.30));
		assertEquals(-75, fs.Tm_To_Min(-1.15));
		assertEquals(10.5, fs.Tm_To_Dec(10.30), 1e-9);
		assertEquals("2.05", fs.min2time(125));
		assertEquals("-1.30", fs.Min_to_tm(-90));
		assertEquals(2.15f, (float) fs.addtime(1.45f, 0.30f));
	}
}
