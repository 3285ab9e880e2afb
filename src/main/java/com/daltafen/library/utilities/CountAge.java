package com.daltafen.library.utilities;

/**
 * Age or length of service between two dates as years, months and days: "Y:M:D", or with
 * words in the profile's language ("THA" Thai, otherwise English).
 */
public class CountAge {

	private final String lang;

	public CountAge() {
		this("ENG");
	}

	public CountAge(String lang) {
		this.lang = lang;
	}

	/** Between two dates given as text (e.g. "yyyy-MM-dd"). */
	public String getCountAges(String start, String end, boolean withWords) {
		return getCountAges(new CscCalendar(start), new CscCalendar(end), withWords);
	}

	public String getCountAges(CscCalendar start, CscCalendar end, boolean withWords) {
		int[] ymd = start.getCountDMY(end);
		if (!withWords) {
			return ymd[0] + ":" + ymd[1] + ":" + ymd[2];
		}
		if (lang.equalsIgnoreCase("THA")) {
			return ymd[0] + " ปี " + ymd[1] + " เดือน " + ymd[2] + " วัน";
		}
		return ymd[0] + " Years " + ymd[1] + " Months " + ymd[2] + " Days";
	}
}
