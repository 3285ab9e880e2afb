package com.daltafen.library.formula;

import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

/**
 * Day/hour/minute arithmetic of leave and OT figures, also handed to formulas as "util".
 * <ul>
 * <li>"D:H:M" text (e.g. "02:03:15") is days, hours and minutes, where one day lasts the
 * hours-per-day factor, not 24 hours. A leading "-" makes it negative.</li>
 * <li>Times and amounts of hours are H.MM numbers: the digits after the dot are minutes, so 7.30
 * is 7 hours 30 minutes (450 minutes). The hours-per-day factor (mtime0.hour_d) is H.MM too.</li>
 * </ul>
 * Without a factor a day is 8 hours.
 */
public class FormulaString {

	/** Hours per day (H.MM) when the caller gives none. */
	private static final double DEFAULT_HOUR_D = 8.00;

	public FormulaString() {
	}

	/** Sum of two H.MM amounts as H.MM (a Float): 1.45 + 0.30 = 2.15. */
	public Object addtime(float time1, float time2) {
		return Float.valueOf(Float.parseFloat(min2time(Tm_To_Min(toDouble(time1)) + Tm_To_Min(toDouble(time2)))));
	}

	/** "D:H:M" text to minutes with 8 hours a day. */
	public int DhmToM(String dhm) {
		return DhmToM(dhm, DEFAULT_HOUR_D);
	}

	/**
	 * "D:H:M" text to minutes; hourPerDay is H.MM. "01:02:30" with 8.00 gives 480 + 120 + 30 =
	 * 630. Missing parts count as zero ("5" is 5 days, "5:4" 5 days 4 hours); text that is not a
	 * number gives 0.
	 */
	public int DhmToM(String dhm, double hourPerDay) {
		if (dhm == null || dhm.trim().length() == 0) {
			return 0;
		}
		String text = dhm.trim();
		boolean negative = text.startsWith("-");
		if (negative) {
			text = text.substring(1);
		}
		String[] parts = text.split(":");
		try {
			int day = part(parts, 0);
			int hour = part(parts, 1);
			int minute = part(parts, 2);
			int total = day * Tm_To_Min(hourPerDay) + hour * 60 + minute;
			return negative ? -total : total;
		} catch (NumberFormatException e) {
			MyLog.error(this, "not a day:hour:minute value [" + dhm + "]");
			return 0;
		}
	}

	public int DhmToM(String dhm, float hourPerDay) {
		return DhmToM(dhm, toDouble(hourPerDay));
	}

	/** Minutes to H.MM text, hours not padded: 125 gives "2.05", -90 gives "-1.30". */
	public String min2time(int minutes) {
		int abs = Math.abs(minutes);
		return (minutes < 0 ? "-" : "") + (abs / 60) + "." + two(abs % 60);
	}

	/** Minutes to H.MM text, the same as {@link #min2time(int)}. */
	public String Min_to_tm(int minutes) {
		return min2time(minutes);
	}

	/** Minutes to "DD:HH:MM" with 8 hours a day. */
	public String MTODhm(int minutes) {
		return MTODhm(minutes, DEFAULT_HOUR_D);
	}

	/**
	 * Minutes to "DD:HH:MM"; hourPerDay is H.MM. 1000 minutes with 8.00 gives "02:00:40", -630
	 * gives "-01:02:30". A zero day length puts everything in hours and minutes.
	 */
	public String MTODhm(int minutes, double hourPerDay) {
		int perDay = Tm_To_Min(hourPerDay);
		int abs = Math.abs(minutes);
		int day = perDay > 0 ? abs / perDay : 0;
		int rest = perDay > 0 ? abs % perDay : abs;
		return (minutes < 0 ? "-" : "") + two(day) + ":" + two(rest / 60) + ":" + two(rest % 60);
	}

	public String MTODhm(int minutes, int hourPerDay) {
		return MTODhm(minutes, (double) hourPerDay);
	}

	public String MTODhm(int minutes, float hourPerDay) {
		return MTODhm(minutes, toDouble(hourPerDay));
	}

	/** dhm1 minus dhm2, both "D:H:M" with hourPerDay (H.MM), as "DD:HH:MM". */
	public String subDhm(String dhm1, String dhm2, double hourPerDay) {
		return MTODhm(DhmToM(dhm1, hourPerDay) - DhmToM(dhm2, hourPerDay), hourPerDay);
	}

	/** An H.MM amount (a leave row's lv) in minutes, the same as {@link #Tm_To_Min(double)}. */
	public int times(double time) {
		return Tm_To_Min(time);
	}

	/** H.MM to decimal hours: 10.30 gives 10.5, 7.20 gives 7.333... */
	public double Tm_To_Dec(double time) {
		return Tm_To_Min(time) / 60.0;
	}

	/** H.MM to minutes: 7.30 gives 450, -1.15 gives -75. */
	public int Tm_To_Min(double time) {
		return CscCalendar.cscToMinutes(time);
	}

	/** The float's printed digits as a double, so 7.3f stays 7.3 rather than 7.300000190734863. */
	private static double toDouble(float value) {
		return Double.parseDouble(Float.toString(value));
	}

	private static int part(String[] parts, int index) {
		if (index >= parts.length || parts[index].trim().length() == 0) {
			return 0;
		}
		return Integer.parseInt(parts[index].trim());
	}

	private static String two(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
