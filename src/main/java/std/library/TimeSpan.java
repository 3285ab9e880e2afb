package std.library;

import com.daltafen.library.utilities.CscCalendar;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.regex.Pattern;

/**
 * A date and time of day built from a date text and a time ("HH:MM" text or an H.MM number,
 * 8.30 = 08:30). Dates are read and written as year, month, day joined by the date sign ("-"
 * unless set), times as hour and minute joined by the time sign (":" unless set). Hours handed
 * in or out (timeDiff, timeAdd, timeSubtract) are H.MM: 1.30 is one hour thirty minutes.
 */
public class TimeSpan {

	private String dateSign = "-";
	private String timeSign = ":";
	private LocalDateTime value = LocalDate.now().atStartOfDay();

	public TimeSpan() {
	}

	public void setSignSeperateOfDate(String sign) {
		dateSign = sign;
	}

	public void setSignSeperateOfTime(String sign) {
		timeSign = sign;
	}

	/**
	 * Sets this to date (year, month, day) at time "HH:MM". A one-digit minute is tenths of an
	 * hour's H.MM, as when a stored 12.5 is written "12:5" (12:50).
	 */
	public void cnvrtToTimeSpan(String date, String time) {
		String[] t = time.trim().split(Pattern.quote(timeSign));
		int hour = Integer.parseInt(t[0].trim());
		int minute = 0;
		if (t.length > 1) {
			String m = t[1].trim();
			minute = Integer.parseInt(m.length() == 1 ? m + "0" : m);
		}
		value = parseDate(date).plusMinutes(hour * 60 + minute);
	}

	/** Sets this to date at time H.MM. */
	public void cnvrtToTimeSpan(String date, double hmm) {
		value = parseDate(date).plusMinutes(CscCalendar.cscToMinutes(hmm));
	}

	public void cnvrtToTimeSpan(String date, float hmm) {
		cnvrtToTimeSpan(date, Double.parseDouble(Float.toString(hmm)));
	}

	private LocalDateTime parseDate(String date) {
		// a time after the date (as a date column may give it) is ignored
		String[] d = date.trim().split("\\s")[0].split(Pattern.quote(dateSign));
		return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])).atStartOfDay();
	}

	/** Below 0 when a is earlier than b, 0 when equal, above 0 when later. */
	public int compareDateTime(TimeSpan a, TimeSpan b) {
		return a.value.compareTo(b.value);
	}

	/** Hours (H.MM) from a to b, negative when b is earlier. */
	public double timeDiff(TimeSpan a, TimeSpan b) {
		return CscCalendar.minutesToCsc(Duration.between(a.value, b.value).toMinutes());
	}

	/** A new TimeSpan hmm hours (H.MM) after ts. */
	public TimeSpan timeAdd(TimeSpan ts, Double hmm) {
		return ts.moved(CscCalendar.cscToMinutes(hmm.doubleValue()));
	}

	/** A new TimeSpan hmm hours (H.MM) before ts. */
	public TimeSpan timeSubtract(TimeSpan ts, double hmm) {
		return ts.moved(-CscCalendar.cscToMinutes(hmm));
	}

	/** hours - less, both H.MM, as H.MM (3.00 - 0.30 = 2.30). */
	public double timeSubtract(float hours, double less) {
		int minutes = CscCalendar.cscToMinutes(Double.parseDouble(Float.toString(hours)));
		return CscCalendar.minutesToCsc(minutes - CscCalendar.cscToMinutes(less));
	}

	private TimeSpan moved(long minutes) {
		TimeSpan ts = new TimeSpan();
		ts.dateSign = dateSign;
		ts.timeSign = timeSign;
		ts.value = value.plusMinutes(minutes);
		return ts;
	}

	/** The date, e.g. "2024-01-31". */
	public String getCurDate() {
		return value.getYear() + dateSign + two(value.getMonthValue()) + dateSign + two(value.getDayOfMonth());
	}

	/** The date and time, e.g. "2024-01-31 08:30". */
	public String getCurDateTime() {
		return getCurDate() + " " + two(value.getHour()) + timeSign + two(value.getMinute());
	}

	public int getHourOfDay() {
		return value.getHour();
	}

	/** The minute as two digits, so hour + "." + minute reads as H.MM (12.05). */
	public String getMinute() {
		return two(value.getMinute());
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
